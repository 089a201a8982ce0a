/*
 * A three-position slider that shows and sets the gateway's arm state: left is part-arm, middle is
 * disarm, right is arm. A tap on a position icon or a drag-and-release of the knob goes through
 * onClick into changeSwitch. changeSwitch records the requested state, asks the gateway for an
 * inevitability check when arming, and posts a message so switchHandler moves the knob and sets
 * the status text. The gateway's answers arrive at GatewayInevitabilityListener, which passes them
 * to the host's ISwitchArmButton. For arm and part-arm, the host's onSwitchArm/onSwitchPartArm are
 * called only once the gateway reports a normal situation or arm-anyway. setiSwitchArmButton must
 * be called before any click, drag or gateway callback, because those paths dereference the
 * callback without a null check.
 */
package valrario.abus.com.valrario.overview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvarel.device.JswP2PGateway;
import com.fenvarel.enums.DeviceArmTypeEnum;
import com.fenvarel.enums.SubDeviceStatusEnum;
import com.fenvarel.ifaces.IJswSubDevice;
import com.fenvarel.ifaces.OnGatewayInevitabilityListener;

import java.util.HashMap;

import valrario.abus.com.valrario.MainActivity;
import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.jswlibs.DeviceMaster;
import valrario.abus.com.valrario.jswlibs.GatewayMaster;
import valrario.abus.com.valrario.system.FontMaster;
import valrario.abus.com.valrario.tools.LayoutTools;
import valrario.abus.com.valrario.tools.MLog;

public class SwitchButton extends RelativeLayout implements View.OnTouchListener, View.OnClickListener{
	private MLog mLog = new MLog(true, true);
	private final String TAG = getClass().getSimpleName()+"@"+Integer.toHexString(hashCode());
	
	/**
	 * State last passed to changeSwitch; onNormalSituation reads it to decide which arm callback
	 * to fire, and does nothing while it is null.
	 */
	private DeviceArmTypeEnum currentSwitchArmType = null;
	
	RelativeLayout mainLayout;

	RelativeLayout btnSwitch;
	RelativeLayout switchBackground;
	
	ImageView iconLeft;
	ImageView iconMid;
	ImageView iconRight;
	ImageView iconBtnSwitch;
	TextView tvStatus;
	RelativeLayout parent;
	
	/**
	 * Right edges of the left and middle thirds of the track, in pixels. A 300 px track gives 100
	 * and 200. Both are 0 until the first ACTION_MOVE or ACTION_UP.
	 */
	int[] bakWidthArea = new int[2];
	/**
	 * Finger x, relative to the knob, at ACTION_DOWN; it is not updated while dragging.
	 */
	float touchX;
	/**
	 * Largest knob x, equal to track width minus knob width; it is 0 until the first ACTION_MOVE
	 * measures it.
	 */
	float maxX;
	
	/**
	 * Host callbacks; all gateway results and arm/disarm requests are forwarded here.
	 */
	ISwitchArmButton iSwitchArmButton;
	
	public interface ISwitchArmButton {
		void onSwitchDisArm();
		void onInevitabilityDialogDismiss();
		void onInevitabilityDialogShow(int requestCode, int errorCode);
		boolean isTrouble();
		void onAbortSuccess();
		void onTimeoutReceived();
		void onAbortSend();
		/**
		 * The returned map's size is the only thing read: any entry blocks the left or right move
		 * in onClick.
		 */
		HashMap<IJswSubDevice, SubDeviceStatusEnum> isHaveTrouble(DeviceArmTypeEnum armType);
		void onSwitchArm();
		void onSwitchPartArm();
	}
	private GatewayInevitabilityListener mGatewayInevitabilityListener = new GatewayInevitabilityListener();

	private class GatewayInevitabilityListener implements OnGatewayInevitabilityListener{
		/**
		 * Shows the host's inevitability dialog with the gateway's codes.
		 */
		@Override
		public void onInevitability(int requestCode, int errorCode) {
			iSwitchArmButton.onInevitabilityDialogShow(requestCode, errorCode);
		}

