/*
 * Lets the user edit one hotkey: its name and which cameras, power switches and door chimes it
 * triggers, then saves the result to the gateway. The gateway firmware version picks one of two
 * parallel paths. At 218 or above the hotkey is a JswHotKeyInfo whose targets are JswHotKeyTarget
 * objects, and door chimes also carry a chosen preset. Below 218 it is a JswZoneInfo holding a
 * plain device list. init loads or creates the record, initSubLayout builds one checkable card per
 * device, and the click listeners keep didArray and the userOperate maps in step with the
 * checkmarks. On save, the listener rebuilds the record's list from those maps, writes it, and
 * reports the index through the static iBack.
 */
package valrario.abus.com.valrario.bottom_settings;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;

import com.fenvarel.ifaces.IJswSubDevice;
import com.fenvarel.info.JswHotKeyInfo;
import com.fenvarel.info.JswHotKeyTarget;
import com.fenvarel.info.JswZoneInfo;

import java.util.ArrayList;
import java.util.HashMap;

import valrario.abus.com.valrario.DeviceListCache;
import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.basic.UnitViewBundle;
import valrario.abus.com.valrario.basic.UnitViewFragment;
import valrario.abus.com.valrario.jswlibs.DeviceMaster;
import valrario.abus.com.valrario.objects.CusRelativeLayout;
import valrario.abus.com.valrario.tools.Constant;
import valrario.abus.com.valrario.tools.MLog;
import valrario.abus.com.valrario.tools.Tools;

/**
 * Every device card uses its right button as a checkmark, and that button's visibility is the
 * selection state the click handlers read back.
 */
public class BottomSettingHotkeyHotkeyFragment extends UnitViewFragment {
    private MLog mLog = new MLog(true, true);
    private final String TAG = this.getClass().getSimpleName() + "@" + Integer.toHexString(this.hashCode());

