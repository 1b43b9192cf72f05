/*
 * Fetches the application's RSS feed from the remote service by app id, parses it with Gson, and
 * flattens it into a jagged string table. Any failure is rethrown as one generic exception that
 * lists possible causes.
 */
package sdk.servicios;

import com.google.gson.Gson;
import com.zallavio.Feed;
import com.zallavio.FeedMessage;
import com.zallavio.HttpExecuter;
import com.zallavio.ServicesHandler;

import org.apache.http.client.methods.HttpGet;

import sdk.application.ApplicationInfo;

public class RSSConsumer {
	private static Gson gson = new Gson();
	
	public static String[][] getRSSFeed() throws Exception
	{
		try{

			String appId = ApplicationInfo.getAppId();

			String completeURL = ServicesHandler.SERVICES_URL+ServicesHandler.RSS_SERVICE_PATH+"?appId="+appId;

			HttpGet request = new HttpGet(completeURL);

			String response = HttpExecuter.execute(request);
			Feed feed=gson.fromJson(response, Feed.class);

			// first row holds the feed itself, then one row per message
			String[][] rssFeed;
			// One extra row holds the feed header; for example, three messages give four rows,
			// with the feed at index 0 and the messages at 1 to 3.
			rssFeed= new String[feed.getMessages().size()+1][];
			int i=0;
			rssFeed[i]=feed.toStringArray();
			for(FeedMessage message : feed.getMessages())
			{
				i++;
				rssFeed[i]=message.toStringArray();
			}
	
			return rssFeed;
		}
		catch(Exception x)
		{
			// Every exception, including network and parse errors, is replaced by this message,
			// and the original cause is not attached.
			throw new Exception("Error obteniendo RSS, la falla puede haber sido causada por una o mas de las siguientes razones:\n" +
					"\n1- Servicio no contratado.\n" +
					"2- URL de RSS no valida.\n" +
					"3- El limite de entradas RSS es negativo.");
		}
	}
}
