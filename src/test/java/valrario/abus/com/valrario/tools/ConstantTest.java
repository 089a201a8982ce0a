package valrario.abus.com.valrario.tools;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Checks that Constant.getRoomIndex finds a room by its display name or by its key, and returns 0
 * when there is no match.
 */
public class ConstantTest {

    @Test
    public void roomIndexComesFromNameOrKeyAndFallsBackToTheFirstRoom() {
        // The arrays are static, so the test sets its own values instead of relying on what
        // another test left behind.
        Constant.roomsName = new String[]{"Living room", "Office", "Kitchen"};
        Constant.roomsKey = new String[]{"living", "office", "kitchen"};
        assertEquals(2, Constant.getRoomIndex("Kitchen"));
        // "office" matches a key, not a name, and still gives 1; an unknown name, an empty string
        // and null all fall back to 0.
        assertEquals(1, Constant.getRoomIndex("office"));
        assertEquals(0, Constant.getRoomIndex("Shed"));
        assertEquals(0, Constant.getRoomIndex(""));
        assertEquals(0, Constant.getRoomIndex(null));
    }
}
