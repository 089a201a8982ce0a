/*
 * Subclasses implement only the animation events they need, because all three callbacks are
 * already stubbed; the class is abstract, so it is never used bare.
 */
package valrario.abus.com.valrario.basic;

import android.view.animation.Animation;

/** Animation listener whose callbacks do nothing unless overridden. */
public abstract class BasicAnimationListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
