/*
 * Base for the SDK tests: one server per test class, run under Robolectric, with the SDK's static
 * service URLs set from that server. Before each test the logged user is cleared, the app id is
 * reset to app-demo and a new Activity is built. Tests therefore share the server's data but start
 * with the same SDK session state.
 */
package sdk;

import android.app.Activity;

import backend.StandInServer;

import com.zallavio.ServicesHandler;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sdk.application.ApplicationInfo;

/** Points the SDK at a stand-in server started on 127.0.0.1 for the test class. */
@RunWith(RobolectricTestRunner.class)
public abstract class ConServidor {
    protected static StandInServer server;
    protected Activity activity;

    @BeforeClass
    public static void iniciarServidor() throws Exception {
        server = StandInServer.start("stubs/server/datos.json");
        ServicesHandler.SERVICES_URL = server.url();
        ServicesHandler.EXTERNAL_SERVICES_URL = server.url() + "/external/";
    }

    @AfterClass
    public static void detenerServidor() {
        server.stop();
    }

    @Before
    public void aplicacion() {
        // Cleared first because ApplicationInfo keeps the logged user in static state, which would
        // otherwise leak between tests.
        ApplicationInfo.setLoggedUser(null);
        ApplicationInfo.setAppId("app-demo");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }
}
