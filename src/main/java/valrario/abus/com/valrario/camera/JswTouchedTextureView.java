/*
 * Turns touches on a camera preview into either pan-tilt commands for a remote camera or a local
 * digital zoom. A small state machine in mMode (NONE, DRAG, ZOOM, ZOOM_MOVE) decides what each
 * event does. A one-finger swipe ends in a moveCamera call through camApi. Two fingers set a zoom
 * centre and scale, and later one-finger drags pan that centre. cScale, newScale and cCenterPoint
 * are shared by the touch handler and the helpers, and the helpers build the Matrix passed to
 * setTransform.
 */
package valrario.abus.com.valrario.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.TextureView;
import android.view.View;

import com.fenvarel.ifaces.IJswSubDeviceIpCamApi;
import com.jswutils.CountDownTimer;
import com.jswutils.MLog;

public class JswTouchedTextureView extends TextureView implements GestureDetector.OnGestureListener{

  /**
   * Adding the identity hash keeps log lines from several views on screen apart.
   */
  private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
  private static final MLog Log = new MLog(false);

  Context context;
  Canvas canvas;
  Bitmap bitmap;

  public Matrix mMatrix = new Matrix();
  /**
   * Float divisor: while zoomed, a pan step must cover more than 1/30 of the view width or height.
   */
  private static final float IMAGE_DEVIDER = 30;
  private final float MIN_SCALE = 1.0f;

  private int mSessionChannel = -1;
  /**
   * Set while a pan-tilt command is in its 200 ms cool-down window. Commands arriving in that
   * window are dropped, not queued.
   */
  private boolean lockPT = false;

  static final int NONE = 0;
  static final int DRAG = 1;
  static final int ZOOM = 2;
  static final int ZOOM_MOVE = 3;
  /**
   * Finger spacing taken when the second finger lands. Every later scale is computed against it.
   */
  private float mOldDistance = 0;
  private int mMode = NONE;
  public boolean enableGesture = true;
  private IJswSubDeviceIpCamApi camApi = null;

  /**
   * Reference point for swipe and pan distances. It is reset after each accepted pan step, so pans
   * add up step by step.
   */
  PointF mStartPoint = new PointF();
  float cScale = 1.0f; //current scale, used when map touch event
  float newScale = 1.0f;      // The scale result calculate by mapping cordiantes
  PointF cCenterPoint = new PointF(0, 0); // the toward center of mapping cordiantes

  /**
   * Gestures are handled only by TouchListener. The two detectors are created here and fed each
   * event from it.
   */
  public JswTouchedTextureView(Context context, AttributeSet attrs) {
    super(context, attrs);

    super.setClickable(true);
    this.context = context;
    mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    mGestureDetector = new GestureDetector(this);
    this.setLongClickable(true);
    this.setOnTouchListener(TouchListener);
  }

  public void setCamApi(IJswSubDeviceIpCamApi api){
    camApi = api;
  }

  /**
   * Sends the horizontal and vertical moves as separate calls and skips any axis whose type is -1.
   * The lock is taken even when both types are -1.
   */
  private void sendIOCtrl_PTAction(int acntionType, int degree, int verticalType, int vDegree){
    if (lockPT) return;
    lockPT = true;
    if (camApi != null) {
      if (acntionType != -1)
      camApi.moveCamera(acntionType, degree);
      if (verticalType != -1)
      camApi.moveCamera(verticalType, vDegree);
      // release the lock shortly after sending, so commands are not flooded
      new CountDownTimer(200, 200) {
        @Override
        public void onTick(long l) {
        }

        @Override
        public void onFinish() {
          lockPT = false;
        }
      }.start();
    }
  }

  /**
   * Divides finger movement by cScale to turn screen pixels into unscaled view pixels, then clamps
   * so the visible half-window stays inside the view. For example, with width 1000 and cScale 2,
   * hWidth is 250, so the centre x stays within 250..750. At cScale 1 it is forced to width/2.
   */
  private void changeCenterPoint(float changeX, float changeY){
    float newX = cCenterPoint.x +  changeX / cScale;
    float newY = cCenterPoint.y + changeY / cScale;

    float hWidth = (getWidth() / cScale) / 2;   //(Width * cScale) / 2 / cScale
    float hHeight = (getHeight() / cScale) / 2;

    if (newX - hWidth < 0)
      newX = hWidth;

    if (newX + hWidth > getWidth())
      newX = getWidth() - hWidth;

    if (newY - hHeight < 0)
      newY = hHeight;

    if (newY + hHeight > getHeight())
      newY = getHeight() - hHeight;

    cCenterPoint.set(newX, newY);
  }

