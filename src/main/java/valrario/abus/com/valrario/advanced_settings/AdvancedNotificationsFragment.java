/*
 * Runs the main notification settings screen. It fetches the gateway's notification info, shows
 * switches for notifications, e-mail and SMS plus rows that open sub-pages, and sends the edited
 * info back on Save. initSubLayout registers a status listener and starts the fetch. The callback
 * keeps the info, copies the notification and e-mail flags into notifChecked and emailChecked, and
 * posts GET_DATA so dataHandler rebuilds the rows. The notification and e-mail switches change
 * only those two booleans, which saveData applies at save time, while the SMS switch writes
 * straight into the info object. Saving closes the screen, either at once or when the gateway
 * reports that SET_NOTIFICATION succeeded.
 */
package valrario.abus.com.valrario.advanced_settings;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;

import com.fenvarel.enums.DeviceArmTypeEnum;
import com.fenvarel.enums.GatewayCmdEnum;
import com.fenvarel.enums.GeneralResultEnum;
import com.fenvarel.enums.SubDeviceStatusEnum;
import com.fenvarel.ifaces.IJswSubDevice;
import com.fenvarel.ifaces.OnGatewayNotificationListener;
import com.fenvarel.info.JswNotificationInfo;

import java.util.ArrayList;
import java.util.TreeMap;

import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.actionbar.ActionBarNormal;
import valrario.abus.com.valrario.basic.UnitViewBundle;
import valrario.abus.com.valrario.basic.UnitViewFragment;
import valrario.abus.com.valrario.jswlibs.DeviceMaster;
import valrario.abus.com.valrario.jswlibs.GatewayMaster;
import valrario.abus.com.valrario.objects.CusRelativeLayout;
import valrario.abus.com.valrario.tools.MLog;
import valrario.abus.com.valrario.tools.Tools;
import valrario.abus.com.valrario.system.Keys;

public class AdvancedNotificationsFragment extends UnitViewFragment {
    /**
     * Set to the newest instance in initSubLayout. The e-mail sub-page calls getData through it so
     * this screen fetches again after addresses are saved.
     */
    public static AdvancedNotificationsFragment fragment;
    private MLog mLog = new MLog(true, true);
    private final String TAG = getClass().getSimpleName()+"@"+Integer.toHexString(hashCode());
    UnitViewBundle notification;

    UnitViewBundle.CardViewBundle notiBundle, emailBundle, useNotificationLanguage;
    UnitViewBundle.CardViewBundle smsBundle, useNotificationType;
    Switch notificationSwitch, emailSwitch;
    /**
     * Message codes for dataHandler: GET_DATA rebuilds the rows and SAVE_DATA sends the edits.
     */
    private final int SAVE_DATA = 0, GET_DATA = 1;
    private JswNotificationInfo mJswNotificationInfo;
    TreeMap<Integer, EditText> emailMap;
    /**
     * Hold the switch states until save. They are first set from the fetched info, so saving
     * without touching a switch keeps the gateway's values.
     */
    boolean notifChecked,emailChecked;
    private GatewayStatusListener mGatewayStatusListener = new GatewayStatusListener();

    @Override
    protected void initSubLayout(View root){
        fragment=this;
        // The listener is registered only when gatewayMasterCheck() passes. Its onCmdSuccess is
        // what closes the screen after a successful save.
        if(Tools.getInstance().gatewayMasterCheck()) {
            DeviceMaster.gatewayMaster.setiGatewayStatus(mGatewayStatusListener);
        }
        setActionbar(root);
        emailMap = new TreeMap<>();
        // Only the fetch starts here; the rows appear later, when the callback posts GET_DATA.
        getData();

    }
    private void saveData(){
        mLog.d(TAG, "save Data:use notificatoin="+notifChecked);
        mLog.d(TAG, "save Data:use Email="+emailChecked);
        // Before the first fetch has arrived there is nothing to send, so Save just leaves the
        // screen.
        if (mJswNotificationInfo == null) {
            activity.onBackPressed();
            return;
        }
        mJswNotificationInfo.setUseNotification(notifChecked);
        mJswNotificationInfo.setUseEmail(emailChecked);

        // Rewrites each slot with the value it already holds, so the addresses sent are the ones
        // that came with the latest fetch into this object.
        for(int unitIdx=0;unitIdx <mJswNotificationInfo.getMaxEmailAccount(); unitIdx++){
            mJswNotificationInfo.setEmailAccount(unitIdx,mJswNotificationInfo.getEmailAccount(unitIdx));
        }
        if (DeviceMaster.gatewayMaster != null && DeviceMaster.gatewayMaster.getGateway() != null) {
            // A sub-page closed since initSubLayout has cleared the listener; the SET_NOTIFICATION result closes this screen.
            DeviceMaster.gatewayMaster.setiGatewayStatus(mGatewayStatusListener);
            DeviceMaster.gatewayMaster.getGateway()
                    .setNotificationInfo(mJswNotificationInfo);
        } else {
            // Without a gateway nothing can be sent, so the screen closes at once and the edits
            // are dropped.
            activity.onBackPressed();
        }
    }

