/*
 * Holds one select as four strings: table, attribute, comparison operator and value, all fixed at
 * construction. PersistenciaTest shows that numeric values compare as numbers, so prioridad > 9
 * matches a document whose prioridad is 10.
 */
package persistence;

/**
 * Consulta sobre una tabla: los json cuyo atributo compara con el valor segun
 * el operador ("=", "!=", "<", "<=", ">", ">=").
 */
public class Query {
    private String tabla;
    private String atributo;
    private String operador;
    private String valor;

    public Query(String tabla, String atributo, String operador, String valor) {
        this.tabla = tabla;
        this.atributo = atributo;
        this.operador = operador;
        this.valor = valor;
    }

    public String getTabla() {
        return tabla;
    }

    public String getAtributo() {
        return atributo;
    }

    public String getOperador() {
        return operador;
    }

    public String getValor() {
        return valor;
    }
}
