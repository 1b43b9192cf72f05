/*
 * One stored document: an integer _id that can only be read here, plus string values keyed by
 * attribute. put replaces an existing value and get returns null for a missing one.
 */
package sdk.classes;

import java.util.HashMap;
import java.util.Map;

/**
 * Documento de una tabla remota: su identificador y sus valores por atributo.
 */
public class JSON {
	private int _id;
	private Map<String, String> valores = new HashMap<String, String>();

	public int get_id() {
		return _id;
	}

	public void put(String atributo, String valor) {
		valores.put(atributo, valor);
	}

	public String get(String atributo) {
		return valores.get(atributo);
	}
}
