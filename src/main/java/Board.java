import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Board
{
  public int columns;
  public int rows;

  /**
   * One byte a cell, indexed [column][row]: 0 is empty, anything else is a 1-based tile index.
   */
  public byte cells [][];

  /**
   * The cells the last findMatches found, kept after commitRemovals for the score and the ring
   * animation.
   */
  public Vector pendingCells = new Vector();

  public Board(int columns, int rows)
  {
    this.columns = columns;
    this.rows = rows;
    cells = new byte[columns][rows];
  }

  public boolean isInBounds(int column, int row)
  {
    return column >= 0 && column < columns && row >= 0 && row < rows;
  }

  public void reset()
  {
    for (int x = 0; x < columns; x++)
    {
      for (int y = 0; y < rows; y++)
      {
        cells[x][y] = 0;
      }
    }
  }

  public void draw(Graphics graphics)
  {
    for (int x = 0; x < columns; x++)
    {
      for (int y = 0; y < rows; y++)
      {
        if (cells[x][y] == 0)
        {
          graphics.setColor(0xFFFFFF);
          graphics.fillRect(x * SquareTiles.tileWidth, y * SquareTiles.tileHeight, SquareTiles.tileWidth, SquareTiles.tileHeight);
        }
        else
        {
          SquareTiles.drawTile(graphics, x, y, cells[x][y]);
        }
      }
    }
  }

  /**
   * Collects every cell of a row or column line of three or more equal tiles, then every equal
   * tile joined to those up, down, left or right, each cell once.
   */
  public void findMatches()
  {
    pendingCells.removeAllElements();

    boolean found [][] = new boolean[columns][rows];

    for (int x = 0; x < columns; x++)
    {
      for (int y = 0; y < rows; y++)
      {
        byte tile = cells[x][y];

        if (tile == 0)
        {
          continue;
        }

        // A longer line is found as several overlapping lines of three.
        if (x + 2 < columns && cells[x + 1][y] == tile && cells[x + 2][y] == tile)
        {
          for (int i = 0; i < 3; i++)
          {
            addMatch(found, x + i, y, tile);
          }
        }

        if (y + 2 < rows && cells[x][y + 1] == tile && cells[x][y + 2] == tile)
        {
          for (int i = 0; i < 3; i++)
          {
            addMatch(found, x, y + i, tile);
          }
        }
      }
    }

    // The list grows while it is read, so neighbours of neighbours are reached too.
    for (int i = 0; i < pendingCells.size(); i++)
    {
      Cell cell = (Cell) pendingCells.elementAt(i);
      byte tile = cells[cell.cellX][cell.cellY];

      addMatch(found, cell.cellX, cell.cellY - 1, tile);
      addMatch(found, cell.cellX, cell.cellY + 1, tile);
      addMatch(found, cell.cellX - 1, cell.cellY, tile);
      addMatch(found, cell.cellX + 1, cell.cellY, tile);
    }
  }

  private void addMatch(boolean found [][], int x, int y, byte tile)
  {
    if (isInBounds(x, y) && !found[x][y] && cells[x][y] == tile)
    {
      found[x][y] = true;
      pendingCells.addElement(new Cell(x, y));
    }
  }

  /**
   * Empties the found cells; the tiles above each one fall a cell down its column.
   */
  public void commitRemovals()
  {
    boolean removed [][] = new boolean[columns][rows];

    for (int i = 0; i < pendingCells.size(); i++)
    {
      Cell cell = (Cell) pendingCells.elementAt(i);

      removed[cell.cellX][cell.cellY] = true;
    }

    for (int x = 0; x < columns; x++)
    {
      // Top down, so a fall only moves cells above the next removed one, which stays in place.
      for (int y = 0; y < rows; y++)
      {
        if (removed[x][y])
        {
          for (int k = y; k > 0; k--)
          {
            cells[x][k] = cells[x][k - 1];
          }

          cells[x][0] = 0;
        }
      }
    }
  }

  /**
   * Whether the cell under pixel x, y is on the board and empty.
   */
  public boolean isFree(Snake snake, int x, int y)
  {
    int column = x / SquareTiles.tileWidth;
    int row = y / SquareTiles.tileHeight;

    return isInBounds(column, row) && cells[column][row] == 0;
  }

  /**
   * Whether the snake has room from the cell under pixel x, y down as far as it is long.
   */
  public boolean placeSnake(Snake snake, int x, int y)
  {
    for (int i = 0; i < snake.length; i++)
    {
      if (!isFree(snake, x, y + i * SquareTiles.tileHeight))
      {
        return false;
      }
    }

    return true;
  }
}
