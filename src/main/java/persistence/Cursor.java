/*
 * Result of a select: the matched JSON documents and a position. The list can be null, as
 * OfflineTest sees when an offline select matches nothing.
 */
package persistence;

import java.util.List;

import sdk.classes.JSON;

/**
 * Resultado de una consulta: los json seleccionados y la posicion actual
 * (negativa cuando la tabla no es valida).
 */
public class Cursor {
    private int actual;
    private List<JSON> jsons;

    public int getActual() {
        return actual;
    }

    public void setActual(int actual) {
        this.actual = actual;
    }

    public List<JSON> getJsons() {
        return jsons;
    }

    public void setJsons(List<JSON> jsons) {
        this.jsons = jsons;
    }
}