		/**
		 * The gateway found nothing blocking, so the arm request recorded by changeSwitch goes
		 * ahead; DISARM falls to default and is ignored.
		 */
		@Override
		public void onNormalSituation() {
			if(currentSwitchArmType == null){
				return;
			}
			switch (currentSwitchArmType) {
			case ARM:
				iSwitchArmButton.onSwitchArm();
				break;
			case PARTARM:
				iSwitchArmButton.onSwitchPartArm();
				break;
			default:
				break;
			}
		}

		/**
		 * Uses the type the gateway hands back instead of currentSwitchArmType.
		 */
		@Override
		public void onArmAnyway(DeviceArmTypeEnum tag) {
			switch (tag) {
			case ARM:
				iSwitchArmButton.onSwitchArm();
				break;
			case PARTARM:
				iSwitchArmButton.onSwitchPartArm();
				break;
			default:
				break;
			}
		}

		/**
		 * Asks the gateway for its inevitability status again, if a gateway exists.
		 */
		@Override
		public void onCheckActivate() {
			if(null == DeviceMaster.gatewayMaster || null == DeviceMaster.gatewayMaster.getGateway()){
				return;
			}
			JswP2PGateway p2pgateway = DeviceMaster.gatewayMaster.getGateway();
			p2pgateway.getInevitabilityStatus();
		}

		/**
		 * The success callback is passed on first, then the dialog is closed; onTimeoutReceived
		 * uses the same order.
		 */
		@Override
		public void onAbortSuccess() {
			iSwitchArmButton.onAbortSuccess();
			iSwitchArmButton.onInevitabilityDialogDismiss();
		}

		@Override
		public void onAbortSend() {
			iSwitchArmButton.onAbortSend();
		}

		@Override
		public void onTimeoutReceived() {
			iSwitchArmButton.onTimeoutReceived();
			iSwitchArmButton.onInevitabilityDialogDismiss();
		}
	}

	/**
	 * Read only by switchHandler's DISARM case, so a change shows at the next disarm redraw.
	 */
	boolean isMaintainMode = false;
	
	/**
	 * parent is used as the inflate root and gets its own touch listener, so it must not be null.
	 */
	public SwitchButton(Context context, RelativeLayout parent) {
		super(context);
		this.parent = parent;
		initLayout(context);
	}
	
	/**
	 * Centres the knob with the yellow look without changing currentSwitchArmType; a 300 px track
	 * and a 100 px knob give x = 100.
	 */
	public void setYellow() {
		btnSwitch.setBackgroundResource(R.drawable.overview_switch_yellow);
		iconBtnSwitch.setImageResource(R.drawable.ic_status_unset_2);
		btnSwitch.setX((switchBackground.getWidth() - btnSwitch.getWidth()) / 2);
	}
	
