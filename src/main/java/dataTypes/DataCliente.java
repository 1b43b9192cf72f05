/*
 * Holds a client's registration data. Only email and regId have getters, and Usuario copies
 * exactly those two when it is built from this object.
 */
package dataTypes;

public class DataCliente {
	private String email;
	private String password;
	private String nombre;
	private String nick;
	private String idCelular;
	private String regId;

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public void setIdCelular(String idCelular) {
		this.idCelular = idCelular;
	}

	public String getRegId() {
		return regId;
	}

	public void setRegId(String regId) {
		this.regId = regId;
	}
}
