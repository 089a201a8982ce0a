/*
 * Backs a list or grid of camera cards, where each row is a fixed 16:9 fraction of the screen
 * width and shows a camera's name, its space, a room icon and one still picture from the camera's
 * live stream. getView binds each row to a ViewHolder, which fills the card, registers a listener
 * on the camera and, when the camera is connected, calls startSnapshot. startSnapshot turns live
 * view off and starts a short thread that posts a delayed picture request. A GET_SNAPSHOT success
 * puts the bitmap on the card and turns live view back on, and a FETCH_DEVICEINFO success starts a
 * new snapshot. All cards share the one tracked snapshot thread.
 */
package valrario.abus.com.valrario.camera;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvarel.enums.CamRecordStatusEnum;
import com.fenvarel.enums.GeneralResultEnum;
import com.fenvarel.enums.IpCamCmdEnum;
import com.fenvarel.enums.PlaybackStatusEnum;
import com.fenvarel.ifaces.IJswSubDevice;
import com.fenvarel.ifaces.IJswSubDeviceIpCamApi;
import com.fenvarel.ifaces.IJswSubDeviceIpCamObserver;
import com.fenvarel.ifaces.OnCameraListener;

import java.util.ArrayList;
import java.util.HashMap;

import valrario.abus.com.valrario.MainActivity;
import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.basic.BasicActivity;
import valrario.abus.com.valrario.basic.BasicAdapter;
import valrario.abus.com.valrario.jswlibs.DeviceMaster;
import valrario.abus.com.valrario.system.FontMaster;
import valrario.abus.com.valrario.tools.Constant;
import valrario.abus.com.valrario.tools.LayoutTools;
import valrario.abus.com.valrario.tools.MLog;

public class CameraCardAdapter extends BasicAdapter
{
    private MLog mLog = new MLog(true,true);
    /**
     * The hex hash code is part of the tag, so log lines from separate adapter instances can be
     * told apart.
     */
    private final String TAG = this.getClass().getSimpleName()+"@"+Integer.toHexString(hashCode());
    private ArrayList<CameraCardBundle> mCameraCardBundles;
    /**
     * The row height divides by this value, so it must be at least 1; 0 would throw an
     * ArithmeticException from the integer division.
     */
    private int mColumn = 1;
    /**
     * Created without a Looper argument, so it binds to the looper of the thread that builds the
     * adapter, and snapshot results reach the views on that thread.
     */
    private Handler mHandler = new Handler();
    private HashMap<Integer,Boolean> holderCreated = new HashMap<>();

    public CameraCardAdapter(BasicActivity act, ArrayList<CameraCardBundle> cameraCardBundles,int column)
    {
        super(act);
        mColumn = column;
        mCameraCardBundles = cameraCardBundles;
        // Seeds one false entry for each bundle present at construction; positions added later get
        // an entry only when a holder is built for them.
        for (int i=0;i<mCameraCardBundles.size();i++)
            this.holderCreated.put(i,false);
    }

    @Override
    public int getCount() {
        return mCameraCardBundles.size();
    }

    @Override
    public Object getItem(int position) {
        return mCameraCardBundles.get(position);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ViewHolder viewHolder;
        if (view == null) {
            view = LayoutTools.getInflater(activity).inflate(R.layout.list_camera_card, parent, false);
            // card height keeps a 16:9 ratio of the column width
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int screenWidth = size.x;
            int screenHeight = size.y;
            // Worked example: a screen width of 1080 with mColumn 2 gives (1080*9)/(2*16) =
            // 9720/32 = 303, after integer truncation of 303.75.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (screenWidth * 9) / (mColumn * 16));
            view.setLayoutParams(params);
            // A holder is built here only when the parent holds exactly `position` children, so the
            // row is being appended after the existing ones. Otherwise it is built below.
            if (parent.getChildCount() == position) {
                // If this row has seen for the first time create a new holder
                viewHolder = new ViewHolder(view,position);
                this.holderCreated.put(position,true);
            } else {
                viewHolder = null;
            }
            view.setTag(viewHolder);
        } else {
            // A recycled view is rebound below when it was built for another camera.
            viewHolder = (ViewHolder) view.getTag();
        }
        // Cameras are compared by reference, so a recycled row keeps its holder only if it already
        // shows this exact camera object.
        if (viewHolder == null || viewHolder._camera != mCameraCardBundles.get(position).getCamera()) {
            // The old holder's listener is removed first, so a late picture for the previous
            // camera cannot land on this reused view.
            if (viewHolder != null)
                viewHolder._camObserver.removeListener(viewHolder._ipcamListener);
            viewHolder = new ViewHolder(view,position);
            // Clears the previous camera's picture, so the card stays blank under the spinner
            // until the new snapshot arrives.
            viewHolder._displayView.setImageBitmap(null);
            this.holderCreated.put(position,true);
            view.setTag(viewHolder);
        }
        return view;
    }

