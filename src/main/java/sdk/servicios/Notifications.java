/*
 * Static counterpart of Notificaciones that sends push messages through the backend and registers
 * this device with GCM. It keeps a single message receiver on the most recently used activity. All
 * state is static, so each registerDevice call replaces currentActivity and moves the shared
 * receiver, and the receiver always toasts through the latest activity's application context.
 * setRegisteredOnServer lets Clientes clear GCMRegistrar's on-server flag, which decides the
 * branch registerDevice takes.
 */
package sdk.servicios;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.zallavio.HttpExecuter;
import com.zallavio.ServicesHandler;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.client.methods.HttpGet;

import sdk.application.ApplicationInfo;
import sdk.notificaciones.classes.AlertDialogManager;
import sdk.notificaciones.classes.CommonUtilities;
import sdk.notificaciones.classes.ConnectionDetector;
import sdk.notificaciones.classes.WakeLocker;

public class Notifications {

	// Asyntask
	private static AsyncTask<Void, Void, Void> mRegisterTask;
	private static Activity currentActivity;
	// Actividad donde esta registrado el receptor; se quita antes de registrarlo otra vez
	private static Activity registrada;

	/**
	 * Mail and message are form-encoded before the URL is built. Turning the string into a URL and
	 * then a URI checks its syntax, and those failures are rethrown as a plain Exception with the
	 * same message. A reply without OK also throws, so the method either returns true or throws.
	 */
	public static boolean sendNotification(String mail, String message, Activity activity) throws Exception {
		try {

			String completeURL = new StringBuilder(ServicesHandler.SERVICES_URL).append(ServicesHandler.NOTIFICATIONS_SEND_SERVICE_PATH).append("?appId=").append(ApplicationInfo.getAppId()).append("&mail=").append(URLEncoder.encode(mail, "UTF-8")).append("&message=").append(URLEncoder.encode(message, "UTF-8")).toString();

			URL url = new URL(completeURL);
			URI uri = url.toURI();
			HttpGet request = new HttpGet(uri);
			String response = HttpExecuter.execute(request);

			if (!response.contains("OK")) {
				throw new Exception("Error sending notification.");
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
			throw new Exception(e.getMessage());
		} catch (URISyntaxException e) {
			e.printStackTrace();
			throw new Exception(e.getMessage());
		}

		return true;
		
		
	}

	/**
	 * Follows the same steps and results as Notificaciones.registerDevice: null when offline,
	 * empty while a new GCM registration is pending, otherwise the stored id. A backend
	 * registration request follows on every connected call.
	 */
	protected static String registerDevice(Activity currentActivity) {
		Notifications.currentActivity = currentActivity;
		AlertDialogManager alert = new AlertDialogManager();
		ConnectionDetector cd = new ConnectionDetector(currentActivity.getApplicationContext());
		if (!cd.isConnectingToInternet()) {
			// Internet Connection is not present
			alert.showAlertDialog(currentActivity, "Internet Connection Error", "Please connect to working Internet connection", false);
			// stop executing code by return
			return null;
		}

		// Make sure the device has the proper dependencies.
		GCMRegistrar.checkDevice(currentActivity);
		// Make sure the manifest was properly set.
		GCMRegistrar.checkManifest(currentActivity);
		// registrada is the activity that holds mHandleMessageReceiver. The receiver is
		// unregistered there before being registered on the new activity, and an
		// IllegalArgumentException means that activity had already dropped it.
		if (registrada != null) {
			try {
				registrada.unregisterReceiver(mHandleMessageReceiver);
			} catch (IllegalArgumentException e) {
				// Ya no estaba registrado: su actividad termino
			}
		}
		currentActivity.registerReceiver(mHandleMessageReceiver, new IntentFilter(CommonUtilities.DISPLAY_MESSAGE_ACTION));
		registrada = currentActivity;

		// Get GCM registration id
		// Check if regid already presents
		String regId = GCMRegistrar.getRegistrationId(currentActivity);
		// Register with GCM
		if (regId.equals("")) {

			GCMRegistrar.register(currentActivity, CommonUtilities.SENDER_ID);

			GCMRegistrar.isRegisteredOnServer(currentActivity);
			GCMRegistrar.getRegistrationId(currentActivity);

		} else {
			if (GCMRegistrar.isRegisteredOnServer(currentActivity)) {
				Toast.makeText(currentActivity.getApplicationContext(), "Already registered with GCM", Toast.LENGTH_LONG).show();

			} else {
				// Runs when an id exists but the on-server flag is cleared. The task sets the flag
				// again, and onPostExecute clears the static task field.
				final Context context = currentActivity;
				mRegisterTask = new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {

						GCMRegistrar.setRegisteredOnServer(context, true);

						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						mRegisterTask = null;
					}

				};

				mRegisterTask.execute(null, null, null);

			} // else ends
		}

		String completeURL = new StringBuilder(ServicesHandler.SERVICES_URL).append(ServicesHandler.NOTIFICATIONS_REG_SERVICE_PATH).append("?appId=").append(ApplicationInfo.getAppId()).toString();
		HttpGet request = new HttpGet(completeURL);
		HttpExecuter.execute(request);

		return regId;

	}

	/**
	 * Receiving push messages Notifica por popup el mensaje llegado
	 * */
	private final static BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		// Reads the static currentActivity at delivery time, so it depends on registerDevice
		// having run at least once.
		@Override
		public void onReceive(Context context, Intent intent) {
			String pushMessage = intent.getExtras().getString(CommonUtilities.EXTRA_MESSAGE);
			// Waking up mobile if it is sleeping
			WakeLocker.acquire(currentActivity.getApplicationContext());

			// Display the message on the screen
			Toast.makeText(currentActivity.getApplicationContext(), pushMessage, Toast.LENGTH_LONG).show();

			// Releasing wake lock
			WakeLocker.release();
		}
	};

	/**
	 * Called by Clientes before registration to clear the flag.
	 */
	public static void setRegisteredOnServer(Context applicationContext, boolean isRegistered) {
		GCMRegistrar.setRegisteredOnServer(applicationContext, isRegistered);
		
	}

}
