/*
 * Lets the user edit a camera's motion-detection area as 25 checkable cells, in rows of five, laid
 * over a still picture taken from the camera's live stream. The shared list Masklist holds each
 * cell's checked flag. It is filled from the camera's mask integer (bit i is cell i) on resume, or
 * from a 25-character preset string when a preset button is pressed. A GridView adapter draws and
 * toggles the cells, and Save folds them back into one integer. Camera callbacks reach a listener
 * that posts messages to a handler, which shows the snapshot or retries the request.
 */
package valrario.abus.com.valrario.advance_camera_setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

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

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.basic.UnitViewFragment;
import valrario.abus.com.valrario.tools.MLog;
import valrario.abus.com.valrario.tools.ScreenSizeDetector;

public class AdvanceCameraSettingMotionMaskFragment extends UnitViewFragment {

    private MLog mLog = new MLog(true,true);
    private final String TAG = this.getClass().getSimpleName() + "@" + Integer.toHexString(this.hashCode());

    /**
     * Each preset has 25 characters, one per cell. In every 5-character row, LEFT3 "00111" read
     * from the end checks cells 0-2 of that row, and RIGHT3 "11100" checks cells 2-4.
     */
    private static final String MASK_PRESET_LEFT3 = "0011100111001110011100111";
    private static final String MASK_PRESET_ALL = "1111111111111111111111111";
    private static final String MASK_PRESET_RIGHT3 = "1110011100111001110011100";
    private Button btnMaskFull,btnMaskRight, btnMaskLeft, mButtonRefresh;

    /**
     * Pixel height given to each grid cell so that five rows fill the mask layout; computed in
     * adjustVideoView before the adapter first inflates cells.
     */
    private int mGridViewRowHeight;
    /**
     * Index of the last cell, so the loops below run from 0 to 24 inclusive and cover 25 cells.
     */
    private static final int MASK_POINT = 24;
    private ImageView mSnapshot;
    private LinearLayout mWaitingSnapsoht;
    private GridView gridview;
    private RelativeLayout mMaskLayout;
    private int mGridSpacing;
    private MotionMaskAdapter mMotionMaskAdapter;
    private Bundle mBundle;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment;
     * camera callbacks post here so view changes run on that thread.
     */
    private final FragmentHandler mHandler = new FragmentHandler();
    private final IJswSubDevice mCamera = CameraSettingHandler.getInstance().getCamera();
    private final IJswSubDeviceIpCamApi mCamApi = CameraSettingHandler.getInstance().getCamApi();
    /**
     * Set only when the camera object also implements the observer interface; the listener is
     * added and removed through it.
     */
    private IJswSubDeviceIpCamObserver mIpCamObserver;

    private CameraSettingMotionMaskClickListener mCameraSettingMotionMaskClickListener = new CameraSettingMotionMaskClickListener();
    private IPCamListener mIPCamListener = new IPCamListener();

    private final static int RETRY_COUNT = 3;
    private boolean isClickSave = false;
    /**
     * Counts remaining snapshot retries; decremented on each failure and reset to RETRY_COUNT only
     * once it is used up.
     */
    private int loadPicRetry = RETRY_COUNT;
    /**
     * Hides the waiting indicator after 11 seconds even when no snapshot answer arrives; a new
     * request cancels the previous timer first.
     */
    private CountDownTimer loadingCountDown;
    /**
     * Cell i of the grid is entry i; every rebuild clears and refills it with 25 entries, and
     * getMask reads all 25.
     */
    private List<MotionMask> Masklist = Collections.synchronizedList(new LinkedList<MotionMask>());

    public AdvanceCameraSettingMotionMaskFragment() {
        if( mCamera instanceof IJswSubDeviceIpCamObserver) {
            mIpCamObserver = (IJswSubDeviceIpCamObserver) mCamera;
        }
    }

    //newInstance constructor for creating fragment with arguments
    public static AdvanceCameraSettingMotionMaskFragment getInstance(Bundle bundle) {

        AdvanceCameraSettingMotionMaskFragment fragmentFirst = new AdvanceCameraSettingMotionMaskFragment();
        fragmentFirst.mBundle = bundle;
        return fragmentFirst;
    }

