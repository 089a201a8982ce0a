/*
 * Shows one IP camera's live video, either on a touch-aware TextureView or, for fisheye models, on
 * a spherical player whose decode surface is handed to the camera API. newInstance binds the
 * device and its API. initLayout finds the views, shows the panels the model supports and sends
 * the first fetches, and onResume/onPause attach and detach listeners, video and a one-second
 * timer. When a display surface appears, a delayed task starts the stream, swaps its surface or
 * asks the gateway to connect. Camera replies are forwarded as message codes to a Handler that
 * updates the battery, light, arrow and offline views.
 */
package valrario.abus.com.valrario.camera;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.GARTANEX.Avisonic.player.SphericalVideoPlayer;
import com.syrevio.util.HwH264Decoder;
import com.google.gson.reflect.TypeToken;
import com.fenvarel.camera.p2p.extend.Ex_IOCTRLRemoteCameraBatteryResp;
import com.fenvarel.camera.p2p.extend.Ex_IOCTRLRemoteCameraList;
import com.fenvarel.general.TimerRefresh;
import com.fenvarel.device.JswSubDeviceIpCamV2;
import com.fenvarel.enums.CamRecordStatusEnum;
import com.fenvarel.enums.DeviceModelEnum;
import com.fenvarel.enums.GeneralResultEnum;
import com.fenvarel.enums.IpCamCmdEnum;
import com.fenvarel.enums.PlaybackStatusEnum;
import com.fenvarel.ifaces.IJswSubDevice;
import com.fenvarel.ifaces.IJswSubDeviceIpCamApi;
import com.fenvarel.ifaces.IJswSubDeviceIpCamObserver;
import com.fenvarel.ifaces.OnCameraListener;
import com.fenvarel.ifaces.OnLiveViewListener;
import com.jswutils.BatteryView;
import com.jswutils.CountDownTimer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.actionbar.ActionBarNormal;
import valrario.abus.com.valrario.basic.SubFragment;
import valrario.abus.com.valrario.bean.DeviceAutoZoomInBean;
import valrario.abus.com.valrario.jswlibs.DeviceMaster;
import valrario.abus.com.valrario.objects.MProgressDialog;
import valrario.abus.com.valrario.tools.MLog;
import valrario.abus.com.valrario.tools.MessageTools;
import valrario.abus.com.valrario.tools.ScreenSizeDetector;
import valrario.abus.com.valrario.util.GsonUtil;
import valrario.abus.com.valrario.util.SPUtil;

public class  LiveViewFragment extends SubFragment {
    /**
     * The log tag joins the class name with this instance's hash in hex, so log lines from two
     * fragments alive at once can be told apart.
     */
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    /**
     * Logger shared by all instances; the static newInstance logs through it before any instance
     * tag is in use.
     */
    private static MLog mLog = new MLog(true, true);
    /**
     * Shared-preferences key under which the per-device auto zoom in choices are kept as one JSON
     * list of DeviceAutoZoomInBean entries.
     */
    public static String SP_DEVICEAUTOZOOMIN_LIST = "sp_deviceautozoomin_list";
    /**
     * Device shown by this fragment, set only by newInstance; onResume and onPause cast it to
     * JswSubDeviceIpCamV2, so it must be of that type by then.
     */
    private IJswSubDevice mCamera = null;
    JswTouchedTextureView displaySurfaceView;
    SphericalVideoPlayer videoPlayer;

    private  LinearLayout linoutOffline = null;
    private MProgressDialog wait_dialog = null;
    private IJswSubDeviceIpCamApi mCamApi = null;
    /**
     * Registry for camera replies; initCameraFunction, setCamApi and runCameraPlay call it without
     * a null check, so the device must implement the observer interface.
     */
    private IJswSubDeviceIpCamObserver mCamObserver;
    /**
     * Wraps the display view's SurfaceTexture; created when the texture becomes available,
     * released when it is destroyed, and passed to startStream, changeSurface and setCamIndex.
     */
    private Surface mSurface = null;
    /**
     * Current channel: advanced by onChangeChannel, taken from the first entry of a remote camera
     * list, and compared against battery replies and offline notices.
     */
    private int camIndex = 0;

    /**
     * Frames counted since the last rate calculation; incremented by onAddFpsCount and reset by
     * calculateFPS, both under the fragment's monitor.
     */
    private int nFrmCount = 0;
    /**
     * Counts consecutive two-second windows whose rate was below 5; any window at 5 or more resets
     * it to 0.
     */
    private int nLowSpeedCount = 0;
    /**
     * Latest frames per second; updateSessionInfo reads it each second to choose the signal icon
     * level.
     */
    private double nFrmFPS = 0;
    /**
     * Timer ticks since the last rate calculation; reset in onResume and after every second tick.
     */
    private int m_nTimerCount1s = 0;

    private BatteryView mBatteryView;
    private ImageView imgvWiFiStrength;// wifi strength

    /**
     * Portrait video area in pixels, computed by adjustVideoView as the screen width and a 16:9
     * height derived from it.
     */
    private int mViewAreaWidth =0;
    private int mViewAreaHeight = 0;

    private BottomBarCamera mBottomBar;

    // for DWH
    private Spinner spinSelectCam;
    private TextView textViewOfflineTips;

    ImageView imgIntercom, imgRecordNow;
    ImageView imgBtnPtUp, imgBtnPtDown, imgBtnPtLeft, imgBtnPtRight;

    LinearLayout layoutBg;
    private LinearLayout emptyBarAboveLiveViewArea = null;
    private RelativeLayout relayoutLightController = null;
    private FrameLayout rightLightController = null;
    private LinearLayout liveViewLlAutoZoomIn = null;
    private SeekArc mSeekArc = null;
    private SeekBar vSeekbar = null;
    private WaveProgressView mWaveProgressbar = null;
    /**
     * Last record state reported by the camera; onRecord chooses between starting a recording and
     * showing a toast from it.
     */
    private CamRecordStatusEnum recordStatus = CamRecordStatusEnum.UNKNOWN;
    private SurfaceListener mSurfaceListener = new SurfaceListener();
    private CameraListener mCameraListener = new CameraListener();
    private CamBottomBarListener mCamBottomBarListener = new CamBottomBarListener();
    private ActionBarListener mActionBarListener = new ActionBarListener();
    private ItemSelectedListener mItemSelectedListener = new ItemSelectedListener();
    private LiveViewListener mLiveViewListener = new LiveViewListener();
    /**
     * Calls LiveViewListener.onTimerUpdate at the interval given in onResume; stopped in onPause.
     */
    private TimerRefresh timerRefresh = new TimerRefresh(mLiveViewListener);

    /**
     * Set by onPause after video is turned off, so that setCamApi in the next onResume turns video
     * back on once and clears it.
     */
    private boolean isLiveViewPause = false;
    /**
     * Filled in by initView from the model helper; it selects the spherical player over the plain
     * display view for video output, snapshots and zoom.
     */
    private boolean bSupportFishEyeLens = false;
    /**
     * Starts true; initCameraFunction replaces it with the stored per-device value, and the zoom
     * button flips it.
     */
    private boolean bAutoZoomIn = true;
    public RelativeLayout mVideoView;
    private LinearLayout liveviewViewArea;
    private LinearLayout linoutRemoteCameraInfoSet;
    private  ProgressBar progressBar;
    ActionBarNormal mActionBar;

    /**
     * Creates the fragment with an empty argument bundle and keeps the device on the instance. The
     * camera API comes from the gateway for that device; the observer is the device itself when it
     * implements the observer interface, else null. With a null device, both stay null.
     */
    public static LiveViewFragment newInstance(IJswSubDevice dev){
        Bundle args = new Bundle();
        LiveViewFragment mlive = new LiveViewFragment();
        mlive.setArguments(args);
        mlive.mCamera = dev;
        if(dev != null) {
            mLog.d(mlive, "Get Camera DID= " + dev.getCamDid());
            mlive.mCamApi = DeviceMaster.gatewayMaster.getGateway().getIpCamApi(dev);
            mlive.mCamObserver = (dev instanceof IJswSubDeviceIpCamObserver) ? (IJswSubDeviceIpCamObserver) dev : null;
        }
        return mlive;
    }

