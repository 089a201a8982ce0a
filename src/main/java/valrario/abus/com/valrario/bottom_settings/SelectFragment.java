/*
 * Turns an integer page id into a ready-to-show SubFragment and hands it to a host object supplied
 * at construction. toNextPage reads the id from the "subfragment" key of a Bundle, getFragment
 * picks the page class through one switch, and the result goes back to the host through nextPage.
 * Some pages are built with a no-argument constructor and never see the Bundle; the rest are built
 * by a static getInstance(bundle) factory that receives the whole Bundle. Each built page is
 * linked to the host's SubFragmentInterface before it is returned, so the host reference stored by
 * the constructor is the only state shared across calls.
 */
package valrario.abus.com.valrario.bottom_settings;

import android.os.Bundle;

import valrario.abus.com.valrario.add_component.AddCameraFragment;
import valrario.abus.com.valrario.add_component.AddComponentButtonFragment;
import valrario.abus.com.valrario.add_component.AddComponentDoorChimeFragment;
import valrario.abus.com.valrario.add_component.AddComponentFragment;
import valrario.abus.com.valrario.add_component.AddComponentKeypadFragment;
import valrario.abus.com.valrario.add_component.AddComponentMagFragment;
import valrario.abus.com.valrario.add_component.AddComponentPirFragment;
import valrario.abus.com.valrario.add_component.AddComponentPowerSwitchFragment;
import valrario.abus.com.valrario.add_component.AddComponentRemoteFragment;
import valrario.abus.com.valrario.add_component.AddComponentSirenFragment;
import valrario.abus.com.valrario.add_component.AddComponentSmokeFragment;
import valrario.abus.com.valrario.add_component.AddComponentVibrationFragment;
import valrario.abus.com.valrario.add_component.AddComponentWaterLeakFragment;
import valrario.abus.com.valrario.advance_camera_setting.AdvanceCameraSettingAdminPwdFragment;
import valrario.abus.com.valrario.advance_camera_setting.AdvanceCameraSettingDayLightFragment;
import valrario.abus.com.valrario.advance_camera_setting.AdvanceCameraSettingDetectModeFragment;
import valrario.abus.com.valrario.advance_camera_setting.AdvanceCameraSettingDevInfoFragment;
import valrario.abus.com.valrario.advance_camera_setting.AdvanceCameraSettingEnvirionmentFragment;
import valrario.abus.com.valrario.advance_camera_setting.AdvanceCameraSettingLowLightFragment;
import valrario.abus.com.valrario.advance_camera_setting.AdvanceCameraSettingMainFragment;
import valrario.abus.com.valrario.advance_camera_setting.AdvanceCameraSettingMotionMaskFragment;
import valrario.abus.com.valrario.advance_camera_setting.AdvanceCameraSettingOrientationFragment;
import valrario.abus.com.valrario.advance_camera_setting.AdvanceCameraSettingOutDoorExtensionFunctionFragment;
import valrario.abus.com.valrario.advance_camera_setting.AdvanceCameraSettingOutDoorRelayFirstFragment;
import valrario.abus.com.valrario.advance_camera_setting.AdvanceCameraSettingOutDoorSpeakerVolumnFragment;
import valrario.abus.com.valrario.advance_camera_setting.AdvanceCameraSettingOverwriteSDCardFragment;
import valrario.abus.com.valrario.advance_camera_setting.AdvanceCameraSettingRVDPDoorbellEnableFragment;
import valrario.abus.com.valrario.advance_camera_setting.AdvanceCameraSettingRVDPDoorbellTracksFragment;
import valrario.abus.com.valrario.advance_camera_setting.AdvanceCameraSettingRVDPDoorbellVolumnFragment;
import valrario.abus.com.valrario.advance_camera_setting.AdvanceCameraSettingSecurityFragment;
import valrario.abus.com.valrario.advance_camera_setting.AdvanceCameraSettingSensorSetupAddComponentFragment;
import valrario.abus.com.valrario.advance_camera_setting.AdvanceCameraSettingSensorSetupAddComponent_MagFragment;
import valrario.abus.com.valrario.advance_camera_setting.AdvanceCameraSettingSensorSetupAddComponent_RemoteFragment;
import valrario.abus.com.valrario.advance_camera_setting.AdvanceCameraSettingSensorSetupAddComponent_TagFragment;
import valrario.abus.com.valrario.advance_camera_setting.AdvanceCameraSettingSensorSetupEditComponent_MagFragment;
import valrario.abus.com.valrario.advance_camera_setting.AdvanceCameraSettingSensorSetupEditComponent_RemoteFragment;
import valrario.abus.com.valrario.advance_camera_setting.AdvanceCameraSettingSensorSetupEditComponent_TagFragment;
import valrario.abus.com.valrario.advance_camera_setting.AdvanceCameraSettingSensorSetupFragment;
import valrario.abus.com.valrario.advance_camera_setting.AdvanceCameraSettingSirenArmDurationFragment;
import valrario.abus.com.valrario.advance_camera_setting.AdvanceCameraSettingSirenArmVolumeFragment;
import valrario.abus.com.valrario.advance_camera_setting.AdvanceCameraSettingTimeStampFragment;
import valrario.abus.com.valrario.advance_camera_setting.AdvanceCameraSettingTimezoneFragment;
import valrario.abus.com.valrario.advance_camera_setting.AdvanceCameraSettingVideoQualityFragment;
import valrario.abus.com.valrario.advance_camera_setting.AdvanceCameraSettingWifiSetupFragment;
import valrario.abus.com.valrario.advanced_settings.Advanced24hAlarmFragment;
import valrario.abus.com.valrario.advanced_settings.AdvancedAbout;
import valrario.abus.com.valrario.advanced_settings.AdvancedArmFragment;
import valrario.abus.com.valrario.advanced_settings.AdvancedDisArmFragment;
import valrario.abus.com.valrario.advanced_settings.AdvancedFirmwareUpdateFragment;
import valrario.abus.com.valrario.advanced_settings.AdvancedInevitabilityFragment;
import valrario.abus.com.valrario.advanced_settings.AdvancedNetworkFragment;
import valrario.abus.com.valrario.advanced_settings.AdvancedNotificationsEmailFragment;
import valrario.abus.com.valrario.advanced_settings.AdvancedNotificationsFragment;
import valrario.abus.com.valrario.advanced_settings.AdvancedNotificationsSMSFragment;
import valrario.abus.com.valrario.advanced_settings.AdvancedNotificationsUseLanguageFragment;
import valrario.abus.com.valrario.advanced_settings.AdvancedNotificationsUseTypeFragment;
import valrario.abus.com.valrario.advanced_settings.AdvancedPartArmFragment;
import valrario.abus.com.valrario.advanced_settings.AdvancedProtectionFragment;
import valrario.abus.com.valrario.advanced_settings.AdvancedSecurityFragment;
import valrario.abus.com.valrario.advanced_settings.AdvancedSettingsFragment;
import valrario.abus.com.valrario.app_configuration.ManualFragment;
import valrario.abus.com.valrario.basic.SubFragment;
import valrario.abus.com.valrario.main.SelectRoomIconFragment;
import valrario.abus.com.valrario.main_panel.GPS_LocationFragment;
import valrario.abus.com.valrario.main_panel.MainPanelFragment;
import valrario.abus.com.valrario.main_panel.SelectRoomFragment;
import valrario.abus.com.valrario.manage_components.BottomSettingManageComponentsFragment;
import valrario.abus.com.valrario.manage_components.ComponentButtonFragment;
import valrario.abus.com.valrario.manage_components.ComponentCameraFragment;
import valrario.abus.com.valrario.manage_components.ComponentDoorChimeFragment;
import valrario.abus.com.valrario.manage_components.ComponentKeypadFragment;
import valrario.abus.com.valrario.manage_components.ComponentMagneticContectFragment;
import valrario.abus.com.valrario.manage_components.ComponentOutdoorSirenFragment;
import valrario.abus.com.valrario.manage_components.ComponentPIRFragment;
import valrario.abus.com.valrario.manage_components.ComponentPowerSwitchFragment;
import valrario.abus.com.valrario.manage_components.ComponentRemoteFragment;
import valrario.abus.com.valrario.manage_components.ComponentSmokeDetectorFragment;
import valrario.abus.com.valrario.manage_components.ComponentVibrationFragment;
import valrario.abus.com.valrario.manage_components.ComponentWaterLeakFragment;
import valrario.abus.com.valrario.schedule.ScheduleFragment;
import valrario.abus.com.valrario.schedule.ScheduleSetup1Fragment;
import valrario.abus.com.valrario.schedule.ScheduleSetup2Fragment;
import valrario.abus.com.valrario.tools.MLog;

