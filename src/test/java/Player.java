import java.io.File;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Main;

import static org.junit.Assert.fail;

/**
 * Starts Snakies in MicroEmulator's window, with empty record stores, and works it as a player
 * does: the commands the current screen shows, and the device's keys.
 */
class Player
{
  static final int UP = -1, DOWN = -2, RIGHT = -4, SELECT = -5;

  /** GameCanvas's states. */
  static final int IDLE = 0, MOVE = 1;

  static Snakies start()
  {
    deleteAll(new File(System.getProperty("user.home"), ".microemulator"));
    Main.main(new String[] {"--appclassloader", "system", "Snakies"});
    return menuShown(null);
  }

  /** Starts the MIDlet again in the running emulator. */
  static Snakies restart(Snakies old)
  {
    ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
    return menuShown(old);
  }

  private static Snakies menuShown(Snakies old)
  {
    waitFor("Snakies shows its menu", () -> MIDletBridge.getCurrentMIDlet() instanceof Snakies
        && MIDletBridge.getCurrentMIDlet() != old
        && ((Snakies) MIDletBridge.getCurrentMIDlet()).menuScreen == current()
        && current().isShown());
    return (Snakies) MIDletBridge.getCurrentMIDlet();
  }

  static Displayable current()
  {
    DisplayAccess access = MIDletBridge.getMIDletAccess().getDisplayAccess();
    return access == null ? null : access.getCurrent();
  }

  static Vector<String> labels(Displayable screen)
  {
    Vector<String> labels = new Vector<String>();
    for (Command command : commands(screen))
    {
      labels.add(command.getLabel());
    }
    return labels;
  }

  /** Chooses the current screen's command with this label, as its soft key menu does. */
  static void command(String label) throws InterruptedException
  {
    Displayable screen = current();
    for (Command command : commands(screen))
    {
      if (command.getLabel().equals(label))
      {
        MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(command, screen);
        settle();
        return;
      }
    }
    fail("no command " + label + " on " + screen + ", only " + labels(screen));
  }

  private static Vector<Command> commands(Displayable screen)
  {
    try
    {
      Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
      getCommands.setAccessible(true);
      return new Vector<Command>((Vector<Command>) getCommands.invoke(screen));
    }
    catch (ReflectiveOperationException e)
    {
      throw new AssertionError(e);
    }
  }

  static void key(int keyCode) throws InterruptedException
  {
    DisplayAccess access = MIDletBridge.getMIDletAccess().getDisplayAccess();
    access.keyPressed(keyCode);
    access.keyReleased(keyCode);
    settle();
  }

  /**
   * Waits until the emulator's event thread has handled what is queued, and what that queued in
   * turn, such as the screen a key shows.
   */
  private static void settle() throws InterruptedException
  {
    for (int round = 0; round < 2; round++)
    {
      CountDownLatch handled = new CountDownLatch(1);
      MIDletBridge.getMIDletAccess().getDisplayAccess().getDisplay().callSerially(handled::countDown);
      handled.await(10, TimeUnit.SECONDS);
    }
  }

  /** Chooses New Game and waits for the first snake to fall. */
  static GameCanvas newGame(Snakies snakies) throws InterruptedException
  {
    command("New Game");
    GameCanvas game = snakies.gameCanvas;
    waitFor("the game to run", () -> current() == game && game.state == MOVE && game.snake != null);
    return game;
  }

  /** Lays a tile under the spawn column, so that the next snake has no room and the game ends. */
  static void blockSpawnColumn(GameCanvas game)
  {
    game.board.cells[game.snake.offsetX / SquareTiles.tileWidth][3] = game.segments[2].tileIndex;
  }

  static void waitFor(String what, BooleanSupplier condition)
  {
    long end = System.currentTimeMillis() + 30000;
    while (!condition.getAsBoolean())
    {
      if (System.currentTimeMillis() > end)
      {
        fail("waited 30 s for " + what);
      }
      try
      {
        Thread.sleep(50);
      }
      catch (InterruptedException e)
      {
        throw new AssertionError(e);
      }
    }
  }

  private static void deleteAll(File file)
  {
    File children [] = file.listFiles();
    if (children != null)
    {
      for (File child : children)
      {
        deleteAll(child);
      }
    }
    file.delete();
  }
}