    /**
     * The bundle must carry an int under "index"; init reads it as the hotkey number, and
     * Bundle.getInt gives 0 if the key is absent.
     */
    public static BottomSettingHotkeyHotkeyFragment getInstance(Bundle bundle) {
        BottomSettingHotkeyHotkeyFragment fragment = new BottomSettingHotkeyHotkeyFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * The save handlers call comeBack with the edited hotkey index just before leaving the screen.
     */
    public interface IBack {
        void comeBack(int index);
    }

    /**
     * Static and called without a null check on save, so the opening screen must assign it before
     * the user can press save.
     */
    public static IBack iBack;

    /**
     * Every device shown on screen, keyed by serial id. The old-firmware path fills the first map
     * and the 218+ path fills the second with fresh targets, and selection handlers copy entries
     * from here into the userOperate maps.
     */
    private HashMap<Integer, IJswSubDevice> existDevMap = new HashMap<>();
    private HashMap<Integer, JswHotKeyTarget> existHotKeyTargetMap = new HashMap<>();

    /**
     * The pending selection, keyed by serial id, whose values replace the record's list on save.
     * It starts from the stored record, so stored devices missing from the current device list are
     * kept and saved again.
     */
    private HashMap<Integer, IJswSubDevice> userOperateMap = new HashMap<>();
    private HashMap<Integer, JswHotKeyTarget> userOperateHotKeyTargetMap = new HashMap<>();
    /**
     * Serial ids currently checked, used to set the initial checkmarks and to gate preset choice
     * for door chimes.
     */
    private ArrayList<Integer> didArray = new ArrayList<>();

    UnitViewBundle hotkeyName, ipcam, powerSwitch, doorChime;

    /**
     * Base ids added to a running per-type counter to give each device card its own id. The first
     * camera card gets 1 + 3000 = 3001, and the ranges stay apart while each type has no more than
     * 1000 devices.
     */
    final private int WHO_HOTKEY = 0;
    final private int WHO_POWER_SWITCH = 2000;
    final private int WHO_IPCAM = 3000;
    final private int WHO_DOORCHIME = 4000;

    /**
     * Running per-type counters, pre-incremented so numbering starts at 1.
     */
    int camIndex, powerSwitchIndex, doorChimeIndex;
    UnitViewBundle.CardViewBundle hotKeyNameBundle;

    private int hotKeyIndex;
    private JswZoneInfo zoneInfo;
    private JswHotKeyInfo hkInfo;

    /**
     * Integer.valueOf on the firmware string throws NumberFormatException if it is not a plain
     * number, here and at each later version check.
     */
    @Override
    protected void init() {
        super.init();

        hotKeyIndex = getArguments().getInt("index");

        // get hotkey info
        if (Integer.valueOf(DeviceMaster.gatewayMaster.getGateway().getFirmwareVersion()) >= 218) {
            initDataAfterFW218();
        } else {
            initData();
        }
    }

    /**
     * Pre-218 path: reuses the gateway's zone with this index, or creates an unsaved zone with
     * that id and a default name such as "Hotkey 3". It is only added to the gateway on save.
     */
    private void initData() {
        mLog.d(TAG, "initData()");

        if (DeviceMaster.gatewayMaster.getZoneInfoMap().containsKey(hotKeyIndex)) {
            mLog.d(TAG, "Find old zone info= " + hotKeyIndex);
            zoneInfo = DeviceMaster.gatewayMaster.getZoneInfoMap().get(hotKeyIndex);
        } else {
            mLog.d(TAG, "Create new zone info= " + hotKeyIndex);
            zoneInfo = DeviceMaster.gatewayMaster.getGateway().createNewZoneInfo();
            zoneInfo.setId(hotKeyIndex);
            zoneInfo.setName(getString(R.string.Hotkey) + " " + hotKeyIndex);
        }
        mLog.d(TAG, "zone zoneInfo name= " + zoneInfo.getName());
        mLog.d(TAG, "zone zoneInfo id= " + zoneInfo.getId());
    }

    /**
     * 218+ counterpart of initData with the same find-or-create rule. A new record stays local
     * until the save handler calls addHotKeyInfo.
     */
    private void initDataAfterFW218() {
        mLog.d(TAG, "initDataAfterFW218()");

        if (DeviceMaster.gatewayMaster.getHotkeyInfoMap().containsKey(hotKeyIndex)) {
            mLog.d(TAG, "Find old hotkey index= " + hotKeyIndex);
            hkInfo = DeviceMaster.gatewayMaster.getHotkeyInfoMap().get(hotKeyIndex);
        } else {
            mLog.d(TAG, "- Create new hotkey index= " + hotKeyIndex);
            hkInfo = DeviceMaster.gatewayMaster.getGateway().createNewHotKeyInfo();
            hkInfo.setHotkeyId(hotKeyIndex);
            hkInfo.setName(getString(R.string.Hotkey) + " " + hotKeyIndex);
        }
    }

    /**
     * The save text gets the listener matching the firmware path, because only that listener knows
     * whether to write hkInfo or zoneInfo.
     */
    @Override
    protected void setActionbar(View view) {
        super.setActionbar(view);
        String title = activity.getResources().getString(R.string.Hotkey) + " " + hotKeyIndex;
        actionBar.setTitle(title);
        actionBar.setBtnLeft(R.drawable.ic_titlebar_back);

        actionBar.setTextRight(activity.getResources().getString(R.string.save));

        actionBar.getTvRight().setOnClickListener(Integer.valueOf(DeviceMaster.gatewayMaster.getGateway().getFirmwareVersion()) >= 218 ? mClickListenerAfterFW218 : mClickListener);
    }

    /**
     * Reads hkInfo or zoneInfo, so init must have run first. It seeds didArray and the userOperate
     * maps from the stored record, builds the name card, then adds one card per supported device
     * from DeviceListCache. Other device types are skipped.
     */
    @Override
    protected void initSubLayout(View view) {
        mLog.d(TAG, "initSubLayout()");

        if (Integer.valueOf(DeviceMaster.gatewayMaster.getGateway().getFirmwareVersion()) >= 218) {
            for (int i = 0; i < hkInfo.getHotkeyTargetList().size(); i++) {
                didArray.add(hkInfo.getHotkeyTargetList().get(i).getDid());
                userOperateHotKeyTargetMap.put(hkInfo.getHotkeyTargetList().get(i).getDid(), hkInfo.getHotkeyTargetList().get(i));
            }
        } else {
            for (int i = 0; i < zoneInfo.getDevList().size(); i++) {
                didArray.add(zoneInfo.getDevList().get(i).getSerialId());

                mLog.d(TAG, "zone dev name= " + zoneInfo.getDevList().get(i).getName());
                userOperateMap.put(zoneInfo.getDevList().get(i).getSerialId(), zoneInfo.getDevList().get(i));
            }
        }

        // The name field is limited to 16 characters and starts with the stored name or the
        // generated default.
        hotkeyName = getNewUnitView(WHO_HOTKEY, activity.getResources().getString(R.string.name));
        hotKeyNameBundle = getNewCardView(1, "title", hotkeyName);
        hotKeyNameBundle.card.getRightButton().setVisibility(View.GONE);
        hotKeyNameBundle.card.getTvTitle().setVisibility(View.GONE);
        hotKeyNameBundle.card.getEditText().setVisibility(View.VISIBLE);
        hotKeyNameBundle.card.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
        if (Integer.valueOf(DeviceMaster.gatewayMaster.getGateway().getFirmwareVersion()) >= 218) {
            hotKeyNameBundle.card.getEditText().setText(hkInfo.getName());
        } else {
            hotKeyNameBundle.card.getEditText().setText(zoneInfo.getName());
        }

        if (Integer.valueOf(DeviceMaster.gatewayMaster.getGateway().getFirmwareVersion()) >= 218) {
            // With no cached device list, only the name card is built and no device can be picked,
            // but save still works on the name and stored targets.
            if (DeviceListCache.subDeviceList == null) {
                return;
            }
            for (final IJswSubDevice dev : DeviceListCache.subDeviceList) {
                switch (dev.getType()) {
                    case IPCAM:
                        if (ipcam == null) {
                            ipcam = getNewUnitView(WHO_IPCAM, activity.getResources().getString(R.string.camera));
                        }

                        // The card id is the pre-incremented type counter plus the type base; the
                        // card's CusID holds the serial id that the click handlers look up.
                        UnitViewBundle.CardViewBundle cv = getNewCardView(++camIndex + WHO_IPCAM, dev.getName(), ipcam);

                        cv.card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
                        cv.card.setCusID(dev.getSerialId());
                        settingCheckHotKey(cv, dev);
                        cv.card.setTvRight(Tools.fromRoomString(dev.getLocation()));
                        cv.card.setImgIcon(Constant.roomsIcon[Constant.getRoomIndex(Tools.fromRoomString(dev.getLocation()))]);

                        cv.card.setOnClickListener(mClickListenerAfterFW218);

                        // Each listed device gets a fresh target with no preset. The copy loaded
                        // from hkInfo stays in userOperateHotKeyTargetMap until the user toggles
                        // the device.
                        JswHotKeyTarget jswHotKeyTarget = new JswHotKeyTarget();
                        jswHotKeyTarget.setDevice(dev);
                        existHotKeyTargetMap.put(dev.getSerialId(), jswHotKeyTarget);
                        break;

                    case POWER_SWITCH:
                        if (powerSwitch == null) {
                            powerSwitch = getNewUnitView(WHO_POWER_SWITCH, activity.getResources().getString(R.string.power_switch));
                        }

                        UnitViewBundle.CardViewBundle cv2 = getNewCardView(++powerSwitchIndex + WHO_POWER_SWITCH, dev.getName(), powerSwitch);

                        cv2.card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
                        cv2.card.setCusID(dev.getSerialId());
                        settingCheckHotKey(cv2, dev);
                        cv2.card.setTvRight(Tools.fromRoomString(dev.getLocation()));
                        cv2.card.setImgIcon(Constant.roomsIcon[Constant.getRoomIndex(Tools.fromRoomString(dev.getLocation()))]);

                        cv2.card.setOnClickListener(mClickListenerAfterFW218);

                        JswHotKeyTarget jswHotKeyTarget2 = new JswHotKeyTarget();
                        jswHotKeyTarget2.setDevice(dev);
                        existHotKeyTargetMap.put(dev.getSerialId(), jswHotKeyTarget2);
                        break;

                    case DOORCHIME:
                        if (doorChime == null) {
                            doorChime = getNewUnitView(WHO_DOORCHIME, activity.getResources().getString(R.string.doorchime));
                        }

                        // Door chimes use their own listener instead of mClickListenerAfterFW218,
                        // so that checking one also sets a default preset.
                        final UnitViewBundle.CardViewBundle cv3 = getNewCardView(++doorChimeIndex + WHO_DOORCHIME, dev.getName(), doorChime);
                        cv3.card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
                        cv3.card.setCusID(dev.getSerialId());
                        settingCheckHotKey(cv3, dev);
                        cv3.card.setTvRight(Tools.fromRoomString(dev.getLocation()));
                        cv3.card.setImgIcon(Constant.roomsIcon[Constant.getRoomIndex(Tools.fromRoomString(dev.getLocation()))]);

                        JswHotKeyTarget jswHotKeyTarget3 = new JswHotKeyTarget();
                        jswHotKeyTarget3.setDevice(dev);
                        existHotKeyTargetMap.put(dev.getSerialId(), jswHotKeyTarget3);

                        String sound = activity.getResources().getString(R.string.sound);
                        String mute = activity.getResources().getString(R.string.Mute);
                        String track = activity.getResources().getString(R.string.Track);
                        // Five preset rows under each chime: index 0 is labelled Mute and indexes
                        // 1 to 4 are "sound (Track n)", each indented with four spaces. Only one
                        // checkmark is meant to show among them.
                        final UnitViewBundle.CardViewBundle[] cardViewBundle3 = new UnitViewBundle.CardViewBundle[5];
                        for (int j = 0; j < 5; j++) {
                            cardViewBundle3[j] = getNewCardView(0, j == 0 ? "    " + mute : "    " + sound + " (" + track + " " + j + ")", doorChime);
                            cardViewBundle3[j].card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
                            cardViewBundle3[j].card.getRightButton().setVisibility(View.INVISIBLE);

                            final int finalJ = j;
                            cardViewBundle3[j].card.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    selectPreset(cardViewBundle3, dev, finalJ);
                                }
                            });
                        }

                        // Tapping the chime card toggles the chime and passes preset 0, so a newly
                        // checked chime defaults to Mute.
                        cv3.card.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (v instanceof CusRelativeLayout) {
                                    CusRelativeLayout cusRelativeLayout = (CusRelativeLayout) v;
                                    setSelectDoorChimePreset(cusRelativeLayout, cardViewBundle3, dev, 0);
                                }
                            }
                        });

                        // The stored ex1 value indexes the five-row array directly, so it must be
                        // between 0 and 4.
                        if (hkInfo.getJswHotKeyTargetByDevice(dev) != null) {
                            cardViewBundle3[hkInfo.getJswHotKeyTargetByDevice(dev).getEx1()].card.getRightButton().setVisibility(View.VISIBLE);
                        }

                        insertCardIndividual(doorChime.main);
                        break;
                }
            }
        } else {
            if (DeviceListCache.subDeviceList == null) {
                return;
            }
            for (final IJswSubDevice dev : DeviceListCache.subDeviceList) {
                switch (dev.getType()) {
                    case IPCAM:
                        if (ipcam == null) {
                            ipcam = getNewUnitView(WHO_IPCAM, activity.getResources().getString(R.string.camera));
                        }
                        UnitViewBundle.CardViewBundle cv = getNewCardView(++camIndex + WHO_IPCAM, dev.getName(), ipcam);

                        cv.card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
                        cv.card.setCusID(dev.getSerialId());
                        // Unlike settingCheckHotKey, settingCheck also swaps the stored zone entry
                        // for the device object from the current list.
                        settingCheck(cv, dev);
                        cv.card.setTvRight(Tools.fromRoomString(dev.getLocation()));
                        cv.card.setImgIcon(Constant.roomsIcon[Constant.getRoomIndex(Tools.fromRoomString(dev.getLocation()))]);

                        cv.card.setOnClickListener(mClickListener);
                        existDevMap.put(dev.getSerialId(), dev);
                        break;

                    case POWER_SWITCH:
                        if (powerSwitch == null) {
                            powerSwitch = getNewUnitView(WHO_POWER_SWITCH, activity.getResources().getString(R.string.power_switch));
                        }

                        UnitViewBundle.CardViewBundle cv2 = getNewCardView(++powerSwitchIndex + WHO_POWER_SWITCH, dev.getName(), powerSwitch);

                        cv2.card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
                        cv2.card.setCusID(dev.getSerialId());
                        settingCheck(cv2, dev);
                        cv2.card.setTvRight(Tools.fromRoomString(dev.getLocation()));
                        cv2.card.setImgIcon(Constant.roomsIcon[Constant.getRoomIndex(Tools.fromRoomString(dev.getLocation()))]);

                        cv2.card.setOnClickListener(mClickListener);
                        existDevMap.put(dev.getSerialId(), dev);
                        break;
                }
            }
        }
    }

    /**
     * Old-path sync of checkmark and userOperateMap from didArray. A checked device is stored
     * under its serial id, and an unchecked one is dropped if present.
     */
    private void settingCheck(UnitViewBundle.CardViewBundle cv, IJswSubDevice dev) {
        if (didArray.contains(dev.getSerialId())) {
            cv.card.getRightButton().setVisibility(View.VISIBLE);
            userOperateMap.put(dev.getSerialId(), dev);
        } else {
            cv.card.getRightButton().setVisibility(View.INVISIBLE);
            if (userOperateMap.containsKey(dev.getSerialId()))
                userOperateMap.remove(dev.getSerialId());
        }
    }

    /**
     * Only sets the checkmark. The 218+ selection maps are filled by initSubLayout and the click
     * handlers.
     */
    private void settingCheckHotKey(UnitViewBundle.CardViewBundle cv, IJswSubDevice dev) {
        if (didArray.contains(dev.getSerialId())) {
            cv.card.getRightButton().setVisibility(View.VISIBLE);
        } else {
            cv.card.getRightButton().setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onActionbarLeftButtonClick() {
        activity.onBackPressed();
    }

    private ClickListener mClickListener = new ClickListener();

    /**
     * Serves both the device cards and the save text of the old path, told apart by whether the
     * clicked view is a CusRelativeLayout.
     */
    private class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v instanceof CusRelativeLayout) {
                CusRelativeLayout cusRelativeLayout = (CusRelativeLayout) v;
                setSelect(cusRelativeLayout);
            } else if (v.getId() == actionBar.getTvRight().getId()) {
                mLog.d(TAG, "Save Hotkey, devices size= " + userOperateMap.size());

                // The list is rebuilt in HashMap iteration order, not in the order the cards are
                // shown.
                zoneInfo.getDevList().clear();
                for (IJswSubDevice tmpDev : userOperateMap.values()) {
                    zoneInfo.getDevList().add(tmpDev);
                }

                // An empty name field leaves the current name unchanged instead of saving an empty
                // name.
                if (!hotKeyNameBundle.card.getEditText().getText().toString().isEmpty()) {
                    zoneInfo.setName(hotKeyNameBundle.card.getEditText().getText().toString());
                } else {
                    zoneInfo.setName(zoneInfo.getName());
                }

                // Updates if the gateway already knows this index, else adds it. This is the same
                // test initData used to choose reuse or creation.
                if (DeviceMaster.gatewayMaster.getZoneInfoMap().containsKey(hotKeyIndex)) {
                    DeviceMaster.gatewayMaster.getGateway().updateZoneInfo(zoneInfo);
                } else {
                    DeviceMaster.gatewayMaster.getGateway().addZoneInfo(zoneInfo);
                }

                // Reports back before leaving the screen; the 218+ save does the same.
                iBack.comeBack(hotKeyIndex);
                activity.onBackPressed();
            }
        }
    }

    private ClickListenerAfterFW218 mClickListenerAfterFW218 = new ClickListenerAfterFW218();

    /**
     * 218+ twin of ClickListener that writes hkInfo targets instead of zone devices.
     */
    private class ClickListenerAfterFW218 implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v instanceof CusRelativeLayout) {
                CusRelativeLayout cusRelativeLayout = (CusRelativeLayout) v;
                setSelectAfterFW218(cusRelativeLayout);
            } else if (v.getId() == actionBar.getTvRight().getId()) {
                hkInfo.getHotkeyTargetList().clear();
                for (JswHotKeyTarget tmpHotKeyDev : userOperateHotKeyTargetMap.values()) {
                    hkInfo.getHotkeyTargetList().add(tmpHotKeyDev);
                }

                if (!hotKeyNameBundle.card.getEditText().getText().toString().isEmpty()) {
                    hkInfo.setName(hotKeyNameBundle.card.getEditText().getText().toString());
                } else {
                    hkInfo.setName(hkInfo.getName());
                }

                if (DeviceMaster.gatewayMaster.getHotkeyInfoMap().containsKey(hotKeyIndex)) {
                    DeviceMaster.gatewayMaster.getGateway().updateHotKeyInfo(hkInfo);
                } else {
                    DeviceMaster.gatewayMaster.getGateway().addHotKeyInfo(hkInfo);
                }

                iBack.comeBack(hotKeyIndex);
                activity.onBackPressed();
            }
        }
    }

    /**
     * Toggles by the current checkmark: a hidden mark means the tap selects the device. The CusID
     * must be a key in existDevMap, which holds for every card given this listener.
     */
    private void setSelect(CusRelativeLayout cusRelativeLayout) {
        boolean isSelect = cusRelativeLayout.getRightButton().getVisibility() == View.VISIBLE ? false : true;

        setShowSelect(cusRelativeLayout, isSelect);

        int did = cusRelativeLayout.getCusID();

        if (isSelect) {
            userOperateMap.put(did, existDevMap.get(cusRelativeLayout.getCusID()));
            mLog.d(TAG, "zone add dev name= " + existDevMap.get(cusRelativeLayout.getCusID()).getName());

            if (!didArray.contains(did)) {
                didArray.add(did);
            }
        } else {
            userOperateMap.remove(did);

            if (didArray.contains(did)) {
                mLog.d(TAG, "zone remove dev name= " + existDevMap.get(cusRelativeLayout.getCusID()).getName());
                // Removes by position via indexOf, since remove(int) on this list would treat the
                // serial id as an index.
                didArray.remove(didArray.indexOf(did));
            }
        }
    }

    /**
     * Same toggle as setSelect, but it stores the fresh preset-less target from
     * existHotKeyTargetMap in place of any loaded one.
     */
    private void setSelectAfterFW218(CusRelativeLayout cusRelativeLayout) {
        boolean isSelect = cusRelativeLayout.getRightButton().getVisibility() == View.VISIBLE ? false : true;

        setShowSelect(cusRelativeLayout, isSelect);

        int did = cusRelativeLayout.getCusID();

        if (isSelect) {
            userOperateHotKeyTargetMap.put(did, existHotKeyTargetMap.get(cusRelativeLayout.getCusID()));
            mLog.d(TAG, "hotkey add, dev name= [" + existHotKeyTargetMap.get(cusRelativeLayout.getCusID()).getDevice().getName() + "]");

            if (!didArray.contains(did)) {
                didArray.add(did);
            }
        } else {
            userOperateHotKeyTargetMap.remove(did);

            if (didArray.contains(did)) {
                mLog.d(TAG, "hotkey remove, dev name= [" + existHotKeyTargetMap.get(cusRelativeLayout.getCusID()).getDevice().getName() + "]");
                didArray.remove(didArray.indexOf(did));
            }
        }
    }

    /**
     * Chime toggle. Selecting it stores its target with ex1 set to index and checks preset row 0;
     * deselecting it drops the target and hides every preset checkmark.
     */
    private void setSelectDoorChimePreset(CusRelativeLayout cusRelativeLayout, UnitViewBundle.CardViewBundle[] cardViewBundle, IJswSubDevice dev, int index) {
        boolean isSelect = (cusRelativeLayout.getRightButton().getVisibility() == View.VISIBLE) ? false : true;
        setShowSelect(cusRelativeLayout, isSelect);
        int did = cusRelativeLayout.getCusID();

        if (isSelect) {
            userOperateHotKeyTargetMap.put(did, existHotKeyTargetMap.get(cusRelativeLayout.getCusID()));
            mLog.d(TAG, "hotkey add, dev name= [" + existHotKeyTargetMap.get(cusRelativeLayout.getCusID()).getDevice().getName() + "]");

            if (!didArray.contains(did)) {
                didArray.add(did);
            }

            // store the selected preset in ex1
            JswHotKeyTarget jswHotKeyTarget = existHotKeyTargetMap.get(dev.getSerialId());
            // The chime's card passes 0 here, so ex1 becomes 0, the Mute row.
            jswHotKeyTarget.setEx1((char) index);

            userOperateHotKeyTargetMap.put(did, jswHotKeyTarget);
            cardViewBundle[0].card.getRightButton().setVisibility(View.VISIBLE);
        } else {
            // The target keeps its ex1 value, but the chime is no longer in the selection saved to
            // the gateway.
            userOperateHotKeyTargetMap.remove(did);

            if (didArray.contains(did)) {
                mLog.d(TAG, "hotkey remove, dev name= [" + existHotKeyTargetMap.get(cusRelativeLayout.getCusID()).getDevice().getName() + "]");
                didArray.remove(didArray.indexOf(did));
            }

            // clear all preset checkmarks
            for (UnitViewBundle.CardViewBundle aCardViewBundle : cardViewBundle) {
                aCardViewBundle.card.getRightButton().setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * Draws selection as the right button's visibility: VISIBLE when selected, INVISIBLE
     * otherwise.
     */
    private void setShowSelect(CusRelativeLayout cusRelativeLayout, boolean isSelect) {
        if (isSelect) {
            cusRelativeLayout.getRightButton().setVisibility(View.VISIBLE);
        } else {
            cusRelativeLayout.getRightButton().setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Picks one preset for an already checked chime. The tapped row's checkmark shows and the
     * others hide, so tapping "Track 2" sets ex1 to 2. Taps on an unchecked chime change nothing.
     */
    private void selectPreset(UnitViewBundle.CardViewBundle[] cardViewBundle, IJswSubDevice dev, int index) {
        int len = cardViewBundle.length;

        JswHotKeyTarget jswHotKeyTarget = existHotKeyTargetMap.get(dev.getSerialId());
        if (didArray.contains(dev.getSerialId())) {
            for (int i = 0; i < len; i++) {
                if (index == i) {
                    cardViewBundle[i].card.getRightButton().setVisibility(View.VISIBLE);
                } else {
                    cardViewBundle[i].card.getRightButton().setVisibility(View.INVISIBLE);
                }
            }

            // store the selected preset in ex1
            jswHotKeyTarget.setEx1((char) index);

            // The edited target replaces any loaded copy in the pending selection, so the chosen
            // preset is saved.
            userOperateHotKeyTargetMap.put(dev.getSerialId(), jswHotKeyTarget);
        }
    }
}
