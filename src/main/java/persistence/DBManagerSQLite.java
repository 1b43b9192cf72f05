/*
 * Keeps a local SQLite store for offline support: writes made without a connection are queued as
 * rows in ENVIAR and later replayed against the server, and query results are cached in SELECTS so
 * they can be served again while offline. Each queue method takes the shared static lock, opens
 * the database, appends one row tagged with the next idReg and closes it. sincronizarJSONs walks
 * the queue under the same lock, sends each row and deletes it once sent, while the cache write
 * runs on its own thread.
 */
package persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;

import sdk.classes.JSON;
import sdk.notificaciones.classes.ConnectionDetector;
import sdk.servicios.Persistencia;

public class DBManagerSQLite extends SQLiteOpenHelper{
    
    /**
     * version and name are fixed, so every instance opens the same file named SQLite at version 1;
     * raising version would call onUpgrade, which does nothing.
     */
    private static int version = 1;
    private static String name = "SQLite";
    private static SQLiteDatabase.CursorFactory factory = null;
    private SQLiteDatabase db;
    
    // Sirve para establecer un orden en los registros en SQLite
    private static int idReg = 0;
    
    /* El objetivo de este semáforo es controlar la concurrencia de acceso 
       a la base de datos.*/
    private static Object semaphore = new Object();
    Gson gson = new Gson();
    
    public DBManagerSQLite(Context context) {
        super(context, name, factory, version);
        
    }

