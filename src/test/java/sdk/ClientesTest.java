/*
 * Exercises registration, login, logout and role checks against the server that ConServidor
 * starts. Each test uses its own address because registering an existing address is refused.
 * Success is the SDK reply "OK\n", and the logged user is read back through ApplicationInfo.
 */
package sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import Classes.Encrypter;

import org.junit.Test;

import sdk.application.ApplicationInfo;
import sdk.servicios.Clientes;

public class ClientesTest extends ConServidor {

    /**
     * Registers with a fixed name and nick and the current device id; loginPorCelular later finds
     * the client by that device id.
     */
    String registrar(String mail, String pass) throws Exception {
        return Clientes.registrarse(mail, pass, "Nombre", "nick", ApplicationInfo.getDeviceId(), activity);
    }

    /**
     * Returns null instead of throwing when nobody is logged in.
     */
    static String logueado() {
        return ApplicationInfo.getLoggedUser() == null ? null : ApplicationInfo.getLoggedUser().getMail();
    }

    @Test
    public void registrarseEnviaElDigestYLoguea() throws Exception {
        assertEquals("OK\n", registrar("juan@demo.uy", "secreta"));
        assertEquals("juan@demo.uy", logueado());
        // Reads the password the server stored for this client, to show that the SDK sends a
        // digest rather than the plain text.
        String guardada = server.cliente("app-demo", "juan@demo.uy").get("password").getAsString();
        assertEquals(new Encrypter("SHA", "secreta", "text").doIt(), guardada);
        // A 20-byte SHA digest at two hex digits per byte gives 40 characters.
        assertEquals(40, guardada.length());

        Clientes.logout();
        // Registering an existing address again is refused and leaves nobody logged in.
        assertNotEquals("OK\n", registrar("juan@demo.uy", "otra"));
        assertNull(logueado());
    }

    @Test
    public void loginYLogout() throws Exception {
        registrar("eva@demo.uy", "clave");
        assertEquals("OK\n", Clientes.logout());
        assertNull(logueado());

        assertNotEquals("OK\n", Clientes.login("eva@demo.uy", "mala", activity));
        assertNull(logueado());
        assertEquals("OK\n", Clientes.login("eva@demo.uy", "clave", activity));
        assertEquals("eva@demo.uy", logueado());

        Clientes.logout();
        // Checks that a plus sign in the address reaches the server and comes back unchanged as
        // the logged mail.
        assertEquals("OK\n", registrar("eva+compras@demo.uy", "clave"));
        assertEquals("eva+compras@demo.uy", logueado());
        assertEquals("OK\n", Clientes.logout());
    }

    @Test
    public void loginPorCelular() throws Exception {
        ApplicationInfo.setDeviceId("celular-42");
        registrar("luis@demo.uy", "clave");
        Clientes.logout();
        assertTrue(Clientes.loginPorCelular());
        assertEquals("luis@demo.uy", logueado());

        Clientes.logout();
        ApplicationInfo.setDeviceId("celular-desconocido");
        // An unknown device id matches no client, so nobody is logged in.
        assertFalse(Clientes.loginPorCelular());
        assertNull(logueado());
    }

    @Test
    public void loginExternalRegistraLaPrimeraVezYLuegoLoguea() throws Exception {
        assertEquals("OK\n", Clientes.loginExternal("ana@externo.uy", "clave externa", activity));
        // External logins are stored under the mail plus an "(External)" suffix. The second call
        // logs in instead of registering again.
        assertEquals("ana@externo.uy(External)", logueado());
        Clientes.logout();
        assertEquals("OK\n", Clientes.loginExternal("ana@externo.uy", "clave externa", activity));
        assertEquals("ana@externo.uy(External)", logueado());
        Clientes.logout();

        Clientes.loginExternal("ana@externo.uy", "mala", activity);
        assertNull(logueado());
    }

    @Test
    public void permisosSegunLosRoles() throws Exception {
        registrar("rita@demo.uy", "clave");
        // Write, insert and delete checks are instance methods while the read check is static,
        // hence this instance.
        Clientes clientes = new Clientes();
        assertFalse(Clientes.autorizarClienteLectura("rita@demo.uy", "notas"));

        // A client with no role has no rights. lector grants read on notas only, and editor adds
        // write, insert and delete.
        assertEquals("OK\n", Clientes.agregarRolCliente("lector", "rita@demo.uy"));
        assertTrue(Clientes.autorizarClienteLectura("rita@demo.uy", "notas"));
        assertFalse(clientes.autorizarClienteEscritura("rita@demo.uy", "notas"));
        assertFalse(Clientes.autorizarClienteLectura("rita@demo.uy", "fotos"));

        Clientes.agregarRolCliente("editor", "rita@demo.uy");
        assertTrue(clientes.autorizarClienteEscritura("rita@demo.uy", "notas"));
        assertTrue(clientes.autorizarClienteInsercion("rita@demo.uy", "notas"));
        assertTrue(clientes.autorizarClienteBorrado("rita@demo.uy", "notas"));

        // Removing editor keeps lector's read right. Adding an unknown role fails, and so does
        // removing a role the client no longer holds.
        assertEquals("OK\n", Clientes.quitarRolCliente("editor", "rita@demo.uy"));
        assertFalse(clientes.autorizarClienteBorrado("rita@demo.uy", "notas"));
        assertTrue(Clientes.autorizarClienteLectura("rita@demo.uy", "notas"));
        assertNotEquals("OK\n", Clientes.agregarRolCliente("inexistente", "rita@demo.uy"));
        assertNotEquals("OK\n", Clientes.quitarRolCliente("editor", "rita@demo.uy"));
    }
}
