/*
 * Runs a two-page flow that adds an IP camera to the gateway. Page one takes a camera name and a
 * DID, which is either typed or picked from a LAN search; the search results are filtered,
 * deduplicated into camList and redrawn through updateHandler. Page two takes a security code and
 * a room. On every call, nextPage checks the name and the DID. On page one it moves on only when
 * no paired IPCAM already has that DID, and on page two it calls startPair, which builds a
 * temporary camera from the collected fields and pairs it with the gateway. The fields deviceName,
 * camDid and securityCode are filled by text watchers and read later by nextPage and startPair.
 */
package valrario.abus.com.valrario.add_component;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Toast;

import com.fenvarel.enums.JswP2PDeviceModelEnum;
import com.fenvarel.enums.JswSubDeviceModelEnum;
import com.fenvarel.enums.VendorEnum;
import com.fenvarel.finder.JswDeviceSearchResult;
import com.fenvarel.ifaces.IJswSubDevice;
import com.fenvarel.ifaces.OnDeviceSearchListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import valrario.abus.com.valrario.MainActivity;
import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.basic.UnitViewBundle;
import valrario.abus.com.valrario.jswlibs.DeviceFinder;
import valrario.abus.com.valrario.jswlibs.DeviceMaster;
import valrario.abus.com.valrario.objects.CusRelativeLayout;
import valrario.abus.com.valrario.objects.MProgressDialog;
import valrario.abus.com.valrario.tools.Constant;
import valrario.abus.com.valrario.tools.MLog;
import valrario.abus.com.valrario.tools.MessageTools;
import valrario.abus.com.valrario.tools.PasswordInputFilter;
import valrario.abus.com.valrario.tools.Tools;
import valrario.abus.com.valrario.system.Keys;

public class AddCameraFragment extends AddComponentBasicFragment
{
    private MLog mLog= new MLog(true,true);
    /**
     * The hash suffix tells instances of this fragment apart in the log.
     */
    private final String TAG= this.getClass().getSimpleName()+"@"+Integer.toHexString(hashCode());

    MProgressDialog dialog;
    DeviceFinder finder;
    private String securityCode ="";
    private String camDid = "";
    private DeviceSearchListener mDeviceSearchListener = new DeviceSearchListener();

