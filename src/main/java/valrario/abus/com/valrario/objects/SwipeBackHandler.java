/*
 * A Handler that, for each message, takes a SwipeViewParcelable from the message bundle under the
 * key "parcelable" and slides its view back to x = 0 with a 300 ms horizontal translate animation.
 * Start, end and repeat events are passed on to an optional listener. Senders must put that
 * parcelable into the message's data bundle, since it is read without a null check.
 */
package valrario.abus.com.valrario.objects;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import valrario.abus.com.valrario.parcelables.SwipeViewParcelable;
import valrario.abus.com.valrario.tools.MLog;

public class SwipeBackHandler extends Handler {

    public interface ISwipeBackHandlerListener{
        void onStart(Animation animation);
        void onEnd(Animation animation);
        void onRepeat(Animation animation);
    }

    private ISwipeBackHandlerListener listener;
    private MLog mLog = new MLog(true, true);
    private final String TAG = getClass().getSimpleName()+ "@" + Integer.toHexString(hashCode());

    @Override
    public void handleMessage(Message msg) {
        mLog.i(this, "handleMessage");
        Bundle bundle = msg.getData();
        SwipeViewParcelable parcelable =bundle.getParcelable("parcelable");
        // Moves left by the view's current x, so a view at x = 120 shifts 120 px and is drawn at
        // the left edge; a view animation changes only where the view is drawn, not its actual x.
        Animation animation = new TranslateAnimation(0, -parcelable.getView().getX(), 0, 0);

        animation.setDuration(300);
        // Plays once; no repeat is requested.
        animation.setRepeatCount(0);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mLog.v(this, "onAnimationStart");
                // Each callback checks the listener separately, so it may be unset or replaced
                // while an animation runs.
                if(listener != null){
                    listener.onStart(animation);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mLog.v(this, "onAnimationEnd");
                if(listener != null){
                    listener.onEnd(animation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                mLog.v(this, "onAnimationRepeat");
                if(listener != null){
                    listener.onRepeat(animation);
                }
            }
        });

        // startNow begins the animation at once instead of waiting for the view's next draw to
        // pick it up.
        parcelable.getView().setAnimation(animation);
        animation.startNow();
    }

    public void setListener(ISwipeBackHandlerListener listener) {
        this.listener = listener;
    }
}
