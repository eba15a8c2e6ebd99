/*
 * Renders via toString, so a null cell throws NullPointerException.
 */
package edu.fenmeno.cli.util;

class SimpleCellRenderer implements CellRenderer {
   
   @Override
   public String render(Object o) {
       return o.toString();
   }
}
