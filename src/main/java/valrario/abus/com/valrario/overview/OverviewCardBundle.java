/*
 * Plain holder for one overview card's data: its sub-device model type, an on/off flag, a title
 * and the text of its right-hand button.
 */
package valrario.abus.com.valrario.overview;

import com.fenvarel.enums.JswSubDeviceModelEnum;

public class OverviewCardBundle {
    public JswSubDeviceModelEnum type;
    public boolean isDeviceOn;
    public String title;
    public String btnRightText;
}
