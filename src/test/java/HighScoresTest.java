/*
 * Checks the high score table from the menu and after a game, with snakies shared and restarted as
 * in the other test classes. viewTable chooses High Scores, expects the game canvas itself to show
 * the table, and waits until its scroll offset reaches 0, once the table has scrolled in. With the
 * record stores emptied at start, the table holds five default names.
 */
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/** The high score table: jobs 4 and 5. */
public class HighScoresTest
{
  static Snakies snakies;

  @Before
  public void startSnakies()
  {
    snakies = (snakies == null) ? Player.start() : Player.restart(snakies);
  }

  private static void viewTable(GameCanvas game) throws InterruptedException
  {
    Player.command("High Scores");
    assertSame(game, Player.current());
    Player.waitFor("the table to scroll in", () -> game.scrollOffset == 0);
  }

  @Test
  public void tableFromTheMenuBeforeAnyGameLeadsBack() throws Exception
  {
    viewTable(snakies.gameCanvas);
    assertArrayEquals(new String[] {"AAA", "BBB", "CCC", "DDD", "EEE"}, snakies.gameCanvas.highScores.playerNames);

    Player.command("Menu");
    assertSame(snakies.menuScreen, Player.current());
  }

  @Test
  public void enteredNameStandsInTheTableOnceAndAfterARestart() throws Exception
  {
    GameCanvas game = Player.newGame(snakies);
    Player.blockSpawnColumn(game);
    Player.waitFor("the score form", () -> Player.current() == game.scoreForm);

    // The name goes into the form's field, and the table is then opened twice, so the second view
    // must not add it again.
    game.nameField.setString("ZED");
    viewTable(game);
    Player.command("Menu");
    viewTable(game);
    assertArrayEquals(new String[] {"ZED", "AAA", "BBB", "CCC", "DDD"}, game.highScores.playerNames);

    Player.command("Menu");
    // After a restart the table must still hold ZED first, read back from the record store.
    snakies = Player.restart(snakies);
    assertEquals("ZED", snakies.gameCanvas.highScores.playerNames[0]);
    assertEquals("AAA", snakies.gameCanvas.highScores.playerNames[1]);
  }
}
