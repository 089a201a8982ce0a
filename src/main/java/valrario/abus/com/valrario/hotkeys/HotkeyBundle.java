/*
 * One grid card's data: its type, title, icon, and either a zone info or a hotkey info. The
 * fragment fills one of the two info objects depending on the gateway firmware. The adapter reads
 * that same one for the on/off state and changes it when the card is clicked.
 */
package valrario.abus.com.valrario.hotkeys;

import android.graphics.drawable.Drawable;

import com.fenvarel.info.JswHotKeyInfo;
import com.fenvarel.info.JswZoneInfo;

public class HotkeyBundle {
    private HotkeyType hotkeyType;
    private String title;
    private Drawable iconDrawable;
    private JswZoneInfo zoneInfo;
    private JswHotKeyInfo hotkeyInfo;

    public JswZoneInfo getZoneInfo() {
        return zoneInfo;
    }

    public void setZoneInfo(JswZoneInfo zoneInfo) {
        this.zoneInfo = zoneInfo;
    }

    public JswHotKeyInfo getHotkeyInfo() {
        return hotkeyInfo;
    }

    public void setHotkeyInfo(JswHotKeyInfo hotkeyInfo) {
        this.hotkeyInfo = hotkeyInfo;
    }

    /**
     * PANIC and RECORD are fixed one-shot actions. HOTKEY is one of the gateway's hotkeys or zones
     * and can be switched on and off.
     */
    public enum HotkeyType {
        PANIC,
        RECORD,
        HOTKEY;
    }

    public HotkeyType getHotkeyType() {
        return hotkeyType;
    }

    public void setHotkeyType(HotkeyType hotkeyType) {
        this.hotkeyType = hotkeyType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Drawable getIconDrawable() {
        return iconDrawable;
    }

    public void setIconDrawable(Drawable iconDrawable) {
        this.iconDrawable = iconDrawable;
    }

}
