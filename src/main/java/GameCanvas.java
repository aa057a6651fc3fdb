/*
 * Runs a falling three-tile snake puzzle on its own thread and draws every frame into an
 * off-screen image that paint() copies to the screen. The constructor sizes a board of whole tiles
 * with a side panel on the right and reads a packed resource blob from which images are decoded by
 * byte offset. startGame builds the Board and starts the thread, and resetBoard clears the game,
 * spawns the first snake and switches to STATE_MOVE. run() then dispatches on the state field:
 * MOVE steps the segments each interval, a landing writes tile indexes into board.cells, and SLIDE
 * and EAT score, animate and remove matches before the next spawn. Key handlers change dirX/dirY
 * or the state from the UI thread, and repaintAndWait keeps the game thread in step with painting.
 */
import com.siemens.mp.game.Melody;
import com.siemens.mp.game.MelodyComposer;
import com.siemens.mp.game.Vibrator;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

class GameCanvas extends Canvas implements Runnable {

    Display display;
    /**
     * Canvas size read once at construction; the off-screen buffer and all full-screen fills use
     * it.
     */
    int width,  height;
    /**
     * Off-screen image that all game drawing goes to; paint() only copies it to the display.
     */
    Image buffer;
    Graphics bufferGraphics;
    Font font;
    Snakies midlet;
    static int sessionCounter;
    /**
     * Static copies of the canvas size, used to centre the pause and game-over overlays
     * vertically.
     */
    static int screenWidth,  screenHeight;
    private static int canvasWidth;
    private static int canvasHeight;
    HighScores highScores;
    Form scoreForm;
    TextField nameField;
    /**
     * Board size in pixels, computed in the constructor as whole tiles; the Board is built from
     * these divided by the tile size.
     */
    public static int boardWidth,  boardHeight;
    private static int panelWidth;
    private static int fullHeight;
    /**
     * Computed in the constructor and then set to 0, so the board's top-left corner is the
     * buffer's origin.
     */
    public static int boardOffsetX,  boardOffsetY;
    /**
     * Values of the state field that run() dispatches on each pass of its loop.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_MOVE = 1;
    private static final int STATE_SLIDE = 3;
    private static final int STATE_EAT = 4;
    private static final int STATE_SPAWN = 5;
    private static final int STATE_PAUSED = 6;
    private static final int STATE_GAME_OVER = 7;
    private static final int STATE_RESUME = 8;
    private static final int STATE_LEVEL_UP = 9;
    private static final int STATE_SCROLL = 10;
    /**
     * Y position of the high-score image during STATE_SCROLL; it counts down from the canvas
     * height, one pixel per frame.
     */
    int scrollOffset;
    Image scoreImage;
    private static final int STATE_RESTART = 255;
    /**
     * Score limits indexed by level - 1; the MOVE state moves to STATE_LEVEL_UP only while level
     * is below this array's length.
     */
    static final int[] levelThresholds = {};
    long startTime,  lastMoveTime;
    int state;
    /**
     * State that STATE_RESUME restores; while paused, landSnake writes STATE_SLIDE here so the
     * landing is handled after resume.
     */
    int stateBeforePause;
    int score;
    /**
     * Sets the move interval in run() to 2 * speed * tileWidth milliseconds, so at BASE_SPEED that
     * is 200 ms per pixel of tile width.
     */
    int speed;
    /**
     * Step delay handed to each new Snake; resetBoard and resetSpeed both set it back to 128.
     */
    int delayBase;
    Thread gameThread;
    int tickCount;
    int retryCount;
    int pendingRows;
    /**
     * Shared generator behind randomInRange; it is created in the constructor, so randomInRange
     * needs a GameCanvas to exist first.
     */
    private static Random random;
    Random rng;
    boolean leftHeld;
    boolean rightHeld;
    boolean upHeld;
    boolean downHeld;
    /**
     * True between a pause and the matching resume; key 0 toggles it.
     */
    boolean pausedByUser;
    BitmapFont textRenderer;
    int level;
    int pendingGrowth;
    static final int BASE_SPEED = 100;
    /**
     * snake is the piece in play and nextSnake the preview drawn in the panel; spawnSnake copies
     * the preview into snake and makes a new preview.
     */
    Snake snake,
            nextSnake;
    /**
     * The three tiles that run() moves, in board pixel coordinates; spawnSnake fills them in
     * reverse order of snake.parts, so segments[0] is the head.
     */
    SquareTiles[] segments = new SquareTiles[3];
    /**
     * Unit step for the head on the next tick, each -1, 0 or 1; the key handlers set them and
     * run() reverses them when the head would turn back into segments[1].
     */
    int dirX,
            dirY;
    Board board;
    Image gameOverImage,
            pauseImage,
            panelImage;
    /**
     * Volatile because the game thread sets it and paint() on the UI thread clears it;
     * repaintAndWait spins on it.
     */
    volatile boolean repaintPending;
    /**
     * While true, STATE_GAME_OVER draws its overlay and asks for a name once; resetBoard and
     * pauseGame set it back to true.
     */
    boolean firstRender = true;
    static int moveDelay;
    public static final int GAME_ACTION_UP = 1;
    public static final int GAME_ACTION_LEFT = 2;
    public static final int GAME_ACTION_FIRE = 3;
    public static final int GAME_ACTION_RIGHT = 4;
    public static final int GAME_ACTION_DOWN = 5;
    public static final int GAME_ACTION_EXTRA_1 = 6;
    public static final int GAME_ACTION_EXTRA_2 = 7;
    InputStream resourceStream;
    boolean soundEnabled;
    boolean vibrationEnabled;
    boolean professionalMode;
    /**
     * Enables the level and board-reset keys 1, 7 and 9, and keeps scores out of the high-score
     * table.
     */
    static boolean cheatMode;
    public static final int SOUND_START = 0;
    public static final int SOUND_LEVEL = 1;
    public static final int SOUND_EAT = 2;
    public static final int SOUND_SPAWN = 3;
    Melody melody;
    /**
     * Byte offsets into resources at which each packed image starts, passed to ImageLoader.load;
     * RESOURCE_SIZE is the total number of bytes read from data.gfx.
     */
    public static final int OFFSET_TILE_IMAGE = 0;
    public static final int OFFSET_GAME_OVER_IMAGE = 23;
    public static final int OFFSET_SCORE_BG = 185;
    public static final int OFFSET_KEY_GUIDE_IMAGE = 955;
    public static final int OFFSET_TITLE_IMAGE = 1725;
    public static final int OFFSET_FONT_IMAGE = 2507;
    public static final int OFFSET_PAUSE_IMAGE = 2609;
    public static final int OFFSET_PANEL_IMAGE = 2739;
    public static final int OFFSET_MENU_IMAGE = 2997;
    public static final int RESOURCE_SIZE = 3831;
    /**
     * Filled once by the constructor from data.gfx; every image decode reads it at one of the
     * OFFSET constants.
     */
    public static byte[] resources;

