/*
 * Shows the schedules of one sub-device as swipeable cards and lets the user add, edit, toggle or
 * delete them. getInstance stores the incoming bundle in a static field that initSubLayout later
 * reads to resolve the device, so getInstance must run first. Each onResume and each
 * OnUpdateSchedule call refetches the list from the gateway, keeps it in scheduleList and posts
 * message 0 to showScheduleHandler, which rebuilds every card. Adding and editing hand off to
 * ScheduleSetup2Fragment through its static activeSchedule and iOnUpdateSchedule fields, with this
 * fragment registered as the listener whose OnUpdateSchedule refetches.
 */
package valrario.abus.com.valrario.schedule;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.fenvarel.enums.WeekdayEnum;
import com.fenvarel.ifaces.IJswSubDevice;
import com.fenvarel.ifaces.OnGatewayScheduleListener;
import com.fenvarel.info.JswSchedule;

import java.util.List;

import valrario.abus.com.valrario.MainActivity;
import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.basic.UnitViewFragment;
import valrario.abus.com.valrario.jswlibs.DeviceMaster;
import valrario.abus.com.valrario.system.FontMaster;
import valrario.abus.com.valrario.tools.LayoutTools;
import valrario.abus.com.valrario.tools.MLog;
import valrario.abus.com.valrario.system.Keys;

