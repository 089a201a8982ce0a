/*
 * Lets the user choose the language of the gateway's push notification texts and saves that choice
 * to the gateway. The fragment is itself the gateway status listener: initSubLayout registers it,
 * requests the stored language, and at once posts GET_DATA so showLayout builds one checkmark row
 * per language from the language ID the gateway object currently holds. When the gateway later
 * reports GET_PUSH_STRING_LANGUAGE as successful, dataHandler applies the fetched ID to the rows
 * again. Tapping a row only changes pushStringLanguageID and the checkmarks; Save sends that ID
 * and closes the screen.
 */
package valrario.abus.com.valrario.advanced_settings;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.fenvarel.enums.DeviceArmTypeEnum;
import com.fenvarel.enums.GatewayCmdEnum;
import com.fenvarel.enums.GeneralResultEnum;
import com.fenvarel.enums.PushStringLanguageEnum;
import com.fenvarel.enums.SubDeviceStatusEnum;
import com.fenvarel.ifaces.IJswSubDevice;

import java.util.ArrayList;

import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.actionbar.ActionBarNormal;
import valrario.abus.com.valrario.basic.UnitViewBundle;
import valrario.abus.com.valrario.basic.UnitViewFragment;
import valrario.abus.com.valrario.jswlibs.DeviceMaster;
import valrario.abus.com.valrario.jswlibs.GatewayMaster;
import valrario.abus.com.valrario.tools.MLog;
import valrario.abus.com.valrario.tools.Tools;

