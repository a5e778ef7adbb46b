/*
 * Runs a 4x4 sliding-number game on a SurfaceView. Touch events in onTouchEvent drive drag
 * previews, slides, three paid skills and the help, tutorial and retry overlays, while drawFrame
 * paints the state into an off-screen bitmap and copies it to the surface. The int grid is the
 * game state and the Piece array mirrors it for drawing: after each change to grid, syncTiles
 * rebuilds the pieces and refreshTileStates recomputes the highest tile. A slide is previewed by a
 * find*Moves scan that fills slideTargets, committed on release by the matching slide* method, and
 * followed by a spawn on the opposite edge and a new preview value. Grid, flags and scores persist
 * in one SharedPreferences file, and locking on the interned "" literal keeps grid copies and tile
 * drawing apart across threads.
 */
package com.game.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.game.util.ImageUtil;
import com.game.util.SkillStore;
import com.belrotra.three.Button;
import com.belrotra.three.DigitDisplay;
import com.belrotra.three.FloatingSprite;
import com.belrotra.three.Layout;
import com.belrotra.three.LittleThreeActivity;
import com.belrotra.three.LoopingSprite;
import com.belrotra.three.OneShotSprite;
import com.belrotra.three.Piece;
import com.belrotra.three.TileSprite;

import java.io.IOException;
import java.util.ArrayList;

