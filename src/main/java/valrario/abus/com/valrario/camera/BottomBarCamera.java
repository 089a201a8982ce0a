/*
 * Builds a bottom toolbar for a camera view: it inflates a row of image buttons and turns each
 * press into a call on the registered OnCamBottomBarListener, a call on the camera API, or a
 * dialog. The dialogs cover door-lock password entry and pan/tilt preset recording and recall.
 * Callers pass the camera API and listener through setCamApi, which also decides which buttons are
 * shown, and pass the device through setCamera. setPlaybackMode must come before setCamApi,
 * because button visibility is computed only there. The sound button, the preset dialogs and the
 * password check read mCamApi or mCamera at the moment of the tap, so those setters must have run
 * by then.
 */
package valrario.abus.com.valrario.camera;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvarel.enums.CamRecordStatusEnum;
import com.fenvarel.ifaces.IJswSubDevice;
import com.fenvarel.ifaces.IJswSubDeviceIpCamApi;

import java.util.ArrayList;
import java.util.List;

import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.tools.LayoutTools;
import valrario.abus.com.valrario.tools.MLog;

/**
 * A RelativeLayout that holds one inflated bottom_bar_camera layout and wires its buttons. Every
 * constructor ends in initLayout, so the child views exist as soon as the object is built.
 */
public class BottomBarCamera extends RelativeLayout {

    private MLog mLog = new MLog(true);
    /**
     * The simple class name plus the identity hash in hex, so log lines from two bars on screen at
     * once can be told apart.
     */
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    /**
     * Holds the most recently built door-lock password dialog, so the OK and Cancel handlers can
     * dismiss it later.
     */
    private AlertDialog cameraAdminLoginQueryDialog;
    IJswSubDeviceIpCamApi mCamApi = null;

    /**
     * When true, setCamApi hides the intercom, PTZ, record, instant-alarm and door-lock buttons.
     * Only a later setCamApi call applies a change to this flag.
     */
    private boolean playbacMode = false;
    /**
     * Within this class it is only read by the log line in doRecord; the value is supplied from
     * outside through setRecordStatus.
     */
    CamRecordStatusEnum recordStatus = CamRecordStatusEnum.UNKNOWN;

    ImageView imgMic;
    ImageView imgPtz;
    ImageView imgSound;
    ImageView imgSnapshot;
    ImageView imgRecord;
    ImageView imgInstantAlarm;
    ImageView imgDoorLock;
    ImageView imgLight;
    ImageView btnCameraSwitch;

    /**
     * The device whose isConnected() is checked when OK is pressed in the password dialog. It is
     * set only through setCamera.
     */
    IJswSubDevice mCamera;
    /**
     * Points to the password field of the latest dialog; each door-lock tap replaces it with a new
     * one.
     */
    private EditText cameraAdminPasswordField;

    public void setPlaybackMode(boolean pb) {
        playbacMode = pb;
    }

    public void setRecordStatus(CamRecordStatusEnum recordStatus) {
        this.recordStatus = recordStatus;
    }

    public BottomBarCamera(Context context) {
        super(context);
        // Field initializers, including the one that sets mContext to null, run before the
        // constructor body, so this assignment is the value that remains.
        mContext = context;
        initLayout();
    }

    public BottomBarCamera(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initLayout();
    }

    public BottomBarCamera(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initLayout();

    }

