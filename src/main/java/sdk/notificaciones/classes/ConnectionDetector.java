/*
 * Asks ConnectivityManager for the active network and reports whether it is connected. A missing
 * manager and no active network both count as offline, and NotificacionesTest triggers the second
 * case by clearing the active network.
 */
package sdk.notificaciones.classes;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionDetector {
	private Context context;

	public ConnectionDetector(Context context) {
		this.context = context;
	}

	/**
	 * @return Verdadero si hay una red conectada, falso en caso contrario.
	 */
	public boolean isConnectingToInternet() {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null) {
			return false;
		}
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
