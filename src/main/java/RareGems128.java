import javax.microedition.lcdui.Display;

import rz2.kamesh.raregems.GemsCanvas;
import rz2.kamesh.raregems.RareGems320;

public class RareGems128 extends RareGems320
{
   private GemsCanvas gameCanvas;
   private Display display;

   public void startApp()
   {
     //Criar o objeto GemsCanvas
     if (gameCanvas==null)
     {
       // startApp also runs after each pause, so the canvas is built only once and keeps its
       // state.
       gameCanvas = new GemsCanvas(this); 
       gameCanvas.init();
     }
     //adicionar o display
     display=Display.getDisplay(this);
     display.setCurrent(gameCanvas);
   }


   public void pauseApp()
   {
    if (gameCanvas != null)
     gameCanvas.hideNotify();
   }


   public void destroyApp(boolean unconditional)
   {
     if (gameCanvas != null)
     gameCanvas.hideNotify();
   }
   
   /**
    * Make the host device vibrate for a specified duration.
    * @param time vibration length in ms.
    */
   public void vibra(int time)
   {
     // Requires startApp to have run first, since display is only set there.
     display.vibrate(time);
   }
}
