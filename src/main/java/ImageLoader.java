import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class ImageLoader
{
  /**
   * Reads one image packed in data at offset: a width byte, a height byte, then width x height
   * one-bit pixels, row by row, highest bit first, 1 black and 0 white.
   */
  public static Image load(byte data [], int offset, boolean mutable)
  {
    int width = data[offset] & 0xFF;
    int height = data[offset + 1] & 0xFF;
    int pixels [] = new int[width * height];

    for (int i = 0; i < pixels.length; i++)
    {
      int bit = (data[offset + 2 + i / 8] >> (7 - i % 8)) & 1;

      pixels[i] = (bit == 1) ? 0xFF000000 : 0xFFFFFFFF;
    }

    Image image = Image.createImage(width, height);
    Graphics graphics = image.getGraphics();

    graphics.drawRGB(pixels, 0, width, 0, 0, width, height, false);

    return mutable ? image : Image.createImage(image);
  }

  public static Image cropImage(Image image, int x, int y, int width, int height)
  {
    return Image.createImage(image, x, y, width, height, Sprite.TRANS_NONE);
  }
}
