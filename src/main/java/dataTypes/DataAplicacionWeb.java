/*
 * Read-only carrier for an application's notifications client id and its external app id.
 */
package dataTypes;

public class DataAplicacionWeb {
	private String notificationsClientId;
	private long externalAppId;

	public String getNotificationsClientId() {
		return notificationsClientId;
	}

	public long getExternalAppId() {
		return externalAppId;
	}
}
