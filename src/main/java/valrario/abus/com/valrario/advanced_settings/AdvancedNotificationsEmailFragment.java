/*
 * Shows one editable text row per e-mail slot of the gateway's notification settings and writes
 * the edited addresses back. Each onResume asks the gateway for its notification info. The
 * callback stores it in jswNotificationInfo and posts GET_DATA to mMyHandler, which builds the
 * rows once and keeps each EditText in emailMap under its slot index. The Save button posts
 * SAVE_DATA. That checks every row, copies it into the same info object, sends the object to the
 * gateway, asks the parent notifications screen to fetch again and queues a confirmation dialog.
 * Saving works only after a fetch has completed and the rows exist.
 */
package valrario.abus.com.valrario.advanced_settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvarel.enums.DeviceArmTypeEnum;
import com.fenvarel.enums.GatewayCmdEnum;
import com.fenvarel.enums.GeneralResultEnum;
import com.fenvarel.enums.SubDeviceStatusEnum;
import com.fenvarel.ifaces.IJswSubDevice;
import com.fenvarel.ifaces.OnGatewayNotificationListener;
import com.fenvarel.info.JswNotificationInfo;

import java.util.ArrayList;
import java.util.TreeMap;

import valrario.abus.com.valrario.MainActivity;
import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.actionbar.ActionBarNormal;
import valrario.abus.com.valrario.basic.UnitViewBundle;
import valrario.abus.com.valrario.basic.UnitViewFragment;
import valrario.abus.com.valrario.jswlibs.DeviceMaster;
import valrario.abus.com.valrario.jswlibs.GatewayMaster;
import valrario.abus.com.valrario.system.FontMaster;
import valrario.abus.com.valrario.tools.MLog;
import valrario.abus.com.valrario.tools.MessageTools;
import valrario.abus.com.valrario.tools.Tools;

public class AdvancedNotificationsEmailFragment extends UnitViewFragment{
    private MLog mLog = new MLog(true, true);
    private final String TAG = getClass().getSimpleName()+"@"+Integer.toHexString(hashCode());

    UnitViewBundle receiver;
    LinearLayout input;
    /**
     * Maps each slot index to its EditText and is filled by initEmailLayout. saveEmailToGateway
     * looks up every index from 0 to getMaxEmailAccount() - 1, so it relies on showLayout having
     * made a row for each of them.
     */
    TreeMap<Integer, EditText> emailMap;
    TextView email_send;
    /**
     * Latest info from the gateway, null until the first fetch callback arrives. Save edits this
     * object in place and sends it back.
     */
    JswNotificationInfo jswNotificationInfo;

    @Override
    protected int getLayout(){
        mLog.d(TAG, "getLayout()");
        return R.layout.advanced_settings_email;
    }

    @Override
    protected void init(){
        super.init();
        // Created here so it already exists when a fetch result leads showLayout to fill it.
        emailMap = new TreeMap<>();
    }

    @Override
    protected void initLayout(View root){
        super.initLayout(root);
    }

