/*
 * Registers this app's Firebase instance token and its device IDs with a push server over HTTP
 * GET, and caches what the server confirmed. getRegID stores a weak Context and a client id and
 * starts the token fetch. registClient and registerAllDevice then read the static regId and that
 * Context, build query strings and pass them to getServerRequest, which runs RequestTask on the
 * AsyncTask thread pool. Response callbacks write a registered flag and the confirmed device list
 * into private SharedPreferences, each with a 24-hour expiry that decides whether the next call
 * sends again. unregistMapping fetches its own token and sends an unmapping request.
 */
package valrario.abus.com.valrario.fcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.sql.Timestamp;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ServerUtilities
{
	private static final String TAG = "ServerUtilities";

	/**
	 * Single shared instance, created lazily by getInstance.
	 */
	private static ServerUtilities uniqInstance;

	/**
	 * Synchronized so that concurrent first calls cannot create two instances.
	 */
	public static synchronized ServerUtilities getInstance()
	{
		if(uniqInstance == null)
			uniqInstance = new ServerUtilities();

		return uniqInstance;
	}
	
	/**
	 * Name of the private preferences file that holds the flags, list and expiry times below.
	 */
	private static final String PREFERENCES = "com.jsw.gcm";

	private static final String REGISTERED_ON_SERVER = "registeredOnServer";

    private static final String DID_LIST_ON_SERVER = "didListOnServer";

	/**
	 * Key for the time in epoch milliseconds after which the registered flag counts as stale.
	 */
	private static final String PROPERTY_REGISTERED_SERVER_EXPIRATION_TIME =
	        "registeredServerExpirationTime";

    /**
     * Key for the time in epoch milliseconds after which the stored device list counts as stale.
     */
    private static final String PROPERTY_ON_SERVER_EXPIRATION_TIME = "onServerExpirationTime";
	
	/**
	 * Token sent to the server. registClient and registerAllDevice do nothing while it is null or
	 * empty, so it must be set before they are called.
	 */
	public static String regId = "";
	
	/**
	 * Sent as the cuid query parameter. getRegID replaces it when given a non-null mac, and
	 * unregistMapping replaces it with a URL-encoded unique id.
	 */
	private String encodeWifiMAC = "";
	
	/**
	 * Hold the most recently built query strings for the client and mapping requests.
	 */
	public String reg_client = null;
	public String reg_mapping = null;
	

	/**
	 * Text kept for whoever calls getPushMessage; setPushMessage replaces it.
	 */
	private static String RECEIVE_PUSH_MESSAGE = "Haven't receive anything !";
	/**
	 * Holds the body of the last HTTP response, or the reset text that getRegID writes.
	 */
	private static String SERVER_REGISTRATION_RESULT = "Open dialog again";


    /**
     * Weak reference, so keeping the Context here does not hold it in memory; every reader returns
     * early once it has been cleared.
     */
    private WeakReference<Context> weakContextRef;
    /**
     * Prefix for every request URL; it is only set through setServerURL.
     */
    private String SERVER_URL = null;

	/**
	 * Must run before registClient or registerAllDevice, because it sets weakContextRef, which
	 * both of them dereference. The listener receives the token result asynchronously.
	 */
	void getRegID(Context context, String mac, OnCompleteListener<InstanceIdResult> onCompleteListener)
	{
		weakContextRef = new WeakReference<>(context);
		if(mac != null)
			encodeWifiMAC = mac;

		Task<InstanceIdResult> instanceId;
		try {
			instanceId = FirebaseInstanceId.getInstance().getInstanceId();
		} catch (IllegalStateException e) { // no FirebaseApp in this process: the token call fails
			// Turns the failure into a failed Task, so the listener still gets a non-successful
			// completion instead of the exception reaching the caller.
			instanceId = Tasks.forException(e);
		}
		instanceId.addOnCompleteListener(onCompleteListener);
		// Resets the stored result text for each new registration attempt.
		setServerRegistrationResult("Open dialog again");
	}

    /**
     * Sends reg_client at most once per 24 hours: it is skipped while a fresh registered flag is
     * stored. Success is recorded only when the server's reply says so.
     */
    void registClient()
    {
		Log.w(TAG, "enter registClient");
		// gcm token发送到服务器
   		if (regId != null && !regId.equals("")) {
   			// 判断用户之前是否已经在服务器注册成功
            Context context = weakContextRef.get();
            if (context == null) {
                return;
            }

            // False when the flag was never set, is false, or has expired; in each of these cases
            // the request is sent again.
            if (!isRegisteredOnServer(context)) {
   				// Query string with the token, the package name as appid, alias 0, push type fcm
   				// and the client id.
   				reg_client = "cmd=reg_client&token=" + regId
   						+ "&appid=" + context.getPackageName() + "&alias=0"
   						+ "&pst=fcm&cuid=" + encodeWifiMAC;
   				Log.w(TAG, "reg_client = " + reg_client);
   				try {
					getServerRequest(reg_client, new OnRequestTaskListener()
					{
						@Override
						public void onPostExecute(String rst)
						{
							Log.w(TAG, "reg_client response = " + rst);

							// Only a body containing this phrase sets the flag. Any other reply
							// leaves it unset, so the next call retries.
							if(rst.contains("Success to register")) {
								Log.v(TAG, "Success to register on server");

                                // The callback runs later on a worker thread, so the Context is
                                // read again and may already be gone.
                                Context context = weakContextRef.get();
                                if (context == null) {
                                    return;
                                }
								setRegisteredOnServer(context, true);
							}
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
				}
   			}
   		}
    }

	
	/**
	 * Gets the shared preferences used for the registration state.
	 */
	private SharedPreferences getGCMPreferences(Context context) {
	    return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
	
	/**
	 * Checks whether the device was successfully registered in the server side.
	 */
	private boolean isRegisteredOnServer(Context context) {
	    final SharedPreferences prefs = getGCMPreferences(context);
	    boolean isRegistered = prefs.getBoolean(REGISTERED_ON_SERVER, false);
	    Log.v(TAG, "Is registered on server: " + isRegistered);

		// Checks if the information is not stale.
		long expirationTime =
		        prefs.getLong(PROPERTY_REGISTERED_SERVER_EXPIRATION_TIME, -1);
		// A missing expiry reads as -1, so any current time is later and the method returns false
		// even when the stored flag is true.
		if (System.currentTimeMillis() > expirationTime) {
			Log.v(TAG, "flag expired on: " + new Timestamp(expirationTime));
			return false;
		}

		return isRegistered;
	}
	
	/**
	 * Sets whether the device was successfully registered in the server side.
	 */
	void setRegisteredOnServer(Context context, boolean flag) {
		final SharedPreferences prefs = getGCMPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(REGISTERED_ON_SERVER, flag);
		// set the flag's expiration date
		long expirationTime = System.currentTimeMillis() + 86400000;
		Log.v(TAG, "Setting setRegisteredOnServer status until " +
		        new Timestamp(expirationTime));
		// Expiry is now plus 86,400,000 ms, which is 24 hours. Every successful write restarts
		// that window.
		editor.putLong(PROPERTY_REGISTERED_SERVER_EXPIRATION_TIME,
		        expirationTime);
		// apply updates the in-memory preferences at once and writes to disk in the background.
		editor.apply();
		
	}
	
	
	/**
	 * @Description Sends the query parameters to the server's apns.php in the background.
	 * @param strparams
	 * @throws IOException
	 */
	private void getServerRequest(String strparams, OnRequestTaskListener listener) throws IOException {
 		// The URL is SERVER_URL followed by "/apns.php?" and the query string, which is used
 		// exactly as given.
 		String strUrl = SERVER_URL + "/apns.php?" + strparams;

		// THREAD_POOL_EXECUTOR lets several requests run in parallel instead of queueing on
		// AsyncTask's serial executor.
		new RequestTask(listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, strUrl);
	}
	
	/**
	 * @Description 绑定本机所有的DID
	 * @param did
	 * @param aliasName
	 *            服务器别名
	 * @return
	 */
	boolean registerAllDevice(String did, String aliasName) {
		// Returns false only when there is no token or the Context is gone. True means either that
		// the stored list already matches or that a request was queued, not that the server
		// accepted it.
		if (regId == null || regId.equals(""))
			return false;

		// send all did to server
		Context context = weakContextRef.get();
		if (context == null) {
			return false;
		}

		// Sends only when the stored list differs from did (ignoring case) or has expired.
		if(!equalsDIDListOnServer(context, did)) {
			reg_mapping = "cmd=reg_mapping&token=" + regId + "&did=" + did + "&appid=" + context.getPackageName() + "&alias=" + aliasName
					+ "&pst=fcm&cuid=" + encodeWifiMAC;
			Log.w(TAG, "reg_mapping = " + reg_mapping);
			try {
				getServerRequest(reg_mapping, new OnRequestTaskListener()
				{
					@Override
					public void onPostExecute(String rst)
					{
						Log.w(TAG, "reg_mapping response = " + rst);
						// An empty body leaves the stored list and its expiry untouched.
						if(rst.equals("")) return;

						Context context = weakContextRef.get();
						if (context == null) {
							return;
						}

						// The pattern matches the literal text "[service]". The piece before the
						// first marker is skipped by the loop, which starts at 1.
						String[] dids = rst.split("\\[service]");
						Log.v(TAG, "dids.length = " + dids.length);
						if(dids.length < 1) return;
						// A reply without any marker stores an empty list, which also restarts the
						// 24-hour expiry.
						if(dids.length == 1)
						{
							setDIDListOnServer(context, "");
							return;
						}

						StringBuilder didListOnServer = new StringBuilder();
						// For example, "x[service]mapping is OK Device(A1)[service]mapping is OK
						// Device(B2)" yields "A1,B2". Pieces without "mapping is OK" or without
						// "Device(" are skipped.
						for (int i = 1; i < dids.length; i++) {
							String temp_did = dids[i];
							if (temp_did.contains("mapping is OK")) {
								int beginIndex = temp_did.indexOf("Device(");
								if (beginIndex != -1) {
									int endIndex = temp_did.indexOf(")", beginIndex);
									// Adding 7 skips past "Device(", so only the text up to the
									// next ")" is copied.
									didListOnServer.append(temp_did, beginIndex + 7, endIndex);
									if (i != dids.length - 1) {
										didListOnServer.append(",");
									}
								}
							}
						}
						Log.v(TAG, "didListOnServer = " + didListOnServer);
						setDIDListOnServer(context, didListOnServer.toString());
					}
				});

			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}

		return true;
	}
	
	/**
	 * @Description 根据did和别名来解绑定did与用户
	 * @param did
	 *            需要解除绑定的did
	 * @param aliasName
	 *            服务器别名
	 * @return
	 */
	public boolean unregistMapping(final Context mContext, final String did, final String aliasName)
	{
		// Takes its client id from the stored unique id rather than from the caller, and its token
		// from a fresh fetch rather than from regId. It also overwrites encodeWifiMAC and
		// SERVER_URL for later calls.
		DeviceUniqueID uniqueID = new DeviceUniqueID(mContext);
		String uniqueToken = uniqueID.getPreference("key_unique_id");

		try {
			if (uniqueToken != null)
				encodeWifiMAC = URLEncoder.encode(uniqueToken,"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// The server URL comes from the system property "valrario.push.unreg.url" and falls back
		// to the built-in default when the property is not set.
		setServerURL(System.getProperty("valrario.push.unreg.url", "https://apns01.omguard.com"));

		getRegID(mContext, encodeWifiMAC, new OnCompleteListener<InstanceIdResult>()
		{
			@Override
			public void onComplete(Task<InstanceIdResult> task)
			{
				// On a failed token fetch nothing is sent, and the caller is not told.
				if (!task.isSuccessful()) {
					Log.w(TAG, "getInstanceId failed", task.getException());
					return;
				}

				// Get new Instance ID token
				String regID = task.getResult().getToken();
				Log.d(TAG, "InstanceID Token:" + regID);

				String unreg_mapping = "cmd=unreg_mapping&token=" + regID + "&did=" + did + "&appid="
						+  mContext.getPackageName() + "&alias=" + aliasName + "&pst=fcm&cuid=" + encodeWifiMAC;
				Log.w(TAG, "unreg_mapping = " + unreg_mapping);
				try {
					getServerRequest(unreg_mapping, new OnRequestTaskListener()
					{
						@Override
						public void onPostExecute(String rst)
						{
							Log.w(TAG, "unreg_mapping response = " + rst);
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});

		// Returns true in every case, before the token fetch or the request has finished.
		return true;
	}
	

	
	/**
	 * @Description 检查DID列表是否改变，改变则需要全部重新绑定
	 * @param did
	 * @return true if not changed
	 */
	private boolean equalsDIDListOnServer(Context context, String did)
	{
		// 如果didList改变了，那么就需要重新绑定设备
		final SharedPreferences prefs = getGCMPreferences(context);
		String didListOnServer = prefs.getString(DID_LIST_ON_SERVER, null);
		Log.v(TAG, "DID list on server: " + didListOnServer);

		// A list that was never stored always counts as changed, so the first call to
		// registerAllDevice sends a request.
		if(didListOnServer == null)
		{
			return false;
		}
		else
		{
			// 如果设备列表不同，或者列表相同但是过期了都重新发送给服务器
			boolean equals = didListOnServer.equalsIgnoreCase(did);
			// A matching list still counts as changed once its expiry has passed; a missing expiry
			// of -1 counts as passed.
			if(equals)
			{
				// Checks if the information is not stale.
				long expirationTime =
						prefs.getLong(PROPERTY_ON_SERVER_EXPIRATION_TIME, -1);
				if (System.currentTimeMillis() > expirationTime) {
					Log.v(TAG, "flag expired on: " + new Timestamp(expirationTime));
					return false;
				}
			}

			return  equals;
		}
	}

	/**
	 * Stores the list the server confirmed and restarts its 24-hour expiry. equalsDIDListOnServer
	 * compares later did strings against it.
	 */
	void setDIDListOnServer(Context context, String didList)
	{
		final SharedPreferences prefs = getGCMPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(DID_LIST_ON_SERVER, didList);
		// set the flag's expiration date
		long expirationTime = System.currentTimeMillis() + 86400000;
		Log.v(TAG, "Setting setDIDListOnServer status until " +
				new Timestamp(expirationTime));
		editor.putLong(PROPERTY_ON_SERVER_EXPIRATION_TIME, expirationTime);
		editor.apply();
	}

	/**
	 * Must be called before any request is built, since getServerRequest reads this value.
	 */
	void setServerURL(String serverURL)
	{
		SERVER_URL = serverURL;
	}


    public static void setPushMessage(String rst)
	{
		RECEIVE_PUSH_MESSAGE = rst;
	}

	public static String getPushMessage()
	{
		return RECEIVE_PUSH_MESSAGE;
	}

	public static String getServerRegistrationResult()
	{
		return SERVER_REGISTRATION_RESULT;
	}

	/**
	 * Returns its argument unchanged, so the call can be used inline.
	 */
	private static String setServerRegistrationResult(String rst)
	{
		SERVER_REGISTRATION_RESULT = rst;
		return rst;
	}

    /**
     * Callback that receives the response body of one request.
     */
    private interface OnRequestTaskListener
    {
        public abstract void onPostExecute(String rst);
    }

	/**
	 * Runs one GET request for the URL in args[0]. The per-request listener is invoked from
	 * doInBackground, not from onPostExecute.
	 */
	public class RequestTask extends AsyncTask<String, String, String>
	{
		OnRequestTaskListener listener;

		RequestTask(OnRequestTaskListener listener)
		{
			this.listener = listener;
		}

		@Override
		protected String doInBackground(String... args)
		{
			HttpClient client = null;
			try
			{
				HttpGet home_get = new HttpGet(args[0]);
				// A new client is created for each request; the finally block shuts its connection
				// manager down.
				client = new DefaultHttpClient();
				HttpResponse response = client.execute(home_get);

				HttpEntity resEntity = response.getEntity();


				if (resEntity != null)
				{
					// The body is decoded as UTF-8 and stored as the registration result before
					// the listener runs.
					String result = EntityUtils.toString(resEntity, "utf-8");
					ServerUtilities.setServerRegistrationResult(result);
					// Runs on the background thread, so listener code must not touch views.
					listener.onPostExecute(result);
					Log.w(TAG, "result:" + result);

					return result;
				}
			} catch (Exception e) {
				// On any exception the listener is not called, the stored result text is left as
				// it was, and the exception text becomes the task result.
				return e.toString();
			} finally {
				if (client != null)
					client.getConnectionManager().shutdown();
			}

			// Reached only when the response has no entity; the listener is not called.
			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{
		}

		@Override
		protected void onProgressUpdate(String... values)
		{
		}
	}
}
