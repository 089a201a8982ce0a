/*
 * Splits each TABLE row into layouts and checks, inflates each layout with MainActivity as
 * context, and resolves every id by name through the app's resources and every class through ABBR
 * and type(). Each failure is recorded as a line instead of stopping the run, and the test fails
 * once at the end with all of them, so one run reports every broken layout.
 */
package valrario.abus.com.valrario;

import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Inflates every layout the code inflates and checks each view id the code looks up in it: present and
 * of the class the code casts it to. Rows: "layouts|Class:id,id Class:id"; "." is the root; "id<X" also
 * needs the parent to be an X (class) or an ancestor with id X (lower case), as the code walks them.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
    /**
     * One-letter short names for the TABLE's class column; type() turns each value into a full
     * class name, and names not listed here, such as SeekBar or ProgressBar, pass through
     * unchanged.
     */
    private static final Map<String, String> ABBR = Map.ofEntries(Map.entry("T", "TextView"),
            Map.entry("I", "ImageView"), Map.entry("L", "LinearLayout"), Map.entry("R", "RelativeLayout"),
            Map.entry("F", "FrameLayout"), Map.entry("B", "Button"), Map.entry("E", "EditText"),
            Map.entry("V", "View"), Map.entry("A", ".actionbar.ActionBarNormal"), Map.entry("G", "GridView"),
            Map.entry("S", "Switch"), Map.entry("W", "ListView"));
    /**
     * Examples: "basic_individual_layout|" has no checks, so it only has to inflate;
     * "spin_item_custom|T:." needs the root to be a TextView; both layouts of
     * "fragment_overview,fragment_overview_tab" get the same checks, and
     * "I:innerImagePanic<btnPanic" needs an ImageView with an ancestor whose id is btnPanic.
     */
    private static final String[] TABLE = {
            "actionbar_normal|R:actionbarLayout T:actionBarText,tvRight I:btnActionbarLeft,btnActionbarRight",
            "activity_main|ViewGroup:container F:subContainer",
            "add_system_bar|T:t10,tvDID",
            "advanced_about|A:actionBar B:btnClearEvents,btnReset L:layoutDebug S:switchDebug T:tvInfoApp,tvInfoDid,"
                    + "tvInfoFW,tvInfoMCU",
            "advanced_settings_email|A:actionBar T:email_send L:input",
            "advancedsetting_timestamp|A:actionBar T:TimeStampBtnRefresh,TimeStampTextView B:TimeStampButton0,"
                    + "TimeStampButton1,TimeStampButton2,TimeStampButton3,TimeStampButton4 I:TimeStampIvSnapshot "
                    + "L:TimeStampLayout<R,tsWaitingSnapsoht R:TimeStampRootLayout<L",
            "arm_basic_layout|A:actionBar L:input1,input2 T:tvTitle1,tvTitle2",
            "auth_admin_passwd|B:btnCancel,btnOK E:edtAdminPassword",
            "basic_individual_layout|",
            "basic_main_layout|A:actionBar L:main",
            "basic_progress_layout|SeekBar:progressLevel",
            "basic_unit_layout,basic_unit_layout2|L:. I:btnRight T:tvTitle",
            "bottom_bar_camera|I:btnCameraSwitch,imgDoorLock,imgInstantAlarm,imgLight,imgMic,imgPtz,imgRecord,"
                    + "imgSnapshot,imgSound",
            "bottom_bar_normal|I:btnBottomSettings,btnExport,btnSearch,iconWeather2 L:eventLayout T:textCondition,"
                    + "textHumidIn,textHumidOut,textTempIn,textTempOut",
            "bottom_setting_bar_line|.objects.CusRelativeLayout:.,bar_line_main I:btnArrow,imgIcon,imgTitleIcon "
                    + "E:etPasswd,etText S:switchRight T:tvElseRight,tvMiddle,tvRight,tvRightGray,tvTitle",
            "bottom_setting_contacts,select_room_icon|A:actionBar W:listView",
            "bottom_setting_main|R:main",
            "bottom_setting_preference|A:actionBar L:input",
            "change_security_code_dialog|B:btnSave E:confirmCode,newCode",
            "contacts_card|I:imgIcon T:tvPhone,tvTitle",
            "dialog_camera_admin_password_verification|V:dialogButtonCancel,dialogButtonOK E:dialogFieldPassword",
            "dialog_camera_setting_wifi_password|B:btnCancel,btnOK E:edtAdminPassword T:tvInputPasssword",
            "dialog_gdpr_terms|V:btnGoToSettings,gdprLink",
            "dialog_normal|V:buttonDivider,linoutProgressBar,space L:buttonLayout,contentLayout,titleLayout "
                    + "T:content,title,txvDownloadFileFraction,txvDownloadFilePercentage F:customContent "
                    + "B:leftButton,rightButton ProgressBar:pgbDownloadFile I:titleIcon",
            "event_card|L:. I:btnLogs,imgRoom V:spaceLayout T:tvSpaceName,tvStatus,tvTime,tvTime2,tvTitle",
            "event_card_main|V:dateLayout L:innerLayout T:tvDate",
            "firmware_update_layout|R:layoutButton .objects.CusProgressBar:progressBar T:tvBottom,tvTitle",
            "fragment_add_contact|A:actionBar E:etName,etNumber R:helperClick I:imgMark T:tvHelper,tvInfo,tvName,"
                    + "tvNumber",
            "fragment_add_system|A:actionBar F:frameLayout",
            "fragment_camera_adv_setting_motion_mask|A:actionBar B:cameraSettingMotionMaskButtonRefresh,"
                    + "motionMaskButtonFull,motionMaskButtonLeft,motionMaskButtonRight G:motionMaskGradView "
                    + "I:motionMaskIvSnapshot R:motionMaskLayout<L L:msWaitingSnapsoht",
            "fragment_camera_adv_setting_motion_mask_item|CheckBox:motionMaskCheckBox",
            "fragment_cameras|androidx.recyclerview.widget.RecyclerView:cameraListRecycleViewContainer",
            "fragment_change_app_pin|A:actionBar E:t00,t10,t20",
            "fragment_configuration|A:actionBar V:addSystem,bar2,relativeLayoutManual,relativeLayoutOpenSourceInfo "
                    + "S:switchAutoLogin L:systemListView T:t0,t01,t1,t10,t11,t2,t20,t30",
            "fragment_contacts,fragment_hotkeys,fragment_rooms|G:gridView",
            "fragment_events|.view.RefreshingListView:listViewMain ProgressBar:progressBar T:tvNoEvent",
            "fragment_intro|T:t2",
            "fragment_live_view|A:actionBar com.jswutils.BatteryView:batteryView .camera.BottomBarCamera:bottomBar "
                    + "R:displayLayout<L,relayoutLightController .camera.JswTouchedTextureView:displayView<R "
                    + "I:displayViewSW,imageViewAutoZoomIn,imgBtnPtDown,imgBtnPtLeft,imgBtnPtRight,imgBtnPtUp,"
                    + "imgIntercom,imgPlayPause,imgRecordNow,ivWiFiStrength L:emptyBarAboveLiveViewArea,layoutBg,"
                    + "linoutOffline,linoutRemoteCameraInfoSet,liveViewLlAutoZoomIn,liveviewViewArea "
                    + "ProgressBar:progressBar F:rightLightController .camera.SeekArc:seekArc "
                    + "com.GARTANEX.Avisonic.player.SphericalVideoPlayer:spherical_video_player "
                    + "Spinner:spinSelectCam T:textViewOfflineTips SeekBar:vSeekbar "
                    + ".camera.WaveProgressView:wpvLightingLevel",
            "fragment_login|E:etAppPin S:switchAutoLogin T:t1,t2,tvAutoLogin",
            "fragment_main|.main.BottomBarMain:bottomBar F:fragmentMainSubContainer "
                    + ".main.MainFragmentPager:fragmentPager R:layoutMain L:listTop HorizontalScrollView:scroll "
                    + "T:tvTitle",
            "fragment_manual_select|A:actionBar R:danskManual,danskNeuheiten,danskVideoLink,deutschManual,"
                    + "deutschNeuheiten,deutschVideoLink,englishManual,englishNeuheiten,englishVideoLink,"
                    + "españolManual,españolNeuheiten,españolVideoLink,françaisManual,françaisNeuheiten,"
                    + "françaisVideoLink,italianoManual,italianoNeuheiten,italianoVideoLink,nederlandsManual,"
                    + "nederlandsNeuheiten,nederlandsVideoLink,svenskaManual,svenskaNeuheiten,svenskaVideoLink",
            "fragment_overview,fragment_overview_tab|R:btnPanic,btnRecord,switchLayout G:gridViewHotkeys "
                    + "I:innerImagePanic<btnPanic,innerImageRecord<btnRecord T:innerTextPanic<btnPanic,"
                    + "innerTextRecord<btnRecord,tvActiveDev,tvTrouble L:listBottom,overviewDevieLayout,subMain,"
                    + "troubleLayout W:listViewMain ScrollView:mainScroll",
            "fragment_pdf_viewer|A:actionBar",
            "fragment_play_back_view_mp4|A:actionBar .camera.BottomBarCamera:bottomBar R:displayLayout<R,layoutBg,"
                    + "videoBufferFrameLayout com.jswutils.CircleProgressBar:videoBufferProgressBar "
                    + "L:videoPlayerController I:videoPlayerIvFullScreen,videoPlayerIvStatus "
                    + "ProgressBar:videoPlayerProgressBar TextureView:videoPlayerTextureView "
                    + "T:videoPlayerTvTimeStart",
            "fragment_playback|B:btnQuit androidx.recyclerview.widget.RecyclerView:cameraListRecycleViewContainer "
                    + "G:gridViewContacts,gridViewHotkeys W:listViewMain",
            "fragment_search_event|A:actionBar R:layout_end_time,layout_start_time T:tvEndTime,tvStartTime",
            "fragment_select_system|A:actionBar G:gridView",
            "fragment_system_details|A:actionBar R:layoutRemoveDev S:switchRight T:t00,tvCopy E:tvRight1",
            "layout_add_system|E:etDid R:layoutIdentifier,researchLayout I:reSearch L:systemListView T:t0",
            "layout_add_system_name|I:btnQuery,imgIcon E:etDeviceName R:layoutCity,layoutLocation T:tvCityInfo,"
                    + "tvDeviceName,tvRight,tvTitle",
            "layout_add_system_security_code|T:t0 E:t00",
            "layout_change_battery_info|B:btnStartBatteryChange I:imgHow T:tvBatteryChangeInfo,tvTitle,tvTitleInfo",
            "layout_hotkey_card|I:icon T:tvTitle",
            "layout_list_room|R:. I:icon L:inputDevice T:tvLocation",
            "layout_list_system_card|I:btnAdd R:rlAdd,rlCard T:tvDid,tvTitle",
            "layout_overview_switch|R:.,btnSwitch,switchBackground I:iconBtnSwitch,iconLeft,iconMid,iconRight "
                    + "T:tvStatus",
            "layout_progressbar|I:proBar",
            "layout_room_status|A:actionBar "
                    + "androidx.recyclerview.widget.RecyclerView:cameraListRecycleViewContainer L:input0,input1,"
                    + "input2<L R:main",
            "layout_schedule_setup_1_card|S:btnSwitch L:inputWeek T:tvEnd,tvRandom,tvStart",
            "list_camera_card|.camera.JswTouchedTextureView:displaySurfaceView I:displayView,imgPlay,imgRoomIcon "
                    + "ProgressBar:progressBar T:tvCameraName,tvSpaceName",
            "list_top_main_fragment|.main.TopListText:tvTitle",
            "loading_dlgwait|T:text_tip",
            "overview_list_card|I:btnArrow,spaceIcon .objects.BlueCircleButton:btnRight T:tvSub,tvTitle,tvTitle2",
            "query_city_dialog|B:btnCancel E:edQuery ImageButton:imgBtQuery W:lvItem",
            "room_card_device|L:. T:tvName,tvStatus",
            "room_icon_list_card|I:icon,imgCheck T:tvName",
            "room_status_list_card|B:btnHelp I:spaceIcon T:tvSub,tvTitle,tvTitle2",
            "set_gps_location_layout_1of3,set_gps_location_layout_2of3|T:t1,t2,t3",
            "set_gps_location_layout_3of3|I:img_refresh_gps T:t1,t3,tv_cityName",
            "spin_item_custom|T:.",
            "view_custom|I:custom_icon T:tv_custom_content,tv_custom_time,tv_custom_title",
    };

    /**
     * Set at the start of the test; id() and inside() read it, so they can only run after that.
     */
    private MainActivity activity;

    /**
     * Looks a resource up by name and type in the app's package; getIdentifier gives 0 when no
     * such resource exists, and inflating layout 0 throws, which ends in the test's catch.
     */
    private int id(String name, String type) {
        return activity.getResources().getIdentifier(name, type, activity.getPackageName());
    }

    /**
     * Turns a TABLE class name into a class: "T" becomes android.widget.TextView, "ViewGroup" and
     * "TextureView" go to android.view, and names that already hold a dot, such as
     * androidx.recyclerview.widget.RecyclerView, stay as given.
     */
    private static Class<?> type(String name) throws ClassNotFoundException {
        String n = ABBR.getOrDefault(name, name);
        // A leading dot marks a class of the app, so ".main.BottomBarMain" becomes
        // valrario.abus.com.valrario.main.BottomBarMain.
        if (n.startsWith(".")) n = "valrario.abus.com.valrario" + n;
        else if (!n.contains("."))
            n = (n.startsWith("View") || n.equals("TextureView") ? "android.view." : "android.widget.") + n;
        // Class.forName also initialises the class, so a missing class or a failing static
        // initialiser is thrown here and recorded by the test's catch.
        return Class.forName(n);
    }

    /**
     * The text after '<' decides the check: an upper-case start names a class that the direct
     * parent must be, e.g. "R:displayLayout<L" wants a LinearLayout parent; a lower-case start
     * names an id that any ancestor may carry, e.g. "innerTextPanic<btnPanic".
     */
    private boolean inside(View v, String outer) throws ClassNotFoundException {
        if (Character.isUpperCase(outer.charAt(0))) return type(outer).isInstance(v.getParent());
        // Walks up while the parent is a View; the walk ends at the root, whose parent is null
        // because the layout was inflated unattached.
        for (ViewParent p = v.getParent(); p instanceof View; p = p.getParent())
            if (((View) p).getId() == id(outer, "id")) return true;
        return false;
    }

    @Test
    public void everyLayoutHasTheViewsTheCodeLooksUpOfTheirCastTypes() {
        // Only create() runs, which is enough for the activity to serve as the inflation context
        // and for resource lookups.
        activity = Robolectric.buildActivity(MainActivity.class).create().get();
        List<String> errors = new ArrayList<>();
        for (String row : TABLE) {
            // Limit -1 keeps the empty text after '|' for rows with no checks, so part[1] exists
            // as "" rather than being missing.
            String[] part = row.split("\\|", -1);
            // Layouts listed with commas are each inflated and checked on their own, and their
            // errors carry their own layout name.
            for (String layout : part[0].split(",")) {
                try {
                    // A throwaway FrameLayout as parent, with attachToRoot false, gives the root
                    // the layout params it would have in a FrameLayout while leaving it
                    // unattached; every layout gets a fresh root, so no lookup can find a view of
                    // an earlier one.
                    View root = LayoutInflater.from(activity)
                            .inflate(id(layout, "layout"), new FrameLayout(activity), false);
                    for (String group : part[1].split(" ")) {
                        // "".split(" ") gives one empty string, which this skips; a row with no
                        // checks then only tests that its layout inflates.
                        if (group.isEmpty()) continue;
                        // g[0] is the class name and g[1] the comma list of ids; class names carry
                        // dots but no colons, so the split gives exactly these two parts.
                        String[] g = group.split(":");
                        for (String entry : g[1].split(",")) {
                            // e[0] is the id or "."; e[1], when present, is the parent rule handed
                            // to inside().
                            String[] e = entry.split("<");
                            // findViewById also matches the root itself when the root carries the
                            // id.
                            View v = e[0].equals(".") ? root : root.findViewById(id(e[0], "id"));
                            // Names each error as layout/id, e.g. "fragment_main/bottomBar".
                            String where = layout + "/" + e[0];
                            // Presence is checked first, then the class, then the parent rule;
                            // only the first failure of an entry is recorded.
                            if (v == null) errors.add(where + " missing");
                            else if (!type(g[0]).isInstance(v)) errors.add(where + " is a " + v.getClass().getName());
                            else if (e.length > 1 && !inside(v, e[1])) errors.add(where + " not in " + e[1]);
                        }
                    }
                } catch (Exception | LinkageError e) {
                    // LinkageError is caught as well, because loading a view class can fail with
                    // NoClassDefFoundError or ExceptionInInitializerError, which are not
                    // Exceptions. The cause is appended since inflation errors can wrap the one
                    // behind them. The layout's remaining checks are skipped, but the loop goes on
                    // with the next layout.
                    errors.add(layout + ": " + e + (e.getCause() != null ? " / " + e.getCause() : ""));
                }
            }
        }
        // Passes only when no entry failed; the message holds one line per failure, in TABLE
        // order.
        assertTrue(String.join("\n", errors), errors.isEmpty());
    }
}
