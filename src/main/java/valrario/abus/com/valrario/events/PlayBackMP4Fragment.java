/*
 * Plays back one recorded camera event as an MP4 on a TextureView, with a play/pause button, a
 * progress bar, a full-screen toggle, and a snapshot action on the bottom bar. init picks the
 * source. If a matching .mp4 exists on disk, it plays once the surface is ready. Otherwise the
 * camera API downloads the event into a .tmp file, and a once-a-second handler loop compares the
 * downloaded percentage with the played percentage to create, pause and resume the MediaPlayer.
 * Shared flags such as bQuit, isOnPrepared, isBuffering and isCompletion link the surface
 * callback, the handler loop, the player callbacks and the cleanup done in finish.
 */
package valrario.abus.com.valrario.events;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvarel.enums.CamRecordStatusEnum;
import com.fenvarel.enums.GeneralResultEnum;
import com.fenvarel.enums.IpCamCmdEnum;
import com.fenvarel.enums.PlaybackStatusEnum;
import com.fenvarel.event.JswEventInfo;
import com.fenvarel.ifaces.IJswSubDevice;
import com.fenvarel.ifaces.IJswSubDeviceIpCamApi;
import com.fenvarel.ifaces.IJswSubDeviceIpCamObserver;
import com.fenvarel.ifaces.OnCameraListener;
import com.fenvarel.ifaces.OnEventDownloadListener;
import com.jswutils.CircleProgressBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.actionbar.ActionBarNormal;
import valrario.abus.com.valrario.basic.SubFragment;
import valrario.abus.com.valrario.camera.BottomBarCamera;
import valrario.abus.com.valrario.jswlibs.DeviceMaster;
import valrario.abus.com.valrario.tools.MLog;
import valrario.abus.com.valrario.tools.MessageTools;
import valrario.abus.com.valrario.tools.ScreenSizeDetector;

/**
 * Create instances through newInstance: the event and camera are assigned straight to fields
 * rather than put in the arguments bundle, and init, setmActionBar and initView read them without
 * null checks.
 */