	/**
	 * Builds the views, draws the gateway's current arm state without contacting the gateway, and
	 * then wires the click, touch and gateway listeners.
	 */
	private void initLayout(Context context) {
		mainLayout = (RelativeLayout)LayoutTools.getInflater(context).inflate(R.layout.layout_overview_switch, parent, false);
		tvStatus = (TextView)mainLayout.findViewById(R.id.tvStatus);
		tvStatus.setVisibility(View.INVISIBLE);
		switchBackground = (RelativeLayout)mainLayout.findViewById(R.id.switchBackground);
		iconLeft = (ImageView)mainLayout.findViewById(R.id.iconLeft);
		
		btnSwitch = (RelativeLayout)mainLayout.findViewById(R.id.btnSwitch);
		btnSwitch.setVisibility(View.INVISIBLE);
		iconMid = (ImageView)mainLayout.findViewById(R.id.iconMid);
		iconRight = (ImageView)mainLayout.findViewById(R.id.iconRight);
		iconBtnSwitch = (ImageView)mainLayout.findViewById(R.id.iconBtnSwitch);
		
		MainActivity.getAppInstance().getMaster().getFontMaster().setFont(tvStatus, FontMaster.FontType.LATO_REGULAR);
		
		// The parent consumes its own touches and lets its container intercept again, reversing
		// the knob's request in onTouch.
		this.parent.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				parent.getParent().requestDisallowInterceptTouchEvent(false);
				return true;
			}
		});
		
		this.addView(mainLayout);
		// The flag is false, so drawing the initial state sends no inevitability check to the
		// gateway.
		changeSwitch(GatewayMaster.armType, false);
		
		iconLeft.setOnClickListener(this);
		iconMid.setOnClickListener(this);
		iconRight.setOnClickListener(this);
		
		// Only the knob is draggable; the three icons are tapped.
		btnSwitch.setOnTouchListener(this);
		// The listener is attached only if a gateway exists at construction time, so gateway
		// results can reach this view only in that case.
		try{
			JswP2PGateway pg = null;
			if(null != DeviceMaster.gatewayMaster && null != DeviceMaster.gatewayMaster.getGateway()){
				pg = DeviceMaster.gatewayMaster.getGateway();
			}
			if(null != pg){
				pg.setOnGatewayInevitabilityListener(mGatewayInevitabilityListener);
			}
		}catch(NullPointerException e){
		}
	}

	/**
	 * Also called by onTouch with the icon for the third of the track where the knob was released,
	 * so taps and drags share these checks.
	 */
	@Override
	public void onClick(View v) {
		mLog.d(TAG, "onClick()");
		switch (v.getId()) {
		case R.id.iconLeft:
			// A non-empty trouble map for part-arm returns before changeSwitch, so no state change
			// or gateway check happens.
			if (iSwitchArmButton.isHaveTrouble(DeviceArmTypeEnum.PARTARM).size() > 0) {
				return;
			}
			changeSwitch(DeviceArmTypeEnum.PARTARM, true);
			break;
		// Disarm has no trouble check and notifies the host at once, with no gateway round trip.
		case R.id.iconMid:
			changeSwitch(DeviceArmTypeEnum.DISARM, true);
			iSwitchArmButton.onSwitchDisArm();
			break;
		case R.id.iconRight:
			if (iSwitchArmButton.isHaveTrouble(DeviceArmTypeEnum.ARM).size() > 0) {
				return;
			}
			changeSwitch(DeviceArmTypeEnum.ARM, true);
			break;
		}
	}
	
	/**
	 * Redraws the disarmed look directly, without going through switchHandler, without the
	 * maintain-mode override and without changing currentSwitchArmType.
	 */
	public void resetDisArm() {
		btnSwitch.setBackgroundResource(R.drawable.overview_switch);
		iconBtnSwitch.setImageResource(R.drawable.ic_status_unset_1);
		btnSwitch.setX((switchBackground.getWidth() - btnSwitch.getWidth()) / 2);
		tvStatus.setText(getContext().getResources().getString(R.string.valrario)+" "+getContext().getResources().getString(R.string.isReadyToArm));
	}
	
	/**
	 * With bNeedTransaltionToGw true, ARM and PARTARM send the gateway check 1 or 2, and the host
	 * hears the outcome through the listener; false only redraws.
	 */
	public void changeSwitch(DeviceArmTypeEnum type, boolean bNeedTransaltionToGw) {
		if(type == null){
			return;
		}
		mLog.v(TAG, "changeSwitch to: [" + type + "]");
		currentSwitchArmType = type;
		switch (type) {
		case DISARM:
			switchHandler.sendEmptyMessage(0);
			break;
		case ARM:
			if(bNeedTransaltionToGw){
				if(null != DeviceMaster.gatewayMaster && null != DeviceMaster.gatewayMaster.getGateway()){
					JswP2PGateway pg = DeviceMaster.gatewayMaster.getGateway();
					pg.checkInevitabilityStatus(1);
				}
			}
			switchHandler.sendEmptyMessage(1);
			break;
		case PARTARM:
			if(bNeedTransaltionToGw){
				if(null != DeviceMaster.gatewayMaster && null != DeviceMaster.gatewayMaster.getGateway()){
					JswP2PGateway pg = DeviceMaster.gatewayMaster.getGateway();
					pg.checkInevitabilityStatus(2);
				}
			}
			switchHandler.sendEmptyMessage(2);
			break;
		}
		
	}
	
	/**
	 * Draws the state named by msg.what: 0 disarm (centre), 1 arm (right edge), 2 part-arm (left
	 * edge).
	 */
	Handler switchHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				btnSwitch.setBackgroundResource(R.drawable.overview_switch);
				iconBtnSwitch.setImageResource(R.drawable.ic_status_unset_1);
				// Widths are read when the message runs; before layout, getWidth returns 0 and the
				// knob lands at x = 0.
				btnSwitch.setX((switchBackground.getWidth() - btnSwitch.getWidth()) / 2);
				tvStatus.setText(getContext().getResources().getString(R.string.valrario)+" "+getContext().getResources().getString(R.string.isReadyToArm));
				// Maintenance mode replaces both the disarm text and the knob icon.
				if (isMaintainMode) {
					tvStatus.setText(getContext().getResources().getString(R.string.valrario) + " " + getContext().getResources().getString(R.string.isMaintain));
					iconBtnSwitch.setImageResource(R.drawable.ic_maintenance_mode);
				}
				break;
			case 1:
				// Right edge: a 300 px track and a 100 px knob give x = 200.
				btnSwitch.setX(switchBackground.getWidth() - btnSwitch.getWidth());
				iconBtnSwitch.setImageResource(R.drawable.ic_status_set_1);
				btnSwitch.setBackgroundResource(R.drawable.overview_switch);
				tvStatus.setText(getContext().getResources().getString(R.string.valrario)+" "+getContext().getResources().getString(R.string.isArmed));
				break;
			case 2:
				btnSwitch.setX(0);
				iconBtnSwitch.setImageResource(R.drawable.ic_status_stay_1);
				btnSwitch.setBackgroundResource(R.drawable.overview_switch);
				tvStatus.setText(getContext().getResources().getString(R.string.valrario)+" "+getContext().getResources().getString(R.string.isPartArm));
				break;
			}
			// Knob and status text start invisible in initLayout and appear on the first drawn
			// state.
			if (btnSwitch.getVisibility() != View.VISIBLE) {
				btnSwitch.setVisibility(View.VISIBLE);
				tvStatus.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Drags the knob within the track and, on release, chooses a state by where the knob's centre
	 * ended up; it always consumes the event.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Stops scrolling containers from taking over the drag.
		btnSwitch.getParent().requestDisallowInterceptTouchEvent(true);
		// getX is relative to the knob, so x - touchX is how far the finger has moved since the
		// knob was last placed.
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchX = x;
			break;
		case MotionEvent.ACTION_UP:
			// a release before any move measures the thirds here
			if (bakWidthArea[1] == 0) {
				int third = switchBackground.getWidth() / 3;
				bakWidthArea[0] = third;
				bakWidthArea[1] = third * 2;
			}
			// pick the state by the third of the track the knob's centre was released in
			float currentMidX = btnSwitch.getX() + btnSwitch.getWidth() / 2;
			// The three tests split the track without overlap; with 100/200 thirds and a 100 px
			// knob at x = 150, the centre is 200, which falls in the middle third and disarms.
			if (currentMidX <= bakWidthArea[0]) {
				onClick(iconLeft);
			}
			if (currentMidX > bakWidthArea[0] && currentMidX <= bakWidthArea[1]) {
				onClick(iconMid);
			}
			if (currentMidX > bakWidthArea[1]) {
				onClick(iconRight);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// The knob is clamped to 0..maxX; on a 300 px track with a 100 px knob, maxX is 200.
			btnSwitch.setX(btnSwitch.getX() + (x - touchX));
			if (btnSwitch.getX() < 0) {
				btnSwitch.setX(0);
			}
			// track bounds are measured lazily on the first move
			if (maxX == 0) {
				maxX = switchBackground.getWidth()
						- btnSwitch.getWidth();
				int width = switchBackground.getWidth() / 3;
				bakWidthArea[0] = width;
				bakWidthArea[1] = width * 2;
			}
			if (btnSwitch.getX() > maxX) {
				btnSwitch.setX(maxX);
			}
			break;
		default:
			break;
		}
		return true;
	}
	
	/**
	 * Must be set before user input or gateway callbacks arrive.
	 */
	public void setiSwitchArmButton(ISwitchArmButton iSwitchArmButton) {
		this.iSwitchArmButton = iSwitchArmButton;
	}

	public ISwitchArmButton getiSwitchArmButton() {
		return iSwitchArmButton;
	}

	/**
	 * Only stores the flag; the knob is not redrawn until the next disarm message.
	 */
	public void setMaintainMode(boolean maintainMode){
		this.isMaintainMode = maintainMode;
		mLog.d(TAG, "setMaintainMode"+maintainMode);
	}
}
