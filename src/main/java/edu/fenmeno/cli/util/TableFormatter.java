package edu.fenmeno.cli.util;

import java.util.Arrays;
import java.util.Formatter;
import java.util.Properties;

/**
 * A utility class that can print tabular data in an aligned tabular
 * format.
 * 
 * 
 */
public class TableFormatter
{

    public static final String PRP_HGAP = "PRP_HGAP";

    private static final CellRenderer DEFAULT_RENDERER = new SimpleCellRenderer();
    private static final char UNDERLINE = '-';
    /**
     * The default gap between columns is two spaces; PRP_HGAP overrides it.
     */
    private int mPad = 2;

    public TableFormatter(Properties props)
    {
        /*
         * The supplied properties override the default horizontal gap padding value.
         */
        if (props.containsKey(PRP_HGAP))
        {
            // A non-numeric value makes the constructor throw NumberFormatException. A zero or
            // negative value leaves no gap, because the padding loop never runs.
            mPad = Integer.parseInt(props.getProperty(PRP_HGAP));
        }
    }

    /**
     * Format and print the specified table.
     * 
     * @param formatter
     *            used to print the table
     * @param data
     *            to print
     */
    public void printTable(Formatter formatter, Object[][] data)
    {
        printTable(formatter, null, data, null);
    }

    /**
     * Format and print the specified table.
     * 
     * @param formatter
     *            used to print the name-value table
     * @param header
     *            the column header values (if null, no header row is added)
     * @param data
     *            an array of rows, where each row's length must match the
     *            header (if specified)
     */
    public void printTable(Formatter formatter, String[] header, Object[][] data)
    {
        printTable(formatter, header, data, null);
    }

    /**
     * Format and print the specified table using the supplied
     * table cell renderers.
     *
     * @param formatter
     *      used to print the table
     * @param header
     *      the column header values.  If null, no header row is added.
     * @param data
     *      an array of rows, where each row's length must match the
     *      header (if specified)
     * @param cellRenderers
     *      Cell renderers for each column in the table.  If null, each cell is rendered
     *      using the objects toString() method.
     */
    public void printTable( Formatter formatter, String[] header, Object[][] data,  CellRenderer[] cellRenderers )
    {
        int numCols;
        if (header != null)
        {
            numCols = header.length;
        }
        else
        {
            // Without a header, the first row sets the column count, so data must hold at least
            // one row.
            numCols = data[0].length;
        }

        /*
         * Use the default renderer for any column without a renderer.
         */
        if( cellRenderers == null )
        {
            // A supplied array must have at least numCols entries. Its null entries are replaced
            // in place, so the caller's array is changed.
            cellRenderers = new CellRenderer[numCols];
        }

        for( int i = 0; i < cellRenderers.length; i++ )
        {
            if( cellRenderers[i] == null )
            {
                cellRenderers[i] = DEFAULT_RENDERER;
            }
        }

        /*
         * Calculate the maximum table columnWidths, which will be used for
         * formatting the entire table.
         */
        int numRows = data.length;
        int[] maxColWidths = new int[numCols];

        for (int colIdx = 0; colIdx < numCols; colIdx++)
        {
            Object[] colData = new Object[numRows];

            for (int rowIdx = 0; rowIdx < numRows; rowIdx++)
            {
                // Every row must have at least numCols cells.
                colData[rowIdx] = data[rowIdx][colIdx];
            }

            // Cells are rendered here for width and again when printed, so a renderer must return
            // the same string both times.
            int max = getMaxWidth(colData, cellRenderers[colIdx]);
            if (header != null)
            {
                // The width is the larger of the widest cell and the header text, so the header
                // and its underline always fit.
                if (max < header[colIdx].length())
                {
                    max = header[colIdx].length();
                }
            }

            // A non-last column needs a non-empty cell or header; a width of 0 gives "%-0s", which
            // Formatter rejects.
            maxColWidths[colIdx] = max;
        }

        /*
         * Build the formatter-specific string used to print the table.
         */
        StringBuilder formatStringBuilder = new StringBuilder();
        for (int colIdx = 0; colIdx < maxColWidths.length; colIdx++)
        {
            if (colIdx > 0)
            {
                for (int i = 0; i < mPad; i++)
                {
                    formatStringBuilder.append(" ");
                }
            }

            formatStringBuilder.append("%");
            // Explicit argument indexes bind each column to its array position.
            formatStringBuilder.append((colIdx + 1));
            formatStringBuilder.append("$");

            // The last column gets no width, so no trailing padding is printed. For example,
            // widths {3, 5} with pad 2 give "%1$-3s  %2$s" plus the line separator.
            if (colIdx < (maxColWidths.length - 1)) // don't left justify the last
                                                    // column
            {
                formatStringBuilder.append("-");
                formatStringBuilder.append(maxColWidths[colIdx]);
            }

            formatStringBuilder.append("s");
        }

        formatStringBuilder.append(CLIConstants.NEW_LINE);

        String formatString = formatStringBuilder.toString();

        /*
         * Print the header and rows using the generated format string.
         */
        if (header != null)
        {
            // The cast passes the array as the varargs list rather than as one argument.
            formatter.format(formatString, (Object[]) header);
            // The underline matches the header's length, not the column width. For example, "Name"
            // gets "----".
            formatter.format(formatString, (Object[]) getHeaderUnderline(header));
        }

        String[] rowStrs;
        for (Object[] rowData : data)
        {
            // Sized by the row, so a row may not have more cells than there are renderers.
            // Formatter ignores any arguments beyond those the format string indexes.
            rowStrs = new String[rowData.length];

            for (int colIdx = 0; colIdx < rowStrs.length; colIdx++)
            {
                CellRenderer r = cellRenderers[colIdx];
                rowStrs[colIdx] = r.render(rowData[colIdx]);
            }

            formatter.format(formatString, (Object[]) rowStrs);
        }

    }

    private String[] getHeaderUnderline(String[] header)
    {
        String[] underlines = new String[header.length];
        for (int i = 0; i < header.length; i++)
        {
            char[] charArr = new char[header[i].length()];
            Arrays.fill(charArr, UNDERLINE);
            underlines[i] = new String(charArr);
        }
        return underlines;
    }

    /**
     * Look through an array of objects to find the string with the greatest length
     * and return its length.
     *
     * @param oArr an array of objects
     * @param r a cell renderer that knows how to generate a string for an object
     * @return the max width 
     */
    private int getMaxWidth(Object[] oArr, CellRenderer r)
    {
        // Starts at 0, so an empty array or all-empty cells measure 0.
        int max = 0;
        for (Object o : oArr)
        {
            String s = r.render( o );
            if (s.length() > max)
            {
                max = s.length();
            }
        }

        return max;
    }
}
