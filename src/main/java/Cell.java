/**
 * Holds one board cell's column and row, as Board.findMatches lists them.
 */
public class Cell
{
  public int cellX;
  public int cellY;

  public Cell(int cellX, int cellY)
  {
    this.cellX = cellX;
    this.cellY = cellY;
  }
}