public class PlayBackMP4Fragment extends SubFragment {
    private MLog mLog = new MLog(true, true);
    /**
     * The identity hash in the tag tells log lines from separate instances of this fragment apart.
     */
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());

    ActionBarNormal mActionBar;
    BottomBarCamera bottomBar;
    RelativeLayout layoutBg;
    private RelativeLayout displayLayout;

    private JswEventInfo mEvent;
    private IJswSubDevice mCamera;
    private IJswSubDeviceIpCamApi mCamApi;
    private IJswSubDeviceIpCamObserver mCamObserver;

    private CamRecordStatusEnum recordStatus = CamRecordStatusEnum.UNKNOWN;
    private PlaybackStatusEnum playbackStatus = PlaybackStatusEnum.UNKNOWN;

    private TextureView mPreview;       // Textureview

    /**
     * Message codes for the handler below: close down playback, run one status tick, and set the
     * secondary (download) progress.
     */
    private final static int HANDLER_FINISH = 2001;
    private final static int HANDLER_UPDATE_STATUS = 2002;
    private final static int HANDLER_UPDATE_PROGRESS = 2003;
    private boolean bMuted = true;
    private Context mContext;
    int mWidth ;
    int mHeight;
    private AudioManager am;
    /**
     * Orientation state shared by the sensor listener and the full-screen button. mIsLand holds
     * the orientation last requested. mClick marks a button-driven switch. mClickLand or
     * mClickPort turns false while the button has forced that orientation and the device has not
     * yet been physically turned to match.
     */
    private boolean mIsLand = false;
    private boolean mClick = false;
    private boolean mClickLand = true;
    private boolean mClickPort = true;
    /**
     * 提供媒体播放服务。
     */
    private MediaPlayer mMediaPlayer;

    private RelativeLayout mRLBuffer;    // 緩衝顯示&控制佈局
    private CircleProgressBar mBufferProgressbar;
    private Surface mSurface;
    private LinearLayout linoutPlayerController;
    private ImageView ivPlayStatus;
    private ImageView ivFullScreen;    // 影片全屏播放
    /**
     * 播放控制列
     */

    private TextView mPlayStart;    // 顯示播放開始時間
    private ProgressBar mProgressBar;
    /**
     * 視頻畫面變數
     */
    private boolean isVideoSizeKnown = false;   // 視頻畫面是否已知
    /**
     * MediaPlayer 控制釋放播放暫停
     */
    private boolean isBuffering = true;
    /**
     * Set only in onPrepared and cleared in doCleanUp; while it is false, playVideo is allowed to
     * build a new player.
     */
    private boolean isOnPrepared = false;
    /**
     * Once true, the handler loop skips all download and buffering logic and onPrepared is no
     * longer expected; it is reset by onPrepared or doCleanUp.
     */
    private boolean isCompletion = false;

    /**
     * 是否已停止播放，停止後不再更新狀態
     */
    private boolean bQuit = false;
    /**
     * 是否進入背景
     */
    private boolean bActivityPause = false;
    /**
     * 是否手動暫停
     */
    private boolean bManualPause = false;

    /**
     * 2: Playback downloaded from the camera into a temporary file
     * 4: Already downloaded local file
     */
    private int nLiveViewType = 2;
    /**
     * 本機暫存影片大小
     */
    private int TOTAL_SIZE = 0;
    /**
     * 本機暫存影片讀取大小
     */
    private int TOTAL_READ = 0;
    /**
     * 顯示進度百分比
     */
    private double playperPos = 0.0;
    /**
     * 顯示讀取百分比
     */
    private double readPos = 0.0;
    /** 暫存影片位址 **/
    private String localVideo;
    /*******************************************************************************************
     * LISTENER 宣告區
     ******************************************************************************************/
    private ActionbarButtonClickListener mActionbarButtonClickListener = new ActionbarButtonClickListener();
    /**
     * Each listener is an inner-class instance created once per fragment, so every callback reads
     * and writes this fragment's fields directly.
     */
    private CamBottomBarListener mCamBottomBarListener = new CamBottomBarListener();
    private SurfaceListener mSurfaceListener = new SurfaceListener();
    private BtnPlayerStatusOnClickListener mBtnPlayerStatusOnClickListener = new BtnPlayerStatusOnClickListener();
    private BtnFullScreenOnClickListener mBtnFullScreenOnClickListener = new BtnFullScreenOnClickListener();
    private MediaPlayerListener mMediaPlayerListener = new MediaPlayerListener();
    private EventDownloadListener mEventDownloadListener = new EventDownloadListener();
    private IPCamListener mIPCamListener = new IPCamListener();

    /**
     * 建構子
     */
    public static PlayBackMP4Fragment newInstance(IJswSubDevice camera, JswEventInfo evt) {
        // The bundle stays empty; the event and camera are held only in the fields set below.
        Bundle args = new Bundle();
        PlayBackMP4Fragment fragment = new PlayBackMP4Fragment();
        fragment.setArguments(args);
        fragment.mEvent = evt;
        fragment.mCamera = camera;
        // With a null camera, mCamApi and mCamObserver stay null. The observer is the camera
        // itself when it implements the observer interface, and null otherwise; onResume and
        // onPause check for that.
        if(camera != null){
            fragment.mCamApi = DeviceMaster.gatewayMaster.getGateway().getIpCamApi(fragment.mCamera);
            fragment.mCamObserver = camera instanceof IJswSubDeviceIpCamObserver ? (IJswSubDeviceIpCamObserver) camera : null;
        }
        return fragment;
    }
    /**
     * 設定預設變數/定數
     */
    @Override
    protected void init() {
        mLog.d(TAG, "init()");
        // Keeps the screen on for the whole visit and starts the orientation sensor listener
        // before choosing which file to play.
        mContext = getContext();
        am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        //螢幕休眠
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Init orientation listener
        startListener();
        //本機影片
        localVideo = getDownloadFileName(DeviceMaster.gatewayMaster.getGateway().getSubDeviceById(mEvent.getSubDeviceId()), mEvent) + ".mp4";
        mLog.d(TAG, "- localVideo= " + localVideo);
        // getDownloadFileName derives the name from the event time only, so an earlier full
        // download of the same event is found here and played from disk (type 4). Otherwise the
        // same base name with .tmp is the file that the camera download fills (type 2).
        if (new File(localVideo).exists()) {
            nLiveViewType = 4;
        }
        else {
            nLiveViewType = 2;
            localVideo = getDownloadFileName(DeviceMaster.gatewayMaster.getGateway().getSubDeviceById(mEvent.getSubDeviceId()), mEvent) + ".tmp";
        }
        // Get Display
        Display display = activity.getWindowManager().getDefaultDisplay();
        // The screen size is captured once so that initView can size the video box before updateUI
        // recomputes it with fresh values in onResume.
        Point size = new Point();
        display.getSize(size);
        mWidth = size.x;
        mHeight = size.y;
    }

    /**
     * 取得Layout ID
     */
    @Override
    protected int getLayout() {
        mLog.d(TAG, "getLayout()");
        return R.layout.fragment_play_back_view_mp4;
    }

    /**
     * 初始化Fragment
     */
    @Override
    protected void initLayout(View v) {
        mLog.d(TAG, "InitLayout()");
        // Order matters: initView uses the views that initViewIDs looks up, and this method uses
        // mCamApi, so the fragment must have been created with a camera.
        setmActionBar(v);
        initViewIDs(v);
        initView();
        ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).setStreamMute(AudioManager.STREAM_MUSIC, mCamApi.isMute());
    }

    private void setmActionBar(View v) {
        mActionBar = (ActionBarNormal) v.findViewById(R.id.actionBar);
        // The title joins the camera name with the event time, formatted as month-day-year and
        // 24-hour time in the device's time zone.
        mActionBar.setTitle(mCamera.getName() + ", " + getPlaybackTitle(mEvent));
        mActionBar.setActionbarButtonClickListener(mActionbarButtonClickListener);
        mActionBar.setBtnLeft(R.drawable.ic_titlebar_back);
    }

    /**
     * 保留控制項id變數厚，做init用
     */
    private void initViewIDs(View v) {
        layoutBg = (RelativeLayout) v.findViewById(R.id.layoutBg);
        bottomBar = (BottomBarCamera) v.findViewById(R.id.bottomBar);
        displayLayout = (RelativeLayout) v.findViewById(R.id.displayLayout);
        ivPlayStatus = (ImageView) v.findViewById(R.id.videoPlayerIvStatus);
        ivFullScreen = (ImageView) v.findViewById(R.id.videoPlayerIvFullScreen);
        mPlayStart = (TextView) v.findViewById(R.id.videoPlayerTvTimeStart);
        mPreview = (TextureView) v.findViewById(R.id.videoPlayerTextureView);
        mRLBuffer = (RelativeLayout) v.findViewById(R.id.videoBufferFrameLayout);
        linoutPlayerController = (LinearLayout) v.findViewById(R.id.videoPlayerController);
        mProgressBar = (ProgressBar) v.findViewById(R.id.videoPlayerProgressBar);
        mBufferProgressbar = (CircleProgressBar) v.findViewById(R.id.videoBufferProgressBar);
    }

    private void initView() {
        // An empty click listener makes the background clickable, so taps on it are consumed here
        // instead of reaching views beneath.
        layoutBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        RelativeLayout.LayoutParams displayLayoutParams = (RelativeLayout.LayoutParams)
                displayLayout.getLayoutParams();
        // set video bg
        displayLayoutParams.width = mWidth;
        // Portrait gives a 16:9 box across the full width; for example, a width of 1080 gives a
        // height of 1080 * 9 / 16 = 607 with integer division. Landscape fills the screen height.
        // The -1 passed to addRule acts as true for CENTER_VERTICAL.
        displayLayoutParams.height = isPortrait() ? mWidth * 9 / 16 : mHeight;
        displayLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        displayLayout.setLayoutParams(displayLayoutParams);

        // bottom bar
        mCamApi.setMute(false);
        // In playback mode, the snapshot action on the bottom bar is delivered to
        // CamBottomBarListener.
        bottomBar.setPlaybackMode(true);
        bottomBar.setCamApi(mCamApi, mCamBottomBarListener);
        bottomBar.setVisibility(View.VISIBLE);

        ivPlayStatus.setOnClickListener(mBtnPlayerStatusOnClickListener);
        ivFullScreen.setOnClickListener(mBtnFullScreenOnClickListener);
        // Playback is not started here. It begins from onSurfaceTextureAvailable once the
        // TextureView has a surface, which is also where the status loop is first kicked off.
        mPreview.setSurfaceTextureListener(mSurfaceListener);
        // The main progress bar holds the played percentage and its secondary progress holds the
        // download value, both on a 0 to 100 scale.
        mProgressBar.setMax(100);
    }

    /**
     * 覆寫Fragment Life Cycle Function
     */
    @Override
    public void onResume() {
        // Registering the camera listener here lets a camera disconnect close the page while it is
        // visible. Tablets always get the bar-visible, 16:9 layout; phones follow the measured
        // aspect ratio.
        super.onResume();
        if (mCamObserver != null)
            mCamObserver.addListener(mIPCamListener);
        bActivityPause = false;
        if (ScreenSizeDetector.getInstance(activity).isTablet(activity)) {
            updateUI(true);
        }
        else{
            updateUI(isPortrait());
        }

    }

    @Override
    public void onPause() {
        // bActivityPause keeps the handler loop from auto-resuming and onPrepared from starting
        // the player while the fragment is in the background; onResume clears it but does not
        // restart playback itself.
        super.onPause();
        if (mCamObserver != null)
            mCamObserver.removeListener(mIPCamListener);
        bActivityPause = true;
        videoPause();
    }

    @Override
    public void onStop() {
        // Re-locks the activity orientation (landscape on tablets, portrait on phones), overriding
        // whatever the sensor listener or the full-screen button last requested.
        super.onStop();
        if (activity != null) {
            if (ScreenSizeDetector.getInstance(activity).isTablet(activity)) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // All playback resources are released through finish when the fragment is destroyed.
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        mLog.d(TAG, "onConfigurationChanged(), Orientation Change= " + config.orientation);
        super.onConfigurationChanged(config);
        //update UI layout
        if (ScreenSizeDetector.getInstance(activity).isTablet(activity)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            Configuration newConfig = getResources().getConfiguration();
            if (ScreenSizeDetector.getInstance(activity).isTablet(activity)) {
                updateUI(true);
            }else{
                updateUI(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
            }
        }
    }

    /**
     * 自訂Function
     */
    // 清理
    private boolean finish() {
        // Also reached from the HANDLER_FINISH message after an error or completion. It only
        // releases playback resources and does not remove the fragment, so the page stays open
        // with a stopped video. The player is released before the camera stream is stopped, and
        // the surface is released last; the return value is always false.
        mLog.d(TAG, "finish()");
        if (activity != null) {
            if (ScreenSizeDetector.getInstance(activity).isTablet(activity)) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        // Disabling the sensor listener stops later readings from requesting orientations after
        // cleanup.
        mOrientationListener.disable();
        releaseMediaPlayer();
        stopPlayback();
        if(mSurface != null)
            mSurface.release();
        return false;
    }

    /**
     * 清除MediaPlayer
     */
    private void releaseMediaPlayer() {
        mLog.d(TAG, "releaseMediaPlayer()");
        // Resetting the flags first and then nulling the player leaves the state that the handler
        // loop reads as "not yet started". bQuit, which stopPlayback sets right after, is what
        // keeps the loop from building a new player.
        doCleanUp();
        if (mMediaPlayer != null) {
            // stop is called only while playing; release runs in every state, and the field is
            // nulled so that every other method sees no player.
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * 變數初始化
     */
    private void doCleanUp() {
        mLog.d(TAG, "doCleanUp()");
        isVideoSizeKnown = false;
        isOnPrepared = false;
        isCompletion = false;
    }

    /**
     * 停止影片播放
     */
    private void stopPlayback() {
        mLog.d(TAG, "stopPlayback()");
        // bQuit makes this run once. It also ends the status loop and stops the surface callback
        // from starting local playback. The camera stream is stopped only when the camera reports
        // it is streaming.
        if (!bQuit) {
            bQuit = true;
            if (mCamApi != null) {
                if (mCamera.isStreaming()) {
                    mCamApi.stopStream();
                }
            }
        }
    }

    /**
     * 开始播放
     */
    private void videoStart() {
        mLog.d(TAG, "videoStart()");
        // Refuses to start while isBuffering is true, so for downloads only the handler loop can
        // clear it and resume. For local files, the surface callback clears it before playVideo.
        if (mMediaPlayer != null && !isBuffering) {
            mMediaPlayer.start();
            ivPlayStatus.setImageResource(R.mipmap.btn_pause_playback);
        }
    }

    /**
     * 暂停播放
     */
    private void videoPause() {
        mLog.d(TAG, "videoPause()");
        // Pausing a player that is not playing does nothing, and the icon is changed only when a
        // pause really happens.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            ivPlayStatus.setImageResource(R.mipmap.btn_play_playback);
        }
    }

    /**
     * @param camDev <br/>
     * @param evt    <br/>
     * @return strFileNamePath
     */
    private String getDownloadFileName(IJswSubDevice camDev, JswEventInfo evt) {
        String fileName;
        File sd;
        // Builds "<dir>/video_<yyyyMMddHHmmss>" with no extension; callers append .mp4 or .tmp. On
        // API 30 and later the base is the app-specific Downloads directory, and on older versions
        // it is the external storage root, each followed by "record".
        String did = camDev.getCamDid();
        String[] itemName = did.split("-");
        // A device id with exactly three dash-separated parts gets its own subfolder: for id parts
        // A, B and C the folder is "record/HD-B". Any other id uses "record" directly.
        if (itemName.length == 3) // HD cam
        {
            String mFolderName = "HD-" + itemName[1]; // folder named after the second part of the device id

            String mDirName = "record";
            //storage access limit
            if (Build.VERSION.SDK_INT >= 30) {
                sd = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + mDirName + "/" + mFolderName);
            } else {
                sd = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + mDirName + "/" + mFolderName);
            }

        } else
        {
            String mDirName = "record";
            //storage access limit
            if (Build.VERSION.SDK_INT >= 30) {
                sd = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + mDirName);
            } else {
                sd = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + mDirName);
            }
        }
        if (!sd.exists()) {
            try {
                // A SecurityException is swallowed, and the path is returned either way, so later
                // file access is what fails if the folder could not be made.
                sd.mkdir();
            } catch (SecurityException Ex) {
            }
        }

        fileName = sd.getAbsoluteFile().toString() + "/";

        // The name depends only on the event time to the second in the local time zone, so
        // reopening the same event always maps to the same file.
        String mDateName = "video_" + parseUtcToString(evt.getTime().getTime(), "yyyyMMddHHmmss"); //the filename ex:video_yyyyMMddHHmmss
        fileName += mDateName;
        return fileName;
    }

    /**
     * Check the device to use is portrait or landscape
     * @return <b> true </b>: is portrait, <br/> <b> false </b>: is landscape
     */
    private boolean isPortrait() {
        // Compares the real pixel dimensions rather than the configuration, so a square display
        // counts as landscape.
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels < metrics.heightPixels;
    }

    /**
     * update UI layout, for phone:<br/>
     * <b>portrait</b>: Display the ActionBar and BottomBar. Set full screen off.<br/>
     * <b>landscape</b>: Hide the ActionBar and BottomBar. Set full screen on.
     * @param isPortrait
     */
    private void updateUI(boolean isPortrait) {
        mLog.d(TAG, "updateUI(), isPortrait= " + isPortrait);
        // The size is re-read here because this runs after rotations. Portrait shows the bars,
        // clears FLAG_FULLSCREEN, uses a 16:9 box and shows the enter-full-screen icon. Landscape
        // hides the bars, sets the flag, fills the screen and shows the exit icon.
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        int showFlag = isPortrait ? View.VISIBLE : View.GONE;
        int resId = isPortrait ? R.mipmap.btn_fullversion_playback : R.mipmap.btn_normalversion_playback;

        // The window attributes are edited and then written back with setAttributes, because the
        // flag change takes effect only when they are set again.
        final WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
        if (isPortrait) {
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        bottomBar.setVisibility(showFlag);
        mActionBar.setVisibility(showFlag);
        activity.getWindow().setAttributes(attrs);

        ivFullScreen.setImageResource(resId);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)displayLayout.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = isPortrait ? width * 9 / 16 : height;
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        displayLayout.setLayoutParams(layoutParams);

        displayLayout.invalidate();
    }

    /**
     * Take snap shot and save image
     */
    private void doSnapshot() {
        mLog.d(TAG, "doSnapshot()");
        // Saves the frame currently shown in the TextureView as a JPEG. On API 30 and later it
        // goes through MediaStore; on older versions it is written as a file in an app folder
        // built from storage paths. A toast reports success or failure.
        boolean result=false;
        File sd = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/valrario");
        //storage access limit
        if (Build.VERSION.SDK_INT >= 30) {
            sd = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/valrario");
        }
        if (!sd.exists()) {
            try {
                sd.mkdir();
            } catch (SecurityException Ex) {
                mLog.w(TAG, " - Fail to create folder");
                return;
            }
        }

        //add check for R  
        String fileName = sd.getAbsoluteFile().toString() + "/" + getFileNameWithTime();
        // getBitmap gives null while the TextureView has no surface; in that case no toast is
        // shown and nothing is scanned.
        Bitmap pic = mPreview.getBitmap();
        if (pic != null) {
            //add check for R  
            if (Build.VERSION.SDK_INT >= 30) {
                result = saveImageForR(pic);
            }else{
                result = saveImage(fileName, pic);
            }
            if (result) {
                MessageTools.showToastBlackBG(activity, getString(R.string.snapshot_success));
            } else {
                MessageTools.showToastBlackBG(activity, getString(R.string.snapshot_fail));
            }
            mLog.d(TAG, " - Save image result = " + result);
        } else {
            result = false;
        }

        // After a successful save, the path built above is passed to the media scanner; the
        // completion callback only logs the path and URI.
        if (result) {
            MediaScannerConnection.scanFile(activity,
                    new String[]{fileName}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {

                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            mLog.d(TAG, " - ExternalStorage Scanned" + path + "\nuri=" + uri);
                            System.out
                                    .println("ExternalStorage Scanned" + path + "\nuri=" + uri);
                        }
                    });
        }
    }

    /**
     * Get file name with time.<br/>
     * @return The file name including date and time.
     */
    private static String getFileNameWithTime() {
        // Produces yyyyMMdd_HHmmss_<ms>.jpg from the current local time. Calendar months start at
        // 0, hence the +1, and month, day, hour, minute and second are zero-padded to two digits.
        // Milliseconds are not padded, so 45 ms appears as "_45".
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int date = calendar.get(Calendar.DATE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        int millisecond = calendar.get(Calendar.MILLISECOND);

        StringBuffer filename = new StringBuffer();
        filename.append(year);
        if (month < 10) {
            filename.append('0');
        }

        filename.append(month);
        if (date < 10) {
            filename.append('0');
        }
        filename.append(date);
        filename.append('_');

        if (hour < 10) {
            filename.append('0');
        }
        filename.append(hour);
        if (minute < 10) {
            filename.append('0');
        }
        filename.append(minute);
        if (second < 10) {
            filename.append('0');
        }
        filename.append(second);
        filename.append("_");
        filename.append(millisecond);
        filename.append(".jpg");
        return filename.toString();
    }

    public boolean saveImageForR(Bitmap bitmap) {
        // Inserts an image row under Pictures/ with a time-based display name and a JPEG MIME
        // type, then writes the bitmap at quality 100 into the returned URI. IS_PENDING is false,
        // so the row is visible at once. A null URI or an IO failure returns false.
        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, getFileNameWithTime());
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        contentValues.put(MediaStore.MediaColumns.TITLE, "jswCameraImage.jpg");

        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures/");
        contentValues.put(MediaStore.MediaColumns.IS_PENDING, false);

        Uri uri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                contentValues);
        if (uri == null) {
            return false;
        }
        try {
            OutputStream outputStream = getActivity().getContentResolver().openOutputStream(uri);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Save image to SD card. The file format is JPEG.
     * @param name   File full path
     * @param bitmap The image to save
     * @return TRUE: Save image successfully<br/> FALSE: Fail to save image
     */
    private boolean saveImage(String name, Bitmap bitmap) {
        mLog.d(TAG, "saveImage()");
        // A null or empty path fails at once. Otherwise the bitmap is written at JPEG quality 80,
        // and the finally block closes the stream on the exception path as well.
        if (name == null || name.length() <= 0) {
            mLog.d(TAG, " - Save image name= " + name);
            return false;
        }

        FileOutputStream out = null;
        boolean bReturn = false;
        try {
            out = new FileOutputStream(name);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.flush();
            out.close();
            bReturn = true;
        } catch (Exception e) {
            mLog.w(TAG, " - Save image fail= " + e.getMessage());
            bReturn = false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bReturn;
    }

    /**
     * 播放的標題
     *
     * @return playbackString
     */
    private String getPlaybackTitle(JswEventInfo mCurrent) {
        String str = "";
        // The event's Date is turned into epoch milliseconds and shown in the device's time zone.
        str = parseUtcToString(mCurrent.getTime().getTime(), "MM-dd-yyyy HH:mm:ss");
        return str;
    }

    /**
     * @param date   the time long value
     * @param format "the format string, like yyyy-MM-dd HH:mm:ss"
     * @return <b>@:ref</b> formatted data by format
     */
    private String parseUtcToString(long date, String format) {
        // The Locale.US formatter keeps digits ASCII in file names and titles whatever the device
        // language, and both the calendar and the formatter use the default time zone.
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        cal.setTimeInMillis(date);
        final SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
        sdf.setTimeZone(TimeZone.getDefault());
        return sdf.format(cal.getTime());
    }

    /**
     * 开始播放影片
     *
     * @param path "the file path"
     */
    private void playVideo(String path) {
        mLog.d(TAG, "playVideo()");
        // Null or empty paths are ignored, and a new player is made only while isOnPrepared is
        // false. Listeners are attached before prepareAsync so that onPrepared, and not this
        // method, starts playback.
        if (path != null && !path.equals("")) {
            if (!isOnPrepared) {
                mMediaPlayer = new MediaPlayer();
                try {
                    setMediaPlayerDataSource(mContext, mMediaPlayer, path);
                    // mSurface comes from onSurfaceTextureAvailable, which is the only place,
                    // besides the handler loop that it starts, from which playVideo is called.
                    mMediaPlayer.setSurface(mSurface);
                    mMediaPlayer.setOnErrorListener(mMediaPlayerListener);
                    mMediaPlayer.setOnBufferingUpdateListener(mMediaPlayerListener);
                    mMediaPlayer.setOnVideoSizeChangedListener(mMediaPlayerListener);
                    mMediaPlayer.setOnCompletionListener(mMediaPlayerListener);
                    mMediaPlayer.setOnPreparedListener(mMediaPlayerListener);
                    mMediaPlayer.prepareAsync();
                    mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                } catch (Exception e) {
                    // On any setup failure the player is released and nulled. For a download, the
                    // next status tick then sees no player and calls playVideo again while at
                    // least 40% has been read.
                    e.printStackTrace();
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                }
            }
        }
    }
    /******************************************************************************************
     * Override & Interface & superclass
     ******************************************************************************************/
    private class ActionbarButtonClickListener implements ActionBarNormal.IActionbarButtonClickListener {
        @Override
        public void onActionbarLeftButtonClick() {
            // The left action-bar button behaves like the system back key.
            activity.onBackPressed();
        }

        @Override
        public void onActionbarRightButtonClick() {
        }
    }

    private class CamBottomBarListener implements BottomBarCamera.OnCamBottomBarListener {
        @Override
        public void onSnapshot() {
            doSnapshot();
        }
    }

    private class SurfaceListener implements TextureView.SurfaceTextureListener {
        /**
         * 建立Surface(連線攝影機)
         */
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            mLog.d(TAG, "onSurfaceTextureAvailable()");
            // A local file plays at once with buffering disabled. Otherwise the camera is asked to
            // play back the event by time and camera index, and progress comes through
            // EventDownloadListener. The status loop starts after either path and reschedules
            // itself every second until bQuit.
            mSurface = new Surface(surfaceTexture);
            if (nLiveViewType == 4) {
                if (!bQuit) {
                    isBuffering = false;
                    playVideo(localVideo);
                }
            } else {
                // Start Play Back Video
                mCamApi.startPlayback(mEvent.getTime().getTime(), mEvent.getCamIndex(), mEventDownloadListener);
            }
            handler.sendEmptyMessage(HANDLER_UPDATE_STATUS);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            // A size change is only logged; the video box is resized by updateUI, not here.
            mLog.d(TAG, "onSurfaceTextureSizeChanged()");
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Returning true lets the TextureView release the SurfaceTexture itself once it is
            // destroyed.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            if (bundle != null)
                bundle.getByteArray("data");
            // HANDLER_FINISH runs cleanup, HANDLER_UPDATE_STATUS is the once-a-second tick, and
            // HANDLER_UPDATE_PROGRESS applies a download value carried in arg1.
            switch (msg.what) {
                case HANDLER_FINISH:
                    finish();
                    break;
                case HANDLER_UPDATE_STATUS:
                    if (bQuit)
                        break;
                    if (mMediaPlayer != null && isOnPrepared) {
                        // Adding 1 ms keeps the division from being by zero when the duration is
                        // 0. For example, position 30000 and duration 59999 give 30000 * 100 /
                        // 60000 = 50%.
                        int duration = mMediaPlayer.getDuration() + 1;
                        int position = mMediaPlayer.getCurrentPosition();
                        playperPos = ((double) position * 100 / (double) duration) * 1.0;
                        if (mProgressBar != null && playperPos <= 100)
                            mProgressBar.setProgress((int) playperPos);

                        // Shown as mm:ss with minutes taken modulo 60, so hours drop out: 3725000
                        // ms gives 3725 s, minutes 62 % 60 = 2, seconds 5, shown as "02:05".
                        int sec = position / 1000;
                        int min = (sec / 60) % 60;
                        sec = sec % 60;
                        mPlayStart.setText(String.format(Locale.US, "%02d:%02d", min, sec));
                    }
                    if (nLiveViewType == 2 && !isCompletion) {
                        // The percentage of the file downloaded so far. Before onRecordPlayStart
                        // reports a size, TOTAL_SIZE is 0, and with TOTAL_READ also 0 the result
                        // is NaN, which fails the >= 40 test below.
                        readPos = ((double) TOTAL_READ * 100 / (double) TOTAL_SIZE);
                        if (mMediaPlayer == null && !isOnPrepared) {
                            // start playing once 40% of the file has been downloaded
                            double check = (readPos - playperPos) * 100 / 40;
                            mBufferProgressbar.setProgress((int) check);
                            if (readPos >= 40) {
                                playVideo(localVideo);
                                linoutPlayerController.setVisibility(View.VISIBLE);
                                mRLBuffer.setVisibility(View.INVISIBLE);
                            }
                        } else if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                            // While playing an unfinished download, a lead of 15 points or less
                            // pauses and marks buffering. For example, 55% read against 41% played
                            // is a 14-point lead, so playback pauses.
                            if ((int) readPos < 100 && readPos - playperPos <= 15) {
                                isBuffering = true;
                                videoPause();
                            }
                        } else if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
                            // While not playing, the circle fills over the lead range from 15 to
                            // 20 points: an 18-point lead gives (18 - 15) * 100 / 5 = 60. Playback
                            // resumes at a 20-point lead or a complete download, unless the video
                            // has ended, the fragment is in the background, or the user paused it.
                            double check = ((readPos - playperPos) - 15) > 0 ? ((readPos - playperPos) - 15) : 0;
                            check = check * 100 / 5;
                            mBufferProgressbar.setProgress((int) check);
                            if (mRLBuffer.getVisibility() != View.VISIBLE)
                                mRLBuffer.setVisibility(View.VISIBLE);
                            if ((int) readPos == 100 || readPos - playperPos >= 20) {
                                isBuffering = false;
                                mRLBuffer.setVisibility(View.INVISIBLE);
                                if (!isCompletion && !bActivityPause && !bManualPause) {
                                    videoStart();
                                }
                            }
                        }
                    }
                    // The tick reschedules itself only while playback has not been stopped, so
                    // finish and onError end the loop through bQuit.
                    if (!bQuit)
                        handler.sendEmptyMessageDelayed(HANDLER_UPDATE_STATUS, 1000);
                    break;
                case HANDLER_UPDATE_PROGRESS:
                    // arg1 carries the progressBuf value reported by the download listener.
                    if (mProgressBar != null)
                        mProgressBar.setSecondaryProgress(msg.arg1);
                    break;
            }
            super.handleMessage(msg);
        }

    };
    /**
     * 控制螢幕橫向直向的觸發監聽器
     */
    private OrientationEventListener mOrientationListener;

    private final void startListener() {
        // Readings of 0 to 30 or 330 and above count as portrait, and 230 to 310 count as
        // landscape. Other angles, including the unknown reading of -1, change nothing. Without a
        // button press, the requested orientation simply follows the device.
        mOrientationListener = new OrientationEventListener(activity) {
            @Override
            public void onOrientationChanged(int orientation) {
                // 直向
                if ((orientation >= 0 && orientation <= 30) || (orientation >= 330)) {
                    // 点击
                    if (mClick) {
                        // After the button forced landscape, a portrait reading returns early
                        // while mClickLand is false, so the forced orientation holds until the
                        // device is really turned to landscape.
                        if (mIsLand) {
                            if (!mClickLand)
                                return;
                        }
                        mClickPort = true;
                        mClick = false;
                        mIsLand = false;
                    } else { // 未点击
                        if (mIsLand) {
                            if (activity != null)
                                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            mIsLand = false;
                            mClick = false;
                        }
                    }
                }
                // 横向
                else if ((orientation >= 230 && orientation <= 310)) {
                    // 点击
                    if (mClick) {
                        if (mIsLand) {
                        } else {
                            // After the button forced portrait, a landscape reading returns early
                            // while mClickPort is false. Once the device matches the forced
                            // orientation, mClick clears and sensor-driven rotation resumes.
                            if (!mClickPort)
                                return;
                        }
                        mClickLand = true;
                        mClick = false;
                        mIsLand = true;
                    } else { // 未点击
                        if (!mIsLand) {
                            if (activity != null)
                                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            mIsLand = true;
                            mClick = false;
                        }
                    }
                }
            }
        };

        mOrientationListener.enable();
    }

    /**
     * 播放/暫停按鈕
     */
    private class BtnPlayerStatusOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // bManualPause records the user's choice so that the buffering branch of the handler
            // loop does not resume playback on its own.
            if (mMediaPlayer == null)
                return;
            if (mMediaPlayer.isPlaying()) {
                bManualPause = true;
                videoPause();
            } else {
                bManualPause = false;
                videoStart();
            }
        }
    }

    /**
     * 點選"》" 全屏按鈕 進行影片大小調整
     */
    private class BtnFullScreenOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            // The orientation is requested at once, and the matching mClickLand or mClickPort goes
            // false so that the sensor listener does not undo the switch until the device is
            // turned to match.
            mClick = true;
            if (mIsLand) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                mIsLand = false;
                mClickPort = false;
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                mIsLand = true;
                mClickLand = false;
            }
        }
    }

    /**
     * MediaPlayer 影像播放的變數
     */
    private class MediaPlayerListener implements MediaPlayer.OnBufferingUpdateListener,
            MediaPlayer.OnCompletionListener,
            MediaPlayer.OnPreparedListener,
            MediaPlayer.OnVideoSizeChangedListener,
            MediaPlayer.OnErrorListener {
        /**
         * 錯誤處理
         */
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // Returning true marks the error as handled, so MediaPlayer does not go on to call
            // onCompletion. An unknown error schedules finish after 1 s with no message. Other
            // errors show the codes, stop the camera stream at once, and finish after 100 ms.
            if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
                handler.sendEmptyMessageDelayed(HANDLER_FINISH, 1000);
                return true;
            } else {
                //pop up the error message and stop the playback
                Toast.makeText(mContext, "onMediaPlayerError:" + what + ":" + extra, Toast.LENGTH_LONG).show();
                handler.sendEmptyMessageDelayed(HANDLER_FINISH, 100);
                stopPlayback();
                return true;
            }
        }

        /**
         * 影片播放結束
         */
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Integer truncation of the played percentage can leave the bar at 99, so it is
            // snapped to 100. Cleanup follows 1.5 s later through HANDLER_FINISH.
            isCompletion = true;
            ivPlayStatus.setImageResource(R.mipmap.btn_play_playback);
            if (mProgressBar != null && mProgressBar.getProgress() == 99)
                mProgressBar.setProgress(100);
            handler.sendEmptyMessageDelayed(HANDLER_FINISH, 1500);
        }

        /**
         * 準備就緒
         */
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            // Starts only when a non-zero video size has already been reported and the fragment is
            // in the foreground. For local files the controls appear here; for downloads the
            // handler loop showed them when it created the player.
            isCompletion = false;
            isOnPrepared = true;
            if (isVideoSizeKnown && !bActivityPause) {
                if (nLiveViewType == 4)
                    linoutPlayerController.setVisibility(View.VISIBLE);
                videoStart();
            }
        }

        /**
         * 影片大小改變
         */
        @Override
        public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
            // MediaPlayer reports a size of 0 by 0 when there is no video or the size is not yet
            // known, so only a real size sets the flag that onPrepared checks.
            if (width != 0 && height != 0) {
                isVideoSizeKnown = true;
            }
        }

        /**
         * 暫存計數器
         */
        @Override
        public void onBufferingUpdate(MediaPlayer mediaPlayer, int i) {

        }
    }

    /**
     * 紀錄本機錄像暫存影片大小及讀取大小
     */
    private class EventDownloadListener implements OnEventDownloadListener {
        @Override
        public void onDownloadBegin() {

        }

        @Override
        public void onDownloadFinish() {

        }

        @Override
        public void onDownloadResume() {

        }

        @Override
        public void onDownloadPause() {

        }

        @Override
        public void onDownloadCancel() {

        }

        //獲得下載的文件大小
        @Override
        public void onRecordPlayStart(int totalSize) {
            // The reported size becomes the denominator of readPos in the handler loop.
            TOTAL_SIZE = totalSize;
        }

        @Override
        public void onDownloadSDBusy() {

        }

        @Override
        public void onDownloadVoidFile() {

        }

        @Override
        public void onDownloadFail() {

        }

        @Override
        public void onDownloadProgress(int progressBuf, int totalReaded) {
            // The byte count is stored directly, and the progress value is posted as a message so
            // that the progress bar is updated from the handler's thread.
            TOTAL_READ = totalReaded;
            Message msg = handler.obtainMessage(HANDLER_UPDATE_PROGRESS);
            msg.arg1 = progressBuf;
            handler.sendMessage(msg);
        }
    }

    /**
     *  instantiate interface OnCameraListener
     * 	mCamera callback listener class
     */
    private class IPCamListener implements OnCameraListener {

        @Override
        public void onRecordStatudChange(CamRecordStatusEnum newStatus) {}

        @Override
        public void onPlaybackStatusChange(PlaybackStatusEnum newStatus) {}

        @Override
        public void onFirstVideoFrame() {}

        /**
         * 斷線時返回上一頁
         */
        @Override
        public void onDisconnect(GeneralResultEnum reason) {
            // A camera disconnect leaves the page the same way the back button does.
            activity.onBackPressed();
        }

        /**
         * 指令執行訊息
         */
        @Override
        public void onCameraCommandSuccess(IpCamCmdEnum cmdType, Object resultObj) {

        }

        /**
         * 指令執行訊息
         */
        @Override
        public void onCameraCommandFail(IpCamCmdEnum cmdType, GeneralResultEnum failReason) {

        }

    }

    public void setMediaPlayerDataSource(Context context, MediaPlayer mMediaPlayer, String uri) throws Exception {
        String aUri = uri;
        if (uri.startsWith("content://")) {
            try {
                aUri = getMediaPathFromContentUri(context, Uri.parse(uri));
            } catch (Exception e) {
            }
        }

        try {
            if (Build.VERSION.SDK_INT < 11) {
                try {
                    setMediaPlayerDataSourcePreHoneyComb(context, mMediaPlayer, aUri);
                } catch (Exception e) {
                    setMediaPlayerDataSourcePostHoneyComb(context, mMediaPlayer, aUri);
                }
            } else {
                setMediaPlayerDataSourcePostHoneyComb(context, mMediaPlayer, aUri);
            }
        } catch (Exception e) {
            try {
                setMediaPlayerDataSourceUsingFileDescriptor(context, mMediaPlayer, aUri);
            } catch (Exception ex) {
                final String newUri = getMediaUriFromPath(context, aUri);
                mMediaPlayer.reset();
                mMediaPlayer.setDataSource(newUri);
            }
        }
    }

    private void setMediaPlayerDataSourceUsingFileDescriptor(Context context, MediaPlayer mMediaPlayer, String uri) throws Exception {
        // MediaPlayer keeps its own copy of the descriptor once setDataSource returns, so closing
        // the stream right afterwards leaves the source usable.
        final File file = new File(uri);
        final FileInputStream inputStream = new FileInputStream(file);
        mMediaPlayer.reset();
        mMediaPlayer.setDataSource(inputStream.getFD());
        inputStream.close();
    }

    private String getMediaUriFromPath(Context context, String uri) {
        // Finds the MediaStore audio row whose DATA column equals the path. The id is appended
        // unless it is 0 (column missing) or the URI already ends with it; otherwise the bare
        // collection URI is returned.
        final Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(uri);
        final Cursor mediaCursor = context.getContentResolver().query(contentUri, null, MediaStore.Audio.Media.DATA + "=?", new String[]{uri}, null);

        mediaCursor.moveToFirst();

        final int columnIndex = mediaCursor.getColumnIndex(MediaStore.Audio.Media._ID);
        final long id = columnIndex != -1 ? mediaCursor.getLong(columnIndex) : 0;

        mediaCursor.close();

        return ((id != 0) && !(contentUri.toString().endsWith(String.valueOf(id)))) ? contentUri + "/" + id : contentUri.toString();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setMediaPlayerDataSourcePostHoneyComb(Context mContext, MediaPlayer mMediaPlayer,
                                                       String uri) throws Exception {
        mMediaPlayer.reset();
        mMediaPlayer.setDataSource(mContext, Uri.fromFile(new File(uri)));
    }

    private void setMediaPlayerDataSourcePreHoneyComb(Context mContext, MediaPlayer mMediaPlayer,
                                                      String uri) throws Exception {
        mMediaPlayer.reset();
        mMediaPlayer.setDataSource(uri);
    }

    public static String getMediaPathFromContentUri(Context context, Uri uri) {
        // Returns the DATA column of the first row, which is the filesystem path that MediaStore
        // records for the content URI.
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
        cursor.moveToFirst();
        String filename = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        cursor.close();
        return filename;
    }

}