public class AdvancedNotificationsUseLanguageFragment extends UnitViewFragment implements GatewayMaster.IGatewayStatus {
	private MLog mLog =new MLog(true,true);
    private final String TAG=getClass().getSimpleName() + "@" +Integer.toHexString(hashCode());
    /**
     * what codes for dataHandler; gateway callbacks and clicks post these so UI work runs on the
     * handler's thread.
     */
    private final int SAVE_DATA=0,GET_DATA=1,HANDLE_GET_PUSH_STRING_LANGUAGE=2;
	/**
	 * The selected language ID; updatePushStringLanguageUI sets it and saveData sends it.
	 */
	private int pushStringLanguageID;
	/**
	 * Group header whose card list holds the language rows in the order showLayout adds them.
	 */
	UnitViewBundle pushStringLanguage;
	@Override
    protected void initSubLayout(View convertView) {
        // Registered before getData so the reply to the fetch reaches onCmdSuccess.
        if (Tools.getInstance().gatewayMasterCheck())
            DeviceMaster.gatewayMaster.setiGatewayStatus(this);
        setActionbar(convertView);
        getData();
    }
	private void saveData(){
        // The ID is sent only when a gateway exists; either way the screen then closes.
        if (DeviceMaster.gatewayMaster != null && DeviceMaster.gatewayMaster.getGateway() != null)
		    DeviceMaster.gatewayMaster.getGateway().setPushStringLanguage(pushStringLanguageID);
		// Closes right after sending rather than waiting for the gateway to confirm.
		activity.onBackPressed();
	}
	private void getData(){
        // The fetch does not wait for the reply; the answer arrives later through onCmdSuccess.
        if (DeviceMaster.gatewayMaster != null && DeviceMaster.gatewayMaster.getGateway() != null)
		    DeviceMaster.gatewayMaster.getGateway().fetchPushStringLanguage();
        // The rows are built straight away from the ID the gateway object already holds, and the
        // fetched value is applied later through HANDLE_GET_PUSH_STRING_LANGUAGE.
        dataHandler.sendEmptyMessage(GET_DATA);
	}
	private void showLayout(){
		// Every row created below is added under this header, which updatePushStringLanguageUI
		// indexes into.
		pushStringLanguage =getNewUnitView(1, "" +getResString(R.string.Feature7_Language));

		UnitViewBundle.CardViewBundle German = getNewCardView(0, "" +getResString(R.string.Feature7_German),pushStringLanguage);
        German.card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
        // A tap only marks the row and records its ID; nothing is sent until Save.
        German.card.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				updatePushStringLanguageUI(PushStringLanguageEnum.LAN_ID_GERMAN);
			}
		});
		UnitViewBundle.CardViewBundle English = getNewCardView(1, "" +getResString(R.string.Feature7_English),pushStringLanguage);
        English.card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
        English.card.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				updatePushStringLanguageUI(PushStringLanguageEnum.LAN_ID_ENGLISH);
			}
		});
		UnitViewBundle.CardViewBundle French = getNewCardView(1, "" +getResString(R.string.Feature7_French),pushStringLanguage);
        French.card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
        French.card.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				updatePushStringLanguageUI(PushStringLanguageEnum.LAN_ID_FRENCH);

			}
		});
		UnitViewBundle.CardViewBundle Dutch = getNewCardView(1, "" +getResString(R.string.Feature7_Dutch),pushStringLanguage);
        Dutch.card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
        Dutch.card.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				updatePushStringLanguageUI(PushStringLanguageEnum.LAN_ID_DUTCH);

			}
		});
		UnitViewBundle.CardViewBundle Danish = getNewCardView(1, "" +getResString(R.string.Feature7_Danish),pushStringLanguage);
        Danish.card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
        Danish.card.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				updatePushStringLanguageUI(PushStringLanguageEnum.LAN_ID_DANISH);

			}
		});
		UnitViewBundle.CardViewBundle Swedish = getNewCardView(1, "" +getResString(R.string.Feature7_Swedish),pushStringLanguage);
        Swedish.card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
        Swedish.card.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				updatePushStringLanguageUI(PushStringLanguageEnum.LAN_ID_SWEDISH);

			}
		});
		UnitViewBundle.CardViewBundle Italian = getNewCardView(1, "" +getResString(R.string.Feature7_Italian),pushStringLanguage);
        Italian.card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
        Italian.card.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				updatePushStringLanguageUI(PushStringLanguageEnum.LAN_ID_ITALIAN);

			}
		});
		UnitViewBundle.CardViewBundle Spanish = getNewCardView(1, "" +getResString(R.string.Feature7_Spanish),pushStringLanguage);
        Spanish.card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
        Spanish.card.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				updatePushStringLanguageUI(PushStringLanguageEnum.LAN_ID_SPANISH);

			}
		});
        // Marks the gateway's current language once all rows exist, since the lookup needs the
        // full card list.
        if (DeviceMaster.gatewayMaster != null && DeviceMaster.gatewayMaster.getGateway() != null)
            updatePushStringLanguageUI(DeviceMaster.gatewayMaster.getGateway().getPushStringLanguageID());
	}
	private void updatePushStringLanguageUI(PushStringLanguageEnum languageEnum){
		// Before showLayout has run there are no rows, so the selection is not recorded either.
		if(pushStringLanguage ==null) return;
		pushStringLanguageID =languageEnum.getID();
		// Every checkmark is hidden first, so exactly one row stays marked afterward.
		for(int i=0;i< pushStringLanguage.cardViewList.size();i++){
			pushStringLanguage.cardViewList.get(i).card.getRightButton().setVisibility(View.INVISIBLE);
		}
		// The row is found at getID()-1, so an ID of 1 marks the first row added (German) and an
		// ID of 2 the second (English); the enum IDs must follow the order of the rows in
		// showLayout.
		pushStringLanguage.cardViewList.get(languageEnum.getID()-1).card.getRightButton().setVisibility(View.VISIBLE);
	}

    private String getResString(int id){
        return activity.getResources().getString(id);
    }
    @Override
    protected void setActionbar(View convertView){
    	actionBar = (ActionBarNormal)convertView.findViewById(R.id.actionBar);
    	actionBar.setTitle(""+getResString(R.string.Feature7_Language));
    	actionBar.setActionbarButtonClickListener(this);
    	actionBar.setBtnLeft(R.drawable.ic_titlebar_back);
        actionBar.setTextRight(activity.getResources().getString(R.string.save));
        actionBar.getTvRight().setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			// Queued, so saveData runs after this click handler returns and closes the
    			// screen itself.
    			dataHandler.sendEmptyMessage(SAVE_DATA);
    		}
    	});
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters this fragment so gateway callbacks no longer reach it after destruction.
        if (Tools.getInstance().gatewayMasterCheck())
            DeviceMaster.gatewayMaster.setiGatewayStatus(null);
    }
	@Override
	public void onActionbarLeftButtonClick() {
        activity.onBackPressed();
	}
	@Override
	public void onDeviceStatusChanged(IJswSubDevice mSubDevice,
			SubDeviceStatusEnum type) {
	}
	@Override
	public void onAlarmOn() {
	}
	@Override
	public void onArmStatusChanged(DeviceArmTypeEnum type) {
	}
	/**
	 * Gateway command results arrive here; only three commands are acted on.
	 */
	@Override
	public void onCmdSuccess(GatewayCmdEnum gatewayCmd) {
        mLog.d(this,"OnSUccess "+gatewayCmd.toString());
		switch(gatewayCmd){
			// After a set succeeds the language is fetched again, so the gateway object holds the
			// stored value.
			case SET_PUSH_STRING_LANGUAGE:
                if (DeviceMaster.gatewayMaster != null && DeviceMaster.gatewayMaster.getGateway() != null)
				    DeviceMaster.gatewayMaster.getGateway().fetchPushStringLanguage();
				break;
			// The result is posted to dataHandler instead of touching the views from this
			// callback.
			case GET_PUSH_STRING_LANGUAGE:
                dataHandler.sendEmptyMessage(HANDLE_GET_PUSH_STRING_LANGUAGE);
				break;
            // Closes the screen when a notification save succeeds.
            case SET_NOTIFICATION:
                activity.onBackPressed();
                break;
		}
	}
	@Override
	public void onCmdFail(GatewayCmdEnum gatewayCmd, GeneralResultEnum result) {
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
                // Applies the language ID just fetched from the gateway to the rows that are
                // already shown.
                case HANDLE_GET_PUSH_STRING_LANGUAGE:
                    if (DeviceMaster.gatewayMaster != null && DeviceMaster.gatewayMaster.getGateway() != null)
                        updatePushStringLanguageUI(DeviceMaster.gatewayMaster.getGateway().getPushStringLanguageID());
                    break;
            }
        }
    };
}
