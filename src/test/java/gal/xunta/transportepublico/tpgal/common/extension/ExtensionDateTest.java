/*
 * Unit tests for the ExtensionDate helpers. They format one fixed local date into four string
 * patterns and parse two patterns back. They check that null, and for parsing also bad text, give
 * null. They also check day arithmetic against the current day. Dates are built with Date's
 * deprecated constructor, so every value is in the default time zone.
 */
package gal.xunta.transportepublico.tpgal.common.extension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ExtensionDateTest {

    /**
     * The constructor takes years since 1900 and a zero-based month, so month 2 prints as 03. The
     * 4 seconds appear only in the pattern that has seconds.
     */
    private final Date date = new Date(2024 - 1900, 2, 5, 7, 9, 4);

    @Test
    public void formatsAsTheCallersParseAndGivesNullForNull() throws Exception {
        assertEquals("05/03/2024", ExtensionDate.toDaySlashMonthSlashYear(date));
        assertEquals("05/03/2024 07:09", ExtensionDate.toDaySlashMonthSlashYearAndHourColonMinute(date));
        assertEquals("2024-03-05 07:09", ExtensionDate.toYearDashMonthDashDayAndHourColonMinute(date));
        assertEquals("2024-03-05T07:09:04", ExtensionDate.toYearDashMonthDashDayLetterTHourColonMinuteColonSecond(date));
        // ViewModelFragmentBookingNew parses the day plus an "HH:mm" back.
        assertEquals(new Date(2024 - 1900, 2, 5, 7, 9), new SimpleDateFormat("dd/MM/yyyy HH:mm")
                .parse(ExtensionDate.toDaySlashMonthSlashYear(date) + " 07:09"));
        assertNull(ExtensionDate.toDaySlashMonthSlashYear(null));
        assertNull(ExtensionDate.toDaySlashMonthSlashYearAndHourColonMinute(null));
        assertNull(ExtensionDate.toYearDashMonthDashDayAndHourColonMinute(null));
        assertNull(ExtensionDate.toYearDashMonthDashDayLetterTHourColonMinuteColonSecond(null));
    }

    @Test
    public void parsesAndGivesNullForNullOrBadText() {
        assertEquals(new Date(2024 - 1900, 2, 5, 7, 9), ExtensionDate.fromDaySlashMonthSlashYearAndHourColonMinute("05/03/2024 07:09"));
        assertEquals(new Date(2024 - 1900, 2, 5), ExtensionDate.fromYearDashMonthDashDay("2024-03-05"));
        assertNull(ExtensionDate.fromDaySlashMonthSlashYearAndHourColonMinute(null));
        // Text that cannot be parsed yields null instead of an exception.
        assertNull(ExtensionDate.fromDaySlashMonthSlashYearAndHourColonMinute("x"));
    }

    @Test
    public void computesDaysAndTimes() {
        Date today = new Date();
        assertTrue(ExtensionDate.isAfterToday(ExtensionDate.addDays(today, 1)));
        assertFalse(ExtensionDate.isAfterToday(today));
        // Today with its time removed must not count as before today, so the start of the current
        // day still belongs to today.
        assertFalse(ExtensionDate.isBeforeToday(ExtensionDate.removeHour(today)));
        assertTrue(ExtensionDate.isBeforeToday(ExtensionDate.substractDays(today, 1)));
        // With a 30-day window, today plus 29 days is inside and today plus 30 is not, so the
        // bound is exclusive.
        assertTrue(ExtensionDate.isBeforeThisDays(ExtensionDate.addDays(today, 29), 30));
        assertFalse(ExtensionDate.isBeforeThisDays(ExtensionDate.addDays(today, 30), 30));
        assertEquals(new Date(2024 - 1900, 2, 5, 18, 30), ExtensionDate.setHour(date, "18:30"));
        // "10:15" minus "09:10" is 65 minutes, that is 3,900,000 ms; the later time is the first
        // argument.
        assertEquals(65 * 60000L, ExtensionDate.subtractTwoTimes("10:15", "09:10"));
        // 65 minutes splits into 1 h and 5 min; below one hour the hour part is left out.
        assertEquals("1 h 5 min", ExtensionDate.convertIntervalInMillisecondsToHumanReadable(65 * 60000L));
        assertEquals("5 min", ExtensionDate.convertIntervalInMillisecondsToHumanReadable(5 * 60000L));
    }
}
