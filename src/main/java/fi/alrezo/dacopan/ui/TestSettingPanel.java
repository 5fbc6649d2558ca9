/*
 * Opens a SettingsPanel alone in a packed window, so it can be tried out by hand.
 */
package fi.alrezo.dacopan.ui;

import javax.swing.JFrame;

public class TestSettingPanel
{
  public static void main( String args[] )
  {
    JFrame frame = new JFrame( "Select variables and fields" );
    SettingsPanel panel = new SettingsPanel();
    frame.getContentPane().add( panel );
    frame.pack();
    frame.show();
  }

}
