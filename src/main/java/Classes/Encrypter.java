/*
 * Hashes a string with the MessageDigest algorithm the caller names and returns the digest as
 * lowercase hex, two characters per byte. A 20-byte SHA digest therefore gives 40 characters.
 */
package Classes;

import java.security.MessageDigest;

/**
 * Resumen (digest) de un texto con el algoritmo dado, en hexadecimal.
 */
public class Encrypter {
	private String algorithm;
	private String data;

	/** dataType: "text", el dato es un texto en UTF-8. */
	public Encrypter(String algorithm, String data, String dataType) {
		this.algorithm = algorithm;
		this.data = data;
	}

	public String doIt() throws Exception {
		byte[] digest = MessageDigest.getInstance(algorithm).digest(data.getBytes("UTF-8"));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