    /**
     * The buffer and font are set up before anything draws, and the resource bytes are read before
     * loadImages decodes images from them.
     */
    public GameCanvas(Snakies midlet) {
        this.midlet = midlet;
        width = getWidth();
        height = getHeight();
        screenWidth = width;
        screenHeight = height;
        buffer = Image.createImage(width, height);
        bufferGraphics = buffer.getGraphics();
        font = Font.getFont(
                Font.FACE_PROPORTIONAL,
                Font.STYLE_ITALIC,
                Font.SIZE_SMALL);
        bufferGraphics.setFont(font);
        random = new Random();
        resources = new byte[RESOURCE_SIZE];
        canvasWidth = getWidth();
        canvasHeight = getHeight();
        panelWidth = 25;
        fullHeight = canvasHeight;
        // Board width is the canvas width less a 25-pixel panel, rounded down to whole tiles plus
        // one pixel; for a 101-pixel canvas with 6-pixel tiles: (101 - 25) / 6 = 12, then 12 * 6 +
        // 1 = 73.
        boardWidth = (canvasWidth - panelWidth) / SquareTiles.tileWidth * SquareTiles.tileWidth + 1;
        // The panel takes whatever is left over, 28 pixels in the example above, so board and
        // panel together fill the canvas width.
        panelWidth = canvasWidth - boardWidth;
        // Height is rounded down to whole tiles, so a leftover strip at the bottom stays outside
        // the board.
        boardHeight = SquareTiles.tileHeight * (canvasHeight / SquareTiles.tileHeight);
        boardOffsetX = (canvasWidth - (boardWidth + panelWidth + 1)) / 2;
        boardOffsetY = canvasHeight - boardHeight;
        boardOffsetX = 0;
        boardOffsetY = 0;
        System.gc();
        // readFully needs all RESOURCE_SIZE bytes; a missing or short file is skipped or its
        // exception swallowed, and the array keeps whatever was read.
        resourceStream = getClass().getResourceAsStream("data.gfx");
        if (resourceStream != null) {
            try {
                new DataInputStream(resourceStream).readFully(resources);
                resourceStream.close();
            } catch (Exception exc) {
            }
        }
        highScores = new HighScores();
        scoreForm = new Form("New Score");
        // The field's maximum size of 3 caps the name the player can enter for the high-score
        // table.
        nameField = new TextField("Your name (max. 3 char):", "", 3, TextField.ANY);
        scoreForm.append(nameField);
        loadImages();
    }

