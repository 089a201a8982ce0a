/*
 * Builds the rows of a list of system cards. Each entry with a device DID is shown as a card with
 * its name and DID, and each entry whose DID is null or empty is shown as an add button. The
 * constructor appends a default bundle to the caller's list for that button. getView inflates a
 * new row and stores its holder by position in holdMap, and setBackground reads that map to
 * recolor the row while it is pressed. Touches on a card go to the listener as down and up events,
 * and the add button opens AddSystemFragment through the fragment master.
 */
package valrario.abus.com.valrario.select_system;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.TreeMap;

import valrario.abus.com.valrario.MainActivity;
import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.app_configuration.AddSystemFragment;
import valrario.abus.com.valrario.basic.BasicActivity;
import valrario.abus.com.valrario.basic.BasicAdapter;
import valrario.abus.com.valrario.system.FontMaster;
import valrario.abus.com.valrario.tools.LayoutTools;

public class SystemCardAdapter extends BasicAdapter implements View.OnClickListener {

    ArrayList<SystemCardBundle> deviceList;
    SystemDeviceAdapterListner systemDeviceAdapterListner;


    /**
     * Keyed by adapter position. Each getView call overwrites the holder for that position, so
     * setBackground always works on the row built most recently for it.
     */
    TreeMap<Integer, Hold> holdMap = new TreeMap<>();

    public SystemCardAdapter(BasicActivity activity, ArrayList<SystemCardBundle> littleDeviceBundle, SystemDeviceAdapterListner systemDeviceAdapterListner) {
        super(activity);
        this.deviceList = littleDeviceBundle;//device List
        // This changes the caller's own list by appending a default bundle after the devices
        // passed in. getView shows the add button for it once its DID tests empty.
        deviceList.add(new SystemCardBundle());//add accessories add button
        this.systemDeviceAdapterListner = systemDeviceAdapterListner;//Listen to the select devices and accessories items
    }

    @Override
    public int getCount() {
        return deviceList.size();
    }

    @Override
    public Object getItem(int position) {
        return deviceList.get(position);
    }


    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // Views are not recycled: the passed-in view is ignored and a new row and holder are made
        // on every call.
        final Hold hold = new Hold();

        hold.view = LayoutTools.getInflater(activity).inflate(R.layout.layout_list_system_card, null, false);
        holdMap.put(position, hold);
        init(hold, hold.view);

        // TextUtils.isEmpty is true for both null and "", so either kind of DID selects the
        // add-button layout.
        if (TextUtils.isEmpty(deviceList.get(position).getDeviceDID())) {

            hold.rlAdd.setVisibility(View.VISIBLE);
            hold.rlCard.setVisibility(View.GONE);

            // The adapter itself is the click listener, and onClick dispatches on the view id.
            hold.btnAdd.setOnClickListener(SystemCardAdapter.this);

        } else {

            hold.rlAdd.setVisibility(View.GONE);
            hold.rlCard.setVisibility(View.VISIBLE);

            hold.tvDid.setText(deviceList.get(position).getDeviceDID());//uid

            // If the name is null or empty, the title keeps whatever text the layout defines.
            if (!TextUtils.isEmpty(deviceList.get(position).getName())) {
                hold.tvTitle.setText(deviceList.get(position).getName());//name
            }

            // Only card rows get a touch listener. Returning true claims the gesture, so the later
            // ACTION_UP and ACTION_CANCEL events also reach this listener.
            hold.view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // The row is recolored before the listener is told about the event, so the
                    // highlight is already set when onItemTouchDown runs.
                    setBackground(position, event);

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN://press
                            systemDeviceAdapterListner.onItemTouchDown(position);
                            break;

                        case MotionEvent.ACTION_UP://tap
                            systemDeviceAdapterListner.onItemTouchUp(position);
                            break;
                    }

                    return true;
                }
            });
        }
        return hold.view;
    }

    /**
     * ACTION_DOWN paints the highlight color with white text. ACTION_UP and ACTION_CANCEL both
     * restore a white background, a blue title and a gray DID. Other actions, such as ACTION_MOVE,
     * leave the colors unchanged.
     */
    private void setBackground(int position, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:   // down
                holdMap.get(position).view.setBackgroundColor(activity.getResources().getColor(R.color.high_light));
                holdMap.get(position).tvTitle.setTextColor(Color.WHITE);
                holdMap.get(position).tvDid.setTextColor(Color.WHITE);

                if (holdMap.get(position).rlAdd.getVisibility() == View.VISIBLE)
                    holdMap.get(position).btnAdd.setImageResource(R.drawable.btn_add_device_1);

                break;

            case MotionEvent.ACTION_CANCEL: // cancel
            case MotionEvent.ACTION_UP: // up

                holdMap.get(position).view.setBackgroundColor(Color.WHITE);
                holdMap.get(position).tvTitle.setTextColor(activity.getResources().getColor(R.color.abus_blue));
                holdMap.get(position).tvDid.setTextColor(activity.getResources().getColor(R.color.abus_gray));

                if (holdMap.get(position).rlAdd.getVisibility() == View.VISIBLE)
                    holdMap.get(position).btnAdd.setImageResource(R.drawable.btn_add_device_0);
                break;
        }
    }

    /**
     * Holds the views of one inflated row so they are looked up only once, in init.
     */
    class Hold {
        View view;
        RelativeLayout rlAdd, rlCard;
        TextView tvTitle, tvDid;
        ImageView btnAdd;
    }

    /**
     * Must run before getView fills the row, because every field used there is assigned here.
     */
    private void init(Hold hold, View view) {

        hold.rlAdd = (RelativeLayout) view.findViewById(R.id.rlAdd);
        hold.rlCard = (RelativeLayout) view.findViewById(R.id.rlCard);
        hold.btnAdd = (ImageView) view.findViewById(R.id.btnAdd);
        hold.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        hold.tvDid = (TextView) view.findViewById(R.id.tvDid);

        MainActivity.getAppInstance().getMaster().getFontMaster().setFont(hold.tvTitle, FontMaster.FontType.LATO_LIGHT);
        MainActivity.getAppInstance().getMaster().getFontMaster().setFont(hold.tvDid, FontMaster.FontType.LATO_REGULAR);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAdd:
                // Passing true also records the new fragment in the FragmentMaster history.
                MainActivity.getAppInstance().getMaster().getFragmentMaster().replaceFragment(new AddSystemFragment(), true);
                break;

            default:
                break;
        }
    }

    public void setSystemDeviceAdapterListner(SystemDeviceAdapterListner systemDeviceAdapterListner) {
        this.systemDeviceAdapterListner = systemDeviceAdapterListner;
    }

    /**
     * Positions passed to these callbacks are indices into deviceList, including the appended add
     * entry.
     */
    public interface SystemDeviceAdapterListner {
        void addDeviceFromSystemCardAdapter();

        void onItemTouchDown(int position);

        void onItemTouchUp(int position);
    }

}
