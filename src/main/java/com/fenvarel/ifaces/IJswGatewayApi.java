package com.fenvarel.ifaces;

import android.content.Context;

import com.fenvarel.enums.DeviceArmTypeEnum;
import com.fenvarel.enums.VendorEnum;
import com.fenvarel.info.JswContactInfo;
import com.fenvarel.info.JswGatewayInfo;
import com.fenvarel.info.JswGatewayNetInfo;
import com.fenvarel.info.JswHotKeyInfo;
import com.fenvarel.info.JswNotificationInfo;
import com.fenvarel.info.JswScenario;
import com.fenvarel.info.JswScenarioAction;
import com.fenvarel.info.JswSchedule;
import com.fenvarel.info.JswSirenInfo;
import com.fenvarel.info.JswZoneInfo;
import com.p2p.pppp_api.JswGatewayCityInfo;
import com.p2p.pppp_api.JswGatewayExtraSetting;

import java.util.Date;
import java.util.List;

/**
 * JSW gateway interface
 */
public interface IJswGatewayApi {

	/**
	 * Get the IP camera API of a subdevice.
	 *
	 * @param camera device instance.
	 * @return an instance of IJswSubDeviceIpCamApi
	 */
	IJswSubDeviceIpCamApi getIpCamApi(final IJswSubDevice camera);
	
	/**
	 * Connection is set per sub device object, while startAutoConnectCamera and
	 * stopAutoConnectCamera take no device argument.
	 */
	void setIpCamConnect(IJswSubDevice camera);
	
	void setIpCamDisconnect(IJswSubDevice camera);
	
	void startAutoConnectCamera();
	
	void stopAutoConnectCamera();
	
	/**
	 * set GatewayListener observer
	 * @param listener
	 */
	void setListener(OnGatewayListener listener);
	
	/**
	 * Check if use system alarm sound
	 * 
	 * @return
	 */
	boolean isUseSystemAlarm();
	
	/**
	 * Check if using DHCP
	 * 
	 * @return
	 */
	boolean isUseDHCP();
	
	/**
	 * Need to call after device connected
	 */
	void getDeviceInfo();
	
	/**
	 * Get current Arm type
	 * 
	 * @return
	 */
	DeviceArmTypeEnum getArmType();
	
	/**
	 * Set Arm type
	 * @param armType
	 */
	void setArmType(DeviceArmTypeEnum armType);
	
	/**
	 * Stop handling pairing like event
	 */
	void abortInevitability();
	
	/**
	 * Arm again, bypass low battery condition 
	 * @param armType
	 */
	void inevitabilityArmAnyway(DeviceArmTypeEnum armType);
	
	/**
	 * Get gateway MCU version
	 * @param listener
	 */
	void getGatewayMCUVersion(OnGatewayMCUListener listener);
	
	/**
	 * Get watchdog information
	 * @param listener 
	 */
	void getGatewayProp(OnGatewayPropListener listener);
	
	/**
	 *  get temperature and humidity information
	 * @param listener
	 */
	void getTempAndHumid(OnGatewayTempHumidListener listener);
	
	/**
	 * Set Gateway watchdog information
	 * @param gatewayInfo
	 */
	void setGatewayProp(JswGatewayInfo gatewayInfo);
	
	/**
	 * Return Zone amount
	 * @return
	 */
	int getZoneCount();
	
	/**
	 * Return pre-defined JswZoneInfo by index
	 * @param index
	 * @return
	 */
	JswZoneInfo getZoneInfo(int index);
	
	/**
	 * Pairs with addZoneInfo, which takes a JswZoneInfo of the same type; createNewHotKeyInfo and
	 * createNewSchedule follow the same pattern.
	 */
	JswZoneInfo createNewZoneInfo();
	
	/**
	 * Add a zone info
	 * 
	 * @param zoneInfo
	 */
	void addZoneInfo(JswZoneInfo zoneInfo);
	
	/**
	 * Update zone information
	 * @param zoneInfo
	 */
	void updateZoneInfo(JswZoneInfo zoneInfo);
	
	/**
	 * Remove zone by index
	 * @param index
	 */
	void removeZoneInfo(int index);
	
	/**
	 * Start specified zone(Test in GW)
	 * @param zoneInfo
	 */
	void startZone(JswZoneInfo zoneInfo);
	
	/**
	 * Stop specified zone(Test in GW)
	 * @param zoneInfo
	 */
	void stopZone(JswZoneInfo zoneInfo);
	
