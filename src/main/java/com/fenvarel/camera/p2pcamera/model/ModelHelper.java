/*
 * Turns a device model name into a numeric model code and a capability profile, which the rest of
 * the app reads through the ModelInterface getters. parseModel tests the name against an ordered
 * chain of prefix and exact-match checks. initialModelParameter then fills the profile in one of
 * two ways. Some codes get hand-coded flags, Android string-array resource ids and command byte
 * tables. Others have every value copied from a per-model ModelInterface object through setParam.
 * After that the helper only answers queries: feature flags, resource ids, lists loaded from those
 * ids through the Context, and translations between list positions and device command bytes.
 */
package com.fenvarel.camera.p2pcamera.model;

import android.content.Context;
import android.util.Log;

import jsw.sdklib.R;

/**
 * Implements ModelInterface itself, so its getters follow the same contract as the per-model
 * classes whose values setParam copies in.
 */
@SuppressWarnings( { "WeakerAccess" })
public class ModelHelper implements ModelInterface
{
    public static final int NOT_SUPPORTED = -1;

    // The fallback code for an empty name, an unmatched name or a name whose matching throws; its
    // switch case changes nothing, so every field keeps its initialiser.
    public static final int DEV_MODE_UNKW = 0;

    // Names starting with DWS or DWH3 both resolve to this code; only a DWH5 prefix yields
    // DEV_MODE_DWH.
    public static final int DEV_MODE_DWS = 1;
    public static final int DEV_MODE_DWH = 2;

    // The three X8 codes share one parameter class, as do the three X9 codes, so within a family
    // they differ only in the value getModel returns. The compiler rejects duplicate case labels,
    // so every DEV_MODE_ value used in the switch must stay distinct.
    public static final int DEV_MODE_DC_X8 = 552;
    public static final int DEV_MODE_DC_X8X = 553;
    public static final int DEV_MODE_DC_X8XL = 554;
    public static final int DEV_MODE_DC_X9 = 555;
    public static final int DEV_MODE_DC_X9X = 556;
    public static final int DEV_MODE_DC_X9XL = 557;
    public static final int DEV_MODE_DC_X10 = 558;
    public static final int DEV_MODE_DC_X10L = 559;


    // Reached only when the name equals WAPP exactly; any other WAPP- name matches one of the
    // prefix codes below or ends as DEV_MODE_UNKW.
    public static final int DEV_MODE_WAPP = 3;

    // WAPP-CS and WAPP-EHS names load the same ModelWAPP_CS parameters.
    public static final int DEV_MODE_WAPPCS = 401;
    public static final int DEV_MODE_WAPPEHS = 420;

    // WAPP-LSEA is tested before WAPP-LS, so a name such as WAPP-LSE without the trailing A still
    // starts with WAPP-LS and gets 410, not 411.
    public static final int DEV_MODE_WAPPLS = 410;
    public static final int DEV_MODE_WAPPLSE = 411;

    public static final int DEV_MODE_WAPPES = 501;
    public static final int DEV_MODE_WAPPESR = 511;

    public static final int DEV_MODE_WAPPJS = 521;
    public static final int DEV_MODE_WAPPJSR = 531;

    public static final int DEV_MODE_WAPPEI2R = 541;

    // GMAPP must match exactly, while GMAPP2 to GMAPP5 are prefixes. A name such as GMAPP7
    // therefore passes every test and becomes DEV_MODE_UNKW.
    public static final int DEV_MODE_GMAPP =  11;
    public static final int DEV_MODE_GMAPP2 = 21;

    public static final int DEV_MODE_GMAPP3 =  31;
    public static final int DEV_MODE_GMAPP3B = 32;
    public static final int DEV_MODE_GMAPP3D = 33;
    public static final int DEV_MODE_GMAPP3E = 34;
    public static final int DEV_MODE_GMAPP3F = 35;

    public static final int DEV_MODE_GMAPP4 = 41;
    public static final int DEV_MODE_GMAPP5 = 51;
    // GMPT must match exactly, while GMPT2 and GMPT3 are prefixes; GMPT and GMPT2 share a case,
    // and GMPT3 assigns the same values in its own case.
    public static final int DEV_MODE_GMPT =   101;
    public static final int DEV_MODE_GMPT2 =  111;
    public static final int DEV_MODE_GMPT3 =  121;

    public static final int DEV_MODE_OV788 = 201;

    // Apart from DWS and DWH, these are the only hand-coded models that load their own camera
    // channel list.
    public static final int DEV_MODE_HDNVR4 = 301;
    public static final int DEV_MODE_HDNVR9 = 311;

    // RVDP names must match exactly; RVDP-JS is hand-coded, while the other three copy their
    // values from model classes.
    public static final int DEV_MODE_RVDP_JS = 601;
    public static final int DEV_MODE_RVDP_ES = 602;
    public static final int DEV_MODE_RVDP_DSI = 603;
    public static final int DEV_MODE_RVDP_EGS = 604;

    // Exact match only; the profile comes entirely from ModelSMH_T1R.
    public static final int DEV_MODE_SMH_T1R = 801;


    /***********************************************************************************
     * Debug override of the device model name
     ***********************************************************************************/
    private final boolean DEBUG_IN_DEV_MODEL = false;
    private final String DEBUG_DEV_MODEL = "GMPT";

