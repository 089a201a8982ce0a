/*
 * Gives TextWatcher's three callbacks empty bodies, so a subclass overrides only the ones it uses,
 * such as afterTextChanged alone.
 */
package valrario.abus.com.valrario.objects;

import android.text.Editable;
import android.text.TextWatcher;

/** Text watcher whose callbacks do nothing unless overridden. */
public abstract class BaseTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
