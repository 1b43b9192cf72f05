/*
 * Routes table creation and JSON record insert, update, delete and select either to a local
 * offline store or to the remote service, depending on whether synchronization is enabled and a
 * connection exists. Offline writes return -1 in place of a server result. The online select
 * fetches a cursor over HTTP, rejects it when its position is negative, and records it locally
 * through the synchronizer.
 */
package sdk.servicios;

import android.content.Context;

import com.google.gson.Gson;
import com.zallavio.HiloConductor;
import com.zallavio.HttpExecuter;
import com.zallavio.ServicesHandler;

import java.net.URLDecoder;
import java.net.URLEncoder;

import org.apache.http.client.methods.HttpGet;

import persistence.Cursor;
import persistence.Query;
import persistence.Sincronizador;

import sdk.application.ApplicationInfo;
import sdk.classes.JSON;

public class Persistencia {
	private static Gson gson = new Gson();
	
	public static int crearTabla(String tableName, String[] columnsNames, Context context)
	{
		// Table creation runs on a separate thread, and getResult is read right after start, so
		// the returned value depends on how HiloConductor waits for that thread.
		HiloConductor hilo = new HiloConductor(tableName, columnsNames, context,gson);
		hilo.start();
		return hilo.getResult();
	}
	
	public static int insertJson(JSON json, String tableName)throws Exception
	{
		// The offline path is taken only when sync is enabled and there is no connection; the
		// record is queued as Gson JSON and -1 is returned.
		if(Sincronizador.isHabilitado() && !Sincronizador.hayConexion())
		{
			Sincronizador.insertJSONOffline(tableName, gson.toJson(json));
			return -1;
		}
		else
			return Sincronizador.insertJsonSync(json,tableName,false);
	}

	public static int updateJson(JSON json, String tableName)throws Exception
	{
		if(Sincronizador.isHabilitado() && !Sincronizador.hayConexion())
		{
			Sincronizador.updateJSONOffline(tableName,json.get_id(),gson.toJson(json));
			return -1;
		}
		else
			return Sincronizador.updateJsonSync(json,tableName, false);
	}
	
	public static int deleteJson(int id, String tableName)throws Exception
	{
		if(Sincronizador.isHabilitado() && !Sincronizador.hayConexion())
		{
			Sincronizador.deleteJSONOffline(tableName,id);
			return -1;
		}
		else
			return Sincronizador.deleteJsonSync(id, tableName, false);
	}
	
	
	public static Cursor selectJson(Query query)throws Exception
	{	
		if(Sincronizador.isHabilitado() && !Sincronizador.hayConexion())
			return Sincronizador.selectJSONOffline(query);
		else
		{
			String appId = ApplicationInfo.getAppId();
			// The query is serialized with Gson and URL-encoded so it fits in a single URL
			// parameter; the response is URL-decoded before parsing.
			String q=URLEncoder.encode(gson.toJson(query),"UTF-8");
			
			String completeURL = ServicesHandler.SERVICES_URL+ServicesHandler.PERSISTENCIA_SELECT_JSON+"?appId="+appId+"&query="+q;
			HttpGet request = new HttpGet(completeURL);
			String response = HttpExecuter.execute(request);
			Cursor c = gson.fromJson(URLDecoder.decode(response,"UTF-8"), Cursor.class);
			
			// A negative current position in the returned cursor is treated as an invalid table
			// name.
			if(c.getActual()<0)
				throw new Exception("ERROR: la tabla ingresada no es valida");
			// The cursor is stored only after the validity check, so rejected results are never
			// persisted.
			Sincronizador.persistirSelect(query, c);
			return c;
		}
	}
}
