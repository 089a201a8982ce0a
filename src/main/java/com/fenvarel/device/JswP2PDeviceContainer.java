/*
 * Keeps an in-memory list of P2P devices with distinct dids and persists it as a JSON array
 * through JSONSharedPreferences. The array is stored under the container's name with the fixed key
 * "p2p_dev_list". saveData writes type, name, did and password for each device. loadData replaces
 * the list with gateways and IP cameras rebuilt from that array.
 */
package com.fenvarel.device;

import android.content.Context;

import com.syrevio.util.JSONSharedPreferences;
import com.fenvarel.enums.JswP2PDeviceModelEnum;
import com.fenvarel.exception.JswDeviceExistException;
import com.jswutils.MLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JswP2PDeviceContainer
{
	private static final MLog Log = new MLog(false);
	private static String save_name = "p2p_dev_list";

	private List<JswP2PDevice> ms_devs = new ArrayList<JswP2PDevice>();
	private final Context context;
	private final String name;

	public JswP2PDeviceContainer(Context context, String name)
	{
		this.context = context;
		this.name = name;
	}

	public int getCount()
	{
		return ms_devs.size();
	}

	public void addDevice(JswP2PDevice dev) throws JswDeviceExistException
	{
		if (dev == null)
			return;

		// Linear scan by did with equals. A duplicate is rejected with JswDeviceExistException and
		// the list is left unchanged.
		for (int i = 0; i < getCount(); i++)
		{
			JswP2PDevice item = getDevice(i);
			if (item.getDid().equals(dev.getDid()))
				throw new JswDeviceExistException("Device exist");
		}
		ms_devs.add(dev);
	}
	
	/**
	 * An index outside 0 to getCount()-1 throws IndexOutOfBoundsException from the list.
	 */
	public void removeDevice(int idx)
	{
		ms_devs.remove(idx);
	}

	public JswP2PDevice getDevice(int idx)
	{
		return ms_devs.get(idx);
	}

	public void clear()
	{
		ms_devs.clear();
	}
	
	public void saveData()
	{
		JSONArray jaAll=new JSONArray();
		for(int i=0;i<getCount();i++)
		{
			JswP2PDevice dev=this.getDevice(i);

			JSONObject jo=new JSONObject();
			// A device that fails to serialize is logged and left out of the array, while the
			// others are still saved.
			try
			{
				// The type is stored as the enum's getString() text, which loadData maps back with
				// getEnumByString.
				jo.put("type", dev.getType().getString());
				jo.put("name", dev.getName());
				jo.put("did", dev.getDid());
				jo.put("password", dev.getPassword());
				jaAll.put(jo);
			}
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}
		JSONSharedPreferences.saveJSONArray(context.getApplicationContext(), this.name, save_name, jaAll);
	}
	public void loadData()
	{
		// Cleared first, so a missing or unreadable array leaves the container empty rather than
		// keeping the old list.
		this.ms_devs.clear();
		JSONArray jaAll = null;
		try
		{
			jaAll = JSONSharedPreferences.loadJSONArray(context.getApplicationContext(), this.name,
					save_name);
		}
		catch (JSONException e1)
		{
			e1.printStackTrace();
		}
		if (jaAll != null)
		{
			int d_count = jaAll.length();
			for (int i_devs = 0; i_devs < d_count; i_devs++)
			{
				// Each entry is read on its own. One with a missing key is logged and skipped
				// while the rest still load.
				try
				{
					JSONObject jo = jaAll.getJSONObject(i_devs);
					String strType = jo.getString("type");
					String strName = jo.getString("name");
					String strDid = jo.getString("did");
					String strPassword = jo.getString("password");

					JswP2PDeviceModelEnum deviceTypeEnum = JswP2PDeviceModelEnum.getEnumByString(strType);
					
					Log.d("XX", "Type="+strType);
					Log.d("XX", "TypeEnum = "+deviceTypeEnum.toString());
					
					// Only gateway and IP camera types are rebuilt. An entry of any other type is
					// dropped, and a later saveData no longer contains it.
					if(deviceTypeEnum==JswP2PDeviceModelEnum.JSW_P2P_DEVICE_GATEWAY)
					{
						JswP2PDevice p2p_device=new JswP2PGateway(strDid, strName, strPassword);
						this.ms_devs.add(p2p_device);
					}
					else if(deviceTypeEnum==JswP2PDeviceModelEnum.JSW_P2P_DEVICE_IPCAM)
					{
						JswP2PDevice p2p_device=new JswP2PIpCam(strDid, strName, strPassword);
						this.ms_devs.add(p2p_device);
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
}
