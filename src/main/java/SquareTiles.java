/*
 * Cuts a sheet of 7-pixel square tiles into a shared static array and draws them. Tiles can be
 * drawn through instances, which hold a tile index and a pixel position, or through the static
 * drawTile at grid coordinates. loadTiles must run before any drawing, and tile indexes start at
 * 1.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SquareTiles
{
  public static final String[] tileImagePaths = {"/square7x7.png"};

  public static final int tileSize = 7;
  public static int tileWidth = 7; //tileSize
  public static int tileHeight = 7; //tileSize
  public static int tileCount = 20;
  static Image[] tiles = new Image[tileCount];

  int posX;
  int posY;

  byte tileIndex;

  public SquareTiles(int index)
  {
    tileIndex = (byte) index;
  }

  public static void loadTiles()
  {
    try
    {
      Image tileImages = null;

      switch (tileWidth)
      {
        case tileSize: tileImages = ImageLoader.load(GameCanvas.resources, GameCanvas.OFFSET_TILE_IMAGE, true); break;
      }

      int startX = 0;
      int startY = 0;

      System.gc();

      int tileCnt = 0;

      // Tiles are read left to right, then top to bottom, 8 pixels apart. With a 63-pixel-wide
      // sheet, crops start at x = 0, 8, …, 56; startX then reaches 64, and the next row starts 8
      // pixels lower.
      do
      {
        tiles[tileCnt++] = ImageLoader.cropImage(tileImages, startX, startY, tileWidth, tileHeight);

        //tiles are separated by a 1 pixel margin
        startX += tileWidth + 1;

        //new row, if needed
        if (startX > tileImages.getWidth())
        {
          startX = 0;
          startY += tileHeight + 1;
        }

      } while (startY < tileImages.getHeight());

      // tileCount is set to the number of tiles actually cut.
      tileCount = tileCnt;

      System.gc();
    }
    catch (Exception ex)
    {}
  }

  public void draw(Graphics graphics)
  {
    graphics.setColor(0x000000);
    graphics.drawImage(tiles[tileIndex - 1], posX, posY, Graphics.LEFT | Graphics.TOP);
  }

  public void clearCell(Graphics graphics)
  {
    graphics.setColor(0xFFFFFF);
    graphics.fillRect(posX, posY, tileWidth, tileHeight);
  }

  public static void drawTile(Graphics graphics, int screenX, int screenY, int index)
  {
    try
    {
      graphics.setColor(0xFFFFFF);

      // Grid cell (3, 2) maps to pixel (21, 14). The cell is filled white first, so any
      // transparent pixels of the tile show white.
      graphics.fillRect(screenX * tileWidth, screenY * tileHeight, tileWidth, tileHeight);

      graphics.drawImage(tiles[index - 1], screenX * tileWidth, screenY * tileHeight, Graphics.LEFT | Graphics.TOP);
    }
    catch (Exception ex)
    {}
  }
}
