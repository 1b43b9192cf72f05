/*
 * Static front end for offline support: habilitarOffline builds the shared DBManagerSQLite and
 * connection detector, the Offline methods queue writes through it and start one HiloOffline
 * thread, and sincronizarJSONs drains the queue and clears that thread reference. The JsonSync
 * methods send a single insert, update or delete straight to the REST service, and the queue
 * replay calls them with isSync true. All state is static, so every caller in the process shares
 * one helper, one detector and one thread slot, and habilitarOffline must run with a non-null
 * context before any queue or select call.
 */
package persistence;

import android.content.Context;

import com.google.gson.Gson;
import com.zallavio.HttpExecuter;
import com.zallavio.ServicesHandler;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

import sdk.application.ApplicationInfo;
import sdk.classes.JSON;
import sdk.notificaciones.classes.ConnectionDetector;

public class Sincronizador {

    private static DBManagerSQLite dbHelper = null;
    private static ConnectionDetector cd = null;
    private static boolean habilitado = false;
    private static HiloOffline hilo = null;
    private static Context context;
    private static Gson gson = new Gson();
    
    /**
     * Habilita el soporte para offline.
     * @param contexto contexto de la aplicación.
     * @return Verdadero si pudo habilitarse exitosamente, falso en caso contrario.
     */
    public static boolean habilitarOffline(Context contexto) {
        // context is replaced on every call, even when support is already enabled or the argument
        // is null, and hayConexion later uses it to build a detector.
        context = contexto;
        if(habilitado) {
            return true;
        } else if(contexto == null){
            return false;
        } else {
            // Repeated calls reuse the existing helper and detector, so enabling twice creates no
            // second database helper.
            habilitado = true;
            if(dbHelper == null) {
                dbHelper = new DBManagerSQLite(contexto);
            }
            if(cd == null) {
                cd = new ConnectionDetector(contexto);
            }
            return true;
        }
    }
    
    /**
     * Sirve para saber si se tiene conexión a red o no.
     * @return Verdadero si se tiene conexión, falso en caso contrario.
     */
    public static boolean hayConexion() {
        // Builds a detector from the last saved context when habilitarOffline has not made one.
        if(cd == null) {
            cd = new ConnectionDetector(context);
        }
        return cd.isConnectingToInternet();
    }

    /**
     * @return Verdadero si está habilitado el soporte para offline, falso en caso contrario.
     */
    public static boolean isHabilitado() {
        return habilitado;
    }

    /**
     * Sirve para habilitar el soporte offline.
     * @param habilitado.
     */
    public static void setHabilitado(boolean habilitado) {
        // Only flips the flag; it creates no helper, so setting it true without habilitarOffline
        // leaves dbHelper null.
        Sincronizador.habilitado = habilitado;
    }

    /**
     * Ingresa un registro en la BBDD de SQLite para luego ser insertado de manera
     * remota.
     * 
     * @param tabla nombre de la tabla donde se desea insertar el json.
     * @param json json que se desea insertar en la tabla.
     */
    public static void insertJSONOffline(String tabla, String json) {
        // Throws NullPointerException if habilitarOffline has not created dbHelper yet; the row is
        // written before the thread check, so it is queued whether or not a thread is started.
        dbHelper.insertJSONOffline(tabla, json);
        System.err.println("insertarOffline");
        // A thread is started only while hilo is null; it stays non-null until sincronizarJSONs
        // returns normally, so writes queued in the meantime start no new thread.
        if( hilo == null ) {
            hilo = new HiloOffline();
            hilo.start();
        }
    }
    
    /**
     * Ingresa un registro en la BBDD de SQLite para luego ser actualizado de 
     * manera remota.
     * 
     * @param tabla nombre de la tabla donde se encuentra el json.
     * @param id identificador del json que se desea actualizar.
     * @param json json que se desea actualizar en la tabla.
     */
    public static void updateJSONOffline(String tabla, int id, String json) {
        dbHelper.updateJSONOffline(tabla, id, json);
        System.err.println("updateOffline");
        if( hilo == null ) {
            hilo = new HiloOffline();
            hilo.start();
        }
    }
    
    /**
     * Ingresa un registro en la BBDD de SQLite para luego ser borrado de manera
     * remota.
     * 
     * @param tabla nombre de la tabla donde se desea borrar el json.
     * @param id identificador del json que se desea borrar.
     */
    public static void deleteJSONOffline(String tabla, int id) {
        dbHelper.deleteJSONOffline(tabla, id);
        System.err.println("deleteOffline");
        if( hilo == null ) {
            hilo = new HiloOffline();
            hilo.start();
        }
    }
    
    /**
     * Ingresa un registro en la BBDD de SQLite para luego ser creada la 
     * tabla de manera remota.
     * 
     * @param tabla nombre de la tabla que se desea crear.
     * @param jsonCol columnas de la tabla en formato json.
     */
    public static void crearTablaOffline(String tabla, String jsonCol) {
        dbHelper.crearTablaOffline(tabla, jsonCol);
        System.err.println("crearTablaOffline");
        if( hilo == null ) {
            hilo = new HiloOffline();
            hilo.start();
        }
    }
    
    /**
     * Retornar un JSON que se encuentre de manera local.
     * 
     * @param query query a hacer al json.
     * @return json cursor con un json.
     */
    public static Cursor selectJSONOffline(Query query) {
        // Returns a cursor with null jsons when nothing was cached for this query string.
        return dbHelper.selectJSONOffline(query);
    }
    
