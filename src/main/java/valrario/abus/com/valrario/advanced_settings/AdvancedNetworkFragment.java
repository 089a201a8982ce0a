/*
 * Edits the gateway's network settings through a DHCP switch and four IPv4 text fields for
 * address, subnet mask, default gateway and DNS server. onResume asks the gateway for its current
 * JswGatewayNetInfo with this fragment as listener, and OnGatewayNetInfo stores it and fills the
 * views on the UI thread. Text watchers write each edit straight into that stored object, and Save
 * copies the DHCP switch into it and sends it to the gateway. The screen closes when onCmdSuccess
 * reports SET_NETWORK and shows a toast when onCmdFail does; these arrive because the fragment
 * registers as gateway status listener in initSubLayout and unregisters in onDestroy.
 */
package valrario.abus.com.valrario.advanced_settings;

import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.fenvarel.enums.DeviceArmTypeEnum;
import com.fenvarel.enums.GatewayCmdEnum;
import com.fenvarel.enums.GeneralResultEnum;
import com.fenvarel.enums.SubDeviceStatusEnum;
import com.fenvarel.ifaces.IJswSubDevice;
import com.fenvarel.ifaces.OnGatewayNetInfoListener;
import com.fenvarel.info.JswGatewayNetInfo;

import java.util.ArrayList;

import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.actionbar.ActionBarNormal;
import valrario.abus.com.valrario.basic.UnitViewBundle;
import valrario.abus.com.valrario.basic.UnitViewFragment;
import valrario.abus.com.valrario.jswlibs.DeviceMaster;
import valrario.abus.com.valrario.jswlibs.GatewayMaster;
import valrario.abus.com.valrario.tools.MLog;
import valrario.abus.com.valrario.tools.MessageTools;
import valrario.abus.com.valrario.tools.Tools;

public class AdvancedNetworkFragment extends UnitViewFragment implements OnGatewayNetInfoListener, GatewayMaster.IGatewayStatus {

