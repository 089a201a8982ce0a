/*
 * Lets the user pick which sub-devices belong to the partial-arm table, plus the gateway's exit
 * delay and its exit-delay beep. Setting up the view builds one card per cached sub-device under
 * sensor and actuator groups. It then registers a status listener and asks the gateway to fetch
 * its arm table and properties; the property reply marks the chosen delay and beep on the UI
 * thread. Tapping a device card toggles its checkmark and keeps toPartArmList in step. Save sends
 * the delay and beep only if they differ from the last values read, then the handler sends the
 * part-arm list and leaves the screen.
 */
package valrario.abus.com.valrario.advanced_settings;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvarel.device.JswP2PGateway;
import com.fenvarel.enums.DeviceArmTypeEnum;
import com.fenvarel.enums.GatewayCmdEnum;
import com.fenvarel.enums.GeneralResultEnum;
import com.fenvarel.enums.JswSubDeviceModelEnum;
import com.fenvarel.enums.SubDeviceStatusEnum;
import com.fenvarel.ifaces.IJswSubDevice;
import com.fenvarel.ifaces.OnGatewayPropListener;
import com.fenvarel.info.JswGatewayInfo;
import com.fenvarel.info.JswGatewayOtherInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import valrario.abus.com.valrario.DeviceListCache;
import valrario.abus.com.valrario.MainActivity;
import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.actionbar.ActionBarNormal;
import valrario.abus.com.valrario.basic.UnitViewBundle;
import valrario.abus.com.valrario.basic.UnitViewFragment;
import valrario.abus.com.valrario.jswlibs.DeviceMaster;
import valrario.abus.com.valrario.jswlibs.GatewayMaster;
import valrario.abus.com.valrario.objects.CusRelativeLayout;
import valrario.abus.com.valrario.system.FontMaster;
import valrario.abus.com.valrario.tools.MLog;
import valrario.abus.com.valrario.tools.Tools;