    /**
     * Persiste un json consultado en la base de datos local para el soporte de
     * offline. 
     * 
     * @param query query por la cual se consultó el json.
     * @param c json resultante de la consulta.
     */
    public static void persistirSelect(Query query, Cursor c) {
        if(habilitado) {
            // Results are cached only while offline support is enabled; otherwise nothing is
            // stored and a later offline select finds no row.
            dbHelper.persistirSelect(query, c);
        }
    }
    
    /**
     * Sincroniza todas las operaciones almacenadas con las respectivas tablas
     * en el servidor remoto.
     * @throws Exception si hay problemas en el ruteo remoto.
     */
    public static void sincronizarJSONs() throws Exception {
        // If the replay throws, the next line is skipped and hilo stays set, so later queue calls
        // will not start a new thread.
        dbHelper.sincronizarJSONs(cd);
        hilo = null;
    }
    
    /**
     * Envia el json al servidor especificado por la tabla
     * @param json
     * @param tabla nombre de la tabla donde insertar el json
     * @param isSync set to "true" when is syncronizing json
     * @return int valor devuelto por el servidor
     */
    public static int insertJsonSync(JSON json, String tabla, boolean isSync) throws Exception {
        String appId = ApplicationInfo.getAppId();
        // The JSON text is URL-encoded here and encoded again by the form entity below, so after
        // the server decodes the form once the json field is still percent-encoded.
        String j = URLEncoder.encode(gson.toJson(json), "UTF-8");
        String url = ServicesHandler.SERVICES_URL + ServicesHandler.PERSISTENCIA_INSERTAR_JSON;
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(url);
        httppost.setHeader("Content-Type", "application/x-www-form-urlencoded");
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
        nameValuePairs.add(new BasicNameValuePair("appId", appId));
        nameValuePairs.add(new BasicNameValuePair("json", j));
        nameValuePairs.add(new BasicNameValuePair("tabla", tabla));
        nameValuePairs.add(new BasicNameValuePair("isSync", String.valueOf(isSync)));
        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
        // Blocks until the server answers; the whole body is then read line by line and joined
        // without line breaks.
        HttpResponse response = httpclient.execute(httppost);
        BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
        StringBuffer result = new StringBuffer();
        String line = "";
        while ((line = rd.readLine()) != null) {
            result.append(line);
        }
        rd.close();
        // Releases this client's connections; a new client is built on every call.
        httpclient.getConnectionManager().shutdown();
        // Every character except digits, dot and minus is stripped before parsing, e.g. a body of
        // {"result": 12} gives 12 and a body of -1 gives -1; a body with no digits leaves an empty
        // string and parseInt throws.
        int r = Integer.parseInt(result.toString().replaceAll("[^\\d.-]", ""));
        // Any negative reply becomes an exception, so callers only ever receive zero or positive
        // values.
        if(r < 0) {
            throw new Exception("ERROR: la tabla ingresada no es valida");
        }
        return r;
    }
    
    /**
     * Envia el json al servidor especificado por la tabla y el json modificado
     * @param json objeto JSON modificado
     * @param tabla nombre de la tabla donde está el json
     * @param isSync set to "true" when is syncronizing json
     * @return valor devuelto por el servidor
     */
    public static int updateJsonSync(JSON json, String tabla, boolean isSync) throws Exception {
        String appId = ApplicationInfo.getAppId();
        String j = URLEncoder.encode(gson.toJson(json), "UTF-8");
        String url = ServicesHandler.SERVICES_URL + ServicesHandler.PERSISTENCIA_UPDATE_JSON;
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(url);
        httppost.setHeader("Content-Type", "application/x-www-form-urlencoded");
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
        nameValuePairs.add(new BasicNameValuePair("appId", appId));
        nameValuePairs.add(new BasicNameValuePair("json", j));
        // The id sent is taken from the JSON object itself, not from a separate argument.
        nameValuePairs.add(new BasicNameValuePair("id", String.valueOf(json.get_id())));
        nameValuePairs.add(new BasicNameValuePair("tabla", tabla));
        nameValuePairs.add(new BasicNameValuePair("isSync", String.valueOf(isSync)));
        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
        HttpResponse response = httpclient.execute(httppost);
        BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
        StringBuffer result = new StringBuffer();
        String line = "";
        while ((line = rd.readLine()) != null) {
            result.append(line);
        }
        rd.close();
        httpclient.getConnectionManager().shutdown();
        int r = Integer.parseInt(result.toString().replaceAll("[^\\d.-]", ""));
        if(r < 0) {
            throw new Exception("ERROR: la tabla ingresada no es valida");
        }
        return r;
    }
    
    /**
     * Elimina el json de la tabla especificada
     * @param id identificador del objeto JSON a eliminar
     * @param tabla nombre de la tabla donde se encuentra el json a eliminar
     * @param isSync set to "true" when is syncronizing json
     * @return valor devuelto por el servidor
     */
    public static int deleteJsonSync(int id, String tabla, boolean isSync) throws Exception {
        String appId = ApplicationInfo.getAppId();
        // Unlike insert and update, delete sends its parameters in the query string of a GET built
        // by plain concatenation, e.g. appId, id 5, tabla users and isSync true.
        String completeURL = ServicesHandler.SERVICES_URL + ServicesHandler.PERSISTENCIA_DELETE_JSON
                                + "?appId=" + appId + "&id=" + id + "&tabla=" + tabla 
                                + "&isSync=" + isSync;
        HttpGet request = new HttpGet(completeURL);
        // The string returned here is stripped, parsed and checked for a negative value exactly as
        // in insertJsonSync.
        String response = HttpExecuter.execute(request);
        int r = Integer.parseInt(response.replaceAll("[^\\d.-]", ""));
        if(r < 0) {
            throw new Exception("ERROR: la tabla ingresada no es valida");
        }
        return r;
    }
    
}
