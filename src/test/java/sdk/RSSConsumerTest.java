/*
 * Checks the shape of getRSSFeed. Row 0 is the channel in Feed.toStringArray order, so the
 * language is at index 3, and each later row is one message in FeedMessage order. The app-demo
 * feed yields four rows, and an app without a feed makes the call throw.
 */
package sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import sdk.application.ApplicationInfo;
import sdk.servicios.RSSConsumer;

public class RSSConsumerTest extends ConServidor {

    @Test
    public void feedYUnaFilaPorMensajeHastaElLimite() throws Exception {
        String[][] rss = RSSConsumer.getRSSFeed();
        assertEquals(4, rss.length);
        assertEquals("Noticias de la app", rss[0][0]);
        assertEquals("es", rss[0][3]);
        assertArrayEquals(new String[] { "Nueva version", "Sale la version 2", "http://app-demo.example/noticias/1",
                "equipo@app-demo.example", "noticia-1" }, rss[1]);
        assertEquals("Encuesta", rss[3][0]);
    }

    @Test
    public void appSinFeedDaElMensajeDeError() {
        ApplicationInfo.setAppId("app-sin-rss");
        try {
            RSSConsumer.getRSSFeed();
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage().startsWith("Error obteniendo RSS"));
        }
    }
}