  /**
   * Turns cCenterPoint into the left/top edge of the visible window at newScale, and clamps that
   * edge again because the centre was clamped with cScale. For example, width 1000, newScale 2 and
   * centre x 600 give tX 350. Does nothing at scale 1 or below.
   */
  private void performTransform(){
    if (newScale > 1) {
      float hWidth = (getWidth() / newScale) / 2;   //(Width * cScale) / 2 / cScale
      float hHeight = (getHeight() / newScale) / 2;
      float tX = cCenterPoint.x - hWidth;
      float tY = cCenterPoint.y - hHeight;

      if (tX < 0)
        tX = 0;
      else if (tX + hWidth * 2 > getWidth())
        tX = getWidth() - hWidth * 2;

      if (tY < 0)
        tY = 0;
      else if (tY + hHeight * 2 > getHeight())
        tY = getHeight() - hHeight * 2;

      Log.d(TAG, "Begin Point x = " + tX + " y=" + tY);

      // The translate comes first so the window edge moves to the origin before scaling. Content x
      // 350..850 then fills 0..1000.
      mMatrix.setTranslate(tX * -1, tY * -1);
      mMatrix.postScale(newScale, newScale);

      this.setTransform(mMatrix);
    }
  }
  /**
   * Scale is measured against the committed cScale, not against the last frame, so a pinch never
   * compounds on itself.
   */
  private void calScale(MotionEvent event, float oldDistance){
    if (event.getPointerCount() < 2) return;

    float newDistance = culcDistance(event);
    float oldScale = newScale;
    newScale = cScale * (newDistance / oldDistance);

    // Dead band against jitter. With cScale 1 and a start distance of 200, a spacing of 210 gives
    // 1.05, which is within 10% of the previous 1.0, so it stays 1.0. A spacing of 300 gives 1.5
    // and is accepted.
    if ((newScale / oldScale < 1.1 && newScale / oldScale > 0.9)) {
      newScale = oldScale;
    }
    if (newScale < MIN_SCALE) newScale = MIN_SCALE;

    Log.d(TAG, "newScale =" + newScale);
  }
  /**
   * Reset the current transform to no scaling and no translation.
   */
  public void resetView() {
    Log.d(TAG, "Reset View");
    cScale = 1.0f;
    newScale = 1.0f;
    cCenterPoint.set(0, 0);

    // setScale replaces the whole matrix, so this yields the identity. The zero translate changes
    // nothing.
    mMatrix.setScale(1, 1);
    mMatrix.postTranslate(0, 0);
    Matrix savev = mMatrix;
    this.setTransform(savev);
  }

  private float culcDistance(MotionEvent event){
    float x = event.getX(0) - event.getX(1);
    float y = event.getY(0) - event.getY(1);
    return (float) Math.hypot(x, y);   }

  private void culcMidPoint(PointF point, MotionEvent event){
    float x = event.getX(0) + event.getX(1);
    float y = event.getY(0) + event.getY(1);
    point.set(x / 2, y / 2);
  }

  private OnTextClick clickListener = null;

  /**
   * The listener is called on every finger lift, whatever gesture mode is active.
   */
  public void setClickInterface(OnTextClick listener){
    clickListener = listener;
  }

  public interface  OnTextClick {
    void onTextClick();
  }

