/*
 * Edits the gateway's SMS notification settings (a key, a phone number and the ISP row) and sends
 * them back to the gateway. initSubLayout registers the status listener and asks the gateway for
 * the current notification info. The reply lands in GatewayNotificationListener, which stores it
 * in mJswNotificationInfo and posts GET_DATA so dataHandler builds the rows through showLayout.
 * Save posts SAVE_DATA; saveData writes the edited fields into that same info object and sends it.
 * The screen closes when the gateway reports SET_NOTIFICATION as successful, and onDestroy
 * unregisters the listener.
 */
package valrario.abus.com.valrario.advanced_settings;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.fenvarel.enums.DeviceArmTypeEnum;
import com.fenvarel.enums.GatewayCmdEnum;
import com.fenvarel.enums.GeneralResultEnum;
import com.fenvarel.enums.SubDeviceStatusEnum;
import com.fenvarel.ifaces.IJswSubDevice;
import com.fenvarel.ifaces.OnGatewayNotificationListener;
import com.fenvarel.info.JswNotificationInfo;

import java.util.ArrayList;

import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.actionbar.ActionBarNormal;
import valrario.abus.com.valrario.basic.UnitViewBundle;
import valrario.abus.com.valrario.basic.UnitViewFragment;
import valrario.abus.com.valrario.jswlibs.DeviceMaster;
import valrario.abus.com.valrario.jswlibs.GatewayMaster;
import valrario.abus.com.valrario.tools.MLog;
import valrario.abus.com.valrario.tools.Tools;