    @Override
    protected void init() {
        mLog.d(TAG, "init()");
    }

    @Override
    protected int getLayout() {
        mLog.d(TAG, "getLayout()");
        return R.layout.fragment_live_view;
    }

    /**
     * The order matters: initView and initCameraFunction use the views found by initViewIDs, and
     * initCameraFunction relies on bSupportFishEyeLens, which initView sets.
     */
    @Override
    protected void initLayout(View view) {
        mLog.d(TAG, "initLayout()");
        setActionbar(view);
        initViewIDs(view);
        initView();
        initCameraFunction();
    }

/**
 * Titles the bar with the device name, falling back to the app name when there is no device or its
 * name is empty, then wires the back button to ActionBarListener.
 */
private void setActionbar(View view) {
    mActionBar = view.findViewById(R.id.actionBar);
    if ((mCamera != null) && (!TextUtils.isEmpty(mCamera.getName()))) {
        if (mActionBar != null) {
            mActionBar.setTitle(mCamera.getName());
        }
    } else {
        if (mActionBar != null) {
            mActionBar.setTitle(getString(R.string.app_name));
        }
    }
    mActionBar.setActionbarButtonClickListener(mActionBarListener);
    mActionBar.setBtnLeft(R.drawable.ic_titlebar_back);
}

