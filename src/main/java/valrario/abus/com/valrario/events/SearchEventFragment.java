/*
 * Lets the user pick a start and end time for an event search and passes them to a listener.
 * initLayout wires the action bar and both time rows, and initTime fills in the last hour as the
 * default range. Tapping a row opens a date dialog and then a time dialog, and each rejects a
 * value that would put the start after the end. The search button hands startDate and endDate to
 * IOnDateSelectListener and leaves the fragment, so setiOnDateSelectListener must be called before
 * that tap.
 */
package valrario.abus.com.valrario.events;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import valrario.abus.com.valrario.MainActivity;
import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.actionbar.ActionBarNormal;
import valrario.abus.com.valrario.basic.SubFragment;
import valrario.abus.com.valrario.system.FontMaster;
import valrario.abus.com.valrario.tools.MLog;
import valrario.abus.com.valrario.tools.MessageTools;

public class SearchEventFragment extends SubFragment implements View.OnClickListener {

    RelativeLayout layout_end_time;
    RelativeLayout layout_start_time;
    //Selected time
    Date startDate, endDate;
    /**
     * True while a time dialog is pending: showDatePicker clears it, showTimePicker sets it and
     * returns early if it is already set, and an accepted time clears it again.
     */
    boolean isSetTime;
    TextView tvStartTime, tvEndTime;
    //Time select callback
    private IOnDateSelectListener iOnDateSelectListener;
    private ActionbarButtonClickListener mActionbarButtonClickListener;

