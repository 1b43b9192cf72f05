/*
 * The logged-in client, built from a DataCliente by copying its email and regId. The mail can be
 * read and the regId replaced.
 */
package sdk.classes;

import dataTypes.DataCliente;

/**
 * Cliente logueado en la aplicacion.
 */
public class Usuario {
	private String mail;
	private String regId;

	public Usuario(DataCliente dc) {
		this.mail = dc.getEmail();
		this.regId = dc.getRegId();
	}

	public String getMail() {
		return mail;
	}

	public void setRegId(String regId) {
		this.regId = regId;
	}
}