    private MLog mLog = new MLog(true, true);
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());

    /**
     * Null until the gateway first answers; the text watchers and Save skip all writes while it is
     * null.
     */
    private JswGatewayNetInfo netInfo = null;
    private boolean modified = false;

    @Override
    protected void initSubLayout(View rootView) {
        // Registration only happens when gatewayMasterCheck passes; onDestroy uses the same check
        // before unregistering.
        if (Tools.getInstance().gatewayMasterCheck())
            DeviceMaster.gatewayMaster.setiGatewayStatus(this);
        setActionbar(rootView);
        inputLayout(rootView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the status listener so SET_NETWORK results are no longer delivered to this
        // fragment after it is destroyed.
        if (Tools.getInstance().gatewayMasterCheck())
            DeviceMaster.gatewayMaster.setiGatewayStatus(null);
    }

    UnitViewBundle.CardViewBundle dhcpBundle;
    UnitViewBundle.CardViewBundle ipBundle;
    UnitViewBundle.CardViewBundle subBundle;
    UnitViewBundle.CardViewBundle gatewayBundle;
    UnitViewBundle.CardViewBundle dnsBundle;

    /**
     * Builds the DHCP card and the four address cards in display order, and attaches the watchers
     * before any gateway data has arrived, which is why each watcher tests netInfo for null.
     */
    private void inputLayout(View rootView) {
        UnitViewBundle newText = getNewUnitView(0, "");
        newText.getTextTitle().setVisibility(View.GONE);
        newText.main.setPadding(0, 0, 0, 0);

        //DHCP
        dhcpBundle = getNewCardView(0, getStringRes(R.string.DHCP), newText);
        dhcpBundle.card.getRightButton().setVisibility(View.GONE);
        dhcpBundle.card.getSwitchRight().setVisibility(View.VISIBLE);
        dhcpBundle.card.getSwitchRight().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // DHCP on turns the manual fields off; enableIpSetting(false) also empties them,
                // and each emptied field's watcher then writes an empty string into netInfo if it
                // is loaded.
                enableIpSetting(!b);
            }
        });
        //IP Address
        newText = getNewUnitView(0, getStringRes(R.string.IP_Address));
        ipBundle = getNewCardView(1, "000.000.000.000", newText);
        ipBundle.card.getRightButton().setVisibility(View.GONE);
        ipBundle.card.getTvRight().setVisibility(View.GONE);
        ipBundle.card.getEditText().setVisibility(View.VISIBLE);
        ipBundle.card.getEditText().setHint("000.000.000.000");
        // The phone keypad offers digits and punctuation; the filter installed next decides which
        // characters are accepted.
        ipBundle.card.getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
        setTextIpTpye(ipBundle.card.getEditText());
        ipBundle.card.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Also fires when OnGatewayNetInfo or enableIpSetting set the text, so netInfo
                // always holds what the field shows.
                if (netInfo != null) {
                    // Reads the whole field rather than the changed part, so each keystroke
                    // replaces the stored address with the full current text.
                    netInfo.setIp(ipBundle.card.getEditText().getText().toString());
                    modified = true;
                }
            }
        });

        //Subnet Mask
        newText = getNewUnitView(0, getStringRes(R.string.Subnet_Mask));
        subBundle = getNewCardView(1, "000.000.000.000", newText);
        subBundle.card.getRightButton().setVisibility(View.GONE);
        subBundle.card.getTvRight().setVisibility(View.GONE);
        subBundle.card.getEditText().setVisibility(View.VISIBLE);
        subBundle.card.getEditText().setHint("000.000.000.000");
        subBundle.card.getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
        setTextIpTpye(subBundle.card.getEditText());
        subBundle.card.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (netInfo != null) {
                    netInfo.setMask(subBundle.card.getEditText().getText().toString());
                    modified = true;
                }
            }
        });

        //Default Gateway
        newText = getNewUnitView(0, getStringRes(R.string.Gateway));
        gatewayBundle = getNewCardView(1, "000.000.000.000", newText);
        gatewayBundle.card.getRightButton().setVisibility(View.GONE);
        gatewayBundle.card.getTvRight().setVisibility(View.GONE);
        gatewayBundle.card.getEditText().setVisibility(View.VISIBLE);
        gatewayBundle.card.getEditText().setHint("000.000.000.000");
        gatewayBundle.card.getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
        setTextIpTpye(gatewayBundle.card.getEditText());
        gatewayBundle.card.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (netInfo != null) {
                    netInfo.setGateway(gatewayBundle.card.getEditText().getText().toString());
                    modified = true;
                }
            }
        });


        //DNS Server
        newText = getNewUnitView(0, getStringRes(R.string.DNS_Server));
        dnsBundle = getNewCardView(1, "000.000.000.000", newText);
        dnsBundle.card.getRightButton().setVisibility(View.GONE);
        dnsBundle.card.getTvRight().setVisibility(View.GONE);
        dnsBundle.card.getEditText().setVisibility(View.VISIBLE);
        dnsBundle.card.getEditText().setHint("000.000.000.000");
        dnsBundle.card.getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
        setTextIpTpye(dnsBundle.card.getEditText());

        dnsBundle.card.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (netInfo != null) {
                    netInfo.setDns(dnsBundle.card.getEditText().getText().toString());
                    modified = true;
                }
            }
        });
    }

    /**
     * Looks up a string resource through the host activity.
     */
    private String getStringRes(int id) {
        return activity.getResources().getString(id);
    }

    @Override
    protected void setActionbar(View rootView) {
        actionBar = (ActionBarNormal) rootView.findViewById(R.id.actionBar);
        actionBar.setTitle(getStringRes(R.string.Network_Setup));
        actionBar.setActionbarButtonClickListener(this);
        actionBar.setBtnLeft(R.drawable.ic_titlebar_back);
        actionBar.setTextRight(getStringRes(R.string.save));
        actionBar.getTvRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing to save until the gateway has sent its network info
                if (netInfo != null) {
                    // The DHCP flag is taken from the switch only at save time; the text fields
                    // were already copied into netInfo by their watchers.
                    netInfo.setDHCP(dhcpBundle.card.getSwitchRight().isChecked());
                    if (DeviceMaster.gatewayMaster != null && DeviceMaster.gatewayMaster.getGateway() != null) {
                        // The screen stays open here; the outcome comes back through onCmdSuccess
                        // or onCmdFail.
                        DeviceMaster.gatewayMaster.getGateway().setGatewayNetInfo(netInfo);
                        return;
                    }
                }
                // Goes back only when nothing was sent. Otherwise the SET_NETWORK result decides.
                activity.onBackPressed();
            }
        });
    }

    @Override
    public void onActionbarLeftButtonClick() {
        activity.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen reloads the gateway's values and
        // replaces any unsaved edits.
        if (DeviceMaster.gatewayMaster != null && DeviceMaster.gatewayMaster.getGateway() != null) {
            // Passing this fragment makes the gateway answer through OnGatewayNetInfo.
            DeviceMaster.gatewayMaster.getGateway().getGatewayNetInfo(this);
        }
    }

    /**
     * These status callbacks are required by GatewayMaster.IGatewayStatus; only the command
     * results further down matter on this screen.
     */
    @Override
    public void getSubDeviceList(ArrayList<IJswSubDevice> list) {

    }

    @Override
    public void onDoorOpen() {

    }

    @Override
    public void onAlarmOn() {

    }

    @Override
    public void onDeviceStatusChanged(IJswSubDevice device, SubDeviceStatusEnum subDeviceStatusEnum) {

    }

    @Override
    public void onArmStatusChanged(DeviceArmTypeEnum deviceArmTypeEnum) {

    }

    @Override
    public void onDisconnect(GeneralResultEnum generalResultEnum) {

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

    /**
     * With true, enables the four fields and colours them blue. With false, clears the text first,
     * while the fields are still editable, then disables and greys them; clearing triggers the
     * watchers, so a loaded netInfo ends up with empty address, mask, gateway and DNS values.
     */
    private void enableIpSetting(boolean enable) {
        if (enable) {
            ipBundle.card.getEditText().setEnabled(true);
            subBundle.card.getEditText().setEnabled(true);
            gatewayBundle.card.getEditText().setEnabled(true);
            dnsBundle.card.getEditText().setEnabled(true);

            ipBundle.card.getEditText().setTextColor(activity.getResources().getColor(R.color.abus_blue));
            subBundle.card.getEditText().setTextColor(activity.getResources().getColor(R.color.abus_blue));
            gatewayBundle.card.getEditText().setTextColor(activity.getResources().getColor(R.color.abus_blue));
            dnsBundle.card.getEditText().setTextColor(activity.getResources().getColor(R.color.abus_blue));

        } else {
            ipBundle.card.getEditText().setText("");
            subBundle.card.getEditText().setText("");
            gatewayBundle.card.getEditText().setText("");
            dnsBundle.card.getEditText().setText("");

            ipBundle.card.getEditText().setEnabled(false);
            subBundle.card.getEditText().setEnabled(false);
            gatewayBundle.card.getEditText().setEnabled(false);
            dnsBundle.card.getEditText().setEnabled(false);

            ipBundle.card.getEditText().setTextColor(activity.getResources().getColor(R.color.abus_gray));
            subBundle.card.getEditText().setTextColor(activity.getResources().getColor(R.color.abus_gray));
            gatewayBundle.card.getEditText().setTextColor(activity.getResources().getColor(R.color.abus_gray));
            dnsBundle.card.getEditText().setTextColor(activity.getResources().getColor(R.color.abus_gray));
        }
    }

    @Override
    public void OnGatewayNetInfo(final JswGatewayNetInfo netInfoGet) {
        // A null answer is ignored, so any earlier netInfo stays in use.
        if (netInfoGet == null) return;
        netInfo = netInfoGet;
        mLog.d(this, "OnGatewayNetInfo DHCP=" + netInfo.isDHCP());
        mLog.d(this, "OnGatewayNetInfo ip=" + netInfo.getIp());

        // The views are only touched on the UI thread, since this callback is handed off with
        // runOnUiThread rather than updating them directly.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // setChecked only runs the DHCP listener when the state actually changes, so
                // enableIpSetting is also called explicitly at the end.
                dhcpBundle.card.getSwitchRight().setChecked(netInfo.isDHCP());
                if (!netInfo.isDHCP()) {
                    // Setting the texts runs the watchers, which write the same values back into
                    // netInfo.
                    ipBundle.card.getEditText().setText(netInfo.getIp());
                    subBundle.card.getEditText().setText(netInfo.getMask());
                    gatewayBundle.card.getEditText().setText(netInfo.getGateway());
                    dnsBundle.card.getEditText().setText(netInfo.getDns());
                } else {
                    // With DHCP on, the fields are emptied and the watchers store empty strings in
                    // netInfo, so Save sends empty address values alongside DHCP true.
                    ipBundle.card.getEditText().setText("");
                    subBundle.card.getEditText().setText("");
                    gatewayBundle.card.getEditText().setText("");
                    dnsBundle.card.getEditText().setText("");
                }
                // Runs after the texts are set; for DHCP true it clears them again and disables
                // the fields, for DHCP false it enables them with the loaded values kept.
                enableIpSetting(!netInfo.isDHCP());
            }
        });
    }

    @Override
    public void onCmdSuccess(GatewayCmdEnum gatewayCmdEnum) {
        mLog.d(this, "OnSUccess " + gatewayCmdEnum.toString());
        // Only a successful SET_NETWORK closes the screen; success of any other command is just
        // logged.
        if (GatewayCmdEnum.SET_NETWORK == gatewayCmdEnum) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.onBackPressed();
                }
            });
        }
    }

    @Override
    public void onCmdFail(GatewayCmdEnum gatewayCmdEnum, GeneralResultEnum generalResultEnum) {
        // On a failed SET_NETWORK the screen stays open with the edits in place, so Save can be
        // tried again.
        if (GatewayCmdEnum.SET_NETWORK == gatewayCmdEnum) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MessageTools.showToastBlackBG(activity, activity.getString(R.string.setting_fail));
                }
            });
        }
    }

    /**
     * Installs a filter that only accepts IPv4 text as it is being typed.
     */
    private void setTextIpTpye(EditText et) {

        // Only lets through partial IPv4 input whose parts do not exceed 255
        InputFilter MAC_ADDRESS_FILTER = new InputFilter() {
            // Builds the text the field would hold after the edit: the old text up to dstart, the
            // inserted characters, then the old text from dend; for example typing 8 at the end of
            // 192.16 gives 192.168.
            public CharSequence filter(CharSequence src, int start, int end, Spanned dst, int dstart, int dend) {
                // An edit that inserts nothing, such as a deletion, is always let through.
                if (end <= start)
                    return null;

                String result = dst.toString().substring(0, dstart) + src.subSequence(start, end) + dst.toString().substring(dend);
                if (!result.matches("^\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3})?)?)?)?)?)?")) {
                    return "";
                } else {
                    // split drops the trailing empty part, so 10. gives only 10 and
                    // Integer.valueOf never receives an empty string.
                    String[] splits = result.split("\\.");
                    for (int i = 0; i < splits.length; i++) {
                        // Three-digit groups pass the pattern, so this catches values above 255:
                        // after 192.25, typing 9 would give 259 and the keystroke is dropped.
                        if (Integer.valueOf(splits[i]) > 255) {
                            return "";
                        }
                    }
                }
                // Returning null keeps the edit exactly as typed.
                return null;
            }
        };
        // setFilters replaces any filters the field already had with this single filter.
        InputFilter[] filters = new InputFilter[1];
        filters[0] = MAC_ADDRESS_FILTER;
        et.setFilters(filters);

    }
}
