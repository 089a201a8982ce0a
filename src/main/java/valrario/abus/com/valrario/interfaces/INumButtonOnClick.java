/*
 * Callback for a click on a sub view, passing the view and a bundle.
 */
package valrario.abus.com.valrario.interfaces;

import android.os.Bundle;
import android.view.View;

public interface INumButtonOnClick {
    public void onSubViewBottomClick(View view, Bundle bundle);
}
