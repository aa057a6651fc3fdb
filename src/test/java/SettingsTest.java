/*
 * Turns all three settings on, plays a game to its end while capturing standard output, and checks
 * the sound and vibration messages printed there. It then exits, restarts the MIDlet and expects
 * all three settings still selected, read back from the record store.
 */
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

/** Settings: job 8. */
public class SettingsTest
{
  @Test
  public void settingsDriveSoundAndVibrationAndAreKeptAcrossRestarts() throws Exception
  {
    Snakies snakies = Player.start();
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    PrintStream out = System.out;

    Player.command("Settings");
    // The flags are set on the group directly; choosing Back is what carries them to the game
    // canvas.
    snakies.settingsGroup.setSelectedFlags(new boolean[] {true, true, true});
    Player.command("Back");
    assertTrue(snakies.gameCanvas.professionalMode);

    // System.out is swapped only around the game and restored in finally, so a failed wait does
    // not keep capturing.
    System.setOut(new PrintStream(printed, true));
    try
    {
      GameCanvas game = Player.newGame(snakies);
      Player.blockSpawnColumn(game);
      Player.waitFor("the score form", () -> Player.current() == game.scoreForm);
    }
    finally
    {
      System.setOut(out);
    }
    assertTrue(printed.toString(), printed.toString().contains("Melody: plays"));
    assertTrue(printed.toString(), printed.toString().contains("Vibrator: vibrates for 500 ms"));

    Player.command("High Scores");
    Player.command("Menu");
    Player.command("Exit");
    Player.command("Yes");
    snakies = Player.restart(snakies);
    assertTrue(snakies.settingsGroup.isSelected(0));
    assertTrue(snakies.settingsGroup.isSelected(1));
    assertTrue(snakies.settingsGroup.isSelected(2));
  }
}
