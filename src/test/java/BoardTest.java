/*
 * Builds boards from rows of text, runs Board's matching, falling and room checks on them, and
 * compares the result as text again. board reads each string as one row, '.' as empty and a digit
 * as that 1-based tile index; rows writes the board back the same way, a line per row. The first
 * string's length sets the column count, so every string must be that long.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the game rests on: what is cleared, what falls, where a snake has room. */
public class BoardTest
{
  private static Board board(String... rows)
  {
    Board board = new Board(rows[0].length(), rows.length);
    for (int y = 0; y < rows.length; y++)
    {
      for (int x = 0; x < rows[y].length(); x++)
      {
        board.cells[x][y] = (byte) (rows[y].charAt(x) == '.' ? 0 : rows[y].charAt(x) - '0');
      }
    }
    return board;
  }

  private static String rows(Board board)
  {
    StringBuilder text = new StringBuilder();
    for (int y = 0; y < board.rows; y++)
    {
      for (int x = 0; x < board.columns; x++)
      {
        text.append(board.cells[x][y] == 0 ? '.' : (char) ('0' + board.cells[x][y]));
      }
      text.append('\n');
    }
    return text.toString();
  }

  @Test
  public void linesOfThreeGoWithTheirEqualNeighboursAndTheTilesAboveFall()
  {
    Board board = board(
        "3..2",
        "1.22",
        "1222",
        "1.31");

    board.findMatches();
    // The 2s make a line in row 2 and a line in column 3, and their neighbour at column 2, row 1
    // joins them: six cells; the 1s in column 0 add three, 9 in all.
    assertEquals(9, board.pendingCells.size());

    // Column 0 loses rows 1 to 3, so its top 3 falls to row 3; columns 2 and 3 keep only their
    // bottom tiles.
    board.commitRemovals();
    assertEquals(
        "....\n" +
        "....\n" +
        "....\n" +
        "3.31\n", rows(board));
  }

  @Test
  public void twoEqualTilesOrAMixedLineStay()
  {
    // No row or column holds three equal tiles in a line, so the neighbour pass has nothing to
    // start from.
    Board board = board(
        "11.",
        "2.2",
        "121");

    board.findMatches();
    assertEquals(0, board.pendingCells.size());
  }

  @Test
  public void aSnakeHasRoomOnlyOnEmptyCellsOfTheBoard()
  {
    Board board = board(
        "...",
        "...",
        "..1",
        "...");
    Snake snake = new Snake(0, 0, 128, 1, 3);

    assertTrue(board.placeSnake(snake, 1, 1));
    assertFalse(board.placeSnake(snake, 2 * SquareTiles.tileWidth, 0));
    // From row 2 the three parts need rows 2 to 4, and the board has only rows 0 to 3.
    assertFalse(board.placeSnake(snake, 0, 2 * SquareTiles.tileHeight));
    assertTrue(board.isFree(snake, 0, 3 * SquareTiles.tileHeight));
    // Column 3 lies past the board's three columns.
    assertFalse(board.isFree(snake, 3 * SquareTiles.tileWidth, 0));
  }
}
