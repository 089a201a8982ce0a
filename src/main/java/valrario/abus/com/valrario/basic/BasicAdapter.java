/*
 * Base list adapter that keeps the owning BasicActivity for subclasses and uses each row's
 * position as its id.
 */
package valrario.abus.com.valrario.basic;

import android.widget.BaseAdapter;

public abstract class BasicAdapter extends BaseAdapter {

    protected BasicActivity activity;

    public BasicAdapter(BasicActivity basicActivity){
        this.activity = basicActivity;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

}