    /**
     * Builds a Board sized in tiles and starts the game thread only on the first call; state stays
     * IDLE, so run() just sleeps until resetBoard sets STATE_MOVE.
     */
    public void startGame() {
        try {
            System.gc();
            board = new Board(boardWidth / SquareTiles.tileWidth, boardHeight / SquareTiles.tileHeight);
            textRenderer = new BitmapFont();
            state = STATE_IDLE;
            if (gameThread == null) {
                gameThread = new Thread(this);
                gameThread.start();
            }
            playSound(SOUND_START);
        } catch (Exception err) {
        }
    }

    /**
     * Resets score, level and speed, clears the board, sets the drawing origin to the board
     * offset, spawns the first snake and draws the panel; state is set to MOVE last, so the game
     * thread starts moving only after the snake is in place.
     */
    public void resetBoard() {
        try {
            bufferGraphics.setColor(0);
            bufferGraphics.fillRect(0, 0, width, height);
            bufferGraphics.setColor(0xFFFFFF);
            bufferGraphics.setStrokeStyle(Graphics.DOTTED);
            // Dotted diagonal lines two pixels apart, starting at x = -width so the slanted lines
            // cover the whole canvas.
            for (int i = -width; i < width; i += 2) {
                bufferGraphics.drawLine(i, 0, width + i, height);
            }
            bufferGraphics.setStrokeStyle(Graphics.SOLID);
            pausedByUser = false;
            firstRender = true;
            rightHeld = false;
            leftHeld = false;
            score = 0;
            speed = BASE_SPEED;
            delayBase = 128;
            pendingGrowth = 0;
            level = 1;
            resetSpeed();
            board.reset();
            bufferGraphics.setClip(0, 0, width, height);
            bufferGraphics.setColor(0xFFFFFF);
            bufferGraphics.fillRect(0, 0, width, height);
            // translateTo sets an absolute origin, so this works whatever translation the buffer's
            // Graphics already had.
            translateTo(bufferGraphics, boardOffsetX, boardOffsetY);
            spawnSnake();
            redrawBoard();
            state = STATE_MOVE;
        } catch (Exception err) {
        }
    }

