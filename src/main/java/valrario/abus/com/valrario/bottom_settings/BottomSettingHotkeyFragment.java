/*
 * Shows the hotkey settings screen: fixed panic and camera cards open their own sub-screens, and
 * hotkey slots 1 to 9 are split between a configured section, named from the gateway's cached map,
 * and a configurable section. Gateways whose firmware version is 218 or higher use the hotkey map;
 * older ones use the zone map. init registers this fragment in static listener fields and asks the
 * gateway for its zone list. Every listener callback posts to reViewHandler, which rebuilds the
 * slot cards. Tapping a configured card opens the editor for its slot, and dragging it right past
 * a third of its width offers to delete it.
 */
package valrario.abus.com.valrario.bottom_settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.fenvarel.info.JswHotKeyInfo;
import com.fenvarel.info.JswZoneInfo;

import java.util.ArrayList;

import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.basic.UnitViewBundle;
import valrario.abus.com.valrario.basic.UnitViewFragment;
import valrario.abus.com.valrario.hotkeys.HotkeysFragment;
import valrario.abus.com.valrario.jswlibs.DeviceMaster;
import valrario.abus.com.valrario.jswlibs.GatewayMaster;
import valrario.abus.com.valrario.objects.CusRelativeLayout;
import valrario.abus.com.valrario.tools.MLog;
import valrario.abus.com.valrario.system.Keys;

public class BottomSettingHotkeyFragment extends UnitViewFragment implements BottomSettingHotkeyHotkeyFragment.IBack, GatewayMaster.IZoneListener, GatewayMaster.IHotKeyListener{
    private MLog mLog = new MLog(true);
    /**
     * The identity hash makes log lines from different instances of this fragment distinguishable.
     */
    private final String TAG = getClass().getSimpleName()+"@"+Integer.toHexString(hashCode());
    UnitViewBundle configured;
    UnitViewBundle configurable;
    /**
     * Holds the slot cards the last rebuild added to the configured section, so the next rebuild
     * removes exactly those and leaves the panic and camera cards in place.
     */
    ArrayList<UnitViewBundle.CardViewBundle> configuredHotkeyView = new ArrayList<>();
    /**
     * Prefix for free slot titles, with a trailing space so that slot 4 reads "Hotkey 4" (in the
     * localized word).
     */
    String title;
    @Override
    protected void init() {
        super.init();
        // These are static fields, so only the most recently initialised instance receives
        // callbacks; onDestroy clears each field only while it still points at this instance.
        BottomSettingHotkeyHotkeyFragment.iBack = this;
        GatewayMaster.iZoneListener = this;
        GatewayMaster.iHotKeyListener = this;
        if(DeviceMaster.gatewayMaster != null && DeviceMaster.gatewayMaster.getGateway() != null){
            // Only requests data; the slot cards are built later, when a listener callback reaches
            // reViewHandler.
            DeviceMaster.gatewayMaster.getGateway().fetchZoneList();
        }
        // Starts with no tracked slot cards, because the first rebuild has nothing of its own to
        // remove.
        configuredHotkeyView.clear();
    }