    /**
     * Bound to the looper of the thread that builds the fragment. Message 0 rebuilds the DID unit
     * from camList, and any other code returns false and is left unhandled.
     */
    Handler updateHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(msg.what==0){
                setDidLayout(did);
                return true;
            }
            return false;
        }
    });
    UnitViewBundle did;
    /**
     * Only updateList adds to this list, so a new search appends to the results of earlier ones.
     */
    List<JswDeviceSearchResult> camList = new ArrayList();

    /**
     * The bundle goes into a static field on the base class, shared by all instances, and is set
     * before the fragment is constructed.
     */
    public static AddComponentBasicFragment getInstance(Bundle bundle){
        AddComponentBasicFragment.bundle = bundle;
        return new AddCameraFragment();
    }

    public AddCameraFragment(){
        mLog.d(TAG, "AddCameraFragment, Constructor");
        // Tells the base class which sub-device model this fragment adds.
        modelEnum= JswSubDeviceModelEnum.IPCAM;
    }

    private void setDidLayout(UnitViewBundle didUnitViewBundle) {
        mLog.d(TAG, "Set Did Layout");

        // Clears the unit first, so each redraw after a search replaces the cards instead of
        // adding to them.
        didUnitViewBundle.main.removeAllViews();

        final UnitViewBundle.CardViewBundle didBundle= getNewCardView(0, "DID", didUnitViewBundle);
        setUnitLayoutDarkStyle(didUnitViewBundle);

        didBundle.card.getTvTitle().setVisibility(View.INVISIBLE);

        didBundle.card.getEditText().setVisibility(View.VISIBLE);
        didBundle.card.getEditText().setHint("DID");
        didBundle.card.getEditText().setHintTextColor(activity.getResources().getColor(R.color.background_gray));
        didBundle.card.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // camDid follows every edit, trimmed; it is upper-cased only later, in nextPage.
                camDid = didBundle.card.getEditText().getText().toString().trim();
            }
        });

        // Adds one tappable card per found camera, in the order camList holds them.
        for(final JswDeviceSearchResult res:camList){
            final String did=res.getDeviceDid();
            mLog.d(TAG, "Set Did cam = "+ did);
            final UnitViewBundle.CardViewBundle item= getNewCardView(0, did, didUnitViewBundle);
            final CusRelativeLayout card= item.card;
            card.getTvTitle().setVisibility(View.VISIBLE);
            card.getTvRight().setVisibility(View.GONE);
            card.getIcon().setVisibility(View.GONE);

            card.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // A tap takes the card's title as the DID and runs the same checks as the next
                    // button, so a camera name is still required first.
                    camDid= item.title;
                    nextPage();
                }
            });
        }

        // The refresh card starts a new search, whose results are merged into the existing
        // camList.
        UnitViewBundle.CardViewBundle item= getNewCardView(0, getString(R.string.research_network), didUnitViewBundle);
        final CusRelativeLayout refresh= item.card;
        refresh.getRightButton().setImageResource(R.drawable.btn_refresh_0);
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLog.d(TAG, "Search LAN");
                startSearchDevices();
            }
        });
    }

    @Override
    protected void page1()
    {
        actionBar.setTitle(activity.getResources().getString(R.string.add_camera));
        main.removeAllViews();

        // Resets the collected values, so coming back to page one starts with empty fields.
        deviceName="";
        camDid="";

        // Row 1: Camera Name
        UnitViewBundle nameBundle = getNewUnitView(0, getString(R.string.camera_name));
        setUnitLayoutDarkStyle(nameBundle);

        final UnitViewBundle.CardViewBundle cardBundle1 = getNewCardView(0, getString(R.string.camera_name), nameBundle);
        // Camera names are capped at 15 characters.
        cardBundle1.card.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
        cardBundle1.card.getTvTitle().setVisibility(View.INVISIBLE);
        cardBundle1.card.getEditText().setVisibility(View.VISIBLE);
        cardBundle1.card.getEditText().setHint(getString(R.string.camera_name));
        cardBundle1.card.getEditText().setHintTextColor(activity.getResources().getColor(R.color.background_gray));
        cardBundle1.card.getRightButton().setVisibility(View.INVISIBLE);

        cardBundle1.card.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                deviceName= cardBundle1.card.getEditText().getText().toString().trim();
            }
        });

        // Row 2: DID
        did = getNewUnitView(0, "DID");
        // Draws the DID unit at once from whatever camList holds now, possibly nothing.
        setDidLayout(did);

        // Row 3: Cancel
        UnitViewBundle cancel= getNewUnitView(0, "");
        setUnitLayoutDarkStyle(cancel);

        final UnitViewBundle.CardViewBundle exitCard= getNewCardView(0, "", cancel);
        exitCard.card.getRightButton().setVisibility(View.INVISIBLE);
        exitCard.card.getTvTitle().setVisibility(View.INVISIBLE);
        exitCard.card.setTvMiddle(getString(R.string.cancel));
        exitCard.card.getTvMiddle().setTextColor(activity.getResources().getColor(R.color.abus_blue));

        exitCard.card.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Cancel is handled by the base class through msgHandler.
                msgHandler.sendEmptyMessage(MSG_CANCEL);
            }
        });
    }

    @Override
    protected void page2()
    {
        // Page two shows the action bar's right text view, which page one leaves as it is.
        actionBar.getTvRight().setVisibility(View.VISIBLE);
        actionBar.setTitle(activity.getResources().getString(R.string.add_camera));

        main.removeAllViews();

        // Row 1: Security Code
        UnitViewBundle nameBundle = getNewUnitView(0, getString(R.string.security_code));
        setUnitLayoutDarkStyle(nameBundle);

        final UnitViewBundle.CardViewBundle cardBundle1 = getNewCardView(0, getString(R.string.security_code), nameBundle);
        cardBundle1.card.getTvTitle().setVisibility(View.INVISIBLE);
        cardBundle1.card.getPasswdText().setVisibility(View.VISIBLE);
        cardBundle1.card.getPasswdText().setHint(getString(R.string.security_code));
        // The maximum length of the security code comes from an integer resource, applied by
        // PasswordInputFilter.
        PasswordInputFilter.putFilter(cardBundle1.card.getPasswdText(), getResources().getInteger(R.integer.cfg_default_camera_security_code_max_length));
        cardBundle1.card.getPasswdText().setHintTextColor(activity.getResources().getColor(R.color.background_gray));
        cardBundle1.card.getRightButton().setVisibility(View.INVISIBLE);

        cardBundle1.card.getPasswdText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                securityCode= cardBundle1.card.getPasswdText().getText().toString().trim();
            }
        });

        // Row 2: Location
        UnitViewBundle locationBundle = getNewUnitView(0, activity.getResources().getString(R.string.location));
        setUnitLayoutDarkStyle(locationBundle);

        // The location starts at the first room entry, and setBundleAndClickListener wires the
        // card to the room picker.
        AddCameraFragment.this.locationBundle = getNewCardView(0, Constant.roomsName[0], locationBundle);
        AddCameraFragment.this.locationBundle.card.setTvRight(Constant.roomsName[0]);
        AddCameraFragment.this.locationBundle.card.setImgIcon(Constant.roomsIcon[0]);

        setBundleAndClickListener(AddCameraFragment.this.locationBundle.card,
                Keys.VALUE_TO_ROOMS_ICON_SELECT,
                activity.getResources().getString(R.string.selectRoom));
    }

    protected void page3(){
        mLog.d(TAG, "Page3");
    }

    public void startSearchDevices(){
        mLog.d(TAG, "startSearchDevices");
        // The progress dialog stays up until OnSearchFinish dismisses it.
        dialog = MProgressDialog.getInstance(activity,
                activity.getResources().getString(R.string.search),
                activity.getResources().getString(R.string.searching), 10);
        dialog.show();

        // A new finder is made for each search, and OnSearchFinish stops it and clears the field.
        finder = new DeviceFinder(activity);
        finder.setFinder(
                JswP2PDeviceModelEnum.JSW_P2P_DEVICE_IPCAM,
                VendorEnum.DEFAULT);

        finder.setOnDeviceSearchListener(mDeviceSearchListener);
        finder.startSearch(10);
    }

    private class DeviceSearchListener implements OnDeviceSearchListener{

        @Override
        public void OnSearchResult(List<JswDeviceSearchResult> result){
            mLog.d(TAG,"OnSearchResult");

            // Filter out invalid DIDs
            JswP2PDeviceModelEnum requiredModel = MainActivity.getAppInstance().getMaster().getModeMaster().isEngineering()
                    ? null : JswP2PDeviceModelEnum.JSW_P2P_DEVICE_IPCAM;
            // Invalid entries are gathered first and removed afterwards with removeAll, so the
            // list is not changed while it is being iterated. The caller's result list itself is
            // shrunk.
            List<JswDeviceSearchResult> filterList = new ArrayList();
            for(JswDeviceSearchResult res: result){
                if(!Tools.checkDidValid(res.getDeviceDid(), requiredModel)){
                    filterList.add(res);
                    mLog.v(TAG, "- filtering "+ res.getDeviceDid());
                }
            }
            result.removeAll(filterList);

            // Merges the filtered results into camList, skipping known or already paired DIDs.
            updateList(camList, result);
        }

        @Override
        public void OnSearchFinish(){
            mLog.d(TAG,"OnSearchFinish");

            for(JswDeviceSearchResult dev : camList){
                mLog.i(TAG, ""+ dev.getDeviceDid());
            }

            // Asks for a redraw through the handler before the dialog is dismissed and the finder
            // stopped.
            updateHandler.sendEmptyMessage(0);

            if (dialog != null && dialog.isShowing()){
                dialog.dismiss();
            }

            finder.stopSearch();
            finder = null;
        }

        @Override
        public void OnSearchFailed(String msg){
            mLog.d(TAG,"OnSearchFailed:" + msg);
        }
    }

    /**
     *    Helper Functions
     */

    // Adds results whose DID is neither already listed nor paired as a camera on the gateway
    private void updateList(List<JswDeviceSearchResult> list, List<JswDeviceSearchResult> update)
    {
        // Worked example: list holds A, update holds A, B, C and B, and the gateway has an IPCAM
        // with DID C. A is skipped as already listed and C as already paired. B is added, and the
        // second B is then skipped because list now contains it. DID matching is a case-sensitive
        // equals.
        int i,j,k;
        for(i=0;i<update.size();i++)
        {
            boolean flag=false;
            for(j=0;j<list.size();j++) {
                if(list.get(j).getDeviceDid().equals(update.get(i).getDeviceDid()))
                {
                    flag=true;break;
                }
            }
            for(k=0;k<DeviceMaster.gatewayMaster.getGateway().getSubDeviceListCount();k++)
            {
                IJswSubDevice subDevice=DeviceMaster.gatewayMaster.getGateway().getSubDevice(k);
                if(subDevice.getType()==JswSubDeviceModelEnum.IPCAM
                        && subDevice.getCamDid().equals(update.get(i).getDeviceDid()))
                {
                    flag=true;break;
                }
            }
            if(flag==false)
            {
                list.add(update.get(i));
            }
        }
    }
    /**
     * Returns at once while isPairing is true, so a repeated tap does not send a second pair
     * request.
     */
    protected void startPair(){
        if(isPairing){
            return;
        }
        isPairing = true;

        // The camera is built from the name, the room string of the chosen icon index, the
        // upper-cased DID and the security code.
        IJswSubDevice ipcam = DeviceMaster.gatewayMaster.getTempIpCam(
                deviceName,
                Tools.toRoomString(iconResourceIndex),
                camDid, securityCode,
                true,true,true,true,true );

        DeviceMaster.gatewayMaster.getGateway().pairSubDevice(ipcam, VendorEnum.DEFAULT);
        mLog.d(TAG, "Pair Camera Device DID= "+camDid);
    }

    @Override
    protected void nextPage()
    {
        mLog.d(TAG, "Cam NextPage(), currentPage= "+currentPage);

        if(TextUtils.isEmpty(deviceName))
        {
            Toast.makeText(activity, getString(R.string.input_device_name), Toast.LENGTH_SHORT).show();
            return;
        }

        // Upper-cases with Locale.ROOT so that, for example, "abcd-123" becomes "ABCD-123"
        // whatever the device locale is, before the validity check and the gateway comparison.
        camDid = camDid.toUpperCase(Locale.ROOT);
        if(TextUtils.isEmpty(camDid))
        {
            Toast.makeText(activity, "Please input DID.", Toast.LENGTH_SHORT).show();
            return;
        }

        // The same model rule as the search filter, read here through the activity's master.
        JswP2PDeviceModelEnum requiredModel = activity.getMaster().getModeMaster().isEngineering()
                ? null : JswP2PDeviceModelEnum.JSW_P2P_DEVICE_IPCAM;
        if(!Tools.checkDidValid(camDid, requiredModel)){
            MessageTools.showToastBlackBG(activity, getString(R.string.invalid_DID) );
            return;
        }

        // The duplicate check runs only when leaving page one; page two goes straight to pairing.
        if(currentPage==1){
            for(int k=0;k<DeviceMaster.gatewayMaster.getGateway().getSubDeviceListCount();k++)
            {
                IJswSubDevice subDevice=DeviceMaster.gatewayMaster.getGateway().getSubDevice(k);
                if(subDevice.getType()==JswSubDeviceModelEnum.IPCAM){
                    mLog.d(TAG, subDevice.getCamDid()+" VS "+camDid);
                }
                // A DID already paired as an IPCAM shows a dialog with only a confirm button, and
                // the flow stays on page one.
                if(subDevice.getType()==JswSubDeviceModelEnum.IPCAM&& subDevice.getCamDid().equals(camDid)){
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(activity);
                    builder1.setMessage(activity.getResources().getString(R.string.dup_camera));
                    builder1.setPositiveButton(activity.getResources().getString(R.string.confirm),
                            new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int id) {}});
                    builder1.show();
                    return;
                }
            }

            // Pre-increment: currentPage becomes 2 before switchPage is called with it.
            switchPage(++currentPage);
        }
        else if(currentPage==2) {
            // By this point the name and DID checks have run again, but the security code is not
            // checked.
            startPair();
        }
    }
}
