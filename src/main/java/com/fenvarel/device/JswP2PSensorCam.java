/*
 * Adapts a stream device for sensor cameras. doConnect extends the base connection by sending one
 * control request over the new session, and the audio sample rate is fixed at 11025. The static
 * httpSetWifi posts an SSID and password over HTTP and reports whether the reply contains
 * "SUCCESS". It needs no device instance or P2P session.
 */
package com.fenvarel.device;

import android.net.http.AndroidHttpClient;

import com.fenvarel.enums.sensorcam.BitRateEnum;
import com.fenvarel.enums.sensorcam.FrameRateEnum;
import com.fenvarel.enums.sensorcam.ResolutionEnum;
import com.fenvarel.exception.JswGeneralException;
import com.fenvarel.ifaces.IJswSensorCamApi;
import com.jswutils.MLog;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class JswP2PSensorCam extends JswP2PStreamDevice implements IJswSensorCamApi
{
	private static final String TAG="JswP2PSensorCam";
	private static final MLog Log=new MLog(false);
	
	private final int DEFAULT_SENSORCAM_AUDIO_SAMPLE_RATE=11025;
	
	/**
	 * Returns true only when the request completes and the decoded body contains "SUCCESS".
	 * Protocol errors, I/O errors and any other reply give false. The finally block shuts down the
	 * connection manager on every path.
	 */
	public static boolean httpSetWifi(String ssid,String password)
	{
		HttpClient httpclient=new DefaultHttpClient();
		String entiyty="";
		// The body is plain text: each name line is followed by a blank line and then the value,
		// inserted as given.
		entiyty+="name=\"ssid_name\""+"\r\n\r\n";
		entiyty+=ssid+"\r\n ";
		entiyty+="name=\"password\""+"\r\n\r\n";
		entiyty+=password+"\r\n";
		
		// The target URL can be overridden through the jsw.sensorcam.setup.url system property.
		HttpPost httpPost=new HttpPost(System.getProperty("jsw.sensorcam.setup.url", "http://192.168.2.101/setsta"));
		try
		{
			
			StringEntity se = new StringEntity(entiyty);
			httpPost.setEntity(se);
			
			HttpResponse response = httpclient.execute(httpPost);

			// The charset comes from the response's Content-Type, and UTF-8 is used when none is
			// declared.
			String charset = EntityUtils.getContentCharSet(response.getEntity());

			if (charset == null)
				charset = "UTF-8";

			// Decompresses a gzip-encoded response, so the "SUCCESS" check sees plain text.
			InputStream is = AndroidHttpClient.getUngzippedContent(response.getEntity());

			// A length of -1 marks the length as unknown, so the stream is read to its end.
			String pageData = EntityUtils.toString(new InputStreamEntity(is, -1l), charset);
			if (pageData.contains("SUCCESS"))
			{
				Log.d(TAG, "Responese=" + pageData);
			}
			else
				return false;
		}
		catch (ClientProtocolException e)
		{
			e.printStackTrace();
			return false;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}
		finally
		{
			httpclient.getConnectionManager().shutdown();
		}
		
		return true;

	}
	
	@Override
	protected void doConnect(int timeOut)
	{
		// The request below is sent after the base connect returns, whatever its outcome. The
		// receive thread is already running by then, so any reply reaches handleIoctrl, and a send
		// error is only logged.
		super.doConnect(timeOut);
		// Send the authentication request
		try
		{
			p2pcmd.sendIOCtrl(sessionHandle, m_bytSessionKey, 6, 0, null, 0,
					false);
			Log.d(TAG, "Send AUTH REQ");
		}
		catch (JswGeneralException e)
		{
			Log.d(TAG, "Send AUTH REQ FAIL " + e.getMessage());
		}
	}
	
	public JswP2PSensorCam(String did, String name, String password)
	{
		super(did, name, password);
	}
	
	@Override
	public void setResolution(ResolutionEnum re)
	{
		
	}
	
	@Override
	public void setFramerate(FrameRateEnum fre)
	{
		
	}
	
	@Override
	public void setBitrate(BitRateEnum bre)
	{
		
	}
	
	@Override
	public void setBrightness(int bright)
	{
		
	}
	
	@Override
	public void setContrast(int contrast)
	{
		
	}
	
	@Override
	public void setSaturation(int saturation)
	{
		
	}

	/**
	 * Fixed at 11025 for every sensor camera, replacing the stream device's own value.
	 */
	@Override
    protected int getAudioSampleRate() 
	{
		return DEFAULT_SENSORCAM_AUDIO_SAMPLE_RATE;
    }
	
	@Override
	public void setSensorCamListener()
	{
		
	}
	
}