    /**
     * Game loop on the worker thread, run once per state each pass; any exception ends the loop
     * and the thread silently.
     */
    public void run() {
        System.gc();
        // Frame counter for the EAT animation; it is kept across loop passes and reset when the
        // animation ends.
        int explodeSpiral = 0;
        bufferGraphics.setColor(0xFFFFFF);
        long lastMove = System.currentTimeMillis();
        try {
            do {
                switch (state) {
                    case STATE_IDLE:
                        sleep(200L);
                        break;
                    case STATE_MOVE:
                        // busy-wait until the move interval has passed
                        while (System.currentTimeMillis() - lastMove < 2 * speed * SquareTiles.tileWidth) {
                        }
                        // The interval is timed from the start of each tick, so drawing time eats
                        // into the next wait.
                        lastMove = System.currentTimeMillis();
                        onTick();
                        if (level < levelThresholds.length && score > levelThresholds[level - 1]) {
                            state = STATE_LEVEL_UP;
                        }
                        // Erases the segments and clears their cells before moving, so the snake
                        // never collides with its own old position.
                        for (int i = 0; i < segments.length; i++) {
                            segments[i].clearCell(bufferGraphics);
                        }

                        for (int i = 0; i < segments.length; i++) {
                            // Segments with posY <= 0 have no cell written; spawnSnake starts
                            // segments two tiles above their place, so a new snake enters from the
                            // top.
                            if (segments[i].posY > 0) {
                                board.cells[segments[i].posX / SquareTiles.tileWidth][segments[i].posY / SquareTiles.tileHeight] = 0;
                            }
                        }

                        // Target cell for the head: its pixel position plus one tile in the
                        // current direction, divided back to column and row.
                        int newColumn = (segments[0].posX + SquareTiles.tileWidth * dirX) / SquareTiles.tileWidth;
                        int newRow = (segments[0].posY + SquareTiles.tileHeight * dirY) / SquareTiles.tileHeight;
                        if (board.isInBounds(newColumn, newRow)) {
                            // Turning straight back into the second segment is not allowed: the
                            // direction is flipped instead, so with dirY = 1 a press of up gives
                            // dirY = -1, which hits segments[1] and is flipped back to 1.
                            if (newColumn * SquareTiles.tileWidth == segments[1].posX
                                    && newRow * SquareTiles.tileHeight == segments[1].posY) {
                                dirX *= -1;
                                dirY *= -1;
                                newColumn = (segments[0].posX + SquareTiles.tileWidth * dirX) / SquareTiles.tileWidth;
                                newRow = (segments[0].posY + SquareTiles.tileHeight * dirY) / SquareTiles.tileHeight;
                            }
                            // If the flipped target is also outside the board, this tick neither
                            // moves nor lands the snake.
                            if (board.isInBounds(newColumn, newRow)) {
                                if (board.cells[newColumn][newRow] == 0) {
                                    // Each segment takes the position of the one ahead, working
                                    // from the tail, so no position is overwritten before it is
                                    // copied.
                                    for (int j = segments.length - 1; j > 0; j--) {
                                        segments[j].posX = segments[j - 1].posX;
                                        segments[j].posY = segments[j - 1].posY;
                                    }
                                    segments[0].posX = newColumn * SquareTiles.tileWidth;
                                    segments[0].posY = newRow * SquareTiles.tileHeight;

                                    for (int k = 0; k < segments.length; k++) {
                                        segments[k].draw(bufferGraphics);
                                    }
                                    // Writes the moved segments back into board.cells so the next
                                    // target check and the match search see them as occupied.
                                    for (int k = 0; k < segments.length; k++) {
                                        if (segments[k].posY > 0) {
                                            board.cells[segments[k].posX / SquareTiles.tileWidth][segments[k].posY / SquareTiles.tileHeight] = segments[k].tileIndex;
                                        }
                                    }
                                } else {
                                    // The target cell is occupied, so the snake stops where it is.
                                    landSnake();
                                }
                            }
                        } else {
                            // The head would leave the board, for example past the bottom row, so
                            // the snake lands.
                            landSnake();
                        }
                        // Waits until this frame is on screen before timing the next tick.
                        repaintAndWait();
                        break;
                    case STATE_SLIDE:
                        // Board.findMatches fills pendingCells; scoring uses its size, so 3 cells
                        // at level 2 add 3 * (5 + 2 - 1) = 18 points.
                        board.findMatches();
                        if (board.pendingCells.size() > 0) {
                            board.commitRemovals();
                            score += board.pendingCells.size() * (5 + level - 1);
                            drawScore();
                            repaintAndWait();
                            playSound(SOUND_EAT);
                            // The same pendingCells list drives the EAT animation that follows.
                            state = STATE_EAT;
                        } else {
                            state = STATE_MOVE;
                            // No matches remain, so the next snake comes in.
                            spawnSnake();
                        }
                        break;
                    case STATE_EAT:
                        int matchCount = board.pendingCells.size();
                        if (matchCount > 0) {
                            for (int i = 0; i < matchCount; i++) {
                                Cell cell = (Cell) board.pendingCells.elementAt(i);
                                // Each pending cell is drawn with a circle whose diameter is the
                                // current frame number.
                                drawCell(bufferGraphics, cell.cellX, cell.cellY, explodeSpiral);
                            }

                            repaintAndWait();
                            explodeSpiral++;
                            // The animation runs frames 0 to tileWidth - 2 (5 frames for 6-pixel
                            // tiles) and then returns to SLIDE, so matches formed by the removal
                            // are found and scored in turn.
                            if (explodeSpiral > SquareTiles.tileWidth - 2) {
                                explodeSpiral = 0;
                                state = STATE_SLIDE;
                                bufferGraphics.setColor(0xFFFFFF);
                                board.draw(bufferGraphics);
                            }
                        } else {
                            state = STATE_MOVE;
                            spawnSnake();
                        }
                        break;
                    // Draws the overlay once and drops to IDLE, so the loop sleeps until
                    // resumeGame sets STATE_RESUME.
                    case STATE_PAUSED:
                        bufferGraphics.drawImage(pauseImage,
                                (boardWidth - pauseImage.getWidth()) / 2,
                                (screenHeight - pauseImage.getHeight()) / 2,
                                Graphics.TOP | Graphics.LEFT);
                        repaintAndWait();
                        state = STATE_IDLE;
                        break;
                    case STATE_GAME_OVER:
                        // Runs once per game over: it restores the menu commands, vibrates, waits
                        // a second, then shows the name form if the score qualifies and cheat mode
                        // is off; either way it ends in IDLE.
                        if (firstRender) {
                            bufferGraphics.drawImage(gameOverImage,
                                    (boardWidth - gameOverImage.getWidth()) / 2,
                                    (screenHeight - gameOverImage.getHeight()) / 2,
                                    Graphics.TOP | Graphics.LEFT);
                            firstRender = false;
                            midlet.setMenuCommands();
                            repaintAndWait();
                            vibrate(500);
                            sleep(1000L);
                            if (!cheatMode && highScores.qualifiesForHighScore(score)) {
                                scoreForm.setTitle("New High Score(" + score + ")");
                                scoreForm.addCommand(midlet.highScoresCommand);
                                scoreForm.setCommandListener(midlet);
                                midlet.display.setCurrent(scoreForm);
                                state = STATE_IDLE;
                                break;
                            }
                            state = STATE_IDLE;
                        }
                        break;
                    // Repaints panel, board and snake over the pause overlay, then returns to the
                    // state saved by pauseGame; the null check covers a resume before the first
                    // spawn.
                    case STATE_RESUME:
                        redrawBoard();
                        board.draw(bufferGraphics);
                        if (segments[0] != null) {
                            for (int i = 0; i < segments.length; i++) {
                                segments[i].draw(bufferGraphics);
                            }
                        }
                        repaintAndWait();
                        state = stateBeforePause;
                        break;
                    case STATE_LEVEL_UP:
                        // resetSpeed sets the pace back to base values, so a new level changes the
                        // level shown and the points per cell, not the move interval.
                        level++;
                        resetSpeed();
                        repaintAndWait();
                        state = STATE_MOVE;
                        break;
                    case STATE_SCROLL:
                        // Draws at scrollOffset and then decrements it; scrolling stops when the
                        // counter reaches 0, so the last frame is drawn at y = 1.
                        if (scrollOffset > 0) {
                            bufferGraphics.drawImage(scoreImage, 0, scrollOffset--, Graphics.TOP | Graphics.LEFT);
                            repaintAndWait();
                        }
                        sleep(20L);
                        break;
                    case STATE_RESTART:
                        state = STATE_MOVE;
                        break;
                }
            } while (true);
        } catch (Exception error) {
        }
    }

