/*
 * Holds the shared constants for the push-message broadcast and the mutable sender id used for GCM
 * registration. displayMessage sends a broadcast carrying the message extra, and the receivers
 * that Notificaciones and Notifications register for DISPLAY_MESSAGE_ACTION show it as a toast.
 */
package sdk.notificaciones.classes;

import android.content.Context;
import android.content.Intent;

/**
 * Constants and helpers shared by the GCM notification classes.
 */
public final class CommonUtilities {

	/**
	 * Tag used on log messages.
	 */
	static final String TAG = "FingBaaS GCM";

	/**
	 * Intent used to display a message in the screen.
	 */
	public static final String DISPLAY_MESSAGE_ACTION = "sdk.notificaciones.classes.DISPLAY_MESSAGE";

	/**
	 * Intent's extra that contains the message to be displayed.
	 */
	public static final String EXTRA_MESSAGE = "message";

	public static final String CLASS = "class";

	/**
	 * Overwritten through setSENDER_ID when ApplicationInfo.setAppId loads the app data;
	 * registerDevice reads it when it calls GCMRegistrar.register.
	 */
	public static String SENDER_ID = "YOUR_GCM_SENDER_ID";

	/**
	 * Notifies UI to display a message.
	 * 
	 * @param context
	 *            application's context.
	 * @param message
	 *            message to be displayed.
	 */
	public static void displayMessage(Context context, String message) {
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.putExtra(EXTRA_MESSAGE, message);
		context.sendBroadcast(intent);
	}

	public static void setSENDER_ID(String senderId) {
		SENDER_ID = senderId;
	}

}
