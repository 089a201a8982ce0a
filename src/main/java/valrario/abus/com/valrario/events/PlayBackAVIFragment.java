/*
 * Plays back one recorded camera event on a texture view and lets the user pause, resume, restart
 * and take snapshots. When the view's surface texture becomes ready, SurfaceListener starts a
 * PlayBackThread, which posts a runnable that wraps the texture in a Surface and calls
 * runCameraPlay to connect, swap surfaces or start playback through the camera API. CameraListener
 * stores each reported status in playbackStatus, which both handlePlaybackButton and
 * updatePlaybackStatus read. Snapshot frames arrive as messages to handler and are kept in
 * lastFrame for doSnapshot. Instances must come from newInstance, because setmActionbar and
 * initView dereference mCamera, mEvent and mCamApi. The video area is sized at 16:9 of the screen
 * width in portrait and fills the screen in phone landscape.
 */
package valrario.abus.com.valrario.events;

import android.content.ContentValues;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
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
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fenvarel.enums.CamRecordStatusEnum;
import com.fenvarel.enums.GeneralResultEnum;
import com.fenvarel.enums.IpCamCmdEnum;
import com.fenvarel.enums.PlaybackStatusEnum;
import com.fenvarel.event.JswEventInfo;
import com.fenvarel.ifaces.IJswSubDevice;
import com.fenvarel.ifaces.IJswSubDeviceIpCamApi;
import com.fenvarel.ifaces.IJswSubDeviceIpCamObserver;
import com.fenvarel.ifaces.OnCameraListener;

import java.io.File;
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
import valrario.abus.com.valrario.camera.JswTouchedTextureView;
import valrario.abus.com.valrario.jswlibs.DeviceMaster;
import valrario.abus.com.valrario.tools.MLog;
import valrario.abus.com.valrario.tools.MessageTools;
import valrario.abus.com.valrario.tools.ScreenSizeDetector;

public class PlayBackAVIFragment extends SubFragment {

