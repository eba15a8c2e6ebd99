/*
 * Turns one table cell's value into the text printed for it.
 */
package edu.fenmeno.cli.util;

public interface CellRenderer
{
   public String render( Object o );
}