    @Override
    protected void setActionbar(View root){
        mLog.d(TAG, "setActionbar()");
        actionBar = (ActionBarNormal) root.findViewById(R.id.actionBar);
        actionBar.setTitle("Email");
        actionBar.setActionbarButtonClickListener(this);
        actionBar.setBtnLeft(R.drawable.ic_titlebar_back);

        actionBar.setTextRight(activity.getResources().getString(R.string.save));
        // Save goes through the handler instead of running directly, which is the same path the
        // fetch result takes.
        actionBar.getTvRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMyHandler.sendEmptyMessage(MyHandler.SAVE_DATA);
            }
        });

    }

    protected void initSubLayout(View root) {
        mLog.d(TAG, "initSubLayout()");
        initialViewID(root);
        initView();
    }
    private void initialViewID(View root){
        input = (LinearLayout)root.findViewById(R.id.input);
        email_send = (TextView)root.findViewById(R.id.email_send);
    }
    private void initView(){
        // LinkMovementMethod makes links inside the text of email_send respond to taps.
        email_send.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onActionbarLeftButtonClick() {
        activity.onBackPressed();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Runs on every resume, so returning to the page fetches again, but the rows are built
        // only the first time (see showLayout).
        fetchEmailData();

    }

    @Override
    public void onDestroy(){
        super.onDestroy();

    }

    private void fetchEmailData(){
        if (DeviceMaster.gatewayMaster != null && DeviceMaster.gatewayMaster.getGateway() != null) {
            DeviceMaster.gatewayMaster.getGateway()
                    .fetchNotificationInfo(new OnGatewayNotificationListener() {
                        @Override
                        public void onNotificationInfo(JswNotificationInfo notificationInfo) {
                            jswNotificationInfo = notificationInfo;
                            mMyHandler.sendEmptyMessage(MyHandler.GET_DATA);
                        }
                    });
        }
    }
    private void showLayout(){
        // Rows are built only while receiver is null. Later fetches replace jswNotificationInfo
        // but leave the EditTexts, and any unsaved edits in them, as they were.
        if(receiver==null) {
            receiver = getNewUnitView(0,activity.getResources().getString(R.string.Receiver),input);
            //add email
            for (int notifyIdx = 0; notifyIdx < jswNotificationInfo.getMaxEmailAccount(); notifyIdx++) {
                String email = jswNotificationInfo.getEmailAccount(notifyIdx);
                mLog.i(TAG, "get email= " + email);
                initEmailLayout(receiver, email, notifyIdx);
            }
        }
    }
    private void initEmailLayout(UnitViewBundle add_emailBundle, String title, int idx){
        UnitViewBundle.CardViewBundle emailBundle = getNewCardView(0,title,add_emailBundle);
        // Hiding the button and title leaves the card showing only its EditText.
        emailBundle.card.getRightButton().setVisibility(View.GONE);
        emailBundle.card.getTvTitle().setVisibility(View.GONE);
        emailBundle.card.getEditText().setVisibility(View.VISIBLE);
        emailMap.put(idx,emailBundle.card.getEditText());
        if(TextUtils.isEmpty(title))emailBundle.card.getEditText().setHint("user" + idx + "@mail.example");
        else emailBundle.card.getEditText().setText(title);
        MainActivity.getAppInstance().getMaster()
                .getFontMaster()
                .setFont(emailBundle.card.getEditText(), FontMaster.FontType.LATO_REGULAR);
    }

    private void saveEmailToGateway(){
        // Checking and copying happen in one pass. If slot k is invalid, slots 0 to k-1 have
        // already been copied into jswNotificationInfo, but nothing is sent to the gateway.
        // Nothing can be saved until the fetched info has arrived and the rows are built.
        if (jswNotificationInfo == null || receiver == null) return;
        for(int unitIdx=0;unitIdx <jswNotificationInfo.getMaxEmailAccount(); unitIdx++){
            // Surrounding spaces are removed before both the check and the stored value.
            String emailText = emailMap.get(unitIdx).getText().toString().trim();
            // An empty row passes and is stored as "", which clears that slot; only non-empty text
            // has to match the e-mail pattern.
            if(!TextUtils.isEmpty(emailText) && !isEmailValid(emailText)){
                MessageTools.showToastBlackBG(activity, getString(R.string.email_invalid));
                mLog.w(TAG, "saveEmailToGateway(), wrong format email= "+emailText.toString());
                return;
            }
            jswNotificationInfo.setEmailAccount(unitIdx,emailText);
        }

        //check email fetch as expect, then , save to Gateway

        if (DeviceMaster.gatewayMaster != null && DeviceMaster.gatewayMaster.getGateway() != null) {
            DeviceMaster.gatewayMaster.getGateway()
                    .setNotificationInfo(jswNotificationInfo);
        }
        // Asks the parent notifications screen, through its static instance, to fetch the
        // notification info again so its copy picks up this change.
        AdvancedNotificationsFragment.fragment.getData();
        // Removing any pending copy first keeps two quick saves from queueing two dialogs.
        mMyHandler.removeCallbacks(mShowEmailSendNotifiedDialogRunnable);
        mMyHandler.post(mShowEmailSendNotifiedDialogRunnable);
    }

    private static boolean isEmailValid(CharSequence email) {
        return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private ShowEmailSendNotifiedDialogRunnable mShowEmailSendNotifiedDialogRunnable =
            new ShowEmailSendNotifiedDialogRunnable();
    private final class ShowEmailSendNotifiedDialogRunnable implements Runnable{
        @Override
        public void run() {
            // The dialog appears only when gatewayProxyCheck() returns true. Otherwise saving ends
            // without a message and the page stays open.
            if(Tools.getInstance().gatewayProxyCheck()){
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(activity.getResources().getString(R.string.info_email_send_notified_message));
                builder.setPositiveButton(activity.getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                activity.onBackPressed();
                            }
                        });
                // The dialog cannot be cancelled, so only OK closes it, and OK also leaves this
                // page.
                builder.setCancelable(false);
                builder.show();
            }
        }
    }

    /**
     * Created by a field initializer with no Looper argument, so it binds to the Looper of the
     * thread that constructs the fragment. Both saving and row building run on that thread.
     */
    private class MyHandler extends Handler {
        static final int SAVE_DATA = 0;
        static final int GET_DATA = 1;


        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SAVE_DATA:
                    saveEmailToGateway();
                    break;
                case GET_DATA:
                    showLayout();
                    break;
            }
        }
    }

    private MyHandler mMyHandler = new MyHandler();
    private GatewayListener mGatewayListener = new GatewayListener();
    /**
     * Leaves the page when the gateway reports that SET_NOTIFICATION succeeded and ignores every
     * other status event.
     */
    private class GatewayListener implements GatewayMaster.IGatewayStatus {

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
            mLog.d(TAG, "onCmdSuccess(), gatewayCmdEnum= "+gatewayCmdEnum.toString());
            switch (gatewayCmdEnum) {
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
        public void onDeviceStatusChanged(IJswSubDevice jswSubDevice, SubDeviceStatusEnum subDeviceStatusEnum) {

        }
    }
}
