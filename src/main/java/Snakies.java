/*
 * Application entry point: it creates the game canvas, the title menu, the help screen and the
 * settings form, wires up every Command and shows the menu. commandAction picks the action by the
 * label of the chosen Command, switching screens or calling into GameCanvas. setGameCommands and
 * setMenuCommands swap the commands on the menu and canvas between an active game and no game;
 * GameCanvas calls setMenuCommands itself on game over.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

public class Snakies extends MIDlet implements CommandListener {

    Display display;
    StringItem infoItem, statusItem;
    MenuScreen menuScreen;
    OptionsStore optionsStore;
    GameCanvas gameCanvas;
    Form settingsForm;
    ChoiceGroup settingsGroup;
    Command exitCommand,
            giveUpCommand,
            newGameCommand,
            quitCommand,
            settingsCommand,
            helpCommand,
            highScoresCommand,
            backCommand,
            yesCommand,
            okCommand,
            menuCommand,
            resumeCommand;
    Form exitForm;
    MenuCanvas helpScreen;

    /**
     * Options are saved before the display is released and the app ends.
     */
    protected void destroyApp(boolean unconditional) {
        optionsStore.save();
        display.setCurrent(null);
        notifyDestroyed();
    }

    protected void pauseApp() {
    }

    /**
     * The canvas is created first because it reads the resource file; OptionsStore loads into the
     * canvas before the settings checkboxes are set from its flags. The menu and help screens are
     * each built twice, and the later objects replace the earlier ones.
     */
    protected void startApp() {
        try {
            System.gc();
            gameCanvas = new GameCanvas(this);
            menuScreen = new MenuScreen(GameCanvas.OFFSET_MENU_IMAGE);
            display = Display.getDisplay(this);
            display.setCurrent(menuScreen);
            optionsStore = new OptionsStore(gameCanvas);
            optionsStore.load();
            helpScreen = new MenuCanvas(this);
            exitCommand = new Command("Exit", Command.SCREEN, 2);
            giveUpCommand = new Command("Give up", Command.SCREEN, 1);
            newGameCommand = new Command("New Game", Command.SCREEN, 0);
            highScoresCommand = new Command("High Scores", Command.SCREEN, 3);
            helpCommand = new Command("Help. .", Command.BACK, 1);
            settingsCommand = new Command("Settings", Command.SCREEN, 2);
            backCommand = new Command("Back", Command.BACK, 1);
            yesCommand = new Command("Yes", Command.SCREEN, 1);
            // Its empty label is what the "" branch of commandAction checks for, so choosing it on
            // the exit warning returns to the menu.
            okCommand = new Command("", Command.BACK, 0);
            menuCommand = new Command("Menu", Command.SCREEN, 1);
            resumeCommand = new Command("Resume", Command.SCREEN, 1);
            settingsForm = new Form("");
            settingsForm.addCommand(backCommand);
            settingsForm.setCommandListener(this);
            String settingsItems[] = {"Sound on", "Vibrator On", "Professional"};
            settingsGroup = new ChoiceGroup("Settings", Choice.MULTIPLE, settingsItems, null);
            settingsGroup.setSelectedIndex(0, gameCanvas.soundEnabled);
            settingsGroup.setSelectedIndex(1, gameCanvas.vibrationEnabled);
            settingsGroup.setSelectedIndex(2, gameCanvas.professionalMode);
            settingsForm.append(settingsGroup);
            System.gc();
            menuScreen = new MenuScreen(GameCanvas.OFFSET_TITLE_IMAGE);
            infoItem = new StringItem(null, "");
            helpScreen = new MenuCanvas(this);
            menuScreen.addCommand(exitCommand);
            menuScreen.addCommand(newGameCommand);
            menuScreen.addCommand(highScoresCommand);
            menuScreen.addCommand(helpCommand);
            menuScreen.addCommand(settingsCommand);
            menuScreen.setCommandListener(this);
            gameCanvas.addCommand(giveUpCommand);
            gameCanvas.setCommandListener(this);
            // Starts the game thread in its idle state; play begins only after New Game calls
            // resetBoard.
            gameCanvas.startGame();
            display.setCurrent(menuScreen);
        } catch (Exception err) {
        }


    }

    public void commandAction(Command com,
            Displayable disp) {
        // Labels are compared with ==, so a match relies on getLabel returning the same string
        // literal passed to the Command constructor.
        String name = com.getLabel();
        if (name == "Menu") {
            display.setCurrent(menuScreen);
        } else if (name == "Ok") {
            display.setCurrent(helpScreen);
        } else if (name == "High Scores") {
            // Trades Give up for Menu on the canvas, which then shows the scrolling high-score
            // table.
            gameCanvas.removeCommand(giveUpCommand);
            gameCanvas.addCommand(menuCommand);
            gameCanvas.scrollOffset = gameCanvas.height;
            gameCanvas.showHighScores();
            display.setCurrent(gameCanvas);
        } else if (name == "Yes") {
            destroyApp(false);
        } else if (name == "") {
            display.setCurrent(menuScreen);
        } else if (name == "Exit") {
            Form exitForm = new Form("Warning!");
            exitForm.append(new StringItem("", "You are about to exit the program! Are you sure?"));
            exitForm.addCommand(okCommand);
            exitForm.addCommand(yesCommand);
            exitForm.setCommandListener(this);
            display.setCurrent(exitForm);
        } else if (name == "New Game") {
            // Resets the board before the canvas is shown, then switches the commands to in-game
            // ones.
            gameCanvas.resetBoard();
            setGameCommands();
            display.setCurrent(gameCanvas);
        } else if (name == "Quit") {
            setMenuCommands();
            display.setCurrent(menuScreen);
        } else if (name == "Give up") {
            setMenuCommands();
            display.setCurrent(menuScreen);
        } else if (name == "Help. .") {
            display.setCurrent(helpScreen);
        } else if (name == "Settings") {
            display.setCurrent(settingsForm);
        } else if (name == "Back") {
            // Copies the three checkbox states into the canvas in the order of settingsItems and
            // saves them at once.
            gameCanvas.soundEnabled = settingsGroup.isSelected(0);
            gameCanvas.vibrationEnabled = settingsGroup.isSelected(1);
            gameCanvas.professionalMode = settingsGroup.isSelected(2);
            optionsStore.save();
            display.setCurrent(menuScreen);
        } else if (name == "Resume") {
            // Only shows the canvas again; the game state is not changed here.
            display.setCurrent(gameCanvas);
        }

    }

    /**
     * Gives the menu Give up and Resume in place of New Game and High Scores while a game is
     * running.
     */
    public void setGameCommands() {
        menuScreen.addCommand(giveUpCommand);
        menuScreen.addCommand(resumeCommand);
        menuScreen.removeCommand(newGameCommand);
        menuScreen.removeCommand(highScoresCommand);
        gameCanvas.addCommand(giveUpCommand);
        gameCanvas.addCommand(menuCommand);
    }

    /**
     * Undoes setGameCommands; Menu stays on the canvas.
     */
    public void setMenuCommands() {
        menuScreen.removeCommand(giveUpCommand);
        menuScreen.removeCommand(resumeCommand);
        menuScreen.addCommand(newGameCommand);
        menuScreen.addCommand(highScoresCommand);
        gameCanvas.removeCommand(giveUpCommand);
    }

    public void showMenuScreen() {
        display.setCurrent(menuScreen);
    }

    static {
        System.gc();
        System.gc();
    }
}