public class ScheduleSetup1Fragment extends UnitViewFragment implements ScheduleSetup2Fragment.IOnUpdateSchedule {
    private MLog mLog = new MLog(true, true);
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());

    /**
     * Shared by every instance and holding the arguments of the latest getInstance call, so
     * creating a second instance replaces what the first one will read.
     */
    static Bundle bundle;
    /**
     * Resolved in initSubLayout from the subSerialid key; every gateway call in this fragment
     * passes it.
     */
    IJswSubDevice device;

    AlertDialog.Builder builder;

    /**
     * Replaced wholesale by each fetch callback; the card positions passed to editSchedule and
     * removeSchedule index into it.
     */
    List<JswSchedule> scheduleList;

    /**
     * Coordinates of the last ACTION_DOWN, relative to the card; ACTION_MOVE offsets the card by
     * the distance from touchX.
     */
    float touchX;
    float touchY;
    /**
     * Set once a card has been dragged more than 10 pixels to the right, cleared whenever it snaps
     * back.
     */
    boolean isMove;

    public static ScheduleSetup1Fragment getInstance(Bundle bundle) {
        ScheduleSetup1Fragment.bundle = bundle;
        ScheduleSetup1Fragment fragment = new ScheduleSetup1Fragment();
        return fragment;
    }

    @Override
    protected void initSubLayout(View view) {
        // Requires getInstance to have stored a bundle carrying subSerialid; the lookup goes
        // through the gateway rather than DeviceListCache.
        device = DeviceMaster.gatewayMaster.getGateway().getSubDeviceById(bundle.getInt("subSerialid"));

        setActionBar(view);
    }

    private void showSchedule(List<JswSchedule> scheduleList) {
        mLog.d(this, "show schedule - list size= " + scheduleList.size());
        // Clearing first keeps repeated refreshes from stacking duplicate cards, and cards are
        // added in list order so each index matches the schedule's position in scheduleList.
        main.removeAllViews();
        int index = 0;
        for (final JswSchedule schedule : scheduleList) {
            View view = LayoutTools.getInflater(activity).inflate(R.layout.layout_schedule_setup_1_card, main, false);
            main.addView(view);
            TextView tvStart = (TextView)view.findViewById(R.id.tvStart);
            MainActivity.getAppInstance().getMaster().getFontMaster().setFont(tvStart, FontMaster.FontType.LATO_REGULAR);
            // Times are zero-padded to two digits by lenStr, so hour 7 and minute 5 display as
            // 07:05.
            tvStart.setText(lenStr(schedule.getStartHour()) + ":" + lenStr(schedule.getStartMinute()));

            TextView tvEnd = (TextView)view.findViewById(R.id.tvEnd);
            MainActivity.getAppInstance().getMaster().getFontMaster().setFont(tvEnd, FontMaster.FontType.LATO_REGULAR);
            tvEnd.setText(lenStr(schedule.getEndHour()) + ":" + lenStr(schedule.getEndMinute()));

            TextView tvRandom = (TextView)view.findViewById(R.id.tvRandom);
            MainActivity.getAppInstance().getMaster().getFontMaster().setFont(tvRandom, FontMaster.FontType.LATO_REGULAR);
            tvRandom.setVisibility(View.INVISIBLE);

            Switch sw = (Switch) view.findViewById(R.id.btnSwitch);
            // The checked state is set before the listener is attached, so filling in the card
            // does not send an update to the gateway.
            sw.setChecked(schedule.isActive());
            sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // The schedule object is changed in place and then pushed to the gateway; the
                    // list is not refetched here.
                    schedule.setActive(b);
                    DeviceMaster.gatewayMaster.getGateway().updateSchedule(device, schedule);
                }
            });

            LinearLayout layoutWeek = (LinearLayout) view.findViewById(R.id.inputWeek);

            // Days are added Sunday through Saturday, so labels appear in that order, with days
            // not set to repeat left out.
            inputWeekText(layoutWeek, schedule, WeekdayEnum.Sunday);
            inputWeekText(layoutWeek, schedule, WeekdayEnum.Monday);
            inputWeekText(layoutWeek, schedule, WeekdayEnum.Tuesday);
            inputWeekText(layoutWeek, schedule, WeekdayEnum.Wednesday);
            inputWeekText(layoutWeek, schedule, WeekdayEnum.Thursday);
            inputWeekText(layoutWeek, schedule, WeekdayEnum.Friday);
            inputWeekText(layoutWeek, schedule, WeekdayEnum.Saturday);
            // index is this card's position, captured by the touch listener for editing and
            // deleting.
            setBundleAndClickListenerIndex(view, index);
            index++;
        }
        main.invalidate();
    }

    /**
     * Adds a two-letter label only if the schedule repeats on dayEnum; getType indexes the weeks
     * string array, and an entry such as Monday would show as MO.
     */
    private void inputWeekText(LinearLayout layoutWeek, JswSchedule schedule, WeekdayEnum dayEnum) {
        if (!schedule.getRepeat(dayEnum)) {
            return;
        }
        TextView tv = new TextView(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = 16;
        tv.setLayoutParams(params);
        tv.setTextColor(activity.getResources().getColor(R.color.abus_blue));
        MainActivity.getAppInstance().getMaster().getFontMaster().setFont(tv, FontMaster.FontType.LATO_REGULAR);
        tv.setTextSize(16);
        tv.setText(activity.getResources().getStringArray(R.array.weeks)
                [dayEnum.getType()].substring(0, 2).toUpperCase());
        layoutWeek.addView(tv);
    }

    private void setActionBar(View view) {
        actionBar.setTitle(activity.getResources().getString(R.string.scheduleSetup));
        actionBar.setBtnLeft(R.drawable.ic_titlebar_back);
        actionBar.setBtnRight(R.drawable.ic_add_white_18dp);
    }


    @Override
    public void onActionbarLeftButtonClick() {
        activity.onBackPressed();
    }

    @Override
    public void onActionbarRightButtonClick() {
        Bundle bundle = new Bundle();
        bundle.putInt("subfragment", Keys.VALUE_TO_SCHEDULE_SETUP2);
        bundle.putInt("subSerialid", device.getSerialId());
        // Gives ScheduleSetup2Fragment this fragment as its IOnUpdateSchedule, whose
        // OnUpdateSchedule refetches and redraws the list.
        ScheduleSetup2Fragment.iOnUpdateSchedule = this;
        // A null activeSchedule asks for a new schedule, whereas editSchedule puts the chosen
        // schedule there instead.
        ScheduleSetup2Fragment.activeSchedule = null;
        subFragmentListener.subFragmentBundle(bundle);
    }


    private void editSchedule(int index) {
        Bundle bundle = new Bundle();
        bundle.putInt("subfragment", Keys.VALUE_TO_SCHEDULE_SETUP2);
        bundle.putInt("subSerialid", device.getSerialId());
        // index must still match the current scheduleList; it comes from the card's position when
        // showSchedule last ran.
        ScheduleSetup2Fragment.activeSchedule = scheduleList.get(index);
        ScheduleSetup2Fragment.iOnUpdateSchedule = this;
        subFragmentListener.subFragmentBundle(bundle);
    }
    private
    void removeSchedule(int index) {
        JswSchedule jswSchedule = scheduleList.get(index);
        DeviceMaster.gatewayMaster.getGateway().removeSchedule(device, jswSchedule);
        // The list is refetched and redrawn instead of removing the card locally, so the cards
        // follow what the gateway reports.
        OnUpdateSchedule();
    }

    private String lenStr(int value) {
        // Pads single digits with a leading zero: 5 gives 05, while 12 stays 12.
        return value < 10 ? "0" + value: String.valueOf(value);
    }

    /**
     * Fetch callbacks post here instead of touching views directly, so card rebuilding runs on the
     * looper of the thread that constructed this fragment.
     */
    Handler showScheduleHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            main.removeAllViews();
            if (msg.what == 0) {
                showSchedule(scheduleList);
                // The add button shows only while fewer than 10 schedules exist: 9 leaves it
                // visible, 10 hides it.
                if (scheduleList.size() < 10) {
                    actionBar.getBtnRight().setVisibility(View.VISIBLE);
                } else {
                    actionBar.getBtnRight().setVisibility(View.INVISIBLE);
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Refetching on every resume means returning from ScheduleSetup2Fragment shows the
        // gateway's current list.
        DeviceMaster.gatewayMaster.getGateway().fetchScheduleList(device, new OnGatewayScheduleListener() {
            @Override
            public void onScheduleList(List<JswSchedule> received) {
                scheduleList = received;
                showScheduleHandler.sendEmptyMessage(0);
            }
        });
    }

    @Override
    public void OnUpdateSchedule() {
        DeviceMaster.gatewayMaster.getGateway().fetchScheduleList(device, new OnGatewayScheduleListener() {
            @Override
            public void onScheduleList(List<JswSchedule> received) {
                scheduleList = received;
                showScheduleHandler.sendEmptyMessage(0);
            }
        });
    }
    float FLING_X = 300;

    /**
     * Turns a card into a swipe target: a press on its right two-thirds opens the editor at once,
     * while a press on the left third starts a drag that can bring up the delete dialog. The
     * handled actions return true so the card keeps receiving the rest of the gesture.
     */
    protected void setBundleAndClickListenerIndex(final View view, final int index){
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View touched, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Save initial touch coordinates
                        touchX = event.getX();
                        touchY = event.getY();
                        // With a 900-pixel card the split is at 300: a press at x 400 opens the
                        // editor, a press at x 200 only logs and waits for movement.
                        if (touchX > (view.getWidth() / 3)) {
                            editSchedule(index);
                        } else {
                            mLog.i(this, "Init Position=" + view.getX());
                        }

                        return true;
                    case MotionEvent.ACTION_MOVE:
                        touched.getLocalVisibleRect(new Rect());
                        int[] location = new int[2];
                        touched.getLocationOnScreen(location);
                        // Moves the card by the horizontal distance between this event and the
                        // press point.
                        view.setX(view.getX() + (event.getX() - touchX));
                        // Dragging left is clamped at 0, and only an offset beyond 10 pixels
                        // counts as a real move.
                        if (view.getX() < 0) {
                            view.setX(0);
                            return true;
                        } else if(view.getX() > 10) {
                            isMove = true;
                        }
                        // Dragging past a third of the width opens the delete dialog; for a
                        // 900-pixel card that is an offset above 300.
                        if (view.getX() > (view.getWidth()/3)) {
                            // A non-null builder means a dialog is already showing, so no second
                            // one is stacked. The two dialog buttons and cancelling clear it.
                            if (builder!=null) {
                                return false;
                            }
                            builder = new AlertDialog.Builder(activity);
                            builder.setMessage(activity.getResources().getString(R.string.deleteSubDeviceDialog));
                            // The positive button carries the cancel text and only clears builder;
                            // the negative button carries the confirm text and deletes.
                            builder.setPositiveButton(activity.getResources().getString(R.string.cancel),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            builder = null;
                                        }
                                    });
                            builder.setNegativeButton(activity.getResources().getString(R.string.confirm),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            removeSchedule(index);
                                            builder = null;
                                        }
                                    });
                            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialogInterface) {
                                    builder = null;
                                }
                            });
                            builder.show();
                            // The card snaps back as soon as the dialog opens, whatever the user
                            // then picks.
                            view.setX(0);
                            isMove = false;
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                        // A card left displaced is snapped back on release, and the gesture ends
                        // there.
                        if (view.getX() != 0) {
                            view.setX(0);
                            isMove = false;
                            return true;
                        }
                        if (isMove) {
                            return true;
                        }
                        Bundle subBundle = new Bundle();
                        return true;
                    // Cancel and hover exit both reset the card, so an interrupted drag does not
                    // leave it offset.
                    case MotionEvent.ACTION_CANCEL:
                        mLog.i(this, "ACTION_CANCEL");
                        view.setX(0);
                        isMove = false;
                        return true;
                    case MotionEvent.ACTION_HOVER_EXIT:
                        view.setX(0);
                        isMove = false;
                        return true;
                }
                return false;
            }
        });
    }

}