	/**
	 * Hot keys repeat the zone pattern: count, get by index, fetch, create, add, update, remove by
	 * index, start and stop.
	 */
	int getHotKeyCount();
	
	JswHotKeyInfo getHotKeyInfo(int index);
	
	void fetchHotKeyList();
	
	JswHotKeyInfo createNewHotKeyInfo();
	
	void addHotKeyInfo(JswHotKeyInfo hotKeyInfo);
	
	void updateHotKeyInfo(JswHotKeyInfo hotKeyInfo);
	
	/**
	 * Removal goes by index, while add, update, start and stop take the info object.
	 */
	void removeHotKeyInfo(int index);
	
	void startHotKey(JswHotKeyInfo hotKeyInfo);
	
	void stopHotKey(JswHotKeyInfo hotKeyInfo);
	
	/**
	 * Check the connection status of all subdevices
	 */
	void checkInevitabilityStatus(int timeout);
	
	/**
	 * Takes no timeout, unlike checkInevitabilityStatus.
	 */
	void getInevitabilityStatus();
	
	/**
	 * Set all recording devices by given list
	 * @param list
	 */
	void setRecordTable(List<IJswSubDevice> list);
	
	/**
	 * Set panic list by a given list of subdevices
	 * @param list
	 */
	void setPanicTable(List<IJswSubDevice> list);
	
	/**
	 * set arm list by a given list of subdevices
	 * @param list
	 */
	void setArmTable(List<IJswSubDevice> list);
	
	/**
	 * Set part arm list 
	 * @param list
	 */
	void setPartArmTable(List<IJswSubDevice> list);
	
	/**
	 * Set 24H alarm list
	 * @param list
	 */
	void set24h_AlarmTable(List<IJswSubDevice> list);
	
	/**
	 * Get all subdevice count
	 * 
	 * @return
	 */
	int getSubDeviceListCount();
	
	/**
	 * Get one project by index
	 * @param index
	 * @return
	 */
	IJswSubDevice getSubDevice(int index);
	
	/**
	 * Get one project by id
	 * @param id
	 * @return
	 */
	IJswSubDevice getSubDeviceById(int id);
	
	/**
	 * Get all subdevices from current gateway
	 */
	void fetchSubDeviceList();
	
	/**
	 * Clear all subdevices
	 */
	void clearAllSubDevice();
	
	/**
	 * Remove one project by index
	 * @param index
	 */
	void removeSubDevice(int index);
	
	/**
	 * Fetch battery life status for all projects
	 */
	void fetchSubDeviceBatteryStatus(); 
	
	/**
	 * Remove project by given index from low battery list
	 * @param id
	 */
	void clearLowBattery(int id);

	void updateSubDevice(IJswSubDevice device);
	
	/**
	 * The vendor is passed separately from the device. stopPairSubDevice takes no argument, so it
	 * cannot single out one pairing.
	 */
	void pairSubDevice(IJswSubDevice device,VendorEnum vendorEnum);
	
	void stopPairSubDevice();
	
	/**
	 * Get schedule list from give subdevice
	 * @param device
	 * @param listener
	 */
	void fetchScheduleList(IJswSubDevice device,OnGatewayScheduleListener listener);
	
	/**
	 * Schedules belong to a sub device, so add, update and remove each name both the device and
	 * the schedule.
	 */
	void addSchedule(IJswSubDevice device, JswSchedule schedule);
	
	void updateSchedule(IJswSubDevice device, JswSchedule schedule);
	
	void removeSchedule(IJswSubDevice device, JswSchedule schedule);
	
	JswSchedule createNewSchedule(IJswSubDevice device);
	
	void setMaintainMode(boolean on);
	
	/**
	 * Reset to factory setting
	 */
	void factionReset();
	
	void doPanic();
	
	void doRecording();
	
	/**
	 * Fetch zone list
	 */
	void fetchZoneList();
	
	/**
	 * Enable DHCP
	 * @param enable
	 */
	void enableDHCP(boolean enable);
	
	/**
	 * host set ip address,subnetmask,gateway,dns 
	 * @param gateway
	 */
	void setGatewayNetInfo(JswGatewayNetInfo gateway);
	
	/**
	 * get ip address,subnetmask,gateway,dns
	 * @param listener
	 */
	void getGatewayNetInfo(OnGatewayNetInfoListener listener);
	
