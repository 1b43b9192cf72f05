/*
 * Makes client-account calls to the services backend: login by phone, login by mail and password,
 * login through an external provider, sign-up, permission checks, role changes and logout. Every
 * call is a GET whose parameters, including the app id from ApplicationInfo, travel in the query
 * string, and JSON bodies are URL-encoded in both directions. Login and sign-up first register the
 * device with GCM to get a registration id. On an exact OK-plus-newline reply they then fetch the
 * client's data and store it as the logged user in ApplicationInfo.
 */
package sdk.servicios;

import Classes.Encrypter;

import android.app.Activity;
import android.net.Uri;

import com.google.gson.Gson;
import com.zallavio.HttpExecuter;
import com.zallavio.ServicesHandler;

import dataTypes.DataAplicacionWeb;
import dataTypes.DataCliente;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.apache.http.client.methods.HttpGet;

import sdk.application.ApplicationInfo;
import sdk.classes.Usuario;
import sdk.notificaciones.classes.Notificaciones;

import uy.com.group05.baascore.sl.entitiesws.ClientEntity;

public class Clientes {
	static Gson gson = new Gson();

	/**
	 * Returns false when the backend answers with an empty body, meaning no client is tied to this
	 * device id. Otherwise the decoded client becomes the logged user, unless one is already
	 * stored, because setLoggedUser keeps an existing user.
	 */
	public static boolean loginPorCelular() throws Exception {
		String appId = ApplicationInfo.getAppId();
		String encodedDeviceId = URLEncoder.encode(ApplicationInfo.getDeviceId(), "UTF-8");

		String completeURL = new StringBuilder(ServicesHandler.SERVICES_URL).append(ServicesHandler.CLIENTES_LOGIN_CELULAR).append("?appId=").append(appId).append("&cel=").append(encodedDeviceId).toString();

		HttpGet request = new HttpGet(completeURL);
		String response = HttpExecuter.execute(request);

		if (response.equals("")) {
			return false;
		}

		DataCliente dc = gson.fromJson(URLDecoder.decode(response, "UTF-8"), DataCliente.class);

		Usuario usuario = new Usuario(dc);

		ApplicationInfo.setLoggedUser(usuario);
		return true;
	}

	public static String login(String mail, String pass, Activity activity) throws Exception {
		// Done before the request so the new id can be sent in dc. The id may be empty or null
		// when registration fails, is still pending, or there is no connection.
		String regId = registrarEnGCM(activity);
		// The password is hashed here, so callers pass it in clear; loginExternal relies on this
		// when it forwards its own pass.
		Encrypter encrypter = new Encrypter("SHA", pass, "text");
		pass = encrypter.doIt();
		String appId = ApplicationInfo.getAppId();

		DataCliente cli = new DataCliente();
		cli.setEmail(mail);
		cli.setPassword(pass);
		cli.setIdCelular(ApplicationInfo.getDeviceId());
		cli.setRegId(regId);
		String encodedDc = URLEncoder.encode(gson.toJson(cli), "UTF-8");

		String completeURL = new StringBuilder(ServicesHandler.SERVICES_URL).append(ServicesHandler.CLIENTES_LOGIN).append("?appId=").append(appId).append("&dc=").append(encodedDc).toString();

		HttpGet request = new HttpGet(completeURL);
		String response = HttpExecuter.execute(request);
		// Only an exact OK followed by a newline counts as success. Any other text is returned to
		// the caller unchanged, and the logged user is left as is.
		if (response.equals("OK\n")) {
			DataCliente dc = obtenerDatosCliente(mail);
			// The regId is set on the fetched data so the stored Usuario carries the id obtained
			// in this call.
			dc.setRegId(regId);
			Usuario usuario = new Usuario(dc);
			ApplicationInfo.setLoggedUser(usuario);
		}

		return response;
	}

