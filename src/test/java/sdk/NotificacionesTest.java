/*
 * Covers sending notifications, registering the device with GCM and showing an incoming message,
 * using the server from ConServidor and Robolectric's shadows. The server records sent texts in
 * mensajes, keyed by app and client, and device registrations in registros, and the tests read
 * both directly.
 */
package sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.google.android.gcm.GCMRegistrar;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import sdk.notificaciones.classes.CommonUtilities;
import sdk.notificaciones.classes.Notificaciones;
import sdk.notificaciones.classes.ServerUtilities;
import sdk.servicios.Clientes;
import sdk.servicios.Notifications;

public class NotificacionesTest extends ConServidor {

    @Test
    public void enviarNotificacionAUnClienteDeLaApp() throws Exception {
        // The client must exist in the app before sendNotification can reach it. An unknown client
        // makes the call throw with the message checked below.
        Clientes.registrarse("pia@demo.uy", "clave", "Pia", "pia", "", activity);
        assertTrue(Notifications.sendNotification("pia@demo.uy", "hola pia", activity));
        // The ampersand and hash check that special characters arrive unchanged, and that the
        // texts are kept in sending order.
        assertTrue(Notifications.sendNotification("pia@demo.uy", "pan & leche #2", activity));
        assertEquals(Arrays.asList("hola pia", "pan & leche #2"), server.mensajes.get("app-demo/pia@demo.uy"));
        try {
            Notifications.sendNotification("nadie@demo.uy", "hola", activity);
            fail();
        } catch (Exception e) {
            assertEquals("Error sending notification.", e.getMessage());
        }
    }

    @Test
    public void registrarDispositivo() {
        int registros = server.registros.size();
        // The first registerDevice call returns an empty string and the second returns the
        // registration id, which starts with the sender id. Each call reaches the server once,
        // hence the count of two more.
        assertEquals("", new Notificaciones().registerDevice(activity));
        String regId = new Notificaciones().registerDevice(activity);
        assertTrue(regId.startsWith(CommonUtilities.SENDER_ID));
        assertEquals(regId, GCMRegistrar.getRegistrationId(activity));
        assertEquals(registros + 2, server.registros.size());
    }

    @Test
    public void registrarSinConexionMuestraAlerta() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, ConnectionDetector reports offline, so registerDevice returns
        // null and shows the connection error dialog.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertNull(new Notificaciones().registerDevice(activity));
        assertEquals("Internet Connection Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void mostrarMensajeLlegado() {
        // Registers twice as in registrarDispositivo, where only the second call yields a
        // registration id.
        new Notificaciones().registerDevice(activity);
        new Notificaciones().registerDevice(activity);
        int mostrados = ShadowToast.shownToastCount();
        CommonUtilities.displayMessage(activity, "hola");
        // Idling the main looper runs the posted work that shows the toast. Afterwards the latest
        // wake lock must no longer be held.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hola", ShadowToast.getTextOfLatestToast());
        assertEquals(mostrados + 1, ShadowToast.shownToastCount());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void marcarRegistradoEnElServidor() throws Exception {
        Clientes.registrarse("teo@demo.uy", "clave", "Teo", "teo", "", activity);
        // register and unregister switch GCMRegistrar's registered-on-server flag for the logged
        // client.
        ServerUtilities.register(activity, "reg-1");
        assertTrue(GCMRegistrar.isRegisteredOnServer(activity));
        ServerUtilities.unregister(activity, "reg-1");
        assertFalse(GCMRegistrar.isRegisteredOnServer(activity));
    }
}
