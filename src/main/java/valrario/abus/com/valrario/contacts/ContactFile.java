/*
 * Stores the contact list in the "contact" shared preferences file and mirrors it into a sorted
 * map for the UI. Each entry's key is a one-digit order followed by the name, and its value is the
 * phone number; the separate "helper" key holds a comma-separated list of orders marked as
 * helpers. Each change is committed through the editor and followed by setMap, which rebuilds the
 * map from the file. An empty file is first seeded with fire department and police entries.
 */
package valrario.abus.com.valrario.contacts;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import valrario.abus.com.valrario.R;
import valrario.abus.com.valrario.tools.MLog;
import valrario.abus.com.valrario.tools.Tools;

public class ContactFile {
    private final MLog mLog = new MLog(true, true);
    /**
     * The TreeMap sorts by the whole key string, so "1Anna" comes before "2Ben" and the order
     * digit decides the display order.
     */
    private final TreeMap<String, String> map = new TreeMap<String, String>();
    private final Context context;
    private final SharedPreferences sp;
    private final SharedPreferences.Editor editor;
    private static final String KEY_HELPER = "helper";

    public ContactFile(Context context) {
        mLog.d(this, "ContactFile");
        this.context = context;
        sp = context.getSharedPreferences("contact", 0);
        editor = sp.edit();
        setMap();
    }

    private void setMap() {
        // Seeding happens only when the file has no keys at all. Because initContact also writes
        // the helper key, removing every contact later does not trigger seeding again.
        if (sp.getAll().size() == 0)
            initContact();

        map.clear();
        for (String name : sp.getAll().keySet()) {
            if (name.equals("helper"))
                continue;
            mLog.d(this, "SetMap Name= " + name);
            map.put(name, sp.getString(name, ""));
        }
        Tools.getInstance().expSharedFile(context);
    }

    private void initContact() {
        mLog.d(this, "initContact()");
        editor.putString("1" + context.getResources().getString(R.string.fireDepartment),
                         context.getResources().getString(R.string.telFireDepartment));
        editor.putString("2" + context.getResources().getString(R.string.police),
                         context.getResources().getString(R.string.telPolice));
        editor.putString("helper", "");
        editor.commit();
    }

    public TreeMap<String, String> getContactList() {
        return this.map;
    }

    public TreeMap<String, String> addContact(String name, String phone) {
        mLog.d(this, "addContact");
        // With two contacts stored, the new key gets order 3, as in "3Anna". This relies on orders
        // running from 1 to size without gaps, which remove keeps by shifting higher orders down.
        int order = map.size() + 1;
        editor.putString(order + name, phone).commit();
        setMap();
        return map;
    }

    /**
     * Replaces the entry whose key starts with the given order digit with order plus the new name
     * and phone, keeping its position. If no key matches, nothing is written. Helper marks are
     * keyed by order, so they stay with the entry.
     */
    public TreeMap<String, String> modified(int order, String name, String phone) {
        mLog.d(this, "modified");
        for (String rawName : sp.getAll().keySet()) {
            if (rawName.equals("helper"))
                continue;
            mLog.d(this, "Modify Name= " + rawName);
            try {
                // The order is read from the key's first character alone. A key that does not
                // start with a digit is logged and skipped.
                int n = Integer.parseInt(rawName.substring(0, 1));
                if (n == order) {
                    editor.remove(rawName);
                    editor.putString(order + name, phone);
                    editor.commit();
                    break;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        setMap();
        return map;
    }

    /**
     * The first pass deletes the key with this order and its helper mark. The second pass moves
     * every key with a higher order down by one, for example "3Anna" becomes "2Anna". It also
     * rewrites the helper mark from i to i - 1.
     */
    public void remove(int order) {
        mLog.d(this, "remove= " + order);
        Set<String> key = sp.getAll().keySet();
        for (String s : key) {
            if (s.equals("helper"))
                continue;

            try {
                int i = Integer.parseInt(s.substring(0, 1));
                if (i == order) {
                    editor.remove(s);
                    mLog.d(this, "Remove Name= " + s);
                    editor.commit();
                    removeHelper(order);
                    break;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // This loop walks a sorted copy of the keys read before the deletion, so lower orders
        // shift first. With orders 1 to 4 and order 2 removed, 3 becomes 2 before 4 becomes 3, so
        // no two keys share an order.
        for (String s : new TreeSet<String>(key)) {
            if (s.equals("helper"))
                continue;
            try {
                int i = Integer.parseInt(s.substring(0, 1));
                if (i <= order)
                    continue;

                String num = sp.getString(s, "");
                editor.remove(s);
                mLog.d(this, "Remove Name= " + s + ", " + num);
                // The helper flag is read before removeHelper clears it, so a helper mark moves
                // down with its contact to i - 1.
                boolean helper = isIndexExist(i);
                removeHelper(i);
                editor.putString((i - 1) + s.substring(1), num);
                mLog.d(this, "Add Name= " + (i - 1) + s.substring(1) + ", " + num);
                if (helper)
                    addHelper(i - 1);
                editor.commit();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        setMap();
    }

    /**
     * Counts the comma-separated entries of the helper value: an empty or missing value counts as
     * zero, and "1,3" counts as two.
     */
    public int getHelperCount() {
        if (sp.getString(KEY_HELPER, "").length() > 0) {
            String[] helpers = sp.getString(KEY_HELPER, "").split(",");
            mLog.d(this, sp.getString(KEY_HELPER, "") + " Helper count= " + helpers.length);
            return helpers.length;
        }
        return 0;
    }

    /**
     * Splits the helper value on commas and compares each part numerically with the order; parts
     * that are not numbers are skipped.
     */
    public boolean isIndexExist(int order) {
        if (sp.getString(KEY_HELPER, "").length() <= 0)
            return false;

        String[] helpers = sp.getString(KEY_HELPER, "").split(",");
        if (helpers == null)
            return false;

        for (String helper : helpers) {
            try {
                mLog.d(this, "Helper exist? = " + order + " vs " + Integer.valueOf(helper));
                if (order == Integer.parseInt(helper)) return true;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public void removeHelper(int order) {
        mLog.d(this, "removeHelper= " + order);
        if (isIndexExist(order)) {
            for (String s : sp.getAll().keySet()) {
                if (s.equals(KEY_HELPER)) {
                    String remove = sp.getString(KEY_HELPER, "").replace(String.valueOf(order), "");
                    remove = remove.replace(",", "");
                    mLog.d(this, "Helper= " + remove);
                    editor.remove(s);
                    editor.putString(KEY_HELPER, remove);
                    editor.commit();
                    break;
                }
            }
        }
    }

    public void addHelper(int order) {
        mLog.d(this, "addHelper= " + order);
        // A new mark is added only while fewer than two orders are marked, so at most two helpers
        // can be set this way. If the helper key is absent from the file, the loop finds nothing
        // and no mark is written.
        if (getHelperCount() < 2) {
            for (String key : sp.getAll().keySet()) {
                if (key.equals(KEY_HELPER)) {
                    String helpers = sp.getString(KEY_HELPER, "");
                    if (helpers.length() > 0) {
                        if (!isIndexExist(order))
                            helpers += "," + order;
                    } else {
                        helpers = String.valueOf(order);
                    }
                    mLog.d(this, "Helper=" + helpers);
                    editor.remove(key);
                    editor.putString(KEY_HELPER, helpers);
                    editor.commit();
                    break;
                }
            }
        }
    }
} // -- end class ContactFile
