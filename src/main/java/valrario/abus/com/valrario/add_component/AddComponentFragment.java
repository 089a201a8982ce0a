/*
 * Shows one list of component cards and turns a tap on a card into a request for the matching add
 * screen. Each request is a Bundle whose "subfragment" int picks the screen, and it is passed to
 * subFragmentListener. The camera card builds its bundle itself, after counting how many IPCAM
 * sub-devices DeviceListCache already holds. The live instance is published in the static fragment
 * field when its layout is built. toBack closes the screen after a short delay, first calling
 * comeBack on the manage-components fragment if one is set.
 */
package valrario.abus.com.valrario.add_component;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.fenvarel.enums.JswSubDeviceModelEnum;
import com.fenvarel.ifaces.IJswSubDevice;

import valrario.abus.com.valrario.DeviceListCache;
import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.basic.UnitViewBundle;
import valrario.abus.com.valrario.basic.UnitViewFragment;
import valrario.abus.com.valrario.manage_components.BottomSettingManageComponentsFragment;
import valrario.abus.com.valrario.system.Keys;
import valrario.abus.com.valrario.tools.MessageTools;

public class AddComponentFragment extends UnitViewFragment {

    /**
     * Written by getInstance and shared by every instance because it is static, so a later
     * getInstance call replaces it for all of them.
     */
    private static Bundle bundle;
    /**
     * Set in initSubLayout to the instance whose layout was built most recently, so other code can
     * call toBack through AddComponentFragment.fragment.
     */
    public static AddComponentFragment fragment;

    /**
     * Returns a new fragment on each call; the bundle is kept in the static field, not attached to
     * the new fragment.
     */
    public static AddComponentFragment getInstance(Bundle bundle) {
        AddComponentFragment.bundle = bundle;
        return new AddComponentFragment();
    }

    @Override
    protected void initSubLayout(View subRootView) {
        // Published before the layout is built, so the static reference points at this screen as
        // soon as it is shown.
        fragment=this;
        actionBar.setTitle(getString(R.string.addComponent));
        actionBar.setBtnLeft(R.drawable.ic_titlebar_back);
        setVirtualLayout();
    }

