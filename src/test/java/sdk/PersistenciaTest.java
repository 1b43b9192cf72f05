/*
 * Tests the persistence calls against the server; each test creates its own table and reads notes
 * back with seleccionar. Replies are ints: positive for success and negative for a refused create.
 * An invalid table makes the call throw with an invalid-table message.
 */
package sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;

import org.junit.Test;

import persistence.Query;

import sdk.classes.JSON;
import sdk.servicios.Persistencia;

public class PersistenciaTest extends ConServidor {

    /**
     * Builds a note whose titulo and prioridad are both strings; OfflineTest reuses it.
     */
    static JSON nota(String titulo, String prioridad) {
        JSON json = new JSON();
        json.put("titulo", titulo);
        json.put("prioridad", prioridad);
        return json;
    }

    /**
     * Wraps selectJson and returns only the document list.
     */
    static List<JSON> seleccionar(String tabla, String atributo, String operador, String valor) throws Exception {
        return Persistencia.selectJson(new Query(tabla, atributo, operador, valor)).getJsons();
    }

    @Test
    public void crearTablaDevuelveLaRespuestaDelServidor() {
        assertTrue(Persistencia.crearTabla("tareas", new String[] { "titulo", "prioridad" }, activity) > 0);
        // Creating an existing table again is refused with a negative reply, even with different
        // columns.
        assertTrue(Persistencia.crearTabla("tareas", new String[] { "titulo" }, activity) < 0);
    }

    @Test
    public void insertarDaUnIdACadaDocumento() throws Exception {
        Persistencia.crearTabla("notas", new String[] { "titulo", "prioridad" }, activity);
        int a = Persistencia.insertJson(nota("a", "1"), "notas");
        int b = Persistencia.insertJson(nota("b", "2"), "notas");
        assertTrue(a > 0);
        // Each insert gets its own positive id.
        assertNotEquals(a, b);
    }

    @Test
    public void seleccionarDevuelveLosQueCumplen() throws Exception {
        Persistencia.crearTabla("compras", new String[] { "titulo", "prioridad" }, activity);
        int id = Persistencia.insertJson(nota("pan", "2"), "compras");
        Persistencia.insertJson(nota("leche", "10"), "compras");

        List<JSON> jsons = seleccionar("compras", "titulo", "=", "pan");
        assertEquals(1, jsons.size());
        assertEquals(id, jsons.get(0).get_id());
        assertEquals("2", jsons.get(0).get("prioridad"));
        // numbers compare as numbers
        assertEquals("leche", seleccionar("compras", "prioridad", ">", "9").get(0).get("titulo"));
    }

    @Test
    public void actualizarPorElIdQueLleva() throws Exception {
        Persistencia.crearTabla("ideas", new String[] { "titulo", "prioridad" }, activity);
        Persistencia.insertJson(nota("idea", "1"), "ideas");
        JSON json = seleccionar("ideas", "titulo", "=", "idea").get(0);
        json.put("prioridad", "5");
        // updateJson finds the document by the _id it carries and returns that id.
        assertEquals(json.get_id(), Persistencia.updateJson(json, "ideas"));
        assertEquals("5", seleccionar("ideas", "titulo", "=", "idea").get(0).get("prioridad"));
    }

    @Test
    public void borrarPorId() throws Exception {
        Persistencia.crearTabla("viejas", new String[] { "titulo", "prioridad" }, activity);
        int id = Persistencia.insertJson(nota("vieja", "1"), "viejas");
        // deleteJson returns the id it removed. Deleting the same id again throws the
        // invalid-table error, so a missing id and a missing table give the same message.
        assertEquals(id, Persistencia.deleteJson(id, "viejas"));
        assertTrue(seleccionar("viejas", "titulo", "=", "vieja").isEmpty());
        try {
            Persistencia.deleteJson(id, "viejas");
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage().contains("la tabla ingresada no es valida"));
        }
    }

    @Test
    public void tablaInexistenteEsInvalida() throws Exception {
        try {
            // A table that was never created is invalid for inserts and selects alike.
            Persistencia.insertJson(nota("x", "1"), "no-existe");
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage().contains("la tabla ingresada no es valida"));
        }
        try {
            seleccionar("no-existe", "titulo", "=", "x");
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage().contains("la tabla ingresada no es valida"));
        }
    }
}