	/**
	 * Works in two steps. First the app data gives the external app id, then the external service
	 * is asked with the app id, mail and password as path segments. On success the local account
	 * is looked up under mail plus the (External) suffix: if none exists, one is created from the
	 * external email with that suffix as both mail and nick; otherwise a normal login runs. On an
	 * external error the raw external reply is returned.
	 */
	public static String loginExternal(String mail, String pass, Activity activity) throws Exception {

		String completeURL = new StringBuilder(ServicesHandler.SERVICES_URL).append(ServicesHandler.APLICACION_OBTENER_DATOS).append("?appId=").append(ApplicationInfo.getAppId()).toString();
		HttpGet request = new HttpGet(completeURL);
		String response = HttpExecuter.execute(request);
		DataAplicacionWeb appData = gson.fromJson(URLDecoder.decode(response, "UTF-8"), DataAplicacionWeb.class);
		String externalAppId = String.valueOf(appData.getExternalAppId());
		String externalURL = new StringBuilder(ServicesHandler.EXTERNAL_SERVICES_URL).append(encodePathSegment(externalAppId)).append("/").append(encodePathSegment(mail)).append("/").append(encodePathSegment(pass)).toString();
		request = new HttpGet(externalURL);
		response = HttpExecuter.execute(request);

		ClientEntity client = gson.fromJson(URLDecoder.decode(response, "UTF-8"), ClientEntity.class);

		System.out.println(response);

		if (!client.isError()) {
			// registrar cli y logearmelo
			DataCliente dc = obtenerDatosCliente(mail + "(External)");
			// dc is null when the lookup body is empty, because Gson returns null for empty input.
			if (dc == null) {
				String res = registrarse(client.getEmail() + "(External)", pass, client.getName(), client.getEmail() + "(External)", ApplicationInfo.getDeviceId(), activity);
				response = res;
			} else {
				response = login(dc.getEmail(), pass, activity);

			}
		}

		return response;
	}

	public static String registrarse(String mail, String pass, String name, String nick, String idCell, Activity activity) throws Exception {
		String regId = registrarEnGCM(activity);
		Encrypter encrypter = new Encrypter("SHA", pass, "text");
		pass = encrypter.doIt();
		String appId = ApplicationInfo.getAppId();

		DataCliente cli = new DataCliente();

		cli.setEmail(mail);
		cli.setPassword(pass);
		cli.setNombre(name);
		cli.setNick(nick);
		cli.setIdCelular(idCell);
		cli.setRegId(regId);

		String encodedDc = URLEncoder.encode(gson.toJson(cli), "UTF-8");
		String completeURL = new StringBuilder(ServicesHandler.SERVICES_URL).append(ServicesHandler.CLIENTES_CREAR_CLIENTE).append("?appId=").append(appId).append("&dc=").append(encodedDc).toString();

		HttpGet request = new HttpGet(completeURL);
		String response = HttpExecuter.execute(request);

		if (response.equals("OK\n")) {
			DataCliente dc = obtenerDatosCliente(mail);
			dc.setRegId(regId);
			Usuario usuario = new Usuario(dc);
			ApplicationInfo.setLoggedUser(usuario);
		}

		return response;
	}

	/**
	 * Each permission check returns true when the reply contains the text true anywhere. mailCli
	 * is escaped with Uri.encode, but idRecurso is appended as given, so it must already be
	 * URL-safe.
	 */
	public static boolean autorizarClienteLectura(String mailCli, String idRecurso) {
		String appId = ApplicationInfo.getAppId();
		String completeURL = new StringBuilder(ServicesHandler.SERVICES_URL).append(ServicesHandler.CLIENTES_AUTORIZAR_LECTURA).append("?appId=").append(appId).append("&mailCli=").append(Uri.encode(mailCli)).append("&idRecurso=").append(idRecurso).toString();

		HttpGet request = new HttpGet(completeURL);
		String response = HttpExecuter.execute(request);
		return response.contains("true");
	}

	public boolean autorizarClienteEscritura(String mailCli, String idRecurso) {
		String appId = ApplicationInfo.getAppId();
		String completeURL = new StringBuilder(ServicesHandler.SERVICES_URL).append(ServicesHandler.CLIENTES_AUTORIZAR_ESCRITURA).append("?appId=").append(appId).append("&mailCli=").append(Uri.encode(mailCli)).append("&idRecurso=").append(idRecurso).toString();

		HttpGet request = new HttpGet(completeURL);
		String response = HttpExecuter.execute(request);
		return response.contains("true");
	}

