/*
 * Renders Calendar and Date cells as short date-time text in US locale; other values use toString.
 */
package edu.fenmeno.cli.util;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeRenderer implements CellRenderer
{
    private DateFormat iv_df;

    public TimeRenderer()
    {
        int dateStyle = DateFormat.SHORT;
        int timeStyle = DateFormat.SHORT;
        iv_df = DateFormat.getDateTimeInstance( dateStyle, timeStyle, Locale.US );
    }

    @Override
    public String render( Object o ) 
    {
        // Calendar is converted through getTime so both types share one formatter; null falls
        // through to toString and throws.
        if( o instanceof Calendar )
        {
            Calendar c = (Calendar) o;
            return iv_df.format( c.getTime() );
        }
        else if( o instanceof Date )
        {
            Date d = (Date) o;
            return iv_df.format( d );
        }
        else
        {
            return o.toString();
        }
    }
}
