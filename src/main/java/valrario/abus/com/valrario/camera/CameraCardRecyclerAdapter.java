/*
 * Builds the grid of camera cards: each card shows a camera's name and room, plus either a
 * one-frame snapshot or a live stream, and opens the live view fragment when tapped. Holders are
 * recycled, so bindView moves the card's listener from the old camera to the new one and then
 * picks a path by model number. Models below 3 get a texture view for streaming; other models get
 * a snapshot, requested at once if connected or after a connect. Snapshot and stream requests are
 * not issued directly: a short-lived thread posts them to a Handler 500 ms later, and the camera's
 * command callbacks then update the views through mHandler and re-enable live view.
 */
package valrario.abus.com.valrario.camera;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvarel.device.JswSubDeviceIpCamV2;
import com.fenvarel.enums.CamRecordStatusEnum;
import com.fenvarel.enums.GeneralResultEnum;
import com.fenvarel.enums.IpCamCmdEnum;
import com.fenvarel.enums.PlaybackStatusEnum;
import com.fenvarel.ifaces.IJswSubDevice;
import com.fenvarel.ifaces.IJswSubDeviceIpCamApi;
import com.fenvarel.ifaces.IJswSubDeviceIpCamObserver;
import com.fenvarel.ifaces.OnCameraListener;

import java.util.ArrayList;

import valrario.abus.com.valrario.MainActivity;
import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.basic.BasicActivity;
import valrario.abus.com.valrario.jswlibs.DeviceMaster;
import valrario.abus.com.valrario.system.FontMaster;
import valrario.abus.com.valrario.tools.Constant;
import valrario.abus.com.valrario.tools.LayoutTools;
import valrario.abus.com.valrario.tools.MLog;
import valrario.abus.com.valrario.tools.ScreenSizeDetector;

/**
 * Card count and order follow the list passed to the constructor; the adapter keeps that list
 * reference and has no method to change it.
 */