    @Override
    protected void initSubLayout(View view) {
        title = activity.getResources().getString(R.string.Hotkey) + " ";
        actionBar.setTitle(activity.getResources().getString(R.string.hotkeys));
        actionBar.setBtnLeft(R.drawable.ic_titlebar_back);
        // Section id 0 holds the fixed panic and camera cards plus configured slots; section id 1
        // holds free slots.
        configured = getNewUnitView(0, activity.getResources().getString(R.string.configured_hotkeys));
        // The bundle's "subfragment" value tells subFragmentListener which sub-screen to show.
        getNewCardView(0, activity.getResources().getString(R.string.panic), configured).card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putInt("subfragment", Keys.VALUE_TO_HOTKEYS_PANIC);
                subFragmentListener.subFragmentBundle(bundle);
            }
        });
        getNewCardView(1, activity.getResources().getString(R.string.camera), configured).card.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("subfragment", Keys.VALUE_TO_HOTKEYS_CAMERA);
                subFragmentListener.subFragmentBundle(bundle);
            }
        });
        configurable = getNewUnitView(1, activity.getResources().getString(R.string.configurable_hotkeys));
        // The firmware version string is parsed as an integer. Integer.valueOf throws
        // NumberFormatException if it is not numeric.
        if(Integer.valueOf(DeviceMaster.gatewayMaster.getGateway().getFirmwareVersion()) >= 218){
            if(DeviceMaster.gatewayMaster.getHotkeyInfoMap() == null){
                return;
            }
        }else{
            if(DeviceMaster.gatewayMaster.getZoneInfoMap() == null){
                return;
            }
        }
    }

    @Override
    public void comeBack(int index) {
        // Re-fetches when the hotkey editor returns, so the slot cards reflect what was saved
        // there.
        DeviceMaster.gatewayMaster.getGateway().fetchZoneList();
    }
    @Override
    public void onGetZoneInfo() {
        mLog.d(TAG, "zone onGetZoneInfo()");
        // The rebuild goes through the handler rather than running here, so it happens on the
        // handler's looper thread.
        reViewHandler.sendEmptyMessage(0);
        // The hotkeys screen, if one exists, is told to refresh through its own handler as well.
        if(HotkeysFragment.hotkeysFragment != null){
            HotkeysFragment.hotkeysFragment.handler.sendEmptyMessage(0);
        }
    }

    /**
     * Non-null while a delete dialog has been built for the current drag. A drag that keeps moving
     * past the threshold then cannot open a second dialog.
     */
    AlertDialog.Builder builder;
    Handler reViewHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            mLog.d(TAG, reViewHandler.toString());
            // Removes only the cards this handler added before, then forgets them.
            for(int i = 0; i < configuredHotkeyView.size(); i++){
                configured.main.removeView(configuredHotkeyView.get(i).card);
            }
            configuredHotkeyView.clear();
            // Keeps the first child of the configurable section and removes every later one, so
            // free slot cards are never duplicated across rebuilds.
            if(configurable.main.getChildCount() > 1){
                configurable.main.removeViews(1, configurable.main.getChildCount() - 1);
            }
            // The 0-based position of the next configured slot card, counted only over configured
            // slots.
            int setId = 0;
            // These loops only log the cached keys.
            if(Integer.valueOf(DeviceMaster.gatewayMaster.getGateway().getFirmwareVersion()) >= 218){
                for(Integer i : DeviceMaster.gatewayMaster.getHotkeyInfoMap().keySet()){
                    mLog.d(TAG, "hotkey fetch id= " + i);
                }
            }else{
                for(Integer i : DeviceMaster.gatewayMaster.getZoneInfoMap().keySet()){
                    mLog.d(TAG, "zone fetch id= " + i);
                }
            }
            // Slots are always 1 through 9. For example, with keys 2 and 5 cached, slots 2 and 5
            // become configured cards with positions 0 and 1, and the other seven become "Hotkey
            // N" cards.
            for(int i = 1; i <= 9; i++){
                if(Integer.valueOf(DeviceMaster.gatewayMaster.getGateway().getFirmwareVersion()) >= 218){
                    if(!DeviceMaster.gatewayMaster.getHotkeyInfoMap().containsKey(i)){
                        setCard(getNewCardView(i, title + i, configurable), i);
                    }else{
                        // Each value is cast to JswHotKeyInfo to read the name shown on the card.
                        UnitViewBundle.CardViewBundle cardViewBundle = getNewCardView(i, ((JswHotKeyInfo) DeviceMaster.gatewayMaster.getHotkeyInfoMap().get(i)).getName(), configured);
                        // Passes both the card's position (setId) and its slot number i. Deletion
                        // uses the position for the gateway call, and the editor uses the slot
                        // number.
                        setCardAndClickListenerIndex(cardViewBundle.card, setId, i);
                        configuredHotkeyView.add(cardViewBundle);
                        setId++;
                    }
                }else{
                    if(!DeviceMaster.gatewayMaster.getZoneInfoMap().containsKey(i)){
                        setCard(getNewCardView(i, title + i, configurable), i);
                    }else{
                        UnitViewBundle.CardViewBundle cardViewBundle = getNewCardView(i, ((JswZoneInfo) DeviceMaster.gatewayMaster.getZoneInfoMap().get(i)).getName(), configured);
                        setCardAndClickListenerIndex(cardViewBundle.card, setId, i);
                        configuredHotkeyView.add(cardViewBundle);
                        setId++;
                    }
                }


            }
        }
    };
    /**
     * Clicking a free slot opens the hotkey editor with "index" set to that slot number, e.g. 7
     * for "Hotkey 7".
     */
    private void setCard(UnitViewBundle.CardViewBundle cardViewBundle, final int index) {
        cardViewBundle.card.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("index", index);
                mLog.d(TAG, "zone set to index= " + index);
                bundle.putInt("subfragment", Keys.VALUE_TO_HOTKEYS_HOTKEY);
                subFragmentListener.subFragmentBundle(bundle);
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
        mLog.d(TAG, reViewHandler.toString());
        if(BottomSettingHotkeyHotkeyFragment.iBack == this){
            BottomSettingHotkeyHotkeyFragment.iBack = null;
        }
        if(GatewayMaster.iZoneListener == this){
            GatewayMaster.iZoneListener = null;
        }
        if(GatewayMaster.iHotKeyListener == this){
            GatewayMaster.iHotKeyListener = null;
        }
        // Drops any pending rebuild message so no rebuild runs against a destroyed fragment.
        reViewHandler.removeCallbacksAndMessages(null);
    }
    /**
     * Uses a touch listener instead of a click listener, so one gesture can be either a tap that
     * opens the editor or a rightward drag that asks for deletion. touchX, isMove and builder are
     * fields shared by all cards.
     */
    protected void setCardAndClickListenerIndex(final CusRelativeLayout cardView, final int hotkeyIndex, final int zoneInfoMapIndex) {
        cardView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // A new gesture starts with no dialog built and no movement recorded.
                        builder = null;
                        isMove = false;
                        touchX = event.getX();
                        return true;
                    }
                    case MotionEvent.ACTION_UP: {
                        // If the card is still shifted when the finger lifts, the gesture only
                        // snaps it back and does not open the editor.
                        float currentX = cardView.getX();
                        if (currentX != 0) {
                            cardView.setX(0);
                            isMove = false;
                            return true;
                        }

                        // A tap that never moved more than 10 pixels opens the editor for this
                        // slot number.
                        if (!isMove) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("index", zoneInfoMapIndex);
                            mLog.d(TAG, "zone set to index= " + zoneInfoMapIndex);
                            bundle.putInt("subfragment", Keys.VALUE_TO_HOTKEYS_HOTKEY);
                            subFragmentListener.subFragmentBundle(bundle);
                            return true;
                        }

                        return true;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        // Shifts the card by the finger's horizontal distance from the point where
                        // it went down.
                        cardView.setX(cardView.getX() + (event.getX() - touchX));
                        // The card cannot move left of its rest position.
                        if (cardView.getX() < 0) {
                            cardView.setX(0);
                            return true;
                        }
                        // Beyond 10 pixels the gesture counts as a drag, so lifting the finger
                        // will not open the editor.
                        if (cardView.getX() > 10) {
                            isMove = true;
                        }
                        // The threshold uses integer division. For example, a card 600 pixels wide
                        // triggers the dialog once it is more than 200 pixels right.
                        if (cardView.getX() > cardView.getWidth() / 3) {
                            if(builder != null){
                                // While a dialog already exists for this drag, further moves are
                                // not consumed.
                                return false;
                            }
                            builder = new AlertDialog.Builder(activity);
                            builder.setMessage("Do you really want to delete this hotkey configuration?");
                            // The button labelled cancel only clears builder and leaves the
                            // configuration untouched.
                            builder.setPositiveButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    builder = null;
                                }
                            });
                            // The button labelled confirm removes the entry on the gateway,
                            // re-fetches the list, and then drops the slot from the local cache.
                            builder.setNegativeButton(activity.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    builder = null;
                                    if(DeviceMaster.gatewayMaster != null && DeviceMaster.gatewayMaster.getGateway() != null){
                                        if(Integer.valueOf(DeviceMaster.gatewayMaster.getGateway().getFirmwareVersion()) >= 218){
                                            DeviceMaster.gatewayMaster.getGateway().removeHotKeyInfo(hotkeyIndex);
                                        }else{
                                            DeviceMaster.gatewayMaster.getGateway().removeZoneInfo(hotkeyIndex);
                                        }
                                    }
                                    if(DeviceMaster.gatewayMaster != null && DeviceMaster.gatewayMaster.getGateway() != null){
                                        DeviceMaster.gatewayMaster.getGateway().fetchZoneList();
                                    }
                                    // Removing the slot locally lets the immediate rebuild below
                                    // show it as free, without waiting for the re-fetch.
                                    if(Integer.valueOf(DeviceMaster.gatewayMaster.getGateway().getFirmwareVersion()) >= 218){
                                        DeviceMaster.gatewayMaster.getHotkeyInfoMap().remove(zoneInfoMapIndex);
                                    }else{
                                        DeviceMaster.gatewayMaster.getZoneInfoMap().remove(zoneInfoMapIndex);
                                    }
                                    reViewHandler.sendEmptyMessage(0);
                                }
                            });
                            builder.show();
                        }
                        return true;
                    }
                    case MotionEvent.ACTION_CANCEL: {
                        // A cancelled gesture returns the card to its rest position and resets the
                        // drag flag.
                        cardView.setX(0);
                        isMove = false;
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * The x position where the current touch went down, and whether the current gesture has moved
     * far enough to count as a drag.
     */
    float touchX;
    boolean isMove;
    @Override
    public void onGetHotKeyInfo() {
        mLog.d(TAG, "onGetHotKeyInfo()");
        // Like onGetZoneInfo, this rebuilds the slot cards and notifies the hotkeys screen if it
        // exists.
        reViewHandler.sendEmptyMessage(0);
        if(HotkeysFragment.hotkeysFragment != null){
            HotkeysFragment.hotkeysFragment.handler.sendEmptyMessage(0);
        }
    }
}