	public boolean autorizarClienteBorrado(String mailCli, String idRecurso) {
		String appId = ApplicationInfo.getAppId();
		String completeURL = new StringBuilder(ServicesHandler.SERVICES_URL).append(ServicesHandler.CLIENTES_AUTORIZAR_BORRADO).append("?appId=").append(appId).append("&mailCli=").append(Uri.encode(mailCli)).append("&idRecurso=").append(idRecurso).toString();

		HttpGet request = new HttpGet(completeURL);
		String response = HttpExecuter.execute(request);
		return response.contains("true");
	}

	public boolean autorizarClienteInsercion(String mailCli, String idRecurso) {
		String appId = ApplicationInfo.getAppId();
		String completeURL = new StringBuilder(ServicesHandler.SERVICES_URL).append(ServicesHandler.CLIENTES_AUTORIZAR_INSERCION).append("?appId=").append(appId).append("&mailCli=").append(Uri.encode(mailCli)).append("&idRecurso=").append(idRecurso).toString();

		HttpGet request = new HttpGet(completeURL);
		String response = HttpExecuter.execute(request);
		return response.contains("true");
	}

	/**
	 * nomRol goes into the query as given while mailCli is escaped; the backend's reply is
	 * returned unchanged.
	 */
	public static String agregarRolCliente(String nomRol, String mailCli) {
		String appId = ApplicationInfo.getAppId();
		String completeURL = new StringBuilder(ServicesHandler.SERVICES_URL).append(ServicesHandler.CLIENTES_AGREGAR_ROL).append("?appId=").append(appId).append("&nomRol=").append(nomRol).append("&mailCli=").append(Uri.encode(mailCli)).toString();

		HttpGet request = new HttpGet(completeURL);
		return HttpExecuter.execute(request);
	}

	public static String quitarRolCliente(String nomRol, String mailCli) {
		String appId = ApplicationInfo.getAppId();
		String completeURL = new StringBuilder(ServicesHandler.SERVICES_URL).append(ServicesHandler.CLIENTES_QUITAR_ROL).append("?appId=").append(appId).append("&nomRol=").append(nomRol).append("&mailCli=").append(Uri.encode(mailCli)).toString();

		HttpGet request = new HttpGet(completeURL);
		return HttpExecuter.execute(request);
	}

	/**
	 * Needs a logged user, since its mail is read without a check. Clearing the user afterwards
	 * lets the next login store a new Usuario.
	 */
	public static String logout() {
		Usuario usuario = ApplicationInfo.getLoggedUser();
		String mail = usuario.getMail();

		String completeURL = new StringBuilder(ServicesHandler.SERVICES_URL).append(ServicesHandler.CLIENTES_LOGOUT).append("?mail=").append(Uri.encode(mail)).append("&appId=").append(ApplicationInfo.getAppId()).toString();

		HttpGet request = new HttpGet(completeURL);
		String response = HttpExecuter.execute(request);

		ApplicationInfo.setLoggedUser(null);

		return response;
	}

	private static DataCliente obtenerDatosCliente(String mail) throws Exception {
		String appId = ApplicationInfo.getAppId();
		String completeURL = new StringBuilder(ServicesHandler.SERVICES_URL).append(ServicesHandler.CLIENTES_OBTENER_DATOS).append("?appId=").append(appId).append("&mail=").append(Uri.encode(mail)).toString();

		HttpGet request = new HttpGet(completeURL);
		String response = HttpExecuter.execute(request);

		return gson.fromJson(URLDecoder.decode(response, "UTF-8"), DataCliente.class);
	}

	/**
	 * URLEncoder uses form encoding, which turns spaces into +. A literal + is already encoded as
	 * %2B, so the replace only affects spaces: for example, a b becomes a%20b, as a path segment
	 * needs.
	 */
	private static String encodePathSegment(String value) throws UnsupportedEncodingException {
		return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
	}

	/**
	 * Clears the on-server flag first so that, when a GCM id already exists, registerDevice sets
	 * the flag again in the background instead of just showing a toast. Any exception leaves the
	 * empty string as the result.
	 */
	private static String registrarEnGCM(Activity activity) {
		String regId = "";
		try {

			Notifications.setRegisteredOnServer(activity.getApplicationContext(), false);
			Notificaciones notif = new Notificaciones();
			regId = notif.registerDevice(activity);

		} catch (Exception e) {
			e.printStackTrace();

		}

		return regId;
	}

}
