/*
 * Creates and initializes one GemsCanvas on first start, shows it on every start, calls its
 * hideNotify on pause or destroy, and offers vibration through the display.
 */
package rz2.kamesh.raregems;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class RareGems320 extends MIDlet {

  private GemsCanvas screen;
  private Display display;

  public void startApp() {
    // startApp can run again after a pause, so the canvas is built only once and keeps its state.
    if (screen == null) {
      screen = new GemsCanvas(this);
      screen.init();
    }
    
    // vibra uses this field, so it works only after startApp has run.
    display = Display.getDisplay(this);
    display.setCurrent(screen);
  }

  public void pauseApp() {
    if (screen != null)
      screen.hideNotify();
  }

  public void destroyApp(boolean flag) {
    if (screen != null)
      screen.hideNotify();
  }

  public void vibra(int length) {
    display.vibrate(length);
  }
}
