/*
 * Shows a four-item help menu and handles its keys. Three items put their text into one shared
 * form and hand the display to it. The fourth switches the canvas to a key guide picture. While
 * that picture is shown, keys feed a six-key sequence that turns on cheat mode, after which select
 * opens a page of gameplay hints. paint chooses what to draw from the two showing flags, and
 * keyPressed changes those flags and selectedItem, then repaints.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.StringItem;

public class MenuCanvas extends Canvas
{

  /**
   * Raw key codes, compared directly with keyCode rather than through game actions.
   */
  public static final int selectKey = -4;
  public static final int backKey = -1;

  private static final int maxMenuIndex = 3;

  /**
   * Index into menuItems of the highlighted row; keyPressed wraps it so it stays within 0 to 3.
   */
  int selectedItem;

  int state;

  Snakies game;

  BitmapFont bitmapFont;

  Form aboutForm;
  StringItem textItem;
  Command okCommand;

  Font menuFont;

  String menuItems[] =
    {
    "Objective",
    "About",
    "Scoring",
    "Key Guide"
    };

  private static final String aboutText =
    "Name: Snakies MIDlet (DEMO).\n " +
    "Version: 1.0.\n " +
    "Build: 100.\n " +
    "Snakies is a column-like game. This MIDlet is copyrighted to Sample Studio 2002.\n" +
    "Web: www.samplestudio.example\n" +
    "Email: support@samplestudio.example" +
    "Warning: This computer program is protected by copyright law "
    + "and international treaties. Unauthorized reproduction or distribution "
    + "of this program or any portion of it may result in severe civil and "
    + "criminal penalties and will be prosecuted to the maximum extend "
    + "possible under the law.";

  private static final String objectiveText =
    "Column-like game, with pieces in the form of snakes.\n "+
    "You have to maneuver the movement of the snake until you land it in the "+
    "right place, making lines of three or more blocks "+
    "of identical pieces which they disappear, "+
    "and along with them all similar neighbouring pieces. The "+
    "goal is to make the highest score, and in ordrer to achieve "+
    "this you have to keep your game as clean as possible, "+
    "allowing more space for more coming snakies.";

  private static final String keyGuideText =
    "Move the piece:\n "+
    "(4) and (6): move the piece left and right.\n "+
    "(5) drop the piece.\n "+
    "(0) Pause/Resume the game.";

  private static final String scoringText =
    "On the first level: for each removed block you win 5 points. "+
    "As you advance in level this bonus will be increaed by 1 point "+
    "for each level; i.e. on the second level you "+
    "win 6 points for each block, on the third 7 points . . . etc.";

  /**
   * Set by menu item 3 and cleared by the back key. While it is set, keyPressed handles only back,
   * select and the cheat sequence.
   */
  boolean showingKeyGuide;
  boolean showingGameplayHelp;

  //used for cheat mode
  int cheatStep;

  int canvasHeight;
  int canvasWidth;

  public MenuCanvas(Snakies midlet)
  {
    this.game = midlet;

    bitmapFont = new BitmapFont();

    state = 0;
    showingKeyGuide = false;
    okCommand = new Command("Ok", Command.BACK, 1);
    menuFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);

    textItem = new StringItem("", "");
    aboutForm = new Form("");
    aboutForm.addCommand(okCommand);
    aboutForm.append(textItem);
    aboutForm.setCommandListener(midlet);
    bitmapFont = new BitmapFont();
    cheatStep = -1;
  }

  public void paint(Graphics g)
  {

    g.setColor(0xFFFFFF);

    canvasHeight = getHeight();
    canvasWidth = getWidth();

    g.fillRect(0, 0, canvasWidth, canvasHeight);
    g.setColor(0x000000);

    // This test comes before showingKeyGuide because the hints can only be reached from the key
    // guide, so both flags are true while the hints are shown.
    if (showingGameplayHelp)
    {
      bitmapFont.drawText(g, "During gameplay: ", 5, 10, 0, true);
      bitmapFont.drawText(g, "Use 1 go one level down", 5,
        20, 0, true);
      bitmapFont.drawText(g, "Use 7 go one level up", 5,
        30, 0, true);
      bitmapFont.drawText(g, "Use 9 Empty screen", 5,
        40, 0, true);
      bitmapFont.drawText(g, "Back", 0, canvasHeight -
        BitmapFont.glyphHeight, 0, true);
    }
    else if (showingKeyGuide)
    {
      try
      {
        // The key guide picture is loaded again on each repaint and is not kept in a field;
        // garbage is collected just before each load.
        System.gc();
        g.drawImage(ImageLoader.load(GameCanvas.resources,
          GameCanvas.OFFSET_KEY_GUIDE_IMAGE, true), 0, 0, Graphics.LEFT | Graphics.TOP);

        bitmapFont.drawText(g, "back", 0, canvasHeight -
          BitmapFont.glyphHeight, 0, true);

        if (GameCanvas.cheatMode)
        {
          // The label is five glyphs of 4 pixels each, so it starts 20 pixels from the right edge.
          bitmapFont.drawText(g, "Cheat", canvasWidth -
            5 * BitmapFont.glyphWidth, getHeight() -
            BitmapFont.glyphHeight, 0, false);
        }
      }
      catch (Exception ex)
      {}
    }
    else
    {
      String select = "select";

      g.setFont(menuFont);

      // The label is right-aligned: six letters of 4 pixels each put it 24 pixels from the right
      // edge.
      bitmapFont.drawText(g, select, getWidth() -
        select.length() * BitmapFont.glyphWidth,
        canvasHeight - BitmapFont.glyphHeight, 0, true);

      bitmapFont.drawText(g, "back", 0, canvasHeight -
        BitmapFont.glyphHeight, 0, true);

      for (int i = 0; i < menuItems.length; i++)
      {
        drawMenuItem(g, i);
      }

    }
  }

  /**
   * Row itemCnt is drawn at (itemCnt + 1) * font height, which leaves the top row empty. The
   * selected row is inverted, with white text on black, and each label is centred horizontally.
   */
  public void drawMenuItem(Graphics g, int itemCnt)
  {
    if (itemCnt == selectedItem)
    {
      g.setColor(0x000000);
    }
    else
    {
      g.setColor(0xFFFFFF);
    }
    g.fillRect(0, (itemCnt + 1) * menuFont.getHeight(), canvasWidth, menuFont.getHeight());

    if (itemCnt == selectedItem)
    {
      g.setColor(0xFFFFFF);
    }
    else
    {
      g.setColor(0x000000);
    }
    g.drawString(menuItems[itemCnt], (getWidth() - menuFont.stringWidth(menuItems[itemCnt])) / 2,
      (itemCnt + 1) * menuFont.getHeight(), Graphics.LEFT | Graphics.TOP);
  }

  public void keyPressed(int keyCode)
  {

    if (showingKeyGuide)
    {
      if (keyCode == backKey)
      {
        showingKeyGuide = false;
        showingGameplayHelp = false;
        repaint();
      }

      if (keyCode == selectKey && GameCanvas.cheatMode)
      {
        showingGameplayHelp = true;
        repaint();
      }

      // Tracks the key sequence 9, 4, 7, 6, 8, 7, with cheatStep equal to the number of keys
      // matched so far minus one. A wrong key drops back to -1 without being counted itself. So
      // after 9, 9, 4 the second 9 resets the count and the 4 is ignored.
      switch (cheatStep)
      {
        case -1:
          if (keyCode == KEY_NUM9)
            cheatStep++;
          break;
        case 0:
          if (keyCode == KEY_NUM4)
            cheatStep++;
          else
            cheatStep = -1;
          break;
        case 1:
          if (keyCode == KEY_NUM7)
            cheatStep++;
          else
            cheatStep = -1;
          break;
        case 2:
          if (keyCode == KEY_NUM6)
            cheatStep++;
          else
            cheatStep = -1;
          break;
        case 3:
          if (keyCode == KEY_NUM8)
            cheatStep++;
          else
            cheatStep = -1;
          break;
        // After success cheatStep stays at 4. Each further 7 sets cheat mode again, and any other
        // key resets the count.
        case 4:
          if (keyCode == KEY_NUM7)
          {
            GameCanvas.cheatMode = true;
            repaint();
          }
          else
            cheatStep = -1;
          break;
      }

      // Menu movement and selection are skipped while the key guide is shown.
      return;
    }

    // Items 0 to 2 reuse the single form, replacing its text and title before showing it. Its Ok
    // command goes to the midlet, which is the form's listener.
    if (keyCode == selectKey)
    {
      switch (selectedItem)
      {
        case 0:
          System.gc();
          textItem.setText(objectiveText);
          aboutForm.setTitle("Objective");
          game.display.setCurrent(aboutForm);
          break;
        case 1:
          System.gc();

          textItem.setText(aboutText);

          aboutForm.setTitle("About");

          game.display.setCurrent(aboutForm);

          break;
        case 2:
          System.gc();
          textItem.setText(scoringText);

          aboutForm.setTitle("Scoring");

          game.display.setCurrent(aboutForm);

          break;

        case 3:
          showingKeyGuide = true;
          repaint();
          break;
      }

    } // if SELECT key

    // Back hands the display to the game's menu screen and skips the movement handling below.
    if (keyCode == backKey)
    {
      game.display.setCurrent(game.menuScreen);

      return;
    }

    switch (getGameAction(keyCode))
    {
      case UP:
        selectedItem--;

        // Movement wraps around: UP from row 0 goes to row 3, and DOWN from row 3 goes back to row
        // 0.
        if (selectedItem < 0)
          selectedItem = menuItems.length - 1;

        repaint();

        break;
      case DOWN:
        selectedItem++;

        if (selectedItem == menuItems.length)
        {
          selectedItem = 0;
        }
        repaint();
        break;
    }
  }
}
