package valrario.abus.com.valrario.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;

/**
 * Checks that CommonTools formats a Date in the default time zone, with zero-padded fields and the
 * year first, so that the strings sort in date order.
 */
public class CommonToolsTest {

    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        // The default zone is shared by the whole JVM, so it is put back to keep later tests out
        // of Berlin time.
        TimeZone.setDefault(zone);
    }

    @Test
    public void datesAreLocalAndSortLikeDays() {
        // Berlin runs at UTC+1 in winter, so 22:59:59 UTC is 23:59:59 local time; the date rolls
        // over at the next second only if the default zone is used.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        Date lastSecondOf2023 = new Date(1704063599000L); // 2023-12-31 22:59:59 UTC
        Date firstOf2024 = new Date(1704063600000L);
        assertEquals("2023/12/31", CommonTools.dateToFormatStringDate(lastSecondOf2023));
        assertEquals("23:59:59", CommonTools.dateToFormatStringTime(lastSecondOf2023));
        assertEquals("2024/01/01", CommonTools.dateToFormatStringDate(firstOf2024));
        assertEquals("00:00:00", CommonTools.dateToFormatStringTime(firstOf2024));
        assertTrue(CommonTools.dateToFormatStringDate(lastSecondOf2023)
                .compareTo(CommonTools.dateToFormatStringDate(firstOf2024)) < 0);
    }
}