    /**
     * Building a holder does the whole binding: text, icon, spinner, listener registration and,
     * for a connected camera, the snapshot request.
     */
    private class ViewHolder {
        IJswSubDevice _camera;
        IJswSubDeviceIpCamApi _camApi;
        IJswSubDeviceIpCamObserver _camObserver;
        View _rootView;
        TextView _tvCameraName,_tvSpaceName;
        ImageView _imgPlay,_imgRoomIcon;
        ImageView _displayView;
        ProgressBar _progBar;
        private IPCamListener _ipcamListener = new IPCamListener();

        public ViewHolder(View parentView,int camIndex) {
            mLog.d(TAG,"getView(): Cam Index= "+camIndex+", view@"+Integer.toHexString(parentView.hashCode()));
            _camera = mCameraCardBundles.get(camIndex).getCamera();
            _camApi = DeviceMaster.gatewayMaster.getGateway().getIpCamApi(_camera);
            _rootView = parentView;
            _tvCameraName = (TextView) parentView.findViewById(R.id.tvCameraName);
            MainActivity.getAppInstance().getMaster().getFontMaster().setFont(_tvCameraName, FontMaster.FontType.LATO_REGULAR);
            String camName = mCameraCardBundles.get(camIndex).getCameraName();
            _tvCameraName.setText(camName);
            _tvSpaceName = (TextView) parentView.findViewById(R.id.tvSpaceName);
            MainActivity.getAppInstance().getMaster().getFontMaster().setFont(_tvSpaceName, FontMaster.FontType.LATO_REGULAR);
            String space = mCameraCardBundles.get(camIndex).getSpace();
            _tvSpaceName.setText(space);
            _imgRoomIcon = (ImageView) parentView.findViewById(R.id.imgRoomIcon);
            // The space string is mapped to an index by Constant.getRoomIndex, and that index
            // picks the icon from Constant.roomsIcon.
            _imgRoomIcon.setImageResource(Constant.roomsIcon[Constant.getRoomIndex(mCameraCardBundles.get(camIndex).getSpace())]);
            _progBar = ((ProgressBar) parentView.findViewById(R.id.progressBar));
            _progBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            _progBar.setVisibility(View.GONE);
            // The spinner always ends up visible here and stays that way until a GET_SNAPSHOT
            // success hides it.
            _progBar.setVisibility(View.VISIBLE);
            _imgPlay = ((ImageView) parentView.findViewById(R.id.imgPlay));
            _imgPlay.setVisibility(View.INVISIBLE);
            _displayView = ((ImageView) parentView.findViewById(R.id.displayView));
            // Cameras must implement IJswSubDeviceIpCamObserver, because the next line calls
            // addListener on this value with no null check.
            _camObserver = (_camera instanceof IJswSubDeviceIpCamObserver)?(IJswSubDeviceIpCamObserver)_camera:null;
            _camObserver.addListener(this._ipcamListener);
            // A disconnected camera gets no request here; a snapshot starts only once the listener
            // sees FETCH_DEVICEINFO succeed.
            if (_camera.isConnected())
            {
                startSnapshot(_camApi);
            }
        }

