/*
 * Shows one title image, loaded from GameCanvas.resources at the given offset, centred
 * horizontally at the top of a white canvas; key presses do nothing.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScreen extends Canvas {
   int imageX;
   int imageY;
   boolean ready;
   Image titleImage;

   public MenuScreen(int offset) {
      try {
         try {
            this.titleImage = ImageLoader.load(GameCanvas.resources, offset, true);
         } catch (Exception e) {
         }

         // A failed load leaves titleImage null, so getWidth throws here and the outer catch
         // leaves imageX at 0.
         this.imageX = (this.getWidth() - this.titleImage.getWidth()) / 2;
         this.ready = false;
      } catch (Exception e) {
      }

   }

   public void paint(Graphics g) {
      g.setColor(0xFFFFFF);
      g.fillRect(0, 0, this.getWidth(), this.getHeight());
      g.drawImage(this.titleImage, this.imageX, 0, Graphics.TOP | Graphics.LEFT);
   }

   public void keyPressed(int keyCode) {
   }
}