    /**
     * Looks up every view the fragment touches and attaches the lighting and zoom listeners; the
     * vertical SeekBar and the SeekArc copy each other's progress.
     */
    private void initViewIDs(View view){
        layoutBg = view.findViewById(R.id.layoutBg);
        imgIntercom = view.findViewById(R.id.imgIntercom);
        imgBtnPtUp  = view.findViewById(R.id.imgBtnPtUp);
        imgBtnPtDown= view.findViewById(R.id.imgBtnPtDown);
        imgBtnPtLeft= view.findViewById(R.id.imgBtnPtLeft);
        imgBtnPtRight = view.findViewById(R.id.imgBtnPtRight);
        mBottomBar = view.findViewById(R.id.bottomBar);
        displaySurfaceView =  view.findViewById(R.id.displayView);
        videoPlayer = view.findViewById(R.id.spherical_video_player);
        imgRecordNow = view.findViewById(R.id.imgRecordNow);
        spinSelectCam = view.findViewById(R.id.spinSelectCam);
        liveviewViewArea = view.findViewById(R.id.liveviewViewArea);
        mVideoView = view.findViewById(R.id.displayLayout);
        relayoutLightController = view.findViewById(R.id.relayoutLightController);
        liveViewLlAutoZoomIn = view.findViewById(R.id.liveViewLlAutoZoomIn);
        emptyBarAboveLiveViewArea = view.findViewById(R.id.emptyBarAboveLiveViewArea);
        linoutRemoteCameraInfoSet = view.findViewById(R.id.linoutRemoteCameraInfoSet);
        mBatteryView = (BatteryView) view.findViewById(R.id.batteryView);
        // The battery icon is drawn in one colour, white.
        mBatteryView.setSingleColor(Color.WHITE);


        imgvWiFiStrength = view.findViewById(R.id.ivWiFiStrength);

        linoutOffline = view.findViewById(R.id.linoutOffline);
        textViewOfflineTips = view.findViewById(R.id.textViewOfflineTips);
        mWaveProgressbar = view.findViewById(R.id.wpvLightingLevel);
        mWaveProgressbar.setOnClickListener(onLevelClickListener);

        mSeekArc = view.findViewById(R.id.seekArc);
        mSeekArc.setOnSeekArcChangeListener(onSeekArcChangeListener);
        rightLightController = view.findViewById(R.id.rightLightController);
        vSeekbar =  view.findViewById(R.id.vSeekbar);
        // Dragging the vertical bar copies its value into the arc, whose own listener writes the
        // same value back and redraws the light indicator.
        vSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mSeekArc.setProgress(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The level goes to the camera only when the drag ends, not at every intermediate
                // step.
                updateLightingControl();
            }
        });
        progressBar = view.findViewById(R.id.progressBar);
        imgvAutoZoomIn = view.findViewById(R.id.imageViewAutoZoomIn);
        imgvAutoZoomIn.setOnClickListener(btnAutoZoomInOnClickListener);
    }


    /**
     * Configures the fisheye player from a raw resource and waits for its texture. Once the
     * texture is available, the render thread starts with handler, whose case 1 then starts the
     * stream on the player's decode surface.
     */
    private void initAVS360(){
        InputStream configIS = getActivity().getApplicationContext().getResources().openRawResource(R.raw.setting_single);

        try {
            videoPlayer.setParameter(configIS);
        } catch (IOException e) {
            e.printStackTrace();
        }

        videoPlayer.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                videoPlayer.initRenderThread(surfaceTexture, width, height, handler);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                // Returning false leaves releasing the SurfaceTexture to the app instead of the
                // TextureView, once the player has freed its own resources.
                videoPlayer.releaseResources();
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

            }
        });
        videoPlayer.setVisibility(View.VISIBLE);

        // Applies ratio 2.0 when auto zoom in is on, so the stored per-device choice must already
        // be loaded into bAutoZoomIn.
        if(bAutoZoomIn)
            videoPlayer.setRatio(2.0f);
    }

    /**
     * Flips the zoom choice, shows the matching still icon without animation, stores the choice
     * for this device and applies ratio 2.0 (on) or 0.0 (off) to the player.
     */
    private View.OnClickListener btnAutoZoomInOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            bAutoZoomIn = !bAutoZoomIn;

            setAutoZoomInStatus(bAutoZoomIn, false);
            if (mCamera != null)
                setDeviceAutoZoomIn(mCamera.getCamDid(), bAutoZoomIn);
            if (videoPlayer != null)
                if (bAutoZoomIn)
                    videoPlayer.setRatio(2.0f);
                else
                    videoPlayer.setRatio(0.0f);
        }
    };

    private ImageView imgvAutoZoomIn;
    /**
     * With bAni the animated drawable is used whatever the state; otherwise the fifth frame stands
     * for on and the first for off. The AnimationDrawable cast holds only for the animated
     * resource, which is why it is guarded by bAni.
     */
    private void setAutoZoomInStatus(boolean bAutoZoomIn, boolean bAni){
        int res = R.drawable.animation_zoomin;
        if (bAutoZoomIn){
            if (!bAni)
                res = R.drawable.img_animate_zoomin05_setting;
        }else {
            if (!bAni)
                res = R.drawable.img_animate_zoomin01_setting;
        }
        imgvAutoZoomIn.setImageResource(res);
        if (bAni){
            AnimationDrawable animationDrawable = (AnimationDrawable) imgvAutoZoomIn.getDrawable();
            animationDrawable.start();
        }
    }

    /**
     * Reads the model's capabilities, mutes audio, wires the bottom bar, display view and channel
     * spinner, and shows only the panels the model supports. On phones the spacer above the video
     * shows only when there is no light panel. On tablets it is hidden and the activity is locked
     * to landscape. Several calls use mCamApi without a null check, so a device is required here.
     */
    private void initView(){
        bSupportFishEyeLens = mCamApi != null ? mCamApi.getModelHelper().isSupportFishEyeLens() : false;
        if(mCamApi != null) {
            mCamApi.setMute(true);
        }
        mBottomBar.setCamera(mCamera);
        mBottomBar.setCamApi(mCamApi, mCamBottomBarListener);
        layoutBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLog.d(TAG, "setOnClickListener(), layoutBg()");
            }
        });
        displaySurfaceView.setSurfaceTextureListener(mSurfaceListener);
        displaySurfaceView.setVisibility(View.VISIBLE);
        displaySurfaceView.setAlpha(1f);
        displaySurfaceView.setCamApi(mCamApi);
        ArrayAdapter<CharSequence> camSelectAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.dwhCamSelect, R.layout.spin_item_custom);
        spinSelectCam.setAdapter(camSelectAdapter);
        spinSelectCam.setOnItemSelectedListener(mItemSelectedListener);

        // The remote camera info row appears only on camera hubs.
        linoutRemoteCameraInfoSet.setVisibility(mCamApi.getModelHelper().isCameraHub() ? View.VISIBLE : View.GONE);
        relayoutLightController.setVisibility(mCamApi != null && mCamApi.getModelHelper().isSupportLightControl() ? View.VISIBLE : View.GONE);
        liveViewLlAutoZoomIn.setVisibility(bSupportFishEyeLens ? View.VISIBLE : View.GONE);
        if (!ScreenSizeDetector.getInstance(activity).isTablet(activity))
        {
            boolean isExist = isExistExtendedLayout();
            emptyBarAboveLiveViewArea.setVisibility(isExist ? View.GONE : View.VISIBLE);
        }
        else
            emptyBarAboveLiveViewArea.setVisibility(View.GONE);
        mLog.w(TAG, "model= " + mCamApi.getDevModel() +
                "\n , isSupportIntercom= " + mCamApi.isSupportIntercom() +
                "\n , isSupportLightControl= " + mCamApi.getModelHelper().isSupportLightControl() +
                "\n , isSupportRecordNow= " + mCamApi.getModelHelper().isSupportRecordNow() +
                "\n , isSupportPTZ= " + mCamApi.getModelHelper().isSupportPTZ());

        // lock screen
        if ( ScreenSizeDetector.getInstance(activity).isTablet(activity) ) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // Tints the loading spinner white; it stays up until setOffLineTipsVisible or an empty
        // remote list hides it.
        progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * True only when the model supports light control, so the light panel takes the place the
     * spacer would otherwise fill.
     */
    private boolean isExistExtendedLayout( ) {
        if (mCamApi == null)
            return false;
        return mCamApi != null && mCamApi.getModelHelper().isSupportLightControl() ;
    }

    /**
     * Starts the model-specific fetches and sets up the video output. The stored zoom choice is
     * read before initAVS360, because that method applies the ratio from bAutoZoomIn, and the
     * still zoom icon is shown afterwards so it matches the loaded value.
     */
    private void initCameraFunction(){
        mLog.d(TAG, "initCameraFunction()");
        // General
        mCamApi.resetCameraConfigs();
        // The replies to the fetches below can come before onResume attaches the listener.
        mCamObserver.addListener(mCameraListener);
        // Light Control
        if ( mCamApi.getModelHelper().isSupportLightControl() ) {
            // The light reply reaches handler as HANDLE_FETCH_LIGHT_SETTINGS and fills both
            // sliders.
            initLightControl();
            // Instant Alarm
            mCamApi.fetchInstantAlarmStatus();
        }

        // Hubs report their paired remote cameras; handler case 40962 uses the reply to choose the
        // channel and to request its battery.
        if (mCamApi.getModelHelper().isCameraHub()) {
            mCamApi.fetchRemoteCameraList();
        }
        initAV();
        if (bSupportFishEyeLens) {
            if(mCamera != null) {
                getDeviceAutoZoomIn(mCamera.getCamDid());
            }
            setAutoZoomInStatus(bAutoZoomIn, false);
        }

        // The spherical player is prepared only for fisheye models, and only after the zoom state
        // is known.
        if (bSupportFishEyeLens) {
            initAVS360();
            HwH264Decoder.setHardwareDecode(true);
        }
    }

    /**
     * Shows exactly one of the two video views: the spherical player with hardware decoding for
     * fisheye models, otherwise the plain display view.
     */
    private void initAV (){
        if (bSupportFishEyeLens) {
            HwH264Decoder.setHardwareDecode(true);
            videoPlayer.setVisibility(View.VISIBLE);
            displaySurfaceView.setVisibility(View.GONE);
        }else{
            videoPlayer.setVisibility(View.GONE);
            displaySurfaceView.setVisibility(View.VISIBLE);
        }
    }

    private void initLightControl() {
        mLog.d(TAG, "initLightControl()");
        mCamApi.fetchLightSettings();
    }

    /**
     * Loads the zoom choice for devDid from the stored JSON list into bAutoZoomIn. The contains
     * check is a plain text search of the raw JSON before any parsing. When the ID is absent, the
     * current value (true by default) is stored for this device instead, so the next read finds
     * it.
     */
    public void getDeviceAutoZoomIn(String devDid) {
        String deviceAutoZoomInJson = (String) SPUtil.getInstance().get(SP_DEVICEAUTOZOOMIN_LIST, "");
        mLog.d(TAG, "getDeviceAutoZoomIn(),=== "+ deviceAutoZoomInJson);
        if (!TextUtils.isEmpty(deviceAutoZoomInJson) && deviceAutoZoomInJson.contains(devDid)) {
            List<DeviceAutoZoomInBean> autoZoomInList = GsonUtil.jsonToList(deviceAutoZoomInJson, new TypeToken<List<DeviceAutoZoomInBean>>() {
            }.getType());
            for (DeviceAutoZoomInBean deviceAutoZoomInBean : autoZoomInList) {
                if(deviceAutoZoomInBean.getDevDid().equals(devDid)) {
                    bAutoZoomIn = deviceAutoZoomInBean.isAutoZoomIn();
                    break;
                }
            }
        } else {
            setDeviceAutoZoomIn(devDid, bAutoZoomIn);
        }
    }

    /**
     * Rewrites the whole stored list. When devDid appears in the JSON, its entry is updated in
     * place; otherwise the parsed list, or a new empty one when nothing is stored, gains a new
     * entry. Example: stored entries for A and B, a call for C with false saves JSON holding A, B
     * and C with C off.
     */
    public void setDeviceAutoZoomIn(String devDid, boolean isAutozoomIn) {
        List<DeviceAutoZoomInBean> autoZoomInList = new ArrayList<>();
        String deviceAutoZoomInJson = (String) SPUtil.getInstance().get(SP_DEVICEAUTOZOOMIN_LIST, "");

        if (!TextUtils.isEmpty(deviceAutoZoomInJson) && deviceAutoZoomInJson.contains(devDid)) {
            autoZoomInList = GsonUtil.jsonToList(deviceAutoZoomInJson, new TypeToken<List<DeviceAutoZoomInBean>>() {
            }.getType());
            for (DeviceAutoZoomInBean autoZoomInBean : autoZoomInList) {
                if (autoZoomInBean.getDevDid().equals(devDid)) {
                    autoZoomInBean.setAutoZoomIn(isAutozoomIn);
                    break;
                }
            }
        } else {
            if (!TextUtils.isEmpty(deviceAutoZoomInJson)) {
                autoZoomInList = GsonUtil.jsonToList(deviceAutoZoomInJson, new TypeToken<List<DeviceAutoZoomInBean>>() {
                }.getType());
            }
            autoZoomInList.add(new DeviceAutoZoomInBean(devDid, isAutozoomIn));
        }
        mLog.d(TAG, "setDeviceAutoZoomIn(),=== "+ GsonUtil.objectToJson(autoZoomInList));
        SPUtil.getInstance().put(SP_DEVICEAUTOZOOMIN_LIST, GsonUtil.objectToJson(autoZoomInList));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        mLog.d(TAG, "onConfigurationChanged(), Orientation Change= " + newConfig.orientation);
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;
        // The local named isLandscape is true when the new orientation is portrait, and the
        // branches and visibilities below follow that value.
        boolean isLandscape = (orientation == Configuration.ORIENTATION_PORTRAIT);

        // When true, the window leaves full screen on a white background with both bars showing;
        // otherwise it goes full screen on black with the bars hidden.
        if(isLandscape) {
            // Portrait
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            layoutBg.setBackgroundColor(Color.WHITE);
        } else {
            // LandScape
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            layoutBg.setBackgroundColor(Color.BLACK);
        }
        mBottomBar.setVisibility(isLandscape ? View.VISIBLE : View.GONE);
        mActionBar.setVisibility(isLandscape ? View.VISIBLE : View.GONE);
        // The remote camera row shows only when isLandscape is true and the model is a hub.
        linoutRemoteCameraInfoSet.setVisibility(isLandscape && mCamApi.getModelHelper().isCameraHub() ? View.VISIBLE : View.GONE);
        if ( ScreenSizeDetector.getInstance(activity).isTablet(activity) ) {
            emptyBarAboveLiveViewArea.setVisibility(View.GONE);
        } else {
            // On phones the display view is reset to fill its parent (-1 is MATCH_PARENT),
            // overriding the fitted size set when its texture appeared.
            displaySurfaceView.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
            // The spacer shows only when isLandscape is true and there is no light panel.
            emptyBarAboveLiveViewArea.setVisibility(isExistExtendedLayout() ? View.GONE : (isLandscape ? View.VISIBLE : View.GONE));
            if (isLandscape) {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }else{
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
        // Passes isLandscape through as the portrait flag so the video area is resized for the new
        // orientation.
        adjustVideoView(isLandscape);
    }
    /**
     * Sizes the video area from the screen width. Example: width 1080 gives mViewAreaHeight
     * 1080*9/16 = 607 after integer division. Tablets keep full height and show the side light
     * controller and bottom bar light icon when light control is supported. Phones use the 16:9
     * height in portrait and full height in landscape.
     */
    private void adjustVideoView(boolean bPor){
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        mViewAreaWidth = displayMetrics.widthPixels;
        mViewAreaHeight = mViewAreaWidth * 9/16;
        ViewGroup.LayoutParams paramsLV = liveviewViewArea.getLayoutParams();
        paramsLV.width = displayMetrics.widthPixels;
        mLog.d(TAG, "DisplayMetric width: " + displayMetrics.widthPixels+" DisplayMetric height: " + displayMetrics.heightPixels);
        if ( ScreenSizeDetector.getInstance(activity).isTablet(activity) ) {
            paramsLV.height = ViewGroup.LayoutParams.MATCH_PARENT;
            rightLightController.setVisibility(mCamApi != null && mCamApi.getModelHelper().isSupportLightControl() ? View.VISIBLE : View.GONE);
            mBottomBar.imgLight.setVisibility(mCamApi != null && mCamApi.getModelHelper().isSupportLightControl() ? View.VISIBLE : View.GONE);
        } else{
            paramsLV.height = bPor ? (displayMetrics.widthPixels * 9/16)  : ViewGroup.LayoutParams.MATCH_PARENT;
        }
        liveviewViewArea.setLayoutParams(paramsLV);
        liveviewViewArea.invalidate();

        // The fisheye player gets the same preview size, and the zoom ratio is re-applied since
        // the size changed.
        if (bSupportFishEyeLens){
            if(videoPlayer != null) {
                videoPlayer.setPreviewScreenResolution(mViewAreaWidth, mViewAreaHeight);
                if (bAutoZoomIn)
                    videoPlayer.setRatio(2.0f);
                else
                    videoPlayer.setRatio(0.0f);
            }
        }
        //----------- display view---------//
        ViewGroup.LayoutParams paramsVV = mVideoView.getLayoutParams();
        // The video container matches the 16:9 box in portrait and fills its parent otherwise.
        paramsVV.width =  bPor ? mViewAreaWidth  : ViewGroup.LayoutParams.MATCH_PARENT;
        paramsVV.height =  bPor ? mViewAreaHeight : ViewGroup.LayoutParams.MATCH_PARENT;
        mVideoView.setLayoutParams(paramsVV);
        mVideoView.invalidate();
    }
    /**
     * When the fragment becomes visible and has a context, the requested orientation is set to
     * unspecified.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        mLog.d(TAG, "setUserVisibleHint()");
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if(getContext() != null)
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    /**
     * Tablets stay in landscape and phones follow the system default; the video area is sized
     * before streaming resumes. setCamApi re-adds the camera listener and resumes video after a
     * pause, then frame counting and the one-second timer start.
     */
    @Override
    public void onResume() {
        mLog.i(TAG, "onResume()");
        super.onResume();
        if(activity != null) {
            if (ScreenSizeDetector.getInstance(activity).isTablet(activity)) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                adjustVideoView(false);
            } else{
                mLog.d(TAG, "SCREEN_ORIENTATION_FULL_SENSOR");
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                adjustVideoView(true);
            }
        }
        setCamApi();
        ((JswSubDeviceIpCamV2) mCamera).setLiveViewListener(mLiveViewListener);
        // Ticks every 1000 ms; the tick counter is reset so the first rate covers a full two
        // seconds.
        timerRefresh.startTimer(1000);
        m_nTimerCount1s = 0;
    }

    /**
     * Mirrors onResume: restores a fixed orientation, clears full screen, removes the camera
     * listener, turns video off and marks the pause, then stops the timer and detaches frame
     * counting.
     */
    @Override
    public void onPause() {
        mLog.d(TAG, "onPause()");
        super.onPause();
        if ( ScreenSizeDetector.getInstance(activity).isTablet(activity) ) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else{
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
        // Only the full-screen bit is cleared; the window's other flags are kept.
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getActivity().getWindow().setAttributes(attrs);
        if(mCamApi != null) {
            mCamObserver.removeListener(mCameraListener);
            mCamApi.setVideoOn(false);
            isLiveViewPause = true;
        }
        timerRefresh.stopTimer();
        ((JswSubDeviceIpCamV2) mCamera).setLiveViewListener(null);
    }

    /**
     * Calls setCameraLayout on the static CameraFragment.me, when it is set, before the base stop.
     */
    @Override
    public void onStop() {
        mLog.d(TAG, "onStop()");
        if ( CameraFragment.me != null) {
            CameraFragment.me.setCameraLayout();
        }
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mLog.d(TAG, "onDestroyView()");
    }

    @Override
    public void onDestroy() {
        mLog.d(TAG, "onDestroy()");
        super.onDestroy();
    }

    /**
     * Hides the display view before leaving; any exception from that is printed and the back
     * handling still runs.
     */
    @Override
    public boolean onBackPressed() {
        try {
            displaySurfaceView.setVisibility(View.GONE);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onBackPressed();
    }

    /**
     * Re-registers the camera listener and channel, shows the channel spinner for DWH and DWS
     * models, fetches the sensor list on advanced PTZ models and resumes video only after a pause.
     * This re-registration is what lets replies reach the fragment again after onPause removed the
     * listener.
     */
    private void setCamApi(){
        if( mCamApi != null ) {
            mLog.d(TAG, "- Reset Camera listener DID= " + mCamera.getCamDid());
            mCamObserver.addListener(mCameraListener);
            mCamApi.setCamIndex(camIndex);
            if( mCamApi != null && mCamApi.getDevModel() == DeviceModelEnum.DWH
                    || mCamApi.getDevModel() == DeviceModelEnum.DWS) {
                spinSelectCam.setVisibility(View.VISIBLE);
            }
            else {
                spinSelectCam.setVisibility(View.GONE);
            }

            if(mCamApi.getModelHelper().isSupportPTZ_Advanced()) {
                mLog.d(TAG, "mCamApi.fetchSensorList()....");
                mCamApi.fetchSensorList();
            }
            // Video is turned on here only when onPause turned it off, so a first resume leaves
            // the stream start to runCameraPlay.
            if ( isLiveViewPause ){
                mCamApi.setVideoOn(true);
                isLiveViewPause = false;
            }
        }
    }

    /**
     * Posts to the UI thread so it can be called from any thread; INVISIBLE keeps the icon's space
     * in the layout.
     */
    private void showRecordNow(final boolean show){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (show)
                    imgRecordNow.setVisibility(View.VISIBLE);
                else
                    imgRecordNow.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Runs 500 ms after a display surface appears. A connected device that is not streaming starts
     * streaming on mSurface. One already streaming moves to the new surface. A disconnected one is
     * handed to the gateway to connect, and streaming is not started here. The listener is added
     * before each stream call so the first-frame callback reaches this fragment.
     */
    private void runCameraPlay() {
        mLog.d(TAG, "runCameraPlay()");
        if ( mCamApi == null ) return;

        if ( mCamera.isConnected() ) {
            if ( !mCamera.isStreaming() && mSurface != null ) {
                mCamObserver.addListener(mCameraListener);
                if( mCamApi != null ) {
                    mLog.d(TAG, " - startStream surface@ " + mSurface.hashCode());
                    // Re-applies the current mute setting before the stream starts.
                    mCamApi.setMute(mCamApi.isMute());
                    mCamApi.startStream(mSurface);
                }
            } else {
                if( mCamApi != null ) {
                    mLog.d(TAG, " - Change surface@ " + mSurface.hashCode());
                    mCamObserver.addListener(mCameraListener);
                    mCamApi.changeSurface(mSurface);
                }
            }
        } else {
            mLog.d(TAG, " - Try Connect to Cam= " + mCamera.getCamDid());
            DeviceMaster.gatewayMaster.getGateway().setIpCamConnect(mCamera);
        }
    }

    /**
     * Saves the current frame as a JPEG. The frame comes from the fisheye player, or from the
     * display view only when hardware decoding is on. With no bitmap, nothing is saved and no
     * toast appears. Only a SecurityException while creating the folder returns early.
     */
    private void doSnapshot() {
        mLog.d(TAG, "doSnapshot()");
        File snapFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/valrario");
        // From Android 11 the folder path points into the app's own Downloads directory, and
        // saving goes through saveImageForR.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R){
            snapFolder = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/valrario");
        }
        if ( !snapFolder.exists() ) {
            try {
                snapFolder.mkdir();
            } catch (SecurityException ex) {
                mLog.w(TAG, " - Fail to create folder");
                return;
            }
        }
        String fileName = snapFolder.getAbsoluteFile().toString() + "/" + getFileNameWithTime();
        Bitmap imgBmp = null;
        if (bSupportFishEyeLens) {
            if (null != videoPlayer)
                imgBmp = videoPlayer.getBitmap();
        }else {
            if (HwH264Decoder.isUseHardwareDecoer()) {
                if (null != displaySurfaceView)
                    imgBmp = displaySurfaceView.getBitmap();
            }
        }

        boolean result = false;
        if ( imgBmp != null  ) {
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R){
                result = saveImageForR(imgBmp);
            }else{
                result = saveImage(fileName, imgBmp);
            }
            if(result)
                MessageTools.showToastBlackBG(activity,getString(R.string.snapshot_success));
            else
                MessageTools.showToastBlackBG(activity,getString(R.string.snapshot_fail));
            mLog.d(TAG, " - Save image result = " + result);
        }
        // On success, the path built above is passed to the media scanner.
        if(result) {
            MediaScannerConnection.scanFile(activity, new String[]{fileName}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    mLog.d(TAG, " - ExternalStorage Scanned" + path + "\nuri=" + uri);
                    System.out.println("ExternalStorage Scanned" + path + "\nuri=" + uri);
                }
            });
        }
    }

    /**
     * Builds yyyyMMdd_HHmmss_millis.jpg from local time. Month, day, hour, minute and second are
     * padded to two digits, milliseconds are not: month 3 becomes 03, while 45 ms stays 45, so
     * names can differ in length.
     */
    private static String getFileNameWithTime() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // Calendar months start at 0, hence the +1.
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        int second = c.get(Calendar.SECOND);
        int millis = c.get(Calendar.MILLISECOND);
        StringBuffer sb = new StringBuffer();
        sb.append(year);
        if(month < 10){ sb.append('0'); }
        sb.append(month);
        if(day < 10){ sb.append('0'); }
        sb.append(day);
        sb.append('_');
        if(hour < 10){ sb.append('0'); }
        sb.append(hour);
        if(minute < 10){ sb.append('0'); }
        sb.append(minute);
        if(second < 10){ sb.append('0'); }
        sb.append(second);
        sb.append("_");
        sb.append(millis);
        sb.append(".jpg");
        return sb.toString();
    }

    /**
     * Inserts a MediaStore image row under Pictures with a timestamped display name, then writes
     * the bitmap through the returned URI at JPEG quality 100. A null URI or a write error yields
     * false.
     */
    public boolean saveImageForR(Bitmap bitmap) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, getFileNameWithTime());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.TITLE, "jswCameraImage.jpg");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/");
        values.put(MediaStore.Images.Media.IS_PENDING, false);
        Uri uri = getActivity().getContentResolver()
                .insert (MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri != null) {
            try {
                OutputStream outputStream = getActivity().getContentResolver().openOutputStream(uri);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                outputStream.close();
                return true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Writes the bitmap as JPEG at quality 80 to the given path. A null or empty name returns
     * false before opening anything, and any exception is logged and returns false. The finally
     * block closes the stream on every path, so a failure between open and close does not leave it
     * open.
     */
    private boolean saveImage(String filename, Bitmap imgBmp) {
        mLog.d(TAG, "saveImage()");
        if ( filename == null || filename.length() <= 0) {
            mLog.d(TAG, " - Save image name= " + filename);
            return false;
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(filename);
            imgBmp.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.flush();
            fos.close();
            return true;
        } catch (Exception e) {
            mLog.w(TAG, " - Save image fail= " + e.getMessage()) ;
        } finally {
            if ( fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Shows the arrow for a pan/tilt action code for 300 ms, then hides all four. Each call first
     * clears the previous arrow, and codes other than 1 to 4 show nothing.
     */
    private void showPTArrow(int nAct, int steps) {
        mLog.d(TAG, "showPTArrow()= " + nAct);
        hidePTArrow();

        // 1:Up, 2:Down, 3:Left, 4:Right
        if (nAct == 1) {
            imgBtnPtUp.setVisibility(View.VISIBLE);
        } else if (nAct == 2) {
            imgBtnPtDown.setVisibility(View.VISIBLE);
        } else if (nAct == 3) {
            imgBtnPtLeft.setVisibility(View.VISIBLE);
        } else if (nAct == 4) {
            imgBtnPtRight.setVisibility(View.VISIBLE);
        }

        // The 100 ms ticks do nothing; only onFinish at 300 ms matters.
        CountDownTimer t = new CountDownTimer(300, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

            }
            @Override
            public void onFinish() {
                hidePTArrow();
            }
        };
        t.start();
    }

    private void hidePTArrow() {
        imgBtnPtUp.setVisibility(View.GONE);
        imgBtnPtDown.setVisibility(View.GONE);
        imgBtnPtLeft.setVisibility(View.GONE);
        imgBtnPtRight.setVisibility(View.GONE);
    }
    /**
     * Starts or stops two-way audio on a new thread so the caller returns at once.
     */
    public void doInterCom(boolean bintercom) {
        if (bintercom == true) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mCamApi.startIntercom();
                }
            }).start();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mCamApi.stopIntercom();
                }
            }).start();
        }
    }

    /**
     * Sets the switch icon for channel 0 or 1; any other index leaves the icon as it is.
     */
    private void changeBtnCameraSwitchIcon(int nChannelIdx) {
        int resID = 0;
        switch (nChannelIdx) {
            case 0:
                resID = R.drawable.btn_selor_video_switch;
                break;
            case 1:
                resID = R.drawable.btn_selor_video_switch_2;
                break;
            default:
                break;
        }
        if (resID != 0) {
            mBottomBar.btnCameraSwitch.setImageResource(resID);
        }
    }
    private LiveViewThread mLiveViewThread;
    /**
     * Interrupts any live start thread, then starts a new one that schedules runCameraPlay.
     */
    private void startLiveView() {
        mLog.d(TAG, "startLiveView()");
        stopLiveView();
        mLiveViewThread = new LiveViewThread();
        mLiveViewThread.start();
    }
    /**
     * The start thread is interrupted and forgotten only while it is still alive.
     */
    private void stopLiveView() {
        mLog.d(TAG, "stopLiveView()");
        if(mLiveViewThread != null) {
            if(mLiveViewThread.isAlive()) {
                mLiveViewThread.interrupt();
                mLiveViewThread = null;
            }
        }
    }
    /**
     * The thread only reposts the play task: removeCallbacks drops any pending start, so rapid
     * surface events lead to a single runCameraPlay, 500 ms after the latest one.
     */
    private class LiveViewThread extends Thread {
        public LiveViewThread() {
        }
        @Override
        public void run() {
            liveViewHandler.removeCallbacks(liveViewRunnalble);
            liveViewHandler.postDelayed(liveViewRunnalble, 500);
        }
        final Runnable liveViewRunnalble = new Runnable() {
            @Override
            public void run() {
                runCameraPlay();
            }
        };
    }

    /**
     * A Handler built with no looper argument binds to the creating thread's looper, so
     * runCameraPlay runs there rather than on LiveViewThread.
     */
    private  Handler liveViewHandler = new Handler();

    private class SurfaceListener implements TextureView.SurfaceTextureListener {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            mLog.d(TAG, "onSurfaceTextureAvailable(), surface@ " + surfaceTexture.hashCode());
            // A new Surface is made each time the texture becomes available; the destroyed
            // callback releases it.
            mSurface = new Surface(surfaceTexture);
            startLiveView();
            mLog.d(TAG, "displayView width: " + width + " displayView height: " + height);
            // Example: 1200x800 gives fitWidth 1422 and fitHeight 675; since 1200 < 1422, the
            // height becomes 675 and the view is 1200x675. For 2000x800, 2000 >= 1422 and 800 <=
            // 1125, so the width becomes 1422 and the view is 1422x800.
            if (ScreenSizeDetector.getInstance(activity).isTablet(activity)) {
                // keep the display view at 16:9 inside the available area
                int fitWidth = height * 16 / 9;
                int fitHeight = width * 9 / 16;
                if (width >= fitWidth && height <= fitHeight) {
                    width = fitWidth;
                } else {
                    height = fitHeight;
                }
            }
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            displaySurfaceView.setLayoutParams(params);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
            mLog.d(TAG, "onSurfaceTextureSizeChanged()");
            mLog.d(TAG, "surface width: " + width + " surface height: " + height);
            displaySurfaceView.resetView();
        }

        /**
         * Stops the stream and detaches its surface before mSurface is released, so the camera API
         * no longer holds it. Returning true lets the TextureView release the SurfaceTexture.
         */
        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            mLog.d(TAG, "onSurfaceTextureDestroyed()");
            if (mCamApi != null && mCamera.isStreaming()) {
                mLog.d(TAG, " - Surface Destroyed Stop Stream");
                mCamApi.stopStream();
                mCamApi.changeSurface(null);
            }
            if (mSurface != null) {
                mSurface.release();
            }
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

        }
    }

    /**
     * Camera replies. Most results that change views are passed to handler as message codes, and
     * replies with null data for the list, battery, offline and alarm commands are dropped.
     */
    private class CameraListener implements OnCameraListener {
        @Override
        public void onCameraCommandSuccess(IpCamCmdEnum cmd, Object data) {
            mLog.d(TAG, "onCameraCommandSuccess(): to " + mCamera.getCamDid() + ", cmd= " + cmd);
            switch (cmd) {
                case UNLOCK_DOOR_01:
                    MessageTools.showToastBlackBG(activity,getString(R.string.toast_rvdp_door_lock_action_granted));
                    break;
                case FETCH_PT_ACTION_CMD:
                    // The payload is a byte array that handler reads as the direction code
                    // followed by the step count.
                    handler.obtainMessage(LiveViewFragment.FETCH_PT_ACTION_CMD, data ).sendToTarget();
                    break;
                case FETCH_LIGHT_SETTINGS:
                    handler.obtainMessage(HANDLE_FETCH_LIGHT_SETTINGS, data ).sendToTarget();
                    break;
                case FETCH_REMOTE_CAMERA_LIST:
                    if (data == null)
                        return;
                    handler.obtainMessage(40962, data ).sendToTarget();
                    break;
                case FETCH_REMOTE_CAMERA_BATTERY_INFO:
                    if (data == null)
                        return;
                    handler.obtainMessage(40448, data ).sendToTarget();
                    break;
                case REMOTE_DEVICE_OFFLINE:
                    if (data == null)
                        return;
                    handler.obtainMessage(TYPE_DEVICE_OFFLINE, data ).sendToTarget();
                    break;
                case FETCH_INSTANT_ALARM_STATUS:
                    if (data == null)
                        return;
                    mLog.d(TAG, "obj= " + data);
                    // The unboxing cast needs an Integer payload; values other than 0 and 1 send
                    // no message.
                    int type = (int) data;
                    switch (type) {
                        case 0:
                            handler.sendEmptyMessage(TYPE_INSTANT_ALARM); // Alert
                            break;
                        case 1:
                            handler.sendEmptyMessage(TYPE_RELEASE_ALARM); // Release
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onCameraCommandFail(IpCamCmdEnum cmd, GeneralResultEnum result) {
            switch (cmd) {
                case UNLOCK_DOOR_01:
                    if (result == GeneralResultEnum.WRONG_PASSWORD)
                        MessageTools.showToastBlackBG(activity, getString(R.string.toast_msg_camera_login_admin_password_wrong));
                    break;
                default:
                    break;
            }

        }

        @Override
        public void onPlaybackStatusChange(PlaybackStatusEnum arg0) {

        }

        @Override
        public void onDisconnect(GeneralResultEnum result) {

        }

        /**
         * Hides the offline notice and spinner once video arrives, posted to run on handler's
         * thread.
         */
        @Override
        public void onFirstVideoFrame() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    setOffLineTipsVisible(false);
                }
            });
        }

        /**
         * Updates the bottom bar and shows the record icon only while the state is RECORDING.
         */
        @Override
        public void onRecordStatudChange(CamRecordStatusEnum status) {
            recordStatus = status;
            mBottomBar.setRecordStatus(recordStatus);
            if (recordStatus == CamRecordStatusEnum.RECORDING) {
                showRecordNow(true);
            } else {
                showRecordNow(false);
            }
        }
    }
    private class CamBottomBarListener implements BottomBarCamera.OnCamBottomBarListener {
        @Override
        public void onInterCom(boolean bintercom) {
            // The intercom icon is visible while talking; start and stop run on new threads.
            if (bintercom){
                imgIntercom.setVisibility(View.VISIBLE);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        mCamApi.startIntercom();
                    }
                }).start();
            }
            else  {
                imgIntercom.setVisibility(View.INVISIBLE);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        mCamApi.stopIntercom();
                    }
                }).start();
            }
        }

        @Override
        public void onSnapshot() { doSnapshot(); }

        /**
         * Only IDLE starts a recording. The other listed states explain why not, and any state
         * without a case, such as UNKNOWN, does nothing.
         */
        @Override
        public void onRecord() {
            switch ( recordStatus ) {
                case IDLE:
                    mCamApi.startRecord();
                    break;
                case FORMATING:
                    MessageTools.showToastBlackBG(activity,getString(R.string.tips_sdcard_formatting));
                    break;
                case RECORDING:
                    MessageTools.showToastBlackBG(activity,getString(R.string.tips_sdcard_recording));
                    break;
                case NO_SDCARD:
                    MessageTools.showToastBlackBG(activity,getString(R.string.tips_format_no_sdcard));
                    break;
                case SDCARD_FAULT:
                    MessageTools.showToastBlackBG(activity,getString(R.string.tips_sdcard_fault));
                    break;
            }
        }

        @Override
        public void onUnLockSuccess(String password) {
            if( mCamApi != null )
                mCamApi.unlockDoor01(password);
        }

        @Override
        public void onUnLockFail(String failStr) {
            MessageTools.showToastBlackBG(activity, failStr);
        }

        /**
         * Requests the alarm status; the reply shows an alert or release toast through handler.
         */
        @Override
        public void doInstantAlarm() {
            {
                mLog.w(TAG, "doInstantAlarm()");
                if (mCamApi != null)
                    mCamApi.fetchInstantAlarmStatus();
            }
        }

        @Override
        public void doShowSeekbarV() {
            {
                // Opens the same light-mode cycle as tapping the level indicator.
                levelClick();
            }
        }
        /**
         * Cycles the channel and wraps at the model's channel count: with 2 channels, 0 goes to 1
         * and 1 back to 0. The offline notice is cleared, battery is refetched for the new
         * channel, and a waiting dialog shows for up to 5 seconds.
         */
        @Override
        public void onChangeChannel() {
            if( mCamApi != null ) {
                camIndex++;
                if (camIndex >= mCamApi.getModelHelper().getCameraChannelCount()) {
                    camIndex = 0;
                }
                changeBtnCameraSwitchIcon(camIndex);
                mCamApi.setCamIndex(camIndex);
                mCamApi.fetchRemoteCameraBatteryInfo();
                setOffLineTipsVisible(false);
                showSwitchCameraWaitingDialog(camIndex);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissWaitingDialog();
                    }
                }, 5000);
            }
        }
    }

    private class ActionBarListener implements ActionBarNormal.IActionbarButtonClickListener {
        @Override
        public void onActionbarLeftButtonClick() {
            back();
        }
        @Override
        public void onActionbarRightButtonClick() {}
    }
    /**
     * Channel spinner for DWH/DWS; a new choice passes the current surface so the stream follows
     * the index, and reselecting the current channel does nothing.
     */
    private class ItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            mLog.d(TAG, "onItemSelected()");
            if(mCamApi != null) {
                if (mCamApi.getCamIndex() != position) {
                    mLog.d(TAG, " - Stream Change to cam index= " + position);
                    mCamApi.setCamIndex(position, mSurface);
                }
            }
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Message codes that handler understands; code 1 is reserved for the player's decode surface
     * being ready.
     */
    public static final int FETCH_PT_ACTION_CMD = 9;
    private static final int TYPE_INSTANT_ALARM = 4;     // Alert.
    private static final int TYPE_RELEASE_ALARM = 5;     // Release.
    private static final int TYPE_DEVICE_OFFLINE = 6;
    public static final int HANDLE_FETCH_LIGHT_SETTINGS = 257;

    /**
     * Runs on the creating thread's looper and carries out every view update requested by camera
     * replies; every message is consumed by returning true.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        // Null until the first remote list arrives; the offline case catches the
        // NullPointerException that a lookup before then raises.
        private Ex_IOCTRLRemoteCameraList remoteListResp;

        @Override
        public boolean handleMessage(Message msg) {
            mLog.i(TAG, "msg: " + msg + ", obj= " + msg.obj);
            switch (msg.what) {
                case 1: // sent by the spherical video player when its decode surface is ready
                    if (mCamApi != null) {
                        mCamApi.startStream(videoPlayer.getVideoDecodeSurface());
                    }
                    break;
                case FETCH_PT_ACTION_CMD:
                    if( msg.obj != null ) {
                        byte[] str = (byte[]) msg.obj;
                        showPTArrow(str[0], str[1]);
                    }
                    break;
                case HANDLE_FETCH_LIGHT_SETTINGS:
                    if (mSeekArc != null) {
                        // Both sliders take the brightness the API holds after the fetch, and the
                        // indicator is redrawn.
                        mSeekArc.setProgress(mCamApi.getLightBrightness());
                        updateLightingDrawable();
                    }
                    if (vSeekbar != null) {
                        vSeekbar.setProgress(mCamApi.getLightBrightness());
                    }
                    break;
                case 40962: // remote camera list
                    // The first listed camera's channel becomes current, and the switch button is
                    // enabled only when more than one camera is paired. An empty list hides the
                    // spinner and shows a non-cancelable dialog whose button leaves the fragment.
                    // Any exception while reading the list also leaves.
                    remoteListResp = (Ex_IOCTRLRemoteCameraList) msg.obj;
                    try {
                        int nCount = remoteListResp.getCount();
                        if (nCount > 0) {
                            Ex_IOCTRLRemoteCameraList.MultiDeviceInfo info = remoteListResp.getDeviceInfoByIndex(0);
                            camIndex = info.getChannel();
                            changeBtnCameraSwitchIcon(camIndex);
                            mBottomBar.btnCameraSwitch.setVisibility(View.VISIBLE);
                            mBottomBar.btnCameraSwitch.setEnabled(nCount > 1);
                            mCamApi.setCamIndex(camIndex);
                            mCamApi.fetchRemoteCameraBatteryInfo();
                        } else {
                            progressBar.setVisibility(View.GONE);
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setMessage(R.string.tip_no_paired_camera_found)
                                    .setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            back();
                                        }
                                    })
                                    .setCancelable(false).show();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        back();
                    }
                    break;
                case 40448: // remote camera battery info
                    Ex_IOCTRLRemoteCameraBatteryResp respInfo = (Ex_IOCTRLRemoteCameraBatteryResp) msg.obj;
                    // Replies for other channels are ignored. When not charging, the percent is
                    // shown; when charging below 100 the charging state is shown, and at 100 the
                    // percent is shown instead.
                    if (respInfo.getChannel() == camIndex) {
                        if (!respInfo.isCharging()) {
                            mBatteryView.unCharge();
                            mBatteryView.setPercent(respInfo.getCapacity());
                        } else {
                            if (respInfo.getCapacity() < 100) {
                                mBatteryView.charge();
                            } else {
                                mBatteryView.unCharge();
                                mBatteryView.setPercent(respInfo.getCapacity());
                            }
                        }

                    }
                    break;
                case TYPE_INSTANT_ALARM:
                    MessageTools.showToastBlackBG(activity,getString(R.string.txtInstantAlarm));
                    break;
                case TYPE_RELEASE_ALARM:
                    MessageTools.showToastBlackBG(activity,getString(R.string.txtReleaseAlarm));
                    break;
                case TYPE_DEVICE_OFFLINE:
                    try {
                        // The offline picture appears only for hubs and only when the notice names
                        // the current channel; that channel's model string picks the image.
                        if (mCamApi.getModelHelper().isCameraHub()
                                && LiveViewFragment.this.camIndex == ((Integer) msg.obj).intValue()) {
                            String model = remoteListResp.getModel(LiveViewFragment.this.camIndex);
                            showOffLineTips(model);
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    /**
     * Tapping the level indicator cycles the light mode.
     */
    private View.OnClickListener onLevelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            levelClick();
        }
    };
    private View.OnClickListener btnInstantAlarmOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if( mCamApi != null )
                mCamApi.fetchInstantAlarmStatus();
        }
    };

    /**
     * Arc changes are copied into the vertical bar and redrawn at once; the level goes to the
     * camera only when the drag ends.
     */
    private SeekArc.OnSeekArcChangeListener onSeekArcChangeListener = new SeekArc.OnSeekArcChangeListener() {
        @Override
        public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {
            vSeekbar.setProgress(progress);
            updateLightingDrawable();
        }

        @Override
        public void onStartTrackingTouch(SeekArc seekArc) {
        }

        @Override
        public void onStopTrackingTouch(SeekArc seekArc) {
            updateLightingControl();
        }
    };

    /**
     * Advances the light mode one step and sends it, then sends the arc's current level through
     * updateLightingControl. Any mode other than 0, 1 or 2 is sent back unchanged.
     */
    private void levelClick() {
        int nLightingStatus = mCamApi.getLightStatus();
        mLog.w(TAG, "nLightingStatus, before click= " + nLightingStatus);
        switch (nLightingStatus) {
            case 0: nLightingStatus = 1;    // OFF -> ON
                break;
            case 1: nLightingStatus = 2;    // ON -> AUTO
                break;
            case 2: nLightingStatus = 0;    // AUTO -> OFF
                break;
        }
        mLog.w(TAG, "nLightingStatus, after click= " + nLightingStatus);
        mCamApi.setLightStatus(nLightingStatus);
        updateLightingControl();
    }

    /**
     * Sends the arc's value as the light level and redraws; with no API, nothing is sent or
     * redrawn.
     */
    private void updateLightingControl() {
        int nCtrlLvl = 0;
        if( mCamApi != null ) {
            nCtrlLvl = mSeekArc.getProgress();
            mCamApi.updateLightLevel(nCtrlLvl);
            updateLightingDrawable();
        }
    }

    /**
     * Redraws the wave indicator and the bottom bar light icon from the API's light mode and the
     * arc value, and skips values outside 0..100. In auto mode the fill is full with the auto
     * label; in off mode it is empty.
     */
    private void updateLightingDrawable(){
        int nValue = mSeekArc.getProgress();
        mLog.d(TAG, " - updateLightingDrawable, status= " + mCamApi.getLightStatus() + ", level= " + nValue);
        if (mWaveProgressbar != null && nValue >= 0 && nValue <= 100) {
            if (mCamApi.getLightStatus() == 2) {  //AUTO DRAWABLE
                mWaveProgressbar.setWaveBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_light_level));
                mWaveProgressbar.setWaveColor("#FFFF4019");

                mWaveProgressbar.setWave(0, 30);
                mWaveProgressbar.setText("#FFFF4019",40);
                mWaveProgressbar.setCurrent(100, getString(R.string.light_status_auto));
                mBottomBar.imgLight.setImageResource(R.drawable.light_a);
            } else if (mCamApi.getLightStatus() == 0) {   //OFF DRAWABLE
                mWaveProgressbar.setWaveBackground(ContextCompat.getDrawable(getContext(), R.drawable.btn_light_line_off));
                mWaveProgressbar.setWaveColor("#FFFFDF3F");

                mWaveProgressbar.setWave(0, 30);
                mWaveProgressbar.setText("#FF000000",40);
                mWaveProgressbar.setCurrent(0, "");
                mBottomBar.imgLight.setImageResource(R.drawable.light_power_off);
            } else {  //ON DRAWABLE
                mWaveProgressbar.setWaveBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_light_level));
                mWaveProgressbar.setWave(0, 30);
                mWaveProgressbar.setWaveColor("#FFFFDF3F");
                // The displayed level never drops below 5: a level of 3 shows a fill of 5 with 5%,
                // while 42 shows 42%.
                mWaveProgressbar.setCurrent(nValue > 5 ? nValue : 5, nValue > 5 ?(nValue + "%")  : "5%");
                mBottomBar.imgLight.setImageResource(R.drawable.light_power);
            }
            // On tablets a redraw also makes the side light controller visible.
            if (ScreenSizeDetector.getInstance(activity).isTablet(activity))
                rightLightController.setVisibility(View.VISIBLE);
        }
    }

    //-------- FPS Event callback ----------------//
    private void updateSessionInfo() {
        // For hubs, the frame rate sets the signal bars: above 5 and below 15 gives level 1, 15 or
        // more gives level 2, and 5 or less gives level 0.
        if (mCamApi.getModelHelper().isCameraHub())
        {
            if (nFrmFPS > 5 && nFrmFPS < 15) {
                imgvWiFiStrength.setImageLevel(1);
            } else if (nFrmFPS >= 15) {
                imgvWiFiStrength.setImageLevel(2);
            } else {
                imgvWiFiStrength.setImageLevel(0);
            }
        }
    }

    /**
     * Turns the frame count into frames per second over nSec seconds. Example: 24 frames over 2
     * seconds gives 12.0. A non-positive nSec returns before the count is touched, avoiding a
     * division by zero.
     */
    private void calculateFPS(int nSec) {
        if (nSec <= 0) {
            return;
        }
        // Uses the same monitor as onAddFpsCount, so no frame is lost between reading and
        // resetting the count.
        synchronized (this) {
            nFrmFPS = 1.0 * nFrmCount / nSec;
            nFrmCount = 0;
            if (nFrmFPS < 5) {
                nLowSpeedCount++;
            } else {
                nLowSpeedCount = 0;
            }
        }
    }

    /**
     * Receives one callback per counted frame plus the one-second timer tick.
     */
    private class LiveViewListener implements OnLiveViewListener, TimerRefresh.IUpdate  {
        @Override
        public void onAddFpsCount() {
            synchronized (LiveViewFragment.this) {
                nFrmCount++;
            }
        }
        /**
         * The signal level is refreshed every second from the last rate, while the rate itself is
         * recalculated every second tick over 2 seconds.
         */
        @Override
        public void onTimerUpdate() {
            m_nTimerCount1s++;
            updateSessionInfo();
            if (m_nTimerCount1s % 2 == 0) {
                m_nTimerCount1s = 0;
                calculateFPS(2);
            }
        }
    }

    /**
     * Maps a remote model string to an offline picture shown in place of text, and closes any
     * waiting dialog. A null or unlisted model changes nothing.
     */
    private void showOffLineTips(String model) {
        if (model == null) {
            return;
        }
        int resId = 0;
        switch (model) {
            case "RVDP-TAS":
                resId = R.drawable.img_txrx_broken01;
                break;
            case "SAPP-TAS":
                resId = R.drawable.img_txrx_broken02;
                break;
            case "NO-FRAME":
                resId = R.drawable.app_offline;
                break;
        }
        if (resId != 0) {
            textViewOfflineTips.setText("");
            textViewOfflineTips.setBackground(null);
            textViewOfflineTips.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getContext(), resId), null, null);
            dismissWaitingDialog();
            setOffLineTipsVisible(true);
        }
    }

    /**
     * The progress spinner is hidden whether the notice is shown or hidden.
     */
    private void setOffLineTipsVisible(boolean isVisible) {
        linoutOffline.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        progressBar.setVisibility(View.GONE);
    }


    /**
     * Shows one waiting dialog titled with the one-based channel, so channel 0 gives CH1; while a
     * dialog is open, further calls do nothing.
     */
    protected void showSwitchCameraWaitingDialog(int nChannel) {
        if (wait_dialog == null) {
            String strCameraInfo = "CH" + (nChannel + 1) + " " + getString(R.string.connecting);
            wait_dialog = MProgressDialog.getInstance(activity, strCameraInfo,
                    activity.getResources().getString(R.string.tips_waiting), false, true, 5);
            wait_dialog.show();
        }
    }

    /**
     * Clearing the field lets the next channel switch show a new dialog.
     */
    protected void dismissWaitingDialog() {
        if (wait_dialog != null) {
            wait_dialog.dismiss();
            wait_dialog = null;
        }
    }
}
