/*
 * A TextView that also carries an int index set by the caller. Its isSelected returns a private
 * field instead of the View's own selected state.
 */
package valrario.abus.com.valrario.main;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TopListText extends TextView{
	
	private int index;
	private boolean isSelected;

	public TopListText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TopListText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TopListText(Context context) {
		super(context);
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * Reads the private field rather than the state changed by setSelected.
	 */
	@Override
	public boolean isSelected() {
		return isSelected;
	}
	
}