    /**
     * Inflates the layout, adds it as the only child, then looks up each button and attaches its
     * handler. The handlers read listener and mCamApi when an event arrives, not now, so buttons
     * can exist before setCamApi is called. The click listener objects are field initializers, and
     * those have already run by the time this body executes.
     */
    private void initLayout() {

        // inflate layout
        View layout = LayoutTools.getInflater(getContext()).inflate(R.layout.bottom_bar_camera, null, false);
        addView(layout);

        imgMic = layout.findViewById(R.id.imgMic);
        // Push-to-talk: pressing starts the intercom and lifting or cancelling the touch stops it.
        // For example, a finger dragged off and cancelled by a parent still sends
        // onInterCom(false).
        imgMic.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        imgMic.setImageResource(R.drawable.btn_cam_mic_1);
                        if (listener != null) {
                            listener.onInterCom(true);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        imgMic.setImageResource(R.drawable.btn_cam_mic_0);
                        if (listener != null) {
                            listener.onInterCom(false);
                        }
                        break;
                }
                // Returning true consumes ACTION_DOWN, which is what makes the view receive the
                // later UP and CANCEL events of the same gesture.
                return true;
            }
        });

        imgPtz = layout.findViewById(R.id.imgPtz);
        // The pressed icon is shown on DOWN, and the preset menu opens only on UP, so the menu
        // appears once per tap.
        imgPtz.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        imgPtz.setImageResource(R.drawable.btn_cam_ptz_1);
                        break;
                    case MotionEvent.ACTION_UP:
                        imgPtz.setImageResource(R.drawable.btn_cam_ptz_0);

                        showPtSelectDialog();

                        break;
                }
                return true;
            }
        });

        imgSound = layout.findViewById(R.id.imgSound);
        imgSound.setOnClickListener(mSoundClickListener);

        imgSnapshot = layout.findViewById(R.id.imgSnapshot);
        // The snapshot is requested on release, after which the icon returns to its idle image.
        imgSnapshot.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        imgSnapshot.setImageResource(R.drawable.btn_cam_snapshot_1);
                        break;
                    case MotionEvent.ACTION_UP:
                        if (listener != null) {
                            listener.onSnapshot();
                        }
                        imgSnapshot.setImageResource(R.drawable.btn_cam_snapshot_0);
                        break;
                }
                return true;
            }
        });

        imgRecord = layout.findViewById(R.id.imgRecord);
        // Recording is triggered on release through doRecord, which forwards to
        // listener.onRecord().
        imgRecord.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        imgRecord.setImageResource(R.drawable.btn_cam_record_1);
                        break;
                    case MotionEvent.ACTION_UP:
                        doRecord();
                        imgRecord.setImageResource(R.drawable.btn_cam_record_0);
                        break;
                }
                return true;
            }
        });

        imgDoorLock = layout.findViewById(R.id.imgDoorLock);
        // Only the release is handled, and a fresh password dialog is built on each release rather
        // than reusing an earlier one.
        imgDoorLock.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // ask for the admin password
                        cameraAdminLoginQueryDialog = setupAdminPswVerifyDialogPhase1();
                        cameraAdminLoginQueryDialog.show();
                        break;
                }
                return true;
            }
        });

        imgInstantAlarm = layout.findViewById(R.id.imgInstantAlarm);
        // On release this asks the listener to raise an instant alarm, then swaps the icon back.
        imgInstantAlarm.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        imgInstantAlarm.setImageResource(R.drawable.btn_h_alarm_menu);
                        break;
                    case MotionEvent.ACTION_UP:
                        if (listener != null) {
                            listener.doInstantAlarm();
                        }
                        imgInstantAlarm.setImageResource(R.drawable.btn_d_alarm_menu);
                        break;
                }
                return true;
            }
        });

        imgLight = layout.findViewById(R.id.imgLight);
        // Only forwards the release to doShowSeekbarV; what the seek bar controls is left to the
        // listener.
        imgLight.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        if (listener != null) {
                            listener.doShowSeekbarV();
                        }
                        break;
                }
                return true;
            }
        });

        btnCameraSwitch = layout.findViewById(R.id.btnCameraSwitch);
        btnCameraSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onChangeChannel();
                }
            }
        });

    }

    // <cameraAdminLoginQueryDialog> starts
    private AlertDialog setupAdminPswVerifyDialogPhase1() {
        //init
        View selectView = View.inflate(getContext(), R.layout.dialog_camera_admin_password_verification, null);
        cameraAdminPasswordField = (EditText) selectView.findViewById(R.id.dialogFieldPassword);
        selectView.findViewById(R.id.dialogButtonCancel).setOnClickListener(mOnClickListener);
        selectView.findViewById(R.id.dialogButtonOK).setOnClickListener(mOnClickListener);

        //creating
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AppTheme_JswAlertDialog);
        builder.setView(selectView).setCancelable(false);
        return builder.create();
    }

    /**
     * Qualified with the class name because the nested OnClickListener below shadows
     * View.OnClickListener inside this class.
     */
    private BottomBarCamera.OnClickListener mOnClickListener = new BottomBarCamera.OnClickListener();

    /**
     * One handler for both dialog buttons, chosen by view id.
     */
    private class OnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // OK always dismisses the dialog; the password goes to onUnLockSuccess only when
                // the check passes. For example, if the camera is connected and "1234" is typed,
                // the listener receives "1234", and then the dialog closes.
                case R.id.dialogButtonOK:
                    if (clickAdminPswVerifyDialogOkChecking() && listener != null) {
                        // return password
                        listener.onUnLockSuccess(cameraAdminPasswordField.getText().toString());
                    }
                    dismissAdminPswVerifyDialogPhase1();
                    break;
                case R.id.dialogButtonCancel:
                    dismissAdminPswVerifyDialogPhase1();
                    break;
            }
        }
    }

    /**
     * The boolean result is always false, and neither caller uses it.
     */
    private boolean dismissAdminPswVerifyDialogPhase1() {
        if (cameraAdminLoginQueryDialog != null) {
            cameraAdminLoginQueryDialog.dismiss();
        }
        return false;
    }

    /**
     * Checks run in a fixed order and stop at the first failure: a disconnected camera reports the
     * no-connection message, a missing field fails silently, and an empty password reports the
     * wrong-password message. Only a connected camera with non-empty text returns true. mCamera
     * must already be set through setCamera.
     */
    private boolean clickAdminPswVerifyDialogOkChecking() {

        // check the connection and that a password was entered
        if (!mCamera.isConnected()) {
            if (listener != null) {
                listener.onUnLockFail(mContext.getString(R.string.liveview_tips_no_connection));
            }
            return false;
        }
        if (cameraAdminPasswordField == null) {
            return false;
        }
        if (TextUtils.isEmpty(cameraAdminPasswordField.getText().toString())) {
            if (listener != null) {
                listener.onUnLockFail(mContext.getString(R.string.toast_msg_camera_login_admin_password_wrong));
            }
            return false;
        }
        return true;
    }
    // <cameraAdminLoginQueryDialog> ends

    private OnCamBottomBarListener listener = null;
    private Context mContext = null;

    /**
     * Stores the API and listener, then shows or hides each button according to the camera's
     * capabilities. Intercom, PTZ, record, instant alarm and door lock also require playback mode
     * to be off, while sound depends only on audio support and snapshot is always shown. For
     * example, in playback mode with intercom supported, the mic button is still hidden. The sound
     * icon is set to match the current mute state.
     */
    public void setCamApi(IJswSubDeviceIpCamApi camApi, OnCamBottomBarListener listener) {

        this.listener = listener;
        this.mCamApi = camApi;

        mLog.w(TAG, "mCamApi.getDevModel().toString()= " + mCamApi.getDevModel().toString());

        // check if support
        if (mCamApi.isSupportIntercom() && !playbacMode) {
            imgMic.setVisibility(View.VISIBLE);
        } else {
            imgMic.setVisibility(View.GONE);
        }

        if (mCamApi.isSupportPtz() && !playbacMode) {
            imgPtz.setVisibility(View.VISIBLE);
        } else {
            imgPtz.setVisibility(View.GONE);
        }

        if (mCamApi.isRecordable() && !playbacMode) {
            imgRecord.setVisibility(View.VISIBLE);
        } else {
            imgRecord.setVisibility(View.GONE);
        }

        if (mCamApi.isSupportAudio()) {
            imgSound.setVisibility(View.VISIBLE);
        } else {
            imgSound.setVisibility(View.GONE);
        }

        imgSnapshot.setVisibility(View.VISIBLE);

        if (mCamApi.getModelHelper().isSupportInstantAlarm() && !playbacMode) {
            imgInstantAlarm.setVisibility(View.VISIBLE);
        } else {
            imgInstantAlarm.setVisibility(View.GONE);
        }

        if (mCamApi.isSuppourtDoorLock() && !playbacMode) {
            imgDoorLock.setVisibility(View.VISIBLE);
        } else {
            imgDoorLock.setVisibility(View.GONE);
        }

        // This uses the same mute-to-icon mapping as SoundClickListener, so the icon is correct
        // before the first tap.
        imgSound.setImageResource(mCamApi.isMute() ? R.drawable.btn_cam_sound_off_0 : R.drawable.btn_cam_sound_0);
    }

    public void setCamera(IJswSubDevice jswDevice) {
        this.mCamera = jswDevice;
    }

    /**
     * This only logs the status and forwards to the listener; starting or stopping the recording
     * is left to the listener.
     */
    private void doRecord() {
        mLog.d(TAG, "doRecord() - Record Status= " + this.recordStatus);
        if (listener != null) {
            listener.onRecord();
        }
    }

    /**
     * Every callback has an empty default, so an implementer overrides only the events it cares
     * about.
     */
    public interface OnCamBottomBarListener {

        default void onInterCom(boolean flag) {
        }

        default void onRecord() {
        }

        default void onSnapshot() {
        }

        default void onChangeChannel() {
        }

        default void doShowSeekbarV() {
        }

        default void doInstantAlarm() {
        }

        default void onUnLockSuccess(String password) {
        }

        default void onUnLockFail(String msg) {
        }
    }

    private SoundClickListener mSoundClickListener = new SoundClickListener();

    /**
     * Flips the camera's mute flag and then reads it back, so the icon and the audio stream follow
     * the state the API reports after the change.
     */
    private class SoundClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            mLog.d(TAG, "SoundClickListener(), mCamApi.isMute()= " + mCamApi.isMute() + ", cam= " + mCamApi.getCameraName());

            // set mute
            mCamApi.setMute(!mCamApi.isMute());

            // for MP4 video, also mute the music stream
            if (mCamApi.getModelHelper().getVideoSubName().equals(".mp4")) {
                AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, mCamApi.isMute());
            }

            // update icon - UI
            imgSound.setImageResource(mCamApi.isMute() ? R.drawable.btn_cam_sound_off_0 : R.drawable.btn_cam_sound_0);
        }
    }

    /**
     * A run of spaces appended to every list label in the PTZ dialogs, which makes each text item
     * measure wider than its bare label.
     */
    private String strSpace = "                                                                     ";

    /**
     * Shows a two- or three-item menu: record a point, go to a point, and calibration when the
     * model supports advanced PTZ. An item's position decides its action, so the order the items
     * are added must stay in step with the switch below.
     */
    private void showPtSelectDialog() {
        mLog.d(TAG, "showPtSelectDialog()");

        List<String> data = new ArrayList<String>();
        data.add(getContext().getResources().getString(R.string.record) + strSpace);
        data.add(getContext().getResources().getString(R.string.go_to) + strSpace);

        // Calibration is added last, so it always sits at position 2, and case 2 can only be
        // reached when it was added.
        if (mCamApi != null && mCamApi.getModelHelper().isSupportPTZ_Advanced()) {
            data.add(getContext().getResources().getString(R.string.liveview_pt_option_calibration) + strSpace);
        }

        LinearLayout lv = new LinearLayout(new ContextThemeWrapper(getContext(), R.style.CustomListView));
        ListView listView = new ListView(getContext());
        listView.setDivider(new ColorDrawable(Color.BLACK));
        listView.setDividerHeight(2);
        listView.setFadingEdgeLength(1);

        ArrayAdapter<String> lvAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, data) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textView = view.findViewById(android.R.id.text1);
                // Forces black text on each row regardless of the theme's text colour.
                textView.setTextColor(Color.BLACK);
                return view;
            }
        };
        listView.setAdapter(lvAdapter);
        lv.addView(listView);

        // show dialog
        final AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), R.style.PtzAlertTheme))
                .setTitle(getContext().getResources().getString(R.string.choose_option))
                .setView(lv)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).create();
        // Touches outside the dialog are ignored; it closes through Cancel or after an item is
        // picked.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // The click listener is attached after show(); this still works because clicks can only
        // arrive once the dialog is visible. The menu is cancelled whatever item was picked.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                switch (position) {
                    case 0:
                        showPtRecordDialog();
                        break;

                    case 1:
                        showPtGotoDialog();
                        break;

                    case 2:
                        mCamApi.calibrationPT();
                        break;
                }
                dialog.cancel();
            }
        });
    }

    /**
     * Lists one entry per preset slot reported by getPtConfigNumber, labelled from 1, and saves
     * the current position to the tapped slot. For example, with 4 slots the rows read "… 1" to "…
     * 4", and tapping the third row calls savePtConfig(2). A count of zero gives an empty list
     * with only Cancel.
     */
    private void showPtRecordDialog() {
        mLog.d(TAG, "showPtRecordDialog()");

        List<String> data = new ArrayList<String>();
        String strTmp = getContext().getResources().getString(R.string.record_point);
        int devCount = mCamApi.getPtConfigNumber();
        for (int i = 0; i < devCount; i++) {
            data.add(strTmp + " " + (i + 1) + strSpace);
        }

        LinearLayout lv = new LinearLayout(new ContextThemeWrapper(getContext(), R.style.CustomListView));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lv.setLayoutParams(lp);

        ListView listView = new ListView(getContext());
        listView.setDivider(new ColorDrawable(Color.BLACK));
        listView.setDividerHeight(2);
        listView.setFadingEdgeLength(1);

        ArrayAdapter<String> lvAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, data) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textView = view.findViewById(android.R.id.text1);
                textView.setTextColor(Color.BLACK);
                return view;
            }
        };
        listView.setAdapter(lvAdapter);
        lv.addView(listView);

        // show dialog
        final AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), R.style.PtzAlertTheme))
                .setTitle(getContext().getResources().getString(R.string.choose_option))
                .setView(lv)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                mLog.d(TAG, " - Save PT Action, " + position);
                // The list position is passed unchanged, so slot numbers here are zero-based,
                // while the labels are one-based.
                mCamApi.savePtConfig(position);
                dialog.cancel();
            }
        });
    }

    /**
     * Builds the same kind of numbered preset list as showPtRecordDialog, but a tap moves the
     * camera to the chosen saved slot through setPtConfig.
     */
    private void showPtGotoDialog() {
        mLog.d(TAG, "showPtGotoDialog()");

        List<String> data = new ArrayList<String>();
        int devCount = mCamApi.getPtConfigNumber();
        String strTmp = getContext().getResources().getString(R.string.goto_point);

        for (int i = 0; i < devCount; i++) {
            data.add(strTmp + " " + (i + 1) + strSpace);
        }
        LinearLayout v = new LinearLayout(new ContextThemeWrapper(getContext(), R.style.CustomListView));
        LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        v.setLayoutParams(lp);

        ListView listView = new ListView(getContext());
        listView.setDivider(new ColorDrawable(Color.BLACK));
        listView.setDividerHeight(2);
        listView.setFadingEdgeLength(1);

        ArrayAdapter<String> lvAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, data) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textView = view.findViewById(android.R.id.text1);
                textView.setTextColor(Color.BLACK);
                return view;
            }
        };

        listView.setAdapter(lvAdapter);
        v.addView(listView);

        final AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), R.style.PtzAlertTheme)).setTitle(
                getContext().getResources().getString(R.string.choose_option)).setView(v).setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).create();

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // The position is checked again against the current slot count, so a slot that no
                // longer exists is skipped, though the dialog still closes.
                if (position < mCamApi.getPtConfigNumber()) {
                    mLog.d(TAG, " - Click PT Action, " + position);
                    mCamApi.setPtConfig(position);
                }
                dialog.cancel();
            }
        });
    }

}