public final class BoardView extends SurfaceView
  implements SurfaceHolder.Callback
{
  private LittleThreeActivity activity;
  /**
   * Public flag; cleared in surfaceDestroyed and set again in surfaceCreated each time a new
   * UpdateLoopThread starts.
   */
  public boolean running;
  private Canvas canvasBuffer;
  // off-screen bitmap behind canvasBuffer, copied to the surface each frame
  private Bitmap bufferBitmap;
  /**
   * Game state indexed [row][col]. 0 is empty, 1 and 2 combine into 3, and larger values are 3
   * doubled up to 6144; -1 never merges in the find*Moves scans and is drawn with the gray tile
   * image.
   */
  public int[][] grid;
  /**
   * Drawable pieces, one per grid cell, rebuilt from grid by syncTiles; also used for hit tests,
   * drag offsets and the emptiness checks of the spawn methods.
   */
  public Piece[][] tiles;
  /**
   * Five pages: 0 and 1 form the intro, 2 to 4 the tutorial, and page 3 is also the source of the
   * faded copies.
   */
  Bitmap[] helpPages;
  Bitmap tutorialImage;
  Bitmap[] popupImages;
  Bitmap popupImage;
  /**
   * Four copies of the retry background built in loadBitmaps with factors 0.2 to 0.8.
   */
  Bitmap[] fadedBackgrounds = new Bitmap[4];
  Bitmap[] fadedHelpImages = new Bitmap[4];
  private Bitmap consoleImage;
  private Bitmap freeButtonImage;
  private Bitmap cancelButtonImage;
  private Bitmap playButtonImage;
  private Bitmap menuButtonImage;
  private Bitmap nextBanner;
  private Bitmap nextBox1;
  private Bitmap nextBox2;
  private Bitmap nextBox3;
  private Bitmap nextBox4;
  /**
   * True when no direction can slide or the round has ended; set by updateMoveFlags, checkWin, the
   * panel's cancel and the menu button.
   */
  public boolean stuck;
  private Bitmap skill1ButtonImage;
  private Bitmap skill2ButtonImage;
  private Bitmap skill3ButtonImage;
  private Bitmap menuButtonPressed;
  private Bitmap helpButtonImage;
  private Bitmap helpButtonPressed;
  private Bitmap skill1ButtonPressed;
  private Bitmap skill2ButtonPressed;
  private Bitmap skill3ButtonPressed;
  private ArrayList pendingRequests;
  private Button menuButton;
  private Button helpButton;
  private Button skill1Button;
  private Button skill2Button;
  private Button skill3Button;
  private LoopingSprite skill1Effect;
  private LoopingSprite skill2Effect;
  private Bitmap[] skillOpenFrames;
  /**
   * Highlight drawn over the first cell picked by the swap skill.
   */
  private TileSprite selectionHighlight;
  /**
   * Cells picked for the swap skill: empty, one pending pick, or briefly two while the swap runs
   * before it is cleared.
   */
  private ArrayList<Point> selectedPoints;
  /**
   * Highest tile value seen; only raised by refreshTileStates and reset to 6 in surfaceCreated.
   * Tiles of this value are drawn flipped, and it sets the bonus range in chooseNextValue.
   */
  private int maxTileValue;
  /**
   * How many tiles held maxTileValue at the last increase; a rise triggers the shake in
   * refreshTileStates.
   */
  private int maxTileCount;
  private boolean maxValueChanged;
  private boolean maxCountChanged;
  /**
   * Value the next spawn will place, shown in the preview box; starts at 3 and is replaced by
   * chooseNextValue after each slide.
   */
  private int nextTileValue;
  private Bitmap skillSelectEffect;
  private Button cancelButton;
  private Button playButton;
  private Bitmap skillPayImages[];
  private Bitmap perfectText;
  private Bitmap bestIcon;
  private float touchDownY;
  private float touchDownX;
  private Bitmap[] tileBitmaps;
  /**
   * Alternative image per value index, handed to each Piece next to the normal image from
   * tileBitmaps.
   */
  private Bitmap[] tileMaxBitmaps;
  private Thread drawThread;
  private Thread shuffleThread;
  private Bitmap helpPage;
  /**
   * Guards the panel so only one RetryFadeThread starts per opening.
   */
  private boolean retryFadeStarted;
  /**
   * Next help page to show; see the ACTION_DOWN help-intro branch for the sequence.
   */
  private int helpPageIndex;
  /**
   * Next tutorial page; starts at 3 because page 2 is shown first.
   */
  private int tutorialIndex;
  /**
   * Panel step; it is 1 whenever the panel opens, since every reset below sets it back to 1.
   */
  private int retryStep;
  /**
   * Axis lock for the current drag: swipeStarted turns true once the finger passes the threshold
   * in ACTION_MOVE, and swipeHorizontal records the chosen axis.
   */
  private boolean swipeStarted;
  private boolean swipeHorizontal;
  /**
   * showTutorial means the tutorial overlay is open; tutorialShown is the persisted "seen" flag
   * that stops it from opening again.
   */
  private boolean showTutorial;
  private boolean tutorialShown;
  private boolean resumeNeeded;
  /**
   * Game-over panel is open; while true, every ACTION_DOWN goes to the panel branch.
   */
  private boolean showPanel;
  /**
   * Whether the first retry is still free; persisted as "isRePlayFree" once used.
   */
  private boolean canRetryFree;
  /**
   * Whether the saved game had ended; decides in the constructor between a fresh random grid and
   * loadGrid.
   */
  private boolean lastGameEnded;
  public boolean showHelpIntro;
  /**
   * Aiming modes of the bomb and swap skills; the skill buttons keep at most one true, and either
   * one blocks dragging.
   */
  private boolean skill1Active;
  private boolean skill2Active;
  private boolean shuffleNeeded;
  /**
   * Results of the four find*Moves scans; any true one clears stuck in updateMoveFlags.
   */
  private boolean canSlideRight;
  private boolean canSlideLeft;
  private boolean canSlideDown;
  private boolean canSlideUp;
  /**
   * -1 none, 0 up, 1 down, 2 right, 3 left; set in ACTION_MOVE and acted on in ACTION_UP.
   */
  private int dragDirection;
  /**
   * Latest finger position during a drag; touchDownX and touchDownY hold where it began.
   */
  private float touchX;
  private float touchY;
  // per row or column, the first cell that moves in the current drag direction
  private Point[] slideTargets;
  private boolean dragging;
  /**
   * Current drag offset, capped at one cell along the locked axis and applied to the moving tiles.
   */
  private float dragDeltaX;
  private float dragDeltaY;
  /**
   * Bomb sprites still playing; drawBombs removes each one once it reports hidden.
   */
  private ArrayList<OneShotSprite> bombEffects;
  /**
   * 0 when no purchase prompt is open; 2, 3 and 4 show the purchase image for skills 1, 2 and 3
   * and send touches to the play and cancel buttons only.
   */
  private int payPrompt;
  private Bitmap[] bombFrames;
  private boolean won;
  public boolean showRetry;
  /**
   * Skill charges mirrored from SkillStore by refreshCounters and written back when a skill is
   * spent.
   */
  int skill1Count;
  private int skill2Count;
  private int skill3Count;
  public boolean scoreVisible;
  /**
   * Digit displays for the three skill counts and the coin count, in that order, rebuilt by
   * refreshCounters.
   */
  private DigitDisplay[] counterSprites;
  private Bitmap[] numberImages;
  private boolean showNumbers;
  private long highestScore;
  /**
   * Image index of the highest tile reached, saved by saveShowIndex only when larger than the
   * stored value.
   */
  private int showIndex;
  private boolean firstRun;
  private Bitmap[] bestNumberImages;
  private Bitmap[] scoreMaxImages;
  private Bitmap[] scoreImages;
  /**
   * End-of-round total drawn near the bottom; built by finishRound and drawn only when
   * scoreVisible is true.
   */
  private DigitDisplay scoreText;
  private DigitDisplay scorePopup;
  public ArrayList<DigitDisplay> scorePopups;
  ArrayList<FloatingSprite> animations;
  /**
   * True once a round ends through the panel's cancel; it hides the preview and skill row and
   * makes the menu button prepare a fresh grid.
   */
  public boolean hideNext;
  private boolean newBest;
  /**
   * Every tile value in ascending order, built once by chooseNextValue; index 3 is the value 6.
   */
  private ArrayList<Integer> tileValues;
  /**
   * Vertical shift of the panel image, added to its centred y in drawFrame.
   */
  float popupOffsetY;
  /**
   * Retry charges, loaded from the store's fourth count; startRetry needs at least one.
   */
  int coins;
  public static Bitmap bestWinEffects[] = new Bitmap[6];
  FloatingSprite effectPulses[][];
  /**
   * Skill and coin counts are read from and written to this store, and purchase requests go
   * through it.
   */
  SkillStore storage;
  /**
   * While true, onTouchEvent drops every touch.
   */
  public static boolean paused = false;

  /**
   * Builds the view state. After the field defaults it reads saved flags, picks the first preview
   * value, restores or randomly fills the grid, then loads bitmaps before syncTiles, because
   * syncTiles takes its tile images from tileBitmaps. The context must be a LittleThreeActivity,
   * otherwise the cast below throws ClassCastException.
   */
  public BoardView(Context context)
  {
    super(context);

    this.payPrompt = 0;
    this.retryFadeStarted = false;
    this.skillPayImages = new Bitmap[3];
    this.won = false;
    this.showRetry = false;
    this.showNumbers = true;
    this.counterSprites = new DigitDisplay[4];
    this.numberImages = new Bitmap[10];
    this.animations = new ArrayList<>();
    this.showIndex = 0;
    this.firstRun = true;
    this.bestNumberImages = new Bitmap[11];
    this.scoreImages = new Bitmap[11];
    this.scoreMaxImages = new Bitmap[11];
    this.scorePopups = new ArrayList<>();
    this.hideNext = false;
    this.helpPageIndex = 1;
    this.tutorialIndex = 3;
    this.retryStep = 1;
    this.swipeStarted = false;
    this.swipeHorizontal = false;
    this.stuck = true;
    this.showTutorial = false;
    this.tutorialShown = false;
    this.resumeNeeded = false;
    this.showPanel = false;
    this.canRetryFree = true;
    this.lastGameEnded = false;
    this.skill1Active = false;
    this.skill2Active = false;
    this.shuffleNeeded = false;
    this.canSlideUp = true;
    this.canSlideDown = false;
    this.canSlideLeft = false;
    this.canSlideRight = false;
    this.dragDeltaX = 0.0F;
    this.dragDeltaY = 0.0F;
    this.dragDirection = -1;
    this.slideTargets = new Point[4];
    this.showHelpIntro = true;
    this.popupOffsetY = 0.0F;
    this.coins = 0;
    this.effectPulses = new FloatingSprite[5][2];
    this.running = true;
    this.dragging = false;
    this.helpPages = new Bitmap[5];
    this.popupImages = new Bitmap[2];
    this.skillOpenFrames = new Bitmap[6];
    this.selectedPoints = new ArrayList<>();

    this.bombFrames = new Bitmap[6];
    this.tileBitmaps = new Bitmap[15];
    this.tileMaxBitmaps = new Bitmap[17];
    this.maxTileValue = 6;
    this.maxTileCount = 1;
    this.nextTileValue = 3;
    this.maxCountChanged = false;
    this.maxValueChanged = false;
    this.grid = new int[][] { new int[4], new int[4], new int[4], new int[4] };
    this.activity = ((LittleThreeActivity)context);

    // Registers this view so surfaceCreated, surfaceChanged and surfaceDestroyed below are called
    // for its surface.
    getHolder().addCallback(this);

    this.pendingRequests = new ArrayList();

    this.tiles = new Piece[4][4];
    this.storage = new SkillStore(this.activity);
    loadHighScore();
    // Saved flags: whether the tutorial was seen, whether the first retry is still free (default
    // true) and whether the last game had ended (default true, so a first launch gets a random
    // grid).
    this.tutorialShown = this.activity.getSharedPreferences("loggg12", Context.MODE_PRIVATE).getBoolean("isShowed", false);
    this.canRetryFree = this.activity.getSharedPreferences("loggg12", Context.MODE_PRIVATE).getBoolean("isRePlayFree", true);
    this.lastGameEnded = this.activity.getSharedPreferences("loggg12", Context.MODE_PRIVATE).getBoolean("theLastIsEnd", true);
    // The grid is still all zeros here, so chooseRarerValue sees equal counts; with maxTileValue 6
    // a roll of 1 to 60 picks 1 or 2 at random, 61 to 75 picks 3, and 76 to 100 keeps the default
    // 3.
    chooseNextValue();

    if (this.lastGameEnded)
      fillRandomTiles(this.grid);
    else
      loadGrid();

    // Also sets the Layout cell and board sizes that tile positions and drag limits depend on.
    loadBitmaps();
    syncTiles(this.tiles, this.grid);
    initEffects();

    // Stores "isDrawScore" as hideNext, which is still false at this point.
    SharedPreferences.Editor editor = this.activity.getSharedPreferences("loggg12",Context.MODE_PRIVATE).edit();
    editor.putBoolean("isDrawScore",hideNext);
    editor.commit();
  }


  /**
   * Runs the swap skill for a tap at (x, y). The first tap marks a non-empty tile; a second tap on
   * any other cell, empty or not, swaps the two grid values, animates both pieces, spends one
   * charge and saves the new count. A second tap on the marked cell cancels without spending, and
   * either way the selection ends. A tap off the board changes nothing.
   */
  private void handleTileSelection(float x, float y)
  {
    if (this.selectedPoints.size() == 0)
    {
      int i = 0;

      while (i < this.tiles.length)
      {
        int j = 0;

        while (j < this.tiles[i].length)
        {
          if ((this.tiles[i][j].isHit(x, y)) && (this.tiles[i][j].getKind() != 0))
          {
            this.selectionHighlight.setCell(i, j);
            this.selectionHighlight.visible = true;
            this.skill2Active = true;
            this.selectedPoints.add(new Point(i, j));
            return;
          }

          ++j;
        }

        ++i;
      }
    }
    else
    {
      // Only a single pending pick proceeds; any other size leaves the tap unused.
      if (this.selectedPoints.size() != 1)
        return;

      int row = 0;

      while (row < this.tiles.length)
      {
        int col = 0;

        while (col < this.tiles[row].length)
        {
          if (this.tiles[row][col].isHit(x, y))
          {
            if ((this.selectedPoints.get(0).x != row) || (this.selectedPoints.get(0).y != col))
            {
              LittleThreeActivity.soundManager.play(19);
              this.selectedPoints.add(new Point(row, col));
              // swap the two selected cells
              int value = this.grid[this.selectedPoints.get(0).x][this.selectedPoints.get(0).y];
              this.grid[this.selectedPoints.get(0).x][this.selectedPoints.get(0).y] = this.grid[row][col];
              this.grid[row][col] = value;
              // syncTiles rebuilds both pieces at their new cells first, so the moveTo calls below
              // act on the new pieces.
              syncTiles(this.tiles, this.grid);
              this.tiles[this.selectedPoints.get(0).x][this.selectedPoints.get(0).y].moveTo(row, col, this.selectedPoints.get(0).x, this.selectedPoints.get(0).y);
              this.tiles[row][col].moveTo(this.selectedPoints.get(0).x, this.selectedPoints.get(0).y, row, col);
              refreshTileStates();
              --this.skill2Count;
              this.storage.setSkill2(this.skill2Count);
              refreshCounters();
            }

            this.skill2Active = false;
            this.selectionHighlight.visible = false;
            this.selectedPoints.clear();

            return;
          }

          ++col;
        }

        ++row;
      }

      return;
    }
  }

  /**
   * Draws the floating animations in list order.
   */
  private void drawAnimations(Canvas canvas)
  {
    int i = 0;

    while (i < this.animations.size())
    {
      this.animations.get(i).draw(canvas);
      ++i;
    }
  }

  /**
   * Sets every cell to 0 in place; works for any row lengths.
   */
  public static void clearGrid(int[][] cells)
  {
    int i = 0;

    while (i < cells.length)
    {
      int j = 0;

      while (j < cells[i].length)
      {
        cells[i][j] = 0;
        ++j;
      }

      ++i;
    }
  }

  /**
   * Copies each cell of the second argument into the first, whatever the parameter names say;
   * callers pass (target, source). The loops follow gridDest's shape, so gridSrc must be at least
   * as large.
   */
  private static void copyGrid(int[][] gridSrc, int[][] gridDest) {
    // The literal "" is one interned String, the same lock drawFrame holds while drawing tiles and
    // ACTION_UP holds while resetting offsets, so a copy never interleaves with those.
    synchronized ("")
    {
      for (int i = 0; i < gridDest.length; i++)
        for (int j = 0; j < gridDest[i].length; j++)
          gridSrc[i][j] = gridDest[i][j];
      return;
    }
  }
  
  /**
   * Bomb skill: finds the first non-empty tile under (x, y), scanning row by row, clears its grid
   * cell, starts a one-shot bomb sprite there and ends aiming mode, then starts
   * DelayedSetupThread. A tap on an empty cell or off the board does nothing and aiming stays on.
   */
  private void startBombAt(float x, float y)
  {
    int i = 0;
    int j = 0;
    int k = -1;

    boolean found = false;

    // j counts rows and i columns; k keeps the hit column for the sprite and the grid write.
    while (j < this.tiles.length)
    {
      i = 0;

      while (i < this.tiles[j].length)
      {
        if ((this.tiles[j][i].isHit(x, y)) && (this.tiles[j][i].getKind() != 0))
        {
          found = true;
          k = i;
          break;
        }

        ++i;
      }

      if (found)
        break;

      ++j;
    }

    if (found)
    {
      LittleThreeActivity.soundManager.play(18);
      OneShotSprite sprite = new OneShotSprite(this.bombFrames, j, k);
      sprite.play();
      this.bombEffects.add(sprite);
      this.skill1Active = false;
      this.grid[j][k] = 0;

      new DelayedSetupThread(this).start();
    }
  }

  /**
   * Draws live bomb sprites and drops hidden ones in one pass; after a remove, i stays put because
   * the next sprite has moved into that slot.
   */
  private void drawBombs(Canvas canvas)
  {
    int i = 0;

    while (i < this.bombEffects.size())
    {
      if (this.bombEffects.get(i).hidden)
      {
        this.bombEffects.remove(i);
        continue;
      }

      this.bombEffects.get(i).draw(canvas);
      ++i;
    }
  }

  /**
   * Places at most nine random tiles of 1, 2 or 3 into empty cells, walking row by row. Each empty
   * cell is filled with chance 9 in 16 (a draw of 1 to 16 that is at most 9), so the walk often
   * runs out of cells before the nine values are used. Non-zero cells are never changed.
   */
  public static void fillRandomTiles(int[][] cells)
  {
    ArrayList<Integer> list = new ArrayList<>();
    int i = 0;

    while (i < 9)
    {
      // (int)(3 * random) + 1 gives 1, 2 or 3 with equal chance.
      list.add(Integer.valueOf((int)(3.0D * Math.random()) + 1));
      ++i;
    }

    i = 0;

    while (i < cells.length)
    {
      int j = 0;

      while (j < cells[i].length)
      {
        if (list.size() == 0)
          return;

        if (cells[i][j] == 0)
        {
          int k = (int)(16.0D * Math.random()) + 1;

          if ((k > 0) && (k <= 9))
          {
            cells[i][j] = list.get(0);
            list.remove(0);
          }
        }

        ++j;
      }

      ++i;
    }
  }

  /**
   * Draws the score popups in list order.
   */
  private void drawScorePopups(Canvas canvas)
  {
    int i = 0;

    while (i < this.scorePopups.size())
    {
      this.scorePopups.get(i).draw(canvas);
      ++i;
    }
  }

  /**
   * Commits an upward slide using slideTargets from findUpMoves. In each column with target row j,
   * the value at j is added into j-1 (moving into an empty cell, doubling an equal pair, or
   * turning 1 and 2 into 3), rows j to 2 shift up and row 3 is cleared; with j at 0 the whole
   * column shifts. Example: column 3,3,1,0 has target row 1 and becomes 6,1,0,0.
   */
  private void slideUp(int[][] cells)
  {
    int i = 0;

    while (i < 4)
    {
      if (this.slideTargets[i] != null)
      {
        int j = this.slideTargets[i].x;

        // Row 0 has no cell above to merge into, so it only takes the value from below.
        if (j - 1 < 0)
          cells[j][i] = cells[(j + 1)][i];
        else
          cells[(j - 1)][i] += cells[j][i];

        int k = j;

        while (k < 3)
        {
          cells[k][i] = cells[(k + 1)][i];
          ++k;
        }

        cells[3][i] = 0;
      }

      ++i;
    }
  }

  /**
   * slideTargets must come from findLeftMoves, which is what ACTION_MOVE calls for dragDirection
   * 3. The target column j merges into j-1, or only shifts when j is 0, and column 3 is emptied.
   */
  private void slideLeft(int[][] cells)
  {
    int i = 0;

    while (i < 4)
    {
      if (this.slideTargets[i] != null)
      {
        // Example: row 1,2,6,0 has target column 1, since 2 and 1 combine, and becomes 3,6,0,0.
        int j = this.slideTargets[i].y;

        if (j - 1 < 0)
          cells[i][j] = cells[i][(j + 1)];
        else
          cells[i][(j - 1)] += cells[i][j];

        int k = j;

        while (k < 3)
        {
          cells[i][k] = cells[i][(k + 1)];
          ++k;
        }

        cells[i][3] = 0;
      }

      ++i;
    }
  }

  /**
   * Restores the grid from the "data" string written by saveGameState: 16 values separated by ';'
   * in row order. A missing key yields an all-empty board; a short or non-numeric string throws
   * ArrayIndexOutOfBoundsException or NumberFormatException, which nothing here catches.
   */
  private void loadGrid()
  {
    String str = this.activity.getSharedPreferences("loggg12", Context.MODE_PRIVATE).getString("data", "0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;0;");
    int[] values = new int[16];
    int i = 0;

    while (i < 16)
    {
      // The string is split again on each pass; values[i] is its i-th field.
      values[i] = Integer.parseInt(str.split(";")[i]);
      ++i;
    }

    i = 0;

    int j = 0;

    while (j < this.grid.length)
    {
      int k = 0;

      while (k < this.grid[j].length)
      {
        this.grid[j][k] = values[(i++)];
        ++k;
      }

      ++j;
    }
  }

  /**
   * Mirror of slideUp for a downward slide, with targets from findDownMoves: target row j adds
   * into j+1, rows 1 to j shift down and row 0 is cleared. Example: column 0,3,6,6 has target row
   * 2 and becomes 0,0,3,12.
   */
  private void slideDown(int[][] cells)
  {
    int i = 0;

    while (i < 4)
    {
      if (this.slideTargets[i] != null)
      {
        int j = this.slideTargets[i].x;

        if (j + 1 > 3)
          cells[j][i] = cells[(j - 1)][i];
        else
          cells[(j + 1)][i] += cells[j][i];

        int k = j;

        while (k > 0)
        {
          cells[k][i] = cells[(k - 1)][i];
          --k;
        }

        cells[0][i] = 0;
      }

      ++i;
    }
  }

  /**
   * Persists showIndex only when it exceeds the stored value (default 3), so the saved index never
   * decreases.
   */
  private void saveShowIndex()
  {
    SharedPreferences prefs = this.activity.getSharedPreferences("loggg12", Context.MODE_PRIVATE);
    int i = prefs.getInt("showIndex", 3);
    SharedPreferences.Editor editor = prefs.edit();

    if (i < this.showIndex)
      editor.putInt("showIndex", this.showIndex);

    editor.commit();
  }

  /**
   * slideTargets must come from findRightMoves, which is what ACTION_MOVE calls for dragDirection
   * 2. The target column j merges into j+1, or only shifts when j is 3, and column 0 is emptied.
   */
  private void slideRight(int[][] cells)
  {
    int i = 0;

    while (i < 4)
    {
      if (this.slideTargets[i] != null)
      {
        // Example: row 0,6,12,12 has target column 2 and becomes 0,0,6,24.
        int j = this.slideTargets[i].y;

        if (j + 1 > 3)
          cells[i][j] = cells[i][(j - 1)];
        else
          cells[i][(j + 1)] += cells[i][j];

        int k = j;

        while (k > 0)
        {
          cells[i][k] = cells[i][(k - 1)];
          --k;
        }

        cells[i][0] = 0;
      }

      ++i;
    }
  }

  /**
   * Finds, per column, the row whose tile moves first in an upward slide and stores it in
   * slideTargets; canSlideUp becomes true if any column has one. An empty top cell moves the whole
   * column (target row 0). Otherwise the scan goes down from row 1 and stops at the first pair
   * where the upper cell is empty, both hold the same value of 3 or more, or the two are 1 and 2.
   * Equal 1s, 2s, -1s or empty pairs never stop it.
   */
  private void findUpMoves(int[][] cells)
  {
    this.canSlideUp = false;
    int  col = 0;

    while (col < 4)
    {
      this.slideTargets[col] = null;

      if (cells[0][col] == 0)
      {
        this.slideTargets[col] = new Point(0, col);
        this.canSlideUp = true;
      }
      else
      {
        // Example: column 6,0,3,3 stops at row 2 because row 1 is empty, and slideUp then gives
        // 6,3,3,0.
        int row = 1;

        while (row <= 3)
        {
          if (cells[(row - 1)][col] == cells[row][col])
          {
            if ((cells[row][col] == 1) || (cells[row][col] == 2) || (cells[row][col] == -1) || (cells[row][col] == 0))
            {
              row++;
              continue;
            }

            this.slideTargets[col] = new Point(row, col);
            this.canSlideUp = true;
            break;
          }
          else if (cells[(row - 1)][col] == 0)
          {
            this.slideTargets[col] = new Point(row, col);
            this.canSlideUp = true;
            break;
          }
          else if (((cells[(row - 1)][col] == 2) && (cells[row][col] == 1)) || ((cells[(row - 1)][col] == 1) && (cells[row][col] == 2)))
          {
            this.slideTargets[col] = new Point(row, col);
            this.canSlideUp = true;
            break;
          }

          row++;
        }
      }

      ++col;
    }
  }

  /**
   * Ends the game as a win once any cell exceeds 6144: 3072 plus 3072 is exactly 6144 and does not
   * count, only a merge of two 6144s does. The first such cell found is clamped back to 6144
   * before finishRound scores the board, and the scan stops there.
   */
  private boolean checkWin()
  {
    boolean win = false;

    for (int i = 0; i < this.grid.length; i++) {
      for (int x = 0; x < this.grid[i].length; x++) {
        if (this.grid[i][x] > 6144) {
          this.grid[i][x] = 6144;
          win = true;
          this.won = win;
          this.stuck = true;
          this.scoreVisible = true;
          finishRound();
          return win;
        }
      }
    }

    return win;
  }


  /**
   * Scores the board at the end of a round. It saves the grid as ended, redraws only tiles of 3 or
   * more, and gives each such tile a popup worth a power of 3: a tile of 3 times 2^(n-1) is worth
   * 3^n, e.g. 48 = 3·2^4 scores 3^5 = 243. The sum is shown centred near the bottom, and if it
   * beats the stored best it is saved together with the grid and BestWinEffectThread starts.
   */
  private void finishRound()
  {
    int sound = 9;
    saveGameState(true);
    long newScore = 0L;
    int[][] kept = new int[4][4];
    int row = 0;

    // only tiles of 3 and above count for the score
    while (row < this.tiles.length)
    {
      int col = 0;

      while (col < this.tiles[row].length)
      {
        kept[row][col] = this.grid[row][col];

        if (kept[row][col] < 3)
          kept[row][col] = 0;

        col++;
      }

      row++;
    }

    // tiles now show the trimmed copy while grid keeps its 1s and 2s.
    syncTiles(this.tiles, kept);
    row = 0;

    while (row < this.tiles.length)
    {
      int col = 0;

      while (col < this.tiles[row].length)
      {
        this.tiles[row][col].shown = true;
        col++;
      }

      row++;
    }

    row = 0;

    while (row < this.tiles.length)
    {
      int col = 0;

      while (col < this.tiles[row].length)
      {
        if (this.tiles[row][col].getKind() >= 3)
        {
          long score = 0L;

          switch (this.tiles[row][col].getKind())
          {
            default:
              score = 0L;
              break;
            case 3:
              score = 3L;
              break;
            case 6:
              score = 9L;
              break;
            case 12:
              score = 27L;
              break;
            case 24:
              score = 81L;
              break;
            case 48:
              score = 243L;
              break;
            case 96:
              score = 729L;
              break;
            case 192:
              score = 2187L;
              break;
            case 384:
              score = 6561L;
              break;
            case 768:
              score = 19683L;
              break;
            case 1536:
              score = 59049L;
              break;
            case 3072:
              score = 177147L;
              break;
            case 6144:
              score = 531441L;
          }

          newScore += score;
          // Each popup sits a quarter cell right and a third of a cell down from its tile's
          // top-left corner.
          this.scorePopup = new DigitDisplay(this.scoreImages, this.scoreMaxImages, this.tiles[row][col].getX() + Layout.cellWidth / 4.0F, this.tiles[row][col].getY() + Layout.cellHeight / 3.0F, "+" + score);

          // Popups on tiles of the highest value get the scaled look.
          if (this.tiles[row][col].getKind() == this.maxTileValue) {
            this.scorePopup.scaled = true;
          }

          this.scorePopups.add(this.scorePopup);
          LittleThreeActivity.soundManager.play(sound);
          // Sound ids climb by one per scored tile from 9, then stay at 17 from the ninth tile on.
          ++sound;

          if (sound == 18)
            sound--;

          this.scorePopup.startAnimation();
        }

        col++;
      }

      row++;
    }

    String str = String.valueOf(newScore);
    // Centring uses the score_0 image width times the digit count, e.g. five digits 40 px wide
    // start 100 px left of centre.
    float width = this.scoreImages[0].getWidth() * str.length();
    float x = Layout.screenWidth / 2.0F - width / 2.0F;
    float y = Layout.screenHeight * 0.85F;
    this.scoreText = new DigitDisplay(this.bestNumberImages, null, x, y, str);
    this.scoreText.compact = true;
    this.scoreVisible = true;

    // A total equal to the best is not a new best.
    if (newScore <= this.highestScore)
    {
    	return;
    }

    LittleThreeActivity.soundManager.play(4);
    this.newBest = true;
    SharedPreferences.Editor editor = this.activity.getSharedPreferences("loggg12", Context.MODE_PRIVATE).edit();
    editor.putLong("highestScore", newScore);
    editor.commit();
    saveBestGrid();
    new BestWinEffectThread(this).start();
  }


  /**
   * Mirror of findUpMoves for a downward slide: an empty bottom cell moves the whole column
   * (target row 3); otherwise the scan rises from row 2 and stops where the lower cell is empty,
   * the two match at 3 or more, or they are 1 and 2. The target is the upper cell of that pair,
   * which moves down into the lower one.
   */
  private void findDownMoves(int[][] cells)
  {
    this.canSlideDown = false;
    int  col = 0;

    while (col < 4)
    {
      this.slideTargets[col] = null;

      if (cells[3][col] == 0)
      {
        this.slideTargets[col] = new Point(3, col);
        this.canSlideDown = true;
      }
      else
      {
        int row = 2;

        while (row >= 0)
        {
          if (cells[(row + 1)][col] == cells[row][col])
          {
            if ((cells[row][col] == 1) || (cells[row][col] == 2) || (cells[row][col] == -1) || (cells[row][col] == 0))
            {
              row--;
              continue;
            }

            this.slideTargets[col] = new Point(row, col);
            this.canSlideDown = true;
            break;
          }
          else if (cells[(row + 1)][col] == 0)
          {
            this.slideTargets[col] = new Point(row, col);
            this.canSlideDown = true;
            break;
          }
          else if (((cells[(row + 1)][col] == 2) && (cells[row][col] == 1)) || ((cells[(row + 1)][col] == 1) && (cells[row][col] == 2)))
          {
            this.slideTargets[col] = new Point(row, col);
            this.canSlideDown = true;
            break;
          }

          row--;
        }
      }

      ++col;
    }
  }

  /**
   * Reads the stored best score, 0 when none has been saved.
   */
  private void loadHighScore()
  {
    this.highestScore = this.activity.getSharedPreferences("loggg12", Context.MODE_PRIVATE).getLong("highestScore", 0L);
  }

  /**
   * Per row, stores in slideTargets the column whose tile moves first in a rightward slide; an
   * empty column 3 moves the whole row. Otherwise the scan runs leftwards from column 2 and stops
   * at an empty right neighbour, an equal pair of 3 or more, or a 1 and 2 pair, setting
   * canSlideRight if any row can move.
   */
  private void findRightMoves(int[][] cells)
  {
    this.canSlideRight = false;
    int row = 0;

    while (row < 4)
    {
      this.slideTargets[row] = null;

      if (cells[row][3] == 0)
      {
        this.slideTargets[row] = new Point(row, 3);
        this.canSlideRight = true;
      }
      else
      {
        int col = 2;

        while (col >= 0)
        {
          if (cells[row][col] == cells[row][(col + 1)])
          {
            if ((cells[row][col] == 1) || (cells[row][col] == 2) || (cells[row][col] == -1) || (cells[row][col] == 0))
            {
              col--;
              continue;
            }

            this.slideTargets[row] = new Point(row, col);
            this.canSlideRight = true;
            break;
          }
          else if (cells[row][(col + 1)] == 0)
          {
            this.slideTargets[row] = new Point(row, col);
            this.canSlideRight = true;
            break;
          }
          else if (((cells[row][col] == 2) && (cells[row][(col + 1)] == 1)) || ((cells[row][col] == 1) && (cells[row][(col + 1)] == 2)))
          {
            this.slideTargets[row] = new Point(row, col);
            this.canSlideRight = true;
            break;
          }

          col--;
        }
      }

      ++row;
    }
  }

  /**
   * Stores the grid under "highestData" in the same ';'-terminated row order as saveGameState, so
   * a first row of 3,0,1,2 starts the string "3;0;1;2;".
   */
  private void saveBestGrid()
  {
    SharedPreferences.Editor editor = this.activity.getSharedPreferences("loggg12", Context.MODE_PRIVATE).edit();
    String str = "";
    int i = 0;

    while (i < this.grid.length)
    {
      int j = 0;

      while (j < this.grid[i].length)
      {
        str = str + this.grid[i][j] + ";";
        ++j;
      }

      ++i;
    }

    editor.putString("highestData", str);
    editor.commit();
  }

  /**
   * Leftward counterpart: an empty column 0 moves the whole row; otherwise the scan runs
   * rightwards from column 1 and stops at the first column whose left neighbour is empty, equals
   * it at 3 or more, or forms a 1 and 2 pair with it. The result feeds both the ACTION_MOVE drag
   * preview and slideLeft.
   */
  private void findLeftMoves(int[][] cells)
  {
    this.canSlideLeft = false;
    int row = 0;

    while (row < 4)
    {
      this.slideTargets[row] = null;

      if (cells[row][0] == 0)
      {
        this.slideTargets[row] = new Point(row, 0);
        this.canSlideLeft = true;
      }
      else
      {
        int col = 1;

        while (col <= 3)
        {
          if (cells[row][col] == cells[row][(col - 1)])
          {
            if ((cells[row][col] == 1) || (cells[row][col] == 2) || (cells[row][col] == -1) || (cells[row][col] == 0))
            {
              col++;
              continue;
            }

            this.slideTargets[row] = new Point(row, col);
            this.canSlideLeft = true;
            break;
          }
          else if (cells[row][(col - 1)] == 0)
          {
            this.slideTargets[row] = new Point(row, col);
            this.canSlideLeft = true;
            break;
          }
          else if (((cells[row][col] == 2) && (cells[row][(col - 1)] == 1)) || ((cells[row][col] == 1) && (cells[row][(col - 1)] == 2)))
          {
            this.slideTargets[row] = new Point(row, col);
            this.canSlideLeft = true;
            break;
          }

          col++;
        }
      }

      ++row;
    }
  }

  /**
   * Third skill: removes every 1 and 2 tile at once. With no charges it opens purchase prompt 4
   * instead, and with charges but no 1s or 2s on the board nothing is spent. Otherwise it spends
   * one charge, saves it, refreshes the counters, starts a bomb sprite on each cleared cell and
   * starts DelayedLayoutThread.
   */
  private void detonateBombs()
  {
    if (this.skill3Count <= 0)
    {
      this.payPrompt = 4;
      return;
    }

    ArrayList<Point> list = new ArrayList<>();
    boolean found = false;
    int x = 0;

    while (x < this.tiles.length)
    {
      int y = 0;

      while (y < this.tiles[x].length)
      {
        // Read from tiles, which mirror grid as of the last syncTiles.
        if ((this.tiles[x][y].getKind() == 1) || (this.tiles[x][y].getKind() == 2))
        {
          list.add(new Point(x, y));
          found = true;
        }

        y++;
      }

      x++;
    }

    if (!found) {
      return;
    }

    this.skill3Count -= 1;
    this.storage.setSkill3(this.skill3Count);
    refreshCounters();
    LittleThreeActivity.soundManager.play(20);
    x = 0;

    while (x < list.size())
    {
      OneShotSprite sprite = new OneShotSprite(this.bombFrames, list.get(x).x, list.get(x).y);
      this.bombEffects.add(sprite);
      sprite.play();
      this.grid[list.get(x).x][list.get(x).y] = 0;
      x++;
    }

    new DelayedLayoutThread(this).start();
  }

  /**
   * Called on every drag release, just before the game-over check.
   */
  final void updateMoveFlags()
  {
    findRightMoves(this.grid);
    findUpMoves(this.grid);
    findDownMoves(this.grid);
    findLeftMoves(this.grid);

    // stuck becomes true only when all four directions are blocked. Each find call also
    // overwrites slideTargets, so the last one, findLeftMoves, decides what is left in them.
    if ((this.canSlideDown) || (this.canSlideLeft) || (this.canSlideRight) || (this.canSlideUp))
      this.stuck = false;
    else
      this.stuck = true;
  }

  /**
   * Picks nextTileValue for the next spawn; i maps maxTileValue to an index in tileValues, with 6
   * and 12 both giving 3. From a maximum of 24 up, a roll of 1 to 100 gives the rarer of 1 and 2
   * for 1 to 50, a 3 for 51 to 75, and otherwise a bonus from index 3 up to i-1. Below 24, 1 to 60
   * gives the rarer of 1 and 2, 61 to 75 a 3, and 76 to 100 keeps the previous value.
   */
  private void chooseNextValue()
  {
    if (this.tileValues == null)
    {
      this.tileValues = new ArrayList<>();
      this.tileValues.add(Integer.valueOf(1));
      this.tileValues.add(Integer.valueOf(2));
      this.tileValues.add(Integer.valueOf(3));
      this.tileValues.add(Integer.valueOf(6));
      this.tileValues.add(Integer.valueOf(12));
      this.tileValues.add(Integer.valueOf(24));
      this.tileValues.add(Integer.valueOf(48));
      this.tileValues.add(Integer.valueOf(96));
      this.tileValues.add(Integer.valueOf(192));
      this.tileValues.add(Integer.valueOf(384));
      this.tileValues.add(Integer.valueOf(768));
      this.tileValues.add(Integer.valueOf(1536));
      this.tileValues.add(Integer.valueOf(3072));
      this.tileValues.add(Integer.valueOf(6144));
    }

    int i;

    // A maximum that is not one of these values falls to the default index 0.
    switch (this.maxTileValue)
    {
      default:
        i = 0;
        break;
      case 6:
        i = 3;
        break;
      case 12:
        i = 3;
        break;
      case 24:
        i = 4;
        break;
      case 48:
        i = 5;
        break;
      case 96:
        i = 6;
        break;
      case 192:
        i = 7;
        break;
      case 384:
        i = 8;
        break;
      case 768:
        i = 9;
        break;
      case 1536:
        i = 10;
        break;
      case 3072:
        i = 11;
        break;
      case 6144:
        i = 12;
    }

    if (this.maxTileValue >= 24)
    {
      int roll = (int)(100.0D * Math.random()) + 1;

      if ((roll > 0) && (roll <= 50))
      {
        this.nextTileValue = chooseRarerValue();
      }
      else if ((roll > 50) && (roll <= 75))
      {
        this.nextTileValue = 3;
      }
      else
      {
        if ((roll <= 75) || (roll > 100))
          return;

        // pick a bonus value below the current maximum
        ArrayList<Integer> list = new ArrayList<>();
        int k = 3;

        while (k < i)
        {
          list.add(this.tileValues.get(k));
          ++k;
        }

        this.nextTileValue = list.get((int)(list.size() * Math.random()));
      }
    }
    else
    {
      int roll = (int)(100.0D * Math.random()) + 1;

      if ((roll > 0) && (roll <= 60))
      {
        this.nextTileValue = chooseRarerValue();
      }
      else if ((roll > 50) && (roll <= 75))
      {
        this.nextTileValue = 3;
      }
    }
  }

  /**
   * Returns whichever of 1 and 2 is less common on the grid, e.g. three 1s and one 2 give 2. Equal
   * counts, including none of either, give 1 or 2 at random.
   */
  private int chooseRarerValue()
  {
    int ones = 0;
    int twos = 0;
    int row = 0;

    while (row < this.grid.length)
    {
      int col = 0;

      while (col < this.grid[row].length)
      {
        if (this.grid[row][col] == 1)
          ++ones;

        if (this.grid[row][col] == 2)
          ++twos;

        ++col;
      }

      ++row;
    }

    int diff = Math.abs(ones - twos);
    int value;

    if (diff > 0)
      if (ones > twos)
        value = 2;
      else
        value = 1;
    else
      value = (int)(2.0D * Math.random()) + 1;

    return value;
  }

  /**
   * After an upward slide, puts nextTileValue into a random empty cell of row 3 and builds its
   * Piece there. Emptiness is read from tiles, so syncTiles must already have run on the slid
   * grid; with row 3 full, nothing spawns and no sound plays.
   */
  private void spawnBottomTile()
  {
    int col = -1;

    ArrayList<Integer> list = new ArrayList<>();

    int idx = 0;

    while (idx < 4)
    {
      if (this.tiles[3][idx].getKind() == 0)
        list.add(Integer.valueOf(idx));

      ++idx;
    }

    if (list.size() > 0)
    {
      LittleThreeActivity.soundManager.play(3);
      col = list.get((int)(list.size() * Math.random()));
      // Image index for the new value, shared by tileBitmaps and tileMaxBitmaps.
      int kind = valueToIndex(this.nextTileValue);
      this.grid[3][col] = this.nextTileValue;
      this.tiles[3][col] = new Piece(this.nextTileValue, this.tileBitmaps[kind], this.tileMaxBitmaps[kind], 3.0F, col);
    }
  }

  /**
   * Same as spawnBottomTile for row 0, used after a downward slide.
   */
  private void spawnTopTile()
  {
    int col = -1;

    ArrayList<Integer> list = new ArrayList<>();

    int idx = 0;

    while (idx < 4)
    {
      if (this.tiles[0][idx].getKind() == 0)
        list.add(Integer.valueOf(idx));

      ++idx;
    }

    if (list.size() > 0)
    {
      LittleThreeActivity.soundManager.play(3);
      col = list.get((int)(list.size() * Math.random()));
      int kind = valueToIndex(this.nextTileValue);
      this.grid[0][col] = this.nextTileValue;
      this.tiles[0][col] = new Piece(this.nextTileValue, this.tileBitmaps[kind], this.tileMaxBitmaps[kind], 0.0F, col);
    }
  }

  /**
   * Same as spawnBottomTile for column 3, used after a leftward slide.
   */
  private void spawnRightTile()
  {
    int row = -1;
    int col = 3;

    ArrayList<Integer> list = new ArrayList<>();

    int idx = 0;

    while (idx < 4)
    {
      if (this.tiles[idx][col].getKind() == 0)
        list.add(Integer.valueOf(idx));

      ++idx;
    }

    if (list.size() > 0)
    {
      LittleThreeActivity.soundManager.play(3);
      row = list.get((int)(list.size() * Math.random()));
      int kind = valueToIndex(this.nextTileValue);
      this.grid[row][col] = this.nextTileValue;
      this.tiles[row][col] = new Piece(this.nextTileValue, this.tileBitmaps[kind], this.tileMaxBitmaps[kind], row, col);
    }
  }

  /**
   * Same as spawnBottomTile for column 0, used after a rightward slide.
   */
  private void spawnLeftTile()
  {
    int row = -1;
    int col = 0;

    ArrayList<Integer> list = new ArrayList<>();

    int idx = 0;

    while (idx < 4)
    {
      if (this.tiles[idx][col].getKind() == 0)
        list.add(Integer.valueOf(idx));

      ++idx;
    }

    if (list.size() > 0)
    {
      LittleThreeActivity.soundManager.play(3);
      row = list.get((int)(list.size() * Math.random()));
      int kind = valueToIndex(this.nextTileValue);
      this.grid[row][col] = this.nextTileValue;
      this.tiles[row][col] = new Piece(this.nextTileValue, this.tileBitmaps[kind], this.tileMaxBitmaps[kind], row, col);
    }
  }

  /**
   * Recomputes and marks the highest tile. A tile above maxTileValue raises the maximum and resets
   * its count to 1; then the tiles at the maximum are tallied against the stored count. Tiles at
   * the maximum are drawn flipped and all others not, and when either value grew those tiles shake
   * and one random sound from 5 to 8 plays once. The maximum never drops here, so after bombs
   * remove the top tile no tile may be flipped.
   */
  private void refreshTileStates()
  {
    int best = 0;

    for (int x = 0; x < this.tiles.length; x++)
      for (int y = 0; y < this.tiles[x].length; y++)
      {
        int kind = this.tiles[x][y].getKind();

        if (kind <= best)
          kind = best;

        best = kind;
      }

    if (best > this.maxTileValue)
    {
      this.maxTileValue = best;
      this.maxTileCount = 1;
      this.maxValueChanged = true;
    }

    // The tally starts at 1, so one tile at the maximum counts as 2 and two tiles as 3.
    int count = 1;

    for (int x = 0; x < this.tiles.length; x++)
      for (int y = 0; y < this.tiles[x].length; y++)
      {
        if (this.tiles[x][y].getKind() == this.maxTileValue)
          count += 1;
      }

    if (count > this.maxTileCount)
    {
      this.maxTileCount = count;
      this.maxCountChanged = true;
    }

    boolean jiggled = false;

    for (int x = 0; x < this.tiles.length; x++)
      for (int y = 0; y < this.tiles[x].length; y++)
      {
        if (this.tiles[x][y].getKind() == this.maxTileValue)
        {
          this.tiles[x][y].setFlipped(true);

          if ((!this.maxValueChanged) && (!this.maxCountChanged))
            continue;

          if (!jiggled)
          {
            int sound = (int)(4.0D * Math.random()) + 5;
            LittleThreeActivity.soundManager.play(sound);
            jiggled = true;
          }

          this.tiles[x][y].shake();
          continue;
        }

        this.tiles[x][y].setFlipped(false);
      }

    this.maxValueChanged = false;
    this.maxCountChanged = false;
  }

  /**
   * Reports whether any tile has been dragged at least half a cell on either axis, e.g. 60 px when
   * cellWidth is 120. ACTION_UP commits a slide only when this is true and snaps the offsets back
   * otherwise.
   */
  private boolean hasTilesMoving()
  {
    boolean b = false;

    for (int x = 0; x < this.tiles.length; x++)
      for (int y = 0; y < this.tiles[x].length; y++)
        b = (Math.abs(this.tiles[x][y].getOffsetX()) >= Layout.cellWidth / 2.0F) || (Math.abs(this.tiles[x][y].getOffsetY()) >= Layout.cellHeight / 2.0F) ? true : b;

    return b;
  }

  /**
   * Decodes every asset image, scales it by Layout.scale and builds the buttons, sprites and
   * off-screen buffer, then derives the board geometry in Layout from the gray tile and console
   * images. A failed asset open stops the rest of the loading; the IOException is only printed,
   * leaving later fields null.
   */
  private void loadBitmaps()
  {
    try
    {
      // The buffer is sized by ImageUtil.createBuffer from a decoded image; canvasBuffer draws
      // into it and drawFrame copies it to the surface.
      this.bufferBitmap = BitmapFactory.decodeStream(this.activity.getAssets().open("ui_button_pay.png"));
      System.out.println("RATIO_X:" + Layout.scaleX + " RATIO_Y:" + Layout.scaleY);
      this.bufferBitmap = ImageUtil.createBuffer(this.bufferBitmap);
      this.canvasBuffer = new Canvas(this.bufferBitmap);

      int i = 0;

      while (i < 3)
      {
        this.skillPayImages[i] = BitmapFactory.decodeStream(this.activity.getAssets().open("ui_skill" + (i + 1) + "_pay.png"));
        this.skillPayImages[i] = ImageUtil.scale(this.skillPayImages[i], Layout.scale);
        ++i;
      }

      this.playButtonImage = BitmapFactory.decodeStream(this.activity.getAssets().open("ui_button_pay.png"));
      this.playButtonImage = ImageUtil.scale(this.playButtonImage, Layout.scale);
      // The play button is centred at 56% of the screen height, the spot where drawFrame also
      // draws the free-retry image.
      this.playButton = new Button(this.playButtonImage, Layout.screenWidth / 2.0F - this.playButtonImage.getWidth() / 2, 0.56F * Layout.screenHeight);
      this.cancelButtonImage = BitmapFactory.decodeStream(this.activity.getAssets().open("ui_button_cancel.png"));
      this.cancelButtonImage = ImageUtil.scale(this.cancelButtonImage, Layout.scale);
      this.cancelButton = new Button(this.cancelButtonImage, 0.85F * Layout.screenWidth, 0.35F * Layout.screenHeight);
      this.perfectText = BitmapFactory.decodeStream(this.activity.getAssets().open("perfect_text.png"));
      this.perfectText = ImageUtil.scale(this.perfectText, Layout.scale);

      i = 0;

      while (i < 10)
      {
        this.numberImages[i] = BitmapFactory.decodeStream(this.activity.getAssets().open("skillnum_" + i + ".png"));
        this.numberImages[i] = ImageUtil.scale(this.numberImages[i], Layout.scale);
        ++i;
      }

      i = 0;

      while (i < 6)
      {
        bestWinEffects[i] = BitmapFactory.decodeStream(this.activity.getAssets().open("effect_best_win" + (i + 1) + ".png"));
        bestWinEffects[i] = ImageUtil.scale(bestWinEffects[i], Layout.scale);
        ++i;
      }

      this.bestIcon = BitmapFactory.decodeStream(this.activity.getAssets().open("best_icon.png"));
      this.bestIcon = ImageUtil.scale(this.bestIcon, Layout.scale);

      i = 0;

      while (i < 11)
      {
        this.scoreImages[i] = BitmapFactory.decodeStream(this.activity.getAssets().open("score_" + i + ".png"));
        this.scoreImages[i] = ImageUtil.scale(this.scoreImages[i], Layout.scale);
        this.scoreMaxImages[i] = BitmapFactory.decodeStream(this.activity.getAssets().open("score_max_" + i + ".png"));
        this.scoreMaxImages[i] = ImageUtil.scale(this.scoreMaxImages[i], Layout.scale);
        ++i;
      }

      i = 0;

      while (i < 10)
      {
        this.bestNumberImages[i] = BitmapFactory.decodeStream(this.activity.getAssets().open("best_number_" + i + ".png"));
        this.bestNumberImages[i] = ImageUtil.scale(this.bestNumberImages[i], Layout.scale);
        ++i;
      }

      this.popupImages[0] = BitmapFactory.decodeStream(this.activity.getAssets().open("gameover_text.png"));
      this.popupImages[0] = ImageUtil.scale(this.popupImages[0], Layout.scale);
      this.popupImages[1] = BitmapFactory.decodeStream(this.activity.getAssets().open("ui_reply_background.png"));
      this.popupImages[1] = ImageUtil.scale(this.popupImages[1], Layout.scale);
      this.popupImage = this.popupImages[0];
      this.freeButtonImage = BitmapFactory.decodeStream(this.activity.getAssets().open("ui_button_free.png"));
      this.freeButtonImage = ImageUtil.scale(this.freeButtonImage, Layout.scale);

      i = 0;

      while (i < 5)
      {
        this.helpPages[i] = BitmapFactory.decodeStream(this.activity.getAssets().open("ui_help" + (i + 1) + ".png"));
        this.helpPages[i] = ImageUtil.scale(this.helpPages[i], Layout.scale);
        ++i;
      }

      this.helpPage = helpPages[0];
      tutorialImage = helpPages[2];
      this.skillSelectEffect = BitmapFactory.decodeStream(this.activity.getAssets().open("skill2_select_effect.png"));
      this.skillSelectEffect = ImageUtil.scale(this.skillSelectEffect, Layout.scale);
      this.selectionHighlight = new TileSprite(this.skillSelectEffect);
      
      i = 0;
     
      while (i < 6) {
    	  
    	  this.bombFrames[i] = BitmapFactory.decodeStream(this.activity.getAssets().open("skill1_bomb_effect" + (i + 1) + ".png"));
    	  this.bombFrames[i] = ImageUtil.scale(this.bombFrames[i], Layout.scale);
    	  ++i;
       }
      
      this.bombEffects = new ArrayList<>();
      this.menuButtonImage = BitmapFactory.decodeStream(this.activity.getAssets().open("button_menu.png"));
      this.menuButtonImage = ImageUtil.scale(this.menuButtonImage, Layout.scale);
      this.menuButtonPressed = BitmapFactory.decodeStream(this.activity.getAssets().open("button_menu_press.png"));
      this.menuButtonPressed = ImageUtil.scale(this.menuButtonPressed, Layout.scale);
      this.helpButtonImage = BitmapFactory.decodeStream(this.activity.getAssets().open("button_help.png"));
      this.helpButtonImage = ImageUtil.scale(this.helpButtonImage, Layout.scale);
      this.helpButtonPressed = BitmapFactory.decodeStream(this.activity.getAssets().open("button_help_press.png"));
      this.helpButtonPressed = ImageUtil.scale(this.helpButtonPressed, Layout.scale);
      this.skill1ButtonImage = BitmapFactory.decodeStream(this.activity.getAssets().open("button_skill1.png"));
      this.skill1ButtonImage = ImageUtil.scale(this.skill1ButtonImage, Layout.scale);
      this.skill1ButtonPressed = BitmapFactory.decodeStream(this.activity.getAssets().open("button_skill1_press.png"));
      this.skill1ButtonPressed = ImageUtil.scale(this.skill1ButtonPressed, Layout.scale);
      this.skill2ButtonImage = BitmapFactory.decodeStream(this.activity.getAssets().open("button_skill2.png"));
      this.skill2ButtonImage = ImageUtil.scale(this.skill2ButtonImage, Layout.scale);
      this.skill2ButtonPressed = BitmapFactory.decodeStream(this.activity.getAssets().open("button_skill2_press.png"));
      this.skill2ButtonPressed = ImageUtil.scale(this.skill2ButtonPressed, Layout.scale);

      this.skill3ButtonImage = BitmapFactory.decodeStream(this.activity.getAssets().open("button_skill3.png"));
      this.skill3ButtonImage = ImageUtil.scale(this.skill3ButtonImage, Layout.scale);
      this.skill3ButtonPressed = BitmapFactory.decodeStream(this.activity.getAssets().open("button_skill3_press.png"));
      this.skill3ButtonPressed = ImageUtil.scale(this.skill3ButtonPressed, Layout.scale);

      // Menu and help buttons sit one third of their size in from the top corners; the three skill
      // buttons sit six button heights down, at the left, centre and right.
      this.menuButton = new Button(this.menuButtonImage, this.menuButtonImage.getWidth() / 3, this.menuButtonImage.getHeight() / 3);
      this.helpButton = new Button(this.helpButtonImage, Layout.screenWidth - this.helpButtonImage.getWidth() / 3 * 4, this.helpButtonImage.getHeight() / 3);
      this.skill1Button = new Button(this.skill1ButtonImage, this.skill1ButtonImage.getWidth() / 3, this.skill1ButtonImage.getHeight() * 6);
      this.skill2Button = new Button(this.skill2ButtonImage, Layout.screenWidth / 2.0F - this.skill2ButtonImage.getWidth() / 2, this.skill2ButtonImage.getHeight() * 6);
      this.skill3Button = new Button(this.skill3ButtonImage, Layout.screenWidth - this.skill3ButtonImage.getWidth() / 3 * 4, this.skill3ButtonImage.getHeight() * 6);
      this.nextBanner = BitmapFactory.decodeStream(this.activity.getAssets().open("ui_next.png"));
      this.nextBanner = ImageUtil.scale(this.nextBanner, Layout.scale);
      this.nextBox1 = BitmapFactory.decodeStream(this.activity.getAssets().open("ui_next_box1.png"));
      this.nextBox1 = ImageUtil.scale(this.nextBox1, Layout.scale);
      this.nextBox2 = BitmapFactory.decodeStream(this.activity.getAssets().open("ui_next_box2.png"));
      this.nextBox2 = ImageUtil.scale(this.nextBox2, Layout.scale);
      this.nextBox3 = BitmapFactory.decodeStream(this.activity.getAssets().open("ui_next_box3.png"));
      this.nextBox3 = ImageUtil.scale(this.nextBox3, Layout.scale);
      this.nextBox4 = BitmapFactory.decodeStream(this.activity.getAssets().open("ui_next_box4.png"));
      this.nextBox4 = ImageUtil.scale(this.nextBox4, Layout.scale);

      i = 0;

      while (i < 6)
      {
        this.skillOpenFrames[i] = BitmapFactory.decodeStream(this.activity.getAssets().open("skill_open_effect" + (i + 1) + ".png"));
        this.skillOpenFrames[i] = ImageUtil.scale(this.skillOpenFrames[i], Layout.scale);
        ++i;
      }

      // The two looping glows sit on the first two skill buttons and play while those skills are
      // armed.
      this.skill1Effect = new LoopingSprite(this.skillOpenFrames, skill1Button.getX(), skill1Button.getY());
      this.skill2Effect = new LoopingSprite(this.skillOpenFrames, skill2Button.getX(), skill2Button.getY());
      this.consoleImage = BitmapFactory.decodeStream(this.activity.getAssets().open("ui_console.png"));
      this.consoleImage = ImageUtil.scale(this.consoleImage, Layout.scale);

      // Only the constructor calls loadBitmaps, and showHelpIntro is true by then, so these four
      // copies of helpPages[3] with factors 0.2 to 0.8 are built.
      if (this.showHelpIntro)
      {
        float alpha = 0.2F;

        i = 0;

        while (i < 4)
        {
          this.fadedHelpImages[i] = ImageUtil.scale(this.helpPages[3], alpha);
          i++;
          alpha += 0.2F;
        }
      }

      float alpha = 0.2F;

      i = 0;

      while (i < 4)
      {
        this.fadedBackgrounds[i] = ImageUtil.scale(this.popupImages[1], alpha);
        i++;
        alpha += 0.2F;
      }

      i = 0;

      // Indices 0 to 13 load box1 to box14 in the order valueToIndex uses (1, 2, 3, 6 and so on up
      // to 6144); index 14 is the gray tile for empty cells.
      while (i < this.tileBitmaps.length - 1)
      {
        this.tileBitmaps[i] = BitmapFactory.decodeStream(this.activity.getAssets().open("box" + (i + 1) + ".png"));
        this.tileBitmaps[i] = ImageUtil.scale(this.tileBitmaps[i], Layout.scale);
        ++i;
      }

      this.tileBitmaps[14] = BitmapFactory.decodeStream(this.activity.getAssets().open("box1_gray.png"));
      this.tileBitmaps[14] = ImageUtil.scale(this.tileBitmaps[14], Layout.scale);
      // A cell step is 71% of the gray tile's width and 87% of its height, e.g. a 200x150 tile
      // gives 142 by 130.5; drag capping and hasTilesMoving use these.
      Layout.cellWidth = (0.71F * this.tileBitmaps[14].getWidth());
      Layout.cellHeight = (0.87F * this.tileBitmaps[14].getHeight());
      // The console sits centred between the next-tile box and the skill buttons, the 4x4 tiles
      // centred inside it.
      Layout.boardWidth = this.consoleImage.getWidth();
      Layout.boardHeight = this.consoleImage.getHeight();
      Layout.boardX = (Layout.screenWidth - Layout.boardWidth) / 2.0F;
      // Example: a next-box height of 100, the skill row at 1500 and a console height of 1000 put
      // boardY at (150 + 1500 - 1000) / 2 = 325.
      Layout.boardY = (1.5F * this.nextBox1.getHeight() + this.skill1Button.getY() - Layout.boardHeight) / 2.0F;
      // The 4x4 block of full tile images is centred inside the console, giving the top-left of
      // the tile area.
      Layout.boardLeft = Layout.boardX + (Layout.boardWidth - 4 * this.tileBitmaps[14].getWidth()) / 2.0F;
      Layout.boardTop = Layout.boardY + (Layout.boardHeight - 4 * this.tileBitmaps[14].getHeight()) / 2.0F;

      // Indices 2 upward load box3_max onward; indices 0 and 1, used by tiles 1 and 2, reuse the
      // gray tile.
      i = 2;

      while (i < this.tileMaxBitmaps.length)
      {
        this.tileMaxBitmaps[i] = BitmapFactory.decodeStream(this.activity.getAssets().open("box" + (i + 1) + "_max.png"));
        this.tileMaxBitmaps[i] = ImageUtil.scale(this.tileMaxBitmaps[i], Layout.scale);
        ++i;
      }

      this.tileMaxBitmaps[0] = this.tileBitmaps[14];
      this.tileMaxBitmaps[1] = this.tileBitmaps[14];
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Gives each of the five rows of effectPulses one sprite at 1.0 and one at 1.3.
   */
  private void initEffects()
  {
    int i = 0;

    while (i < this.effectPulses.length)
    {
      int j = 0;

      while (j < this.effectPulses[i].length)
      {
        this.effectPulses[i][0] = new FloatingSprite(1.0F);
        this.effectPulses[i][1] = new FloatingSprite(1.3F);
        ++j;
      }

      ++i;
    }
  }

  /**
   * Counts cells above 0, so -1 cells are not counted; ACTION_UP opens the first tutorial once
   * this reaches 12.
   */
  private int countFilled()
  {
    int cnt = 0;

    for (int x = 0; x < this.grid.length; x++)
      for (int y = 0; y < this.grid[x].length; y++)
        cnt = this.grid[x][y] > 0 ? cnt + 1 : cnt;

    return cnt;
  }

  /**
   * Maps a tile value to its index in tileBitmaps and tileMaxBitmaps: 1 gives 0, 2 gives 1, 3
   * gives 2, then one step per doubling up to 6144 at 13, while 0 and -1 give 14, the gray tile.
   * Any other value returns -1.
   */
  private static int valueToIndex(int value)
  {
    int i = -1;

    switch (value)
    {
    case -1:
    case 0:
      i = 14;
      break;
    case 1:
      i = 0;
      break;
    case 2:
      i = 1;
      break;
    case 3:
      i = 2;
      break;
    case 6:
      i = 3;
      break;
    case 12:
      i = 4;
      break;
    case 24:
      i = 5;
      break;
    case 48:
      i = 6;
      break;
    case 96:
      i = 7;
      break;
    case 192:
      i = 8;
      break;
    case 384:
      i = 9;
      break;
    case 768:
      i = 10;
      break;
    case 1536:
      i = 11;
      break;
    case 3072:
      i = 12;
      break;
    case 6144:
      i = 13;
    }

    return i;
  }

  /**
   * With no coins, requests a purchase from the store and closes the retry buttons. Otherwise it
   * plays a sound, closes them and runs BoardShuffleThread with an empty point list and an 8 by 2
   * point array; onTouchEvent ignores touches while that thread is alive.
   */
  public final void startRetry()
  {
    if (this.coins <= 0)
    {
      this.storage.requestPayment("141887");
      this.showRetry = false;
    }
    else
    {
      LittleThreeActivity.soundManager.play(19);
      this.showRetry = false;
      ArrayList<Point> pool = new ArrayList<>();
      Point[][] pairs = new Point[8][2];
      this.shuffleThread = new BoardShuffleThread(this, pool, pairs);
      this.shuffleThread.start();
    }
  }

  /**
   * Writes whether the round has ended and the grid as 16 ';'-terminated values in row order, the
   * format loadGrid parses; commit writes synchronously.
   */
  public final void saveGameState(boolean ended) {
    SharedPreferences.Editor editor = this.activity.getSharedPreferences("loggg12", Context.MODE_PRIVATE).edit();

    if (ended) {
      editor.putBoolean("theLastIsEnd", true);
    }
    else {
      editor.putBoolean("theLastIsEnd", false);
    }
    String str = "";

    for (int i = 0; i < this.grid.length; i++)
    {
      for (int j = 0; j < this.grid[i].length; j++)
      {
        str = str + this.grid[i][j] + ";";
      }
    }

    editor.putString("data", str);
    editor.commit();
  }

  /**
   * Replaces every piece with a new one built from the matching value and images, which drops any
   * drag offset or animation on the old piece, then re-marks the maximum tile. Each value must be
   * one valueToIndex maps to a real index.
   */
  public final void syncTiles(Piece[][] pieces, int[][] values) {
    for (int i = 0; i < pieces.length; i++) {
      for (int j = 0; j < pieces[i].length; j++)
      {
        int k = valueToIndex(values[i][j]);
        pieces[i][j] = new Piece(values[i][j], this.tileBitmaps[k], this.tileMaxBitmaps[k], i, j);
      }
    }
    refreshTileStates();
  }

  /**
   * Reloads the three skill counts and the coin count from the store and rebuilds their digit
   * displays, padded to two digits so 7 shows as 07. Each skill counter ends half a digit inside
   * the right edge of its button and sits one and a half digit heights above its bottom; the coin
   * counter sits 30% across and halfway down. Counts of 100 or more show every digit.
   */
  public final void refreshCounters() {
    this.skill1Count = this.storage.getSkill1();
    String str = this.skill1Count + "";

    if (str.length() < 2)
    {
      str = 0 + str;
    }

    this.counterSprites[0] = new DigitDisplay(this.numberImages, null, this.skill1Button.getX() + this.skill1Button.getWidth() - str.length() * this.numberImages[0].getWidth() - this.numberImages[0].getWidth() / 2, this.skill1Button.getY() + this.skill1Button.getHeight() - this.numberImages[0].getHeight() * 1.5F, str);

    this.counterSprites[0].compact = true;
    this.skill2Count = this.storage.getSkill2();
    str = this.skill2Count + "";

    if (str.length() < 2)
    {
      str = 0 + str;
    }

    this.counterSprites[1] = new DigitDisplay(this.numberImages, null, this.skill2Button.getX() + this.skill1Button.getWidth() - str.length() * this.numberImages[0].getWidth() - this.numberImages[0].getWidth() / 2, this.skill1Button.getY() + this.skill1Button.getHeight() - this.numberImages[0].getHeight() * 1.5F, str);

    this.counterSprites[1].compact = true;
    this.skill3Count = this.storage.getSkill3();
    str = this.skill3Count + "";

    if (str.length() < 2)
    {
      str = 0 + str;
    }

    this.counterSprites[2] = new DigitDisplay(this.numberImages, null, this.skill3Button.getX() + this.skill1Button.getWidth() - str.length() * this.numberImages[0].getWidth() - this.numberImages[0].getWidth() / 2, this.skill1Button.getY() + this.skill1Button.getHeight() - this.numberImages[0].getHeight() * 1.5F, str);

    this.counterSprites[2].compact = true;
    this.coins = this.storage.getSkill4();
    str = this.coins + "";

    if (str.length() < 2) {
      str = 0 + str;
    }
    this.counterSprites[3] = new DigitDisplay(this.numberImages, null, 0.3F * Layout.screenWidth - this.numberImages[0].getWidth(), 0.5F * Layout.screenHeight, str);

    this.counterSprites[3].compact = true;
  }

  /**
   * Renders one frame: everything is drawn into canvasBuffer, the finished bitmap is copied to the
   * locked surface canvas, and that canvas is posted in finally whenever it was obtained. A won
   * board shows the board, the perfect text and scores; the help intro shows one full-screen page;
   * otherwise board, preview, skills, panel and prompts are layered in that order. Exceptions are
   * printed and the frame is skipped.
   */
  public final void drawFrame() {
    Canvas canvas = null;
    String str = "";

    Paint paint = new Paint();
    paint.setTextSize(40.0F);
    paint.setColor(Color.BLACK);

    try
    {
      canvas = getHolder().lockCanvas();
      // str is the interned literal "", the same lock copyGrid takes, so a grid copy cannot run
      // while a frame is drawn.
      synchronized (str) {
        this.canvasBuffer.drawRGB(255, 255, 255);
        paint.setAlpha(100);

        if (this.won) {
          this.menuButton.draw(this.canvasBuffer);
          this.canvasBuffer.drawBitmap(this.consoleImage, Layout.boardX, Layout.boardY, null);

          synchronized ("") {
            for (int row = 0; row < this.tiles.length; row++) {
              for (int col = 0; col < this.tiles[row].length; col++) {
                if (this.tiles[row][col] != null)
                  this.tiles[row][col].draw(this.canvasBuffer);
              }
            }
          }
          this.canvasBuffer.drawBitmap(this.perfectText, Layout.screenWidth / 2.0F - this.perfectText.getWidth() / 2, 0.1F * Layout.screenHeight, null);

          drawScorePopups(this.canvasBuffer);
          drawAnimations(this.canvasBuffer);

          if (this.scoreVisible)
            this.scoreText.draw(this.canvasBuffer);

          if (this.newBest)
            this.canvasBuffer.drawBitmap(this.bestIcon, Layout.screenWidth / 2.0F - this.scoreText.totalWidth / 2.0F - this.bestIcon.getWidth(), Layout.screenHeight * 0.8F, null);
        }
        else if (this.showHelpIntro) {
          this.canvasBuffer.drawBitmap(this.helpPage, 0.0F, 0.0F, null);
        }
        else {
          this.canvasBuffer.drawBitmap(this.consoleImage, Layout.boardX, Layout.boardY, null);

          synchronized ("") {
            for (int j = 0; j < this.tiles.length; j++) {
              for (int k = 0; k < this.tiles[j].length; k++) {
                if (this.tiles[j][k] != null)
                  this.tiles[j][k].draw(this.canvasBuffer);
              }
            }
          }
          this.menuButton.draw(this.canvasBuffer);

          if (this.scoreVisible) {
            this.scoreText.draw(this.canvasBuffer);
          }

          if (!this.hideNext)
          {
            this.canvasBuffer.drawBitmap(this.nextBanner, Layout.screenWidth / 2.0F - this.nextBanner.getWidth() / 2, 0.0F, null);

            // The preview has boxes for 1, 2 and 3 and one shared box for any larger value.
            if (this.nextTileValue == 1)
              this.canvasBuffer.drawBitmap(this.nextBox1, Layout.screenWidth / 2.0F - this.nextBox1.getWidth() / 2, this.nextBox1.getHeight() / 2, null);
            else if (this.nextTileValue == 2)
              this.canvasBuffer.drawBitmap(this.nextBox2, Layout.screenWidth / 2.0F - this.nextBox2.getWidth() / 2, this.nextBox2.getHeight() / 2, null);
            else if (this.nextTileValue == 3)
              this.canvasBuffer.drawBitmap(this.nextBox3, Layout.screenWidth / 2.0F - this.nextBox3.getWidth() / 2, this.nextBox3.getHeight() / 2, null);
            else if (this.nextTileValue > 3) {
              this.canvasBuffer.drawBitmap(this.nextBox4, Layout.screenWidth / 2.0F - this.nextBox3.getWidth() / 2, this.nextBox3.getHeight() / 2, null);
            }
            this.helpButton.draw(this.canvasBuffer);

            if (this.skill1Active)
              this.skill1Effect.draw(this.canvasBuffer);
            else {
              this.skill1Effect.stopAnimation();
            }

            if (this.skill2Active)
              this.skill2Effect.draw(this.canvasBuffer);
            else {
              this.skill2Effect.stopAnimation();
            }
            this.skill1Button.draw(this.canvasBuffer);
            this.skill2Button.draw(this.canvasBuffer);
            this.skill3Button.draw(this.canvasBuffer);

            // Only the three skill counters are drawn; the coin counter at index 3 is not drawn
            // here.
            if ((!this.hideNext) && (this.showNumbers)) {
              for (int i = 0; i < 3; i++) {
                if (this.counterSprites != null) {
                  this.counterSprites[i].draw(this.canvasBuffer);
                }
              }
            }
            drawBombs(this.canvasBuffer);

            if (this.showPanel)
            {
              // The dark overlay, black at alpha 100 of 255, is drawn only behind the retry
              // background, not behind the game-over text.
              if (this.popupImage != this.popupImages[0]) {
                this.canvasBuffer.drawRect(0.0F, 0.0F, Layout.screenWidth, Layout.screenHeight, paint);
              }
              this.canvasBuffer.drawBitmap(this.popupImage, Layout.screenWidth / 2.0F - this.popupImage.getWidth() / 2, Layout.screenHeight / 2.0F - this.popupImage.getHeight() / 2 + this.popupOffsetY, null);

              if (this.showRetry) {
                this.playButton.draw(this.canvasBuffer);
                this.cancelButton.draw(this.canvasBuffer);
              }

              if ((this.canRetryFree) && (this.popupImage == this.popupImages[1]))
              {
                this.canvasBuffer.drawBitmap(this.freeButtonImage, Layout.screenWidth / 2.0F - this.freeButtonImage.getWidth() / 2, 0.56F * Layout.screenHeight, null);
              }
            }

            this.selectionHighlight.draw(this.canvasBuffer);
          }
          drawScorePopups(this.canvasBuffer);
          drawAnimations(this.canvasBuffer);

          if (this.newBest)
            this.canvasBuffer.drawBitmap(this.bestIcon, Layout.screenWidth / 2.0F - this.scoreText.totalWidth / 2.0F - this.bestIcon.getWidth(), Layout.screenHeight * 0.8F, null);

          if (this.showTutorial)
            this.canvasBuffer.drawBitmap(this.tutorialImage, Layout.screenWidth / 2.0F - this.tutorialImage.getWidth() / 2, Layout.screenHeight / 2.0F - this.tutorialImage.getHeight() / 2, null);

          // payPrompt 2, 3 and 4 draw skillPayImages 0, 1 and 2, each centred by the size of image
          // 0.
          if (this.payPrompt != 0) {
            switch (this.payPrompt) {
            case 2:
              this.canvasBuffer.drawBitmap(this.skillPayImages[0], Layout.screenWidth / 2.0F - this.skillPayImages[0].getWidth() / 2, Layout.screenHeight / 2.0F - this.skillPayImages[0].getHeight() / 2, null);
              break;
            case 3:
              this.canvasBuffer.drawBitmap(this.skillPayImages[1], Layout.screenWidth / 2.0F - this.skillPayImages[0].getWidth() / 2, Layout.screenHeight / 2.0F - this.skillPayImages[0].getHeight() / 2, null);
              break;
            case 4:
              this.canvasBuffer.drawBitmap(this.skillPayImages[2], Layout.screenWidth / 2.0F - this.skillPayImages[0].getWidth() / 2, Layout.screenHeight / 2.0F - this.skillPayImages[0].getHeight() / 2, null);
            }

            this.playButton.draw(this.canvasBuffer);
            this.cancelButton.draw(this.canvasBuffer);
          }
        }
        canvas.drawBitmap(this.bufferBitmap, 0.0F, 0.0F, null);
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (canvas != null)
        getHolder().unlockCanvasAndPost(canvas);
    }
  }

  /**
   * Marks the saved game as ended without touching the stored grid.
   */
  public final void markLastEnded()
  {
    SharedPreferences.Editor editor = this.activity.getSharedPreferences("loggg12", Context.MODE_PRIVATE).edit();
    editor.putBoolean("theLastIsEnd", true);
    editor.commit();
  }

  /**
   * Routes touches by mode. ACTION_DOWN handles overlays in priority order (purchase prompt, help
   * intro, tutorial, panel) and otherwise presses a button or starts a drag inside the board's
   * height. ACTION_MOVE updates pressed images and previews the slide by offsetting tiles, and
   * ACTION_UP fires buttons and skills and commits or cancels the slide. Each path returns true
   * except a skill tap with no charges.
   */
  @Override
  public final boolean onTouchEvent(MotionEvent event) {
    // Touches are dropped while paused or while the shuffle thread runs, so the grid is not
    // changed under it.
    if ((paused) || ((this.shuffleThread != null) && (this.shuffleThread.isAlive())))
    {
      return true;
    }

    float x = event.getX();
    float y = event.getY();

    switch (event.getAction()) {
    case MotionEvent.ACTION_DOWN:
      if (this.payPrompt != 0) {
        // Each prompt requests its own purchase code; a hit on either button closes the prompt.
        if (this.playButton.isHit(x, y)) {
          switch (this.payPrompt) {
          case 2:
            this.storage.requestPayment("141888");
            break;
          case 3:
            this.storage.requestPayment("141889");
            break;
          case 4:
            this.storage.requestPayment("141890");
          }

          this.payPrompt = 0;
        }

        if (this.cancelButton.isHit(x, y))
          this.payPrompt = 0;
      }
      else
      {
        // helpPageIndex starts at 1 with page 0 shown. The first tap shows page 1; the second ends
        // the intro and resets to page 0 with the index back at 1.
        if (this.showHelpIntro)
        {
          if (this.helpPageIndex <= 1)
            this.helpPage = this.helpPages[this.helpPageIndex];
          else {
            this.showHelpIntro = false;
            this.helpPageIndex = 0;
          }

          this.helpPage = this.helpPages[this.helpPageIndex];
          this.helpPageIndex += 1;
        }
        else if (this.showTutorial)
        {
          // The tutorial starts on page 2 with the index at 3, so taps show pages 3 and 4, and the
          // third tap closes it, saves it as seen and resets to page 2 with the index back at 3.
          if (this.tutorialIndex <= 4)
            this.tutorialImage = this.helpPages[this.tutorialIndex];
          else {
            this.showTutorial = false;
            this.tutorialShown = true;
            SharedPreferences.Editor editor = this.activity.getSharedPreferences("loggg12", Context.MODE_PRIVATE).edit();
            editor.putBoolean("isShowed", true);
            editor.commit();
            this.tutorialIndex = 2;
            this.tutorialImage = this.helpPages[this.tutorialIndex];
          }
          this.tutorialIndex += 1;
        }
        else if (this.showPanel)
        {
          // Since retryStep is 1 here, the first tap switches the popup from the game-over text to
          // the retry background and starts the fade once.
          if (this.retryStep <= 1) {
            this.popupImage = this.popupImages[this.retryStep];

            if ((this.retryStep == 1) && (!this.retryFadeStarted)) {
              new RetryFadeThread(this).start();
              this.retryFadeStarted = true;
            }

            if (this.playButton.isHit(x, y)) {
              // The first ever retry adds a coin just before startRetry, so it costs nothing, and
              // the free flag is then saved as used.
              if (this.canRetryFree)
              {
                this.coins += 1;
                startRetry();
                this.canRetryFree = false;
                SharedPreferences.Editor editor = this.activity.getSharedPreferences("loggg12", Context.MODE_PRIVATE).edit();
                editor.putBoolean("isRePlayFree", false);
                editor.commit();
              }
              else {
                startRetry();
              }
              this.showPanel = false;
              this.retryFadeStarted = false;
              this.retryStep = 0;
              this.popupImage = this.popupImages[this.retryStep];
              this.retryStep = (this.retryStep + 1);
              return true;
            }

            // any touch outside the two buttons keeps the panel open
            if (!this.cancelButton.isHit(x, y))
              return true;

            // Cancel ends the round: the preview and counters are hidden and finishRound scores
            // the board, then the reset below closes the panel.
            this.hideNext = true;
            this.stuck = true;
            this.showNumbers = false;
            finishRound();
          }

          this.showPanel = false;
          this.retryFadeStarted = false;
          this.retryStep = 0;
          this.popupImage = this.popupImages[this.retryStep];
          this.retryStep = (this.retryStep + 1);
        }
        else
        {
          // Here buttons only get the pressed image and the enabled state; ACTION_UP fires one
          // only if released over it while still enabled.
          if (this.helpButton.isHit(x, y))
          {
            this.helpButton.setEnabled(true);
            this.helpButton.setImage(this.helpButtonPressed);
          }
          else if (this.menuButton.isHit(x, y))
          {
            this.menuButton.setEnabled(true);
            this.menuButton.setImage(this.menuButtonPressed);
          }
          else if (this.skill1Button.isHit(x, y))
          {
            this.skill1Button.setEnabled(true);
            this.skill1Button.setImage(this.skill1ButtonPressed);
          }
          else if (this.skill2Button.isHit(x, y))
          {
            this.skill2Button.setEnabled(true);
            this.skill2Button.setImage(this.skill2ButtonPressed);
          }

          else if (this.skill3Button.isHit(x, y))
          {
            this.skill3Button.setEnabled(true);
            this.skill3Button.setImage(this.skill3ButtonPressed);
          }
          else if (((y > Layout.boardY) && (y < Layout.boardY + Layout.boardHeight) ) && (!this.skill1Active) && (!this.skill2Active))
          {
            this.dragging = true;
            this.touchX = x;
            this.touchY = y;
            this.touchDownX = x;
            this.touchDownY = y;
            this.dragDeltaX = 0.0F;
            this.dragDeltaY = 0.0F;
            this.swipeStarted = false;
            this.dragDirection = -1;
          }

        }
      }
      return true;
    case MotionEvent.ACTION_UP:
      Log.i("print", "max:" + this.maxTileValue);
      Log.i("print", "+++++++++++++++++" + this.showIndex);

      // Menu release: after a finished round (hideNext) the ended grid is saved and a new random
      // grid is prepared; otherwise the game is saved as in progress. Message 2 then goes to the
      // activity's handler.
      if (this.menuButton.isHit(x, y))
      {
        if (this.menuButton.isEnabled()) {
          LittleThreeActivity.soundManager.play(1);
          this.menuButton.setImage(this.menuButtonImage);

          if (this.hideNext) {
            saveGameState(true);
            clearGrid(this.grid);
            fillRandomTiles(this.grid);
            syncTiles(this.tiles, this.grid);
            this.stuck = true;
            this.scorePopups.clear();
            this.lastGameEnded = true;
          }
          else {
            this.stuck = false;
            this.lastGameEnded = false;
            saveGameState(false);
          }

          this.activity.viewHandler.sendEmptyMessage(2);
        }

        // Cleared on every release over the button, so the next release fires only after a new
        // press.
        this.menuButton.setEnabled(false);
      }

      if ((!this.won) && (!this.showHelpIntro) && (!this.showTutorial) && (!this.showPanel) && (!this.hideNext))
      {
        // While a skill is armed, the release point is that skill's target.
        if (this.skill1Active)
          startBombAt(x, y);

        if (this.skill2Active) {
          handleTileSelection(x, y);
        }

        if (this.helpButton.isHit(x, y)) {
          if (this.helpButton.isEnabled()) {
            LittleThreeActivity.soundManager.play(1);
            this.helpButton.setImage(this.helpButtonImage);

            if (this.activity.helpView != null) {
              this.activity.helpView.returnMessage = 1;
              this.activity.helpView.mode = 1;
            }

            Message message = this.activity.viewHandler.obtainMessage();
            message.what = 3;
            message.arg1 = 1;
            message.arg2 = 1;
            this.activity.viewHandler.sendMessage(message);
          }

          this.helpButton.setEnabled(false);
        }

        if (this.skill1Button.isHit(x, y))
        {
          if (this.skill1Button.isEnabled()) {
            this.skill1Button.setImage(this.skill1ButtonImage);

            // With no charges, prompt 2 opens and the method returns early, skipping
            // setEnabled(false) below; the swap skill does the same with prompt 3.
            if (this.skill1Count > 0) {
              if (!this.skill1Active) {
                this.skill1Active = true;
                this.skill2Active = false;
                this.skill1Effect.startAnimation();
                this.selectedPoints.clear();
                this.selectionHighlight.visible = false;
              }
              else
              {
                this.skill1Active = false;
                this.skill1Effect.stopAnimation();
              }
            }
            else
            {
              this.payPrompt = 2;
              return false;
            }
          }
          this.skill1Button.setEnabled(false);
        }

        if (this.skill2Button.isHit(x, y))
        {
          if (this.skill2Button.isEnabled()) {
            this.skill2Button.setImage(this.skill2ButtonImage);

            if (this.skill2Count > 0) {
              if (!this.skill2Active) {
                this.skill2Active = true;
                this.skill1Active = false;
                this.skill2Effect.startAnimation();
              }
              else {
                this.skill2Active = false;
                this.skill2Effect.stopAnimation();
                this.selectionHighlight.visible = false;
                this.selectedPoints.clear();
              }
            }
            else {
              this.payPrompt = 3;
              return false;
            }

          }

          this.skill2Button.setEnabled(false);
        }

        if (this.skill3Button.isHit(x, y))
        {
          if (this.skill3Button.isEnabled()) {
            this.skill3Button.setImage(this.skill3ButtonImage);
            // Skill 3 acts at once, so the other two skills are disarmed and their effects stopped
            // first.
            this.skill2Active = false;
            this.skill1Active = false;
            this.skill2Effect.stopAnimation();
            this.skill1Effect.stopAnimation();
            this.selectedPoints.clear();
            this.selectionHighlight.visible = false;
            detonateBombs();
            refreshTileStates();
          }
          this.skill3Button.setEnabled(false);
        }

        // Slide release; slideTargets still hold the last ACTION_MOVE scan for dragDirection,
        // which the matching slide method relies on.
        if ((y > Layout.boardY) && (!this.skill1Active) && (!this.skill2Active))
        {
          if (this.dragging)
          {
            switch (this.dragDirection)
            {
            case 0:
              // Commit only if the tiles were dragged at least half a cell. The slide runs on a
              // copy that is written back under the lock, and a win returns before any spawn or
              // preview change.
              if (hasTilesMoving())
              {
                int[][] moved = new int[4][4];
                copyGrid(moved, this.grid);
                slideUp(moved);
                copyGrid(this.grid, moved);

                if (checkWin())
                {
                  this.won = true;
                  return true;
                }

                syncTiles(this.tiles, this.grid);
                // After an upward slide the new tile enters on the bottom edge, then the following
                // preview value is picked.
                spawnBottomTile();
                chooseNextValue();
              }
              break;
            case 1:
              if (hasTilesMoving())
              {
                int[][] moved = new int[4][4];
                copyGrid(moved, this.grid);
                slideDown(moved);
                copyGrid(this.grid, moved);

                if (checkWin())
                {
                  this.won = true;
                  return true;
                }

                syncTiles(this.tiles, this.grid);
                spawnTopTile();
                chooseNextValue();
              }
              break;
            case 2:
              if (hasTilesMoving())
              {
                int[][] moved = new int[4][4];
                copyGrid(moved, this.grid);
                slideRight(moved);
                copyGrid(this.grid, moved);

                if (checkWin())
                {
                  this.won = true;
                  return true;
                }

                syncTiles(this.tiles, this.grid);
                spawnLeftTile();
                chooseNextValue();
              }
              break;
            case 3:
              if (hasTilesMoving())
              {
                int[][] moved = new int[4][4];
                copyGrid(moved, this.grid);
                slideLeft(moved);
                copyGrid(this.grid, moved);

                if (checkWin())
                {
                  this.won = true;
                  return true;
                }

                syncTiles(this.tiles, this.grid);
                spawnRightTile();
                chooseNextValue();
              }

              break;
            }
            // stuck is set to true only when no direction can slide, and that opens the game-over
            // panel.
            updateMoveFlags();

            if (this.stuck) {
              LittleThreeActivity.soundManager.play(21);
              this.showPanel = true;
              new SlideInThread(this).start();
            }

            // When no tile reached half a cell, all offsets return to zero so the tiles snap back.
            if (!hasTilesMoving())
            {
              synchronized ("") {
                for (int row = 0; row < this.tiles.length; row++) {
                  for (int col = 0; col < this.tiles[row].length; col++) {
                    this.tiles[row][col].resetOffset();
                  }
                }
              }
            }

            // showIndex follows the highest tile's image index, e.g. 6 maps to 3, and is stored
            // only if larger than the saved one.
            this.showIndex = valueToIndex(this.maxTileValue);
            saveShowIndex();
            refreshTileStates();
            this.dragDeltaX = 0.0F;
            this.dragDeltaY = 0.0F;
            this.dragDirection = -1;
            this.swipeStarted = false;
          }

          // Until the tutorial has been seen, it opens on the first release with 12 or more filled
          // cells.
          if (!this.tutorialShown) {
            int filled = countFilled();

            if (filled >= 12)
            {
              this.showTutorial = true;
              new TutorialFadeThread(this).start();
            }
          }

          this.dragging = false;
        }
      }

      return true;
    case MotionEvent.ACTION_MOVE:
      // Menu hover feedback runs in every mode; the other buttons only react during play.
      if (this.menuButton.isEnabled())
      {
        if (this.menuButton.isHit(x, y))
          this.menuButton.setImage(this.menuButtonPressed);
        else {
          this.menuButton.setImage(this.menuButtonImage);
        }
      }

      if ((!this.won) && (!this.hideNext) && (!this.showHelpIntro) && (!this.showTutorial) && (!this.showPanel)) {
        if (this.helpButton.isEnabled())
        {
          if (this.helpButton.isHit(x, y))
            this.helpButton.setImage(this.helpButtonPressed);
          else
            this.helpButton.setImage(this.helpButtonImage);
        }

        if (this.skill1Button.isEnabled())
        {
          if (this.skill1Button.isHit(x, y))
            this.skill1Button.setImage(this.skill1ButtonPressed);
          else
            this.skill1Button.setImage(this.skill1ButtonImage);
        }

        if (this.skill2Button.isEnabled())
        {
          if (this.skill2Button.isHit(x, y))
            this.skill2Button.setImage(this.skill2ButtonPressed);
          else
            this.skill2Button.setImage(this.skill2ButtonImage);
        }

        if (this.skill3Button.isEnabled())
        {
          if (this.skill3Button.isHit(x, y))
            this.skill3Button.setImage(this.skill3ButtonPressed);
          else {
            this.skill3Button.setImage(this.skill3ButtonImage);
          }
        }
        if ((this.dragging) && (!this.skill1Active) && (!this.skill2Active) && (y > Layout.boardY))
        {
          this.touchX = x;
          this.touchY = y;
          this.dragDeltaX = (this.touchX - this.touchDownX);
          this.dragDeltaY = (this.touchY - this.touchDownY);

          // the axis is fixed once the drag passes a small threshold
          if (!this.swipeStarted) {
            float dx = Math.abs(this.touchX - this.touchDownX);
            float dy = Math.abs(this.touchY - this.touchDownY);
            float dist = dx > dy ? dx : dy;

            // The threshold is one sixtieth of the board width, e.g. 10 px on a 600 px board.
            // Until it is passed, swipeHorizontal keeps its previous value, and a direction is
            // still derived from it.
            if (dist > Layout.boardWidth / 60.0F)
            {
              this.swipeStarted = true;

              if (dx > dy)
              {
                this.swipeHorizontal = true;
              }
              else
              {
                this.swipeHorizontal = false;
              }
            }
          }

          if (this.swipeHorizontal)
          {
            if (this.touchX - this.touchDownX < 0.0F)
            {
              this.dragDirection = 3;
            }
            else
            {
              this.dragDirection = 2;
            }
          }
          else if (this.touchY - this.touchDownY < 0.0F) {
            this.dragDirection = 0;
          }
          else {
            this.dragDirection = 1;
          }
          float sign;
          if (this.dragDirection != -1) {
            switch (this.dragDirection) {
            case 0:
              // Each move rescans grid, so the preview matches the board; the offset is capped at
              // one cell, e.g. a -140 px drag with a 100 px cell shows -100.
              findUpMoves(this.grid);
              this.dragDeltaY = (this.touchY - this.touchDownY);
              if (Math.abs(this.dragDeltaY) >= Layout.cellHeight)
              {
                sign = -1.0F;
                if (this.dragDeltaY >= 0.0F)
                  sign = 1.0F;

                this.dragDeltaY = (sign * Layout.cellHeight);
              }

              // Up: tiles from the bottom row up to each column's target row shift; the cell they
              // merge into stays still.
              for (int col = 0; col < 4; col++) {
                if (this.slideTargets[col] != null)
                  for (int row = 3; row >= this.slideTargets[col].x; row--)
                    this.tiles[row][col].setOffset(0.0F, this.dragDeltaY);
              }
              break;
            case 1:
              findDownMoves(this.grid);
              this.dragDeltaY = (this.touchY - this.touchDownY);
              if (Math.abs(this.dragDeltaY) >= Layout.cellHeight)
              {
                sign = -1.0F;
                if (this.dragDeltaY >= 0.0F)
                  sign = 1.0F;

                this.dragDeltaY = (sign * Layout.cellHeight);
              }

              // Down: rows 0 through each column's target row shift.
              for (int col = 0; col < 4; col++)
                if (this.slideTargets[col] != null)
                  for (int row = 0; row <= this.slideTargets[col].x; row++)
                    this.tiles[row][col].setOffset(0.0F, this.dragDeltaY);
              break;
            case 2:
              findRightMoves(this.grid);
              this.dragDeltaX = (this.touchX - this.touchDownX);
              if (Math.abs(this.dragDeltaX) >= Layout.cellWidth)
              {
                sign = -1.0F;
                if (this.dragDeltaX >= 0.0F)
                  sign = 1.0F;

                this.dragDeltaX = (sign * Layout.cellWidth);
              }

              // Right: columns 0 through each row's target column shift.
              for (int row = 0; row < 4; row++)
                if (this.slideTargets[row] != null)
                  for (int col = 0; col <= this.slideTargets[row].y; col++)
                    this.tiles[row][col].setOffset(this.dragDeltaX, 0.0F);
              break;
            case 3:
              findLeftMoves(this.grid);
              this.dragDeltaX = (this.touchX - this.touchDownX);
              if (Math.abs(this.dragDeltaX) >= Layout.cellWidth)
              {
                sign = -1.0F;
                if (this.dragDeltaX >= 0.0F)
                  sign = 1.0F;

                this.dragDeltaX = (sign * Layout.cellWidth);
              }

              // Left: columns 3 down to each row's target column shift.
              for (int row = 0; row < 4; row++)
                if (this.slideTargets[row] != null)
                  for (int col = 3; col >= this.slideTargets[row].y; col--)
                    this.tiles[row][col].setOffset(this.dragDeltaX, 0.0F);
            }
          }
        }
      }

      return true;
    }
    return true;
  }

  /**
   * Size changes are not handled; all layout values are set once in loadBitmaps.
   */
  @Override
  public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
  {
  }

  /**
   * Prepares a new drawing session each time the surface appears: reloads counters and the best
   * score, clears per-session flags, resets maxTileValue, restores showIndex (default 3) and
   * starts a new UpdateLoopThread.
   */
  @Override
  public final void surfaceCreated(SurfaceHolder holder)
  {
    if ((this.stuck) && (!this.firstRun)) {
      clearGrid(this.grid);
      fillRandomTiles(this.grid);
      syncTiles(this.tiles, this.grid);
      this.stuck = false;
      this.firstRun = false;
    }

    refreshCounters();
    loadHighScore();
    this.running = true;
    this.retryFadeStarted = false;
    this.won = false;
    this.newBest = false;
    this.showNumbers = true;
    // Reset to 6 so the next refreshTileStates can raise it again from the tiles on the board.
    this.maxTileValue = 6;
    this.showIndex = this.activity.getSharedPreferences("loggg12", Context.MODE_PRIVATE).getInt("showIndex", 3);
    this.drawThread = new UpdateLoopThread(this);
    this.drawThread.start();
  }

  /**
   * Ends the drawing session: clears running, stops both skill loops, drops floating animations
   * and saves showIndex from the current maximum tile.
   */
  @Override
  public final void surfaceDestroyed(SurfaceHolder holder)
  {
    this.running = false;
    this.skill1Effect.stopAnimation();
    this.skill2Effect.stopAnimation();
    this.animations.clear();
    this.showIndex = valueToIndex(this.maxTileValue);
    saveShowIndex();
  }
}
