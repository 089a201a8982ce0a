package valrario.abus.com.valrario.tools;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Checks both forms of PasswordInputFilter.putFilter on real EditText fields: one with a pattern
 * and a length cap, one with only a cap. Keys are appended one at a time, as typing would add
 * them.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordInputFilterTest {

    /**
     * Each character is a separate edit, so the filter judges every key on its own, not the whole
     * string at once.
     */
    private static String type(EditText et, String keys) {
        for (char c : keys.toCharArray()) {
            et.getText().append(c);
        }
        return et.getText().toString();
    }

    @Test
    public void refusesCharactersOutsideTheFormatAndCapsTheLength() {
        EditText et = new EditText(RuntimeEnvironment.getApplication());
        PasswordInputFilter.putFilter(et, "[0-9A-Za-z]{6,8}", 8);
        // The pattern asks for 6 to 8 characters, yet a shorter start is kept.
        assertEquals("ab", type(et, "ab")); // too short yet, but may still become valid
        // "!" and the space are dropped, and "c12345" brings the text to 8 characters, so "678" is
        // refused at the cap.
        assertEquals("abc12345", type(et, "!c 12345678"));
        et.getText().delete(0, 2);
        assertEquals("c12345", et.getText().toString());

        EditText lengthOnly = new EditText(RuntimeEnvironment.getApplication());
        // With only a length given, any character passes, including "!" and the space; "c" would
        // be the fifth and is refused at the cap of 4.
        PasswordInputFilter.putFilter(lengthOnly, 4);
        assertEquals("a! b", type(lengthOnly, "a! bc"));
    }
}
