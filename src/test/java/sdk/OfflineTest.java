/*
 * Tests the offline queue. With offline support on and no network, creating tables, inserting,
 * updating and deleting each return -1 and are stored locally, then sent in order once the network
 * returns. A second test imitates app restarts and a connection lost in the middle of a sync. The
 * @After turns offline support off so later tests go straight to the server.
 */
package sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import persistence.DBManagerSQLite;
import persistence.Query;
import persistence.Sincronizador;

import sdk.classes.JSON;
import sdk.notificaciones.classes.ConnectionDetector;
import sdk.servicios.Persistencia;

public class OfflineTest extends ConServidor {

    /**
     * Polls every 100 ms for up to 100 tries, about ten seconds, then asserts the condition one
     * last time so a timeout fails the test.
     */
    static void esperar(Callable<Boolean> condicion) throws Exception {
        for (int i = 0; i < 100 && !condicion.call(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condicion.call());
    }

    @After
    public void deshabilitar() {
        Sincronizador.setHabilitado(false);
    }

    @Test
    public void sinConexionEncolaYEnviaEnOrdenAlVolver() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the connection can be restored later with the same type and state.
        NetworkInfo red = cm.getActiveNetworkInfo();
        assertTrue(Sincronizador.habilitarOffline(context));
        DBManagerSQLite db = new DBManagerSQLite(context);
        db.getWritableDatabase().close(); // the queue's tables exist before the SDK's threads open them

        Persistencia.crearTabla("agenda", new String[] { "titulo", "prioridad" }, context);
        Persistencia.insertJson(PersistenciaTest.nota("cita", "1"), "agenda");
        Query query = new Query("agenda", "titulo", "=", "cita");
        JSON cita = Persistencia.selectJson(query).getJsons().get(0);
        // Waits until the select made online has been copied locally, so the offline select below
        // can answer from that copy.
        esperar(() -> db.selectJSONOffline(query).getJsons() != null);

        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(-1, Persistencia.crearTabla("diario", new String[] { "titulo" }, context));
        assertEquals(-1, Persistencia.insertJson(PersistenciaTest.nota("hoy", "1"), "diario"));
        cita.put("prioridad", "9");
        assertEquals(-1, Persistencia.updateJson(cita, "agenda"));
        assertEquals(-1, Persistencia.deleteJson(cita.get_id(), "agenda"));

        // Offline selects read the local copy, which still shows prioridad 1 despite the queued
        // update. A query with no local match gives a null list.
        assertEquals("1", Persistencia.selectJson(query).getJsons().get(0).get("prioridad"));
        assertNull(Persistencia.selectJson(new Query("agenda", "titulo", "=", "otra")).getJsons());
        // The pause gives background threads time to send, so the server checks below would catch
        // an early send.
        Thread.sleep(500);
        assertNull(server.tabla("app-demo", "diario"));
        assertEquals(1, server.tabla("app-demo", "agenda").size());

        // A connected NetworkInfo lets the waiting sync send the queue: diario is created with its
        // insert, and the update followed by the delete leaves agenda empty.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                red.getDetailedState(), red.getType(), red.getSubtype(), true, red.getState()));
        esperar(() -> server.tabla("app-demo", "diario") != null && server.tabla("app-demo", "agenda").isEmpty());
        assertEquals("hoy", server.tabla("app-demo", "diario").values().iterator().next().getAsJsonObject("valores").get("titulo").getAsString());
        // ENVIAR is the local queue table, and it must end empty once every operation is sent.
        esperar(() -> db.getReadableDatabase().rawQuery("SELECT * FROM ENVIAR", null).getCount() == 0);
    }

    @Test
    public void trasReiniciarLaAppNoSePierdenOperacionesEncoladas() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Persistencia.crearTabla("pendientes", new String[] { "titulo" }, context);
        DBManagerSQLite db = new DBManagerSQLite(context);
        Field idReg = DBManagerSQLite.class.getDeclaredField("idReg");
        idReg.setAccessible(true);
        // Resetting the static idReg to 0 before each insert imitates a restart, so the test
        // checks that the second queued operation doesn't replace the first.
        idReg.setInt(null, 0); // the app starts
        db.insertJSONOffline("pendientes", new Gson().toJson(PersistenciaTest.nota("a", "1")));
        idReg.setInt(null, 0); // and starts again with "a" still queued
        db.insertJSONOffline("pendientes", new Gson().toJson(PersistenciaTest.nota("b", "1")));

        // the connection drops after the first operation is sent
        db.sincronizarJSONs(new ConnectionDetector(context) {
            // Reports connected only on the first check, so exactly one queued operation is sent
            // before the sync stops.
            int veces = 0;

            @Override
            public boolean isConnectingToInternet() {
                return veces++ == 0;
            }
        });
        assertEquals(1, server.tabla("app-demo", "pendientes").size());
        assertEquals(1, db.getReadableDatabase().rawQuery("SELECT * FROM ENVIAR", null).getCount());
    }
}
