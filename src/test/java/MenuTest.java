/*
 * Checks the menu screen at start, the tiles cut from the game's data, the help screens and the
 * exit warning, restarting the MIDlet before each test as the other classes do. tileRow reads one
 * pixel row of a tile image and writes '#' for black and '.' for anything else, so a row of the
 * one-bit sheet compares as text.
 */
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The menu screen and the screens it leads to without a game: jobs 1, 6 and 9. */
public class MenuTest
{
  static Snakies snakies;

  @Before
  public void startSnakies()
  {
    snakies = (snakies == null) ? Player.start() : Player.restart(snakies);
  }

  @Test
  public void startShowsTheMenuScreenWithItsImageAndFiveCommands()
  {
    MenuScreen menu = (MenuScreen) Player.current();

    // A failed title load leaves titleImage null, and this line throws.
    assertEquals(104, menu.titleImage.getWidth());
    assertEquals(5, Player.labels(menu).size());
    assertTrue(Player.labels(menu).containsAll(Arrays.asList("Exit", "New Game", "High Scores", "Help. .", "Settings")));
  }

  @Test
  public void threeTilesAreCutFromTheOneBitSheetInData()
  {
    assertEquals(3, SquareTiles.tileCount);
    // Row 3 of tile 0 is all black, tile 1 is black only at its edges, and row 0 of tile 2
    // alternates starting with white; each string has seven characters, so the tiles must be seven
    // pixels wide.
    assertEquals("solid", "#######", tileRow(0, 3));
    assertEquals("outline", "#.....#", tileRow(1, 3));
    assertEquals("checker", ".#.#.#.", tileRow(2, 0));
  }

  private static String tileRow(int tile, int y)
  {
    int pixels [] = new int[SquareTiles.tileWidth];
    SquareTiles.tiles[tile].getRGB(pixels, 0, pixels.length, 0, y, pixels.length, 1);
    StringBuilder row = new StringBuilder();
    for (int pixel : pixels)
    {
      // Only the low 24 bits are compared, so the alpha byte has no effect.
      row.append((pixel & 0xFFFFFF) == 0 ? '#' : '.');
    }
    return row.toString();
  }

  @Test
  public void helpOpensEachTextAndTheKeyGuideAndLeadsBack() throws Exception
  {
    Player.command("Help. .");
    assertSame(snakies.helpScreen, Player.current());

    Player.key(Player.RIGHT);
    assertEquals("Objective", Player.current().getTitle());
    Player.command("Ok");
    assertSame(snakies.helpScreen, Player.current());

    Player.key(Player.DOWN);
    Player.key(Player.RIGHT);
    assertEquals("About", Player.current().getTitle());
    Player.command("Ok");

    // The selection stays on About after Ok, so two more DOWNs reach the key guide, the fourth
    // entry.
    Player.key(Player.DOWN);
    Player.key(Player.DOWN);
    Player.key(Player.RIGHT);
    assertTrue(snakies.helpScreen.showingKeyGuide);
    // UP leaves the key guide but stays on the help screen; a second UP returns to the menu.
    Player.key(Player.UP);
    assertFalse(snakies.helpScreen.showingKeyGuide);
    assertSame(snakies.helpScreen, Player.current());

    Player.key(Player.UP);
    assertSame(snakies.menuScreen, Player.current());
  }

  @Test
  public void exitWarnsAndItsOtherCommandReturnsToTheMenu() throws Exception
  {
    Player.command("Exit");
    assertEquals("Warning!", Player.current().getTitle());

    // The warning's other command has an empty label.
    Player.command("");
    assertSame(snakies.menuScreen, Player.current());
  }

  @Test
  public void exitYesEndsTheMidlet() throws Exception
  {
    Player.command("Exit");
    Player.command("Yes");

    // The MIDlet has ended once the emulator no longer reports Snakies as current.
    Player.waitFor("Snakies to end", () -> !(MIDletBridge.getCurrentMIDlet() instanceof Snakies));
  }
}