public class AdvancedNotificationsSMSFragment extends UnitViewFragment{
	/**
	 * Shared by the listener, showLayout, the ISP click handler and saveData; it stays null until
	 * the gateway answers the fetch.
	 */
	private JswNotificationInfo mJswNotificationInfo;
	private UnitViewBundle.CardViewBundle cm_telecom;
	/**
	 * These stay null until showLayout runs, so saveData does nothing before the settings have
	 * arrived; etSmsKey also serves as the marker that the rows are already built.
	 */
	private EditText etSmsKey,etSmsNumber;
    private MLog mLog =new MLog(true,true);
    private final String TAG=getClass().getSimpleName() + "@" +Integer.toHexString(hashCode());
    /**
     * what codes for dataHandler; each callback or click posts one so the work runs on the
     * handler's thread.
     */
    private final int SAVE_DATA=0,GET_DATA=1;
    @Override
    protected void initSubLayout(View convertView) {
        // Registered before getData so a command result reported later reaches this screen's
        // listener.
        if (Tools.getInstance().gatewayMasterCheck())
            DeviceMaster.gatewayMaster.setiGatewayStatus(mGatewayStatusListener);
        setActionbar(convertView);
        getData();
    }
	private void saveData(){
		// Nothing is sent if the info was never fetched or the fields were never created.
		if (mJswNotificationInfo == null || etSmsKey == null || etSmsNumber == null) return;
		mJswNotificationInfo.setSmsKey(etSmsKey.getText().toString());
		mJswNotificationInfo.setSmsNumber(etSmsNumber.getText().toString());
        // With no gateway the edits cannot be sent, so the screen just closes.
        if (DeviceMaster.gatewayMaster != null && DeviceMaster.gatewayMaster.getGateway() != null)
		    DeviceMaster.gatewayMaster.getGateway().setNotificationInfo(mJswNotificationInfo);
		else
		    activity.onBackPressed();
		// Asks the parent notifications screen to fetch its data again.
		AdvancedNotificationsFragment.fragment.getData();
	}
	private void getData(){
        // With no gateway no fetch is made, the listener never fires and no rows are built.
        if (DeviceMaster.gatewayMaster != null && DeviceMaster.gatewayMaster.getGateway() != null)
		    DeviceMaster.gatewayMaster.getGateway().fetchNotificationInfo(mGatewayNotificationListener);
	}
	private void showLayout() {
		// The null check makes this build the rows only once, even if GET_DATA is posted more than
		// once.
		if(etSmsKey ==null)
		{
			//sub rows
			UnitViewBundle.CardViewBundle cardView = getNewCardView(0, "0000", getNewUnitView(0, "" + activity.getResources().getString(R.string.key)));
			cardView.card.getRightButton().setVisibility(View.GONE);
			cardView.card.getTvTitle().setVisibility(View.GONE);
			cardView.card.getEditText().setVisibility(View.VISIBLE);
			if(mJswNotificationInfo!=null)
				cardView.card.getEditText().setText(mJswNotificationInfo.getSmsKey());
			// The edit boxes are kept so saveData can read what the user typed.
			etSmsKey = cardView.card.getEditText();

            cardView = getNewCardView(0, "0000", getNewUnitView(0, "" + activity.getResources().getString(R.string.tel)));
            cardView.card.getRightButton().setVisibility(View.GONE);
            cardView.card.getTvTitle().setVisibility(View.GONE);
            cardView.card.getEditText().setVisibility(View.VISIBLE);
            if(mJswNotificationInfo!=null)
                cardView.card.getEditText().setText(mJswNotificationInfo.getSmsNumber());
            etSmsNumber = cardView.card.getEditText();

			// The only ISP row; selecting it sets isp_service to "1" and shows its checkmark.
			cm_telecom = getNewCardView(1, "CM Telecom", getNewUnitView(0, "ISP Provider"));
            cm_telecom.card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
            cm_telecom.card.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mJswNotificationInfo!=null){
						mJswNotificationInfo.setIsp_service("1");
						setRouteUI();
					}
				}
			});
			// The ISP is set to "1" as soon as the rows are built, so a later save carries that
			// value.
			mJswNotificationInfo.setIsp_service("1");
			setRouteUI();
		}
	}
	private void setRouteUI(){
		// The checkmark is shown only once notification info exists.
		if(mJswNotificationInfo == null) return;
        cm_telecom.card.getRightButton().setVisibility(View.VISIBLE);
	}
    private String getResString(int id){
        return activity.getResources().getString(id);
    }
    @Override
    protected void setActionbar(View convertView){
    	actionBar = (ActionBarNormal)convertView.findViewById(R.id.actionBar);
    	actionBar.setTitle("SMS");
    	actionBar.setActionbarButtonClickListener(this);
    	actionBar.setBtnLeft(R.drawable.ic_titlebar_back);
        actionBar.setTextRight(activity.getResources().getString(R.string.save));
        actionBar.getTvRight().setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			// The save is queued, so saveData runs after this click handler has returned. The
    			// gateway's answer closes the screen, or saveData when nothing is sent.
    			dataHandler.sendEmptyMessage(SAVE_DATA);
    		}
    	});
    }
	@Override
	public void onActionbarLeftButtonClick() {
        activity.onBackPressed();
	}
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the registration so gateway callbacks stop reaching this fragment once it is
        // destroyed.
        if (Tools.getInstance().gatewayMasterCheck())
            DeviceMaster.gatewayMaster.setiGatewayStatus(null);
    }
    /**
     * Called with the fetched info; the UI work is posted to dataHandler rather than done in this
     * callback.
     */
    private class GatewayNotificationListener implements OnGatewayNotificationListener{
        @Override
        public void onNotificationInfo(JswNotificationInfo notificationInfo) {
            mJswNotificationInfo=notificationInfo;
            dataHandler.sendEmptyMessage(GET_DATA);
        }
    }
    private class GatewayStatusListener implements GatewayMaster.IGatewayStatus{
        @Override
        public void onDeviceStatusChanged(IJswSubDevice device, SubDeviceStatusEnum type) {
        }

        @Override
        public void onAlarmOn() {
        }

        @Override
        public void onArmStatusChanged(DeviceArmTypeEnum type) {
        }

        /**
         * Only SET_NOTIFICATION is handled; it confirms the save and closes the screen.
         */
        @Override
        public void onCmdSuccess(GatewayCmdEnum cmdEnum) {
            mLog.d(this,"onCmdSuccess "+cmdEnum.toString());
            switch (cmdEnum){
                case SET_NOTIFICATION:
                    activity.onBackPressed();
                    break;
            }
        }

        @Override
        public void onCmdFail(GatewayCmdEnum cmdEnum, GeneralResultEnum result) {
        }

        @Override
        public void onDisconnect(GeneralResultEnum result) {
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
        public void getSubDeviceList(ArrayList<IJswSubDevice> arrayList) {
        }

        @Override
        public void onDoorOpen() {
        }
    }

    /**
     * Created with no Looper argument, so messages run on the thread that created the fragment.
     */
    Handler dataHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case SAVE_DATA:
                    saveData();
                    break;
                case GET_DATA:
                    showLayout();
                    break;
            }
        }
    };
	/**
	 * Built at construction, before initSubLayout registers it with the gateway master.
	 */
	private GatewayStatusListener mGatewayStatusListener=new GatewayStatusListener();
    private GatewayNotificationListener mGatewayNotificationListener=new GatewayNotificationListener();
}