    @Override
    protected int getLayout() {
        mLog.d(TAG, "getLayout()");
        return R.layout.fragment_camera_adv_setting_motion_mask;
    }

    @Override
    protected void initSubLayout(View rootView){
        setActionBar();
        initViewIDs(rootView);
        initView();
    }

    private void setActionBar() {
        actionBar.setTitle(getString(R.string.camera_advanced_setting_item_title_motion_mask));
        actionBar.setBtnLeft(R.drawable.ic_titlebar_back);
        actionBar.setTextRight(getString(R.string.save));
        // Save sends the mask and leaves at once, without waiting for the camera's answer; an
        // all-clear mask goes through the dialog instead.
        actionBar.getTvRight().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (getMask() == 0) {
                    // An empty mask disables motion detection, so ask the user first.
                    showConfirmFormatDialog();
                } else {
                    updateMotionMask();
                    mIpCamObserver.removeListener(mIPCamListener);
                    AdvanceCameraSettingMotionMaskFragment.this.activity.onBackPressed();
                }
            }
        });
    }
    /**
     * Asks before saving an empty mask: only the confirm button sets isClickSave, so only then
     * does dismissal remove the listener and go back, while cancel leaves the user on this screen.
     */
    private void showConfirmFormatDialog() {
        mLog.d(TAG, "showConfirmFormatDialog()");
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setMessage(this.activity.getResources().getString(R.string.camera_advanced_setting_motion_mask_disabled_tips));

        alertDialog.setPositiveButton(this.activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The confirm action sits on the negative button and cancel on the positive one; the
        // labels come from the strings, not from the button roles.
        alertDialog.setNegativeButton(activity.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                isClickSave=true;
                updateMotionMask();
                dialog.dismiss();
            }
        });

        // Runs after either button dismisses the dialog, so leaving the screen is handled here
        // once rather than in each button.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if( isClickSave) {
                    mIpCamObserver.removeListener(mIPCamListener);
                    AdvanceCameraSettingMotionMaskFragment.this.activity.onBackPressed();
                }
            }
        });

        alertDialog.show();
    }
    private void initViewIDs(View rootView) {


        mMaskLayout = rootView.findViewById(R.id.motionMaskLayout);
        mWaitingSnapsoht = rootView.findViewById(R.id.msWaitingSnapsoht);
        mSnapshot = rootView.findViewById(R.id.motionMaskIvSnapshot);
        gridview = rootView.findViewById(R.id.motionMaskGradView);
        btnMaskFull = rootView.findViewById(R.id.motionMaskButtonFull);
        btnMaskRight = rootView.findViewById(R.id.motionMaskButtonRight);
        btnMaskLeft = rootView.findViewById(R.id.motionMaskButtonLeft);
        mButtonRefresh = rootView.findViewById(R.id.cameraSettingMotionMaskButtonRefresh);
    }

    private void initView() {
        mLog.i(TAG, "initView()");
        gridview.setVerticalScrollBarEnabled(false);

        btnMaskFull.setOnClickListener(mCameraSettingMotionMaskClickListener);
        btnMaskRight.setOnClickListener(mCameraSettingMotionMaskClickListener);
        btnMaskLeft.setOnClickListener(mCameraSettingMotionMaskClickListener);
        mButtonRefresh.setOnClickListener(mCameraSettingMotionMaskClickListener);
    }

    @Override
    public void onActionbarLeftButtonClick() {
        mIpCamObserver.removeListener(mIPCamListener);
        this.activity.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tablets are held in landscape, which matches the tablet sizing chosen in
        // adjustVideoView.
        if( ScreenSizeDetector.getInstance(activity).isTablet(activity)) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        adjustVideoView();
        // The list is filled before the adapter is created, so the first getCount sees 25 cells;
        // setMask skips its notify while the adapter is still null.
        setMask(this.getMaskSetting());
        mMotionMaskAdapter = new MotionMaskAdapter(this.getContext());
        gridview.setAdapter(mMotionMaskAdapter);

        // The listener is added before the snapshot request so the answer is not missed.
        mIpCamObserver.addListener(mIPCamListener);
        startGetSnapShot();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing here stops callbacks from updating views while the fragment is paused; onResume
        // adds the listener back.
        mIpCamObserver.removeListener(mIPCamListener);
    }

    private void adjustVideoView() {

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Two grid gaps are subtracted from the layout height before it is split into five rows.
        mGridSpacing = (int)ScreenUtil.convertDpToPixel(2, getContext()); // 2dp
        if( ScreenSizeDetector.getInstance(activity).isTablet(activity)) {

            // Tablet layout is 3/5 of the screen width wide and 9/25 of it high, a 5:3 box.
            // Example: width 1000 px and a 4 px gap give height 360 and row height (360 - 8) / 5 =
            // 70.
            mGridViewRowHeight = (dm.widthPixels *9/25 -  mGridSpacing*2)/5; // row height = 20% of layout height.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

            layoutParams.weight = 1.0f;
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.bottomMargin = (int)ScreenUtil.convertDpToPixel(5, getContext());
            layoutParams.topMargin =(int)ScreenUtil.convertDpToPixel(5, getContext());
            layoutParams.width = dm.widthPixels * 3/5;
            layoutParams.height = dm.widthPixels * 9/25;
            mMaskLayout.setLayoutParams(layoutParams);

        } else {
            // On phones the mask layout is 16:9 at full screen width.
            mGridViewRowHeight =( dm.widthPixels * 9/16 - mGridSpacing*2)/5 - mGridSpacing ; // row height = 20% of layout height.
            ViewGroup.LayoutParams layoutParams = null;
            layoutParams = mMaskLayout.getLayoutParams();

            layoutParams.width = dm.widthPixels;
            layoutParams.height = dm.widthPixels * 9/16;

            mMaskLayout.setLayoutParams(layoutParams);
        }
        mMaskLayout.invalidate();
    }

    /**
     * Shows one checkbox per Masklist entry and flips that entry's flag on tap, redrawing the grid
     * so the overlay colour follows.
     */
    public class MotionMaskAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public MotionMaskAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        private final class ViewHolder {
            public CheckBox mCheckBox;
        }

        @Override
        public int getCount() {
            return Masklist.size();
        }

        @Override
        public Object getItem(int position) {
            return Masklist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            MotionMask itemData = (MotionMask) getItem(position);

            ViewHolder holder;
            // The click listener and cell height are attached only when a view is first inflated;
            // recycled views keep both.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.fragment_camera_adv_setting_motion_mask_item, parent, false);

                holder = new ViewHolder();

                holder.mCheckBox = (CheckBox) convertView .findViewById(R.id.motionMaskCheckBox);
                // The tag holds the list index and is read at click time, so a recycled checkbox
                // toggles the cell it currently shows.
                holder.mCheckBox.setTag(Integer.valueOf(position));
                holder.mCheckBox.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Flips the stored flag instead of reading the checkbox state, so the list
                        // stays the only source of truth for getMask.
                        Masklist.get((Integer)v.getTag()).bChecked = !(Masklist.get((Integer)v.getTag()).bChecked);
                        mLog.v(TAG,"on CheckBox clicklistener, tag:" + v.getTag() + ", check:" + Masklist.get((Integer)v.getTag()).bChecked);
                        mMotionMaskAdapter.notifyDataSetChanged();
                    }

                });
                convertView.setLayoutParams(new AbsListView.LayoutParams(-1, mGridViewRowHeight));
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
                // A reused view must get the new position, otherwise a tap would toggle the cell
                // it showed before.
                holder.mCheckBox.setTag(Integer.valueOf(position));
            }

            // Checked cells get the overlay colour and unchecked ones the plain black colour, so
            // each draw tracks the stored flag.
            if( itemData.bChecked ) {

                holder.mCheckBox.setChecked(true);
                holder.mCheckBox.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.camera_advanced_setting_motion_mask_black_overlay));
            } else {
                holder.mCheckBox.setChecked(false);
                holder.mCheckBox.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.camera_advanced_setting_motion_mask_black));
            }
            return convertView;
        }
    }

    /**
     * Holds only the checked flag; the cell's place in Masklist gives its index.
     */
    public class MotionMask {
        private boolean bChecked = false;
        public MotionMask( int position, boolean bChecked) {
            this.bChecked = bChecked;
        }
    }
    private int getMaskSetting() {
        // Falls back to 0, all cells clear, when there is no API or no stored setting; only the
        // value from getDayMask is read.
        return mCamApi!=null && null!=mCamApi.getMotionMaskSetting()?mCamApi.getMotionMaskSetting().getDayMask():0;
    }
    /**
     * Rebuilds all 25 cells from an integer mask; bits above bit 24 are ignored. Example: 7
     * (binary 111) checks cells 0, 1 and 2.
     */
    private void setMask(int nMask) {
        Masklist.clear();
        for (int i = 0; i <= MASK_POINT; i++) {
            if (((1 << i) & nMask) != 0) {
                Masklist.add(new MotionMask(i, true));
            } else {
                Masklist.add(new MotionMask(i, false));
            }
        }
        if (mMotionMaskAdapter != null) {
            mMotionMaskAdapter.notifyDataSetChanged();
        }
    }

    private int getMask() {
        int dayMask = 0;
        for (int i = 0; i <= MASK_POINT; i++) {
            if (Masklist.get(i).bChecked != false) {
                // Each checked cell i adds 2^i, and since the bits are distinct this equals a
                // bitwise OR; all 25 checked gives 33554431.
                dayMask += (1 << i);
            }
        }
        return dayMask;
    }
    /**
     * Asks the camera for one frame; the waiting indicator and timer start only when the request
     * was sent, and the answer arrives through IPCamListener.
     */
    private void startGetSnapShot(){
        boolean bSend = false;
        if( mCamApi != null) {
            bSend = mCamApi.startGetOnePicFromRealStream();
        }


            if( bSend) {
                mWaitingSnapsoht.setVisibility(View.VISIBLE);

                // Cancelling the old timer keeps an earlier countdown from hiding the indicator
                // during a newer request.
                if (null != loadingCountDown) {
                    loadingCountDown.cancel();
                }
                loadingCountDown = new CountDownTimer(1000 * 11, 1000) {
                    @Override
                    public void onTick(long l) {
                    }

                    @Override
                    public void onFinish() {
                        mWaitingSnapsoht.setVisibility(View.INVISIBLE);
                    }
                }.start();
            }
    }
        /**
         * Dispatches by view id: refresh asks for a new snapshot, and each preset button replaces
         * all 25 cells with its preset.
         */
        private class CameraSettingMotionMaskClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                mLog.d(TAG, "onClick(): " + v);
                int viewID = v.getId();
                switch (viewID) {

                    case R.id.cameraSettingMotionMaskButtonRefresh:
                        startGetSnapShot();
                        break;

                    case R.id.motionMaskButtonFull:
                        setMaskBinary(MASK_PRESET_ALL);
                        break;
                    case R.id.motionMaskButtonRight:
                        setMaskBinary(MASK_PRESET_RIGHT3);
                        break;
                    case R.id.motionMaskButtonLeft:
                        setMaskBinary(MASK_PRESET_LEFT3);
                        break;
                }
            }
        }


    /**
     * Turns camera callbacks into handler messages; only SET_MOTION_MASK and GET_SNAPSHOT results
     * are forwarded, and the other callbacks do nothing.
     */
    private class IPCamListener implements OnCameraListener {

        private IPCamListener() { }

        @Override
        public void onDisconnect(GeneralResultEnum errCode) {
            mHandler.obtainMessage(FragmentHandler.FLOW_CAMERA_DISCONNECTED).sendToTarget();
        }

        @Override
        public void onCameraCommandSuccess(IpCamCmdEnum cmd, Object obj) {
            mLog.d(TAG, "onCameraCommandSuccess(): to " + mCamera.getCamDid() + ", cmd= " + cmd);
            if(cmd == IpCamCmdEnum.SET_MOTION_MASK) {
                mHandler.obtainMessage(FragmentHandler.FLOW_SET_SUCCESS).sendToTarget();
            }
            else if( cmd== IpCamCmdEnum.GET_SNAPSHOT) {
                mLog.d(TAG, "- GET_SNAPSHOT, obj= " + obj);
                // The snapshot object is passed as msg.obj and cast to Bitmap in the handler.
                Message msgout = mHandler.obtainMessage(FragmentHandler.GET_SNAPSHOT_SUCCESS);
                msgout.obj = obj;
                msgout.sendToTarget();
            }
        }

        @Override
        public void onCameraCommandFail(IpCamCmdEnum cmd, GeneralResultEnum errCode) {

            if(cmd == IpCamCmdEnum.SET_MOTION_MASK) {
                Message msgout = mHandler.obtainMessage(FragmentHandler.FLOW_SET_FAIL);
                msgout.obj = errCode;
                msgout.sendToTarget();
            } else if( cmd== IpCamCmdEnum.GET_SNAPSHOT) {
                // A failed snapshot is reported as a timeout so that it goes through the same
                // retry path.
                mHandler.obtainMessage(FragmentHandler.GET_SNAPSHOT_TIMEOUT).sendToTarget();
            }
        }

        @Override
        public void onFirstVideoFrame() {
        }


        @Override
        public void onRecordStatudChange(CamRecordStatusEnum newStatus) {
        }

        @Override
        public void onPlaybackStatusChange(PlaybackStatusEnum status) {
        }

    }


    /**
     * Runs on the handler's looper; only the two snapshot codes change views, while the other
     * codes are only logged.
     */
    private class FragmentHandler extends Handler {

        private static final int FLOW_SET_SUCCESS = 1;
        public static final int FLOW_SET_FAIL= 2;
        private static final int FLOW_CAMERA_DISCONNECTED = 1001;

        public static final int GET_SNAPSHOT_SUCCESS = 3;
        public static final int GET_SNAPSHOT_TIMEOUT = 4;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mLog.d(TAG,"msg.what= " + msg.what );
            switch(msg.what) {
                case GET_SNAPSHOT_SUCCESS:
                    mWaitingSnapsoht.setVisibility(View.INVISIBLE);
                    mLog.d(TAG,"GET_SNAPSHOT_SUCCESS, Bitmap= " + (((Bitmap)msg.obj)));
                    mSnapshot.setImageBitmap(((Bitmap)msg.obj));
                    if( null!=mMotionMaskAdapter ) mMotionMaskAdapter.notifyDataSetChanged();
                    break;

                case GET_SNAPSHOT_TIMEOUT:
                    // Post-decrement compares the old value: starting from 3, the first three
                    // failures retry (3, 2, 1) and the fourth, seeing 0, hides the indicator and
                    // resets the count to 3.
                    if( loadPicRetry -- != 0) {
                        startGetSnapShot();
                    } else {
                        mWaitingSnapsoht.setVisibility(View.INVISIBLE);
                        loadPicRetry = RETRY_COUNT;

                    }
                    break;
            }
        }
    }

    // Preset strings are read from the last character to the first.
    private void setMaskBinary( String maskBinary) {
        Masklist.clear();
        int mask_index = 0;
        // Cell k takes character 24 - k, so the string's last character is cell 0. The string must
        // have at least 25 characters, or substring throws.
        for (int i = MASK_POINT; i >=0; i--) {
            String bit_i = maskBinary.substring(i,i+1);
            boolean bChecked = bit_i.equals("1");
            Masklist.add(new MotionMask(mask_index++, bChecked));
        }
        if (mMotionMaskAdapter != null) {
            mMotionMaskAdapter.notifyDataSetChanged();
        }
    }

    private void updateMotionMask() {
        // The same folded cell mask is passed for both arguments.
        if( mCamApi!= null) mCamApi.setMotionMask(getMask(), getMask());
    }
}