    private boolean DEBUG = true;
    // Appends this instance's hash code in hex, so log lines from separate helpers can be told
    // apart.
    private String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());

    // Used for every getResources call: channel lists in initialModelParameter and all the list
    // getters. A null Context throws NullPointerException the first time a list is read.
    private Context mContext;

    // Holds the last result of parseModel; it stays DEV_MODE_UNKW when the single-argument
    // constructor is used.
    private int devModel = DEV_MODE_UNKW;   // Device model
    // Holds the raw name passed to parseModel, even when no code matches.
    private String devName = "";            // Device mode name
    // Returned by getVideoSubName; only RVDP-JS and setParam replace the .avi default.
    private String downloadSubName = ".avi";

    // All capability flags start false except bSupportMultiHD and bSupportScreenOrientation.
    // Hand-coded cases mostly switch flags on; the only values they set back to false are
    // bSupportMultiHD and bSupportAdvancedSetting. setParam overwrites every flag it copies.
    private boolean bSupportLiveViewPassword = false;
    private boolean bSupportIntercom = false;
    private boolean bSupportRecordNow = false;
    private boolean bSupportPTZ = false;
    private boolean bSupportPTZ_Advanced = false;
    private boolean bSupportEmailNotify = false;
    private boolean bSupportAdvancedSetting = false;
    private boolean bSupportADPCM = false;
    private boolean bSupportSwMotionDetect = false;
    private boolean bSupportHwPIRMotionDetect = false;
    private boolean bSupportMelody = false;
    // Defaults to true, so each hand-coded model reports multi-HD unless its case clears it, as
    // the DWS, DWH, WAPP and HDNVR cases do.
    private boolean bSupportMultiHD = true;
    private boolean bSupportMotionMask = false;
    private boolean bSupportSensorBinging = false;
    private boolean bSupportSensorSetup = false;
    private boolean bSupportTimeStamp = false;
    private boolean bSupportScreenOrientation = true;
    private boolean bSupportCloud = false;
    private boolean bSupportRealMultiChannel = false;
    private boolean bSupportFirmwareAutoUpgraid = false;
    private boolean bSupportDownloadVideoFile = false;
    private boolean bSupportCaptureLiveVideo = false;
    private boolean bSupportAudio = false;
    private boolean bSupportDoorLock1 = false;
    private boolean bSupportDoorLock2 = false;
    // Like bSupportADPCM, bSupportPTZ_Advanced, bSupportSensorBinging, bSupportScreenOrientation,
    // bSupportCloud and bSupportRealMultiChannel, this flag and the five fields after it are
    // assigned only in setParam, so hand-coded models always report their initial values.
    private boolean bSupportLightControl = false;
    private boolean bSupportSecurityDisable = false;
    private boolean bSupportSirenAlarm = false;
    private boolean bSupportFishEyeLens = false;
    private boolean bSupportInstantAlarm = false;
    private boolean isCameraHub = false;

    // spinner_array_none is the shared default, so the list getters load that array for any model
    // that never sets its own id.
    private int mVideoQualityListResourcesId = R.array.spinner_array_none;
    private int mVideoBrightnessListResourcesId = R.array.spinner_array_none;
    private int mVideoFlipListResourcesId = R.array.spinner_array_none;
    private int mVideoEnvironmentListResourcesId = R.array.spinner_array_none;
    // Starts as motion_detection_gm; only the WAPP case and setParam replace it, and
    // getSensitivityList reads it.
    private int mMotionDetectResourcesId = R.array.motion_detection_gm;
    // -1 means no software motion entry. Otherwise it is a position in mDetectModeBytes. Every
    // hand-coded case that sets it points at the 0x3 entry, for example index 2 in {0x0, 0x1, 0x3}
    // and index 1 in {0x0, 0x3}.
    private int mSoftwareMotionIndex = -1;
    private int mDetectModesResourcesId = R.array.spinner_array_none;
    // Stays null unless a case loads it; getCameraChannelList then substitutes camera_list_single.
    private String[] mCameraChannelList;
    // The two siren ids are changed only by setParam, so hand-coded models keep spinner_array_none
    // here.
    private int mSirenVolumeResourcesId = R.array.spinner_array_none;
    private int mSirenDuringResourcesId = R.array.spinner_array_none;

    // Starts with a single entry, so the index-0 fallback in getVideoQualityCommandByte has a
    // value for unknown models.
    private byte[] mVideoQualityCommandBytes = { 0x2 };
    // A one-entry default that plays the same role for getDetectModeByte as the quality default
    // does for getVideoQualityCommandByte.
    private byte[] mDetectModeBytes = { 0x0 };

    // Leaves the helper unparsed: code DEV_MODE_UNKW, name "", and every field at its initialiser
    // until parseModel is called.
    public ModelHelper(Context context)
    {
        this.mContext = context;
        this.devModel = DEV_MODE_UNKW;
    }

    // Parses at construction, so the Context must already be able to load resources; the DWS, DWH
    // and HDNVR cases read string arrays during this call.
    public ModelHelper(Context context, String model)
    {
        this.mContext = context;

        if ( DEBUG_IN_DEV_MODEL )
            model = DEBUG_DEV_MODEL;

        parseModel(model);
    }


    /**********************************************************************************
     * Maps a device model name to its model code and loads its parameters.
     *
     * @param model device model name
     * @return model code
     **********************************************************************************/
    public int parseModel(String model)
    {
        // DEBUG is true by default, so each parse is logged with the name as given, including a
        // null name.
        if ( this.DEBUG )
            Log.d(TAG,"parseModel(" + model + ")");

        // Assigned before matching, so getModeName later returns this exact string, or null if
        // null was passed, whatever code results.
        this.devName = model;
        // The tests run in order and the first match wins. For example, DC-X9XL2 fails all three
        // DC-X8 tests, then starts with DC-X9XL and gets 557, which loads ModelDC_X9. GMAPP3B to
        // GMAPP3F are tested before GMAPP3, so GMAPP3F1 gets 35 while GMAPP3A gets 31.
        try
        {
            // An empty name gives DEV_MODE_UNKW. A null name makes length() throw
            // NullPointerException, which the catch below turns into the same result.
            if ( model.length() == 0 )
                this.devModel = DEV_MODE_UNKW;

            else if ( this.devName.startsWith("DWS") || this.devName.startsWith("DWH3") )
                this.devModel = DEV_MODE_DWS;

            else if ( this.devName.startsWith("DWH5") )
                this.devModel = DEV_MODE_DWH;

            else if ( this.devName.startsWith("WAPP-LSEA") )
                this.devModel = DEV_MODE_WAPPLSE;

            else if ( this.devName.startsWith("WAPP-LS") )
                this.devModel = DEV_MODE_WAPPLS;

            else if ( this.devName.startsWith("WAPP-LS") )
                this.devModel = DEV_MODE_WAPPLS;

            else if ( this.devName.startsWith("WAPP-EHS") )
                this.devModel = DEV_MODE_WAPPEHS;

            else if ( this.devName.startsWith("WAPP-EI2R") )
                this.devModel = DEV_MODE_WAPPEI2R;

            // Longer prefixes are checked before the shorter ones they start with
            else if ( this.devName.startsWith("DC-X8XL") )
                this.devModel = DEV_MODE_DC_X8XL;

            else if ( this.devName.startsWith("DC-X8X") )
                this.devModel = DEV_MODE_DC_X8X;

            else if ( this.devName.startsWith("DC-X8") )
                this.devModel = DEV_MODE_DC_X8;

            else if ( this.devName.startsWith("DC-X9XL") )
                this.devModel = DEV_MODE_DC_X9XL;

            else if ( this.devName.startsWith("DC-X9X") )
                this.devModel = DEV_MODE_DC_X9X;

            else if ( this.devName.startsWith("DC-X9") )
                this.devModel = DEV_MODE_DC_X9;

            else if ( this.devName.startsWith("DC-X10L") )
                this.devModel = DEV_MODE_DC_X10L;

            else if ( this.devName.startsWith("DC-X10") )
                this.devModel = DEV_MODE_DC_X10;

            else if ( this.devName.startsWith("WAPP-JSR") )
                this.devModel = DEV_MODE_WAPPJSR;

            else if ( this.devName.startsWith("WAPP-JS") )
                this.devModel = DEV_MODE_WAPPJS;

            else if ( this.devName.startsWith("WAPP-ESR") )
                this.devModel = DEV_MODE_WAPPESR;

            else if ( this.devName.startsWith("WAPP-ES") )
                this.devModel = DEV_MODE_WAPPES;

            else if ( this.devName.startsWith("WAPP-CS") )
                this.devModel = DEV_MODE_WAPPCS;

            else if ( this.devName.equals("WAPP") )
                this.devModel = DEV_MODE_WAPP;

            else if ( this.devName.startsWith("GMAPP3B") )
                this.devModel = DEV_MODE_GMAPP3B;

            else if ( this.devName.startsWith("GMAPP3D") )
                this.devModel = DEV_MODE_GMAPP3D;

            else if ( this.devName.startsWith("GMAPP3E") )
                this.devModel = DEV_MODE_GMAPP3E;

            else if ( this.devName.startsWith("GMAPP3F") )
                this.devModel = DEV_MODE_GMAPP3F;

            else if ( this.devName.startsWith("GMAPP5") )
                this.devModel = DEV_MODE_GMAPP5;

            else if ( this.devName.startsWith("GMAPP4") )
                this.devModel = DEV_MODE_GMAPP4;

            else if ( this.devName.startsWith("GMAPP3") )
                this.devModel = DEV_MODE_GMAPP3;

            else if ( this.devName.startsWith("GMAPP2") )
                this.devModel = DEV_MODE_GMAPP2;

            else if ( this.devName.equals("GMAPP") )
                this.devModel = DEV_MODE_GMAPP;

            else if ( this.devName.startsWith("GMPT3") )
                this.devModel = DEV_MODE_GMPT3;

            else if ( this.devName.startsWith("GMPT2") )
                this.devModel = DEV_MODE_GMPT2;

            else if ( this.devName.equals("GMPT") )
                this.devModel = DEV_MODE_GMPT;

            else if ( this.devName.startsWith("OV788") )
                this.devModel = DEV_MODE_OV788;

            else if ( this.devName.startsWith("HDNVR4") )
                this.devModel = DEV_MODE_HDNVR4;

            else if ( this.devName.startsWith("HDNVR9") )
                this.devModel = DEV_MODE_HDNVR9;

            else if ( this.devName.equals("RVDP-JS") )
                this.devModel = DEV_MODE_RVDP_JS;

            else if ( this.devName.equals("RVDP-ES") )
                this.devModel = DEV_MODE_RVDP_ES;

            else if ( this.devName.equals("RVDP-DSI") )
                this.devModel = DEV_MODE_RVDP_DSI;

            else if ( this.devName.equals("RVDP-EGS") )
                this.devModel = DEV_MODE_RVDP_EGS;

            else if ( this.devName.equals("SMH-T1R") )
                this.devModel = DEV_MODE_SMH_T1R;

            else
                this.devModel = DEV_MODE_UNKW;
        }
        catch (Exception ex)
        {
            // Any exception in matching ends as the unknown code; devName keeps whatever was
            // passed in.
            this.devModel = DEV_MODE_UNKW;
        }

        // Runs even for DEV_MODE_UNKW, whose case does nothing, so an unknown model keeps its
        // current field values.
        initialModelParameter( this.devModel );

        // The same value getModel returns until parseModel is called again.
        return this.devModel;
    }

    // Each hand-coded case assigns only the values it changes and relies on the field initialisers
    // for the rest, so it gives its listed profile on a helper whose fields still hold those
    // initialisers. Cases that call setParam replace every copied field regardless of earlier
    // values.
    private void initialModelParameter(int devModel)
    {
        switch ( devModel )
        {
            // Keeps every default: no features, the single-camera channel list, the .avi extension
            // and one-entry command byte tables.
            case DEV_MODE_UNKW:
                break;

            // Loads the same camera_list_dwh5 channel list as the DWH case, so both report the
            // same channel count.
            case DEV_MODE_DWS:
                mCameraChannelList = this.mContext.getResources().getStringArray(R.array.camera_list_dwh5);
                this.bSupportRecordNow = true;
                this.bSupportMultiHD = false;
                break;

            // Like DWS, but also enables e-mail notify and live-video capture, and has no quality,
            // brightness or detect tables.
            case DEV_MODE_DWH:
            {
                mCameraChannelList = this.mContext.getResources().getStringArray(R.array.camera_list_dwh5);
                this.bSupportRecordNow = true;
                this.bSupportEmailNotify = true;
                this.bSupportAdvancedSetting = false;
                this.bSupportMultiHD = false;
                this.bSupportCaptureLiveVideo = true;
            }
                break;

            // The only hand-coded case that changes mMotionDetectResourcesId. It uses detect bytes
            // {0x0, 0x1, 0x2} but leaves the software motion index at -1, so
            // isSupportSoftwareEnhancement returns false.
            case DEV_MODE_WAPP:
                this.bSupportLiveViewPassword = true;
                this.bSupportRecordNow = true;
                this.bSupportEmailNotify = true;
                this.bSupportAdvancedSetting = true;
                this.bSupportMultiHD = false;
                this.bSupportCaptureLiveVideo = true;
                this.bSupportAudio = true;

                this.mVideoQualityListResourcesId = R.array.video_quality;
                this.mVideoQualityCommandBytes = new byte[] { 0x2, 0x4 };
                this.mVideoEnvironmentListResourcesId = R.array.environment_mode;
                this.mDetectModesResourcesId = R.array.motion_detection;
                this.mDetectModeBytes = new byte[] { 0x0,0x1,0x2 };
                this.mMotionDetectResourcesId = R.array.motion_detection;
                break;

            // Four quality bytes, so getVideoQualitySelection(0x6) gives 2 and
            // getVideoQualityCommandByte(3) gives 0x5. The software motion index 2 selects the 0x3
            // entry of {0x0, 0x1, 0x3}.
            case DEV_MODE_GMAPP:
                this.bSupportLiveViewPassword = true;
                this.bSupportRecordNow = true;
                this.bSupportEmailNotify = true;
                this.bSupportAdvancedSetting = true;
                this.bSupportSwMotionDetect = true;
                this.bSupportHwPIRMotionDetect = true;
                this.bSupportDownloadVideoFile = true;
                this.bSupportCaptureLiveVideo = true;
                this.bSupportAudio = true;

                this.mVideoQualityListResourcesId = R.array.video_quality_gm_new;
                this.mVideoQualityCommandBytes = new byte[] { 0x2, 0x4, 0x6, 0x5 };
                this.mVideoBrightnessListResourcesId = R.array.video_brightness;
                this.mVideoFlipListResourcesId = R.array.video_flip;
                this.mVideoEnvironmentListResourcesId = R.array.environment_mode;
                this.mDetectModesResourcesId = R.array.detect_mode;
                this.mSoftwareMotionIndex = 2;
                this.mDetectModeBytes = new byte[] { 0x0,0x1,0x3 };
                break;


            // Assigns the same values as the GMAPP case, with intercom switched on as well.
            case DEV_MODE_GMAPP2:
                this.bSupportLiveViewPassword = true;
                this.bSupportRecordNow = true;
                this.bSupportIntercom = true;
                this.bSupportEmailNotify = true;
                this.bSupportAdvancedSetting = true;
                this.bSupportSwMotionDetect = true;
                this.bSupportHwPIRMotionDetect = true;
                this.bSupportDownloadVideoFile = true;
                this.bSupportCaptureLiveVideo = true;
                this.bSupportAudio = true;

                this.mVideoQualityListResourcesId = R.array.video_quality_gm_new;
                this.mVideoQualityCommandBytes = new byte[] { 0x2, 0x4, 0x6, 0x5 };
                this.mVideoBrightnessListResourcesId = R.array.video_brightness;
                this.mVideoFlipListResourcesId = R.array.video_flip;
                this.mVideoEnvironmentListResourcesId = R.array.environment_mode;
                this.mSoftwareMotionIndex = 2;
                this.mDetectModesResourcesId = R.array.detect_mode;
                this.mDetectModeBytes = new byte[] { 0x0,0x1,0x3 };

                break;

            // Compared with GMAPP2, PIR detection stays off, and the detect table shrinks to {0x0,
            // 0x3} with detect_mode2, so the software motion index becomes 1.
            case DEV_MODE_GMAPP3:
            case DEV_MODE_GMAPP3B:
            {
                this.bSupportLiveViewPassword = true;
                this.bSupportRecordNow = true;
                this.bSupportIntercom = true;
                this.bSupportEmailNotify = true;
                this.bSupportAdvancedSetting = true;
                this.bSupportSwMotionDetect = true;

                this.bSupportDownloadVideoFile = true;
                this.bSupportCaptureLiveVideo = true;
                this.bSupportAudio = true;

                this.mVideoQualityListResourcesId = R.array.video_quality_gm_new;
                this.mVideoQualityCommandBytes = new byte[] { 0x2, 0x4, 0x6, 0x5 };
                this.mVideoBrightnessListResourcesId = R.array.video_brightness;
                this.mVideoFlipListResourcesId = R.array.video_flip;
                this.mVideoEnvironmentListResourcesId = R.array.environment_mode;
                this.mDetectModesResourcesId = R.array.detect_mode2;
                this.mSoftwareMotionIndex = 1;
                this.mDetectModeBytes = new byte[] { 0x0, 0x3 };
            }
                break;

            // Sets no detect table, so detect bytes stay {0x0}, detect modes stay
            // spinner_array_none and the software motion index stays -1; melody and both door
            // locks are on.
            case DEV_MODE_GMAPP3D:
                this.bSupportLiveViewPassword = true;
                this.bSupportRecordNow = true;
                this.bSupportIntercom = true;
                this.bSupportEmailNotify = true;
                this.bSupportAdvancedSetting = true;
                this.bSupportMelody = true;

                this.bSupportCaptureLiveVideo = true;
                this.bSupportAudio = true;

                this.bSupportDoorLock1 = true;
                this.bSupportDoorLock2 = true;

                this.mVideoQualityListResourcesId = R.array.video_quality_gm_new;
                this.mVideoQualityCommandBytes = new byte[] { 0x2, 0x4, 0x6, 0x5 };
                this.mVideoBrightnessListResourcesId = R.array.video_brightness;
                this.mVideoFlipListResourcesId = R.array.video_flip;
                this.mVideoEnvironmentListResourcesId = R.array.environment_mode;

                break;

            // Assigns the same values as the GMAPP3D case.
            case DEV_MODE_GMAPP3E:
            {
                this.bSupportLiveViewPassword = true;
                this.bSupportRecordNow = true;
                this.bSupportIntercom = true;
                this.bSupportEmailNotify = true;
                this.bSupportAdvancedSetting = true;
                this.bSupportMelody = true;

                this.bSupportCaptureLiveVideo = true;
                this.bSupportAudio = true;

                this.bSupportDoorLock1 = true;
                this.bSupportDoorLock2 = true;

                this.mVideoQualityListResourcesId = R.array.video_quality_gm_new;
                this.mVideoQualityCommandBytes = new byte[] { 0x2, 0x4, 0x6, 0x5 };
                this.mVideoBrightnessListResourcesId = R.array.video_brightness;
                this.mVideoFlipListResourcesId = R.array.video_flip;
                this.mVideoEnvironmentListResourcesId = R.array.environment_mode;

            }
                break;

            // Like GMAPP3E with PIR detection added; it still has no detect table.
            case DEV_MODE_GMAPP3F:
            {
                this.bSupportLiveViewPassword = true;
                this.bSupportRecordNow = true;
                this.bSupportIntercom = true;
                this.bSupportEmailNotify = true;
                this.bSupportAdvancedSetting = true;
                this.bSupportMelody = true;

                this.bSupportCaptureLiveVideo = true;
                this.bSupportAudio = true;

                this.bSupportHwPIRMotionDetect = true;

                this.bSupportDoorLock1 = true;
                this.bSupportDoorLock2 = true;

                this.mVideoQualityListResourcesId = R.array.video_quality_gm_new;
                this.mVideoQualityCommandBytes = new byte[] { 0x2, 0x4, 0x6, 0x5 };
                this.mVideoBrightnessListResourcesId = R.array.video_brightness;
                this.mVideoFlipListResourcesId = R.array.video_flip;
                this.mVideoEnvironmentListResourcesId = R.array.environment_mode;

            }
                break;

            // Assigns the same values as the GMAPP case, without intercom.
            case DEV_MODE_GMAPP4:
                this.bSupportLiveViewPassword = true;
                this.bSupportRecordNow = true;
                this.bSupportEmailNotify = true;
                this.bSupportAdvancedSetting = true;
                this.bSupportSwMotionDetect = true;
                this.bSupportHwPIRMotionDetect = true;
                this.bSupportDownloadVideoFile = true;
                this.bSupportCaptureLiveVideo = true;
                this.bSupportAudio = true;

                this.mVideoQualityListResourcesId = R.array.video_quality_gm_new;
                this.mVideoQualityCommandBytes = new byte[] { 0x2, 0x4, 0x6, 0x5 };
                this.mVideoBrightnessListResourcesId = R.array.video_brightness;
                this.mVideoFlipListResourcesId = R.array.video_flip;
                this.mVideoEnvironmentListResourcesId = R.array.environment_mode;

                this.mDetectModesResourcesId = R.array.detect_mode;
                this.mSoftwareMotionIndex = 2;
                this.mDetectModeBytes = new byte[] { 0x0,0x1,0x3 };
                break;

            // Assigns the same values as the GMAPP2 case, intercom included.
            case DEV_MODE_GMAPP5:
                this.bSupportLiveViewPassword = true;
                this.bSupportRecordNow = true;
                this.bSupportIntercom = true;
                this.bSupportEmailNotify = true;
                this.bSupportAdvancedSetting = true;
                this.bSupportSwMotionDetect = true;
                this.bSupportHwPIRMotionDetect = true;
                this.bSupportDownloadVideoFile = true;
                this.bSupportCaptureLiveVideo = true;
                this.bSupportAudio = true;

                this.mVideoQualityListResourcesId = R.array.video_quality_gm_new;
                this.mVideoQualityCommandBytes = new byte[] { 0x2, 0x4, 0x6, 0x5 };
                this.mVideoBrightnessListResourcesId = R.array.video_brightness;
                this.mVideoFlipListResourcesId = R.array.video_flip;
                this.mVideoEnvironmentListResourcesId = R.array.environment_mode;

                this.mDetectModesResourcesId = R.array.detect_mode;
                this.mSoftwareMotionIndex = 2;
                this.mDetectModeBytes = new byte[] { 0x0,0x1,0x3 };
                break;

            // Enables basic PTZ; bSupportPTZ_Advanced stays false because only setParam assigns
            // it. Like GMAPP3, it has two detect bytes with index 1 on 0x3.
            case DEV_MODE_GMPT:
            case DEV_MODE_GMPT2:
                this.bSupportLiveViewPassword = true;
                this.bSupportRecordNow = true;
                this.bSupportIntercom = true;
                this.bSupportPTZ = true;
                this.bSupportEmailNotify = true;
                this.bSupportAdvancedSetting = true;
                this.bSupportSwMotionDetect = true;
                this.bSupportDownloadVideoFile = true;
                this.bSupportCaptureLiveVideo = true;
                this.bSupportAudio = true;

                this.mVideoQualityListResourcesId = R.array.video_quality_gm_new;
                this.mVideoQualityCommandBytes = new byte[] { 0x2, 0x4, 0x6, 0x5 };
                this.mVideoBrightnessListResourcesId = R.array.video_brightness;
                this.mVideoFlipListResourcesId = R.array.video_flip;
                this.mVideoEnvironmentListResourcesId = R.array.environment_mode;
                this.mDetectModesResourcesId = R.array.detect_mode2;
                this.mSoftwareMotionIndex = 1;
                this.mDetectModeBytes = new byte[] { 0x0,0x3 };
                break;

            // Assigns the same values as the shared GMPT and GMPT2 case.
            case DEV_MODE_GMPT3:
            {
                this.bSupportLiveViewPassword = true;
                this.bSupportRecordNow = true;
                this.bSupportIntercom = true;
                this.bSupportPTZ = true;
                this.bSupportEmailNotify = true;
                this.bSupportAdvancedSetting = true;
                this.bSupportSwMotionDetect = true;
                this.bSupportDownloadVideoFile = true;
                this.bSupportCaptureLiveVideo = true;
                this.bSupportAudio = true;

                this.mVideoQualityListResourcesId = R.array.video_quality_gm_new;
                this.mVideoQualityCommandBytes = new byte[] { 0x2, 0x4, 0x6, 0x5 };
                this.mVideoBrightnessListResourcesId = R.array.video_brightness;
                this.mVideoFlipListResourcesId = R.array.video_flip;
                this.mVideoEnvironmentListResourcesId = R.array.environment_mode;
                this.mDetectModesResourcesId = R.array.detect_mode2;
                this.mSoftwareMotionIndex = 1;
                this.mDetectModeBytes = new byte[] { 0x0,0x3 };
            }
                break;

            // Has three quality bytes {0x2, 0x4, 0x5} with video_quality_gm. getCameraChannelCount
            // returns the length of camera_list_hdnvr4, and multi-HD is cleared.
            case DEV_MODE_HDNVR4:
                mCameraChannelList = this.mContext.getResources().getStringArray(R.array.camera_list_hdnvr4);
                this.bSupportRecordNow = true;
                this.bSupportEmailNotify = true;
                this.bSupportMultiHD = false;
                this.bSupportAdvancedSetting = true;
                this.bSupportCaptureLiveVideo = true;
                this.bSupportAudio = true;
                this.mVideoQualityListResourcesId = R.array.video_quality_gm;
                this.mVideoQualityCommandBytes = new byte[] { 0x2, 0x4, 0x5 };
                this.mVideoEnvironmentListResourcesId = R.array.environment_mode;
                break;

            // Differs from HDNVR4 only in loading camera_list_hdnvr9 as the channel list.
            case DEV_MODE_HDNVR9:
                mCameraChannelList = this.mContext.getResources().getStringArray(R.array.camera_list_hdnvr9);
                this.bSupportRecordNow = true;
                this.bSupportEmailNotify = true;
                this.bSupportMultiHD = false;
                this.bSupportAdvancedSetting = true;
                this.bSupportCaptureLiveVideo = true;
                this.bSupportAudio = true;

                this.mVideoQualityListResourcesId = R.array.video_quality_gm;
                this.mVideoQualityCommandBytes = new byte[] { 0x2, 0x4, 0x5 };
                this.mVideoEnvironmentListResourcesId = R.array.environment_mode;
                break;

            // The only case that uses sc_video_brightness. It sets no flip list and no e-mail
            // notify, but has the same three-entry detect table as GMAPP.
            case DEV_MODE_OV788:
            {
                this.bSupportLiveViewPassword = true;
                this.bSupportRecordNow = true;
                this.bSupportAdvancedSetting = true;
                this.bSupportSwMotionDetect = true;
                this.bSupportCaptureLiveVideo = true;
                this.bSupportAudio = true;

                this.mVideoQualityListResourcesId = R.array.video_quality_gm;
                this.mVideoQualityCommandBytes = new byte[] { 0x2, 0x4, 0x5 };
                this.mVideoBrightnessListResourcesId = R.array.sc_video_brightness;
                this.mVideoEnvironmentListResourcesId = R.array.environment_mode;
                this.mDetectModesResourcesId = R.array.detect_mode;
                this.mSoftwareMotionIndex = 2;
                this.mDetectModeBytes = new byte[] { 0x0, 0x1, 0x3 };

            }
            break;


            // From here on, apart from RVDP-JS, each case hands a fresh model object to setParam,
            // which replaces the profile as a whole.
            case DEV_MODE_WAPPEI2R:
                setParam( new ModelWAPP_EI2R());
                break;

            // Both codes load ModelWAPP_CS, so their profiles are identical.
            case DEV_MODE_WAPPEHS:
            case DEV_MODE_WAPPCS:
                setParam( new ModelWAPP_CS());
                break;

            case DEV_MODE_WAPPLSE:
                setParam( new ModelWAPP_LSE());
                break;

            case DEV_MODE_WAPPLS:
                setParam( new ModelWAPP_LS() );
                break;

            case DEV_MODE_WAPPES:
                setParam( new ModelWAPP_ES() );
                break;

            case DEV_MODE_WAPPESR:
                setParam( new ModelWAPP_ESR() );
                break;

            case DEV_MODE_WAPPJS:
                setParam( new ModelWAPP_JS() );
                break;

            case DEV_MODE_WAPPJSR:
                setParam( new ModelWAPP_JSR() );
                break;

            // All three X8 codes share ModelDC_X8, and the three X9 codes below share ModelDC_X9.
            case DEV_MODE_DC_X8:
            case DEV_MODE_DC_X8X:
            case DEV_MODE_DC_X8XL:
                setParam( new ModelDC_X8());
                break;

            case DEV_MODE_DC_X9:
            case DEV_MODE_DC_X9X:
            case DEV_MODE_DC_X9XL:
                setParam( new ModelDC_X9());
                break;

            // X10 and X10L load different classes; parseModel tests the X10L prefix first so that
            // it is not taken as X10.
            case DEV_MODE_DC_X10:
                setParam( new ModelDC_X10());
                break;

            case DEV_MODE_DC_X10L:
                setParam( new ModelDC_X10L());
                break;

            // The only hand-coded case that turns on sensor setup, motion mask, time stamp and
            // firmware auto-upgrade, and the only one that sets the .mp4 extension. Its three
            // quality bytes pair with video_quality_gm.
            case DEV_MODE_RVDP_JS:
                this.bSupportSensorSetup = true;
                this.bSupportIntercom = true;
                this.bSupportAudio = true;
                this.bSupportRecordNow = true;
                this.bSupportMelody = true;
                this.bSupportAdvancedSetting = true;

                this.bSupportDoorLock1 = true;
                this.bSupportDoorLock2 = true;

                this.mVideoQualityCommandBytes = new byte[] { 0x2, 0x4, 0x6 };
                this.bSupportSwMotionDetect = true;
                this.mDetectModesResourcesId = R.array.detect_mode2;

                this.mVideoBrightnessListResourcesId = R.array.video_brightness;
                this.mVideoFlipListResourcesId = R.array.video_flip;
                this.mVideoEnvironmentListResourcesId = R.array.environment_mode;
                this.mVideoQualityListResourcesId = R.array.video_quality_gm;

                this.mSoftwareMotionIndex = 1;
                this.mDetectModeBytes = new byte[] { 0x0,0x3 };

                this.bSupportMultiHD = true;
                this.bSupportMotionMask = true;

                this.bSupportTimeStamp = true;

                this.bSupportFirmwareAutoUpgraid = true;

                this.downloadSubName = ".mp4";

                break;

            // The remaining RVDP codes and SMH-T1R take every value from their model classes.
            case DEV_MODE_RVDP_ES:
                setParam( new ModelRVDP_ES());
                break;

            case DEV_MODE_RVDP_DSI:
                setParam( new ModelRVDP_DSI());
                break;

            case DEV_MODE_RVDP_EGS:
                setParam( new ModelRVDP_EGS());
                break;

            case DEV_MODE_SMH_T1R:
                setParam( new ModelSMH_T1R());
                break;
        }
    }


    // Copies every capability from mi. The two byte tables are rebuilt by asking for a length and
    // then reading each index, so the helper holds its own arrays. The channel list is stored as
    // returned; if it is null, getCameraChannelList falls back to the single-camera list.
    private void setParam(ModelInterface mi)
    {
        this.bSupportLiveViewPassword   = mi.isSupportLiveViewPassword();
        this.bSupportIntercom           = mi.isSupportIntercom();
        this.bSupportRecordNow          = mi.isSupportRecordNow();
        this.bSupportPTZ                = mi.isSupportPTZ();
        this.bSupportPTZ_Advanced       = mi.isSupportPTZ_Advanced();
        this.bSupportEmailNotify        = mi.isSupportEmailNotify();
        this.bSupportAdvancedSetting    = mi.isSupportAdvancedSetting();
        this.bSupportADPCM              = mi.isSupportADPCM();
        // Stored as mi returns it; getVideoSubName hands back the same value unchanged.
        this.downloadSubName            = mi.getVideoSubName();
        this.bSupportSwMotionDetect     = mi.isSupportSwMotionDetect();
        this.bSupportHwPIRMotionDetect  = mi.isSupportPirDetect();
        this.bSupportMelody             = mi.isSupportMelody();
        this.bSupportMultiHD            = mi.isSupportMultiHD();
        this.bSupportMotionMask         = mi.isSupportMotionMask();
        this.bSupportSensorBinging      = mi.isSupportSensorBinding();
        this.bSupportSensorSetup        = mi.isSupportSensorSetup();
        this.bSupportScreenOrientation  = mi.isSupportScreenOrientation();
        this.bSupportTimeStamp          = mi.isSupportTimeStamp();
        this.bSupportCloud              = mi.isSupportCloud();
        this.bSupportRealMultiChannel   = mi.isSupportRealMultiChannel();
        this.bSupportFirmwareAutoUpgraid = mi.isSupportFirmwareAutoUpgraid();
        this.bSupportDownloadVideoFile  = mi.isSupportDownloadVideoFile();
        this.bSupportCaptureLiveVideo   = mi.isSupportCaptureLiveVideo();
        this.bSupportAudio              = mi.isSupportAudio();
        this.bSupportDoorLock1          = mi.isSupportDoorLock1();
        this.bSupportDoorLock2          = mi.isSupportDoorLock2();
        this.bSupportLightControl       = mi.isSupportLightControl();
        this.bSupportFishEyeLens        = mi.isSupportFishEyeLens();
        this.bSupportSecurityDisable    = mi.isSupportSecurityDisable();
        this.bSupportSirenAlarm         = mi.isSupportSirenAlarm();
        this.bSupportMelody             = mi.isSupportMelody();

        this.mCameraChannelList = mi.getCameraChannelList();
        this.mVideoQualityListResourcesId = mi.getVideoQualityListResources();
        // The array is sized by mi's reported length, so a length of 0 leaves an empty table.
        this.mVideoQualityCommandBytes = new byte[mi.getVideoQualityCmdBytesListLength()];
        for (int i=0; i<mVideoQualityCommandBytes.length; i++)
            this.mVideoQualityCommandBytes[i] = mi.getVideoQualityCommandByte(i);

        this.mVideoBrightnessListResourcesId = mi.getVideoBrightnessListResources();
        this.mVideoFlipListResourcesId = mi.getVideoFlipListResources();
        // Copied on its own, so it may point anywhere in the detect table;
        // isSupportSoftwareEnhancement checks only that it is not -1.
        this.mSoftwareMotionIndex = mi.getSoftwareMotionIndex();
        this.mDetectModeBytes = new byte[mi.getDetectModeByteListLength()];
        for (int i=0; i < this.mDetectModeBytes.length; i++)
            this.mDetectModeBytes[i] = mi.getDetectModeByte(i);

        this.mDetectModesResourcesId = mi.getDetectModesListResources();
        // Besides the WAPP case, this is the only place mMotionDetectResourcesId changes, which
        // alters what getSensitivityList loads.
        this.mMotionDetectResourcesId = mi.getMotionDetectListResources();
        this.mVideoEnvironmentListResourcesId = mi.getVideoEnvironmentListResources();
        this.mSirenVolumeResourcesId = mi.getSirenVolumeResourcesId();
        this.mSirenDuringResourcesId = mi.getSirenDuringResourcesId();
        this.bSupportInstantAlarm = mi.isSupportInstantAlarm();
        this.isCameraHub = mi.isCameraHub();
    }




    // DEV_MODE_UNKW for an unparsed helper or an unmatched name.
    public int getModel()
    {
        return this.devModel;
    }

    // Returns "" from the single-argument constructor; otherwise it returns the string last passed
    // to parseModel, matched or not.
    public String getModeName()
    {
        return this.devName;
    }


    /***************************************************************************
     * LiveView control
     **************************************************************************/

    @Override
    public boolean isSupportLiveViewPassword()
    {
        return this.bSupportLiveViewPassword;
    }

    @Override
    public boolean isSupportIntercom()
    {
        return this.bSupportIntercom;
    }

    @Override
    public boolean isSupportRecordNow()
    {
        return this.bSupportRecordNow;
    }

    @Override
    public boolean isSupportPTZ()
    {
        return bSupportPTZ;
    }

    @Override
    public boolean isSupportPTZ_Advanced()
    {
        return bSupportPTZ_Advanced;
    }



    /***************************************************************************
     * Advanced control
     **************************************************************************/

    @Override
    public boolean isSupportEmailNotify()
    {
        return this.bSupportEmailNotify;
    }

    @Override
    public boolean isSupportAdvancedSetting()
    {
        return this.bSupportAdvancedSetting;
    }


    /***************************************************************************
     * Audio option
     **************************************************************************/
    @Override
    public boolean isSupportADPCM()
    {
        return this.bSupportADPCM;
    }


    @Override
    public boolean isSupportSwMotionDetect()
    {
        return this.bSupportSwMotionDetect;
    }


    @Override
    public boolean isSupportPirDetect()
    {
        // Reports the field fed from mi.isSupportPirDetect in setParam or set in the GMAPP-family
        // cases.
        return this.bSupportHwPIRMotionDetect;
    }

    @Override
    public boolean isSupportMelody()
    {
        return this.bSupportMelody;
    }

    @Override
    public boolean isSupportMultiHD()
    {
        return bSupportMultiHD;
    }

    // Derived from the software motion index, not from bSupportSwMotionDetect. GMAPP, with index
    // 2, gives true; WAPP and GMAPP3D keep -1 and give false.
    public boolean isSupportSoftwareEnhancement()
    {
        return this.mSoftwareMotionIndex != -1;
    }

    @Override
    public boolean isSupportMotionMask()
    {
        return bSupportMotionMask;
    }

    @Override
    public boolean isSupportSensorSetup()
    {
        return this.bSupportSensorSetup;
    }

    @Override
    public boolean isSupportSensorBinding()
    {
        // Reads the bSupportSensorBinging field, which only setParam fills, from
        // mi.isSupportSensorBinding.
        return this.bSupportSensorBinging;
    }


    @Override
    public boolean isSupportTimeStamp()
    {
        return bSupportTimeStamp;
    }

    @Override
    public boolean isSupportScreenOrientation()
    {
        // Starts true, so every hand-coded model reports true; only setParam can change it.
        return bSupportScreenOrientation;
    }

    @Override
    public boolean isSupportCloud()
    {
        return bSupportCloud;
    }

    @Override
    public boolean isSupportRealMultiChannel()
    {
        return bSupportRealMultiChannel;
    }

    @Override
    public boolean isSupportFirmwareAutoUpgraid()
    {
        return this.bSupportFirmwareAutoUpgraid;
    }

    @Override
    public boolean isSupportDownloadVideoFile()
    {
        return this.bSupportDownloadVideoFile;
    }

    @Override
    public boolean isSupportCaptureLiveVideo()
    {
        return this.bSupportCaptureLiveVideo;
    }

    @Override
    public boolean isSupportAudio()
    {
        return this.bSupportAudio;
    }


    @Override
    public boolean isSupportDoorLock1()
    {
        return this.bSupportDoorLock1;
    }

    @Override
    public boolean isSupportDoorLock2()
    {
        return this.bSupportDoorLock2;
    }


    @Override
    public boolean isSupportLightControl()
    {
        return this.bSupportLightControl;
    }

    @Override
    public boolean isSupportInstantAlarm()
    {
        return bSupportInstantAlarm;
    }

    @Override
    public boolean isSupportSecurityDisable()
    {
        return this.bSupportSecurityDisable;
    }


    @Override
    public boolean isSupportSirenAlarm()
    {
        return this.bSupportSirenAlarm;
    }

    /***************************************************************************
     *
     * @return file extension of downloaded videos
     **************************************************************************/
    @Override
    public String getVideoSubName()
    {
        // Returns ".avi" unless the model is RVDP-JS or setParam copied another value.
        return this.downloadSubName;
    }


    /***********************************************************************************
     * Get the number of camera channels
     *
     * @return  channel count
     **********************************************************************************/
    public int getCameraChannelCount()
    {
        // Goes through getCameraChannelList, so it never reads a null field. For an unknown model
        // it returns the length of camera_list_single.
        return this.getCameraChannelList().length;
    }

    /**********************************************************************************
     * Channel names, or the single-camera list when none was set
     **********************************************************************************/
    @Override
    public String [] getCameraChannelList()
    {
        // The fallback array is loaded from resources on every call rather than stored in the
        // field.
        if ( this.mCameraChannelList == null)
            return this.mContext.getResources().getStringArray(R.array.camera_list_single);
        else
            return this.mCameraChannelList;
    }

    public String[] getVideoQualityList()
    {
        // Loads the array each time it is called; models that never set a quality list get
        // spinner_array_none.
        return this.mContext.getResources().getStringArray(this.mVideoQualityListResourcesId);
    }

    @Override
    public int getVideoQualityListResources()
    {
        return this.mVideoQualityListResourcesId;
    }

    @Override
    public int getVideoQualityCmdBytesListLength()
    {
        return this.mVideoQualityCommandBytes.length;
    }

    @Override
    public byte getVideoQualityCommandByte(int position)
    {
        // Example for a GMAPP profile: position 3 gives 0x5, while position 4 or -1 fails the
        // check and gives 0x2. With an empty table, the fallback read of index 0 throws
        // ArrayIndexOutOfBoundsException.
        if ( position >= 0 && position < this.getVideoQualityCmdBytesListLength())
            return this.mVideoQualityCommandBytes[position];

        return this.mVideoQualityCommandBytes[0];   // out of range falls back to the first entry
    }

    // Reverse of getVideoQualityCommandByte: returns the first position holding b, or -1 if there
    // is none. For HDNVR4, 0x5 gives 2 and 0x6 gives -1.
    @Override
    public int getVideoQualitySelection(byte b)
    {
        for ( int i=0; i< this.mVideoQualityCommandBytes.length; i++)
        {
            if ( b == this.mVideoQualityCommandBytes[i])
                return i;
        }
        return -1;
    }


    // Loads the brightness array; it is spinner_array_none for models such as HDNVR or WAPP that
    // set no brightness list.
    public String[] getVideoBrightnessList()
    {
        return this.mContext.getResources().getStringArray(this.mVideoBrightnessListResourcesId);
    }

    @Override
    public int getVideoBrightnessListResources()
    {
        return this.mVideoBrightnessListResourcesId;
    }


    // Loads the flip array; OV788 and HDNVR models keep spinner_array_none here.
    public String[] getVideoFlipList()
    {
        return this.mContext.getResources().getStringArray(this.mVideoFlipListResourcesId);
    }

    @Override
    public int getVideoFlipListResources()
    {
        return this.mVideoFlipListResourcesId;
    }

    // Loads the environment array; DWS and DWH keep spinner_array_none here, while the other
    // hand-coded models with a quality list use environment_mode.
    public String[] getVideoEnvironmentList()
    {
        return this.mContext.getResources().getStringArray(this.mVideoEnvironmentListResourcesId);
    }

    @Override
    public int getVideoEnvironmentListResources()
    {
        return this.mVideoEnvironmentListResourcesId;
    }


    // -1 when there is no software motion entry; otherwise a position that getDetectModeByte
    // resolves to a command byte.
    @Override
    public int getSoftwareMotionIndex()
    {
        return this.mSoftwareMotionIndex;
    }

    // Loads the detect-mode labels; GMAPP3D, 3E and 3F keep spinner_array_none.
    public String[] getDetectModesList()
    {
        return this.mContext.getResources().getStringArray(this.mDetectModesResourcesId);
    }

    @Override
    public int getDetectModesListResources()
    {
        return this.mDetectModesResourcesId;
    }

    @Override
    public int getDetectModeByteListLength()
    {
        return this.mDetectModeBytes.length;
    }

    // Example for a GMPT profile {0x0, 0x3}: position 1 gives 0x3, while position 2 is out of
    // range and gives 0x0. An empty table makes the fallback throw.
    @Override
    public byte getDetectModeByte(int position)
    {
        if ( position >= 0 && position < this.getDetectModeByteListLength())
            return this.mDetectModeBytes[position];

        return this.mDetectModeBytes[0];
    }

    // Each byte is sign-extended to int before the comparison, so an int outside -128..127 can
    // never match and yields -1. For GMAPP, 3 gives 2, which equals that model's software motion
    // index.
    @Override
    public int getDetectModeSelection(int b)
    {
        for ( int i = 0; i< this.mDetectModeBytes.length; i++)
        {
            if ( b == this.mDetectModeBytes[i])
                return i;
        }
        return -1;
    }

    // Reads mMotionDetectResourcesId, which is motion_detection_gm unless the model is WAPP or
    // setParam replaced it.
    public String[] getSensitivityList()
    {
        return this.mContext.getResources().getStringArray(this.mMotionDetectResourcesId);
    }

    @Override
    public int getMotionDetectListResources()
    {
        return this.mMotionDetectResourcesId;
    }


    // Loads spinner_array_none for every hand-coded model, since only setParam sets the siren ids.
    public String[] getSirenVolumeList()
    {
        return this.mContext.getResources().getStringArray(this.mSirenVolumeResourcesId);
    }

    @Override
    public int getSirenVolumeResourcesId()
    {
        return this.mSirenVolumeResourcesId;
    }


    // Like getSirenVolumeList, but reads the duration id copied from mi.getSirenDuringResourcesId.
    public String[] getSirenDuringList()
    {
        return this.mContext.getResources().getStringArray(this.mSirenDuringResourcesId);
    }

    @Override
    public int getSirenDuringResourcesId()
    {
        return this.mSirenDuringResourcesId;
    }



    // False for every hand-coded model; only setParam copies a value from mi.isCameraHub.
    @Override
    public boolean isCameraHub()
    {
        return this.isCameraHub;
    }


    @Override
    public boolean isSupportFishEyeLens()
    {
        // False for every hand-coded model; only setParam copies a value from
        // mi.isSupportFishEyeLens.
        return bSupportFishEyeLens;
    }
}
