package com.lanretro.itools.javax.swing;

import java.awt.Dimension;

/**
 * Its a danumy class for separator in the tool-bar. It occupies some part 
 * of the tool-bar preventing buttons be place on it.
 */

public class JToolBarSeparator extends java.awt.Component
{
     /**
      * Minimum, maximum and preferred sizes are all 10 by 5, so a layout can neither stretch nor
      * shrink it.
      */
     public Dimension getMinimumSize ()
     {
          return new Dimension (10, 5);
     }
     public Dimension getMaximumSize ()
     {
          return new Dimension (10, 5);
     }
     public Dimension getPreferredSize ( )
     {
          return new Dimension (10, 5);
     }
}
