/*
 * Runs one create-table request on its own thread. The column names are serialized to JSON, then
 * either queued with Sincronizador or sent as a GET whose numeric reply becomes the result.
 * Callers start the thread and then call getResult, which joins it before returning.
 */
package com.zallavio;

import android.content.Context;

import com.google.gson.Gson;

import java.net.URLEncoder;

import org.apache.http.client.methods.HttpGet;

import persistence.Columnas;
import persistence.Sincronizador;

import sdk.application.ApplicationInfo;

/**
 * Crea una tabla remota fuera del hilo principal; sin conexion y con el
 * soporte offline habilitado, la creacion queda en la cola de Sincronizador.
 */
public class HiloConductor extends Thread {
	private String tableName;
	private String[] columnsNames;
	private Gson gson;
	/**
	 * Stays -1 when the creation is queued offline or the request fails, which is the -1 that
	 * OfflineTest expects with no connection.
	 */
	private int result = -1;

	public HiloConductor(String tableName, String[] columnsNames, Context context, Gson gson) {
		this.tableName = tableName;
		this.columnsNames = columnsNames;
		this.gson = gson;
	}

	@Override
	public void run() {
		String jsonCol = gson.toJson(new Columnas(columnsNames));
		if (Sincronizador.isHabilitado() && !Sincronizador.hayConexion()) {
			Sincronizador.crearTablaOffline(tableName, jsonCol);
			return;
		}
		try {
			String completeURL = ServicesHandler.SERVICES_URL + ServicesHandler.PERSISTENCIA_CREAR_TABLA + "?appId=" + ApplicationInfo.getAppId()
					+ "&tabla=" + URLEncoder.encode(tableName, "UTF-8") + "&columnas=" + URLEncoder.encode(jsonCol, "UTF-8");
			String response = HttpExecuter.execute(new HttpGet(completeURL));
			// Everything except digits, dots and minus signs is stripped before parsing, so a
			// reply of "12\n" from HttpExecuter becomes 12.
			result = Integer.parseInt(response.replaceAll("[^\\d.-]", ""));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return la respuesta del servidor, una vez terminado el pedido.
	 */
	public int getResult() {
		try {
			join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return result;
	}
}