    private void setVirtualLayout() {

        // Every card created below is attached to this single unit view, which is titled with the
        // select-component string.
        UnitViewBundle addcomponentViewBundle = getNewUnitView(0,getString(R.string.select_component));
        String camera = activity.getResources().getString(R.string.camera);
        String powerswitch = activity.getResources().getString(R.string.power_switch);
        String mag = activity.getResources().getString(R.string.magnetic_contact);
        String PIR = activity.getResources().getString(R.string.pir);
        String smoke = activity.getResources().getString(R.string.smoke_sensor);
        String waterleak = activity.getResources().getString(R.string.waterleak_Add_Component);
        String siren = activity.getResources().getString(R.string.siren);
        String remote = activity.getResources().getString(R.string.remote_key);
        String keypad = activity.getResources().getString(R.string.keypad);
        String vibration = activity.getResources().getString(R.string.vibration);
        String doorchime = activity.getResources().getString(R.string.doorchime);
        String button = activity.getResources().getString(R.string.button);

        UnitViewBundle.CardViewBundle cameraCardBundle = getNewCardView(0, camera,addcomponentViewBundle);

        // The camera card has its own listener because it must check the camera limit before
        // opening the add screen; the other cards go through setBundleAndClickListener.
        cameraCardBundle.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Counts sub-devices of type IPCAM in the shared cache. With three cameras the
                // count is 3 and the add screen opens; with four the count is 4 and the toast is
                // shown instead.
                int cameranum=0;

                for(IJswSubDevice s:DeviceListCache.subDeviceList){
                    if(s.getType() == JswSubDeviceModelEnum.IPCAM)
                    {
                        cameranum++;
                    }
                }

                // at most four cameras can be added
                if(cameranum>=4){
                    MessageTools.showToastBlackBG(activity,getString(R.string.add_device_button_dialog_camera_maximum_content));
                    return;
                }


                // A new local bundle that shadows the static field of the same name; it carries
                // the display name under "name" and the screen selector under "subfragment".
                Bundle bundle = new Bundle();
                String componentName;
                componentName = "add camera";
                if (!TextUtils.isEmpty("add camera")) {
                    bundle.putString("name", componentName);

                }
                bundle.putInt("subfragment", Keys.VALUE_TO_ADD_CAMERA);
                // Hands the request to subFragmentListener; this fragment does not open the add
                // screen itself.
                subFragmentListener.subFragmentBundle(bundle);
            }
        });

        // Each remaining card pairs a Keys value with a fixed component name, and both are given
        // to setBundleAndClickListener.
        UnitViewBundle.CardViewBundle powercardbundle = getNewCardView(0, powerswitch,addcomponentViewBundle);
        setBundleAndClickListener(powercardbundle.card,Keys.VALUE_TO_ADD_POWER_SWITCH,"add power switch");

        UnitViewBundle.CardViewBundle magcardbundle = getNewCardView(0, mag,addcomponentViewBundle);
        setBundleAndClickListener(magcardbundle.card,Keys.VALUE_TO_ADD_MAG,"Add mag");

        UnitViewBundle.CardViewBundle pircardbundle = getNewCardView(0, PIR,addcomponentViewBundle);
        setBundleAndClickListener(pircardbundle.card,Keys.VALUE_TO_ADD_PIR,"Add pir");

        UnitViewBundle.CardViewBundle smokecardbundle = getNewCardView(0, smoke,addcomponentViewBundle);
        setBundleAndClickListener(smokecardbundle.card,Keys.VALUE_TO_ADD_SMOKE,"Add smoke");

        UnitViewBundle.CardViewBundle wtlcardbundle = getNewCardView(0, waterleak,addcomponentViewBundle);
        setBundleAndClickListener(wtlcardbundle.card,Keys.VALUE_TO_ADD_WATERLEAK,"Add waterleak");

        UnitViewBundle.CardViewBundle sircardbundle = getNewCardView(0, siren,addcomponentViewBundle);
        setBundleAndClickListener(sircardbundle.card,Keys.VALUE_TO_ADD_SIREN,"Add siren");

        UnitViewBundle.CardViewBundle rmkcardbundle = getNewCardView(0, remote,addcomponentViewBundle);
        setBundleAndClickListener(rmkcardbundle.card,Keys.VALUE_TO_ADD_REMOTE,"Add remote");

        UnitViewBundle.CardViewBundle kpdcardbundle = getNewCardView(0, keypad,addcomponentViewBundle);
        setBundleAndClickListener(kpdcardbundle.card,Keys.VALUE_TO_ADD_KEYPAD,"Add keypad");

        UnitViewBundle.CardViewBundle viacardbundle = getNewCardView(0, vibration,addcomponentViewBundle);
        setBundleAndClickListener(viacardbundle.card,Keys.VALUE_TO_ADD_VIBRATION,"Add vibration");

        UnitViewBundle.CardViewBundle doorchimecardbundle = getNewCardView(0, doorchime,addcomponentViewBundle);
        setBundleAndClickListener(doorchimecardbundle.card,Keys.VALUE_TO_ADD_DOORCHIME,"Add doorchime");


        UnitViewBundle.CardViewBundle buttonCardViewBundle = getNewCardView(0, button,addcomponentViewBundle);
        setBundleAndClickListener(buttonCardViewBundle.card,Keys.VALUE_TO_ADD_BUTTON,"Add button");


     }

    @Override
    public void onActionbarLeftButtonClick() {
        activity.onBackPressed();
    }

    /**
     * new Handler() binds to the calling thread's Looper, so toBack must be called from a thread
     * that has one, such as the main thread. After 300 ms it calls comeBack if the
     * manage-components fragment is set, then pops this screen.
     */
    public void toBack(){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The manage-components fragment may not exist, so comeBack is only called when
                // its static reference is non-null.
                if (BottomSettingManageComponentsFragment.fragment != null)
                    BottomSettingManageComponentsFragment.fragment.comeBack();
                activity.onBackPressed();
            }
        }, 300);
    }

}
