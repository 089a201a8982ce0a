/*
 * Pairs one date string with its list of EventSubBundle entries, using plain getters and setters
 * that store and return the given objects without copying or checks.
 */
package valrario.abus.com.valrario.events;

import java.util.ArrayList;

public class EventBundle {
    private String date;
    private ArrayList<EventSubBundle> subBundles;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public ArrayList<EventSubBundle> getSubBundles() {
        return subBundles;
    }

    public void setSubBundles(ArrayList<EventSubBundle> eventSubBundles) {
        this.subBundles = eventSubBundles;
    }

}
