/*
 * Shows the hotkey cards in a grid and turns touches on them into gateway commands. getView builds
 * each card, colours HOTKEY cards from their stored on/off state and attaches a touch listener. A
 * DOWN highlights the card. The matching UP calls reClickUI, then reSetView, then clickHotkey,
 * which sends the command and flips the stored state. The instance fields btnclicked and protect
 * are shared by every card of one adapter, so a click on any card blocks new DOWNs on all of them
 * for 500 ms.
 */
package valrario.abus.com.valrario.hotkeys;

import android.graphics.Color;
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
import valrario.abus.com.valrario.jswlibs.DeviceMaster;
import valrario.abus.com.valrario.system.FontMaster;
import valrario.abus.com.valrario.tools.LayoutTools;
import valrario.abus.com.valrario.tools.MLog;

public class HotkeyAdapter extends BasicAdapter {

    private MLog mLog = new MLog(true, true);
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    /**
     * Held by reference, not copied: clickHotkey changes the info objects inside it, so the next
     * getView shows the new state.
     */
    TreeMap<Integer, HotkeyBundle> bundles;
    /**
     * Keys of bundles in ascending order, taken once in the constructor, so list position i is the
     * i-th smallest key. With keys -1, 0, 1, 2, position 0 is -1 and position 3 is 2. Keys added
     * to the map later get no position here.
     */
    ArrayList<Integer> ids;
    /**
     * Set by a DOWN that was not blocked. Only an UP that finds it set runs the click, so an UP
     * whose DOWN came during the protect window does nothing.
     */
    private boolean btnclicked = false;
    /**
     * True for 500 ms after each click, set on the click and cleared by a background thread. DOWN
     * events are ignored while it is set.
     */
    private volatile boolean protect = false;

    public HotkeyAdapter(BasicActivity activity, TreeMap<Integer, HotkeyBundle> hotkeyBundles) {
        super(activity);
        this.bundles = hotkeyBundles;
        this.ids = new ArrayList<Integer>(this.bundles.keySet());

    }

    @Override
    public int getCount() {
        return bundles.size();
    }

    @Override
    public Object getItem(int i) {
        // Maps a list position to its key through ids, then to the bundle for that key.
        return bundles.get(ids.get(i));
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        final HotkeyBundle hBund = bundles.get(ids.get(position));
        // A new card is inflated on every call, and the passed-in view is not used.
        view = LayoutTools.getInflater(activity).
                inflate(R.layout.layout_hotkey_card, viewGroup, false);
        final View finalView = view;
        Hold holder = new Hold();
        //don't refresh UI for a empty hotkey
        if (hBund == null) {
            return view;
        }

        holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        // The font is applied before the title is set, through the application-wide master object.
        MainActivity.getAppInstance().getMaster().getFontMaster().setFont(holder.tvTitle, FontMaster.FontType.LATO_REGULAR);
        holder.icon = (ImageView) view.findViewById(R.id.icon);
        if (hBund != null) {
            mLog.d(this, "Hotkey index=" + position + " name=" + hBund.getTitle() +
                    " type=" + hBund.getHotkeyType().toString());
            holder.tvTitle.setText(hBund.getTitle());
            holder.icon.setImageDrawable(hBund.getIconDrawable());
        }

        // Click
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Android delivers MOVE and UP only to a view that returned true for the DOWN, so
                // DOWN and the default branch return true.
                switch (event.getAction()) {

                    // UP
                    case MotionEvent.ACTION_UP:
                        // For a HOTKEY card, reClickUI paints the state the toggle is about to
                        // produce and reSetView leaves it alone. For a PANIC or RECORD card,
                        // reClickUI highlights it and reSetView turns it back to normal. The
                        // command is sent after the UI has been updated.
                        if (btnclicked == true) {
                            reClickUI(v, position);
                            mLog.d("hotkey", "Up");
                            reSetView(v, position);
                            if (hBund != null) {
                                clickHotkey(hBund);
                            }
                            btnclicked = false;
                            // Ignore new touches for a short time after a click
                            protect = true;
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    mLog.d("hotkey", "Entry protect");
                                    protect = true;
                                    try {
                                        // If the sleep is interrupted, the stack trace is printed
                                        // and protect is still cleared, just early.
                                        Thread.sleep(500);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    mLog.d("hotkey", "Leave protect");

                                    protect = false;
                                }
                            }).start();
                            return true;
                        } else {

                            return true;
                        }
                    case MotionEvent.ACTION_DOWN:
                        if (protect == false) {
                            mLog.d("hotkey", "Down");
                            // PANIC and RECORD get a pressed look on DOWN. A HOTKEY card keeps its
                            // on/off colours until the UP.
                            HotkeyBundle.HotkeyType type = hBund.getHotkeyType();
                            if (type != HotkeyBundle.HotkeyType.HOTKEY) {
                                finalView.setBackgroundColor(activity.getResources().getColor(R.color.high_light));
                                ((TextView) finalView.findViewById(R.id.tvTitle)).setTextColor(Color.WHITE);
                                setIcon((ImageView) finalView.findViewById(R.id.icon), position, true, type);
                            }
                            btnclicked = true;
                            return true;
                        } else {
                            return true;
                        }