    /**
     * Se llama al iniciar la base de datos, es decir, cuando se trata de hacer
     * un operacion con la base de datos pero no existe aún.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order matters because sincronizarJSONs reads rows by index: oper is 0, tabla 1,
        // id 2, json 3 and idReg 4. id is filled only for update and delete, json only for insert,
        // update and create.
        db.execSQL("CREATE TABLE ENVIAR("
                + "oper TEXT NOT NULL, "
                + " tabla TEXT NOT NULL, "
                + " id INTEGER, "
                + " json TEXT, "
                + " idReg INTEGER NOT NULL)");
        // query is the primary key, so each concatenated query string has at most one cached
        // cursor; persistirSelect checks for an existing row and updates it instead of inserting a
        // duplicate.
        db.execSQL("CREATE TABLE SELECTS("
                + "query TEXT PRIMARY KEY, "
                + "cursor TEXT NOT NULL)");
    }

    /**
     * Se llama cada vez que se abre la base de datos. idReg sigue despues del
     * mayor que quedo en la cola, asi un registro nuevo no repite el de uno
     * que aun no se sincronizo.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        android.database.Cursor cur = db.rawQuery("SELECT MAX(idReg) FROM ENVIAR", null);
        if (cur.moveToFirst() && !cur.isNull(0)) {
            // Example: if the queue still holds idReg 3, 4 and 7, MAX gives 7 and idReg becomes at
            // least 8; Math.max keeps a higher in-memory value when the file is reopened within
            // the same process.
            idReg = Math.max(idReg, cur.getInt(0) + 1);
        }
        cur.close();
    }

    /**
     * Se llama al iniciar la base de datos cuando la base de datos existe pero 
     * su versión no coincide. 
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        
    }
    
    /**
     * Ingresa un registro en la BBDD de SQLite para luego ser insertado de manera
     * remota.
     * 
     * @param tabla nombre de la tabla donde se desea insertar el json.
     * @param json json que se desea insertar en la tabla.
     */
    public void insertJSONOffline(String tabla, String json) {
        synchronized(semaphore) {
            db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("oper", "insert");
            values.put("tabla", tabla);
            values.put("json", json);
            values.put("idReg", idReg);
            // Incremented under the static lock, so two callers in this process never get the same
            // idReg; this number is what sincronizarJSONs later deletes the row by.
            idReg++;
            db.insert("ENVIAR", null, values);
            db.close();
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
    public void updateJSONOffline(String tabla, int id, String json) {
        synchronized(semaphore) {
            db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("oper", "update");
            values.put("tabla", tabla);
            values.put("json", json);
            // The id goes into its own column, but the sync path does not read it for updates:
            // updateJsonSync takes the id from the JSON object itself.
            values.put("id", id);
            values.put("idReg", idReg);
            idReg++;
            db.insert("ENVIAR", null, values);
            db.close();
        }
    }
    
    /**
     * Ingresa un registro en la BBDD de SQLite para luego ser borrado de manera
     * remota.
     * 
     * @param tabla nombre de la tabla donde se desea borrar el json.
     * @param id identificador del json que se desea borrar.
     */
    public void deleteJSONOffline(String tabla, int id) {
        synchronized(semaphore) {
            db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("oper", "delete");
            values.put("tabla", tabla);
            values.put("id", id);
            values.put("idReg", idReg);
            idReg++;
            db.insert("ENVIAR", null, values);
            db.close();
        }
    }
    
    /**
     * Ingresa un registro en la BBDD de SQLite para luego ser creada la 
     * tabla de manera remota.
     * 
     * @param tabla nombre de la tabla que se desea crear.
     * @param jsonCol columnas de la tabla en formato json.
     */
    public void crearTablaOffline(String tabla, String jsonCol) {
        synchronized(semaphore) {
            db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("oper", "create");
            values.put("tabla", tabla);
            values.put("json", jsonCol);
            values.put("idReg", idReg);
            idReg++;
            db.insert("ENVIAR", null, values);
            db.close();
        }
    }
    
    /**
     * Sincroniza todas las operaciones almacenadas con las respectivas tablas
     * en el servidor remoto.
     * @param cd detector de conexiones.
     * @throws Exception si hay problemas en el ruteo remoto.
     */
    public void sincronizarJSONs(ConnectionDetector cd) throws Exception {
        synchronized(semaphore) {
            db = this.getWritableDatabase();
            // No ORDER BY is given, so rows are not sorted by idReg here; they come back in
            // whatever order SQLite returns them.
            android.database.Cursor cursor = db.query("ENVIAR", null, null, null, null, null, null, null);
            // A remote call that throws leaves the loop before the delete, so the failing row and
            // every row after it stay queued; the finally block still closes the cursor and the
            // database.
            try {
                // The connection is rechecked before each row; if it drops, the loop ends and the
                // remaining rows stay queued for a later call.
                while(cursor != null && cursor.moveToNext() && cd.isConnectingToInternet()) {
                    String operacion = cursor.getString(0);
                    String idTupla = cursor.getString(4);
                    if(operacion.equals("insert")) {
                        JSON j = gson.fromJson(cursor.getString(3), JSON.class);
                        Sincronizador.insertJsonSync(j, cursor.getString(1), true);
                    } else if (operacion.equals("update")) {
                        JSON j = gson.fromJson(cursor.getString(3), JSON.class);
                        Sincronizador.updateJsonSync(j, cursor.getString(1), true);
                    } else if (operacion.equals("delete")) {
                        // The id column is read back as a string and parsed to int for the remote
                        // delete.
                        int id = Integer.parseInt(cursor.getString(2));
                        Sincronizador.deleteJsonSync(id, cursor.getString(1), true);
                    } else {
                        // Creación de tabla
                        Columnas c = gson.fromJson(cursor.getString(3), Columnas.class);
                        // Any oper value other than insert, update or delete falls here and is
                        // treated as a table creation, with the stored json parsed as Columnas.
                        Persistencia.crearTabla(cursor.getString(1), c.getCol(), null);
                    }
                    // Borro el elemento 
                    db.delete("ENVIAR", "idReg = ?", new String[]{idTupla});
                }
            } finally {
                cursor.close();
                db.close();
            }
        }
    }
    
    /**
     * Retornar un JSON que se encuentre de manera local.
     * 
     * @param query query a hacer al json.
     * @return json cursor con un json.
     */
    public Cursor selectJSONOffline(Query query) {
        synchronized(semaphore) {
            db = this.getReadableDatabase();
            Cursor cursor;
            System.err.println("SDK: En select JSON offline");
            // The cache key is the four query parts joined without separators, e.g. tabla users,
            // atributo age, operador > and valor 5 give usersage>5; persistirSelect builds the
            // same string.
            String q = query.getTabla() + query.getAtributo() + query.getOperador() + query.getValor();
            System.err.println("query:" + q);
            android.database.Cursor cur = db.query(
                    "SELECTS", // table name
                    null,  
                    "query = ?", // condiciones
                    new String[]{q},  
                    null, null, null,null);
            System.err.println("SDK: Cursor:" + cur.toString());
            cursor = new Cursor();
            // On a hit this fresh cursor is replaced by the deserialized one, so actual 0 with
            // null jsons is only what a cache miss returns.
            cursor.setActual(0);
            if (cur != null && cur.moveToFirst()) {
                String cursStr = cur.getString(1);
                cursor = gson.fromJson(cursStr, Cursor.class);
                System.err.println("SDK: IF 1");
            } else {
                cursor.setJsons(null) ;
                System.err.println("SDK: IF 2");
            }
            cur.close();
            db.close();
            return cursor;
        }
    }
    
    /**
     * Persiste un json consultado en la base de datos local para el soporte de
     * offline. 
     * 
     * @param query query por la cual se consultó el json.
     * @param c json resultante de la consulta.
     */
    public void persistirSelect(final Query query, final Cursor c) {
        // The write runs on a new thread, so the call returns at once and a select made right
        // after may not see this result yet; c is serialized when the thread runs, not when it is
        // passed in.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                synchronized(semaphore) {
                    SQLiteDatabase db = DBManagerSQLite.this.getWritableDatabase();
                    ContentValues values = new ContentValues();
                    String q = query.getTabla() + query.getAtributo() + query.getOperador() + query.getValor();
                    values.put("cursor", gson.toJson(c));
                    android.database.Cursor cur = db.query(
                            "SELECTS", // table name
                            null,  
                            "query = ?", // condiciones
                            new String[]{q},  
                            null, null, null,null);
                    // A count of zero means no cached row for this key; otherwise the existing row
                    // is overwritten, e.g. storing usersage>5 a second time updates rather than
                    // inserts.
                    int cant = cur.getCount();
                    cur.close();
                    /*
                     * Si no se tiene registro sobre el query, se inserta un
                     * nuevo registro. Si no, se actualiza el registro.
                     */
                    if(cant == 0) {
                        values.put("query", q);
                        db.insert("SELECTS", null, values);
                    } else {
                        db.update(
                                "SELECTS",
                                values,
                                "query = ?",
                                new String[]{q});
                    }
                    db.close(); 
                }
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
    }
    
}
