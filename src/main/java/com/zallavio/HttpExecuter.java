/*
 * Sends a GET with a new DefaultHttpClient, reads the body as UTF-8 line by line and appends a
 * newline after each line. A one-line reply "OK" therefore comes back as "OK\n", which is the
 * string the tests compare against. Any IOException is rethrown as a RuntimeException that names
 * the URI.
 */
package com.zallavio;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpExecuter {

	/**
	 * Ejecuta el pedido y devuelve el cuerpo de la respuesta, cada linea
	 * terminada en "\n".
	 */
	public static String execute(HttpGet request) {
		try {
			DefaultHttpClient client = new DefaultHttpClient();
			HttpResponse response = client.execute(request);
			BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
			StringBuilder result = new StringBuilder();
			String line;
			while ((line = rd.readLine()) != null) {
				result.append(line).append("\n");
			}
			rd.close();
			client.getConnectionManager().shutdown();
			return result.toString();
		} catch (IOException e) {
			throw new RuntimeException("Error de conexion con " + request.getURI(), e);
		}
	}
}
