/*
 * Checks that setAppId fetches the sender id from the server. An unknown app id is still stored as
 * the app id, while the previously fetched SENDER_ID is kept.
 */
package sdk;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import sdk.application.ApplicationInfo;
import sdk.notificaciones.classes.CommonUtilities;

public class ApplicationInfoTest extends ConServidor {

    @Test
    public void setAppIdTraeElSenderIdDelServidor() {
        ApplicationInfo.setAppId("app-sin-rss");
        assertEquals("sender-sin-rss-9", CommonUtilities.SENDER_ID);

        ApplicationInfo.setAppId("app-desconocida");
        assertEquals("app-desconocida", ApplicationInfo.getAppId());
        assertEquals("sender-sin-rss-9", CommonUtilities.SENDER_ID);
    }
}
