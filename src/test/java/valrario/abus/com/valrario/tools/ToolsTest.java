package valrario.abus.com.valrario.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenvarel.enums.JswP2PDeviceModelEnum;

import org.junit.Test;

/**
 * Checks Tools.checkDidValid against the four letters, six digits and five letters ID form for
 * each model, and the looser rule when no model is given. Also checks the conversion between room
 * keys and names, which reads the static Constant arrays that the test sets.
 */
public class ToolsTest {

    private static final JswP2PDeviceModelEnum GATEWAY = JswP2PDeviceModelEnum.JSW_P2P_DEVICE_GATEWAY;

    @Test
    public void didCheckWantsTheIdFormatUnlessNoModelIsGiven() {
        // A gateway and an IP camera accept the same form.
        assertTrue(Tools.checkDidValid("ABCD-123456-EFGHI", GATEWAY));
        assertTrue(Tools.checkDidValid("ABCD-123456-EFGHI", JswP2PDeviceModelEnum.JSW_P2P_DEVICE_IPCAM));
        // Each bad ID breaks one part of the form: five digits, a digit among the letters, six
        // trailing letters, no dashes, a leading space, no form at all, empty, and null.
        for (String bad : new String[]{"ABCD-12345-EFGHI", "ABC1-123456-EFGHI", "ABCD-123456-EFGHIJ",
                "ABCD123456EFGHI", " ABCD-123456-EFGHI", "13572468", "", null}) {
            assertFalse(bad, Tools.checkDidValid(bad, GATEWAY));
        }
        // engineering mode: any ID but an empty one
        assertTrue(Tools.checkDidValid("13572468", null));
        assertFalse(Tools.checkDidValid("", null));
    }

    @Test
    public void roomKeysBecomeNamesAndOtherLocationsStay() {
        Constant.roomsName = new String[]{"Living room", "Office"};
        Constant.roomsKey = new String[]{"living", "office"};
        // An index maps to its key. A key maps back to its name, a name is kept as it is, and an
        // unknown location stays unchanged.
        assertEquals("office", Tools.toRoomString(1));
        assertEquals("Office", Tools.fromRoomString("office"));
        assertEquals("Office", Tools.fromRoomString("Office"));
        assertEquals("Shed", Tools.fromRoomString("Shed"));
    }
}
