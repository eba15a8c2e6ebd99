/*
 * Checks that each column is as wide as its widest cell plus the gap, and that the header is
 * underlined with dashes as long as the header. TimeRenderer must print both a Calendar and a Date
 * as a US short date and time.
 */
package edu.fenmeno.cli.util;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.Formatter;
import java.util.GregorianCalendar;
import java.util.Properties;

import org.junit.Test;

public class TableFormatterTest {

    private static final String NL = System.lineSeparator();

    @Test
    public void printsAlignedColumnsWithUnderlinedHeaderAndUsDates() {
        Properties props = new Properties();
        props.setProperty(TableFormatter.PRP_HGAP, "1");
        Calendar when = new GregorianCalendar(2024, Calendar.JANUARY, 2, 15, 4);
        Object[][] rows = { { "build", when, 7 }, { "x", when.getTime(), 1234 } };
        StringBuilder sb = new StringBuilder();

        new TableFormatter(props).printTable(new Formatter(sb), new String[] { "Step", "When", "N" }, rows,
                new CellRenderer[] { null, new TimeRenderer(), null });

        // The first column is "build" (5) plus gap 1, so it is 6 wide. The second is "1/2/24, 3:04
        // PM" (15) plus 1, so it is 16 wide. The last column gets no padding, and its underline
        // stays one dash.
        assertEquals("Step  When            N" + NL
                + "----  ----            -" + NL
                + "build 1/2/24, 3:04 PM 7" + NL
                + "x     1/2/24, 3:04 PM 1234" + NL, sb.toString());
    }
}
