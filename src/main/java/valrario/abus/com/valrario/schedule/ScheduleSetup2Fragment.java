/*
 * Screen for creating or editing a time schedule on one gateway sub-device. It shows start and end
 * time rows that open 24-hour time pickers, and a list of weekday cards that toggle a checkmark.
 * The static bundle set by getInstance supplies the sub-device id. The static activeSchedule, when
 * non-null, selects edit mode and prefills the times and days. Picked values stay in the
 * hour/minute fields and the checkedDayOfWeek map until Save writes them into a schedule, adds or
 * updates it on the gateway, clears activeSchedule, goes back and fires the static update
 * callback.
 */
package valrario.abus.com.valrario.schedule;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.fenvarel.enums.WeekdayEnum;
import com.fenvarel.ifaces.IJswSubDevice;
import com.fenvarel.info.JswSchedule;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import valrario.abus.com.valrario.MainActivity;
import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.basic.UnitViewBundle;
import valrario.abus.com.valrario.basic.UnitViewFragment;
import valrario.abus.com.valrario.jswlibs.DeviceMaster;
import valrario.abus.com.valrario.objects.CusRelativeLayout;
import valrario.abus.com.valrario.system.FontMaster;
import valrario.abus.com.valrario.tools.LayoutTools;
import valrario.abus.com.valrario.tools.MLog;

public class ScheduleSetup2Fragment extends UnitViewFragment {
    private MLog mLog = new MLog(true, true);
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    /**
     * Static, so one listener is shared by every instance; both the Save handler and the back
     * button call it.
     */
    static public IOnUpdateSchedule iOnUpdateSchedule;
    public interface IOnUpdateSchedule{
        public void OnUpdateSchedule();
    }
    TextView tvStartTimeRight, tvEndTimeRight;
    Date date;
    IJswSubDevice device;
    HashMap<WeekdayEnum, Boolean> checkedDayOfWeek;
    /**
     * Static and shared across instances; non-null means edit mode, and saveData resets it to null
     * after writing.
     */
    static JswSchedule activeSchedule;
    /**
     * Stored by getInstance and read later by initial(), so getInstance must run before the
     * fragment's layout is built.
     */
    static Bundle bundle;
    /**
     * These default to 0, matching the "00:00" labels, so an untouched time row saves as midnight.
     */
    int startHour, endHour, startMin, endMin;
    boolean randomAutoOff;

    public ScheduleSetup2Fragment() {
    }

    static public ScheduleSetup2Fragment getInstance(Bundle bundle) {
        ScheduleSetup2Fragment.bundle = bundle;
        ScheduleSetup2Fragment fragment = new ScheduleSetup2Fragment();
        return fragment;
    }

    @Override
    protected void initSubLayout(View view) {
        initial();
        setActionBar();
        setLayout(view);
    }

    private void initial() {
        // Resolves the sub-device from the "subSerialid" int in the static bundle; saveData later
        // passes this device to the gateway.
        this.device = DeviceMaster.gatewayMaster.getGateway().getSubDeviceById(bundle.getInt("subSerialid"));
        checkedDayOfWeek = new HashMap<>();
    }

    private void setLayout(View view) {
        inputRandomAndTime(view);
        inputDayOfWeek(view);
    }