        private class IPCamListener implements OnCameraListener
        {
            @Override
            public void onCameraCommandSuccess(IpCamCmdEnum cmd, final Object obj) {
                switch (cmd) {
                    case FETCH_DEVICEINFO:
                        mLog.d(TAG,"- FETCH_DEVICEINFO - startGetOnePicFromRealStream!");
                        startSnapshot(_camApi);
                        break;
                    case GET_SNAPSHOT:
                        mLog.d(TAG,"- GET_SNAPSHOT, obj= "+obj+", view@"+Integer.toHexString(_rootView.hashCode()));
                        // Removing the listener after the first picture means each card receives
                        // only one still per holder.
                        _camObserver.removeListener(this);
                        // The view updates are posted to mHandler, so they run on its looper
                        // rather than on the thread that delivered the callback.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (_camApi != null) {
                                    _imgPlay.setVisibility(View.VISIBLE);
                                    _progBar.setVisibility(View.INVISIBLE);
                                    _displayView.setImageBitmap((Bitmap) obj);
                                }
                            }
                        });
                        // Undoes the setIsCanLiveView(false) from startSnapshot once the picture
                        // has been taken.
                        _camApi.setIsCanLiveView(true);
                        break;
                }
            }

            @Override
            public void onCameraCommandFail(IpCamCmdEnum ipCamCmdEnum, GeneralResultEnum generalResultEnum) {
                mLog.d(TAG,"onCameraCommandFail(): to "+_camera.getCamDid()+", cmd="+ipCamCmdEnum);
                // On failure the listener is dropped without a retry, so the spinner stays visible
                // and no picture is shown.
                _camObserver.removeListener(this);
            }

            @Override
            public void onFirstVideoFrame() {

            }

            @Override
            public void onDisconnect(GeneralResultEnum generalResultEnum) {

            }

            @Override
            public void onPlaybackStatusChange(PlaybackStatusEnum playbackStatusEnum) {

            }

            @Override
            public void onRecordStatudChange(CamRecordStatusEnum camRecordStatusEnum) {

            }
        }
    }

    /**
     * Synchronized on the adapter because holders from several rows call it; each call replaces
     * the single tracked thread, so only the newest request is kept in mSnapShotThread.
     */
    private synchronized void startSnapshot(IJswSubDeviceIpCamApi ipcamApi)
    {
        mLog.d(TAG,"startSnapshot(), cam= "+ipcamApi.getCameraName());
        ipcamApi.setIsCanLiveView(false);
        stopSnapshot();
        mSnapShotThread = new SnapShotThread(ipcamApi);
        mSnapShotThread.start();
    }

    private synchronized void stopSnapshot()
    {
        // Only a thread that is still alive is interrupted and cleared; a finished thread keeps
        // its reference until the next start overwrites it.
        if (mSnapShotThread!=null && mSnapShotThread.isAlive())
        {
            mSnapShotThread.interrupt();
            mSnapShotThread = null;
        }
    }

    private Handler snapshotHandler = new Handler();
    private SnapShotThread mSnapShotThread;

    // Requests a single picture from the live stream after a short delay
    private class SnapShotThread extends Thread
    {
        final IJswSubDeviceIpCamApi mIpcamApi;
        public SnapShotThread(IJswSubDeviceIpCamApi ipcamApi)
        {
            mIpcamApi = ipcamApi;
        }

        /**
         * Each thread owns its own runnable, so removeCallbacks in run only matches posts made by
         * this same thread object.
         */
        final Runnable snapshotRunnable = new Runnable() {
            @Override
            public void run() {
                mIpcamApi.startGetOnePicFromRealStream();
            }
        };

        @Override
        public void run()
        {
            snapshotHandler.removeCallbacks(snapshotRunnable);
            // The request runs 500 ms later on snapshotHandler's looper, not on this thread, so
            // the thread ends right after posting.
            snapshotHandler.postDelayed(snapshotRunnable,500);
        }
    }
}
