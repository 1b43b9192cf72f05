/*
 * Marks the device as registered or unregistered on the server through GCMRegistrar's local flag.
 * On registration it also copies the GCM id into the logged-in user, if one exists, and retries
 * with exponential backoff.
 */
package sdk.notificaciones.classes;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import java.util.Random;

import sdk.application.ApplicationInfo;

public final class ServerUtilities {

	private static final int MAX_ATTEMPTS = 5;

	private static final int BACKOFF_MILLI_SECONDS = 2000;

	private static final Random random = new Random();

	/**
	 * Register a device to a server
	 */
	public static void register(final Context context, final String regId) {
		Log.i(CommonUtilities.TAG, "registering device (regId = " + regId + ")");

		// Backoff starts between 2000 and 2999 ms and doubles after each failure. Starting at
		// 2500, the waits are 2500, 5000, 10000 and 20000 ms, because the fifth failure breaks out
		// without sleeping.
		long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
		for (int i = 1; i <= MAX_ATTEMPTS; i++) {
			Log.d(CommonUtilities.TAG, "Attempt #" + i + " to register");
			try {
				GCMRegistrar.setRegisteredOnServer(context, true);
				if (ApplicationInfo.getLoggedUser() != null) {
					ApplicationInfo.getLoggedUser().setRegId(regId);
				}
				return;
			} catch (Exception e) {
				// Retry the registration a limited number of times
				Log.e(CommonUtilities.TAG, "Failed to register on attempt " + i + ":" + e);
				if (i == MAX_ATTEMPTS) {
					break;
				}
				try {
					Log.d(CommonUtilities.TAG, "Sleeping for " + backoff + " ms before retry");
					Thread.sleep(backoff);
				} catch (InterruptedException e1) {
					// Activity finished before we complete - exit.
					Log.d(CommonUtilities.TAG, "Thread interrupted: abort remaining retries!");
					// Restores the interrupt flag so the caller can still see it, then gives up
					// the remaining attempts.
					Thread.currentThread().interrupt();
					return;
				}
				// increase backoff exponentially
				backoff *= 2;
			}
		}
	}

	/**
	 * Marks this device as no longer registered on the server.
	 */
	public static void unregister(final Context context, final String regId) {
		Log.i(CommonUtilities.TAG, "unregistering device (regId = " + regId + ")");
		GCMRegistrar.setRegisteredOnServer(context, false);
	}

	static String CheckSenderId(){
		return CommonUtilities.SENDER_ID;
	}

}