public class CameraCardRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private MLog mLog = new MLog(true, true);
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    private BasicActivity mActivity;
    private ArrayList<CameraCardBundle> mCameraCardBundles;
    private boolean isTablet = false;
    /**
     * Handler bound to the thread that constructs the adapter; snapshot results are posted here so
     * view updates run on that thread rather than inside the camera callback.
     */
    private Handler mHandler = new Handler();
    /**
     * Height of the RecyclerView read when the latest holder was created; it is 0 until the parent
     * has been laid out, which makes holders fall back to a height based on screen width.
     */
    private int parentHeight;
    /**
     * Shared by every card's snapshot requests, unlike liveViewHandler, which each holder owns.
     */
    private Handler snapshotHandler = new Handler();

    public CameraCardRecyclerAdapter(BasicActivity activity, ArrayList<CameraCardBundle> homeDeviceItems) {
        mActivity = activity;
        mCameraCardBundles = homeDeviceItems;
        isTablet = ScreenSizeDetector.getInstance(mActivity).isTablet(mActivity);
        // Screen size is read once here and used for card heights whenever the parent height is
        // not yet known.
        ms_displayM = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(ms_displayM);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Read before the holder is constructed, because the holder's constructor sizes itself
        // from this value.
        parentHeight = parent.getHeight();
        RecyclerView.ViewHolder viewHolder = new CameraViewHolder(LayoutTools.getInflater(mActivity).inflate(R.layout.list_camera_card, parent, false));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CameraViewHolder) {
            ((CameraViewHolder) holder).bindView(mCameraCardBundles.get(position), position);
        }
    }

    @Override
    public int getItemCount() {
        return mCameraCardBundles.size();
    }

    private class CameraViewHolder extends RecyclerView.ViewHolder {
        /**
         * Camera-control interface fetched from the gateway for the bound camera in bindView and
         * replaced on every rebind.
         */
        IJswSubDeviceIpCamApi _camApi;
        /**
         * Non-null only while the bound camera also implements the observer interface; bindView
         * uses it to detach _ipcamListener before rebinding.
         */
        IJswSubDeviceIpCamObserver _camObserver;
        IJswSubDevice _camera;
        IPCamListener _ipcamListener = new IPCamListener();
        /**
         * Created from the texture view's SurfaceTexture once it is available; runCameraPlay does
         * nothing while this is null.
         */
        Surface _mSurface = null;
        SurfaceListener _mSurfaceListener = new SurfaceListener();
        TextView _tvCameraName, _tvSpaceName;
        ProgressBar _progBar;
        ImageView _imgPlay, _imgRoomIcon;
        ImageView _displayView;
        JswTouchedTextureView _displaySurfaceView;
        View _rootView;
        /**
         * Per-holder Handler on the constructing thread; runCameraPlay runs here 500 ms after a
         * LiveViewThread posts it.
         */
        private Handler liveViewHandler = new Handler();
        private final ViewClickListener mViewClickListener = new ViewClickListener();

        public CameraViewHolder(View itemView) {
            super(itemView);
            _rootView = itemView;
            // Card height rule: half the parent when it is known, e.g. a 1600 px list gives 800 px
            // cards, two per screen. Otherwise a 16:9 box is used: on tablets it comes from half
            // the screen width, e.g. 2048 px gives 1024 * 9 / 16 = 576 px, and on phones from the
            // full width plus 50 dp, e.g. 1080 px gives 607 px plus the converted 50 dp.
            if (parentHeight > 0)
                _rootView.getLayoutParams().height = parentHeight / 2;
            else if (isTablet)
                _rootView.getLayoutParams().height = (ms_displayM.widthPixels / 2) * 9 / 16;
            else
                _rootView.getLayoutParams().height = ((ms_displayM.widthPixels)*9 / 16) + LayoutTools.dip2px(mActivity, 50);
            _tvCameraName = (TextView) itemView.findViewById(R.id.tvCameraName);
            MainActivity.getAppInstance().getMaster().getFontMaster().setFont(_tvCameraName, FontMaster.FontType.LATO_REGULAR);
            MainActivity.getAppInstance().getMaster().getFontMaster().setFont(_tvCameraName, FontMaster.FontType.LATO_REGULAR);
            _tvSpaceName = (TextView) itemView.findViewById(R.id.tvSpaceName);
            MainActivity.getAppInstance().getMaster().getFontMaster().setFont(_tvSpaceName, FontMaster.FontType.LATO_REGULAR);
            _imgRoomIcon = (ImageView) itemView.findViewById(R.id.imgRoomIcon);
            _progBar = (ProgressBar)itemView.findViewById(R.id.progressBar);
            // Tints the spinner white by multiplying its drawable's colour.
            _progBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            _imgPlay = (ImageView) itemView.findViewById(R.id.imgPlay);
            _displayView = (ImageView) itemView.findViewById(R.id.displayView);
            _displaySurfaceView = (JswTouchedTextureView) itemView.findViewById(R.id.displaySurfaceView);
        }

        /**
         * Resets the card to its loading state, with the spinner shown and the play button hidden,
         * before choosing a display path, so a recycled card starts from loading rather than from
         * the previous camera's controls.
         */
        private void bindView(CameraCardBundle bundle, int index) {
            mLog.d(TAG, "- bindView(): Cam Index= " + index);
            _imgPlay.setOnClickListener(mViewClickListener);
            _camera = mCameraCardBundles.get(index).getCamera();
            _camApi = DeviceMaster.gatewayMaster.getGateway().getIpCamApi(_camera);
            String tmp = mCameraCardBundles.get(index).getCameraName();
            _tvCameraName.setText(tmp);
            _tvSpaceName.setText(mCameraCardBundles.get(index).getSpace());
            // The icon is the entry of Constant.roomsIcon at the index that getRoomIndex returns
            // for the space string.
            _imgRoomIcon.setImageResource(Constant.roomsIcon[Constant.getRoomIndex(mCameraCardBundles.get(index).getSpace())]);
            _progBar.setVisibility(View.VISIBLE);
            _imgPlay.setVisibility(View.INVISIBLE);
            // Detach from the camera this recycled holder showed before; otherwise that camera's
            // snapshot callbacks would still change this card.
            if (_camObserver != null)
                _camObserver.removeListener(_ipcamListener);
            // Cameras that do not implement the observer interface leave _camObserver null, and
            // this card then gets no callbacks.
            _camObserver = _camera instanceof  IJswSubDeviceIpCamObserver ? (IJswSubDeviceIpCamObserver) _camera : null;
            if (_camObserver != null)
                _camObserver.addListener(_ipcamListener);
            // Models below 3 show the texture view and, once connected, the play button right
            // away, with no snapshot; other models hide the texture view and wait for a snapshot
            // image.
            if (_camApi.getModelHelper().getModel() < 3) {
                _displaySurfaceView.setVisibility(View.VISIBLE);
                _displaySurfaceView.setAlpha(1);
                _displaySurfaceView.setCamApi(_camApi);
                _displayView.setVisibility(View.GONE);
                if (_camera.isConnected()) {
                    _progBar.setVisibility(View.INVISIBLE);
                    _imgPlay.setVisibility(View.VISIBLE);
                }
            } else
                if (_camera.isConnected())
                    startSnapshot(_camApi);
                else
                    setIpCamConnect(_camApi);
        }

        /**
         * Shared by the play button and, for model 801, by the display image.
         */
        private class ViewClickListener implements View.OnClickListener {

            @Override
            public void onClick(View itemView) {
                mLog.d(TAG, "ItemClick, Camera= ["+_camera.getName()+"]");
                // Ignored until the camera is connected and live view is allowed; startSnapshot
                // clears that flag and a received snapshot sets it again, so taps while a snapshot
                // is pending do nothing.
                if (_camera.isConnected() && _camApi.isCanLiveView()) {
                    // Detach this card's listener first, so the camera's command callbacks no
                    // longer reach this card while the live view fragment is open.
                    if (_camObserver != null)
                        _camObserver.removeListener(_ipcamListener);
                    MainActivity.getAppInstance().getMaster().getFragmentMaster().addFragment(LiveViewFragment.newInstance(_camera));
                }
            }
        }

        /**
         * Receives the camera's events; only command results change the card, while the other
         * callbacks just log or do nothing.
         */
        private class IPCamListener implements OnCameraListener {

            @Override
            public void onDisconnect(GeneralResultEnum generalResultEnum) {
                mLog.d(TAG, "onDisconnect()= " + generalResultEnum);
            }

            @Override
            public void onPlaybackStatusChange(PlaybackStatusEnum playbackStatusEnum) {
                mLog.d(TAG, "onPlaybackStatusChange()");
            }

            @Override
            public void onFirstVideoFrame() {

            }

            @Override
            public void onRecordStatudChange(CamRecordStatusEnum camRecordStatusEnum) {

            }

            @Override
            public void onCameraCommandSuccess(IpCamCmdEnum ipCamCmdEnum, Object data) {
                mLog.d(TAG, "onCameraCommandSuccess(): to " + _camera.getCamDid() + ", cmd= " + ipCamCmdEnum);
                switch (ipCamCmdEnum) {
                    case GET_SNAPSHOT:
                        mLog.d(TAG, "- GET_SNAPSHOT, obj= " + data + ", view@"+ Integer.toHexString(_rootView.hashCode()));
                        // Stop listening once the snapshot arrives, so later commands on this
                        // camera leave the card alone.
                        _camObserver.removeListener(_ipcamListener);
                        mHandler.post(() -> {
                            _imgPlay.setVisibility(View.VISIBLE);
                            _progBar.setVisibility(View.INVISIBLE);
                            int model = _camApi.getModelHelper().getModel();
                            // Models below 3 keep the texture view that bindView set up; for them
                            // only the play button and spinner change here.
                            if (model >= 3) {
                                _displaySurfaceView.setVisibility(View.GONE);
                                _displayView.setVisibility(View.VISIBLE);
                                // Model 801 gets a fixed image instead of the snapshot; the image
                                // itself becomes the click target and the play button is removed.
                                if (model == 801) {
                                    _imgPlay.setVisibility(View.GONE);
                                    _displayView.setScaleType(ImageView.ScaleType.CENTER);
                                    _displayView.setImageResource(R.drawable.img_connected);
                                    _displayView.setOnClickListener(mViewClickListener);
                                } else {
                                    _displayView.setScaleType(ImageView.ScaleType.FIT_XY);
                                    // A null result, as passed for camera hubs after a failure,
                                    // leaves the current image in place.
                                    if (data != null)
                                        _displayView.setImageBitmap((Bitmap) data);
                                    _displayView.setOnClickListener(null);
                                }
                            }
                        });
                        // This is set outside the posted block, so live view is allowed as soon as
                        // the callback returns, possibly before the card has redrawn.
                        _camApi.setIsCanLiveView(true);
                        break;
                    case FETCH_DEVICEINFO:
                        mLog.d(TAG, "- FETCH_DEVICEINFO - startGetOnePicFromRealStream!");
                        startSnapshot(_camApi);
                        break;
                }
            }

            @Override
            public void onCameraCommandFail(IpCamCmdEnum ipCamCmdEnum, GeneralResultEnum generalResultEnum) {
                mLog.d(TAG, "onCameraCommandFail(): to " + _camera.getCamDid() + ", cmd=" + ipCamCmdEnum);
                switch (ipCamCmdEnum) {
                    case GET_SNAPSHOT:
                        // Camera hubs treat a failed snapshot as a success with no image, so the
                        // card still leaves the loading state. Other models request a new
                        // snapshot, and each further failure schedules another attempt.
                        if (_camApi.getModelHelper().isCameraHub())
                            onCameraCommandSuccess(IpCamCmdEnum.GET_SNAPSHOT, null);
                        else
                            startSnapshot(_camApi);
                        break;
                    default:
                        // Any other failed command ends this card's listening and leaves the
                        // spinner as it is.
                        _camObserver.removeListener(_ipcamListener);
                        break;
                }
            }
        }

        /**
         * Drives streaming from the lifecycle of the texture view's surface.
         */
        private class SurfaceListener implements TextureView.SurfaceTextureListener {

            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                mLog.d(TAG, "onSurfaceTextureAvailable(), surface@ "+surface.hashCode());
                // Wrapping the SurfaceTexture gives the Surface that startStream and changeSurface
                // need.
                _mSurface = new Surface(surface);
                startLiveView();
                RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(width, height);
                // -1 is the value RelativeLayout uses for true, so this centres the view
                // vertically at the size the texture reported.
                llp.addRule(RelativeLayout.CENTER_VERTICAL, - 1);
                _displaySurfaceView.setLayoutParams(llp);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                mLog.d(TAG, "onSurfaceTextureSizeChanged()");
                _displaySurfaceView.resetView();
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                mLog.d(TAG, "onSurfaceTextureDestroyed()");
                // Stops an active stream when its surface goes away; _camApi is null before the
                // first bindView.
                if (_camApi != null && _camera.isStreaming()) {
                    mLog.d(TAG, " - Surface Destroyed Stop Stream");
                    _camApi.stopStream();
                }
                // Returning false leaves releasing the SurfaceTexture to the app, under the
                // TextureView listener contract.
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        }

        /**
         * Replaces any still-running LiveViewThread with a new one.
         */
        private void startLiveView() {
            mLog.d(TAG, "startLiveView()");
            stopLiveView();
            mLiveViewThread = new LiveViewThread();
            mLiveViewThread.start();
        }

        private void stopLiveView() {
            mLog.d(TAG, "stopLiveView()");
            if (mLiveViewThread != null && mLiveViewThread.isAlive()) {
                mLiveViewThread.interrupt();
                mLiveViewThread = null;
            }
        }

        /**
         * The thread only schedules work: its run posts runCameraPlay to liveViewHandler with a
         * 500 ms delay and then ends, so the stream calls run on the handler's thread.
         */
        private class LiveViewThread extends Thread {

            final Runnable liveViewRunnalble = new Runnable() {
                @Override
                public void run() {
                    runCameraPlay();
                }
            };

            public LiveViewThread() {}

            @Override
            public void run() {
                liveViewHandler.removeCallbacks(liveViewRunnalble);
                liveViewHandler.postDelayed(liveViewRunnalble, 500);
            }
        }

        /**
         * Decides how to show video on _mSurface: start a stream, move an active stream to this
         * surface, or ask the gateway to connect. Nothing happens unless both the API and the
         * surface are present.
         */
        private void runCameraPlay() {
            mLog.d(TAG, "runCameraPlay()");
            if (_camApi != null && _mSurface != null) {
                if (_camera.isConnected()) {
                    if (!_camera.isStreaming()) {
                        mLog.d(TAG, " - startStream surface@ "+_mSurface.hashCode());
                        // Re-applies the current mute setting before the stream starts.
                        _camApi.setMute(_camApi.isMute());
                        _camApi.startStream(_mSurface);
                    } else {
                        mLog.d(TAG, " - Change surface@ " + _mSurface.hashCode());
                        _camApi.changeSurface(_mSurface);
                    }
                } else {
                    mLog.d(TAG, " - Try Connect to Cam= " + _camera.getCamDid());
                    // No stream is started in this pass; runCameraPlay must be called again after
                    // the connection is made.
                    DeviceMaster.gatewayMaster.getGateway().setIpCamConnect(_camera);
                }
            }
        }

        private LiveViewThread mLiveViewThread;
    }

    /**
     * Like LiveViewThread, it only posts one startGetOnePicFromRealStream call to the shared
     * snapshotHandler, 500 ms later.
     */
    private class SnapShotThread extends Thread {
        final IJswSubDeviceIpCamApi mIpcamApi;

        private SnapShotThread(IJswSubDeviceIpCamApi ipcamApi) {
            mIpcamApi = ipcamApi;
        }

        final Runnable snapshotRunnable = new Runnable() {
            @Override
            public void run() {
                mIpcamApi.startGetOnePicFromRealStream();
            }
        };

        @Override
        public void run() {
            snapshotHandler.removeCallbacks(snapshotRunnable);
            snapshotHandler.postDelayed(snapshotRunnable, 500);
        }
    }

    private void startSnapshot(IJswSubDeviceIpCamApi api) {
        mLog.d(TAG, "startSnapshot(), cam= " +api.getCameraName());
        // Clears the live-view flag first, so taps are ignored until GET_SNAPSHOT reports back.
        api.setIsCanLiveView(false);
        // One snapshot thread field serves every card; a still-running thread is interrupted
        // before the new one starts.
        stopSnapshot();
        mSnapShotThread = new SnapShotThread(api);
        mSnapShotThread.start();
    }

    private void stopSnapshot() {
        if (mSnapShotThread != null && mSnapShotThread.isAlive()) {
            mSnapShotThread.interrupt();
            mSnapShotThread = null;
        }
    }

    /**
     * Only JswSubDeviceIpCamV2 instances are connected here; any other API type is left as it is.
     */
    public void setIpCamConnect(IJswSubDeviceIpCamApi camApi) {
        if (camApi instanceof JswSubDeviceIpCamV2) {
            JswSubDeviceIpCamV2 ipcamAbus = (JswSubDeviceIpCamV2)camApi;
            ipcamAbus.connect();
        }
    }

    private DisplayMetrics ms_displayM;
    private SnapShotThread mSnapShotThread;
}
