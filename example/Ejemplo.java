// Example: starts the stand-in back end server from stubs/ on 127.0.0.1, points
// the SDK at it and makes the SDK's calls that need no Activity.
import backend.StandInServer;

import com.zallavio.ServicesHandler;

import persistence.Cursor;
import persistence.Query;

import sdk.application.ApplicationInfo;
import sdk.classes.JSON;
import sdk.notificaciones.classes.CommonUtilities;
import sdk.servicios.Clientes;
import sdk.servicios.Persistencia;
import sdk.servicios.RSSConsumer;

public class Ejemplo {

    public static void main(String[] args) throws Exception {
        // The server starts before the URLs are set because both come from server.url(); the
        // finally block stops it even when a call below throws.
        StandInServer server = StandInServer.start("stubs/server/datos.json");
        // These static URLs redirect every later SDK request in this process, since requests are
        // built by appending a path to SERVICES_URL.
        ServicesHandler.SERVICES_URL = server.url();
        ServicesHandler.EXTERNAL_SERVICES_URL = server.url() + "/external/";
        try {
            // Set before any other call: request URLs carry it as appId, and setting it also
            // fetches the sender id printed next.
            ApplicationInfo.setAppId("app-demo");
            System.out.println("sender id: " + CommonUtilities.SENDER_ID);
            // The Context is null here. The reply is positive on success and negative if the table
            // already exists.
            System.out.println("crearTabla notas: " + Persistencia.crearTabla("notas", new String[] { "titulo", "prioridad" }, null));
            System.out.println("insertJson: id " + Persistencia.insertJson(nota("comprar pan", "1"), "notas"));
            System.out.println("insertJson: id " + Persistencia.insertJson(nota("llamar a Ana", "2"), "notas"));
            // Both notes match, so the cursor holds two documents and indexes 0 and 1 below exist.
            Cursor cursor = Persistencia.selectJson(new Query("notas", "prioridad", ">=", "1"));
            imprimir("selectJson prioridad >= 1", cursor);
            JSON primera = cursor.getJsons().get(0);
            // The document keeps the _id from the select, which updateJson uses to find it.
            primera.put("prioridad", "3");
            System.out.println("updateJson: id " + Persistencia.updateJson(primera, "notas"));
            System.out.println("deleteJson: id " + Persistencia.deleteJson(cursor.getJsons().get(1).get_id(), "notas"));
            // One note remains, with prioridad 3.
            imprimir("selectJson prioridad >= 1", Persistencia.selectJson(new Query("notas", "prioridad", ">=", "1")));
            System.out.println("getRSSFeed:");
            for (String[] fila : RSSConsumer.getRSSFeed()) {
                System.out.println("  " + String.join(" | ", fila));
            }
            System.out.println("autorizarClienteLectura(nadie@demo.uy, notas): " + Clientes.autorizarClienteLectura("nadie@demo.uy", "notas"));
        } finally {
            server.stop();
        }
    }

    static JSON nota(String titulo, String prioridad) {
        JSON json = new JSON();
        json.put("titulo", titulo);
        json.put("prioridad", prioridad);
        return json;
    }

    /**
     * Iterates getJsons directly, so the cursor's list must not be null.
     */
    static void imprimir(String titulo, Cursor cursor) {
        System.out.println(titulo + ":");
        for (JSON json : cursor.getJsons()) {
            System.out.println("  id " + json.get_id() + ": " + json.get("titulo") + ", prioridad " + json.get("prioridad"));
        }
    }
}
