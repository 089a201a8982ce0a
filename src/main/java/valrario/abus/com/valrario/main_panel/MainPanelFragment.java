/*
 * Shows and edits one gateway's panel settings: system name, ambient light level, volume, siren
 * duration, room icon and weather city. On init it asks the gateway for its properties. When
 * GatewayPropListener receives them, the whole layout is built on the UI thread from that
 * JswGatewayInfo, and card clicks then write choices straight into that same object. Room index,
 * city text, woeid and city info are kept in fields and in the stored SystemCardBundle. Save runs
 * saveValue, which sends gatewayInfo to the gateway, signals gatewayHandler and persists the
 * bundle, then navigates back.
 */
package valrario.abus.com.valrario.main_panel;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Toast;

import com.fenvarel.enums.GeneralResultEnum;
import com.fenvarel.ifaces.OnGatewayPropListener;
import com.fenvarel.info.JswGatewayInfo;
import com.fenvarel.info.JswGatewayOtherInfo;
import com.p2p.pppp_api.JswGatewayCityInfo;

import valrario.abus.com.valrario.MainActivity;
import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.basic.UnitViewBundle;
import valrario.abus.com.valrario.basic.UnitViewFragment;
import valrario.abus.com.valrario.jswlibs.DeviceMaster;
import valrario.abus.com.valrario.main.SelectRoomIconFragment;
import valrario.abus.com.valrario.select_system.SystemBundleHandler;
import valrario.abus.com.valrario.select_system.SystemCardBundle;
import valrario.abus.com.valrario.tools.Constant;
import valrario.abus.com.valrario.tools.MLog;
import valrario.abus.com.valrario.weather.JswCityInfo;
import valrario.abus.com.valrario.weather.QueryCityDialog;
import valrario.abus.com.valrario.system.Keys;

public class MainPanelFragment extends UnitViewFragment {
    private MLog mLog = new MLog(true, true);
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    private JswGatewayInfo gatewayInfo = null;
    /**
     * Handed to getGatewayProp in init; its callback is what triggers the layout build.
     */
    private GatewayPropListener mGatewayPropListener = new GatewayPropListener();
    private DialogCityListener mDialogCityListener = new DialogCityListener();

    /**
     * All card bundles stay null until setLayout runs after the gateway properties arrive, which
     * is why saveValue checks valrarioBundle first.
     */
    UnitViewBundle.CardViewBundle valrarioBundle;
    UnitViewBundle.CardViewBundle cityBundle;
    UnitViewBundle.CardViewBundle locationBundle;
    /**
     * off, low and high write led values 0, 1 and 2 through their click listeners.
     */
    UnitViewBundle.CardViewBundle off;
    UnitViewBundle.CardViewBundle low;
    UnitViewBundle.CardViewBundle high;
    /**
     * volumeOff and volumeOn write volume values 0 and 1.
     */
    UnitViewBundle.CardViewBundle volumeOff;
    UnitViewBundle.CardViewBundle volumeOn;
    UnitViewBundle.CardViewBundle volumeLow;
    UnitViewBundle.CardViewBundle volumeHigh;
    UnitViewBundle.CardViewBundle livingRoom;

    UnitViewBundle room;
    UnitViewBundle city;

    /**
     * Holds the city text with commas; the bundle stores it with each comma replaced by "@", so
     * "Berlin, DE" is saved as "Berlin@ DE" and converted back on read.
     */
    String strCity;
    String strWoeid;
    /**
     * Trimmed text of the name field after each edit.
     */
    String gatewayName;
    /**
     * Comes from the city picked in the dialog or from the stored bundle; it is copied into the
     * bundle on save and sent to the gateway when the page becomes visible.
     */
    private JswGatewayCityInfo gwCityInfo;
    /**
     * Stored record for the current gateway's did; it can be null, and each use is guarded by a
     * null check.
     */
    private SystemCardBundle mSystemBundle;

    /**
     * Installed as the static SelectRoomIconFragment.iSelectIcon, so the icon picker reports the
     * chosen index back to this fragment.
     */
    private ISelectIconListener mISelectIconListener = new ISelectIconListener();

