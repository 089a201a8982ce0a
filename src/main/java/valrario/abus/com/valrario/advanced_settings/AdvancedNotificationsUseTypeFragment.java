/*
 * Shows eleven notification types as tappable cards with checkmarks and sends the chosen set to
 * the gateway. Loading is a chain of steps. initSubLayout registers the fragment for gateway
 * status callbacks and calls getData. getData's fetch callback requests the push selection and
 * posts GET_DATA so showLayout builds the cards, and a later GET_PUSH_SELECTION success posts a
 * message that ticks the cards from the fetched values. All selection state lives in the static
 * int array JswNotificationInfo.pushSelectionSettingArray: card taps edit it in place and saveData
 * hands it to setPushSelection. Gateway callbacks reach the views through dataHandler messages,
 * and onDestroy removes the registration.
 */
package valrario.abus.com.valrario.advanced_settings;

import android.os.Handler;
import android.os.Message;
import android.view.View;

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
import valrario.abus.com.valrario.objects.CusRelativeLayout;
import valrario.abus.com.valrario.tools.MLog;
import valrario.abus.com.valrario.tools.Tools;

/**
 * The fragment is its own gateway status listener, so while it is registered, command results for
 * this screen arrive in onCmdSuccess.
 */
public class AdvancedNotificationsUseTypeFragment extends UnitViewFragment implements GatewayMaster.IGatewayStatus {