    private MLog mLog = new MLog(true, true);
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());

    /**
     * Set the time format
     */
    SimpleDateFormat format = new SimpleDateFormat("dd.MMMM yyyy HH:mm");

    public SearchEventFragment() {
        // Required empty public constructor
        //fire button click event
        mActionbarButtonClickListener = new ActionbarButtonClickListener();
    }

    /**
     * Button click event
     */
    private class ActionbarButtonClickListener implements ActionBarNormal.IActionbarButtonClickListener
    {
        @Override
        public void onActionbarLeftButtonClick() {
            // The back arrow closes the search screen without reporting a range.
            activity.onBackPressed();
        }

        /**
         * Left empty because the search action comes from the listener set directly on the right
         * text view in setActionBar.
         */
        @Override
        public void onActionbarRightButtonClick() {
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_search_event;
    }

    @Override
    protected void init() {
        mLog.d(TAG, "init()");
    }

    @Override
    protected void initLayout(View parent) {
        setActionBar(parent);

        layout_end_time = (RelativeLayout) parent.findViewById(R.id.layout_end_time);
        layout_end_time.setOnClickListener(this);
        layout_start_time = (RelativeLayout) parent.findViewById(R.id.layout_start_time);
        layout_start_time.setOnClickListener(this);

        tvEndTime = (TextView) parent.findViewById(R.id.tvEndTime);
        tvStartTime = (TextView) parent.findViewById(R.id.tvStartTime);

        MainActivity.getAppInstance().getMaster().getFontMaster().setFont(tvEndTime, FontMaster.FontType.LATO_REGULAR);
        MainActivity.getAppInstance().getMaster().getFontMaster().setFont(tvStartTime, FontMaster.FontType.LATO_REGULAR);

        // Runs after both text views are found, because initTime writes into them.
        initTime();
    }

    /**
     * Initiate time range, default 1 hour
     */
    private void initTime(){
        endDate = Calendar.getInstance().getTime();
        // 1000*60*60 = 3,600,000 ms, so the default range ends now and starts one hour earlier.
        startDate = new Date(endDate.getTime() - 1000*60*60);

        tvEndTime.setText(format.format(endDate));
        tvStartTime.setText(format.format(startDate));
    }

    /**
     * Initiate Actionbar
     * @param parent the fragment's root view
     */
    private void setActionBar(View parent){
        ActionBarNormal actionBar = (ActionBarNormal) parent.findViewById(R.id.actionBar);
        actionBar.setTitle(activity.getResources().getString(R.string.search_events));
        actionBar.setBtnLeft(R.drawable.ic_titlebar_back);
        actionBar.getTvRight().setVisibility(View.VISIBLE);
        actionBar.getTvRight().setText(activity.getResources().getString(R.string.search));
        actionBar.setActionbarButtonClickListener(mActionbarButtonClickListener);
        actionBar.getTvRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Click the search button
                iOnDateSelectListener.onDateSelectAndStartSearch(startDate, endDate);

                // The range is reported before going back, so the listener gets it while the
                // fragment is still shown.
                activity.onBackPressed();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the two time rows use this fragment as their click listener.
        switch (v.getId()) {
            case R.id.layout_end_time:
                showDatePicker(endDate, tvEndTime, true);
                break;
            case R.id.layout_start_time:
                showDatePicker(startDate, tvStartTime, false);
                break;
        }
    }

    /**
     * Show date selector
     * @param currentDate the date preselected in the picker
     * @param mTime the time TextView
     * @param isEndTime if end time
     */
    private void showDatePicker(Date currentDate, final TextView mTime, final boolean isEndTime) {
        Calendar c = Calendar.getInstance();
        // The dialog opens on the stored start or end date of the row that was tapped.
        c.setTime(currentDate);
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        // Reset so the time dialog can open after a new date is accepted, even if an earlier time
        // dialog ended without a value.
        isSetTime = false;
        new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                mLog.d(TAG, "picker year="+ year);
                // Only year, month and day change; c keeps the hour and minute of currentDate, so
                // the check below compares the new day at the old time of day.
                c.set(year, monthOfYear, dayOfMonth);
                Date date = c.getTime();
                if (isEndTime){
                    // Equal times pass here, while the time dialog later demands a strict
                    // difference.
                    if (date.getTime() < startDate.getTime()){
                        //Keep the end time greater than the start time
                        MessageTools.showToastBlackBG(activity, getString(R.string.event_time_duration_error));
                        // A rejected date keeps the old value and skips the time dialog entirely.
                        return;
                    }
                    endDate = date;
                }else{
                    if (date.getTime() > endDate.getTime()){
                        //Keep the start time less than end time
                        MessageTools.showToastBlackBG(activity, getString(R.string.event_time_duration_error));
                        return;
                    }
                    startDate = date;
                }
                mTime.setText(format.format(date));

                // The time dialog starts from the accepted date at its old time of day.
                showTimePicker(c.getTime(), mTime, isEndTime);
            }
        }, year, month, day).show();
    }

    /**
     * Show time range selector
     * @param currentDate the date preselected in the picker
     * @param mTime the time TextView
     * @param isEndTime if end time
     */
    private void showTimePicker(Date currentDate, final TextView mTime, final boolean isEndTime) {
        if (isSetTime)
            return;
        isSetTime = true;
        Calendar c = Calendar.getInstance();
        c.setTime(currentDate);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int mnu = c.get(Calendar.MINUTE);
        new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Only hour and minute change; the day chosen in the date dialog stays in c.
                c.set(Calendar.HOUR_OF_DAY, hourOfDay);
                c.set(Calendar.MINUTE, minute);
                Date date = c.getTime();
                if (isEndTime){
                    // The end must be strictly after the start: with a start of 10:00, an end of
                    // 10:00 is rejected with the error toast.
                    if (date.getTime() <= startDate.getTime()){
                        //Keep the end time greater than the start time
                        MessageTools.showToastBlackBG(activity, getString(R.string.event_time_duration_error));
                        // On rejection the previous value and text stay, and isSetTime stays set
                        // until the next showDatePicker call clears it.
                        return;
                    }
                    endDate = date;
                }else{
                    if (date.getTime() >= endDate.getTime()){
                        //Keep the start time less than end time
                        MessageTools.showToastBlackBG(activity, getString(R.string.event_time_duration_error));
                        return;
                    }
                    startDate = date;
                }
                mTime.setText(format.format(date));
                // Clearing the flag lets the next date choice open a time dialog again.
                isSetTime = false;
            }
        }, hour, mnu, true).show();
    }

    /**
     * Save time select callback
     * @param listener the callback
     */
    public void setiOnDateSelectListener(IOnDateSelectListener listener) {
        // Must be set before the search button is tapped, since the search click calls this
        // listener.
        iOnDateSelectListener = listener;
    }

    public interface IOnDateSelectListener {
        /**
         * Receives the range kept by the dialogs, with the start no later than the end.
         */
        void onDateSelectAndStartSearch(Date start, Date end);
    }

}