                    // Cancel
                    case MotionEvent.ACTION_CANCEL:
                        // A cancelled gesture undoes the pressed look but leaves btnclicked set.
                        // It returns false through the break.
                        reSetView(finalView, position);
                        break;
                    default:
                        return true;
                }
                return false;
            }
        });


        // Normal Color
        if (ids.get(position) != null && hBund != null) {
            HotkeyBundle.HotkeyType type = hBund.getHotkeyType();
            if (type == HotkeyBundle.HotkeyType.HOTKEY) {
                // The gateway firmware string is parsed as a decimal int. At 218 or above the
                // state comes from the hotkey info, below it from the zone info. clickHotkey and
                // reClickUI use the same test.
                int fwVersion = Integer.valueOf(DeviceMaster.gatewayMaster.getGateway().getFirmwareVersion()).intValue();
                if (fwVersion >= 218) { //hotkey
                    // Off: white background, blue title and normal icon. On: highlight background,
                    // white title and pressed icon.
                    if (hBund.getHotkeyInfo().isEnable() == false) {
                        view.setBackgroundColor(Color.WHITE);
                        ((TextView) view.findViewById(R.id.tvTitle)).setTextColor(activity.getResources().getColor(R.color.abus_blue));
                        setIcon((ImageView) view.findViewById(R.id.icon), position, false, type);
                    } else {
                        view.setBackgroundColor(activity.getResources().getColor(R.color.high_light));
                        ((TextView) view.findViewById(R.id.tvTitle)).setTextColor(Color.WHITE);
                        setIcon((ImageView) view.findViewById(R.id.icon), position, true, type);
                    }
                } else {
                    if (hBund.getZoneInfo().isOn() == false) {
                        view.setBackgroundColor(Color.WHITE);
                        ((TextView) view.findViewById(R.id.tvTitle)).setTextColor(activity.getResources().getColor(R.color.abus_blue));
                        setIcon((ImageView) view.findViewById(R.id.icon), position, false, type);
                    } else {
                        view.setBackgroundColor(activity.getResources().getColor(R.color.high_light));
                        ((TextView) view.findViewById(R.id.tvTitle)).setTextColor(Color.WHITE);
                        setIcon((ImageView) view.findViewById(R.id.icon), position, true, type);
                    }
                }

            }
        }

        return view;
    }

    /**
     * ids is the list position, not a key. It is called before clickHotkey, so it reads the state
     * before the toggle and paints its opposite. An enabled hotkey turns white with the normal
     * icon, and a disabled one turns highlighted. Any non-HOTKEY card is highlighted.
     */
    private void reClickUI(View v, final int ids) {
        HotkeyBundle hotkeyBundle = bundles.get(this.ids.get(ids));
        HotkeyBundle.HotkeyType type = hotkeyBundle.getHotkeyType();
        if (type == HotkeyBundle.HotkeyType.HOTKEY) {
            int fwVersion = Integer.valueOf(DeviceMaster.gatewayMaster.getGateway().getFirmwareVersion()).intValue();
            if (fwVersion >= 218) {
                mLog.d(this, "Press Hotkey=" + bundles.get(this.ids.get(ids)).getHotkeyInfo().isEnable());
                if (bundles.get(this.ids.get(ids)).getHotkeyInfo().isEnable() == true) {
                    v.setBackgroundColor(Color.WHITE);
                    ((TextView) v.findViewById(R.id.tvTitle)).setTextColor(activity.getResources().getColor(R.color.abus_blue));
                    setIcon((ImageView) v.findViewById(R.id.icon), ids, false, type);
                } else {
                    v.setBackgroundColor(activity.getResources().getColor(R.color.high_light));
                    ((TextView) v.findViewById(R.id.tvTitle)).setTextColor(Color.WHITE);
                    setIcon((ImageView) v.findViewById(R.id.icon), ids, true, type);
                }
            } else {
                mLog.d(this, "Press Hotkey=" + bundles.get(this.ids.get(ids)).getZoneInfo().isOn());
                if (bundles.get(this.ids.get(ids)).getZoneInfo().isOn() == true) {
                    v.setBackgroundColor(Color.WHITE);
                    ((TextView) v.findViewById(R.id.tvTitle)).setTextColor(activity.getResources().getColor(R.color.abus_blue));
                    setIcon((ImageView) v.findViewById(R.id.icon), ids, false, type);
                } else {
                    v.setBackgroundColor(activity.getResources().getColor(R.color.high_light));
                    ((TextView) v.findViewById(R.id.tvTitle)).setTextColor(Color.WHITE);
                    setIcon((ImageView) v.findViewById(R.id.icon), ids, true, type);
                }

            }
        } else {
            v.setBackgroundColor(activity.getResources().getColor(R.color.high_light));
            ((TextView) v.findViewById(R.id.tvTitle)).setTextColor(Color.WHITE);
            setIcon((ImageView) v.findViewById(R.id.icon), ids, true, type);
        }
    }

    /**
     * Puts a PANIC or RECORD card back to white with a blue title and the normal icon. HOTKEY
     * cards are left alone because their colour stands for on/off state, not for being pressed.
     */
    private void reSetView(View v, final int ids) {
        HotkeyBundle.HotkeyType type = bundles.get(this.ids.get(ids)).getHotkeyType();
        if (type != HotkeyBundle.HotkeyType.HOTKEY) {
            v.setBackgroundColor(Color.WHITE);
            ((TextView) v.findViewById(R.id.tvTitle)).setTextColor(activity.getResources().getColor(R.color.abus_blue));
            setIcon((ImageView) v.findViewById(R.id.icon), ids, false, type);
        }
    }

    class Hold {
        TextView tvTitle;
        ImageView icon;
    }

    /**
     * PANIC and RECORD send a one-shot command each time. HOTKEY flips the local flag first and
     * then sends the matching start or stop with the changed info object, using the same firmware
     * test as getView.
     */
    private void clickHotkey(HotkeyBundle hotkeyBundle) {
        HotkeyBundle.HotkeyType type = hotkeyBundle.getHotkeyType();
        switch (type) {
            case PANIC:
                DeviceMaster.gatewayMaster.getGateway().doPanic();
                break;
            case RECORD:
                DeviceMaster.gatewayMaster.getGateway().doRecording();
                break;
            case HOTKEY:
                //Check fw version
                int fwVersion = Integer.valueOf(DeviceMaster.gatewayMaster.getGateway().getFirmwareVersion()).intValue();
                if (fwVersion >= 218) {
                    if (hotkeyBundle.getHotkeyInfo().isEnable() == false) {
                        hotkeyBundle.getHotkeyInfo().setEnable(true);
                        DeviceMaster.gatewayMaster.getGateway().startHotKey(hotkeyBundle.getHotkeyInfo());
                    } else {
                        hotkeyBundle.getHotkeyInfo().setEnable(false);
                        DeviceMaster.gatewayMaster.getGateway().stopHotKey(hotkeyBundle.getHotkeyInfo());
                    }
                } else {

                    if (hotkeyBundle.getZoneInfo().isOn() == false) {
                        hotkeyBundle.getZoneInfo().setOn(true);
                        DeviceMaster.gatewayMaster.getGateway().startZone(hotkeyBundle.getZoneInfo());
                    } else {
                        hotkeyBundle.getZoneInfo().setOn(false);
                        DeviceMaster.gatewayMaster.getGateway().stopZone(hotkeyBundle.getZoneInfo());
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Chooses the drawable index from the position, because positions 0 and 1 hold the panic and
     * record cards after the key sort. Any HOTKEY card, or any position above 2, uses index 2. For
     * example, position 5 becomes 2 and position 1 stays 1. color picks the pressed array over the
     * normal one.
     */
    private void setIcon(ImageView iconv, int pos, boolean color, HotkeyBundle.HotkeyType type) {
        if (HotkeyBundle.HotkeyType.HOTKEY == type) {
            pos = 2;
        }
        if (pos > 2) {
            pos = 2;
        }
        if (color) {
            iconv.setImageResource(HotkeysFragment.imgResClick[pos]);
        } else {
            iconv.setImageResource(HotkeysFragment.imgRes[pos]);
        }
    }

}
