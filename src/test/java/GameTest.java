/*
 * Plays games through Player and checks falling, turning, landing, clearing, pausing, the menu
 * during a game and the end of a game. The static snakies is shared by the class: the first
 * @Before starts the MIDlet and later ones restart it in the same emulator, so each test begins at
 * the menu. Tests read segments and board cells directly and lay tiles while the snake falls, so
 * each step waits on a position or state, not a time. row and column turn a part's pixel position
 * into a board cell by integer division.
 */
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** A game and its commands: jobs 2 and 3. */
public class GameTest
{
  static Snakies snakies;

  @Before
  public void startSnakies()
  {
    snakies = (snakies == null) ? Player.start() : Player.restart(snakies);
  }

  private static int row(SquareTiles part)
  {
    return part.posY / SquareTiles.tileHeight;
  }

  private static int column(SquareTiles part)
  {
    return part.posX / SquareTiles.tileWidth;
  }

  @Test
  public void snakeFallsTurnsLandsClearsALineAndPauses() throws Exception
  {
    GameCanvas game = Player.newGame(snakies);
    Snake landing = game.snake, next = game.nextSnake;
    SquareTiles head = game.segments[0];
    byte tail = game.segments[2].tileIndex, middle = game.segments[1].tileIndex, front = head.tileIndex;
    int spawnColumn = column(head);

    assertEquals(3, game.snake.length);
    Player.waitFor("the snake to fall a cell", () -> row(head) == 1);
    // Key 4 moves the falling snake one column left, as the wait below expects.
    Player.key('4');
    Player.waitFor("the snake to turn left", () -> column(head) == spawnColumn - 1);
    Player.key(Player.DOWN);
    Player.waitFor("the snake to fall again", () -> row(head) == 2);

    // It lands on the tile in row 6, and its head makes a line of three in row 5.
    game.board.cells[spawnColumn - 1][6] = tail;
    game.board.cells[spawnColumn][5] = front;
    game.board.cells[spawnColumn + 1][5] = front;
    Player.waitFor("the next snake", () -> game.snake != landing);

    assertEquals(15, game.score);
    // The head, landing in row 5, joins the two laid tiles beside it in a line of three; the
    // middle and tail above it then fall a cell each, leaving row 3 empty.
    assertEquals(0, game.board.cells[spawnColumn][5]);
    assertEquals(0, game.board.cells[spawnColumn + 1][5]);
    assertEquals(middle, game.board.cells[spawnColumn - 1][5]);
    assertEquals(tail, game.board.cells[spawnColumn - 1][4]);
    assertEquals(0, game.board.cells[spawnColumn - 1][3]);
    // The snake that was shown as next becomes the falling one, tile for tile.
    for (int i = 0; i < 3; i++)
    {
      assertEquals(next.parts[i].tileIndex, game.snake.parts[i].tileIndex);
    }

    // Key 0 toggles the pause: it pauses here, resumes below, and the last press pauses again.
    Player.key('0');
    Player.waitFor("the pause", () -> game.state == Player.IDLE);
    int pausedAt = game.segments[0].posY;
    // Two seconds with an unchanged head position show that a paused snake does not fall.
    Thread.sleep(2000);
    assertEquals(pausedAt, game.segments[0].posY);
    Player.key('0');
    Player.waitFor("the snake to fall on", () -> game.segments[0].posY > pausedAt);
    Player.key('0');
  }

  @Test
  public void selectKeyLeavesTheBoardAsTheSnakeStands() throws Exception
  {
    GameCanvas game = Player.newGame(snakies);

    Player.waitFor("the snake on the board", () -> row(game.segments[2]) == 1);
    // Select, 5, Select between two steps; afterwards the board must hold a tile exactly where
    // each of the three segments stands and nowhere else.
    Player.key(Player.SELECT);
    Player.key('5');
    Player.key(Player.SELECT);
    int row = row(game.segments[0]);
    Player.waitFor("a step", () -> row(game.segments[0]) == row + 1);
    Player.key('0');
    Player.waitFor("the pause", () -> game.state == Player.IDLE);

    for (int x = 0; x < game.board.columns; x++)
    {
      for (int y = 0; y < game.board.rows; y++)
      {
        boolean segment = false;
        for (int i = 0; i < 3; i++)
        {
          segment |= column(game.segments[i]) == x && row(game.segments[i]) == y;
        }
        assertEquals("cell " + x + ", " + y, segment, game.board.cells[x][y] != 0);
      }
    }
  }

  @Test
  public void snakeBlockedAsItEntersLandsAndTheGameEnds() throws Exception
  {
    GameCanvas game = Player.newGame(snakies);
    Snake first = game.snake;
    int spawnColumn = column(game.segments[0]);

    // The first snake lands on this tile in the spawn column, filling the cells above it.
    game.board.cells[spawnColumn][6] = 1;
    Player.waitFor("the next snake", () -> game.snake != first);
    // Its tail is still above the board when it turns into the tile beside it.
    game.board.cells[spawnColumn + 1][0] = 1;
    // Key 6 turns the next snake right into the laid tile while it is still entering, which must
    // end the game.
    Player.key('6');
    Player.waitFor("the score form", () -> Player.current() == game.scoreForm);
  }

  @Test
  public void menuGiveUpAndResumeDuringAGame() throws Exception
  {
    GameCanvas game = Player.newGame(snakies);

    // While a game runs, the menu offers Resume in place of New Game.
    Player.command("Menu");
    assertSame(snakies.menuScreen, Player.current());
    assertTrue(Player.labels(snakies.menuScreen).contains("Resume"));
    assertFalse(Player.labels(snakies.menuScreen).contains("New Game"));

    Player.command("Resume");
    assertSame(game, Player.current());

    Player.key('0');
    Player.waitFor("the pause", () -> game.state == Player.IDLE);
    Player.command("Menu");
    // Give up is chosen from a paused game, and the menu gets New Game and High Scores back.
    Player.command("Give up");
    assertSame(snakies.menuScreen, Player.current());
    assertTrue(Player.labels(snakies.menuScreen).contains("New Game"));
    assertTrue(Player.labels(snakies.menuScreen).contains("High Scores"));
    assertFalse(Player.labels(snakies.menuScreen).contains("Resume"));
  }

  @Test
  public void everyGameEndsWithTheScoreForm() throws Exception
  {
    // Two games in a row check that the path to the score form works again after the table and the
    // menu.
    for (int game = 1; game <= 2; game++)
    {
      GameCanvas canvas = Player.newGame(snakies);

      Player.blockSpawnColumn(canvas);
      Player.waitFor("the score form of game " + game, () -> Player.current() == canvas.scoreForm);
      // A blocked spawn column ends the game with no points, so the title carries 0.
      assertEquals("New High Score(0)", canvas.scoreForm.getTitle());

      // From the score form, High Scores then Menu leads back to the menu for the next round.
      Player.command("High Scores");
      Player.command("Menu");
    }
  }
}