	/**
	 * Returns nothing; the result comes back through the listener passed here. fetchExtraSetting,
	 * fetchTimeZone and fetchTime work the same way.
	 */
	void fetchCityInfo(OnGatewayCityInfoListener listener);
	
	void setCityInfo(JswGatewayCityInfo cityinfo);
	
	void setScenarioEnable(JswScenario scenario,boolean enable);
	
	void fetchScenarioMenu();
	
	void fetchScenarioActions(JswScenario onJswScenario);
	
	void removeScenario(JswScenario scenario);
	
	void updateScenario(JswScenario onJswScenario, List<JswScenarioAction> actions);
	
	void fetchExtraSetting(OnGatewayExtraSettingListener listener);
	
	void setExtraSetting(JswGatewayExtraSetting extra);
	
	/**
	 * A short holds -32768 to 32767, so wider values must be narrowed by the caller before the
	 * call.
	 */
	void setTimezone(short time);
	
	/**
	 * 0:local timezone   timing    0xff:Daylight saving
	 * @param listener
	 */
	void fetchTimeZone(OnGatewayTimeZoneListener listener);
	
	void fetchTime(OnGatewayTimeListener listener);
	
	void setPushSelection(int[] array);
	
	void fetchPushSelection();
	
	void fetchPushStringLanguage();
	
	/**
	 * 0:English  1:Chinese  
	 * @param language
	 */
	void setPushStringLanguage(int language);
	
	/**
	 * 225:ring bell with unknown  16:ring bell with known
	 */
	void fetchArmState();
	
	/**
	 * Single-argument overload. The two-argument form adds an isAPP flag, and setExitDelay exists
	 * only in that two-argument form.
	 */
	void setEntryDelay(short time);
	
	void setEntryDelay(short milli,boolean isAPP);
	
	void setExitDelay(short milli,boolean isAPP);
	
	/**
	 * 240:auto Arm/Disarm； 241:maintain Arm/Disarm； hours：255-hours：example：255-6
	 */
	void fetchArmTable();
	
	/**
	 * true :enable 
	 * false:maintain
	 * @param enable
	 */
	void setTestMode(boolean enable);
	
	void clearEventList();
	
	/**
	 * The range is given as two Date values, and results go to the listener rather than a return
	 * value. newfirst is a plain flag passed with the range.
	 */
	void getEventList(Date dateStart,Date dateEnd,boolean newfirst,OnEventListListener listener);
	
	void fetchNotificationInfo(OnGatewayNotificationListener listener);
	
	void setNotificationInfo(JswNotificationInfo info);
	
	void checkAdminPassword(String password);
	
	/**
	 * 更新团队登录密码
	 * @param oldPassword
	 * @param newPassword
	 */
	void changePassword(String oldPassword, String newPassword,String oldBackPassword,String newBackPassword);
	
	/**
	 * 设置服务中心工具（客户端）的状态：在线/离线
	 * 
	 * @param isOnline 是否在线
	 */
	void setServiceCenterToolStatus(boolean isOnline);
	
	/**
	 * 远程固件更新
	 */
	void updateFirmware(Context context,int pushType,String firmwareVerName, OnJswGatewayUpdate listener);
	
	/**
	 * 取消网关固件更新
	 */
	void cancelUpdateFirmware();
	
	/**
	 * 清除所有事件
	 */
	void clearAllEvents();
	
	/**
	 * 清除所有联系人
	 */
	void clearAllContacts();

	/**
	 * Contacts have count, get by index, fetch, add and remove by index, with no update call.
	 */
	int getContactCount();
	
	JswContactInfo getContatct(int index);
	
	void fetchContactList();
	
	void addContatct(JswContactInfo contact);
	
	void removeContact(int index);

	/**
	 * Seconds are passed as an int. The matching getter returns nothing and reports through an
	 * OnGatewaySettingListener.
	 */
	void setPowerAdapterAutoOffTime(IJswSubDevice device, int seconds);

	void getPowerAdapterAutoOffTime(IJswSubDevice device, OnGatewaySettingListener listener);

	/**
	 * Siren properties are read through a listener and written with a JswSirenInfo, each scoped to
	 * one sub device.
	 */
	void getSirenProp(IJswSubDevice device, OnGatewaySirenPropListener listener);

	void setSirenProp(IJswSubDevice device, JswSirenInfo sirenInfo);

	void setSubDeviceOnOff(IJswSubDevice device, boolean isOn);
	
    void setTime(long time);
	
}
