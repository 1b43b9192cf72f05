/*
 * Builds and shows an Android alert dialog with a single OK button, which only dismisses it. The
 * Boolean status picks the icon: true gives ic_dialog_info, false gives ic_dialog_alert, and null
 * leaves the icon unset.
 */
package sdk.notificaciones.classes;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class AlertDialogManager {

	/**
	 * Muestra un dialogo con un boton OK.
	 * 
	 * @param status true para exito, false para error, null sin icono.
	 */
	public void showAlertDialog(Context context, String title, String message, Boolean status) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message);
		if (status != null) {
			builder.setIcon(status ? android.R.drawable.ic_dialog_info : android.R.drawable.ic_dialog_alert);
		}
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}
}