    private MLog mLog = new MLog(true, true);
    /**
     * Appending the identity hash in hex lets log lines from two instances of this fragment be
     * told apart.
     */
    private final String TAG = this.getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());

    LinearLayout layoutBg;
    RelativeLayout displayLayout;
    ImageView playPause;

    private IJswSubDeviceIpCamApi mCamApi;
    private IJswSubDeviceIpCamObserver mCamObserver;
    private IJswSubDevice mCamera;
    private JswEventInfo mEvent;
    private PlayBackThread mPlayBackThread;

    BottomBarCamera mBottomBar;
    ActionBarNormal mActionbar;
    private LinearLayout liveviewViewArea, emptyBarAboveLiveViewArea;

    private ImageView imgPlayPause;
    private JswTouchedTextureView displaySurfaceView;
    private Surface mSurface;
    /**
     * Message code for a snapshot Bitmap carried in msg.obj; handleMessage acts only on this code.
     */
    public static final int FETCH_SNAPSHOT = 0x888;
    /**
     * Sent together with FETCH_SNAPSHOT from onCameraCommandSuccess.
     */
    public static final int ONE_SECOND_UPDATE = 0x1111;

    private ImageView displayImageView;
    /**
     * Most recent snapshot frame; doSnapshot saves this bitmap and saves nothing while it is null.
     */
    private Bitmap lastFrame = null;

    // Playback
    private PlaybackStatusEnum playbackStatus = PlaybackStatusEnum.UNKNOWN;
    private boolean bMuted = true;

    private ActionbarButtonClickListener mActionbarButtonClickListener = new ActionbarButtonClickListener();
    private CamBottomBarListener mCamBottomBarListener = new CamBottomBarListener();
    private CameraListener mCameraListener = new CameraListener();
    private SurfaceListener mSurfaceListener = new SurfaceListener();

    /**
     * Created without a Looper argument, so it is bound to the looper of the thread that
     * constructs the fragment, and messages sent from camera callbacks are handled there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mLog.i(TAG, "msg: " + msg);

            if (msg.what == FETCH_SNAPSHOT) {
                // The image view is updated only when a bitmap is present, but lastFrame is
                // overwritten even with null, so a message without a bitmap clears what doSnapshot
                // would save.
                if (displayImageView != null && msg.obj != null)
                    displayImageView.setImageBitmap((Bitmap) msg.obj);
                lastFrame = (Bitmap) msg.obj;
            }
        }
    };



    /**
     * Only an empty Bundle is stored as arguments; the device, event and camera API are kept in
     * plain fields set here.
     */
    public static PlayBackAVIFragment newInstance(IJswSubDevice icam, JswEventInfo event) {
        Bundle args = new Bundle();

        PlayBackAVIFragment fragment = new PlayBackAVIFragment();
        fragment.setArguments(args);
        fragment.mEvent = event;
        fragment.mCamera = icam;

        if (icam != null) {
            // Looks up the camera API for this device from the gateway held by DeviceMaster; with
            // a null device mCamApi stays null.
            fragment.mCamApi = DeviceMaster.gatewayMaster.getGateway().getIpCamApi(fragment.mCamera);
            // The observer is the device itself when it implements the observer interface,
            // otherwise null; runCameraPlay and onSurfaceTextureDestroyed use it to add and remove
            // mCameraListener.
            fragment.mCamObserver = icam instanceof IJswSubDeviceIpCamObserver ? ((IJswSubDeviceIpCamObserver) icam) : null;
        }
        return fragment;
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

    @Override
    protected void initLayout(View view) {
        // Order matters: initViewIDs fills the view fields that initView and adjustView then
        // configure and size.
        mLog.d(TAG, "InitLayout()");


        setmActionbar(view);

        initViewIDs(view);
        initView();

        adjustView();

    }

    private void setmActionbar(View view) {
        mActionbar = view.findViewById(R.id.actionBar);
        // The title joins the camera name with the event time, formatted by getPlaybackTitle as
        // MM-dd-yyyy HH:mm:ss in the device's time zone.
        mActionbar.setTitle(mCamera.getName() + ", " + getPlaybackTitle(mEvent));
        mActionbar.setActionbarButtonClickListener(mActionbarButtonClickListener);
        mActionbar.setBtnLeft(R.drawable.ic_titlebar_back);
    }

    // Init
    private void initViewIDs(View view) {
        layoutBg = (LinearLayout) view.findViewById(R.id.layoutBg);
        liveviewViewArea = (LinearLayout) view.findViewById(R.id.liveviewViewArea);
        emptyBarAboveLiveViewArea = view.findViewById(R.id.emptyBarAboveLiveViewArea);
        displayLayout = (RelativeLayout) view.findViewById(R.id.displayLayout);
        mBottomBar = (BottomBarCamera) view.findViewById(R.id.bottomBar);
        displaySurfaceView = (JswTouchedTextureView) view.findViewById(R.id.displayView);
        imgPlayPause = (ImageView) view.findViewById(R.id.imgPlayPause);
        displayImageView = (ImageView) view.findViewById(R.id.displayViewSW);
    }

    private void initView() {
        // Audio is unmuted on the camera API before playback begins.
        mCamApi.setMute(false);
        mBottomBar.setPlaybackMode(true);
        mBottomBar.setCamApi(mCamApi, mCamBottomBarListener);
        // An empty listener still makes the background clickable, so taps on it are consumed
        // instead of reaching views beneath.
        layoutBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        displaySurfaceView.setAlpha(1.0f);
        displaySurfaceView.setCamApi(mCamApi);
        // Registering this listener is what starts playback, since onSurfaceTextureAvailable fires
        // once the view's texture is ready.
        displaySurfaceView.setSurfaceTextureListener(mSurfaceListener);
        displaySurfaceView.setVisibility(View.VISIBLE);

        imgPlayPause.setVisibility(View.VISIBLE);
        imgPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handlePlaybackButton();
            }
        });

    }

    @Override
    public void onResume() {
        // Tablets are held in landscape; phones get UNSPECIFIED so the system may rotate them,
        // which drives the layout switch in onConfigurationChanged.
        super.onResume();

        if (activity != null) {
            if (ScreenSizeDetector.getInstance(activity).isTablet(activity)) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                mLog.d(TAG, "SCREEN_ORIENTATION_FULL_SENSOR");
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        }
    }

    @Override
    public void onStop(){
        // Leaving the screen puts phones back into portrait so the rotation allowed in onResume
        // does not carry over; tablets stay landscape.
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
        // Same orientation reset as onStop, repeated when the fragment is destroyed.
        super.onDestroy();
        if (activity != null) {
            if (ScreenSizeDetector.getInstance(activity).isTablet(activity)) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    // Configuration Change
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        mLog.d(TAG, "onConfigurationChanged()");
        super.onConfigurationChanged(newConfig);

        // Tablets re-lock to landscape and keep their layout; only phones switch between the two
        // layouts below.
        if (ScreenSizeDetector.getInstance(activity).isTablet(activity)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            return;
        }

        // Phone landscape: the video and its container fill the screen, and the action bar, bottom
        // bar and spacer are hidden.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point screenSize = new Point();
            display.getSize(screenSize);
            int screenWidth = screenSize.x;
            int screenHeight = screenSize.y;
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            displayLayout.setLayoutParams(layoutParams);
            displaySurfaceView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mActionbar.setVisibility(View.GONE);
            mBottomBar.setVisibility(View.GONE);
            emptyBarAboveLiveViewArea.setVisibility(View.GONE);
            adjustVideoView(false);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point screenSize = new Point();
            display.getSize(screenSize);
            int screenWidth = screenSize.x;
            int screenHeight = screenSize.y;
            // Height is 16:9 of the width with integer division; a 1080 px wide screen gives
            // 1080*9/16 = 607 px.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(screenWidth, screenWidth*9/16);
            displayLayout.setLayoutParams(layoutParams);

            if (ScreenSizeDetector.getInstance(activity).isTablet(activity)) {
                // On tablets the texture view is 50 px shorter than its container.
                displaySurfaceView.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, screenWidth*9/16 - 50));
            } else {
                displaySurfaceView.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, screenWidth*9/16));
            }
            mActionbar.setVisibility(View.VISIBLE);
            mBottomBar.setVisibility(View.VISIBLE);
            emptyBarAboveLiveViewArea.setVisibility(View.VISIBLE);
            adjustVideoView(true);
        }
    }

    /**
     * Sets the initial portrait-style size, matching the portrait branch of
     * onConfigurationChanged.
     */
    private void adjustView() {
        mLog.d(TAG, "adjustView()");
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point screenSize = new Point();
        display.getSize(screenSize);
        int screenWidth = screenSize.x;
        int screenHeight = screenSize.y;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(screenWidth, screenWidth*9/16);
        displayLayout.setLayoutParams(layoutParams);

        if (ScreenSizeDetector.getInstance(activity).isTablet(activity)) {
            displaySurfaceView.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, screenWidth * 9 / 16 - 50));
        } else {
            displaySurfaceView.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, screenWidth * 9 / 16));
        }
        adjustVideoView(true);
    }


    /**
     * A true argument sizes the area to 16:9 of the display width and false fills the parent;
     * tablets always fill the parent, and width always equals the display width.
     */
    private void adjustVideoView(boolean tabletOrientation) {
        DisplayMetrics mDisplayMetric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetric);
        ViewGroup.LayoutParams mAreaLayoutParams = liveviewViewArea.getLayoutParams();
        mAreaLayoutParams.width = mDisplayMetric.widthPixels;
        mLog.d(TAG, "DisplayMetric width: " + mDisplayMetric.widthPixels + " DisplayMetric height: " + mDisplayMetric.heightPixels);
        if (ScreenSizeDetector.getInstance(activity).isTablet(activity)) {
            mAreaLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            mAreaLayoutParams.height = tabletOrientation?(mDisplayMetric.widthPixels * 9 / 16): LinearLayout.LayoutParams.MATCH_PARENT;
        }
        liveviewViewArea.setLayoutParams(mAreaLayoutParams);
        liveviewViewArea.invalidate();
    }


    // Camera
    private void runCameraPlay() {
        // Decision order: no API does nothing; a disconnected camera only requests a connection
        // and returns; a connected camera that is streaming, or has no surface yet, gets the
        // listener and a surface change; otherwise the listener is added and playback of mEvent
        // starts on mSurface.
        mLog.d(TAG, "runCameraPlay()");

        if (mCamApi == null) return;

        if (mCamera.isConnected()) {
            if (mCamera.isStreaming() || mSurface == null) {
                if (mCamApi != null) {
                    mLog.d(TAG, "Change surface");
                    mCamObserver.addListener(mCameraListener);
                    mCamApi.changeSurface(mSurface);
                }
            } else {
                mCamObserver.addListener(mCameraListener);
                mCamApi.startPlayback(mEvent, mSurface);
            }
        } else {
            mLog.d(TAG, "Connect to Cam= " + mCamera.getName());
            // Only the connection is requested here; playback does not start within this call.
            DeviceMaster.gatewayMaster.getGateway().setIpCamConnect(mCamera);
        }
    }

    private void doSnapshot() {
        mLog.d(TAG, "doSnapshot()");

        // Before Android 11 the image is written directly to a valrario folder on external
        // storage; from Android 11 the folder is under the app's Downloads external files
        // directory.
        File path = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/valrario");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            path = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/valrario");
        }

        if (!path.exists()) {
            try {
                // The mkdir result is not checked; only a SecurityException aborts the snapshot.
                path.mkdir();
            } catch (SecurityException e) {
                mLog.w(TAG, " - Fail to create folder");
                return;
            }
        }

        String imageFileName = getFileNameWithTime();

        String filename = path.getAbsoluteFile().toString() + "/" + imageFileName;

        boolean result = false;

        // When no snapshot frame has arrived, nothing is saved, no toast is shown and result stays
        // false, so the scan below is skipped.
        if (lastFrame != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // From Android 11 the bitmap goes through MediaStore, while filename built above
                // is still what is passed to the media scanner.
                result = saveImageForR(lastFrame);
            } else {
                result = saveImage(filename, lastFrame);
            }
            if(result)
                MessageTools.showToastBlackBG(activity, getString(R.string.snapshot_success));
            else
                MessageTools.showToastBlackBG(activity, getString(R.string.snapshot_fail));
            mLog.d(TAG, " - Save image result = " + result);
        }

        if (result) {
            String[] filenameArray = new String[1];
            filenameArray[0] = filename;
            // Scanning the file lets media apps list it.
            MediaScannerConnection.scanFile(activity,
                    filenameArray, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            mLog.d(TAG, " - ExternalStorage Scanned" + path + "\n" + "uri=" + uri);
                            System.out.println("ExternalStorage Scanned" + path + "\n" + "uri=" + uri);
                        }
                    });
        }
    }

    /**
     * Builds yyyyMMdd_HHmmss_<ms>.jpg from the current local time; every field but milliseconds is
     * zero padded, so hour 9 and minute 5 give "0905" while 7 ms gives "_7", not "_007".
     */
    private static String getFileNameWithTime() {
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        // Calendar months start at 0, hence the +1.
        int month = now.get(Calendar.MONTH) + 1;
        int date = now.get(Calendar.DATE);
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int min = now.get(Calendar.MINUTE);
        int sec = now.get(Calendar.SECOND);
        int mSec = now.get(Calendar.MILLISECOND);
        StringBuffer sb = new StringBuffer();
        sb.append(year);
        if (month < 10) {
            sb.append('0');
        }
        sb.append(month);
        if (date < 10) {
            sb.append('0');
        }
        sb.append(date);
        sb.append('_');
        if (hour < 10) {
            sb.append('0');
        }
        sb.append(hour);
        if (min < 10) {
            sb.append('0');
        }
        sb.append(min);
        if (sec < 10) {
            sb.append('0');
        }
        sb.append(sec);
        sb.append("_");
        sb.append(mSec);
        sb.append(".jpg");
        return sb.toString();
    }

    /**
     * Inserts an image row under Pictures/ with a time-based display name, then writes the bitmap
     * as JPEG at quality 100 into its stream; returns false if the insert yields no URI or opening
     * or closing the stream fails.
     */
    public boolean saveImageForR(Bitmap bitmap) {

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, getFileNameWithTime());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.TITLE, "jswCameraImage.jpg");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/");
        values.put(MediaStore.Images.Media.IS_PENDING, false);
        Uri uri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return false;
        }

        try {
            OutputStream outputStream = getActivity().getContentResolver().openOutputStream(uri);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e1) {
            e1.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Writes the bitmap as JPEG at quality 80 to the given path; returns false for a null or empty
     * name or on any exception, closing the stream on failure.
     */
    private boolean saveImage(String filename, Bitmap bitmap) {
        mLog.d(TAG, "saveImage()");
        if (filename != null && filename.length() > 0) {
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(filename);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                out.flush();
                out.close();
                return true;
            } catch (Exception e) {
                mLog.w(TAG, " - Save image fail= " + e.getMessage());
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        } else {
            mLog.d(TAG, " - Save image name= " + filename);
        }

        return false;
    }

    private String getPlaybackTitle(JswEventInfo event) {
        return parseUtcToString(event.getTime().getTime(), "MM-dd-yyyy HH:mm:ss");
    }

    /**
     * Formats epoch milliseconds in the device's default time zone; Locale.US keeps digits and
     * separators in Latin form whatever the device language.
     */
    private String parseUtcToString(long milisec, String style) {
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        cal.setTimeInMillis(milisec);
        SimpleDateFormat formate = new SimpleDateFormat(style, Locale.US);
        formate.setTimeZone(TimeZone.getDefault());
        return formate.format(cal.getTime());
    }


    /**
     * Maps the current status to an action: START or RESUME pauses, END or UNKNOWN restarts
     * playback of mEvent on mSurface, PAUSE resumes, and any other status does nothing.
     * playbackStatus itself changes only when the camera reports back through
     * onPlaybackStatusChange.
     */
    private void handlePlaybackButton() {
        mLog.d(TAG, "handlePlaybackButton()");

        if (mCamApi == null) return;

        if (PlaybackStatusEnum.START == playbackStatus) {
            mLog.d(TAG, "- Pause");
            // Clears the texture view's click interface before pausing.
            displaySurfaceView.setClickInterface(null);
            mCamApi.pausePlayback();
        } else if (PlaybackStatusEnum.END == playbackStatus || PlaybackStatusEnum.UNKNOWN == playbackStatus) {
            mLog.d(TAG, "- Play");
            mCamApi.startPlayback(mEvent, mSurface);
        } else if (PlaybackStatusEnum.RESUME == playbackStatus) {
            mLog.d(TAG, "- Pause");
            displaySurfaceView.setClickInterface(null);
            mCamApi.pausePlayback();
        } else if (PlaybackStatusEnum.PAUSE == playbackStatus) {
            mLog.d(TAG, "- Resuem");
            mCamApi.resumePlayback();
        }
    }

    private void updatePlaybackStatus() {
        // Posts to the UI thread so views are touched there whichever thread reported the status.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (PlaybackStatusEnum.START == playbackStatus) {
                    // While playing, the button is hidden but given the pause icon.
                    imgPlayPause.setVisibility(View.GONE);
                    imgPlayPause.setImageResource(R.drawable.btn_pause);
                } else if (PlaybackStatusEnum.END == playbackStatus) {
                    displaySurfaceView.setClickInterface(null);
                    imgPlayPause.setVisibility(View.VISIBLE);
                    imgPlayPause.setImageResource(R.drawable.btn_play);
                } else if (PlaybackStatusEnum.RESUME == playbackStatus) {
                    imgPlayPause.setVisibility(View.GONE);
                    imgPlayPause.setImageResource(R.drawable.btn_pause);
                } else if (PlaybackStatusEnum.PAUSE == playbackStatus) {
                    // On pause only the icon changes; visibility stays as it was.
                    imgPlayPause.setImageResource(R.drawable.btn_play);
                } else
                {
                    // Any status not matched above keeps the button enabled so playback can be
                    // restarted.
                    imgPlayPause.setEnabled(true);
                    imgPlayPause.setImageResource(R.drawable.btn_play);
                }
            }
        });
    }


    private void startPlayBack(SurfaceTexture surfaceTexture) {
        // Any earlier playback thread is stopped first, so at most one is referenced at a time.
        stopPlayBack();
        mPlayBackThread = new PlayBackThread(surfaceTexture);
        mPlayBackThread.start();
    }

    private void stopPlayBack() {
        // The reference is cleared only when the thread is still alive; a finished thread stays
        // referenced until the next start.
        if (mPlayBackThread != null && mPlayBackThread.isAlive()) {
            mPlayBackThread.interrupt();
            mPlayBackThread = null;
        }
    }

    /**
     * Bound to the looper of the thread that constructs the fragment; PlayBackThread posts here,
     * so the surface is created and runCameraPlay runs on that looper rather than on the new
     * thread.
     */
    private Handler playBackHandler = new Handler();

    private class PlayBackThread extends Thread {
        final SurfaceTexture subSurface;

        public PlayBackThread(SurfaceTexture surfaceTexture) {
            subSurface = surfaceTexture;
        }

        /**
         * Wraps the view's texture in a Surface stored in mSurface, which handlePlaybackButton
         * reuses and onSurfaceTextureDestroyed releases.
         */
        final Runnable playBackRunnalble = new Runnable() {
            @Override
            public void run()
            {
                // setup Surface
                mSurface = new Surface(subSurface);
                runCameraPlay();
            }
        };

        @Override
        public void run()
        {
            // Removing first ensures a still-pending copy of this runnable is not queued twice.
            playBackHandler.removeCallbacks(playBackRunnalble);
            playBackHandler.post(playBackRunnalble);
        }
    }

    private class CamBottomBarListener implements BottomBarCamera.OnCamBottomBarListener {
        @Override
        public void onSnapshot() {
            doSnapshot();
        }
    }

    private class CameraListener implements OnCameraListener {

        @Override
        public void onPlaybackStatusChange(PlaybackStatusEnum pse) {
            mLog.d(TAG, "onPlaybackStatusChange(), status= " + pse.toString());

            // The stored status is what handlePlaybackButton and updatePlaybackStatus branch on.
            playbackStatus = pse;
            // Re-applies the current mute state after each status change.
            mCamApi.setMute(mCamApi.isMute());
            updatePlaybackStatus();
        }

        @Override
        public void onFirstVideoFrame() {
        }

        @Override
        public void onCameraCommandSuccess(IpCamCmdEnum icce, Object data) {
            mLog.d(TAG, "onCameraCommandSuccess(): to " + mCamera.getCamDid() + ", cmd= " + icce);
            // Only GET_SNAPSHOT is handled; its data is passed on and cast to Bitmap in
            // handleMessage.
            if (icce == IpCamCmdEnum.GET_SNAPSHOT) {
                handler.obtainMessage(FETCH_SNAPSHOT, data).sendToTarget();
                handler.obtainMessage(ONE_SECOND_UPDATE).sendToTarget();
            }
        }

        @Override
        public void onCameraCommandFail(IpCamCmdEnum icce, GeneralResultEnum gre) {
        }

        @Override
        public void onRecordStatudChange(CamRecordStatusEnum crse) {

        }

        @Override
        public void onDisconnect(GeneralResultEnum gre) {

        }
    }

    private class SurfaceListener implements TextureView.SurfaceTextureListener {

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        mLog.d(TAG, "onSurfaceTextureAvailable()");
        startPlayBack(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        mLog.d(TAG, "onSurfaceTextureSizeChanged()");
        // Resets the touch view whenever the texture size changes, such as after rotation.
        displaySurfaceView.resetView();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Teardown order: detach the listener, stop the stream and detach the surface from the
        // camera API when streaming, and only then release the Surface it was drawing into.
        mCamObserver.removeListener(mCameraListener);

        if (mCamApi != null && mCamera.isStreaming()) {
            mLog.d(TAG, "Surface Destroyed Stop Stream");
            mCamApi.stopStream();
            mCamApi.changeSurface(null);
        }

        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }

        // Returning true tells TextureView to release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    }

    private class ActionbarButtonClickListener implements ActionBarNormal.IActionbarButtonClickListener {
        @Override
        public void onActionbarLeftButtonClick() {
            // The back button delegates to the activity's normal back handling.
            activity.onBackPressed();
        }

        @Override
        public void onActionbarRightButtonClick() {

        }
    }
}
