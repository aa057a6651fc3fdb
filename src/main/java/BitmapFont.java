/*
 * Draws text from a bitmap font strip. The constructor loads the glyph image into a static field.
 * The static drawText then shows one 4 by 5 pixel glyph at a time through a clip rectangle, so an
 * instance must be built before any text is drawn.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BitmapFont
{
  public static final int glyphWidth = 4;
  public static final int glyphHeight = 5;
  public static final int letterRowOffset = 5;
  public static final int rowSpacing = 7;

  static Image fontImage;

  private int offset = 0;

  public BitmapFont()
  {
    try
    {
      fontImage = ImageLoader.load(GameCanvas.resources, GameCanvas.OFFSET_FONT_IMAGE, true);
    }
    catch (Exception ex)
    {
    }
  }

  public static void drawText(Graphics g, String text, int x, int y, int zeroPadding, boolean stroke)
  {
    try
    {
      String uCaseText = text.toUpperCase();

      int xs = x;

      //do the 0 padding, if any
      if (zeroPadding > 0 && uCaseText.length() < zeroPadding)
      {
        while (uCaseText.length() < zeroPadding)
        {
          uCaseText = "0" + uCaseText;
        }
      }

      byte[] firstChar = uCaseText.getBytes();

      for (int i = 0; i < firstChar.length; i++)
      {

        g.setClip(x, y, glyphWidth, glyphHeight);

        if (firstChar[i] >= 48 && firstChar[i] <= 58)
        {
          // The image is shifted left so that glyph column c - '0' lands inside the clip. For '3'
          // at i = 0 the image is drawn at xs - 12, which shows pixels 12 to 15.
          g.drawImage(fontImage, xs + (i - firstChar[i] + 48) * glyphWidth, y, Graphics.LEFT | Graphics.TOP);
        }
        else if (firstChar[i] >= 65 && firstChar[i] <= 72)
        {
          // A to H follow the digits and ':' in the first row, so 'A' is column 11; any other
          // character draws nothing but still advances x.
          g.drawImage(fontImage, xs + (i - firstChar[i] + 54) * glyphWidth, y, Graphics.LEFT | Graphics.TOP);
        }
        else if (firstChar[i] >= 73 && firstChar[i] <= 90)
        {
          g.drawImage(fontImage, xs + (i - firstChar[i] + 73) * glyphWidth, y - letterRowOffset, Graphics.LEFT | Graphics.TOP);
        }

        x += glyphWidth;
      }

      g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

    } // try
    catch (Exception ex)
    {}
  }
}
