/*
 * Runs a grid game on a full-screen canvas in which a three-part snake enters from the top; once
 * it can move no further, its coloured parts become board cells, and the cells Board.findMatches
 * reports are removed and scored. Key callbacks mostly set direction flags or change state, and
 * run() reads them on its own thread, dispatching on the state field, with savedState holding
 * where to continue after a pause. All drawing goes into an off-screen buffer, and renderAndWait
 * blocks the game thread until paint has copied that buffer to the screen. Images come from one
 * resource read into the static data array and cut out at fixed offsets, and high scores go
 * through HighScores and a name form.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

class SnakeCanvas extends FullCanvas implements Runnable {
   /**
    * Raw key codes for the soft keys; keyPressed compares against KEY_SOFT_LEFT to open the menu.
    */
   public static final int KEY_SOFT_LEFT = -6;
   public static final int KEY_SOFT_RIGHT = -7;
   Display display;
   int screenWidth;
   int screenHeight;
   /**
    * Every draw call targets this image; paint only copies it to the screen, so a frame appears
    * only after a repaint.
    */
   Image buffer;
   Graphics bufferGraphics;
   Font font;
   Snakies midlet;
   static int bannerWidth;
   static int canvasWidth;
   static int canvasHeight;
   private static int fieldWidth;
   private static int fieldHeight;
   HighScores highScores;
   Form scoreForm;
   TextField nameField;
   /**
    * Board size in pixels, a whole number of tiles (plus one pixel in width); the side panel to
    * the right takes the rest of the screen width.
    */
   public static int boardWidth;
   public static int boardHeight;
   private static int panelWidth;
   private static int fieldBottom;
   public static int originX;
   public static int originY;
   /**
    * Values of state dispatched by run()'s switch; key handlers and onCrash also write state from
    * outside the loop.
    */
   private static final int STATE_LEVEL_SETUP = 5;
   private static final int STATE_IDLE = 0;
   private static final int STATE_RUNNING = 1;
   private static final int STATE_MATCH = 3;
   private static final int STATE_FLASH = 4;
   private static final int STATE_CRASH = 5;
   private static final int STATE_PAUSED = 6;
   private static final int STATE_GAME_OVER = 7;
   private static final int STATE_RESUME_MOVE = 8;
   private static final int STATE_NEXT_LEVEL = 9;
   private static final int STATE_SCROLL = 10;
   int scrollY;
   Image scoreImage;
   private static final int STATE_RESTART = 255;
   /**
    * Score a level must exceed to advance: at level n play moves on once score passes
    * levelThresholds[n - 1], e.g. level 1 ends above 100; once level reaches the array length of
    * 20 no further advance happens.
    */
   static final int[] levelThresholds = new int[]{
      100, 300, 500, 800, 1200, 1500, 2000, 2500, 3000, 3500, 4000, 5000, 6000, 7000, 8000, 9000, 10000, 11000, 12000, 13000
   };
   long startTime;
   long frameTime;
   /**
    * Written by both the game thread and the key handlers; savedState is the state restored when a
    * pause ends.
    */
   int state;
   int savedState;
   int score;
   /**
    * The wait between snake steps is tickDelay times SquareTiles.tileWidth milliseconds.
    */
   int tickDelay;
   int snakeSpeed;
   Thread gameThread;
   int frameCounter;
   int pendingKey;
   int spareCount;
   /**
    * Shared by randomInt; each constructor call replaces it.
    */
   private static Random random;
   Random localRandom;
   /**
    * Held-key flags set by keyPressed and cleared by keyReleased; updateDirection turns them into
    * dirX and dirY on the game thread.
    */
   boolean leftPressed;
   boolean rightPressed;
   boolean upPressed;
   boolean downPressed;
   /**
    * True between pause and resume; while set, run and onCrash put their next state in savedState
    * instead of state so the pause screen stays up.
    */
   boolean paused;
   BitmapFont textHelper;
   int level;
   int levelTicks;
   static final int DEFAULT_DELAY = 100;
   /**
    * snake is the piece in play; ghost is the next piece, drawn in the panel.
    */
   Snake snake;
   Snake ghost;
   /**
    * Parts of the moving snake with segments[0] as the head; spawnSnake fills the three slots and
    * run() moves them cell by cell.
    */
   SquareTiles[] segments = new SquareTiles[3];
   /**
    * Step per move: one of dirX and dirY is 1 or -1, the other 0.
    */
   int dirX;
   int dirY;
   Board board;
   Image spareImage;
   Image pauseImage;
   Image hudImage;
   Image gameOverImage;
   /**
    * Set before repaint and cleared by paint; volatile so the game thread spinning in
    * renderAndWait sees the write made on the UI thread.
    */
   volatile boolean renderPending;
   static int initialLength;
   public static final int SCREEN_MENU = 1;
   public static final int SCREEN_GAME = 2;
   public static final int SCREEN_SCORE = 3;
   public static final int SCREEN_HELP = 4;
   public static final int SCREEN_OPTIONS = 5;
   public static final int SCREEN_ABOUT = 6;
   public static final int SCREEN_EXIT = 7;
   InputStream dataStream;
   /**
    * Static booleans default to false, so playSound and vibrate do nothing until these are set.
    */
   static boolean soundEnabled;
   static boolean vibrationEnabled;
   boolean bonusLevelMode;
   /**
    * Enables keys 1 and 7 to change level and key 9 to reset the board.
    */
   static boolean debugMode;
   public static final int DIR_NONE = 0;
   public static final int DIR_UP = 1;
   public static final int DIR_DOWN = 2;
   public static final int DIR_LEFT = 3;
   public static final int DIR_RIGHT = 4;
   /**
    * Byte offsets into data at which ImageLoader.load finds each image; DATA_SIZE is how many
    * bytes the constructor reads from data.gfx.
    */
   public static final int DATA_START = 0;
   public static final int GAME_OVER_OFFSET = 23;
   public static final int SCORE_IMAGE_OFFSET = 185;
   public static final int TITLE_OFFSET = 955;
   public static final int SPLASH_OFFSET = 1725;
   public static final int DEFAULT_OFFSET = 2507;
   public static final int PAUSE_IMAGE_OFFSET = 2609;
   public static final int HUD_IMAGE_OFFSET = 2739;
   public static final int SPARE_OFFSET = 2997;
   public static final int DATA_SIZE = 3831;
   public static byte[] data;

   /**
    * Order matters: screen size and buffer first, then board layout, then the resource read, and
    * loadImages last because it cuts images out of data.
    */
   public SnakeCanvas(Snakies midlet) {
      this.midlet = midlet;
      this.screenWidth = this.getWidth();
      this.screenHeight = this.getHeight();
      canvasWidth = this.screenWidth;
      canvasHeight = this.screenHeight;
      this.buffer = Image.createImage(this.screenWidth, this.screenHeight);
      this.bufferGraphics = this.buffer.getGraphics();
      this.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_UNDERLINED, Font.SIZE_SMALL);
      this.bufferGraphics.setFont(this.font);
      random = new Random();
      data = new byte[DATA_SIZE];
      fieldWidth = this.getWidth();
      fieldHeight = this.getHeight();
      panelWidth = 20;
      fieldBottom = fieldHeight;
      // Board width removes the panel, rounds down to whole tiles and adds one pixel, then the
      // panel gets what is left: 128 pixels wide with 7-pixel tiles gives (128 - 20) / 7 = 15
      // tiles, 15 * 7 + 1 = 106, panel 22.
      boardWidth = (fieldWidth - panelWidth) / SquareTiles.tileWidth * SquareTiles.tileWidth + 1;
      panelWidth = fieldWidth - boardWidth;
      // Rounds down to whole tiles, e.g. 128 / 6 = 21 rows of 6 pixels, 126 in all.
      boardHeight = SquareTiles.tileHeight * (fieldHeight / SquareTiles.tileHeight);
      originX = (fieldWidth - (boardWidth + panelWidth + 1)) / 2;
      originY = fieldHeight - boardHeight;
      originX = 0;
      originY = 0;
      Runtime.getRuntime().gc();

      // A missing resource skips the read; a short or failing read is swallowed, and loadImages
      // then catches its own failures.
      this.dataStream = this.getClass().getResourceAsStream("data.gfx");
      if (this.dataStream != null) {
         try {
            (new DataInputStream(this.dataStream)).readFully(data);
            this.dataStream.close();
         } catch (Exception e) {
         }
      }

      // Form shown after a qualifying game over; its text field takes at most three characters.
      this.highScores = new HighScores();
      this.scoreForm = new Form("New Score");
      this.nameField = new TextField("Your name (max. 3 char):", "", 3, TextField.ANY);
      this.scoreForm.append(this.nameField);
      this.loadImages();
   }

   /**
    * Builds a board measured in cells and starts the game thread on the first call only; state 0
    * lets the thread idle until resetBoard starts play
    */
   public void startGame() {
      try {
         Runtime.getRuntime().gc();
         // Board size in cells, e.g. 106 / 7 = 15 columns and 126 / 6 = 21 rows.
         this.board = new Board(boardWidth / SquareTiles.tileWidth, boardHeight / SquareTiles.tileHeight);
         this.textHelper = new BitmapFont();
         this.state = STATE_IDLE;
         if (this.gameThread == null) {
            this.gameThread = new Thread(this);
            this.gameThread.start();
         }

         playSound(0);
      } catch (Exception e) {
      }
   }

   /**
    * Starts a new game on the existing board: resets score, speed and level, clears the board and
    * buffer, spawns the first snake and draws the panel. state becomes running last, so the game
    * thread only steps once segments is filled; an exception leaves state unchanged.
    */
   public void resetBoard() {
      try {
         this.bufferGraphics.setColor(0);
         this.bufferGraphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
         this.bufferGraphics.setColor(16777215);
         this.bufferGraphics.setStrokeStyle(Graphics.DOTTED);

         for(int lineX = -this.screenWidth; lineX < this.screenWidth; lineX += 2) {
            this.bufferGraphics.drawLine(lineX, 0, lineX + this.screenWidth, this.screenHeight);
         }

         this.bufferGraphics.setStrokeStyle(Graphics.SOLID);
         this.paused = false;
         this.rightPressed = false;
         this.leftPressed = false;
         this.score = 0;
         this.tickDelay = 100;
         this.snakeSpeed = 128;
         this.levelTicks = 0;
         this.level = 1;
         this.startLevel();
         this.board.reset();
         this.bufferGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
         this.bufferGraphics.setColor(16777215);
         this.bufferGraphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
         // Sets the buffer's translation to the board origin, whatever translation was active
         // before.
         translateOrigin(this.bufferGraphics, originX, originY);
         this.spawnSnake();
         this.drawHud();
         this.state = STATE_RUNNING;
      } catch (Exception e) {
      }

   }

   /**
    * Game loop on its own thread; each pass handles one state, and most states block in
    * renderAndWait until their frame is on screen. Any exception ends the loop and the thread.
    */
   public void run() {
      Runtime.getRuntime().gc();
      int flashStep = 0;
      this.bufferGraphics.setColor(16777215);

      try {
         while(true) {
            switch(this.state) {
            case STATE_IDLE:
               // Idle polls every 200 ms until something else changes state.
               this.sleep(200L);
               break;
            case STATE_RUNNING:
               this.updateDirection();
               // The step below still completes; the level change is handled on the next pass, or
               // after resume when paused.
               if (this.level < levelThresholds.length && this.score > levelThresholds[this.level - 1]) {
                  if (this.paused) {
                     this.savedState = STATE_NEXT_LEVEL;
                  } else {
                     this.state = STATE_NEXT_LEVEL;
                  }
               }

               int i;
               // The snake's own cells are erased and emptied first so its old positions don't
               // count as occupied when the next cell is tested.
               for(i = 0; i < this.segments.length; ++i) {
                  this.segments[i].clearCell(this.bufferGraphics);
               }

               // Cells are only tracked for segments with posY above 0; row 0 and pieces still above
               // the board leave no mark
               for(i = 0; i < this.segments.length; ++i) {
                  if (this.segments[i].posY > 0) {
                     this.board.cells[this.segments[i].posX / SquareTiles.tileWidth][this.segments[i].posY / SquareTiles.tileHeight] = 0;
                  }
               }

               // Next head cell in grid units, e.g. head at pixel (14, 12) with 7x6 tiles moving
               // right gives column (14 + 7) / 7 = 3, row 12 / 6 = 2.
               int nextColumn = (this.segments[0].posX + SquareTiles.tileWidth * this.dirX) / SquareTiles.tileWidth;
               int nextRow = (this.segments[0].posY + SquareTiles.tileHeight * this.dirY) / SquareTiles.tileHeight;
               if (this.board.isInBounds(nextColumn, nextRow)) {
                  // Moving back onto the second segment reverses the direction instead
                  if (nextColumn * SquareTiles.tileWidth == this.segments[1].posX && nextRow * SquareTiles.tileHeight == this.segments[1].posY) {
                     this.dirX *= -1;
                     this.dirY *= -1;
                     nextColumn = (this.segments[0].posX + SquareTiles.tileWidth * this.dirX) / SquareTiles.tileWidth;
                     nextRow = (this.segments[0].posY + SquareTiles.tileHeight * this.dirY) / SquareTiles.tileHeight;
                  }

                  if (this.board.isInBounds(nextColumn, nextRow)) {
                     if (this.board.cells[nextColumn][nextRow] == 0) {
                        playSound(4);

                        // Each part takes the place of the one ahead, then the head takes the new
                        // cell, so the body follows the head's path.
                        for(i = this.segments.length - 1; i > 0; --i) {
                           this.segments[i].posX = this.segments[i - 1].posX;
                           this.segments[i].posY = this.segments[i - 1].posY;
                        }

                        this.segments[0].posX = nextColumn * SquareTiles.tileWidth;
                        this.segments[0].posY = nextRow * SquareTiles.tileHeight;

                        for(i = 0; i < this.segments.length; ++i) {
                           this.segments[i].draw(this.bufferGraphics);
                        }

                        // Writing the parts' tileIndex values marks the snake as occupied for the
                        // board until the next step empties them again.
                        for(i = 0; i < this.segments.length; ++i) {
                           if (this.segments[i].posY > 0) {
                              this.board.cells[this.segments[i].posX / SquareTiles.tileWidth][this.segments[i].posY / SquareTiles.tileHeight] = this.segments[i].tileIndex;
                           }
                        }
                     } else {
                        // An occupied target cell ends the move and freezes the snake.
                        this.onCrash();
                     }
                  }
               } else {
                  // A target the board reports out of bounds also freezes the snake.
                  this.onCrash();
               }

               // Step pace is tickDelay * tileWidth ms, e.g. 100 * 7 = 700 ms; keys keep being
               // polled while waiting, so a turn pressed now applies on the next step
               this.renderAndWait();
               long tickStart = System.currentTimeMillis();

               do {
                  this.updateDirection();
               } while(System.currentTimeMillis() - tickStart < this.tickDelay * SquareTiles.tileWidth);
               break;
            case STATE_MATCH:
               // Match and flash alternate: each round removes the found cells, scores them,
               // flashes them and comes back here, so chains repeat until pendingCells is empty
               // after findMatches, and only then does the next snake spawn.
               this.board.findMatches();
               if (this.board.pendingCells.size() <= 0) {
                  this.state = STATE_RUNNING;
                  this.spawnSnake();
                  break;
               }
               this.board.commitRemovals();
               // Each removed cell scores 5 plus level - 1, e.g. 3 cells at level 2 give 3 * 6 =
               // 18.
               this.score += this.board.pendingCells.size() * (5 + this.level - 1);
               this.drawScore();
               this.renderAndWait();
               this.state = STATE_FLASH;
               playSound(2);
               break;
            case STATE_FLASH:
               // flashStep is a local of run(), so the ring radius grows by one on each pass
               // through this state.
               int matchCount = this.board.pendingCells.size();
               if (matchCount <= 0) {
                  this.state = STATE_RUNNING;
                  this.spawnSnake();
                  break;
               }

               int n;
               Cell particle;
               for(n = 0; n < matchCount; ++n) {
                  particle = (Cell)this.board.pendingCells.elementAt(n);
                  this.drawCell(this.bufferGraphics, particle.cellX, particle.cellY, flashStep);
               }

               this.renderAndWait();
               ++flashStep;
               // Runs tileWidth - 1 frames, e.g. radius 0 to 5 with 7-pixel tiles, then redraws
               // the board to remove the rings
               if (flashStep > SquareTiles.tileWidth - 2) {
                  flashStep = 0;
                  this.state = STATE_MATCH;
                  this.bufferGraphics.setColor(16777215);
                  this.board.draw(this.bufferGraphics);
               }
               break;
            case STATE_PAUSED:
               // Anchor 20 is TOP | LEFT; the image is centred over the board, not the whole
               // screen.
               this.bufferGraphics.drawImage(this.pauseImage, (boardWidth - this.pauseImage.getWidth()) / 2, (canvasHeight - this.pauseImage.getHeight()) / 2, 20);
               this.renderAndWait();
               // Idle keeps the pause image on screen; resume moves on to STATE_RESUME_MOVE.
               this.state = STATE_IDLE;
               break;
            case STATE_GAME_OVER:
               this.bufferGraphics.drawImage(this.gameOverImage, (boardWidth - this.gameOverImage.getWidth()) / 2, (canvasHeight - this.gameOverImage.getHeight()) / 2, 20);
               this.midlet.setMenuCommands();
               vibrate(250);
               this.renderAndWait();
               // The form replaces this canvas on the display and its command goes to the midlet;
               // state ends idle either way.
               if (this.highScores.qualifiesForHighScore(this.score)) {
                  this.scoreForm.setTitle((new StringBuffer()).append("New High Score(").append(String.valueOf(this.score)).append(")").toString());
                  this.scoreForm.addCommand(this.midlet.highScoresCommand);
                  this.scoreForm.setCommandListener(this.midlet);
                  this.midlet.display.setCurrent(this.scoreForm);
                  this.state = STATE_IDLE;
               }
               this.state = STATE_IDLE;
               break;
            case STATE_RESUME_MOVE:
               // Redraws everything the pause image covered, then continues from the state saved
               // by pause or queued while paused.
               this.drawHud();
               this.board.draw(this.bufferGraphics);
               // segments[0] stays null until the first spawnSnake, so a resume before any game
               // skips the snake.
               if (this.segments[0] != null) {
                  for(int index = 0; index < this.segments.length; ++index) {
                     this.segments[index].draw(this.bufferGraphics);
                  }
               }

               this.renderAndWait();
               this.state = this.savedState;
               break;
            case STATE_NEXT_LEVEL:
               // startLevel only resets speed and plays a sound; the board and snake carry over.
               ++this.level;
               this.startLevel();
               this.renderAndWait();
               this.state = STATE_RUNNING;
               break;
            case STATE_SCROLL:
               // Lifts the score image one pixel per 20 ms frame, from screenHeight down to 1,
               // then just waits; keyPressed ignores keys until it stops.
               if (this.scrollY > 0) {
                  this.bufferGraphics.drawImage(this.scoreImage, 0, this.scrollY--, 20);
                  this.renderAndWait();
               }

               this.sleep(20L);
               break;
            case STATE_RESTART:
               this.state = STATE_RUNNING;
               break;
            default:
               break;
            }
         }
      } catch (Exception e) {
      }
   }

   /**
    * Freezes the snake where it stands: the colours of its parts on the board become board cells,
    * and state 3 looks for matches
    */
   public void onCrash() {
      int i;
      for(i = 0; i < this.segments.length; ++i) {
         int column = this.segments[i].posX / SquareTiles.tileWidth;
         int row = this.segments[i].posY / SquareTiles.tileHeight;
         // Unlike the running step, row 0 is written too; parts outside the board are dropped.
         if (this.board.isInBounds(column, row)) {
            this.board.cells[column][row] = this.segments[i].tileIndex;
         }
      }

      for(i = 0; i < this.segments.length; ++i) {
         this.segments[i].draw(this.bufferGraphics);
      }

      // During a pause the match step is queued in savedState and runs after resume.
      if (this.paused) {
         this.savedState = STATE_MATCH;
      } else {
         this.state = STATE_MATCH;
      }
   }

   public void drawLevel() {
      // In bonus mode the shown number is level + 3, e.g. level 2 shows 5.
      if (this.bonusLevelMode) {
         BitmapFont.drawText(this.bufferGraphics, String.valueOf(this.level + 3), 80, 59, 2, false);
      } else {
         BitmapFont.drawText(this.bufferGraphics, String.valueOf(this.level), 80, 59, 2, false);
      }

   }

   public void drawScore() {
      // Drawn two pixels inside the panel's left edge; the clip is then widened back to the whole
      // screen for later drawing.
      BitmapFont.drawText(this.bufferGraphics, String.valueOf(this.score), this.screenWidth - panelWidth + 2, 43, 5, false);
      this.bufferGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
   }

   public void drawHud() {
      int panelX = this.screenWidth - panelWidth;
      // The panel image goes first; score, level and next snake are drawn over it.
      this.bufferGraphics.drawImage(this.hudImage, panelX, 2, 20);
      this.drawScore();
      this.drawLevel();
      this.drawGhost();
   }

   public void drawGhost() {
      if (this.ghost == null) {
         return;
      }

      // Centres one tile across the panel, e.g. 106 + (22 - 7) / 2 = 113.
      int ghostX = boardWidth + (panelWidth - SquareTiles.tileWidth) / 2;
      this.ghost.drawAt(this.bufferGraphics, ghostX, 11);
   }

   /**
    * Every level sets the same delay, speed and initial length, so level only changes the score
    * threshold, the per-cell score and the shown number.
    */
   public void startLevel() {
      playSound(1);
      initialLength = 4;
      this.snakeSpeed = 128;
      this.tickDelay = 100;
   }

   /**
    * Runs on the UI thread: copies the buffer, draws the board's left, right and bottom edges
    * except during the score scroll, then releases renderAndWait.
    */
   public void paint(Graphics g) {
      g.drawImage(this.buffer, 0, 0, 20);
      if (this.state != STATE_SCROLL) {
         g.setColor(0);
         g.drawLine(boardWidth - 1, 0, boardWidth - 1, boardHeight - 1);
         g.drawLine(0, boardHeight - 1, boardWidth - 1, boardHeight - 1);
         g.drawLine(0, 0, 0, boardHeight - 1);
      }

      this.renderPending = false;
   }

   public void sleep(long millis) {
      try {
         Thread.sleep(millis);
      } catch (Exception e) {
      }

   }

   /**
    * Flags are checked in order, so when several keys are held the later check wins: down over up
    * over right over left. With no key held the last direction stays.
    */
   public void updateDirection() {
      if (this.leftPressed) {
         this.dirX = -1;
         this.dirY = 0;
      }

      if (this.rightPressed) {
         this.dirX = 1;
         this.dirY = 0;
      }

      if (this.upPressed) {
         this.dirX = 0;
         this.dirY = -1;
      }

      if (this.downPressed) {
         this.dirX = 0;
         this.dirY = 1;
      }

   }

   /**
    * Moves the snake one step; if the board rejects the new position, the copy taken before
    * snapping is restored and redrawn
    */
   public void advanceSnake() {
      if (this.snake == null) {
         return;
      }

      // The copy is used to restore the snake if the board refuses the new place, and to erase the
      // old tail if it accepts it.
      Snake previous = this.snake.copy();
      // Snap the vertical position to the cell grid
      // Division then multiplication rounds offsetY to a cell edge, e.g. 14 with 6-pixel cells
      // becomes 12; negative values round toward zero
      this.snake.offsetY = this.snake.offsetY / SquareTiles.tileHeight * SquareTiles.tileHeight;
      this.snake.eraseTail(this.bufferGraphics);
      this.snake.advance();
      if (!this.board.isFree(this.snake, this.snake.offsetX, this.snake.offsetY)) {
         this.snake = previous.copy();
         this.snake.draw(this.bufferGraphics);
      } else {
         this.snake.grow();
         previous.eraseTail(this.bufferGraphics);
         this.snake.draw(this.bufferGraphics);
      }
   }

   public void rotateSegments() {
      if (this.snake == null) {
         return;
      }

      // Colours shift one place toward the front and the first moves to the back, e.g. a, b, c
      // becomes b, c, a; positions do not change.
      byte firstColor = this.snake.parts[0].tileIndex;

      for(int i = 0; i < this.snake.length - 1; ++i) {
         this.snake.parts[i].tileIndex = this.snake.parts[i + 1].tileIndex;
      }

      this.snake.parts[this.snake.length - 1].tileIndex = firstColor;
      this.snake.recolor();
   }

   /**
    * Key codes 48 to 57 are the characters 0 to 9. Direction keys only set flags that the game
    * thread reads; 0 toggles pause, 5 and fire act on the snake at once, and 1, 7 and 9 work only
    * in debug mode.
    */
   public void keyPressed(int keyCode) {
      if (this.state == STATE_SCROLL && this.scrollY > 0) {
         return;
      }

      // The left soft key opens the menu in any state, even after game over, when all other keys
      // are ignored.
      if (keyCode == KEY_SOFT_LEFT) {
         this.midlet.showMenuScreen();
      } else if (this.state != STATE_GAME_OVER) {
         switch(keyCode) {
         case 35:
            break;
         case 42:
            break;
         case 49:
            // Level never drops below 1.
            if (debugMode && this.level > 1) {
               --this.level;
               this.startLevel();
               this.drawLevel();
            }
            break;
         case 50:
            this.upPressed = true;
            break;
         case 51:
            break;
         case 52:
            this.leftPressed = true;
            break;
         case 53:
            if (this.snake != null) {
               // Key 5 sets the current snake's stepDelay to 1024; the next snake is built from the
               // ghost with snakeSpeed
               this.snake.stepDelay = 1024;
            }
            break;
         case 54:
            this.rightPressed = true;
            break;
         case 55:
            if (debugMode) {
               ++this.level;
               this.startLevel();
               this.drawLevel();
            }
            break;
         case 56:
            this.downPressed = true;
            break;
         case 57:
            if (debugMode) {
               this.board.reset();
               this.board.draw(this.bufferGraphics);
            }
            break;
         case 48:
            if (this.paused) {
               this.resume();
            } else {
               this.pause();
            }
            break;
         default:
            // Keys without a digit case fall back to game actions: 1 up, 2 left, 5 right, 6 down,
            // 8 fire.
            switch(this.getGameAction(keyCode)) {
            case 1:
               this.upPressed = true;
               break;
            case 2:
               this.leftPressed = true;
               break;
            case 5:
               this.rightPressed = true;
               break;
            case 6:
               this.downPressed = true;
               break;
            case 8:
               this.advanceSnake();
            case 3:
            case 4:
            case 7:
            }
         }

      }
   }

   public void keyReleased(int keyCode) {
      // Clears the flags keyPressed set, by digit or by game action; the direction already in dirX
      // and dirY stays.
      switch(keyCode) {
      case 50:
         this.upPressed = false;
         break;
      case 52:
         this.leftPressed = false;
         break;
      case 54:
         this.rightPressed = false;
         break;
      case 56:
         this.downPressed = false;
         break;
      default:
         switch(this.getGameAction(keyCode)) {
         case 1:
            this.upPressed = false;
            break;
         case 2:
            this.leftPressed = false;
            break;
         case 5:
            this.rightPressed = false;
            break;
         case 6:
            this.downPressed = false;
         }
      }

   }

   /**
    * The game thread redraws the screen and returns to savedState on its next pass.
    */
   public void resume() {
      this.state = STATE_RESUME_MOVE;
      this.paused = false;
   }

   public void pause() {
      // Saving the state before overwriting it lets resume continue where play stopped.
      this.savedState = this.state;
      this.state = STATE_PAUSED;
      this.paused = true;
   }

   /**
    * The unsigned shift makes the value non-negative before the modulo, giving min up to max - 1,
    * e.g. randomInt(1, 3) returns 1 or 2; max equal to min divides by zero.
    */
   public static int randomInt(int min, int max) {
      return (random.nextInt() >>> 1) % (max - min) + min;
   }

   /**
    * Load failures are swallowed and leave the images null; SquareTiles.loadTiles runs either way
    */
   public void loadImages() {
      try {
         Runtime.getRuntime().gc();
         this.pauseImage = ImageLoader.load(data, PAUSE_IMAGE_OFFSET, true);
         this.gameOverImage = ImageLoader.load(data, GAME_OVER_OFFSET, true);
         this.hudImage = ImageLoader.load(data, HUD_IMAGE_OFFSET, true);
      } catch (Exception e) {
      }

      SquareTiles.loadTiles();
      Runtime.getRuntime().gc();
   }

   public static void translateOrigin(Graphics g, int x, int y) {
      // Graphics.translate is relative, so the current translation is subtracted to reach the
      // absolute (x, y), e.g. moving from (3, 4) to (0, 0) translates by (-3, -4).
      g.translate(x - g.getTranslateX(), y - g.getTranslateY());
   }

   public void drawScene(Graphics g) {
   }

   /**
    * The next snake comes from the ghost, except on the first call, and a new ghost is made for
    * the panel. The parts then become segments, lifted two rows above the snake's offset so they
    * enter from the top moving down; if placeSnake refuses the spawn position, the game ends.
    */
   public void spawnSnake() {
      playSound(3);
      this.drawHud();
      Runtime.getRuntime().gc();
      if (this.ghost == null) {
         this.snake = new Snake(this.board.columns / 2 * SquareTiles.tileWidth + 1, 2, this.snakeSpeed, randomInt(1, 3), 3);
      } else {
         this.snake = this.ghost.copy();
      }

      // columns / 2 * tileWidth + 1 puts it at the middle column, e.g. 15 / 2 = 7, then 7 * 7 + 1
      // = 50 pixels.
      this.ghost = new Snake(this.board.columns / 2 * SquareTiles.tileWidth + 1, 2, this.snakeSpeed, randomInt(1, 3), 3);
      this.ghost.advance();
      this.drawGhost();

      int i;
      // Pieces go in reverse, so the last piece becomes segments[0], the head moved by run();
      // length must not exceed the three slots
      for(i = 0; i < this.snake.length; ++i) {
         this.segments[this.snake.length - 1 - i] = this.snake.parts[i];
      }

      for(i = 0; i < this.snake.length; ++i) {
         this.segments[i].posX += this.snake.offsetX;
         this.segments[i].posY += this.snake.offsetY;
         this.segments[i].posY -= 2 * SquareTiles.tileHeight;
      }

      this.dirX = 0;
      this.dirY = 1;
      if (!this.board.placeSnake(this.snake, this.snake.offsetX, this.snake.offsetY)) {
         this.state = STATE_GAME_OVER;
      }

   }

   /**
    * Radius 0 clears the cell to white; larger radii clear it and draw a black circle of diameter
    * radius centred in the cell, e.g. column 2, row 3, 7x6 tiles and radius 4 put the circle's box
    * at (15, 19).
    */
   public void drawCell(Graphics g, int column, int row, int radius) {
      int left;
      if (radius == 0) {
         g.setColor(16777215);
         g.fillRect(column * SquareTiles.tileWidth + 1, row * SquareTiles.tileHeight + 1, SquareTiles.tileWidth + 2, SquareTiles.tileHeight);
      } else {
         g.setColor(16777215);
         left = column * SquareTiles.tileWidth;
         int top = row * SquareTiles.tileHeight;
         g.fillRect(left, top, SquareTiles.tileWidth + 2, SquareTiles.tileHeight);
         g.setColor(0);
         g.drawArc(column * SquareTiles.tileWidth + SquareTiles.tileWidth / 2 - radius / 2, row * SquareTiles.tileHeight + SquareTiles.tileHeight / 2 - radius / 2, radius, radius, 0, 360);
      }

   }

   /**
    * Saves the typed name with the last score and clears the field, then draws the table into the
    * score image and starts the scroll state; an empty name stores nothing.
    */
   public void showHighScores() {
      try {
         if (this.highScores != null) {
            if (!this.nameField.getString().equals("")) {
               if (this.nameField.getString().length() > 3) {
                  this.highScores.addScore(this.score, this.nameField.getString().substring(0, 3));
               } else {
                  this.highScores.addScore(this.score, this.nameField.getString());
               }
               this.nameField.setString("");
            }
         } else {
            this.highScores = new HighScores();
         }

         // Starting at screenHeight places the image just below the screen; STATE_SCROLL then
         // lifts it one pixel per frame.
         this.scrollY = this.screenHeight;
         this.bufferGraphics.setColor(16777215);
         translateOrigin(this.bufferGraphics, 0, 0);
         this.bufferGraphics.setClip(0, 0, this.screenWidth, this.screenHeight);
         this.bufferGraphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
         this.repaint();
         this.scoreImage = ImageLoader.load(data, SCORE_IMAGE_OFFSET, true);
         Graphics imageGraphics = this.scoreImage.getGraphics();
         imageGraphics.setColor(0);

         for(int i = 0; i < this.highScores.playerNames.length; ++i) {
            // Rows are 6/5 of the font height apart, e.g. with height 12 row 2 sits at 6 * 2 * 12
            // / 5 + 13 = 41.
            imageGraphics.drawString((new StringBuffer()).append(String.valueOf(i + 1)).append(".").append(this.highScores.playerNames[i]).toString(), 10, 6 * i * this.font.getHeight() / 5 + 13, 20);
            imageGraphics.drawString(String.valueOf(this.highScores.scores[i]), 50, 6 * i * this.font.getHeight() / 5 + 13, 20);
         }

         this.bufferGraphics.drawImage(this.scoreImage, 0, this.scrollY, 20);
         this.state = STATE_SCROLL;
      } catch (Exception e) {
      }

   }

   // Requests a repaint and spins until paint() has shown the buffer
   public void renderAndWait() {
      // Only the game thread may call this: paint, which clears the flag, runs on the UI thread,
      // so waiting there would never end.
      this.renderPending = true;
      this.repaint();

      while(this.renderPending) {
      }

   }

   /**
    * Picks one of five fixed sequences by index and plays it once through Sound; with sound off,
    * an unknown index or any failure, nothing plays and the caller goes on.
    */
   public static void playSound(int sound) {
      if (!soundEnabled) {
         return;
      }

      try {
         byte[] bytes;
         String hex;
         switch(sound) {
         case 0:
            hex = "024A3A45D0040029286185985504D04D06186987107107106185985504D0450710690610610000";
            bytes = hexToBytes(hex);
            (new Sound(bytes, 1)).play(1);
            break;
         case 1:
            bytes = new byte[]{2, 74, 58, 81, -47, -107, -51, -48, 4, 0, 9, 40, -110, 48, 33, 2, 48, 0, 0};
            (new Sound(bytes, 1)).play(1);
            break;
         case 2:
            bytes = new byte[]{2, 74, 58, 81, -47, -107, -51, -48, 4, 0, 17, 40, -110, 48, 39, 2, -80, 47, 3, 16, 53, 3, -112, 0, 0};
            (new Sound(bytes, 1)).play(1);
            break;
         case 3:
            bytes = new byte[]{2, 74, 58, 81, -47, -107, -51, -48, 4, 0, 7, 40, -110, 48, 53, 0, 0};
            (new Sound(bytes, 1)).play(1);
            break;
         case 4:
            hex = "024A3A45D004000730A27400";
            bytes = hexToBytes(hex);
            (new Sound(bytes, 1)).play(1);
         }
      } catch (Exception e) {
      }

   }

   /**
    * Two characters make each byte, high digit first; upper-casing lets a to f work, e.g. 7f
    * becomes 7 * 16 + 15 = 127 and FF becomes 255, stored as -1. A final odd character is ignored
    * because the count is length / 2.
    */
   public static byte[] hexToBytes(String hex) {
      hex = hex.toUpperCase();
      byte[] bytes = new byte[hex.length() / 2];
      int pos = 0;
      int out = 0;

      for(int remaining = hex.length() / 2; remaining > 0; --remaining) {
         int value;
         if (hex.charAt(pos) >= 48 && hex.charAt(pos) <= 57) {
            value = (hex.charAt(pos) - 48) * 16;
         } else {
            value = (hex.charAt(pos) - 65 + 10) * 16;
         }

         if (hex.charAt(pos + 1) >= 48 && hex.charAt(pos + 1) <= 57) {
            value += hex.charAt(pos + 1) - 48;
         } else {
            value += hex.charAt(pos + 1) - 65 + 10;
         }

         bytes[out] = (byte)value;
         pos += 2;
         ++out;
      }

      return bytes;
   }

   /**
    * Vibrates for duration milliseconds at level 50 when vibration is enabled; a device that
    * rejects the call is ignored.
    */
   public static void vibrate(int duration) {
      if (!vibrationEnabled) {
         return;
      }

      try {
         DeviceControl.startVibra(50, duration);
      } catch (Exception e) {
      }

   }
}
