/*
 * Wraps the column names so that Gson serializes them as an object holding a col array.
 */
package persistence;

/**
 * Columnas de una tabla, tal como se guardan en la cola offline.
 */
public class Columnas {
    private String[] col;

    public Columnas(String[] col) {
        this.col = col;
    }

    public String[] getCol() {
        return col;
    }
}
