/*
 * Runs the game's MIDlet lifecycle: one canvas is built on the first start and shown on each
 * start, pause and destroy mark it hidden, and vibration uses the display fetched at start.
 */
import javax.microedition.lcdui.Display;

import rz2.kamesh.raregems.GemsCanvas;
import rz2.kamesh.raregems.RareGems320;

public class RareGems208
extends RareGems320 {
    private GemsCanvas canvas;
    private Display display;

    public void startApp() {
        // Built once, so resuming keeps the same canvas.
        if (this.canvas == null) {
            this.canvas = new GemsCanvas(this);
            this.canvas.init();
        }
        this.display = Display.getDisplay(this);
        this.display.setCurrent(this.canvas);
    }

    public void pauseApp() {
        if (this.canvas != null) {
            this.canvas.hideNotify();
        }
    }

    public void destroyApp(boolean unconditional) {
        if (this.canvas != null) {
            this.canvas.hideNotify();
        }
    }

    /**
     * Only valid after startApp, which sets display.
     */
    public void vibra(int duration) {
        this.display.vibrate(duration);
    }
}
