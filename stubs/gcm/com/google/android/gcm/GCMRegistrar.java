// Stand-in for Google's GCM client library, which is not served: it keeps the
// registration id and the registered-on-server flag in the app's
// SharedPreferences. No push service is reached; register() gives the device
// a new id for the sender at once.
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * register() writes the id that getRegistrationId() reads back from the same private preferences
 * at once, where the real library asks the GCM service and gets the id later through its intent
 * service.
 */
public final class GCMRegistrar {
	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String REG_ID = "regId";
	private static final String ON_SERVER = "onServer";

	/** The stand-in runs on any device. */
	public static void checkDevice(Context context) {
	}

	/** The stand-in needs no manifest entries. */
	public static void checkManifest(Context context) {
	}

	public static void register(Context context, String... senderIds) {
		String regId = String.join(",", senderIds) + ":" + UUID.randomUUID();
		preferences(context).edit().putString(REG_ID, regId).commit();
	}

	public static String getRegistrationId(Context context) {
		return preferences(context).getString(REG_ID, "");
	}

	public static boolean isRegisteredOnServer(Context context) {
		return preferences(context).getBoolean(ON_SERVER, false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		preferences(context).edit().putBoolean(ON_SERVER, flag).commit();
	}

	private static SharedPreferences preferences(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