    public void getData(){
        // Does nothing when there is no gateway, and the screen then stays without rows.
        if (DeviceMaster.gatewayMaster != null && DeviceMaster.gatewayMaster.getGateway() != null) {
            DeviceMaster.gatewayMaster.getGateway()
                    .fetchNotificationInfo(gatewayNotificationListener);
        }
    }

    /**
     * Every fetch lands in this one callback, including those started from the e-mail page. Each
     * one replaces mJswNotificationInfo, and the new flags overwrite any switch changes not yet
     * saved.
     */
    OnGatewayNotificationListener gatewayNotificationListener = new OnGatewayNotificationListener() {
        @Override
        public void onNotificationInfo(JswNotificationInfo notificationInfo) {
            mJswNotificationInfo = notificationInfo;
            notifChecked=mJswNotificationInfo.isUseNotification();
            emailChecked=mJswNotificationInfo.isUseEmail();
            dataHandler.sendEmptyMessage(GET_DATA);

        }

    };

    /**
     * Created with no Looper argument, so it binds to the thread that builds the fragment. Layout
     * building and saving both run there, whatever thread the gateway callback uses.
     */
    Handler dataHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case SAVE_DATA:
                    saveData();
                    break;
                case GET_DATA:
                    showLayout();
                    break;
            }
        }
    };

    private void showLayout(){
        // The first result builds the container; a later fetch clears the old container's views
        // and builds a new one, so the rows show the latest info.
        if(notification==null)notification = getNewUnitView(0,"");
        else {
            notification.main.removeAllViews();
            notification = getNewUnitView(0,"");
        }
        notification.getTextTitle().setVisibility(View.GONE);
        notification.main.setPadding(0, 0, 0, 0);
        //notification, notification settings
        notiBundle = getNewCardView(0,activity.getResources()
                .getString(R.string.use_notification), notification);
        notiBundle.card.getRightButton().setVisibility(View.GONE);
        notiBundle.card.getSwitchRight().setVisibility(View.VISIBLE);
        notificationSwitch = notiBundle.card.getSwitchRight();
        // setChecked runs before any listener is attached to these switches, so loading the
        // fetched state does not fire onCheckedChanged.
        notificationSwitch.setChecked(mJswNotificationInfo.isUseNotification());
        mLog.d(TAG, "is use notification="+mJswNotificationInfo.isUseNotification());

        //email
        emailBundle = getNewCardView(0,activity.getResources()
                .getString(R.string.use_email), notification);
        emailBundle.card.getRightButton().setVisibility(View.GONE);
        emailBundle.card.getSwitchRight().setVisibility(View.VISIBLE);
        emailSwitch = emailBundle.card.getSwitchRight();
        emailSwitch.setChecked(mJswNotificationInfo.isUseEmail());
        mLog.d(TAG, "is use email="+mJswNotificationInfo.isUseEmail());
        // Passes the card and the e-mail key to the base class's click handling; the switch gets
        // its own listener below.
        setBundleAndClickListener(emailBundle.card, Keys.VALUE_TO_ADVANCED_NOTIFICATIONS_EMAIL, "Use Email");

        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                notifChecked=isChecked ;
            }

        });
        emailSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                emailChecked=isChecked ;
            }

        });

        //sms
        smsBundle = getNewCardView(0,activity.getResources()
                .getString(R.string.use_sms), notification);
        smsBundle.card.getRightButton().setVisibility(View.GONE);
        smsBundle.card.getSwitchRight().setVisibility(View.VISIBLE);
        smsBundle.card.getSwitchRight().setChecked(mJswNotificationInfo.isUseSMS());
        setBundleAndClickListener(smsBundle.card, Keys.VALUE_TO_ADVANCED_NOTIFICATIONS_SMS, "Use SMS");
        smsBundle.card.getSwitchRight()
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Unlike the two switches above, SMS changes go straight into
                        // mJswNotificationInfo. They are sent with the next save but lost if a new
                        // fetch replaces the object first.
                        mJswNotificationInfo.setUseSMS(isChecked);
                    }
                });


        // These two rows have no switch and only pass a key to the base class's click handling.
        useNotificationType = getNewCardView(0,activity.getResources()
                .getString(R.string.Feature6_Use_Notification_Type), notification);
        setBundleAndClickListener(useNotificationType.card, Keys.VALUE_TO_ADVANCED_NOTIFICATIONS_SELECTION_TYPE, "Use Notification Type");
        useNotificationLanguage = getNewCardView(0, activity.getResources()
                .getString(R.string.Feature7_Use_Language), notification);
        setBundleAndClickListener(useNotificationLanguage.card, Keys.VALUE_TO_ADVANCED_NOTIFICATIONS_USE_LANGUAGE, "Use Language");
    }

    private String getResString(int id){
        return activity.getResources().getString(id);
    }

    @Override
    protected void setActionbar(View root){
        actionBar = (ActionBarNormal) root.findViewById(R.id.actionBar);
        actionBar.setTitle(activity.getResources().getString(R.string.notifications));
        actionBar.setActionbarButtonClickListener(this);
        actionBar.setBtnLeft(R.drawable.ic_titlebar_back);
        actionBar.setTextRight(activity.getResources().getString(R.string.save));
        actionBar.getTvRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The save is queued, so saveData runs after this click returns.
                dataHandler.sendEmptyMessage(SAVE_DATA);
            }
        });
    }

    @Override
    public void onActionbarLeftButtonClick() {
        activity.onBackPressed();
    }

    protected void setBundleAndClickListener(CusRelativeLayout v, int unitMenuType, String title){
        super.setBundleAndClickListener(v, unitMenuType, title);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the gateway status callback so the gateway master no longer calls this listener
        // once the screen is gone.
        if (DeviceMaster.gatewayMaster != null) {
            DeviceMaster.gatewayMaster.setiGatewayStatus(null);
        }
    }

    private class GatewayStatusListener implements GatewayMaster.IGatewayStatus {

        @Override
        public void getSubDeviceList(ArrayList<IJswSubDevice> subDeviceList) {

        }

        @Override
        public void onAlarmOn() {

        }

        @Override
        public void onDelayEntry() {

        }

        @Override
        public void onDelayExit() {

        }

        @Override
        public void onSubDeviceCountChanged() {

        }

        @Override
        public void onDisconnect(GeneralResultEnum gatewayDisconnectResultEnum) {

        }

        @Override
        public void onDoorOpen() {

        }

        @Override
        public void onCmdSuccess(GatewayCmdEnum gatewayCmdEnum) {
            mLog.d(TAG, "OnSUccess " + gatewayCmdEnum.toString());
            switch (gatewayCmdEnum) {
                // A successful save closes the screen. onCmdFail is empty, so after a failed save
                // the screen stays open with its edits.
                case SET_NOTIFICATION:
                    activity.onBackPressed();
                    break;
            }
        }

        @Override
        public void onArmStatusChanged(DeviceArmTypeEnum armType) {

        }

        @Override
        public void onCmdFail(GatewayCmdEnum gatewayCmdEnum, GeneralResultEnum gatewayCmdResultEnum) {

        }

        @Override
        public void onDeviceStatusChanged(IJswSubDevice subDevice,
                                          SubDeviceStatusEnum subDeviceStatus) {

        }
    }
}
