/*
 * Worker for SearchManager that starts its own thread when built. Inside a loop it takes addresses
 * from getNextIp until null and sends each one a request carrying a fixed code. It reports an
 * address through ipHandled when the reply passes the XMLDuneParser check. It then shuts down its
 * HTTP client and calls connectionThreadFinished as its last step.
 */
package dune.remoteControl.client;

import dune.remoteControl.utils.XMLDuneParser;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

class SearchThread implements Runnable {
	
	public int mName = 0;
	Thread mThread;
	SearchManager mManager;
	
	public SearchThread(SearchManager aManager) 
	{
		mManager = aManager;
		mThread = new Thread(this);
		// Starts at once, before the caller sets mName; getNextIp blocks until startSearch
		// releases the manager's lock.
		mThread.start();
	}

	@Override
	public void run() {
		String ipString = mManager.getNextIp();
		HttpParams httpParameters = new BasicHttpParams();
		// The connect and read timeouts bound how long a silent address holds a worker.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 2000);
		HttpConnectionParams.setSoTimeout(httpParameters, 2000);
		DefaultHttpClient httpClient = new  DefaultHttpClient (httpParameters);
		String responseString;
		
		// Exceptions are caught per address, and the finally block always fetches the next one, so
		// a failing address never stops the worker.
		while ( (ipString != null))
		{
			try {
				HttpGet httpget = new HttpGet("http://" + ipString + "/cgi-bin/do?cmd=ir_code&ir_code="+"EF10BF00");
				HttpResponse response = httpClient.execute(httpget);
				responseString = EntityUtils.toString(response.getEntity());
				if (XMLDuneParser.checkXmlResponseForDune(responseString))
				{
					mManager.ipHandled(ipString);
				}
		    } catch (Exception e) {
		    } 
			
			finally 
			{
				ipString = mManager.getNextIp();
			}			
		}		
		
		// One client serves every address this worker probes and is shut down once the loop ends.
		httpClient.getConnectionManager().shutdown();
		// Called last so the manager counts this worker as finished only after its client is
		// closed.
		mManager.connectionThreadFinished(this);			
	}

}
