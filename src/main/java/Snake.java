import javax.microedition.lcdui.Graphics;

public class Snake
{
  public int offsetX;
  public int offsetY;
  public int stepDelay;
  public int color;
  public int length;
  public SquareTiles parts [];

  /**
   * Parts are stacked down from the origin, each showing the next tile after color, so no snake is
   * all one tile: color 2 with three tiles gives 2, 3, 1.
   */
  public Snake(int x, int y, int stepDelay, int color, int length)
  {
    offsetX = x;
    offsetY = y;
    this.stepDelay = stepDelay;
    this.color = color;
    this.length = length;
    parts = new SquareTiles[length];

    for (int i = 0; i < length; i++)
    {
      parts[i] = new SquareTiles((color - 1 + i) % SquareTiles.tileCount + 1);
      parts[i].posY = i * SquareTiles.tileHeight;
    }
  }

  public Snake copy()
  {
    Snake snake = new Snake(offsetX, offsetY, stepDelay, color, length);

    for (int i = 0; i < length; i++)
    {
      snake.parts[i].posX = parts[i].posX;
      snake.parts[i].posY = parts[i].posY;
      snake.parts[i].tileIndex = parts[i].tileIndex;
    }

    return snake;
  }

  public void draw(Graphics graphics)
  {
    for (int i = 0; i < length; i++)
    {
      parts[i].draw(graphics);
    }
  }

  public void drawAt(Graphics graphics, int x, int y)
  {
    for (int i = 0; i < length; i++)
    {
      graphics.drawImage(SquareTiles.tiles[parts[i].tileIndex - 1], x + parts[i].posX, y + parts[i].posY, Graphics.LEFT | Graphics.TOP);
    }
  }

  /**
   * Clears the tail, the last part, from the screen; the snake is one part shorter until grow.
   */
  public void eraseTail(Graphics graphics)
  {
    parts[--length].clearCell(graphics);
  }

  /**
   * The origin falls stepDelay / 128 pixels: one at the starting delay of 128, eight at 1024.
   */
  public void advance()
  {
    offsetY += stepDelay / 128;
  }

  /**
   * Takes back the tail that eraseTail took off.
   */
  public void grow()
  {
    length++;
  }

  /**
   * The snake's colour follows its first part after the parts change tiles.
   */
  public void recolor()
  {
    color = parts[0].tileIndex;
  }
}