  private View.OnTouchListener TouchListener = new View.OnTouchListener() {
    // The swipe length is cut into 16 horizontal and 5 vertical steps to get the degree passed
    // with each move. An axis only moves past MOVE_DISTANCE pixels.
    final int MAX_HORIZON = 16;
    final int MAX_VERTICAL = 5;

    final int MOVE_DISTANCE = 100;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
      // The scale detector runs before the switch, so its onScaleBegin may already have set ZOOM
      // for this event.
      mScaleDetector.onTouchEvent(event);
      mGestureDetector.onTouchEvent(event);

      final int action = event.getAction() & MotionEvent.ACTION_MASK;
      switch (action) {
        // A first finger in NONE starts a camera swipe. In ZOOM it starts a pan of the zoomed
        // image. Other modes stay as they are.
        case MotionEvent.ACTION_DOWN:   // first finger down only
          if (mMode == NONE){
            Log.d(TAG, "Drag mode");
            mMode = DRAG;
          }
          else if (ZOOM == mMode){
            Log.d(TAG, "Zoom move mode");
            mMode = ZOOM_MOVE;
          }

          Log.d(TAG, "Start X=" + event.getX() + " Y=" + event.getY());
          mStartPoint.set(event.getX(), event.getY());
          break;

        case MotionEvent.ACTION_UP:
          float diffWidth;
          float diffHeight;
          // Integer division happens before the float conversion. A width of 1600 gives 100, so a
          // 350 px swipe becomes degree 3.
          float diviHorizon = getWidth() / MAX_HORIZON;
          float divVertical = getHeight() / MAX_VERTICAL;


          diffWidth = (mStartPoint.x - event.getX()) / diviHorizon;
          diffHeight = (mStartPoint.y - event.getY()) / divVertical;

          int iDiffWidth = (int) Math.abs(diffWidth);
          int iDiffHeight = (int) Math.abs(diffHeight);

          if (clickListener != null){
            clickListener.onTextClick();
          }

          if (mMode == DRAG) { //DRAG
            if (!enableGesture) {
              mMode = NONE;
            }
            else if (camApi == null || !camApi.isSupportPtz()) {
              mMode = NONE;
            } else {
              Log.d(TAG, "Move camera ");
              float diffX = mStartPoint.x - event.getX();
              float diffY = mStartPoint.y - event.getY();

              Log.d(TAG, "DiffX=" + diffX);
              Log.d(TAG, "DiffY=" + diffY);

              try {
                int actionHorizontal = -1;
                int actionVertical = -1;

                // diffX is start minus end: a finger moving right gives a negative value and code
                // 3, moving left gives 4. Vertically, moving down gives 1 and moving up gives 2.
                if ( Math.abs(diffX) > MOVE_DISTANCE)
                  actionHorizontal = diffX < 0? 3: 4;

                if (Math.abs(diffY) > MOVE_DISTANCE)
                  actionVertical = diffY < 0? 1: 2;

                sendIOCtrl_PTAction(actionHorizontal, iDiffWidth, actionVertical, iDiffHeight);
              }
              catch (Exception ex){
                ex.printStackTrace();
              }
              mMode = NONE;
            }
          }
          else if (ZOOM_MOVE == mMode){
            float diffX = mStartPoint.x - event.getX();
            float diffY = mStartPoint.y - event.getY();
            changeCenterPoint(diffX, diffY);
            Log.d(TAG, "Zoom Move New Center x=" + cCenterPoint.x + " y= " + cCenterPoint.y);
            performTransform();
            mMode = ZOOM;
            Log.d(TAG, "Finish zoom move");
          }
          break;

        case MotionEvent.ACTION_POINTER_DOWN:
          Log.d(TAG, "Motion Pointer downP");
          mMode = ZOOM;
          mStartPoint.set(event.getX(), event.getY());

          PointF midPoint = new PointF(0, 0);
          culcMidPoint(midPoint, event);
          // With no zoom yet, the pinch midpoint becomes the zoom centre. Once zoomed, the centre
          // moves by the midpoint's offset from the screen centre instead.
          if (cScale == 1.0f)
            cCenterPoint.set(midPoint.x, midPoint.y);
          else {
            Log.d(TAG, "Old Center x=" + cCenterPoint.x + " y= " + cCenterPoint.y);
            Log.d(TAG, "MidPoint x=" + midPoint.x + " y= " + midPoint.y);
            Log.d(TAG, "Width=" + getWidth() + " Height= " + getHeight());
            // shift the center by the midpoint's offset from the screen center
            changeCenterPoint((midPoint.x - getWidth() / 2), (midPoint.y - getHeight() / 2));
          }

          Log.d(TAG, "New Center x=" + cCenterPoint.x + " y= " + cCenterPoint.y);
          mOldDistance = culcDistance(event);
          // Has an effect only if already zoomed, because newScale is still 1 at the first pinch.
          performTransform();
          break;

        case MotionEvent.ACTION_POINTER_UP:
          Log.d(TAG, "Mointion Pointer up");
          // Lifting one of two fingers commits the pinch. A result of 1 or less leaves zoom and
          // resets the matrix, so the later performTransform does nothing.
          if (ZOOM == mMode) {
            calScale(event, mOldDistance);

            if (newScale > 1) {
              cScale = newScale;
            } else {
              mMode = NONE;
              resetView();
            }

            performTransform();
          }
          break;
        // Swipes in DRAG act only on lift. Moves with two fingers rescale live, and moves in
        // ZOOM_MOVE pan in steps past the threshold.
        case MotionEvent.ACTION_MOVE:
          if (mMode != DRAG) {
            if (ZOOM == mMode) {
              calScale(event, mOldDistance);
              performTransform();
            }
            else if (ZOOM_MOVE == mMode) {
              diviHorizon = getWidth() / IMAGE_DEVIDER;
              divVertical = getHeight() / IMAGE_DEVIDER;
              float tempX = mStartPoint.x - event.getX();
              float tempY = mStartPoint.y - event.getY();

              // only move when the distance exceeds 1/30 of the screen size
              if (Math.abs(tempX) > diviHorizon || Math.abs(tempY) > divVertical) {
                changeCenterPoint(tempX, tempY);
                mStartPoint.set(event.getX(), event.getY());
                Log.d(TAG, "Zoom Move New Center x=" + cCenterPoint.x + " y= " + cCenterPoint.y);
                performTransform();
              }
            }
          }
          break;
      }

      // Returning true consumes every event, so ACTION_UP and the later pointer events always
      // arrive.
      return true;
    }
  };

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  /**
   * The gesture callbacks do nothing and return false. All handling lives in TouchListener.
   */
  @Override
  public boolean onDown(MotionEvent e) {
    return false;
  }

  @Override
  public void onShowPress(MotionEvent e) {
  }

  @Override
  public boolean onSingleTapUp(MotionEvent e) {
    return false;
  }

  @Override
  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    return false;
  }

  @Override
  public void onLongPress(MotionEvent e) {
  }

  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    return false;
  }

  /**
   * The pinch is only detected here, by forcing ZOOM. The scale factor is computed from pointer
   * spacing in calScale.
   */
  private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector){
      mMode = ZOOM;
      return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
      return true;
    }
  }

  ScaleGestureDetector mScaleDetector;
  GestureDetector mGestureDetector;
}