/**
 * Switch fragment
 */
public class SelectFragment {
    // indication
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(this.hashCode());
    /**
     * Logger for the page-id trace and null reports; the TAG above adds the identity hash in hex,
     * so lines from two SelectFragment instances in one log can be told apart.
     */
    private MLog mLog = new MLog(true, true);

    // global variables
    private ISelectFragmentForBottomSetting iSelectFragmentForBottomSetting;


    /* ********************************************************************************************
    * Constructor
    ******************************************************************************************** */
    /**
     * select page
     */
    public SelectFragment(ISelectFragmentForBottomSetting iSelectFragmentForBottomSetting){
        // Stored without a null check. getFragment only logs a null host, then dereferences it
        // once a page id matches, so the host must be non-null before any known id is requested.
        this.iSelectFragmentForBottomSetting = iSelectFragmentForBottomSetting;
    }

    /**
     * bottom setting to real subFragment
     * @param page page id to open
     * @return the created fragment, or null for an unknown page id
     */
    public SubFragment getFragment(int page, Bundle bundle){
        // Logged before the switch, so the requested id shows in the log even when it matches no
        // case.
        mLog.d(TAG, "To Page= " + page);
        // Stays null when no case below matches, and that null is what the caller gets back for an
        // unknown id.
        SubFragment fragment = null;

        // Lookup depends only on the case value, so the cases can be listed in any order. Most ids
        // sit at 4096 and above, but 325 to 329 are also valid. Values that fall in the gaps, such
        // as 4105, 4138 or 4154, match nothing and return null. A duplicate case value would not
        // compile, so a new page needs an id not used below.
        switch (page) {


            // Checked before all other ids only by position; the switch jumps straight to the
            // matching value, so this order has no effect.
            case 4224:
                // Factory form: the Bundle given to getFragment is passed on unchanged, so any
                // arguments the location page needs must already be in it.
                fragment = GPS_LocationFragment.getInstance(bundle);
                break;


            // Pages built with new, like this one, take no Bundle at all. Anything the caller put
            // into the Bundle is dropped for these ids, so a page that needs arguments has to
            // switch to a getInstance(bundle) factory.
            case 4096:
                fragment = new BottomSettingPreferenceFragment();
                break;
            case 4097:
                fragment = new BottomSettingContactsFragment();
                break;
            case 4098:
                fragment = new BottomSettingHotkeyFragment();
                break;
            case 4099:
                fragment = new BottomSettingHotkeyPanicFragment();
                break;
            case 4100:
                fragment = new BottomSettingHotkeyCameraFragment();
                break;
            case 4101:
                // Only hotkey page built from the Bundle; ids 4098 to 4100 use plain constructors.
                fragment = BottomSettingHotkeyHotkeyFragment.getInstance(bundle);
                break;
            case 4102:
                fragment = new BottomSettingManageComponentsFragment();
                break;
            case 4103:
                fragment = new MainPanelFragment();
                break;
            case 4104:
                fragment = new SelectRoomFragment();
                break;

            // Ids 4112 to 4118 open the add-component pages; each receives the same Bundle,
            // including the "subfragment" key that selected it.
            case 4112:
                fragment = AddComponentFragment.getInstance(bundle);
                break;
            case 4113:
                fragment = AddCameraFragment.getInstance(bundle);
                break;
            case 4114:
                fragment = AddComponentPowerSwitchFragment.getInstance(bundle);
                break;
            case 4115:
                fragment = AddComponentMagFragment.getInstance(bundle);
                break;
            case 4116:
                fragment = AddComponentPirFragment.getInstance(bundle);
                break;
            case 4117:
                fragment = AddComponentSirenFragment.getInstance(bundle);
                break;
            case 4118:
                fragment = AddComponentRemoteFragment.getInstance(bundle);
                break;

            // Ids 4119 to 4128 are advanced-settings pages, all built without the Bundle, apart
            // from the notification sub-pages 326 to 329 listed in between.
            case 4119:
                fragment = new AdvancedSettingsFragment();
                break;
            case 4120:
                fragment = new AdvancedNetworkFragment();
                break;
            case 4121:
                fragment = new AdvancedSecurityFragment();
                break;
            case 4122:
                fragment = new AdvancedProtectionFragment();
                break;
            case 4123:
                fragment = new AdvancedAbout();
                break;
            case 4124:
                fragment = new AdvancedNotificationsFragment();
                break;

            // The ids 326 to 329 lie far below the 4096 block, yet the switch treats them like any
            // other value; callers must send these exact numbers.
            case 326:
                fragment = new AdvancedNotificationsUseLanguageFragment();
                break;
            case 327:
                fragment = new AdvancedNotificationsUseTypeFragment();
                break;
            case 328:
                fragment = new AdvancedNotificationsEmailFragment();
                break;
            case 329:
                fragment = new AdvancedNotificationsSMSFragment();
                break;

            case 4125:
                fragment = new AdvancedArmFragment();
                break;
            case 4126:
                fragment = new AdvancedPartArmFragment();
                break;
            case 4127:
                fragment = new AdvancedDisArmFragment();
                break;
            case 4128:
                fragment = new AdvancedFirmwareUpdateFragment();
                break;

            // Existing-component pages use 4106 to 4111, listed here out of numeric order. Each
            // one is created from the Bundle, so the component being shown must be described
            // there.
            case 4106:
                fragment = ComponentCameraFragment.getInstance( bundle);
                break;
            case 4109:
                fragment = ComponentPIRFragment.getInstance( bundle);
                break;
            case 4107:
                fragment = ComponentPowerSwitchFragment.getInstance( bundle);
                break;
            case 4108:
                fragment = ComponentMagneticContectFragment.getInstance( bundle);
                break;
            case 4110:
                fragment = ComponentOutdoorSirenFragment.getInstance( bundle);
                break;
            case 4111:
                fragment = ComponentRemoteFragment.getInstance( bundle);
                break;

            // Ids 4129 to 4133 mix plain constructors with factories; 4130 and the two schedule
            // setup steps read the Bundle, while 4129 and 4131 do not.
            case 4129:
                fragment = new SelectRoomIconFragment();
                break;
            case 4130:
                fragment = AddContactFragment.getInstance(bundle);
                break;
            case 4131:
                fragment = new ScheduleFragment();
                break;
            case 4132:
                fragment = ScheduleSetup1Fragment.getInstance(bundle);
                break;
            case 4133:
                fragment = ScheduleSetup2Fragment.getInstance(bundle);
                break;

            // From here the pages pair up as add and manage entries for one component kind, for
            // example 4137 adds a smoke detector and 4145 opens an existing one; a new kind needs
            // an id for both.
            case 4137:
                fragment = AddComponentSmokeFragment.getInstance(bundle);
                break;
            case 4144:
                fragment = AddComponentKeypadFragment.getInstance(bundle);
                break;
            case 4145:
                fragment = ComponentSmokeDetectorFragment.getInstance( bundle);
                break;
            case 4146:
                fragment = ComponentKeypadFragment.getInstance( bundle);
                break;
            // Ids 4147 to 4164, plus 4179, 4180 and 325, open camera setting pages, and every one
            // of them is created from the Bundle.
            case 4147:
                fragment = AdvanceCameraSettingMainFragment.getInstance(bundle);
                break;
            case 4148:
                fragment = AdvanceCameraSettingAdminPwdFragment.getInstance(bundle);
                break;
            case 4149:
                fragment = AdvanceCameraSettingDayLightFragment.getInstance(bundle);
                break;
            case 4150:
                fragment = AdvanceCameraSettingDetectModeFragment.getInstance(bundle);
                break;
            case 4151:
                fragment = AdvanceCameraSettingDevInfoFragment.getInstance(bundle);
                break;
            case 4152:
                fragment = AdvanceCameraSettingEnvirionmentFragment.getInstance(bundle);
                break;
            case 4153:
                fragment = AdvanceCameraSettingLowLightFragment.getInstance(bundle);
                break;
            case 4179:
                fragment = AdvanceCameraSettingMotionMaskFragment.getInstance(bundle);
                break;
            case 4160:
                fragment = AdvanceCameraSettingOrientationFragment.getInstance(bundle);
                break;
            case 4161:
                fragment = AdvanceCameraSettingOverwriteSDCardFragment.getInstance(bundle);
                break;
            case 4162:
                fragment = AdvanceCameraSettingSecurityFragment.getInstance(bundle);
                break;
            case 4163:
                fragment = AdvanceCameraSettingTimezoneFragment.getInstance(bundle);
                break;
            case 4164:
                fragment = AdvanceCameraSettingVideoQualityFragment.getInstance(bundle);
                break;
            // Wi-Fi setup uses 325, just below the notification ids 326 to 329, so these two
            // ranges are adjacent and must not be confused when adding ids.
            case 325:
                fragment = AdvanceCameraSettingWifiSetupFragment.getInstance(bundle);
                break;

            case 4176:
                fragment = AddComponentWaterLeakFragment.getInstance(bundle);
                break;
            case 4177:
                fragment = ComponentWaterLeakFragment.getInstance( bundle);
                break;
            case 4178:
                fragment = new ManualFragment();
                break;
            case 4180:
                fragment = AdvanceCameraSettingTimeStampFragment.getInstance(bundle);
                break;

            // Ids 4181 to 4185 and 4192 pair add and manage pages: vibration 4181 and 4184, door
            // chime 4182 and 4185, button 4183 and 4192.
            case 4181:
                fragment = AddComponentVibrationFragment.getInstance(bundle);
                break;
            case 4184:
                fragment = ComponentVibrationFragment.getInstance(bundle);
                break;
            case 4182:
                fragment = AddComponentDoorChimeFragment.getInstance(bundle);
                break;
            case 4185:
                fragment = ComponentDoorChimeFragment.getInstance(bundle);
                break;
            case 4183:
                fragment = AddComponentButtonFragment.getInstance(bundle);
                break;
            case 4192:
                fragment = ComponentButtonFragment.getInstance(bundle);
                break;

            // Doorbell
            case 4193:
                // Ids 4193 to 4198 all take the Bundle, so camera-specific data reaches each
                // doorbell and outdoor page.
                fragment = AdvanceCameraSettingRVDPDoorbellTracksFragment.getInstance(bundle);
                break;
            case 4194:
                fragment = AdvanceCameraSettingRVDPDoorbellVolumnFragment.getInstance(bundle);
                break;
            case 4195:
                fragment = AdvanceCameraSettingOutDoorSpeakerVolumnFragment.getInstance(bundle);
                break;
            case 4196:
                fragment = AdvanceCameraSettingOutDoorExtensionFunctionFragment.getInstance(bundle);
                break;
            case 4197:
                fragment = AdvanceCameraSettingOutDoorRelayFirstFragment.getInstance(bundle);
                break;
            case 4198:
                fragment = AdvanceCameraSettingRVDPDoorbellEnableFragment.getInstance(bundle);
                break;

            // Sensor Setup
            case 4199:
                // Sensor setup runs in three tiers: 4199 is the list, 4200 is the add menu, 4201,
                // 4208 and 4209 add a remote, magnetic contact or tag, and 4210 to 4212 edit those
                // same three kinds in the same order.
                fragment = AdvanceCameraSettingSensorSetupFragment.getInstance(bundle);
                break;
            case 4200:
                fragment = AdvanceCameraSettingSensorSetupAddComponentFragment.getInstance(bundle);
                break;

            case 4201:
                fragment = AdvanceCameraSettingSensorSetupAddComponent_RemoteFragment.getInstance(bundle);
                break;
            case 4208:
                fragment = AdvanceCameraSettingSensorSetupAddComponent_MagFragment.getInstance(bundle);
                break;
            case 4209:
                fragment = AdvanceCameraSettingSensorSetupAddComponent_TagFragment.getInstance(bundle);
                break;

            case 4210:
                fragment = AdvanceCameraSettingSensorSetupEditComponent_RemoteFragment.getInstance(bundle);
                break;
            case 4211:
                fragment = AdvanceCameraSettingSensorSetupEditComponent_MagFragment.getInstance(bundle);
                break;
            case 4212:
                fragment = AdvanceCameraSettingSensorSetupEditComponent_TagFragment.getInstance(bundle);
                break;

            // Siren pages 4213 and 4214 read the Bundle, but the alarm pages 4215 and 4216 are
            // plain constructors and ignore it.
            case 4213:
                fragment = AdvanceCameraSettingSirenArmVolumeFragment.getInstance(bundle);
                break;
            case 4214:
                fragment = AdvanceCameraSettingSirenArmDurationFragment.getInstance(bundle);
                break;
            case 4215:
                fragment = new Advanced24hAlarmFragment();
                break;
            case 4216:
                fragment = new AdvancedInevitabilityFragment();
                break;

            // Scenario ids 4134 to 4136 sit numerically between the schedule ids and 4137 even
            // though they are listed last; only the later two pages read the Bundle.
            case 4134:
                fragment = new BottomSettingScenariosFragment();
                break;
            case 4135:
                fragment = BottomSettingScenariosSettingFragment.getInstance(bundle);
                break;
            case 4136:
                fragment = BottomSettingScenariosSettingThenFragment.getInstance(bundle);
                break;
        }


        // A missing host is only logged here; execution continues, so the log line is the only
        // warning before the dereference below.
        if(iSelectFragmentForBottomSetting == null){
            mLog.d(TAG, "iSelectFragmentForBottomSetting is null.");
        }
        // Logged at warning level on every call, including successful ones, so this line appears
        // once per page change.
        mLog.w(TAG, "fragment is = " + fragment);
        // Returning before the listener is attached means an unknown id never touches the host.
        // For example, id 4105 with a null host returns null without throwing.
        if(fragment == null){
            mLog.d(TAG, "fragment is null.");
            return null;
        }
        // Every page that leaves this method is already linked to the host's interface. With a
        // null host and a known id this call throws NullPointerException instead of returning a
        // page.
        fragment.setSubFragmentListener(iSelectFragmentForBottomSetting.getSubFragmentInterface());

        return fragment;
    }

    /**
     * toNextPage
     */
    public void toNextPage(Bundle bundle){

        // getInt returns 0 when the "subfragment" key is missing, and 0 matches no case, so
        // nextPage then receives null. A null Bundle throws at getInt. The same Bundle is passed
        // on, so factory-built pages see the "subfragment" key as well as their own data.
        iSelectFragmentForBottomSetting.nextPage(getFragment(bundle.getInt("subfragment"), bundle));
    }

    /* ********************************************************************************************
    * Interface
    ******************************************************************************************** */
    public interface ISelectFragmentForBottomSetting{
        /**
         * May receive null whenever getFragment found no page for the id, so implementations have
         * to handle a null argument.
         */
        void nextPage(SubFragment fragment);
        /**
         * Called once for each page that getFragment builds, right before the page is returned; it
         * is not called when the id is unknown.
         */
        SubFragment.SubFragmentInterface getSubFragmentInterface();
    }
}
