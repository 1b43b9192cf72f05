/*
 * Read-only reply of the external integration service: an error flag plus the client's email and
 * name.
 */
package uy.com.group05.baascore.sl.entitiesws;

/**
 * Respuesta del servicio de integracion externo.
 */
public class ClientEntity {
	private boolean error;
	private String email;
	private String name;

	public boolean isError() {
		return error;
	}

	public String getEmail() {
		return email;
	}

	public String getName() {
		return name;
	}
}
