/*
 * A weekly time window for a device, with seven repeat-day flags, start and end hour and minute,
 * and random and active switches. clone builds a new copy, update overwrites this one from
 * another, and isCorrectTimeRange checks whether the window is usable. Day flags are addressed
 * through WeekdayEnum.getType() as array indices.
 */
package com.fenvarel.info;

import com.fenvarel.enums.WeekdayEnum;
import com.jswutils.MLog;

public class JswSchedule {
    private static final MLog Log = new MLog(false);
    /**
     * Indexed 0 to 6 by WeekdayEnum.getType(). A type outside that range throws
     * ArrayIndexOutOfBoundsException in getRepeat and setRepeat.
     */
    private boolean[] repeatWeekday = {false, false, false, false, false, false, false};
    private int devId = 0;
    private int id = 0;
    private boolean random = false;
    private int startHour = 0;
    private int startMinute = 0;
    private int endHour = 1;
    private int endMinute = 0;
    private boolean active = false;

    /**
     * Turns on only day index 0, so a fresh schedule passes the at-least-one-day check. Its
     * default window is 0:00 to 1:00.
     */
    public JswSchedule() {
        for (int i = 0; i < 7; i++) {
            repeatWeekday[i] = false;
        }

        repeatWeekday[0] = true;
    }

    /**
     * Starts from a default instance, whose day 0 is on, then overwrites every field. Day flags
     * are copied through WeekdayEnum.getInstance(i) and setRepeat, so the copy is exact only when
     * that instance's getType() returns i.
     */
    public JswSchedule clone() {
        JswSchedule sche = new JswSchedule();
        sche.setDevId(devId);
        sche.setId(id);
        sche.setRandom(random);
        sche.setStartHour(startHour);
        sche.setStartMinute(startMinute);
        sche.setEndHour(endHour);
        sche.setEndMinute(endMinute);
        sche.setActive(active);
        for (int i = 0; i < 7; i++) {
            sche.setRepeat(WeekdayEnum.getInstance(i), repeatWeekday[i]);
        }
        return sche;
    }

    /**
     * Copies every field of s into this object in place. Day flags are read through getRepeat, so
     * the same index mapping as in clone applies.
     */
    public void update(JswSchedule s) {
        this.devId = s.getDevId();
        this.id = s.getId();
        this.random = s.isRandom();
        this.startHour = s.getStartHour();
        this.endHour = s.getEndHour();
        this.startMinute = s.getStartMinute();
        this.endMinute = s.getEndMinute();
        this.active = s.isActive();
        for (int i = 0; i < 7; i++) {
            WeekdayEnum we = WeekdayEnum.getInstance(i);
            this.repeatWeekday[i] = s.getRepeat(we);
        }

    }

    public int getStartHour() {
        return startHour;
    }

    public void setStartHour(int startHour) {

        this.startHour = startHour;
    }

    public int getStartMinute() {
        return startMinute;
    }

    public void setStartMinute(int startMinute) {
        this.startMinute = startMinute;
    }

    public int getEndHour() {
        return endHour;
    }

    public void setEndHour(int endHour) {
        Log.d("JswSchecule", "Set EndHour" + endHour);
        this.endHour = endHour;
    }

    public int getEndMinute() {
        return endMinute;
    }

    public void setEndMinute(int endMinute) {
        Log.d("JswSchecule", "Set EndMin" + endMinute);
        this.endMinute = endMinute;
    }

    public boolean getRepeat(WeekdayEnum weekdayEnum) {
        return repeatWeekday[weekdayEnum.getType()];
    }

    public void setRepeat(WeekdayEnum weekdayEnum, boolean repeat) {
        repeatWeekday[weekdayEnum.getType()] = repeat;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public int getDevId() {
        return devId;
    }

    public void setDevId(int devId) {
        this.devId = devId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isRandom() {
        return random;
    }

    public void setRandom(boolean random) {
        this.random = random;
    }

    /**
     * The window is valid only when at least one day is on, no hour or minute is negative, and the
     * end is strictly after the start on the same day. Upper bounds are not checked, so hour 25
     * passes. Equal start and end times fail.
     */
    public boolean isCorrectTimeRange() {
        boolean isAtLeastDayTrue = false;
        for (int i = 0; i < 7; i++) {
            if (repeatWeekday[i]) {
                isAtLeastDayTrue = true;
                break;
            }
        }
        if (isAtLeastDayTrue == false) {
            return false;
        }


        if (startHour < 0 || startMinute < 0 || endHour < 0 || endMinute < 0) {
            return false;
        }


        // Converts both ends to minutes since midnight, e.g. 8:15 gives 495. A window of 22:30 to
        // 1:00 gives 1350 vs 60 and is rejected, so windows that cross midnight never pass.
        int start = startHour * 60 + startMinute;
        int end = endHour * 60 + endMinute;

        Log.d("JswScheduel", endHour + " " + startHour + " /" + start + " vs " + end);

        if (end - start > 0) {
            return true;
        } else {
            return false;
        }
    }
}