    private void inputRandomAndTime(View view) {
        // Captured once when the layout is built; both pickers open at this moment's hour and
        // minute, not at the value picked before.
        this.date = new Date();
        View layout = LayoutTools.getInflater(activity).inflate(R.layout.bottom_setting_bar_line, main, false);
        main.addView(layout);
        TextView tvTitle = (TextView) layout.findViewById(R.id.tvTitle);
        MainActivity.getAppInstance().getMaster().getFontMaster().setFont(tvTitle, FontMaster.FontType.LATO_REGULAR);
        tvTitle.setText(activity.getResources().getString(R.string.startTime));
        (layout.findViewById(R.id.btnArrow)).setVisibility(View.GONE);
        tvStartTimeRight = (TextView) layout.findViewById(R.id.tvRightGray);
        tvStartTimeRight.setText("00:00");
        tvStartTimeRight.setVisibility(View.VISIBLE);
        MainActivity.getAppInstance().getMaster().getFontMaster().setFont(tvStartTimeRight, FontMaster.FontType.LATO_REGULAR);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int hour = date.getHours();
                int min = date.getMinutes();
                timePickDialog(new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        mLog.d("ScheduleFragment", "Select Hour=" + hourOfDay + " minute=" + minute);
                        startHour = hourOfDay;
                        startMin = minute;
                        // lenStr pads each part, so 9 and 5 display as "09:05".
                        tvStartTimeRight.setText(lenStr(hourOfDay) + ":" + lenStr(minute));
                    }
                }, hour, min).show();
            }
        });
        layout = LayoutTools.getInflater(activity).inflate(R.layout.bottom_setting_bar_line, main, false);
        main.addView(layout);
        tvTitle = (TextView) layout.findViewById(R.id.tvTitle);
        MainActivity.getAppInstance().getMaster().getFontMaster().setFont(tvTitle, FontMaster.FontType.LATO_REGULAR);
        tvTitle.setText(activity.getResources().getString(R.string.endTime));
        (layout.findViewById(R.id.btnArrow)).setVisibility(View.GONE);
        tvEndTimeRight = (TextView) layout.findViewById(R.id.tvRightGray);
        tvEndTimeRight.setText("00:00");
        tvEndTimeRight.setVisibility(View.VISIBLE);
        MainActivity.getAppInstance().getMaster().getFontMaster().setFont(tvEndTimeRight, FontMaster.FontType.LATO_REGULAR);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int hour = date.getHours();
                int min = date.getMinutes();
                timePickDialog(new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        mLog.d(this, "Select Hour=" + hourOfDay + " minute=" + minute);
                        endHour = hourOfDay;
                        endMin = minute;
                        tvEndTimeRight.setText(lenStr(hourOfDay) + ":" + lenStr(minute));
                    }
                }, hour, min).show();
            }
        });
        // In edit mode the stored times overwrite both the fields and the "00:00" labels set
        // above.
        if (activeSchedule != null) {
            startHour = activeSchedule.getStartHour();
            startMin = activeSchedule.getStartMinute();
            tvStartTimeRight.setText(lenStr(startHour) + ":" + lenStr(startMin));
            endHour = activeSchedule.getEndHour();
            endMin = activeSchedule.getEndMinute();
            tvEndTimeRight.setText(lenStr(endHour) + ":" + lenStr(endMin));
        }
    }

    private void inputDayOfWeek(View view) {
        // The map gets an entry for every WeekdayEnum value, so saveData writes a repeat flag for
        // all days, false when nothing is being edited.
        for (WeekdayEnum we : WeekdayEnum.values()) {
            if (activeSchedule != null) {
                checkedDayOfWeek.put(we, activeSchedule.getRepeat(we));
            } else {
                checkedDayOfWeek.put(we, false);
            }
        }
        // Display order is Sunday first, then whatever getInstance returns for indices 0 to 5.
        ArrayList<WeekdayEnum> weekdayList = new ArrayList<>();
        weekdayList.add(WeekdayEnum.Sunday);
        for (int i = 0; i < 6; i++) {
            weekdayList.add(WeekdayEnum.getInstance(i));
        }
        String[] weekStrings = activity.getResources().getStringArray(R.array.weeks);
        // Declared outside the loop; with no activeSchedule it stays false, so every card starts
        // unchecked.
        boolean checked = false;
        UnitViewBundle unitView = getNewUnitView(0, "");
        for (WeekdayEnum idx : weekdayList) {
            // The label comes from the weeks string array at the day's getType() index, so that
            // array's order must follow those type values.
            UnitViewBundle.CardViewBundle cardView = getNewCardView(0, weekStrings[idx.getType()], unitView);
            ImageView btnR = cardView.card.getRightButton();
            btnR.setImageResource(R.drawable.ic_checkmark_0);
            btnR.setVisibility(View.INVISIBLE);
            if (activeSchedule != null) {
                checked = activeSchedule.getRepeat(idx);
                if (activeSchedule.getRepeat(idx)) {
                    btnR.setVisibility(View.VISIBLE);
                } else {
                    btnR.setVisibility(View.INVISIBLE);
                }
            }
            // Each card gets its own listener seeded with the stored repeat flag, so the first tap
            // turns a checked day off.
            cardView.card.setOnClickListener(new WeekListener(cardView.card, idx, checked));
        }
    }


    private void setActionBar() {
        actionBar.setTitle(activity.getResources().getString(R.string.scheduleSetup));
        actionBar.setBtnLeft(R.drawable.ic_titlebar_back);
        actionBar.setTextRight(activity.getResources().getString(R.string.save));
        // Order matters: saveData persists and clears activeSchedule, then the screen closes, then
        // the callback tells the listener to refresh.
        actionBar.getTvRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveData();
                activity.onBackPressed();
                iOnUpdateSchedule.OnUpdateSchedule();
            }
        });
    }


    /**
     * Chooses add or update by whether activeSchedule was null on entry. A new schedule is created
     * through the gateway for this device before the fields are copied in.
     */
    private void saveData() {
        boolean isAdd = false;
        if (activeSchedule == null) {
            isAdd = true;
            activeSchedule = DeviceMaster.gatewayMaster.getGateway().createNewSchedule(device);
        }
        activeSchedule.setStartHour(startHour);
        activeSchedule.setStartMinute(startMin);
        activeSchedule.setEndHour(endHour);
        activeSchedule.setEndMinute(endMin);
        // The random flag is set only on a new schedule; an edited schedule keeps its stored
        // random value.
        if (isAdd) activeSchedule.setRandom(randomAutoOff);
        for (WeekdayEnum weekday : checkedDayOfWeek.keySet()) {
            activeSchedule.setRepeat(weekday, checkedDayOfWeek.get(weekday));
        }
        if (isAdd) {
            // The schedule is sent to the gateway only after every field and repeat flag has been
            // copied in.
            DeviceMaster.gatewayMaster.getGateway().addSchedule(device, activeSchedule);
        } else {
            DeviceMaster.gatewayMaster.getGateway().updateSchedule(device, activeSchedule);
        }
        // Clearing the static reference makes the next opening start in add mode unless
        // activeSchedule is set again.
        activeSchedule = null;
    }


    @Override
    public void onActionbarLeftButtonClick() {
        iOnUpdateSchedule.OnUpdateSchedule();
        activity.onBackPressed();
    }

    /**
     * Toggles one weekday. It keeps its own isChecked flag in step with the checkmark's visibility
     * and mirrors each change into checkedDayOfWeek.
     */
    class WeekListener implements View.OnClickListener {
        CusRelativeLayout card;
        boolean isChecked;
        ImageView btnRight;
        WeekdayEnum weekdayEnum;

        public WeekListener(CusRelativeLayout card, WeekdayEnum weekday, boolean isChecked) {
            this.card = card;
            this.isChecked = isChecked;
            this.weekdayEnum = weekday;
            this.btnRight = card.getRightButton();
        }

        @Override
        public void onClick(View v) {
            if (!isChecked) {
                btnRight.setVisibility(View.VISIBLE);
                checkedDayOfWeek.put(weekdayEnum, true);
            } else {
                btnRight.setVisibility(View.INVISIBLE);
                checkedDayOfWeek.put(weekdayEnum, false);
            }
            // Flipped after the map write, so the next tap takes the other branch.
            isChecked = !isChecked;
        }
    }


    private TimePickerDialog timePickDialog(
            TimePickerDialog.OnTimeSetListener listener, int hour, int min) {
        // The final true argument puts the dialog in 24-hour mode, so hourOfDay ranges from 0 to
        // 23.
        TimePickerDialog timePickerDialog = new TimePickerDialog(activity,
                listener, hour, min, true);
        return timePickerDialog;
    }

    private int parserTime(String time, int index) {
        String[] ts = time.split(":");
        return Integer.parseInt(ts[index]);
    }

    /**
     * Pads values below 10 with one leading zero: 7 becomes "07", while 12 stays "12".
     */
    private String lenStr(int value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }
}