    /**
     * Writes each in-bounds segment's tile index into board.cells, draws the segments and asks for
     * a match check; while paused the request goes to stateBeforePause, so the paused state is
     * kept and resume leads into STATE_SLIDE.
     */
    public void landSnake() {
        for (int i = 0; i < segments.length; i++) {
            int column = segments[i].posX / SquareTiles.tileWidth;
            int row = segments[i].posY / SquareTiles.tileHeight;
            if (board.isInBounds(column, row)) {
                board.cells[column][row] = segments[i].tileIndex;
            }
        }

        for (int i = 0; i < segments.length; i++) {
            segments[i].draw(bufferGraphics);
        }

        if (pausedByUser) {
            stateBeforePause = STATE_SLIDE;
        } else {
            state = STATE_SLIDE;
        }
    }

    public void drawNextSnake() {
        if (nextSnake == null) {
            return;
        } else {
            // Centres a tile width in the panel, then draws the preview 3 pixels to the left of
            // that and 9 pixels down.
            int startX = boardWidth + (panelWidth - SquareTiles.tileWidth) / 2;
            nextSnake.drawAt(bufferGraphics, startX - 3, 9);
            return;
        }
    }

    public void drawLevel() {
        if (professionalMode) {
            // Professional mode shows the level number raised by 3; level itself is not changed.
            BitmapFont.drawText(bufferGraphics, String.valueOf(level + 3), 80, 57, 2, false);
        } else {
            BitmapFont.drawText(bufferGraphics, String.valueOf(level), 80, 57, 2, false);
        }
    }

    public void drawScore() {
        BitmapFont.drawText(bufferGraphics, String.valueOf(score), width - panelWidth + 3, 41, 5, false);
        // Sets the clip back to the full buffer after the score text is drawn.
        bufferGraphics.setClip(0, 0, width, height);
    }

    /**
     * Repaints the whole side panel: a black fill right of the board, the panel image, then score,
     * level and preview; -boardOffsetY cancels the board translation so the panel starts at the
     * top.
     */
    public void redrawBoard() {
        int rightEdge = width - panelWidth;
        bufferGraphics.setColor(0);
        bufferGraphics.fillRect(boardWidth, -boardOffsetY, width - boardWidth, height);
        bufferGraphics.drawImage(panelImage, rightEdge, -boardOffsetY, Graphics.TOP | Graphics.LEFT);
        drawScore();
        drawLevel();
        drawNextSnake();
    }