public class AdvancedPartArmFragment extends UnitViewFragment {
	private MLog mLog = new MLog(true);
	private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());

	/**
	 * Each group bundle is created lazily by the first device of a matching type, so a type with
	 * no devices gets no group.
	 */
	UnitViewBundle cameraUnit,  powerUnit, sirenUnit, doorChimeUnit, pirUnit, magneticUnit, vibrationUnit ,smokeUnit;
	UnitViewBundle exitDelay;
	UnitViewBundle.CardViewBundle acousticalSignal;
	LinearLayout inputSensors, inputActuators;

	/**
	 * Running counter shared by both layout passes and never reset, so card ids stay unique across
	 * them: with three cached devices, sensors get ids 1 to 3 and actuators 4 to 6.
	 */
	int index;
	boolean isInit;
	/**
	 * Beep state as last read from or saved to the gateway; save compares it with the acoustical
	 * checkmark to decide whether anything changed.
	 */
	boolean beepEnabled = false;
	/**
	 * Devices to send as the part-arm table. It is seeded while cards are built, edited by card
	 * taps, and sent whole by MainHandler.
	 */
	List<IJswSubDevice> toPartArmList;

	/**
	 * Maps a card's cusID, the index value given in setInnerLayout, back to its bundle so the
	 * click listener can find the device behind a tapped card.
	 */
	private TreeMap<Integer, UnitViewBundle.CardViewBundle> cardBundleMap;
	private GatewayPropListener mGatewayPropListener = new GatewayPropListener();
	private GatewayStatusListener mGatewayStatusListener = new GatewayStatusListener();
	private AcousticalSignalClickListener mAcousticalSignalClickListener = new AcousticalSignalClickListener();

	private MainClickListener mMainClickListener = new MainClickListener();
	private MainHandler mainHandler = new MainHandler();

	/**
	 * Currently selected exit delay in seconds. defaultDelayValue is the value last read from the
	 * gateway; both start at 30 until properties arrive.
	 */
	private short exitDelayValue = 30;
	private short defaultDelayValue = 30;

	@Override
	protected void init() {
		super.init();

	}

	@Override
	protected void initLayout(View view) {
		super.initLayout(view);


	}

	@Override
	protected void initSubLayout(View view) {

		this.setActionbar(view);
		isInit = true;
		inputSensors = (LinearLayout) view.findViewById(R.id.input1);
		inputActuators = (LinearLayout) view.findViewById(R.id.input2);

		TextView tvTitle1 = (TextView) view.findViewById(R.id.tvTitle1);
		TextView tvTitle2 = (TextView) view.findViewById(R.id.tvTitle2);
		MainActivity.getAppInstance().getMaster().getFontMaster().setFont(tvTitle1, FontMaster.FontType.LATO_BOLD);
		MainActivity.getAppInstance().getMaster().getFontMaster().setFont(tvTitle2, FontMaster.FontType.LATO_BOLD);

		// Both collections must exist before the layout passes, because setInnerLayout writes into
		// them.
		toPartArmList = new ArrayList<>();
		cardBundleMap = new TreeMap<Integer, UnitViewBundle.CardViewBundle>();

		this.setLayoutSensors();
		this.setLayoutActuators();
		// The status listener is needed so that a confirmed SET_EXITDELAY command triggers a fresh
		// property read.
		if (Tools.getInstance().gatewayMasterCheck()) {
			DeviceMaster.gatewayMaster.setiGatewayStatus(mGatewayStatusListener);
		}

		// The property reply comes back through mGatewayPropListener, which switches to the UI
		// thread before touching views.
		if(DeviceMaster.gatewayMaster != null && DeviceMaster.gatewayMaster.getGateway() != null) {
			DeviceMaster.gatewayMaster.getGateway().fetchArmTable();
			DeviceMaster.gatewayMaster.getGateway().getGatewayProp(mGatewayPropListener);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		JswP2PGateway gateway = null;
		if(DeviceMaster.gatewayMaster != null && DeviceMaster.gatewayMaster.getGateway() != null) {
			gateway = DeviceMaster.gatewayMaster.getGateway();
		}
		// Requests properties with a null listener once the views are gone, so this fragment's
		// listener is not handed to the gateway for that request.
		if(gateway != null) {
			gateway.getGatewayProp(null);
		}
	}

	//to set up the devices show on the layout.
	private void setLayoutSensors() {

		// With no cached list, no sensor groups are built and index is not advanced.
		if (DeviceListCache.subDeviceList == null) {
			return;
		}

		// index advances for every device, including types no case handles, so ids can skip
		// numbers.
		for (IJswSubDevice subDevice : DeviceListCache.subDeviceList) {
			index++;
			switch (subDevice.getType()) {//type list

				case DOOR_SENSOR:
					if (magneticUnit == null) {
						magneticUnit = getNewUnitView(index, activity.getResources().getString(R.string.magnetic_contact), inputSensors);
					}
					this.setInnerLayout(magneticUnit, subDevice, index);
					break;

				case MOTION_SENSOR:
					if (pirUnit == null) {
						pirUnit = getNewUnitView(index, activity.getResources().getString(R.string.pir), inputSensors);
					}
					this.setInnerLayout(pirUnit, subDevice, index);
					break;


				case VIBRATION:
					// A vibration device with getExt2() equal to 1 gets no card and cannot be
					// toggled, but if it is already in the part-arm table it is kept in
					// toPartArmList so saving does not drop it.
					if (subDevice.getExt2() == 1) {
						if (subDevice.isInPartArmList()) {
							toPartArmList.add(subDevice);
						}
					} else {
						if (vibrationUnit == null) {
							vibrationUnit = getNewUnitView(index, activity.getResources().getString(R.string.vibration), inputSensors);
						}
						this.setInnerLayout(vibrationUnit, subDevice, index);
					}
					break;

			}

		}
	}

	private void setLayoutActuators() {
		if (DeviceListCache.subDeviceList != null) {
			for (IJswSubDevice subDevice : DeviceListCache.subDeviceList) {
				index++;
				switch (subDevice.getType()) {//type list
					case SIREN_INDOOR:
					case SIREN_OUTDOOR:
						if (sirenUnit == null) {
							// Actuator groups pass 0 where sensor groups pass the running index.
							sirenUnit = getNewUnitView(0, activity.getResources().getString(R.string.siren), inputActuators);
						}
						this.setInnerLayout(sirenUnit, subDevice, index);
						break;
					case POWER_SWITCH:
						if (powerUnit == null) {

							powerUnit = getNewUnitView(0, activity.getResources().getString(R.string.power_switch), inputActuators);
						}
						this.setInnerLayout(powerUnit, subDevice, index);
						break;
					case IPCAM:
						if (cameraUnit == null) {
							cameraUnit = getNewUnitView(0, activity.getResources().getString(R.string.camera), inputActuators);
						}
						this.setInnerLayout(cameraUnit, subDevice, index);
						break;
					case DOORCHIME:
						if (doorChimeUnit == null) {
							doorChimeUnit = getNewUnitView(0, activity.getResources().getString(R.string.doorchime), inputActuators);
						}
						this.setInnerLayout(doorChimeUnit, subDevice, index);
						break;
				}

			}
		}
		// The exit-delay group is built after the actuators. Its cards are added as no delay, 10,
		// 20, 30 and 60 seconds, then the acoustical signal last; setExitDelaySelect indexes
		// cardViewList by this order.
		exitDelay = getNewUnitView(0, this.getString(R.string.exit_delay), inputActuators);

		UnitViewBundle.CardViewBundle newcCardView = getNewCardView(0, this.getString(R.string.nonDelay), exitDelay);
		newcCardView.card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
		// The checkmark stays hidden until the gateway's delay is known and setExitDelaySelect
		// shows one.
		newcCardView.card.getRightButton().setVisibility(View.INVISIBLE);
		newcCardView.card.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only the local selection changes here; nothing reaches the gateway until save.
				exitDelayValue = 0;
				setExitDelaySelect();
			}
		});

		UnitViewBundle.CardViewBundle newcCardView2 = getNewCardView(0, this.getString(R.string.sec10), exitDelay);
		newcCardView2.card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
		newcCardView2.card.getRightButton().setVisibility(View.INVISIBLE);
		newcCardView2.card.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				exitDelayValue = 10;
				setExitDelaySelect();
			}
		});
		UnitViewBundle.CardViewBundle newcCardView3 = getNewCardView(0, this.getString(R.string.sec20), exitDelay);
		newcCardView3.card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
		newcCardView3.card.getRightButton().setVisibility(View.INVISIBLE);
		newcCardView3.card.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				exitDelayValue = 20;
				setExitDelaySelect();
			}
		});
		UnitViewBundle.CardViewBundle newcCardView4 = getNewCardView(0, this.getString(R.string.sec30), exitDelay);
		newcCardView4.card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
		newcCardView4.card.getRightButton().setVisibility(View.INVISIBLE);
		newcCardView4.card.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				exitDelayValue = 30;
				setExitDelaySelect();
			}
		});
		UnitViewBundle.CardViewBundle newcCardView5 = getNewCardView(0, this.getString(R.string.sec60), exitDelay);
		newcCardView5.card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
		newcCardView5.card.getRightButton().setVisibility(View.INVISIBLE);
		newcCardView5.card.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				exitDelayValue = 60;
				setExitDelaySelect();
			}
		});






		// The acoustical card has no separate state field: the visibility of its checkmark is the
		// beep setting itself.
		acousticalSignal = getNewCardView(0, activity.getResources().getString(R.string.acousticalSignal), exitDelay);
		acousticalSignal.card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
		acousticalSignal.card.getRightButton().setVisibility(View.INVISIBLE);
		acousticalSignal.card.setOnClickListener(mAcousticalSignalClickListener);


	}

	/**
	 * Does nothing before the card exists, for example if a property reply arrives before the
	 * layout is built.
	 */
	private void setAcousticalSignalEnabled(boolean enabled) {
		if (acousticalSignal == null) {
			return;
		}

		acousticalSignal.card.getRightButton().setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Reads the beep state back from the checkmark's visibility, giving false while the card is
	 * missing.
	 */
	private boolean isAcousticalSignalEnabled() {
		if (acousticalSignal == null) {
			return false;
		}
		return acousticalSignal.card.getRightButton().getVisibility() == View.VISIBLE;
	}

	private void setExitDelaySelect() {
		if (exitDelay == null)
			return;
		// the last card is the acoustical signal, it is not part of the delay choice
		for (int i = 0; i < exitDelay.cardViewList.size()-1; i++) {
			exitDelay.cardViewList.get(i).card.getRightButton().setVisibility(View.INVISIBLE);
		}

		// A delay other than 0, 10, 20, 30 or 60, such as 45 read from the gateway, leaves every
		// delay checkmark hidden.
		switch (this.exitDelayValue) {
			case 0:
				exitDelay.cardViewList.get(0).card.getRightButton().setVisibility(View.VISIBLE);
				break;
			case 10:
				exitDelay.cardViewList.get(1).card.getRightButton().setVisibility(View.VISIBLE);
				break;
			case 20:
				exitDelay.cardViewList.get(2).card.getRightButton().setVisibility(View.VISIBLE);
				break;
			case 30:
				exitDelay.cardViewList.get(3).card.getRightButton().setVisibility(View.VISIBLE);
				break;
			case 60:
				exitDelay.cardViewList.get(4).card.getRightButton().setVisibility(View.VISIBLE);
				break;
		}

		mLog.d(TAG, "Show Delay= " + this.exitDelayValue);
	}

	/**
	 * Builds a device card, tags it with cusId, and registers it in cardBundleMap so a later tap
	 * can be traced back to subDevice. It also sets the room text and the initial arm state.
	 */
	private void setInnerLayout(UnitViewBundle unitViewBundle, IJswSubDevice subDevice, int cusId) {

		UnitViewBundle.CardViewBundle newcCardView = getNewCardView(0, subDevice.getName(), unitViewBundle);
		newcCardView.card.setCusID(cusId);
		newcCardView.subDevice = subDevice;
		this.setRightText(newcCardView, Tools.fromRoomString(subDevice.getLocation()));

		cardBundleMap.put(cusId, newcCardView);
		this.subIsPartArmList(subDevice, newcCardView);
		newcCardView.card.getIcon().setVisibility(View.VISIBLE);
		newcCardView.card.setOnClickListener(mMainClickListener);
	}


	/**
	 * Copies the device's part-arm membership into the card's temporary flag. It hides the
	 * checkmark only for non-members and leaves members' checkmarks as the card was created.
	 */
	private void subIsPartArmList(IJswSubDevice subDevice, UnitViewBundle.CardViewBundle newcCardView) {
		mLog.d(TAG, "sub is arm= " + subDevice.isInArmList());
		newcCardView.card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
		newcCardView.card.setTempIsArm(subDevice.isInPartArmList());
		if (subDevice.isInPartArmList()) {
			toPartArmList.add(subDevice);
		} else {
			newcCardView.card.getRightButton().setVisibility(View.INVISIBLE);
		}
	}


	private void setRightText(UnitViewBundle.CardViewBundle cardBundle, String roomName) {
		cardBundle.card.setTvRight(roomName);
		cardBundle.card.getTvRight().setTextColor(activity.getResources().getColor(R.color.abus_gray));
	}


	@Override
	protected void setActionbar(View view) {
		this.actionBar = (ActionBarNormal) view.findViewById(R.id.actionBar);
		this.actionBar.setTitle(activity.getResources().getString(R.string.forPartArm));
		this.actionBar.setActionbarButtonClickListener(this);
		this.actionBar.setBtnLeft(R.drawable.ic_titlebar_back);
		this.actionBar.setTextRight(activity.getResources().getString(R.string.save));
		this.actionBar.getTvRight().setOnClickListener(mMainClickListener);
	}


	@Override
	public void onActionbarLeftButtonClick() {

		this.activity.onBackPressed();
	}


	@Override
	protected int getLayout() {
		return R.layout.arm_basic_layout;
	}


	/**
	 * The temporary flag on the card is what later taps flip, so the flag and the checkmark must
	 * always be set together.
	 */
	private void setSubArmForLayout(CusRelativeLayout cusRelaiveLayout, boolean isArm) {
		cusRelaiveLayout.setTempIsArm(isArm);
		if (isArm) {
			cusRelaiveLayout.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
			cusRelaiveLayout.getRightButton().setVisibility(View.VISIBLE);
		} else {
			cusRelaiveLayout.getRightButton().setVisibility(View.INVISIBLE);
		}


	}

	/**
	 * Adding is skipped for a device already in the list, so it never holds duplicates; contains
	 * and remove match by equals.
	 */
	private void addToPartArm(IJswSubDevice subDevice, boolean isArm) {
		if (isArm) {
			mLog.d(TAG, "add arm= " + subDevice.getName());

			if (toPartArmList.contains(subDevice))
				return;
			toPartArmList.add(subDevice);
		} else {
			mLog.d(TAG, "remove arm= " + subDevice.getName());
			if (toPartArmList.contains(subDevice)) {
				toPartArmList.remove(subDevice);
			}
		}
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		if (DeviceMaster.gatewayMaster != null) {
			DeviceMaster.gatewayMaster.setiGatewayStatus(null);
		}
	}

	private class AcousticalSignalClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// Flips the beep checkmark locally; the gateway is only told on save.
			setAcousticalSignalEnabled(!isAcousticalSignalEnabled());
		}
	}

	private class GatewayPropListener implements OnGatewayPropListener {
		@Override
		public void onGatewayProp(JswGatewayInfo jswGatewayInfo) {
			mLog.d(TAG, "onGatewayProp(), GatewayInfo ExitDelay= " + jswGatewayInfo.getExitDelaySec());
			if (Tools.getInstance().gatewayMasterCheck()) {
				DeviceMaster.gatewayMaster.setJswGatewayInfo(jswGatewayInfo);
			}

			// Both the selection and the baseline take the gateway's value, so a fresh read
			// discards any unsaved delay choice. A save right after it sends no delay command.
			exitDelayValue = jswGatewayInfo.getExitDelaySec();
			defaultDelayValue = jswGatewayInfo.getExitDelaySec();
			beepEnabled = jswGatewayInfo.exitDelayBeepEnabled();

			// View changes are posted to the UI thread because this callback's thread is not
			// assumed.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setExitDelaySelect();
					setAcousticalSignalEnabled(beepEnabled);
				}
			});
		}

		@Override
		public void onGatewayPropFail(GeneralResultEnum generalResultEnum) {

		}

		@Override
		public void onSetGatewayPropSuccess() {
			mLog.d(TAG, "onSetGatewayPropSuccess()");
		}

		@Override
		public void onSetGatewayPropFail(GeneralResultEnum generalResultEnum) {

		}

		@Override
		public void onGatewayPropOther(JswGatewayOtherInfo jswGatewayOtherInfo) {

		}
	}

	private class GatewayStatusListener implements GatewayMaster.IGatewayStatus {
		@Override
		public void getSubDeviceList(ArrayList<IJswSubDevice> arrayList) {

		}

		@Override
		public void onArmStatusChanged(DeviceArmTypeEnum deviceArmTypeEnum) {

		}

		@Override
		public void onDeviceStatusChanged(IJswSubDevice iJswSubDevice, SubDeviceStatusEnum subDeviceStatusEnum) {

		}

		@Override
		public void onAlarmOn() {

		}

		@Override
		public void onDoorOpen() {

		}

		@Override
		public void onSubDeviceCountChanged() {
			mLog.d(TAG, "onSubDeviceCountChanged()");
			// Cleared on the first sub-device count change after setup.
			if (isInit) {
				isInit = false;
			}
		}

		@Override
		public void onCmdSuccess(GatewayCmdEnum gatewayCmdEnum) {

			mLog.d(TAG, "onCmdSuccess(), gatewayCmdEnum= " + gatewayCmdEnum);
			// Once the gateway confirms a new exit delay, properties are read again, which
			// refreshes defaultDelayValue and beepEnabled from the gateway.
			switch (gatewayCmdEnum) {
				case SET_EXITDELAY:
					if(DeviceMaster.gatewayMaster != null && DeviceMaster.gatewayMaster.getGateway() != null) {
						DeviceMaster.gatewayMaster.getGateway().getGatewayProp(mGatewayPropListener);
					}
					break;

			}
		}

		@Override
		public void onCmdFail(GatewayCmdEnum gatewayCmdEnum, GeneralResultEnum generalResultEnum) {

		}

		@Override
		public void onDisconnect(GeneralResultEnum generalResultEnum) {

		}

		@Override
		public void onDelayExit() {

		}

		@Override
		public void onDelayEntry() {

		}
	}

	/**
	 * Handle the subview click Event
	 */
	private class MainClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {

			// Device cards are CusRelativeLayout views; any other view falls through to the id
			// switch below.
			if (view instanceof CusRelativeLayout) {
				CusRelativeLayout cusRelaiveLayoutcor = (CusRelativeLayout) view;
				UnitViewBundle.CardViewBundle cardViewBundle = cardBundleMap.get(cusRelaiveLayoutcor.getCusID());
				// The map lookup expects every tapped device card to have been registered in
				// setInnerLayout.
				if (cardViewBundle.subDevice.getType() == JswSubDeviceModelEnum.SMOKE_SENSOR) { //smoke sensors can't be toggled.
					return;
				}
				// The flag is flipped first, and its new value then decides whether the device is
				// added to or removed from the list.
				setSubArmForLayout(cardViewBundle.card, !cardViewBundle.card.isTempIsArm());
				addToPartArm(cardViewBundle.subDevice, cardViewBundle.card.isTempIsArm());

				return;
			}

			switch (view.getId()) {
				case R.id.tvRight: // save
					mLog.i(TAG, "save()");
					// Example: the gateway reported 30 seconds with beep off, and the user picks
					// 10. The values differ, so setExitDelay(10, false) is sent. If neither
					// changed, no delay command goes out.
					if (defaultDelayValue != exitDelayValue || (beepEnabled != isAcousticalSignalEnabled())) {
						beepEnabled = isAcousticalSignalEnabled();
						if(DeviceMaster.gatewayMaster != null && DeviceMaster.gatewayMaster.getGateway() != null) {
							DeviceMaster.gatewayMaster.getGateway().setExitDelay(exitDelayValue, beepEnabled);
						}


						if(DeviceMaster.gatewayMaster != null && DeviceMaster.gatewayMaster.getJswGatewayInfo() != null) {
						 	// The cached gateway info is updated at once, without waiting for the
						 	// gateway's confirmation.
						 	DeviceMaster.gatewayMaster.getJswGatewayInfo().setExitDelaySec(exitDelayValue, beepEnabled);
						}

					}
					// The part-arm table is sent on every save, whether or not the delay changed.
					// The handler runs on the looper of the thread that constructed the fragment.
					mainHandler.sendEmptyMessage(0);
					break;
			}
		}
	}

	private class MainHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;

			// Logs each device about to be sent, for tracing what the part-arm table will contain.
			for (IJswSubDevice s : toPartArmList) {
				mLog.d(TAG, "add dev= " + s.getName());
			}
			if(DeviceMaster.gatewayMaster != null && DeviceMaster.gatewayMaster.getGateway() != null) {
				// The whole list is sent, including hidden vibration devices kept during layout.
				DeviceMaster.gatewayMaster.getGateway().setPartArmTable(toPartArmList);
			}
			// After going back, the protection fragment's static instance is told the user has
			// returned to it.
			activity.onBackPressed();
			AdvancedProtectionFragment.me.comeBack();
		}
	}
}