    @Override
    protected void init() {
        super.init();
        // Static assignment: the most recently initialised instance receives room icon selections.
        SelectRoomIconFragment.iSelectIcon = mISelectIconListener;
        // Without a gateway no properties are requested, so the layout is never built and the
        // screen stays empty.
        if(DeviceMaster.gatewayMaster != null && DeviceMaster.gatewayMaster.getGateway() != null) {
            // The result arrives asynchronously in GatewayPropListener.onGatewayProp, which moves
            // the layout work onto the UI thread.
            DeviceMaster.gatewayMaster.getGateway().getGatewayProp(mGatewayPropListener);
            mSystemBundle = SystemBundleHandler.getInstance().getSystem(activity, DeviceMaster.gatewayMaster.getGateway().getDid());
        }
    }

    @Override
    protected void initSubLayout(View view) {
        mLog.d(TAG, "initSubLayout()");

        actionBar.setTitle(getResString(R.string.mainPanel));
        actionBar.setBtnLeft(R.drawable.ic_titlebar_back);

        actionBar.setTextRight(getResString(R.string.save));

        // Back runs even when saveValue returns early (data not loaded or name change refused), so
        // the screen closes without saving in those cases.
        actionBar.getTvRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveValue();
                activity.onBackPressed();
            }
        });
    }

    private String getResString(int resId) {
        return activity.getResources().getString(resId);
    }

    @Override
    public void onActionbarLeftButtonClick() {
        activity.onBackPressed();
    }


    /**
     * Filled by setSecCard in the order of secs; index i of both arrays refers to the same option,
     * so their lengths must match.
     */
    UnitViewBundle.CardViewBundle[] duration = new UnitViewBundle.CardViewBundle[5];
    int secs[] = {10, 30, 60, 120, 180};
    /**
     * Shared index into Constant.roomsName, roomsIcon and roomsKey; it starts at 0.
     */
    private int resourceIndex = 0;


    /**
     * Forwards the picked icon index to updateRoomIndex and reports NORMAL as the icon kind.
     */
    private class ISelectIconListener implements SelectRoomIconFragment.ISelectIcon{

        @Override
        public void selectIcon(int which) {
            updateRoomIndex(which);
        }

        @Override
        public SelectRoomIconFragment.RoomEnum getIconEnum() {
            return SelectRoomIconFragment.RoomEnum.NORMAL;
        }
    }



    /**
     * Title, right text and icon all come from the same index. livingRoom must already exist, so
     * this only works after setLayout has created it.
     */
    private void updateRoomIndex(int which){
        resourceIndex = which;
        livingRoom.card.getTvTitle().setText(Constant.roomsName[resourceIndex]);
        livingRoom.card.setTvRight(Constant.roomsName[resourceIndex]);
        livingRoom.card.setImgIcon(Constant.roomsIcon[resourceIndex]);
    }


    private void saveValue() {
        mLog.d(TAG, "Save Data");
        // Nothing is sent or stored before the gateway properties have arrived and the layout is
        // built.
        if (gatewayInfo == null || valrarioBundle == null) {
            return;
        }
        DeviceMaster.gatewayMaster.getGateway().getDid();
        // "13572468" stands for the default system name, shown as the app name
        if(!gatewayInfo.getName().equals("13572468")&&!gatewayInfo.getName().equals(getString(R.string.app_name))){
            // Resetting to the marker gives the master info and the bundle the app name, while
            // gatewayInfo itself gets the marker.
            if(valrarioBundle.card.getEditText().getText().toString().equals("13572468")){
                if(DeviceMaster.gatewayMaster != null && DeviceMaster.gatewayMaster.getJswGatewayInfo() != null) {
                    DeviceMaster.gatewayMaster.getJswGatewayInfo().setName(getResString(R.string.app_name));
                }
                gatewayInfo.setName("13572468");
                if(mSystemBundle != null) {
                    mSystemBundle.setName(getResString(R.string.app_name));
                }
            }else if(!valrarioBundle.card.getEditText().getText().toString().equals(gatewayInfo.getName())){
                Toast.makeText(getContext(),"Should not change the System Name.",Toast.LENGTH_LONG).show();
                return;
            }
        }else{
            if(DeviceMaster.gatewayMaster != null && DeviceMaster.gatewayMaster.getJswGatewayInfo() != null) {
                DeviceMaster.gatewayMaster.getJswGatewayInfo().setName(valrarioBundle.card.getEditText().getText().toString());
            }
            gatewayInfo.setName(valrarioBundle.card.getEditText().getText().toString());
            if(mSystemBundle != null) {
                mSystemBundle.setName(valrarioBundle.card.getEditText().getText().toString());
            }
        }

        if(mSystemBundle != null) {
            // Commas become "@" for storage; initValue and setUserVisibleHint reverse this.
            mSystemBundle.setCity(strCity.toString().replace(",", "@"));
            mSystemBundle.setWoeid(strWoeid);
            mSystemBundle.setLocation(Constant.roomsKey[resourceIndex]);
        }
        // Led, volume and duration were already written into gatewayInfo by card clicks, so this
        // single call sends them all.
        DeviceMaster.gatewayMaster.getGateway().setGatewayProp(gatewayInfo);
        mLog.d(TAG, "Set Gateway Prop " + gatewayInfo.getDuration());
        // Posts message 100 to the gateway master's handler right after the property write is
        // requested.
        DeviceMaster.gatewayMaster.gatewayHandler.sendEmptyMessage(100);
        // Copied only when present, so an earlier stored city info is kept if no city was chosen.
        if(gwCityInfo != null && mSystemBundle != null) {
            mSystemBundle.setGwCityInfo(gwCityInfo);
        }

        // Persisted last, after every setter on the bundle has run.
        if(mSystemBundle != null) {
            SystemBundleHandler.getInstance().updateSystem(activity, mSystemBundle);
        }
    }


    private void showQueryDialog() {
        // The dialog is not cancelable, and its result arrives in mDialogCityListener.
        QueryCityDialog dialog = new QueryCityDialog(getActivity(), mDialogCityListener);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * The order of the getNewUnitView and getNewCardView calls sets the order of sections and
     * cards on screen.
     */
    private void setLayout(){
        UnitViewBundle main = getNewUnitView(0, getResString(R.string.name));
        valrarioBundle = getNewCardView(0, gatewayInfo.getName(), main);
        main.getTextTitle().setTextColor(activity.getResources().getColor(R.color.abus_gray));
        valrarioBundle.card.getRightButton().setVisibility(View.INVISIBLE);
        // Name input is limited to 15 characters.
        valrarioBundle.card.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
        valrarioBundle.card.getTvTitle().setVisibility(View.GONE);
        valrarioBundle.card.getEditText().setVisibility(View.VISIBLE);

        // A custom name is shown as is and can be edited only in engineering mode; otherwise the
        // field is disabled and greyed. The marker or the app name is shown as the app name and
        // stays editable.
        if(!gatewayInfo.getName().equals("13572468")&&!gatewayInfo.getName().equals(getResources().getText(R.string.app_name))) {
            valrarioBundle.card.getEditText().setText(gatewayInfo.getName());
            if(MainActivity.getAppInstance().getMaster().getModeMaster().isEngineering()){
                valrarioBundle.card.getEditText().setEnabled(true);
            }else{
                valrarioBundle.card.getEditText().setEnabled(false);
                valrarioBundle.card.getEditText().setTextColor(activity.getResources().getColor(R.color.bottombar_normal));
            }
        }else{
            valrarioBundle.card.getEditText().setText(getResources().getText(R.string.app_name));
        }
        valrarioBundle.card.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable charSequence) {
                gatewayName = charSequence.toString().trim();
            }
        });

        UnitViewBundle ambilight = getNewUnitView(0, getResString(R.string.ambilight));
        off = getNewCardView(0, getResString(R.string.Off), ambilight);
        off.card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
        off.card.getRightButton().setVisibility(View.INVISIBLE);
        off.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each option card only changes gatewayInfo and refreshes the checkmarks; nothing
                // reaches the gateway until save.
                if(gatewayInfo != null) {
                    gatewayInfo.setLed((short) 0);
                    setAmbLightUI();
                }
            }
        });

        low = getNewCardView(0, getResString(R.string.low), ambilight);
        low.card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
        low.card.getRightButton().setVisibility(View.INVISIBLE);
        low.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(gatewayInfo != null) {
                    gatewayInfo.setLed((short) 1);
                    setAmbLightUI();
                }
            }
        });
        high = getNewCardView(0, getResString(R.string.high), ambilight);
        high.card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
        high.card.getRightButton().setVisibility(View.INVISIBLE);

        high.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(gatewayInfo != null) {
                    gatewayInfo.setLed((short) 2);
                    setAmbLightUI();
                }
            }
        });

        UnitViewBundle volume = getNewUnitView(0, getResString(R.string.Volume));
        volumeOff = getNewCardView(0, getResString(R.string.Off), volume);
        volumeOff.card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
        volumeOff.card.getRightButton().setVisibility(View.INVISIBLE);

        volumeOff.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(gatewayInfo != null) {
                    gatewayInfo.setVolume((short) 0);
                    setVolumeUI();
                }
            }
        });
        volumeOn = getNewCardView(0, getResString(R.string.on), volume);
        volumeOn.card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
        volumeOn.card.getRightButton().setVisibility(View.INVISIBLE);
        volumeOn.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(gatewayInfo != null) {
                    gatewayInfo.setVolume((short) 1);
                    setVolumeUI();
                }
            }
        });
        // This local duration section shadows the duration field array, which setSecCard fills.
        UnitViewBundle duration = getNewUnitView(0, getResString(R.string.Duration_of_the_siren));

        // One card per entry in secs, stored at the same index in duration.
        for (int i = 0; i < secs.length; i++) {
            setSecCard(i, duration,  secs[i], false);
        }

        room = getNewUnitView(0, getResString(R.string.room));
        // Starts with an empty title that updateRoomIndex(0) fills at once; initValue later
        // replaces it with the stored location.
        livingRoom = getNewCardView(0,"", room);
        updateRoomIndex(0);

        setBundleAndClickListener(livingRoom.card, Keys.VALUE_TO_ROOMS_ICON_SELECT, activity.getResources().getString(R.string.selectRoom));

        city = getNewUnitView(0, getResString(R.string.weather_information));

        // The " " title is a placeholder until initValue or the city dialog sets the city text.
        cityBundle = getNewCardView(0, " ", city);
        cityBundle.card.getRightButton().setVisibility(View.INVISIBLE);

        locationBundle = getNewCardView(0, getResString(R.string.Button_Set_Location), city);
        setBundleAndClickListener(locationBundle.card, Keys.VALUE_TO_GPS_LOCATION, "");

        getNewUnitView(0, "");
        // Must run after the cards exist, because it writes into cityBundle and livingRoom.
        initValue();
    }

    private void setSecCard(int index, UnitViewBundle bundle, final int sec, boolean visible) {

        // For example, sec 30 gives the label "30 " followed by the sec string.
        duration[index] = getNewCardView(0, "" + sec + " " + getResString(R.string.sec), bundle);
        duration[index].card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
        duration[index].card.getRightButton().setVisibility(View.INVISIBLE);
        duration[index].card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (gatewayInfo != null) {
                    // sec is captured per card, so the 120 card always sets duration 120.
                    gatewayInfo.setDuration((short) sec);
                    setDurationUI();
                }
            }
        });

    }

    /**
     * Copies the stored city, woeid, room and city info into the fields; without a bundle the
     * fields keep their current values.
     */
    private void initValue(){
        if(mSystemBundle != null) {
            strCity = mSystemBundle.getCity();
            strCity = strCity.replace("@", ",");

            cityBundle.card.getTvTitle().setText(strCity);

            strWoeid = mSystemBundle.getWoeid();

            // Turns the key saved as roomsKey[resourceIndex] back into an index.
            updateRoomIndex(Constant.getRoomIndex(mSystemBundle.getLocation()));
            if(mSystemBundle.getGwCityInfo() != null) {
                gwCityInfo = mSystemBundle.getGwCityInfo();
            }
        }
    }

    private void setAmbLightUI() {
        if(gatewayInfo == null) {
            return;

        }
        // 0 checks off and 1 checks low; any other value, such as 5, checks high.
        if (gatewayInfo.getLed() == 0) {
            off.card.getRightButton().setVisibility(View.VISIBLE);
            low.card.getRightButton().setVisibility(View.INVISIBLE);
            high.card.getRightButton().setVisibility(View.INVISIBLE);
        } else if (gatewayInfo.getLed() == 1) {
            off.card.getRightButton().setVisibility(View.INVISIBLE);
            low.card.getRightButton().setVisibility(View.VISIBLE);
            high.card.getRightButton().setVisibility(View.INVISIBLE);
        } else {
            off.card.getRightButton().setVisibility(View.INVISIBLE);
            low.card.getRightButton().setVisibility(View.INVISIBLE);
            high.card.getRightButton().setVisibility(View.VISIBLE);
        }
    }

    private void setVolumeUI() {
        if(gatewayInfo == null) {
            return;
        }

        // Only 0 checks off; any nonzero volume checks on.
        if (gatewayInfo.getVolume() == 0) {
            volumeOff.card.getRightButton().setVisibility(View.VISIBLE);
            volumeOn.card.getRightButton().setVisibility(View.INVISIBLE);
        } else {
            volumeOff.card.getRightButton().setVisibility(View.INVISIBLE);
            volumeOn.card.getRightButton().setVisibility(View.VISIBLE);
        }
    }

    private void setDurationUI() {
        if(gatewayInfo == null) {
            return;
        }

        // Duration must equal an entry exactly; a value such as 45 leaves every checkmark hidden.
        for (int i = 0; i < secs.length; i++) {
            if (secs[i] == gatewayInfo.getDuration()) {
                duration[i].card.getRightButton().setVisibility(View.VISIBLE);
            } else {
                duration[i].card.getRightButton().setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * A null city is ignored. A selection only updates fields and the card text; it is persisted
     * only when saved.
     */
    private class DialogCityListener implements QueryCityDialog.OnDialogCityInfoListener{
        @Override
        public void onSelectCity(JswCityInfo info) {
            if(info != null) {
                mLog.i(TAG, "onSelectCity");
                strWoeid = info.getWoeid();
                strCity = info.toString();
                // Builds the gateway city info from the chosen city's coordinates, woeid, time
                // zone shift, DST and zone id.
                gwCityInfo = new JswGatewayCityInfo(info.getLatitude(), info.getLongitude(), info.getWoeid(),
                        info.getTimeZoneShift(), info.getDST(), info.getTimeZoneID());

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cityBundle.card.getTvTitle().setText(strCity);
                    }
                });
            }
        }
    }

    private class GatewayPropListener implements OnGatewayPropListener{
        @Override
        public void onGatewayProp(JswGatewayInfo info) {
            gatewayInfo = info;
            mLog.d(TAG, "Amblight=" + info.getLed());
            mLog.d(TAG, "Volume=" + info.getVolume());
            mLog.d(TAG, "Duration=" + info.getDuration());

            // setLayout must come first, because the three refresh methods use the cards it
            // creates.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setLayout();
                    setAmbLightUI();
                    setVolumeUI();
                    setDurationUI();
                }
            });
        }

        /**
         * Failure and set-result callbacks do nothing, so a failed fetch leaves the layout
         * unbuilt.
         */
        @Override
        public void onGatewayPropFail(GeneralResultEnum fail) {

        }

        @Override
        public void onGatewayPropOther(JswGatewayOtherInfo info) {

        }

        @Override
        public void onSetGatewayPropSuccess() {

        }

        @Override
        public void onSetGatewayPropFail(GeneralResultEnum fail) {

        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the page becomes visible it reloads the bundle, refreshes the city text if the
        // layout exists, and sends the city info to the gateway.
        if (isVisibleToUser && DeviceMaster.gatewayMaster != null && DeviceMaster.gatewayMaster.getGateway() != null) {
            mSystemBundle = SystemBundleHandler.getInstance().getSystem(activity, DeviceMaster.gatewayMaster.getGateway().getDid());
            if (mSystemBundle != null) {
                strCity = mSystemBundle.getCity();
                strCity = strCity.replace("@", ",");
                if (cityBundle != null) {
                    cityBundle.card.getTvTitle().setText(strCity);
                }
                if(mSystemBundle.getGwCityInfo() != null) {
                    // If the bundle has no city info, the value chosen earlier in this fragment is
                    // the one sent.
                    gwCityInfo = mSystemBundle.getGwCityInfo();
                }
                DeviceMaster.gatewayMaster.getGateway().setCityInfo(gwCityInfo);
            }
        }
    }
}
