/*
 * Finds players on the local subnet and sends single HTTP requests to a player. startSearch resets
 * the address range and creates maxThreadCount SearchThread workers. Each worker takes addresses
 * from getNextIp under this object's lock and reports hits through ipHandled. Each one ends with
 * connectionThreadFinished, and the last of these posts completion. Progress, hits and completion
 * reach OnSearch through a Handler on the thread that built the manager. The static helpers share
 * the class lock, so their requests run one at a time across all callers.
 */
package dune.remoteControl.client;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import dune.remoteControl.utils.Utils;
import dune.remoteControl.utils.XMLDuneParser;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class SearchManager {
	
	public interface OnSearch {
		void onComplete(ArrayList<String> result);
		void onFindDune(String item);
		void onProgress(int countOfWork);
	}
	
	/**
	 * Number of workers startSearch creates; it also sizes the initial capacity of mThreads.
	 */
	int maxThreadCount = 20;
	private int mTotal = 0;
	private boolean mSearch = false;
	
	
	private Context mContext;
	private OnSearch mListeanerComplete;
	/**
	 * Bound to the constructing thread's Looper, so listener callbacks run there rather than on
	 * worker threads.
	 */
	private Handler mHandler = new Handler();
	private long mStartAddress;
	private long mFinishAddress;
	private long mCurrentAddress;
	private boolean isAborted = false;
	private String mFinishStringIP;
	private ArrayList<SearchThread> mThreads = new ArrayList<SearchThread>(maxThreadCount);
	private ArrayList<String> mResult = new ArrayList<String> ();
	

	public SearchManager(Context context, OnSearch aListener){	
		long maskNumber = Utils.ipToInt(Utils.getSubnetMask(context));	
		long IPnumber = Utils.ipToInt(Utils.getIp(context));	
		long quantity = 0xFFFFFFFF - maskNumber;
		// The mask ANDed with the phone's own address gives the first address of the subnet; the
		// finish address is that start plus the host range.
		mStartAddress = maskNumber & IPnumber;
		mFinishAddress = mStartAddress + quantity;
		mCurrentAddress = mStartAddress;
		mFinishStringIP = Utils.intToIp(mFinishAddress);
		mContext=context;
		mListeanerComplete = aListener;
	}
	
	/**
	 * Static and synchronized on the class, so only one such request runs at a time, also across
	 * getResponse calls. Returns true only when the reply passes
	 * XMLDuneParser.checkXmlResponseForDune; any exception leaves it false.
	 */
	public  static synchronized boolean sendIRcodeToURL(String ipString , String aIRcodeString)
	{
		boolean result = false;
		//параметры подключения к плееру
		HttpParams httpParameters = new BasicHttpParams();
		// Short connect and read timeouts keep a key press from waiting long on an unreachable or
		// silent player.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 400);
		HttpConnectionParams.setSoTimeout(httpParameters, 2000);
		DefaultHttpClient httpClient = new  DefaultHttpClient (httpParameters); 
		Log.e("SearcjManager","Sending...");
		String responseString;
		try {
			HttpGet httpget = new HttpGet("http://" + ipString + "/cgi-bin/do?cmd=ir_code&ir_code=" + aIRcodeString);

			HttpResponse response = httpClient.execute(httpget);
			responseString = EntityUtils.toString(response.getEntity());
			result = XMLDuneParser.checkXmlResponseForDune(responseString);
	    } catch (Exception e) {
        } finally {
			// Runs on success and failure alike, so each call's client releases its connections.
			httpClient.getConnectionManager().shutdown();
		}
		return result;
	}
	
	public static boolean checkIpForDune(String aIpString)
	{
		// Sends an empty code, so the reply check alone shows whether a player answers at that
		// address.
		return sendIRcodeToURL(aIpString,"");
	}
	
	public  static synchronized String getResponse (String aUrl)
	{
		Log.v("keyboard", "XML dune parser - get sync response");
		// Calling the three-argument overload while holding the class lock works because Java
		// monitors are reentrant.
		return getResponse(aUrl, "", "");
	}
	
	public  static synchronized String getResponse (String aUrl, String aValue, String aIdentifier)
	{
		String  responseString = null;
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 500);
		HttpConnectionParams.setSoTimeout(httpParameters, 2000);
		DefaultHttpClient httpClient = new  DefaultHttpClient (httpParameters);
		Log.v("keyboard", "start response");
		try{
			// The three parts are joined exactly as given; on any failure the method returns null
			// instead of a body.
			HttpGet httpget =  new HttpGet(aUrl+aValue+aIdentifier);
			HttpResponse response = httpClient.execute(httpget);
			responseString = EntityUtils.toString(response.getEntity(),"UTF-8");
		}catch( Exception e){
		}finally{
			httpClient.getConnectionManager().shutdown();
		}
		return responseString;
	}
	
	// Для многопоточности
	public synchronized void startSearch()
	{
		// Must come first: it clears mThreads and the results, then the new workers are added.
		resetValuesForSearch();
		// Each SearchThread starts itself in its constructor; it waits on this lock for its first
		// address, so every worker is in mThreads before any can finish.
		for (int i=1; i<=maxThreadCount; i++)
		{
			SearchThread sender = new SearchThread(this);
			sender.mName = i;
			mThreads.add(sender);
		}
	}
	
	/**
	 * Each call returns Utils.incrementIp of the current address and makes that the new current
	 * one. A result equal to the finish address ends the scan with null, so that address is never
	 * probed. After abort every call returns null.
	 */
	public synchronized String getNextIp()
	{
		String result=null;
		if (isAborted)
		{
			result = null;
		}
		else
		{
			result = Utils.incrementIp(Utils.intToIp(mCurrentAddress));
			if (mFinishStringIP.equalsIgnoreCase(result))
			{
				result = null;
			}
			else
			{
				mCurrentAddress = Utils.ipToInt(result);
				// Counts every handed-out address and posts that running total as progress.
				sendMessage();
			}
		}
		return result;
	}
	
	public synchronized void abort()
	{
		// Workers finish the probe they are running, then receive null and exit, so completion is
		// still reported.
		isAborted = true;
	}
	
	public synchronized void ipHandled(String result)
	{		
		// Only a found address is recorded, and each hit is also posted to the listener at once.
		if (result != null)
		{
			mResult.add(result);
			onFindDune(result);
		}
	}
	
	public synchronized void connectionThreadFinished(SearchThread aThread)
	{
		mThreads.remove(aThread);
		// Only the last worker to finish triggers completion and clears mSearch.
		if (mThreads.size() == 0)
		{
			onSearchCompleted();
			mSearch = false;
		}
	}
	
	public int getCountOfSearch()
	{
		// Not synchronized; it reads the current mask each time, so it can differ from the range
		// being scanned if the network changes.
		return Utils.getCountOfIp(Utils.getSubnetMask(mContext));
	}
	
	public synchronized boolean isSearch()
	{
		return mSearch;
	}

	private void resetValuesForSearch()
	{
		// Recomputes the range from the current network on every search instead of reusing the
		// constructor's values.
		long maskNumber = Utils.ipToInt(Utils.getSubnetMask(Utils.getActivity()));	
		long IPnumber = Utils.ipToInt(Utils.getIp(Utils.getActivity()));	
		long quantity = 0xFFFFFFFF - maskNumber;
		mStartAddress = maskNumber & IPnumber;
		mFinishAddress = mStartAddress + quantity;
		mCurrentAddress = mStartAddress;
		mFinishStringIP = Utils.intToIp(mFinishAddress);
		mCurrentAddress = mStartAddress;
		mTotal = 0;
		mSearch = true;
		isAborted = false;
		mResult.clear();
		mThreads.clear();
	}
	
	private void sendMessage()
	{
		mTotal++;
		if(mListeanerComplete!=null)
		mHandler.post(new Runnable(){
			@Override
			public void run() {
						mListeanerComplete.onProgress(mTotal);	
								}					
						});
	}
	
	protected void onFindDune(final String itemDune)
	{
		if(mListeanerComplete!=null)
		mHandler.post(new Runnable(){
			@Override
			public void run() {
						mListeanerComplete.onFindDune(itemDune);	
								}					
						});
	}
	
	protected void onSearchCompleted()
	{
		if(mListeanerComplete!=null)
		mHandler.post(new Runnable(){
			@Override
			public void run() {
						// Hands over the same list object that the next resetValuesForSearch
						// clears.
						mListeanerComplete.onComplete(mResult);	
								}					
						});
	}

    }
