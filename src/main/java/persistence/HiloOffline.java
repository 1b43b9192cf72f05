/*
 * Polls Sincronizador.hayConexion every 200 ms with no time limit, then sends the queue once. An
 * exception from either step is printed and ends the thread.
 */
package persistence;

/**
 * Espera a que vuelva la conexion y envia al servidor las operaciones
 * guardadas en la cola offline, en el orden en que se hicieron.
 */
public class HiloOffline extends Thread {

    private static final int ESPERA = 200;

    @Override
    public void run() {
        try {
            while (!Sincronizador.hayConexion()) {
                Thread.sleep(ESPERA);
            }
            Sincronizador.sincronizarJSONs();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
