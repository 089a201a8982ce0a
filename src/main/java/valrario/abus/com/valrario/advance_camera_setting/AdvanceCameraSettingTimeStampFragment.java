/*
 * Lets the user edit a camera's on-screen timestamp over a still picture from the live stream,
 * then sends the result to the camera on save. initSubLayout finds and wires the views and
 * requests a snapshot; onResume registers IPCamListener and, after 500 ms, calls update, which
 * either applies intent extras or asks the camera for its current setting. Camera callbacks are
 * turned into messages for FragmentHandler, so UI changes run on the thread that created the
 * fragment. The label's corner is held in two booleans, which setTimeStampPosition and
 * checkPosition convert to and from the device codes 0, 2, 3 and 5. The listener is removed on
 * pause, back and save.
 */
package valrario.abus.com.valrario.advance_camera_setting;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvarel.camera.p2p.extend.Ex_IOCTRLTimestamp;
import com.fenvarel.camera.p2pcamera.P2PDev;
import com.fenvarel.enums.CamRecordStatusEnum;
import com.fenvarel.enums.GeneralResultEnum;
import com.fenvarel.enums.IpCamCmdEnum;
import com.fenvarel.enums.PlaybackStatusEnum;
import com.fenvarel.ifaces.IJswSubDevice;
import com.fenvarel.ifaces.IJswSubDeviceIpCamApi;
import com.fenvarel.ifaces.IJswSubDeviceIpCamObserver;
import com.fenvarel.ifaces.OnCameraListener;
import com.jswutils.CountDownTimer;
import com.jswutils.ScreenUtil;

import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.basic.UnitViewFragment;
import valrario.abus.com.valrario.tools.MLog;
import valrario.abus.com.valrario.tools.ScreenSizeDetector;

public class AdvanceCameraSettingTimeStampFragment extends UnitViewFragment {
    private MLog mLog = new MLog(true, true);
    /**
     * The hash suffix keeps log lines from two instances of this fragment apart.
     */
    private final String TAG = this.getClass().getSimpleName() + "@" + Integer.toHexString(this.hashCode());

    private static final String TIMESTAMP_TAG = "The TimeStamp Tag";
    /**
     * These two codes are only matched by the anonymous handler below; FragmentHandler uses its
     * own constants.
     */
    private static final int HANDLER_FINISH = 2001;
    private static final int HANDLER_CANCEL = 2002;
    /**
     * Receives the messages posted by IPCamListener and LongClickListener.
     */
    private final FragmentHandler mHandler = new FragmentHandler();

    /**
     * Both are read once, when the fragment is constructed, so CameraSettingHandler must already
     * hold the camera before getInstance is called.
     */
    private final IJswSubDevice mCamera = CameraSettingHandler.getInstance().getCamera();
    private final IJswSubDeviceIpCamApi mCamApi  = CameraSettingHandler.getInstance().getCamApi();
    /**
     * Non-null only when the camera object also implements the observer interface; the constructor
     * decides this.
     */
    private IJswSubDeviceIpCamObserver mIpCamObserver = null;
    private Bundle mBundle;
    private ProgressDialog mWaitingDialog;


    /**
     * Never changed in this class, so every save sends font colour 14.
     */
    private int fontColor = 14;
    /**
     * Device colour code, not a resource colour; 1 is the code of the first colour button.
     */
    private int boardColor = 1;
    /**
     * Sent unchanged on save; the label's displayed text is set separately from a string.
     */
    private int osdFormat = 0;
    /**
     * Shared by every snapshot request and never reset, so the fragment retries a failed snapshot
     * at most three times in its life.
     */
    private int loadPicRetry = 3;
    private TextView btnSave;

    /**
     * Each listener is created once, so the same IPCamListener instance is both added and removed.
     */
    private DragListener mDragListener = new DragListener();
    private TimeStampVisitListener mTimeStampVisitListener = new TimeStampVisitListener();
    private LongClickListener mLongClickListener = new LongClickListener();
    private BtnColorClickListener mBtnColorClickListener = new BtnColorClickListener();
    private RefreshClickListener mRefreshClickListener = new RefreshClickListener();
    private IPCamListener mIPCamListener = new IPCamListener();