    /**
     * Sets moveDelay, delayBase and speed back to their starting values whatever the level, and
     * plays the level sound.
     */
    public void resetSpeed() {
        playSound(SOUND_LEVEL);
        moveDelay = 4;
        delayBase = 128;
        speed = BASE_SPEED;
    }

    /**
     * Copies the buffer, then draws the board's left, right and bottom border unless the
     * high-score scroll is showing; the flag is cleared last, which releases repaintAndWait.
     */
    public void paint(Graphics graphics) {
        graphics.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        if (state != STATE_SCROLL) {
            graphics.setColor(0);
            graphics.drawLine(boardWidth - 1, 0, boardWidth - 1, boardHeight - 1);
            graphics.drawLine(0, boardHeight - 1, boardWidth - 1, boardHeight - 1);
            graphics.drawLine(0, 0, 0, boardHeight - 1);
        }
        repaintPending = false;
    }

    /**
     * An interrupt just ends the sleep early.
     */
    public void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (Exception exc) {
        }
    }

    public void onTick() {
    }

    /**
     * Moves the current Snake one step when FIRE is pressed: offsetY is snapped down to a whole
     * tile (14 becomes 12 for 6-pixel tiles), and if Board.isFree rejects the new place the saved
     * copy is restored and redrawn.
     */
    public void stepSnake() {
        if (snake != null) {
            Snake prev = snake.copy();
            snake.offsetY = snake.offsetY / SquareTiles.tileHeight * SquareTiles.tileHeight;
            snake.eraseTail(bufferGraphics);
            snake.advance();
            if (!board.isFree(snake, snake.offsetX, snake.offsetY)) {
                snake = prev.copy();
                snake.draw(bufferGraphics);
            } else {
                snake.grow();
                prev.eraseTail(bufferGraphics);
                snake.draw(bufferGraphics);
            }
        }
    }

    /**
     * Rotates tile colours one place toward the front, with the first wrapping to the last:
     * colours 1, 2, 3 become 2, 3, 1.
     */
    public void shiftSegmentColors() {
        if (snake != null) {
            byte firstColor = snake.parts[0].tileIndex;
            for (int i = 0; i < snake.length - 1; i++) {
                snake.parts[i].tileIndex = snake.parts[i + 1].tileIndex;
            }

            snake.parts[snake.length - 1].tileIndex = firstColor;
            snake.recolor();
        }
    }

    /**
     * Runs on the UI thread and is ignored during game over; direction keys only set dirX/dirY,
     * which run() applies on its next tick.
     */
    public void keyPressed(int keyCode) {
        if (state == STATE_GAME_OVER) {
            return;
        }
        switch (keyCode) {
            case KEY_NUM2:
                dirX = 0;
                dirY = -1;
                break;
            case KEY_NUM8:
                dirX = 0;
                dirY = 1;
                break;
            case KEY_NUM4:
                dirX = -1;
                dirY = 0;
                break;
            case KEY_NUM6:
                dirX = 1;
                dirY = 0;
                break;
            case KEY_NUM5:
                if (snake != null) {
                    // Key 5 sets a step delay of 1024 on the current snake.
                    snake.stepDelay = 1024;
                }
                break;
            case KEY_NUM1:
                if (cheatMode && level > 1) {
                    level--;
                    resetSpeed();
                    drawLevel();
                }
                break;
            case KEY_NUM7:
                if (cheatMode) {
                    level++;
                    resetSpeed();
                    drawLevel();
                }
                break;
            case KEY_NUM9:
                if (cheatMode) {
                    // Cheat key 9 empties the board and redraws it.
                    board.reset();
                    board.draw(bufferGraphics);
                }
                break;
            case KEY_NUM0:
                if (pausedByUser) {
                    resumeGame();
                } else {
                    pauseGame();
                }
                break;
            // These keys do nothing and are kept from reaching the game-action mapping below.
            case KEY_STAR:
            case KEY_POUND:
            case KEY_NUM3:
                break;
            default:
                // Keys not listed above are mapped through the platform's game actions, so arrow
                // keys steer the same way as 2, 4, 6 and 8.
                switch (getGameAction(keyCode)) {
                    case UP:
                        dirX = 0;
                        dirY = -1;
                        break;
                    case LEFT:
                        dirX = -1;
                        dirY = 0;
                        break;
                    case FIRE:
                        stepSnake();
                        break;
                    case RIGHT:
                        dirX = 1;
                        dirY = 0;
                        break;
                    case DOWN:
                        dirX = 0;
                        dirY = 1;
                        break;
                }
                break;
        }
    }

    /**
     * Clears the held flags for the same keys and game actions that keyPressed handles as
     * directions.
     */
    public void keyReleased(int keyCode) {
        switch (keyCode) {
            case KEY_NUM2:
                upHeld = false;
                break;
            case KEY_NUM8:
                downHeld = false;
                break;
            case KEY_NUM4:
                leftHeld = false;
                break;
            case KEY_NUM6:
                rightHeld = false;
                break;
            default:
                switch (getGameAction(keyCode)) {
                    case UP:
                        upHeld = false;
                        break;
                    case LEFT:
                        leftHeld = false;
                        break;
                    case RIGHT:
                        rightHeld = false;
                        break;
                    case DOWN:
                        downHeld = false;
                        break;
                }
                break;
        }
    }

    /**
     * run() redraws the screen on its next pass and returns to the state saved by pauseGame.
     */
    public void resumeGame() {
        state = STATE_RESUME;
        pausedByUser = false;
    }

    /**
     * Saves the current state for resume; firstRender is set back to true as well.
     */
    public void pauseGame() {
        firstRender = true;
        stateBeforePause = state;
        state = STATE_PAUSED;
        pausedByUser = true;
    }

    /**
     * >>> 1 clears the sign bit, so the result lies in [min, max): randomInRange(1, 3) gives 1 or
     * 2; max equal to min would divide by zero and throw ArithmeticException.
     */
    public static int randomInRange(int min, int max) {
        return (random.nextInt() >>> 1) % (max - min) + min;
    }

    /**
     * A failed decode is swallowed and leaves that image null; tile images are loaded separately
     * afterwards.
     */
    public void loadImages() {
        try {
            System.gc();
            pauseImage = ImageLoader.load(resources, OFFSET_PAUSE_IMAGE, true);
            gameOverImage = ImageLoader.load(resources, OFFSET_GAME_OVER_IMAGE, true);
            panelImage = ImageLoader.load(resources, OFFSET_PANEL_IMAGE, true);
        } catch (Exception err) {
        }
        SquareTiles.loadTiles();
        System.gc();
    }

    /**
     * Graphics.translate is relative, so the current translation is subtracted first: from 5, 0 to
     * 0, 0 calls translate(-5, 0).
     */
    public static void translateTo(Graphics g, int targetX, int targetY) {
        int dx = targetX - g.getTranslateX();
        int dy = targetY - g.getTranslateY();
        g.translate(dx, dy);
    }

    public void renderBlank(Graphics g) {
    }

    /**
     * The preview becomes the current snake, and a fresh preview starts at the centre column, one
     * pixel right of the tile edge, advanced once before it is drawn.
     */
    public void spawnSnake() {
        playSound(SOUND_SPAWN);
        redrawBoard();
        System.gc();
        if (nextSnake == null) {
            snake = new Snake(board.columns / 2 * SquareTiles.tileWidth + 1, 2, delayBase, randomInRange(1, 3), 3);
        } else {
            snake = nextSnake.copy();
        }
        nextSnake = new Snake(board.columns / 2 * SquareTiles.tileWidth + 1, 2, delayBase, randomInRange(1, 3), 3);
        nextSnake.advance();
        drawNextSnake();
        // Copies the parts in reverse, so the last part of the Snake becomes segments[0], the head
        // that run() steers.
        for (int i = 0; i < snake.length; i++) {
            segments[snake.length - 1 - i] = snake.parts[i];
        }

        for (int i = 0; i < snake.length; i++) {
            segments[i].posX += snake.offsetX;
            segments[i].posY += snake.offsetY;
            // Each segment is placed at the snake's offset and raised two tiles, so it starts
            // above the board and comes in falling.
            segments[i].posY -= 2 * SquareTiles.tileHeight;
        }
        // A new snake always starts moving down.
        dirX = 0;
        dirY = 1;
        // If Board.placeSnake cannot place the new snake, the game ends.
        if (!board.placeSnake(snake, snake.offsetX, snake.offsetY)) {
            state = STATE_GAME_OVER;
        }
    }

    /**
     * Frame 0 blanks the tile one pixel in from its corner; later frames blank it and draw a black
     * circle of diameter spiralIndex centred in the tile.
     */
    public void drawCell(Graphics target, int colIndex, int rowIndex, int spiralIndex) {
        if (spiralIndex == 0) {
            target.setColor(0xFFFFFF);
            target.fillRect((colIndex * SquareTiles.tileWidth) + 1, (rowIndex * SquareTiles.tileHeight) + 1, SquareTiles.tileWidth + 2, SquareTiles.tileHeight);
        } else {
            target.setColor(0xFFFFFF);
            target.fillRect((colIndex * SquareTiles.tileWidth), (rowIndex * SquareTiles.tileHeight), SquareTiles.tileWidth + 2, SquareTiles.tileHeight);
            target.setColor(0);
            target.drawArc((colIndex * SquareTiles.tileWidth) + SquareTiles.tileWidth / 2 - spiralIndex / 2,
                    (rowIndex * SquareTiles.tileHeight) + SquareTiles.tileHeight / 2 - spiralIndex / 2,
                    spiralIndex,
                    spiralIndex,
                    0,
                    360);
        }
    }

    /**
     * Stores the typed name (cut to three characters) with the current score, clears the field so
     * the name is not reused, then builds the table image and starts the scroll; a missing table
     * is recreated, and nothing is added then.
     */
    public void showHighScores() {
        try {
            if (highScores != null) {
                if (nameField.getString().length() > 0) {
                    if (nameField.getString().length() > 3) {
                        highScores.addScore(score, nameField.getString().substring(0, 3));
                    } else {
                        highScores.addScore(score, nameField.getString());
                    }
                    nameField.setString("");
                }
            } else {
                highScores = new HighScores();
            }
            // The table starts one full screen below the top and scrolls up in STATE_SCROLL.
            scrollOffset = height;
            bufferGraphics.setColor(0xFFFFFF);
            translateTo(bufferGraphics, 0, 0);
            bufferGraphics.setClip(0, 0, width, height);
            bufferGraphics.fillRect(0, 0, width, height);
            repaint();
            scoreImage = ImageLoader.load(resources, OFFSET_SCORE_BG, true);
            Graphics offscreen = scoreImage.getGraphics();
            offscreen.setColor(0);
            for (int i = 0; i < highScores.playerNames.length; i++) {
                // Rows are spaced 6/5 of the font height apart from y = 13, with names at x = 10
                // and scores at x = 50.
                offscreen.drawString((i + 1) + "." + highScores.playerNames[i], 10,
                        6 * i * font.getHeight() / 5 + 13,
                        Graphics.TOP | Graphics.LEFT);
                offscreen.drawString(String.valueOf(highScores.scores[i]), 50,
                        6 * i * font.getHeight() / 5 + 13,
                        Graphics.TOP | Graphics.LEFT);
            }

            bufferGraphics.drawImage(scoreImage, 0, scrollOffset, Graphics.TOP | Graphics.LEFT);
            state = STATE_SCROLL;
        } catch (Exception err) {
        }
    }

    /**
     * Spins until paint() has run for this frame; only run() and the methods it calls use it, on
     * the game thread, since paint() needs the UI thread to finish the wait.
     */
    public void repaintAndWait() {
        repaintPending = true;
        repaint();
        // paint() clears the flag once the frame is drawn
        while (repaintPending) {
        }
    }

    public void vibrate(int ms) {
        if (vibrationEnabled) {
            Vibrator.triggerVibrator(ms);
        }
    }

    /**
     * Sound off means nothing plays; otherwise each id builds a melody at 255 BPM and starts it,
     * and melody holds the last one.
     */
    public void playSound(int id) {
        if (!soundEnabled) {
            return;
        }
        byte[] data;
        switch (id) {
            case SOUND_START:
                data = new byte[] {
                };
                melody = composeMelody(data, 255);
                melody.play();
                break;
            case SOUND_LEVEL:
                data = new byte[] {
                };
                melody = composeMelody(data, 255);
                melody.play();
                break;
            case SOUND_EAT:
                data = new byte[] {
                };
                melody = composeMelody(data, 255);
                melody.play();
                break;
            case SOUND_SPAWN:
                data = new byte[] {
                };
                melody = composeMelody(data, 255);
                melody.play();
                break;
        }
    }

    /**
     * Reads notesList as pairs passed to appendNote; an odd trailing byte or a rejected note
     * throws, which is caught, and the melody keeps the pairs added before that.
     */
    public static Melody composeMelody(byte[] notesList, int tempo) {
        MelodyComposer composer = new MelodyComposer();
        composer.setBPM(tempo);
        int count = notesList.length;
        try {
            for (int i = 0; i < count; i += 2) {
                composer.appendNote(notesList[i], notesList[i + 1]);
            }

        } catch (Exception err) {
        }
        return composer.getMelody();
    }
}
