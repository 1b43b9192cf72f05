/*
 * Holds process-wide static SDK state: the app id, device id, logged-in user and a target
 * activity. The service and notification classes read this state when they build requests. Setting
 * the app id also fetches the application's data from the services backend and copies its
 * notification client id into CommonUtilities.SENDER_ID, so setAppId must run before device
 * registration.
 */
package sdk.application;

import android.app.Activity;

import com.google.gson.Gson;
import com.zallavio.HttpExecuter;
import com.zallavio.ServicesHandler;

import dataTypes.DataAplicacionWeb;

import java.net.URLDecoder;

import org.apache.http.client.methods.HttpGet;

import sdk.classes.Usuario;
import sdk.notificaciones.classes.CommonUtilities;

public class ApplicationInfo {
	static Gson gson = new Gson();
	private static String appId = "";
	private static String deviceId = "";
	private static Usuario user;
	private static Activity targetActivity;

	public static void setAppId(String appId) {
		ApplicationInfo.appId = appId;
		// A failed fetch is only printed, so appId stays set but SENDER_ID keeps its previous
		// value.
		try {
			setSenderIdFromBaas(appId);
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	private static void setSenderIdFromBaas(String appId) throws Exception {

		String completeURL = new StringBuilder(ServicesHandler.SERVICES_URL).append(ServicesHandler.APLICACION_OBTENER_DATOS).append("?appId=").append(appId).toString();

		HttpGet request = new HttpGet(completeURL);
		String response = HttpExecuter.execute(request);

		// The body is URL-encoded JSON, so it is decoded before Gson parses it.
		DataAplicacionWeb appData = gson.fromJson(URLDecoder.decode(response, "UTF-8"), DataAplicacionWeb.class);
		CommonUtilities.setSENDER_ID(appData.getNotificationsClientId());

	}

	public static String getAppId() {
		return appId;
	}

	public static Usuario getLoggedUser() {
		return user;
	}

	public static void setLoggedUser(Usuario user) {
		// This only fills an empty slot or clears it. Once a user is stored, a different non-null
		// user is ignored until null is set, as logout does.
		if (ApplicationInfo.user == null || user == null) {
			ApplicationInfo.user = user;
		}
	}

	public static void setDeviceId(String deviceId) {
		ApplicationInfo.deviceId = deviceId;
	}

	public static String getDeviceId() {
		return deviceId;
	}

	public static Activity getTargetActivity() {
		return targetActivity;
	}

	public static void setTargetActivity(Activity targetActivity) {
		ApplicationInfo.targetActivity = targetActivity;
	}

}
