/*
 * Lists stored contacts by name, shows a helper label on rows whose contact index is a helper, and
 * reports taps and deletions to an IContactAdapter. Row order follows the TreeMap key order copied
 * into names, and the row at position p maps to contact index p + 1. Rows from the third onward
 * can be dragged right; once a row passes a third of its width, a dialog asks whether to delete
 * it, and confirming calls removeItem. The swipe state (touch start, drag flag and open dialog
 * builder) lives in adapter fields shared by all rows.
 */
package valrario.abus.com.valrario.bottom_settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.TreeMap;

import valrario.abus.com.valrario.MainActivity;
import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.basic.BasicActivity;
import valrario.abus.com.valrario.basic.BasicAdapter;
import valrario.abus.com.valrario.contacts.ContactFile;
import valrario.abus.com.valrario.system.FontMaster;
import valrario.abus.com.valrario.tools.LayoutTools;

public class BottomSettingContactAdapter extends BasicAdapter {
    private final String TAG = this.getClass().getSimpleName() + "@" + Integer.toHexString(this.hashCode());
    /**
     * Keys are the index digit followed by the contact name. names is a sorted snapshot of those
     * keys and must be rebuilt whenever the map changes, as resetMap does.
     */
    TreeMap<String, String> contactsMap;
    ArrayList<String> names;
    ContactFile c;
    float touchX, touchY;
    AlertDialog.Builder builder;
    boolean isMove;

    class Hold {
        TextView tvTitle, tvHelper;
    }

    public BottomSettingContactAdapter(BasicActivity activity, TreeMap<String, String> contactsMap, ContactFile c) {
        super(activity);
        this.c = c;
        this.contactsMap = contactsMap;
        names = new ArrayList<>(contactsMap.keySet());
    }

    public void resetMap(TreeMap<String, String> contactsMap) {
        this.contactsMap = contactsMap;
        names = new ArrayList<>(contactsMap.keySet());
        notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int i) {
        return names.get(i);
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // Each call inflates a fresh row instead of reusing the recycled view, so per-row
        // listeners and the helper label never carry over from another position.
        View layout = LayoutTools.getInflater(activity).inflate(R.layout.bottom_setting_bar_line, viewGroup, false);
        // The first two rows get only a plain click handler. Later rows get the touch handler,
        // which also turns an unmoved tap into a click.
        if (position >= 2) {
            setBundleAndClickListenerIndex(layout, position);
        } else {
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    iContactAdapter.clickItem(position);
                }
            });
        }
        Hold hold = new Hold();
        hold.tvTitle = (TextView) layout.findViewById(R.id.tvTitle);
        hold.tvHelper = (TextView) layout.findViewById(R.id.tvRight);
        MainActivity.getAppInstance().getMaster().getFontMaster().setFont(hold.tvTitle, FontMaster.FontType.LATO_REGULAR);
        // Drops the leading index character; for example, "3Ben" shows as "Ben".
        hold.tvTitle.setText(names.get(position).substring(1, names.get(position).length()));
        // Contact indexes start at 1, so row 0 checks index 1.
        if (c.isIndexExist(position + 1)) {
            hold.tvHelper.setTextColor(activity.getResources().getColor(R.color.text_bule_light));
            hold.tvHelper.setVisibility(View.VISIBLE);
            hold.tvHelper.setText(R.string.selectedHelper);
        }
        return layout;
    }

    public interface IContactAdapter {
        void clickItem(int position);
        void removeItem(int position);
    }

    IContactAdapter iContactAdapter;
    float FLING_X = 300f;

    public void setiContactAdapter(IContactAdapter iContactAdapter) {
        this.iContactAdapter = iContactAdapter;
    }

    protected void setBundleAndClickListenerIndex(final View layout, final int index) {
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A new press clears any dialog builder left from an earlier swipe, so the
                        // delete prompt can appear again.
                        builder = null;
                        touchX = motionEvent.getX();
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // Shifts the row by how far the finger has moved from the press point,
                        // measured in the row's own coordinates.
                        layout.setX(layout.getX() + (motionEvent.getX() - touchX));
                        // Leftward drags are clamped at the row's resting position.
                        if (layout.getX() < 0) {
                            layout.setX(0f);
                            return true;
                        }
                        // Past 10 pixels the gesture counts as a drag, so lifting the finger
                        // afterwards won't register as a tap.
                        if (layout.getX() > 10) {
                            isMove = true;
                        }
                        // Uses integer division of the width; for example, a 900-pixel row prompts
                        // once it is pushed beyond 300 pixels. The builder check keeps further
                        // move events from stacking dialogs.
                        if (layout.getX() > (layout.getWidth() / 3)) {
                            if (builder != null) {
                                return false;
                            }
                            builder = new AlertDialog.Builder(activity);
                            builder.setMessage(activity.getResources().getString(R.string.deleteSubDeviceDialog));
                            // The positive button is labelled cancel and only clears the builder.
                            // The negative button, labelled confirm, removes the contact at this
                            // row's position.
                            builder.setPositiveButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    builder = null;
                                }
                            });
                            builder.setNegativeButton(activity.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    iContactAdapter.removeItem(index);
                                    builder = null;
                                }
                            });
                            builder.show();
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                        // A displaced row snaps back and the release is consumed. A row back at
                        // zero that was dragged also consumes the release. Only an undragged press
                        // becomes clickItem.
                        if (layout.getX() != 0f) { // scroll & back to origin
                            layout.setX(0);
                            isMove = false;
                            return true;
                        } else {
                            if (isMove) {
                                isMove = false;
                                return true;
                            } else {
                                iContactAdapter.clickItem(index);
                                return true;
                            }
                        }
                    // A cancelled gesture resets the row and the drag flag without calling any
                    // callback.
                    case MotionEvent.ACTION_CANCEL:
                        layout.setX(0);
                        isMove = false;
                        return true;
                    default:
                        return false;
                }
            }
        });
    }

}
