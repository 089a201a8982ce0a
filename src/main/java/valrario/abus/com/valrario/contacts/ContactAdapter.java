/*
 * Shows each stored contact as a card in a grid and opens the phone dialer when the number on a
 * card is tapped. getView inflates a card once per position, fills title and phone from the
 * ContactBundle list, and keeps the views in holdMap. The touch listener on the phone text then
 * calls setBackground, which finds the same card through holdMap to swap colours and icon. On
 * release the number is sent as a tel: URI to a dial intent, with a call intent as the second
 * choice.
 */
package valrario.abus.com.valrario.contacts;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.TreeMap;

import valrario.abus.com.valrario.MainActivity;
import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.basic.BasicActivity;
import valrario.abus.com.valrario.basic.BasicAdapter;
import valrario.abus.com.valrario.system.FontMaster;
import valrario.abus.com.valrario.tools.LayoutTools;
import valrario.abus.com.valrario.tools.MLog;

public class ContactAdapter extends BasicAdapter {
    private MLog mLog = new MLog(true, true);
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    
    /**
     * Card views keyed by list position. An entry is added the first time getView sees a position
     * and is never removed, so each position is built only once for the adapter's life.
     */
    TreeMap<Integer, Hold> holdMap = new TreeMap<Integer, Hold>();
    ArrayList<ContactBundle> contactList;

    public ContactAdapter(BasicActivity activity, ArrayList<ContactBundle> contactList) {
        super(activity);
        this.contactList = contactList;
    }

    @Override
    public int getCount() {
        return contactList.size();
    }

    @Override
    public Object getItem(int i) {
        return contactList.get(i);
    }

    /**
     * Reports only whether the telephony system service could be obtained; it does not look at
     * signal or SIM state.
     */
    private boolean isTelephonyEnabled() {
        TelephonyManager tm = (TelephonyManager)activity
                                   .getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // A cached card is returned as it is and the recycled view argument is not used, so a card
        // keeps the text it had when first built.
        if (holdMap.containsKey(position))
            return holdMap.get(position).view;
        // -- init all ui's --//
        final Hold hold = new Hold();
        // setBackground later looks the card up here by position, so every position that has a
        // touch listener also has an entry.
        holdMap.put(position, hold);
        hold.view = LayoutTools.getInflater(activity)
                        .inflate(R.layout.contacts_card, viewGroup, false);

        hold.tvTitle = (TextView)hold.view.findViewById(R.id.tvTitle);
        hold.tvTitle.setText(contactList.get(position).getTitle());
        hold.tvPhone = (TextView)hold.view.findViewById(R.id.tvPhone);
        hold.tvPhone.setText(contactList.get(position).getPhone());
       
        MainActivity.getAppInstance().getMaster().getFontMaster()
        .setFont(hold.tvTitle, FontMaster.FontType.LATO_REGULAR);
        
        MainActivity.getAppInstance().getMaster().getFontMaster()
        .setFont(hold.tvPhone, FontMaster.FontType.LATO_REGULAR);

        hold.imgIcon = (ImageView)hold.view.findViewById(R.id.imgIcon);

        hold.tvPhone.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Colours change on every action, so a press shows the highlight before the dial
                // starts on release.
                setBackground(position, motionEvent);
                // Dialing starts on ACTION_UP only. Returning true for every action keeps this
                // view receiving the rest of the gesture.
                if (motionEvent.getAction() != MotionEvent.ACTION_UP) return true;
                // For example, a phone of "112" becomes the URI tel:112. ACTION_DIAL opens a
                // dialer with that number filled in rather than calling straight away.
                Uri number = Uri.parse("tel:" + contactList.get(position).getPhone() );
                if ( isTelephonyEnabled() ) {
                    mLog.d("Contact", "" + number );
                    Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                    try {
                        activity.startActivity(callIntent);
                    } catch ( Exception e ) {
                        mLog.d("Can't handle Action Dial", "" + number );
                        // If no app handles ACTION_DIAL, ACTION_CALL is tried with the same tel:
                        // number. If that also fails, the tap is only logged.
                        callIntent = new Intent( Intent.ACTION_CALL, number );
                        try {
                            activity.startActivity(callIntent);
                        } catch ( Exception e2 ) {
                            mLog.d("Can't handle Action Call", "" + number );
                        }
                    }
                } else {
                    mLog.d("Contact", "Telephone not support");
                }
                return true;
            }
        });

        return hold.view;
    } // -- end getView
    
    /**
     * A press gives a highlighted background, white text and the ic_phone_1 icon. Release or
     * cancel restores a white background, abus_blue text and ic_phone_0, so a gesture the system
     * cancels does not leave the card highlighted. Other actions, such as ACTION_MOVE, change
     * nothing.
     */
    private void setBackground(int position, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                holdMap.get(position).view.setBackgroundColor(activity.getResources()
                                                .getColor(R.color.high_light));
                holdMap.get(position).tvTitle.setTextColor(Color.WHITE);
                holdMap.get(position).tvPhone.setTextColor(Color.WHITE);
                holdMap.get(position).imgIcon.setImageResource(R.drawable.ic_phone_1);
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                holdMap.get(position).view.setBackgroundColor(Color.WHITE);
                holdMap.get(position).tvTitle.setTextColor(activity.getResources()
                                                .getColor(R.color.abus_blue));
                holdMap.get(position).tvPhone.setTextColor(activity.getResources()
                                                .getColor(R.color.abus_blue));
                holdMap.get(position).imgIcon.setImageResource(R.drawable.ic_phone_0);
                break;
            }
        }
    }

    /**
     * Holds the inflated card and its three child views so setBackground can restyle them without
     * finding them again.
     */
    class Hold {
        View view;
        ImageView imgIcon;
        TextView tvTitle;
        TextView tvPhone;
    }
} // -- end class ContactAdapter
