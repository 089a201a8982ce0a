package valrario.abus.com.valrario.tools;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Limits what can be typed into a password field: its length, and optionally a format, the
 * regular expression a whole valid code matches (a *_code_format string). An edit is refused when
 * the text it leaves can no longer become a match by typing on.
 */
public class PasswordInputFilter implements InputFilter {

    private final Pattern format;

    private PasswordInputFilter(String format) {
        this.format = Pattern.compile(format);
    }

    public static void putFilter(EditText editText, int maxLength) {
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    public static void putFilter(EditText editText, String format, int maxLength) {
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength), new PasswordInputFilter(format)});
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        if (start == end) return null; // deleting
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
        Matcher m = format.matcher(result);
        // hitEnd: the text ran out before the format failed, so more typing may complete it.
        return m.matches() || m.hitEnd() ? null : "";
    }
}