    private MLog mLog = new MLog(true, true);
    private final String TAG = this.getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());


    public AdvancedNotificationsUseTypeFragment() {
        // Required empty public constructor
    }


    @Override
    protected void initSubLayout(View mainView) {

        // Registering here routes later command results, including the fetched push selection, to
        // onCmdSuccess; onDestroy undoes it under the same check.
        if (Tools.getInstance().gatewayMasterCheck()) {
            DeviceMaster.gatewayMaster.setiGatewayStatus(this);
        }
        setActionbar(mainView);
        // getData runs after setActionbar, so the Save button already exists before any data
        // arrives; tapping it early sends whatever the static array holds at that moment.
        getData();


    }

    /**
     * Message codes for dataHandler; each what value selects one UI step in handleMessage.
     */
    private final int SAVE_DATA = 0, GET_DATA = 1;
    private final int HANDLE_GET_PUSH_SELECTION = 3;
    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * creates the fragment; gateway callbacks post here so that view work runs on that thread
     * rather than on the callback's thread.
     */
    Handler dataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case SAVE_DATA:
                    saveData();
                    break;
                case GET_DATA:
                    showLayout();
                    break;
                case HANDLE_GET_PUSH_SELECTION:
                    // Reads the shared static array instead of a message payload, so it shows
                    // whatever values the array holds when the message is handled.
                    updatePushSelectionUI(JswNotificationInfo.pushSelectionSettingArray);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Pushes the whole static array to the gateway and then leaves the screen at once, without
     * waiting for the SET_PUSH_SELECTION result; with no gateway, nothing is sent but the screen
     * still closes.
     */
    private void saveData() {
        if (DeviceMaster.gatewayMaster != null && DeviceMaster.gatewayMaster.getGateway() != null) {
            DeviceMaster.gatewayMaster.getGateway().setPushSelection(JswNotificationInfo.pushSelectionSettingArray);
        }
        activity.onBackPressed();
    }

    JswNotificationInfo jswNotificationInfo;

    /**
     * With no gateway nothing happens, and the screen gets no cards, because showLayout only runs
     * from this callback's GET_DATA message.
     */
    private void getData() {
        if (DeviceMaster.gatewayMaster != null && DeviceMaster.gatewayMaster.getGateway() != null) {
            DeviceMaster.gatewayMaster.getGateway().fetchNotificationInfo(new OnGatewayNotificationListener() {
                @Override
                public void onNotificationInfo(JswNotificationInfo jswNotificationInfo) {
                    // Needs the qualified form because the parameter shadows the field of the same
                    // name.
                    AdvancedNotificationsUseTypeFragment.this.jswNotificationInfo = jswNotificationInfo;
                    // Starts a separate request whose outcome comes back through onCmdSuccess as
                    // GET_PUSH_SELECTION, not through this listener.
                    DeviceMaster.gatewayMaster.getGateway().fetchPushSelection();
                    // The cards are built through the handler rather than inside this callback, so
                    // view creation runs on the handler's thread.
                    dataHandler.sendEmptyMessage(GET_DATA);
                }
            });
        }
    }

    UnitViewBundle pushSelection;

    private void showLayout() {

        // Empties the earlier bundle's container, so a repeated GET_DATA does not stack a second
        // copy of the cards.
        if (pushSelection != null) {
            pushSelection.main.removeAllViews();

        }
        pushSelection = getNewUnitView(2, getResString(R.string.Feature6_Use_Notification_Type));
        // The eleven cards are added in the same order as the array indexes their click listeners
        // use, 0 for this card up to 10 for the last, and updatePushSelectionUI looks cards up by
        // that same index. Each card starts with its checkmark hidden, whatever the array holds,
        // until updatePushSelectionUI applies the values.
        UnitViewBundle.CardViewBundle arm = getNewCardView(1, getResString(R.string.Feature6_Arm), pushSelection);
        arm.card.getRightButton().setVisibility(View.INVISIBLE);
        arm.card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
        arm.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // v is the clicked card itself, hence the cast to reach its checkmark. A 0 in
                // element 0 becomes 1 and shows the checkmark; any other value becomes 0 and hides
                // it. For example, one tap on 0 gives 1 and a second tap gives 0 again. Nothing is
                // sent to the gateway until Save.
                if (JswNotificationInfo.pushSelectionSettingArray[0] == 0) {//false
                    JswNotificationInfo.pushSelectionSettingArray[0] = 1;
                    ((CusRelativeLayout) v).getRightButton().setVisibility(View.VISIBLE);
                } else {//true
                    JswNotificationInfo.pushSelectionSettingArray[0] = 0;
                    ((CusRelativeLayout) v).getRightButton().setVisibility(View.INVISIBLE);
                }
            }
        });
        // Same toggle as the first card, on element 1; the cards below repeat it for elements 2 to
        // 10.
        UnitViewBundle.CardViewBundle internalArm = getNewCardView(1, getResString(R.string.Feature6_Internal_Arm), pushSelection);
        internalArm.card.getRightButton().setVisibility(View.INVISIBLE);
        internalArm.card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
        internalArm.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (JswNotificationInfo.pushSelectionSettingArray[1] == 0) {//false
                    JswNotificationInfo.pushSelectionSettingArray[1] = 1;
                    ((CusRelativeLayout) v).getRightButton().setVisibility(View.VISIBLE);
                } else {//true
                    JswNotificationInfo.pushSelectionSettingArray[1] = 0;
                    ((CusRelativeLayout) v).getRightButton().setVisibility(View.INVISIBLE);
                }
            }
        });
        UnitViewBundle.CardViewBundle disarm = getNewCardView(1, getResString(R.string.Feature6_Disarm), pushSelection);
        disarm.card.getRightButton().setVisibility(View.INVISIBLE);
        disarm.card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
        disarm.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (JswNotificationInfo.pushSelectionSettingArray[2] == 0) {//false
                    JswNotificationInfo.pushSelectionSettingArray[2] = 1;
                    ((CusRelativeLayout) v).getRightButton().setVisibility(View.VISIBLE);
                } else {//true
                    JswNotificationInfo.pushSelectionSettingArray[2] = 0;
                    ((CusRelativeLayout) v).getRightButton().setVisibility(View.INVISIBLE);
                }
            }
        });
        UnitViewBundle.CardViewBundle panic = getNewCardView(1, getResString(R.string.Feature6_Panic), pushSelection);
        panic.card.getRightButton().setVisibility(View.INVISIBLE);
        panic.card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
        panic.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (JswNotificationInfo.pushSelectionSettingArray[3] == 0) {//false
                    JswNotificationInfo.pushSelectionSettingArray[3] = 1;
                    ((CusRelativeLayout) v).getRightButton().setVisibility(View.VISIBLE);
                } else {//true
                    JswNotificationInfo.pushSelectionSettingArray[3] = 0;
                    ((CusRelativeLayout) v).getRightButton().setVisibility(View.INVISIBLE);
                }
            }
        });
        UnitViewBundle.CardViewBundle tamper = getNewCardView(1, getResString(R.string.Feature6_Tamper), pushSelection);
        tamper.card.getRightButton().setVisibility(View.INVISIBLE);
        tamper.card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
        tamper.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (JswNotificationInfo.pushSelectionSettingArray[4] == 0) {//false
                    JswNotificationInfo.pushSelectionSettingArray[4] = 1;
                    ((CusRelativeLayout) v).getRightButton().setVisibility(View.VISIBLE);
                } else {//true
                    JswNotificationInfo.pushSelectionSettingArray[4] = 0;
                    ((CusRelativeLayout) v).getRightButton().setVisibility(View.INVISIBLE);
                }
            }
        });
        UnitViewBundle.CardViewBundle alarm = getNewCardView(1, getResString(R.string.Feature6_Alarm), pushSelection);
        alarm.card.getRightButton().setVisibility(View.INVISIBLE);
        alarm.card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
        alarm.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (JswNotificationInfo.pushSelectionSettingArray[5] == 0) {//false
                    JswNotificationInfo.pushSelectionSettingArray[5] = 1;
                    ((CusRelativeLayout) v).getRightButton().setVisibility(View.VISIBLE);
                } else {//true
                    JswNotificationInfo.pushSelectionSettingArray[5] = 0;
                    ((CusRelativeLayout) v).getRightButton().setVisibility(View.INVISIBLE);
                }
            }
        });
        UnitViewBundle.CardViewBundle BatteryLow = getNewCardView(1, getResString(R.string.Feature6_Battery_Low), pushSelection);
        BatteryLow.card.getRightButton().setVisibility(View.INVISIBLE);
        BatteryLow.card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
        BatteryLow.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (JswNotificationInfo.pushSelectionSettingArray[6] == 0) {//false
                    JswNotificationInfo.pushSelectionSettingArray[6] = 1;
                    ((CusRelativeLayout) v).getRightButton().setVisibility(View.VISIBLE);
                } else {//true
                    JswNotificationInfo.pushSelectionSettingArray[6] = 0;
                    ((CusRelativeLayout) v).getRightButton().setVisibility(View.INVISIBLE);
                }
            }
        });
        UnitViewBundle.CardViewBundle GatewayBatteryLow = getNewCardView(1, getResString(R.string.push_selection_Gateway_Battery_Low), pushSelection);
        GatewayBatteryLow.card.getRightButton().setVisibility(View.INVISIBLE);
        GatewayBatteryLow.card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
        GatewayBatteryLow.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (JswNotificationInfo.pushSelectionSettingArray[7] == 0) {//false
                    JswNotificationInfo.pushSelectionSettingArray[7] = 1;
                    ((CusRelativeLayout) v).getRightButton().setVisibility(View.VISIBLE);
                } else {//true
                    JswNotificationInfo.pushSelectionSettingArray[7] = 0;
                    ((CusRelativeLayout) v).getRightButton().setVisibility(View.INVISIBLE);
                }
            }
        });
        UnitViewBundle.CardViewBundle LostSignal = getNewCardView(1, getResString(R.string.Feature6_Lost_Signal), pushSelection);
        LostSignal.card.getRightButton().setVisibility(View.INVISIBLE);
        LostSignal.card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
        LostSignal.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (JswNotificationInfo.pushSelectionSettingArray[8] == 0) {//false
                    JswNotificationInfo.pushSelectionSettingArray[8] = 1;
                    ((CusRelativeLayout) v).getRightButton().setVisibility(View.VISIBLE);
                } else {//true
                    JswNotificationInfo.pushSelectionSettingArray[8] = 0;
                    ((CusRelativeLayout) v).getRightButton().setVisibility(View.INVISIBLE);
                }
            }
        });
        UnitViewBundle.CardViewBundle _24hAlarm = getNewCardView(1, getResString(R.string.Feature6_24h_Alarm), pushSelection);
        _24hAlarm.card.getRightButton().setVisibility(View.INVISIBLE);
        _24hAlarm.card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
        _24hAlarm.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (JswNotificationInfo.pushSelectionSettingArray[9] == 0) {//false
                    JswNotificationInfo.pushSelectionSettingArray[9] = 1;
                    ((CusRelativeLayout) v).getRightButton().setVisibility(View.VISIBLE);
                } else {//true
                    JswNotificationInfo.pushSelectionSettingArray[9] = 0;
                    ((CusRelativeLayout) v).getRightButton().setVisibility(View.INVISIBLE);
                }
            }
        });
        // The final card toggles element 10, so the array these listeners edit needs at least
        // eleven elements.
        UnitViewBundle.CardViewBundle Inevitability = getNewCardView(1, getResString(R.string.Feature6_Inevitability), pushSelection);
        Inevitability.card.getRightButton().setVisibility(View.INVISIBLE);
        Inevitability.card.getRightButton().setImageResource(R.drawable.ic_checkmark_0);
        Inevitability.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (JswNotificationInfo.pushSelectionSettingArray[10] == 0) {//false
                    JswNotificationInfo.pushSelectionSettingArray[10] = 1;
                    ((CusRelativeLayout) v).getRightButton().setVisibility(View.VISIBLE);
                } else {//true
                    JswNotificationInfo.pushSelectionSettingArray[10] = 0;
                    ((CusRelativeLayout) v).getRightButton().setVisibility(View.INVISIBLE);
                }
            }
        });

    }

    /**
     * Sets each card's checkmark from the element at the same index: only a value of exactly 1
     * shows it, and any other value hides it. For example, an array starting 1, 0, 1 ticks the
     * first and third cards and clears the second. It needs pushSelection to have been built by
     * showLayout, and it expects no more elements than cards, since each index is passed straight
     * to cardViewList.get.
     */
    private void updatePushSelectionUI(int[] pushSelectionSetting) {
        for (int i = 0; i < pushSelectionSetting.length; i++) {
            if (pushSelectionSetting[i] == 1) {
                pushSelection.cardViewList.get(i).card.getRightButton().setVisibility(View.VISIBLE);
            } else {
                pushSelection.cardViewList.get(i).card.getRightButton().setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Resolves through the hosting activity's resources, so the fragment must be attached when
     * this is called.
     */
    private String getResString(int resID) {
        return activity.getResources().getString(resID);
    }

    @Override
    protected void setActionbar(View mainView) {
        actionBar = (ActionBarNormal) mainView.findViewById(R.id.actionBar);
        actionBar.setTitle(activity.getResources().getString(R.string.Feature6_Notification_Type));
        // The fragment itself receives the left back button's click, through
        // onActionbarLeftButtonClick.
        actionBar.setActionbarButtonClickListener(this);
        actionBar.setBtnLeft(R.drawable.ic_titlebar_back);
        actionBar.setTextRight(activity.getResources().getString(R.string.save));
        // Save posts SAVE_DATA instead of calling saveData, so saving goes through the same
        // handler queue as the loading steps.
        actionBar.getTvRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataHandler.sendEmptyMessage(SAVE_DATA);
            }
        });


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the registration under the same check used during setup, so gateway status is no
        // longer routed to this fragment after it is destroyed.
        if (Tools.getInstance().gatewayMasterCheck()) {
            DeviceMaster.gatewayMaster.setiGatewayStatus(null);
        }
    }

    @Override
    public void onActionbarLeftButtonClick() {
        // Leaves without saving, but any toggles already made stay in the shared static array.
        activity.onBackPressed();
    }

    /**
     * This and the other empty IGatewayStatus callbacks ignore their events; the screen reacts
     * only to command successes.
     */
    @Override
    public void onDisconnect(GeneralResultEnum generalResultEnum) {

    }

    @Override
    public void onDeviceStatusChanged(IJswSubDevice iJswSubDevice, SubDeviceStatusEnum subDeviceStatusEnum) {

    }

    @Override
    public void onArmStatusChanged(DeviceArmTypeEnum deviceArmTypeEnum) {

    }

    @Override
    public void onCmdSuccess(GatewayCmdEnum gatewayCmdEnum) {
        mLog.d(this, "OnSUccess " + gatewayCmdEnum.toString());
        // SET_NOTIFICATION closes the screen directly from this callback, while GET_PUSH_SELECTION
        // hands its UI update to the handler. Any other command is ignored.
        switch (gatewayCmdEnum) {
            case SET_NOTIFICATION:
                activity.onBackPressed();
                break;
            case GET_PUSH_SELECTION:
                dataHandler.sendEmptyMessage(HANDLE_GET_PUSH_SELECTION);
                break;
            case SET_PUSH_SELECTION:
                if (DeviceMaster.gatewayMaster != null && DeviceMaster.gatewayMaster.getGateway() != null) {
                    // Re-reads the selection after a successful save; that request reports back as
                    // GET_PUSH_SELECTION above, which refreshes the cards from the gateway's
                    // values.
                    DeviceMaster.gatewayMaster.getGateway().fetchPushSelection();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Failures are ignored here. After a failed save the screen has already closed, because
     * saveData does not wait for the result.
     */
    @Override
    public void onCmdFail(GatewayCmdEnum gatewayCmdEnum, GeneralResultEnum generalResultEnum) {

    }

    @Override
    public void onAlarmOn() {

    }

    @Override
    public void onSubDeviceCountChanged() {

    }

    @Override
    public void onDoorOpen() {

    }

    @Override
    public void onDelayExit() {

    }

    @Override
    public void onDelayEntry() {

    }

    @Override
    public void getSubDeviceList(ArrayList<IJswSubDevice> arrayList) {

    }
}
