/*
 * Opens the key guide with three downs and a right, types the digit sequence there, and expects
 * cheat mode to be on and the same right key to reach the gameplay help. In a new game, 7 and 1
 * then move the level up and down, and 9 clears a tile the test laid. A blocked spawn column ends
 * the game; the canvas stays current, without a Give up command.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Cheat mode, turned on in the key guide: job 7. */
public class CheatTest
{
  @Test
  public void cheatSequenceOnTheKeyGuideGivesTheCheatKeysAndNoScoreForm() throws Exception
  {
    Snakies snakies = Player.start();
    MenuCanvas help = snakies.helpScreen;

    Player.command("Help. .");
    for (int i = 0; i < 3; i++)
    {
      Player.key(Player.DOWN);
    }
    Player.key(Player.RIGHT);
    assertTrue(help.showingKeyGuide);
    Player.key(Player.RIGHT);
    assertFalse(help.showingGameplayHelp);

    for (char key : "947687".toCharArray())
    {
      Player.key(key);
    }
    assertTrue(GameCanvas.cheatMode);
    Player.key(Player.RIGHT);
    assertTrue(help.showingGameplayHelp);
    Player.key(Player.UP);
    Player.key(Player.UP);

    GameCanvas game = Player.newGame(snakies);
    Player.key('7');
    assertEquals(2, game.level);
    Player.key('1');
    assertEquals(1, game.level);
    // A tile laid by hand in column 0, row 10, so the effect of key 9 shows in one cell.
    game.board.cells[0][10] = 1;
    Player.key('9');
    assertEquals(0, game.board.cells[0][10]);

    Player.blockSpawnColumn(game);
    Player.waitFor("the game to end", () -> !game.firstRender && game.state == Player.IDLE);
    assertSame(game, Player.current());
    assertFalse(Player.labels(game).contains("Give up"));
  }
}