    //UI Element
    private RelativeLayout mTimeStampRootLayout;
    private LinearLayout mTimeStampLayout;
    private ImageView mSnapshot;
    private LinearLayout mWaitingSnapsoht;
    private TextView tvTimeStamp;
    private Button btnColor0, btnColor1, btnColor2, btnColor3, btnColor4;
    private TextView btnFresh;
    private Button btnBack;

    /**
     * Gates the colour buttons and becomes the enable flag sent on save.
     */
    private boolean isTimeStampVisible = false;
    /**
     * The defaults give bottom-left, which checkPosition turns into code 3.
     */
    private boolean isPositionAlignLeft = true;
    private boolean isPositionAlignBotton = true;

    // Hides the snapshot loading view and decodes the device snapshot on snapshot/finish/cancel messages
    private Handler handler = new Handler() {
        // Apart from its messages, this handler also runs the delayed update() posted in onResume,
        // and onPause clears both.
        private P2PDev devTmp;

        @Override
        public void handleMessage(Message msg) {
            devTmp = (P2PDev) msg.obj;
            Bundle bundle = msg.getData();
            if (bundle != null) bundle.getByteArray("data");
            switch (msg.what) {
                case 115:
                case 5215:
                case HANDLER_FINISH:
                case HANDLER_CANCEL:
                    mWaitingSnapsoht.setVisibility(View.INVISIBLE);
                    if (devTmp != null) devTmp.decodeSnapshot();
                    break;
            }
        }
    };


    /**
     * Fragments need the no-argument constructor, so the bundle is stored on the instance after
     * construction.
     */
    public static AdvanceCameraSettingTimeStampFragment getInstance(Bundle bundle) {
        AdvanceCameraSettingTimeStampFragment fragment = new AdvanceCameraSettingTimeStampFragment();
        fragment.mBundle = bundle;
        return fragment;
    }

    /**
     * Field initializers have already run here, so mCamera is set when it is tested.
     */
    public AdvanceCameraSettingTimeStampFragment() {
        if (mCamera instanceof IJswSubDeviceIpCamObserver)
            mIpCamObserver = (IJswSubDeviceIpCamObserver) mCamera;
    }

    @Override
    protected int getLayout() {
        mLog.d(TAG, "getLayout()");
        return R.layout.advancedsetting_timestamp;
    }

    @Override
    protected void initSubLayout(View rootView) {
        mLog.i(TAG, "initSubLayout() mCamApi.getModelHelper().getSoftwareMotionIndex()= " + mCamApi.getModelHelper().getSoftwareMotionIndex());
        // Order matters: initView and startGetSnapShot use views that initViewIDs looks up first.
        setActionBar();
        initViewIDs(rootView);
        initView();
        startGetSnapShot();



    }


    private void setActionBar() {
        actionBar.setTitle(getString(R.string.txtTimeStamp));
        actionBar.setBtnLeft(R.drawable.ic_titlebar_back);
        actionBar.setTextRight(getString(R.string.save));
        // Save sends the current UI state, then drops the listener before leaving, so no reply to
        // the set command reaches this fragment.
        actionBar.getTvRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateTimeStampToCamera();
                mIpCamObserver.removeListener(mIPCamListener);
                activity.onBackPressed();
            }
        });
    }

    private void initViewIDs(View rootView) {
        // RelativeLayout
        mTimeStampRootLayout = (RelativeLayout) rootView.findViewById(R.id.TimeStampRootLayout);
        // LinearLayout
        mTimeStampLayout = (LinearLayout) rootView.findViewById(R.id.TimeStampLayout);
        mWaitingSnapsoht = (LinearLayout) rootView.findViewById(R.id.tsWaitingSnapsoht);

        // ImageView
        mSnapshot = (ImageView) rootView.findViewById(R.id.TimeStampIvSnapshot);

        // TextView
        tvTimeStamp = (TextView) rootView.findViewById(R.id.TimeStampTextView);

        //  Button
        btnColor0 = (Button) rootView.findViewById(R.id.TimeStampButton0);
        btnColor1 = (Button) rootView.findViewById(R.id.TimeStampButton1);
        btnColor2 = (Button) rootView.findViewById(R.id.TimeStampButton2);
        btnColor3 = (Button) rootView.findViewById(R.id.TimeStampButton3);
        btnColor4 = (Button) rootView.findViewById(R.id.TimeStampButton4);
        btnFresh = (TextView) rootView.findViewById(R.id.TimeStampBtnRefresh);

        // The tag later becomes both the label and the text of the ClipData when the label is
        // dragged.
        mTimeStampLayout.setTag(TIMESTAMP_TAG);
    }

    private void initView() {
        mLog.i(TAG, "initView()");

        // A tap anywhere on the picture toggles the label; the drag listener sits on the same root
        // so drop coordinates are relative to the picture.
        mTimeStampRootLayout.setOnClickListener(mTimeStampVisitListener);
        mTimeStampRootLayout.setOnDragListener(mDragListener);
        mTimeStampLayout.setOnLongClickListener(mLongClickListener);
        btnColor0.setOnClickListener(mBtnColorClickListener);
        btnColor1.setOnClickListener(mBtnColorClickListener);
        btnColor2.setOnClickListener(mBtnColorClickListener);
        btnColor3.setOnClickListener(mBtnColorClickListener);
        btnColor4.setOnClickListener(mBtnColorClickListener);
        btnFresh.setOnClickListener(mRefreshClickListener);

    }

    /**
     * Intent extras win when "update" is true, with defaults position 5 (bottom right), colour
     * code 1 and enabled; otherwise the setting is fetched and arrives later as
     * GET_TIME_STAMP_SUCCESS.
     */
    private void update() {
        mLog.i(TAG, "update()");

        Intent intent = getActivity().getIntent();
        if(intent.getBooleanExtra("update", false)) {
            int position = intent.getIntExtra("position", 5);
            setTimeStampPosition(position);

            int boardColor = intent.getIntExtra("boardColor", 1);
            updateTimeStampBoardColor(boardColor);

            String osdFormat = intent.getStringExtra("osdFormat");
            // Without an "osdFormat" extra the label keeps whatever text it already shows.
            if(osdFormat != null) setOsdFormat(osdFormat);

            isTimeStampVisible = intent.getBooleanExtra("enable", true);
            mTimeStampLayout.setVisibility(isTimeStampVisible ? View.VISIBLE : View.INVISIBLE);
        }
        else
            getDeviceTimeStampSetting();
    }


    private class RefreshClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            startGetSnapShot();
        }
    }

    /**
     * Camera callbacks are not handled here directly; each one of interest is passed on as a
     * message so UI work happens in the handler.
     */
    private class IPCamListener implements OnCameraListener {
        @Override
        public void onRecordStatudChange(CamRecordStatusEnum result) {
        }

        @Override
        public void onPlaybackStatusChange(PlaybackStatusEnum result) {
        }

        @Override
        public void onDisconnect(GeneralResultEnum result) {
            mHandler.obtainMessage(FragmentHandler.FLOW_CAMERA_DISCONNECTED).sendToTarget();
        }

        @Override
        public void onFirstVideoFrame() {
        }

        @Override
        public void onCameraCommandSuccess(IpCamCmdEnum cmd, Object data) {
            mLog.d(TAG, "onCameraCommandSuccess(): to " + mCamera.getCamDid() +
                    ", cmd= " + cmd);

            switch (cmd) {
                case FETCH_TIME_STAMP:
                    mLog.d(TAG, "- FETCH_TIME_STAMP, obj= " + data);
                    // FragmentHandler casts this payload to byte[], while the snapshot payload
                    // below is cast to Bitmap.
                    mHandler.obtainMessage(FragmentHandler.GET_TIME_STAMP_SUCCESS, data).sendToTarget();
                    break;
                case GET_SNAPSHOT:
                    mLog.d(TAG, "- GET_SNAPSHOT, obj= " + data);
                    mHandler.obtainMessage(FragmentHandler.GET_SNAPSHOT_SUCCESS, data).sendToTarget();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onCameraCommandFail(IpCamCmdEnum cmd, GeneralResultEnum error) {
            mLog.d(TAG, "onCameraCommandFail(): " +
                    ", cmd= " + cmd +
                    ", err= " + error);
            // Snapshot failures feed the retry logic in GET_SNAPSHOT_TIMEOUT; a failed fetch
            // closes its progress dialog.
            if(cmd == IpCamCmdEnum.GET_SNAPSHOT)
                mHandler.obtainMessage(FragmentHandler.GET_SNAPSHOT_TIMEOUT).sendToTarget();
            else if (cmd == IpCamCmdEnum.FETCH_TIME_STAMP)
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                    }
                });
        }
    }


    /**
     * Back leaves without sending anything; the listener is removed first, as on save.
     */
    @Override
    public void onActionbarLeftButtonClick() {
        mIpCamObserver.removeListener(mIPCamListener);
        activity.onBackPressed();
    }

    /**
     * Buttons 0 to 4 map to device codes 1, 12, 6, 2 and 13, the same codes
     * updateTimeStampBoardColor turns into colours 0 to 4. Clicks are ignored while the label is
     * hidden, and an unknown id reapplies the previous code.
     */
    private class BtnColorClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (!isTimeStampVisible) return;
            if (v.getId() == R.id.TimeStampButton0)
                boardColor = 1;
            else if (v.getId() == R.id.TimeStampButton1)
                boardColor = 12;
            else if (v.getId() == R.id.TimeStampButton2)
                boardColor = 6;
            else if (v.getId() == R.id.TimeStampButton3)
                boardColor = 2;
            else if (v.getId() == R.id.TimeStampButton4)
                boardColor = 13;

            updateTimeStampBoardColor(boardColor);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tablets are locked to landscape, which matches the side-by-side sizing in
        // adjustVideoView.
        if (ScreenSizeDetector.getInstance(activity).isTablet(activity)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        adjustVideoView();

        mIpCamObserver.addListener(mIPCamListener);
        // The update is posted through the handler, not called directly, so onPause can cancel it
        // if the user leaves within 500 ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                update();
            }
        }, 500);
    }

    @Override
    public void onPause() {
        super.onPause();
        mIpCamObserver.removeListener(mIPCamListener);
        // Passing null removes every pending message and runnable, including the delayed update.
        handler.removeCallbacksAndMessages(null);
    }

    private void getDeviceTimeStampSetting() {
        mLog.i(TAG, "getDeviceTimeStampSetting()");
        // The dialog is dismissed either by GET_TIME_STAMP_SUCCESS or by a failed fetch in
        // onCameraCommandFail.
        showProgressDialog(getString(R.string.loading), getString(R.string.txtTimeStampFetchSetting));
        mCamApi.fetchTimeStamp();
    }

    private void setOsdFormat(String osdFormatString) {
        tvTimeStamp.setText(osdFormatString);
    }

    private void showProgressDialog(String title, String msg) {
        // Each call creates a new dialog and overwrites the reference, so only the most recent one
        // can be dismissed.
        mWaitingDialog = new ProgressDialog(getActivity(), ProgressDialog.STYLE_SPINNER);
        if (title != null)
            mWaitingDialog.setTitle(title);
        if (msg != null)
            mWaitingDialog.setMessage(msg);
        mWaitingDialog.show();
    }

    private void dismissProgressDialog() {
        if (mWaitingDialog != null) mWaitingDialog.dismiss();
    }



    /**
     * Runs on the thread that constructed the fragment, turning camera replies and long-click
     * events into view changes.
     */
    private class FragmentHandler extends Handler {
        /** BASED ON THE UI POINT OF VIEW */
        public static final int FLOW_SET_SUCCESS = 1;
        public static final int FLOW_SET_FAIL = 2;
        public static final int FLOW_CAMERA_DISCONNECTED = 1001;

        public static final int GET_TIME_STAMP_SUCCESS = 5;
        public static final int GET_SNAPSHOT_SUCCESS = 3;
        public static final int GET_SNAPSHOT_TIMEOUT = 4;

        public static final int TIME_STAMP_LONG_CLICK = 6;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mLog.d(TAG, "msg.what= " + msg.what);
            switch (msg.what) {
                case GET_TIME_STAMP_SUCCESS:
                    dismissProgressDialog();
                    // Parses the raw reply; board colour, position, OSD text and enable flag are
                    // applied, while the font colour is only logged and fontColor stays 14.
                    Ex_IOCTRLTimestamp ect = new Ex_IOCTRLTimestamp();
                    ect.setData((byte[]) msg.obj);
                    updateTimeStampBoardColor(ect.getBoardColor());
                    setTimeStampPosition(ect.getPosition());
                    setOsdFormat(ect.getOsdFormatString());

                    isTimeStampVisible = ect.getOsdEnable();
                    mTimeStampLayout.setVisibility(isTimeStampVisible ? View.VISIBLE : View.INVISIBLE);

                    mLog.v(TAG, "GET_TIMESTAMP_RESP, pos: " + ect.getPosition() +
                            ", color board: " + ect.getBoardColor() + ", font: " + ect.getFontColor());
                    break;
                case GET_SNAPSHOT_SUCCESS:
                    mWaitingSnapsoht.setVisibility(View.INVISIBLE);
                    mLog.d(TAG, "GET_SNAPSHOT_SUCCESS, Bitmap= " + (Bitmap) msg.obj);
                    mSnapshot.setImageBitmap((Bitmap) msg.obj);
                    break;
                case GET_SNAPSHOT_TIMEOUT:
                    // Post-decrement: with loadPicRetry at 3, the first three failures retry (3,
                    // 2, 1 are each greater than 0) and the fourth sees 0, hides the waiting view
                    // and leaves the counter at -1.
                    if (loadPicRetry-- > 0) startGetSnapShot();
                    else {
                        mWaitingSnapsoht.setVisibility(View.INVISIBLE);
                    }
                    break;

                case TIME_STAMP_LONG_CLICK:
                    View view = (View) msg.obj;
                    // The view's tag is the TIMESTAMP_TAG string set in initViewIDs, so the cast
                    // to CharSequence holds for the label.
                    ClipData.Item text = new ClipData.Item((CharSequence) view.getTag());
                    String[] mimeTypes = {ClipDescription.MIMETYPE_TEXT_PLAIN};
                    ClipData data = new ClipData(view.getTag().toString(), mimeTypes, text);
                    View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
                    // The view goes as local state so DragListener can make it visible again;
                    // hiding it leaves only the shadow on screen while dragging.
                    view.startDrag(data, shadowBuilder, view, 0);
                    view.setVisibility(View.INVISIBLE);
                    break;
            }
        }
    }

    // fill screen with layout
    private void adjustVideoView() {
        // On a 1920-pixel-wide tablet the area is 1152 by 691 (1920*9/25 = 691.2); on a
        // 1080-pixel-wide phone it is 1080 by 607 (1080*9/16 = 607.5). DragListener reads these
        // same width and height values to split the area in half.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        if (ScreenSizeDetector.getInstance(activity).isTablet(activity)) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            params.weight = 1;
            params.gravity = Gravity.CENTER;
            // 16:9 view at 3/5 of the screen width
            params.width = dm.widthPixels * 3 / 5;
            params.topMargin = (int) ScreenUtil.convertDpToPixel(5f, getContext());
            params.height = dm.widthPixels * 9 / 25;
            mTimeStampRootLayout.setLayoutParams(params);
        } else {
            ViewGroup.LayoutParams params = mTimeStampRootLayout.getLayoutParams();

            params.width = dm.widthPixels;
            params.height = dm.widthPixels * 9 / 16;

            mTimeStampRootLayout.setLayoutParams(params);
        }
        mTimeStampRootLayout.invalidate();
    }

    private void updateTimeStampToCamera() {
        // The two booleans are the only position state, so the label is saved wherever it was last
        // placed or loaded.
        int position = checkPosition();
        setTimeStampToDevice(isTimeStampVisible, position, boardColor, fontColor, osdFormat);
    }

    /**
     * Inverse of setTimeStampPosition; codes 1 and 4 are never produced.
     */
    private int checkPosition() {
        // 0: left top
        // 2: right top
        // 3: left bottom
        // 5: right bottom
        int position = isPositionAlignLeft && isPositionAlignBotton ? 3
                : isPositionAlignLeft && !isPositionAlignBotton ? 0
                : !isPositionAlignLeft && !isPositionAlignBotton ? 2
                : 5;
        return position;

    }
    private void setTimeStampToDevice(boolean enable, int position, int boardColor, int fontColor, int osdFormat) {
        mLog.v(TAG, "SET_TIMESTAMP" +
                ", enable: " + enable +
                ", pos: " + position +
                ", color board: " + boardColor +
                ", font: " + fontColor);
        // The int osdFormat is sent, not the text shown in tvTimeStamp.
        mCamApi.setTimeStamp(enable, position, boardColor, fontColor, osdFormat);
    }

    /**
     * Any other code, such as 1 or 4, leaves both booleans as they were but still reapplies the
     * layout.
     */
    private void setTimeStampPosition(int position) {
        // 0: left top
        // 2: right top
        // 3: left bottom
        // 5: right bottom
        if (position == 3) {
            isPositionAlignLeft = true;
            isPositionAlignBotton = true;
        } else if (position == 5) {
            isPositionAlignLeft = false;
            isPositionAlignBotton = true;
        } else if (position == 0) {
            isPositionAlignLeft = true;
            isPositionAlignBotton = false;
        } else if (position == 2) {
            isPositionAlignLeft = false;
            isPositionAlignBotton = false;
        }
        updateTimeStampPosition();
    }

    private void updateTimeStampPosition() {
        // Fresh params each time mean no rule from an earlier corner lingers; the opposite rule is
        // also set to 0 so each axis has exactly one anchor.
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);


        if (isPositionAlignLeft) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        }
        if (isPositionAlignBotton) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
        }

        mTimeStampLayout.setLayoutParams(layoutParams);
    }

    private void updateTimeStampBoardColor(int boardColor) {
        // The code is stored even when unknown, so save sends back what was loaded while the label
        // falls back to colour 0.
        this.boardColor = boardColor;

        int background = getResources().getColor(R.color.timestamp_color0);
        if (boardColor == 1)
            background = getResources().getColor(R.color.timestamp_color0);
        else if (boardColor == 12)
            background = getResources().getColor(R.color.timestamp_color1);
        else if (boardColor == 6)
            background = getResources().getColor(R.color.timestamp_color2);
        else if (boardColor == 2)
            background = getResources().getColor(R.color.timestamp_color3);
        else if (boardColor == 13)
            background = getResources().getColor(R.color.timestamp_color4);

        tvTimeStamp.setBackgroundColor(background);
    }

    private void startGetSnapShot() {
        if (mCamApi != null) {
            // The waiting view and timer start only if the request was accepted; otherwise nothing
            // visible changes.
            if (mCamApi.startGetOnePicFromRealStream()) {
                mWaitingSnapsoht.setVisibility(View.VISIBLE);

                // Cancelling the old timer keeps a single 11-second countdown, which hides the
                // waiting view even if no callback ever arrives, without counting as a retry.
                if (loadingCountDown != null) loadingCountDown.cancel();
                loadingCountDown = new CountDownTimer(11000, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        mWaitingSnapsoht.setVisibility(View.INVISIBLE);
                    }
                }.start();
            }
        }
    }

    private CountDownTimer loadingCountDown;

    private final class LongClickListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            // The drag is started in the handler; returning true consumes the long press so no
            // click toggle follows it.
            mHandler.obtainMessage(FragmentHandler.TIME_STAMP_LONG_CLICK, v).sendToTarget();
            return true;
        }
    }

    private class TimeStampVisitListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The new state is derived from current visibility, so it stays in step even after
            // update() or a fetch changed the label.
            isTimeStampVisible = !(mTimeStampLayout.getVisibility() == View.VISIBLE);
            int msg_resid = isTimeStampVisible ? R.string.txtTimeStampEnable : R.string.txtTimeStampDisable;
            mTimeStampLayout.setVisibility(isTimeStampVisible ? View.VISIBLE : View.INVISIBLE);

            Toast.makeText(activity, getString(msg_resid), Toast.LENGTH_SHORT).show();
        }
    }

    private class DragListener implements View.OnDragListener {

        @Override
        public boolean onDrag(View v, DragEvent event) {
            final int action = event.getAction();
            // On DRAG_EXITED the corner is kept but the label is shown again, so it does not stay
            // invisible after being dragged off the picture.
            if (action == DragEvent.ACTION_DROP || action == DragEvent.ACTION_DRAG_EXITED) {
                final int width = mTimeStampRootLayout.getLayoutParams().width;
                final int height = mTimeStampRootLayout.getLayoutParams().height;
                if (action == DragEvent.ACTION_DROP) {
                    // The area is split in halves: with 1080 by 607, a drop at x=700, y=200 gives
                    // right and top, saved as code 2.
                    isPositionAlignLeft = event.getX() < width * (1.0 / 2);
                    isPositionAlignBotton = event.getY() > height * (1.0 / 2);
                }

                View view = (View) event.getLocalState();
                updateTimeStampPosition();
                view.setVisibility(View.VISIBLE);

                mLog.v(TAG, "DragEvent.ACTION_DROP, view w: " + width +
                        ", h: " + height + ", x: " + event.getX() + ", y: " + event.getY());
            }
            // Returning true for every event keeps the root receiving the drag through to the
            // drop.
            return true;
        }
    }
}
