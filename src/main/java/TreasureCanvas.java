/*
 * Runs a full-screen game canvas as a state machine: the static byte state decides what paint
 * draws and how keyPressed reacts. The states cover a fade into the main menu, help and about
 * text, staged asset loading, play, pause, an in-game menu, closing and level-change wipes,
 * game-over and pass screens, and exit prompts. During play, paint calls renderGame, which moves
 * platforms and the player, draws the map, objects, enemies and player, then the HUD, whose
 * countdown can end the run. setupLevel builds each stage's objects from spawn tables, and
 * scrollWorld shifts all of them with the map offset. The counters tick and subState are reused by
 * several states, so each transition resets them before the next screen begins.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * On FullCanvas the soft keys reach keyPressed as negative codes: -6 and -7 for the left and right
 * soft keys, -5 for the centre key, and -1 to -4 for up, down, left and right. The help text's key
 * list matches this, with the right soft key pausing (-7) and the left opening the menu (-6).
 */
public final class TreasureCanvas
  extends FullCanvas
{
  /**
   * First line drawn by drawTextList on the help and about screens; keyPressed sets it back to 0
   * whenever those screens are left.
   */
  public static int menuIndex = 0;
  public Image splashLogo;
  /**
   * A short-lived Hazard of kind 6 made by spawnEffect; drawEntities drops it once its state
   * reaches 3, and scrollWorld moves it only while it is non-null.
   */
  public static Hazard effect;
  /**
   * Shared by randomRange and drawTiled, so both draw from one sequence.
   */
  public static Random random = new Random();
  public static MapRenderer scene;
  public static BoyPlayer player;
  public static Walker[] mummies;
  public static Walker[] snakesAndBats;
  /**
   * Parallel to openCoffins: index i in both arrays is the same coffin spot, closed and open.
   */
  public static Hazard[] coffins;
  public static Hazard[] openCoffins;
  public static Hazard[] items;
  public static Hazard goal;
  public static Platform[] platforms;
  public static Boulder[] boulders;
  public static FireEffect[] fires;
  public MIDlet midlet;
  /**
   * Both are taken in paint while state is 1; startTime only on the first play frame, since
   * firstFrame is never set back to true here.
   */
  public long startTime = 0L;
  public long lastTime = 0L;
  public boolean firstFrame = true;
  public static Image overImage;
  public static Image passImage;
  /**
   * Eight images from the constructor: 0 is drawn at the origin, 1 is a sheet of two columns by
   * six rows of item labels, 2 is the selection marker, and 3 is the sheet drawTiled scatters.
   */
  public static Image[] menuImages;
  public static Image background;
  public Image helpBackground;
  /**
   * HUD images, loaded in loading step 9: 0 is the panel, 1 and 2 are the status icons, 3 is the
   * score digit strip (6-pixel rows), 4 is the lives digit strip and 5 is the timer digit strip
   * (8-pixel rows).
   */
  public static Image[] mapElements;
  public static Image weaponIcon;
  public static Image[] propertyImages;
  public static Image[] snakeIdle;
  public static Image[] snakeWalk;
  public static Image[] snakeEat;
  public static Image[] snakeFall;
  public static Image[] batIdle;
  public static Image[] batWalk;
  public static Image[] batEat;
  public static Image[] batFall;
  public static Image[] mummyIdle;
  public static Image[] mummyWalk;
  public static Image[] mummyAttack;
  public static Image[] mummyFight;
  public static Image[] mummyFall;
  public static Image[] mummyDefeated;
  /**
   * Built in the static block from the arrays above, so the loaders must fill those arrays in
   * place for these groups to see the images; group 0 holds the snake arrays, 1 the bat arrays and
   * 2 the mummy arrays.
   */
  public static Image[][][] animations;
  /**
   * Fixed to 240 by 320 in the constructor; the drawing code also uses constants such as 120, 160
   * and 250 that assume these sizes.
   */
  public static int screenWidth;
  public static int screenHeight;
  /**
   * Stage index from 0 to 3; it selects the row in every spawn table and in both start-point
   * tables.
   */
  public static byte stage;
  /**
   * Countdown, set to 4 seconds and 60 frames by setupLevel and run down by drawCountdown; it ends
   * when secondsLeft reaches -1.
   */
  public static byte secondsLeft;
  public static byte framesLeft;
  public static int score = 0;
  public static boolean sfxEnabled = true;
  /**
   * True until drawWipeOpen has opened the play view. While it is true, the HUD and timer are not
   * drawn, the left soft key cannot open the in-game menu, and help or about return to the main
   * menu instead of play. drawMainMenu and drawSubMenu also pick item 0's label row from it.
   */
  public static boolean wipePending = true;
  /**
   * Screen code read by paint and keyPressed: -5 start, -1 fade, 0 main menu, -2 loading, 1 play,
   * 2 in-game menu, 3 closing wipe, 4 help, 5 game over, 6 level change, 7 pause, 8 about, 9 to 12
   * exit and return prompts, 18 pass screen.
   */
  public static byte state = -5;
  public static boolean loaded = false;
  /**
   * Selected item in the menus; during loading it doubles as the progress step, and loadAssets
   * picks its work from it.
   */
  public static int subState;
  /**
   * Frame counter shared by loading, the countdown and the wipes; each one relies on it being 0
   * when it starts.
   */
  public static int tick = 0;
  /**
   * Set after the first complete load, so later games skip reloading images but still rebuild the
   * stage.
   */
  public static boolean assetsLoaded = false;
  /**
   * 26 lines shown by the help screen (state 4), scrolled through menuIndex.
   */
  public static final String[] helpText = {
    "游戏说明：", 
    "波特来到金字塔寻", 
    "找埃及艳后保持魅", 
    "力的秘密,被诅咒", 
    "力量阻挡.波特是", 
    "否能在与木乃伊的", 
    "较量中胜出呢", 
    "", 
    "玩法介绍：", 
    "当波特打开本关中", 
    "所有法老棺木后，", 
    "通往下一层的道路", 
    "才会出现，注意所", 
    "提示的剩余时间，", 
    "不要与敌人纠缠太", 
    "久。", 
    "", 
    "操作说明：", 
    " 上|下:  数字键2|8", 
    " 左|右:  数字键4|6", 
    " 攻击:  数字键3|中间键", 
    " 斜跳:  数字键1", 
    " 暂停:  右软键", 
    " 菜单:  左软键", 
    " 确定:  左软键|中间键", 
    " 返回:   右软键" };
  /**
   * Eleven lines shown by the about screen (state 8).
   */
  public static final String[] aboutText = {
    "", 
    "", 
    "关于", 
    "", 
    "示例游戏", 
    "工作室", 
    "客服电话：", 
    "000-12345678", 
    "客服邮箱", 
    "support@", 
    "game.example" };
  
  /**
   * Fixes the logical screen at 240 by 320 for every device and passes those sizes to
   * Layout.setup. Then it loads the fixed images. menuImages is static, so it is loaded only when
   * no earlier instance has filled it.
   */
  public TreasureCanvas(PharaohTreasure paramTreasureMidlet)
  {
    midlet = paramTreasureMidlet;
    screenWidth = 240;
    screenHeight = 320;
    Layout.setup(midlet, screenWidth, screenHeight, -6, -7);
    menuIndex = 0;
    try
    {
      Image.createImage("/images/logo.png");
      Image.createImage("/images/logo.png");
      background = Image.createImage("/images/bg.png");
      splashLogo = Image.createImage("/xjoy.png");
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    if (menuImages == null)
    {
      // The loop stops at the first image that fails; that slot, the rest of the menu images and
      // helpBackground stay null.
      menuImages = new Image[8];
      int i = 0;
      // a failed image stops loading the rest of the menu and the help background
      try
      {
        while (i < menuImages.length)
        {
          menuImages[i] = Image.createImage(new StringBuffer("/images/playmenu").append(i).append(".png").toString());
          i++;
        }
        this.helpBackground = Image.createImage("/images/helpbg.png");
      }
      catch (Exception localException1)
      {
        localException1.printStackTrace();
      }
    }
  }
  
  /**
   * Rebuilds every world object for the given stage from the tables below, replacing the previous
   * arrays, and resets the countdown to 4 seconds and 60 frames. Each table has exactly four
   * entries, one per stage, so the stage must be 0 to 3. Setting wipePending makes the stage open
   * with drawWipeOpen and keeps the timer stopped until then.
   */
  private void setupLevel(int level)
  {
    wipePending = true;
    secondsLeft = 4;
    framesLeft = 60;
    // spawn data, one group per stage
    int[][][] mummySpawns = {
      { { 138, 162, 1, 2, 104 }, { 426, 242, 1, 2, 160 }, { 842, 162, 0, 2, 48 }, { 1008, 82, 1, 2, 96 } }, 
      { { 176, 226, 1, 2, 80 }, { 448, 66, 0, 2, 64 }, { 656, 226, 1, 2, 60 }, { 960, 226, 0, 2, 64 } }, 
      { { 144, 226, 0, 2, 112 }, { 384, 226, 1, 2, 64 }, { 448, 66, 1, 2, 92 }, { 1056, 146, 0, 2, 56 } }, 
      { { 128, 226, 1, 2, 96 }, { 432, 146, 0, 2, 80 }, { 576, 114, 1, 2, 64 }, { 800, 66, 0, 2, 64 } } };
    mummies = null;
    // Each row's values go to Walker in order; the fourth is cast to byte and is 2 in every mummy
    // row but 0 or 1 in snakeAndBatSpawns, matching the three groups in animations.
    mummies = new Walker[mummySpawns[level].length];
    int i = 0;
    while (i < mummySpawns[level].length)
    {
      mummies[i] = new Walker(this, mummySpawns[level][i][0], mummySpawns[level][i][1], mummySpawns[level][i][2], (byte)mummySpawns[level][i][3], mummySpawns[level][i][4]);
      i++;
    }
    int[][][] snakeAndBatSpawns = {
      { { 128, 82, 0, 0, 80 }, { 384, 82, 0, 0, 96 }, { 896, 82, 0, 0, 96 }, { 288, 162, 1, 0, 96 }, { 1056, 162, 0, 0, 64 }, { 768, 242, 1, 0, 96 }, { 992, 242, 0, 0, 128 }, { 288, 66, 1, 1, 160 }, { 896, 66, 1, 1, 160 }, { 288, 146, 0, 1, 160 }, { 576, 146, 1, 1, 96 }, { 832, 146, 1, 1, 96 }, { 288, 226, 1, 1, 160 }, { 832, 226, 0, 1, 64 }, { 896, 226, 1, 1, 224 } }, 
      { { 192, 66, 1, 0, 64 }, { 480, 146, 0, 0, 80 }, { 736, 146, 1, 0, 64 }, { 480, 50, 0, 1, 80 }, { 784, 130, 1, 1, 128 }, { 976, 114, 0, 1, 112 } }, 
      { { 208, 66, 1, 0, 48 }, { 496, 146, 0, 0, 48 }, { 720, 226, 1, 0, 80 }, { 864, 66, 0, 0, 64 }, { 1024, 226, 1, 0, 96 }, { 288, 130, 0, 1, 160 }, { 640, 130, 1, 1, 160 }, { 816, 50, 0, 1, 160 }, { 864, 210, 1, 1, 160 } }, 
      { { 128, 146, 0, 0, 32 }, { 576, 226, 1, 0, 64 }, { 896, 226, 0, 0, 64 }, { 960, 226, 1, 0, 64 }, { 272, 50, 1, 1, 128 }, { 400, 50, 0, 1, 80 }, { 416, 210, 1, 1, 128 }, { 976, 50, 0, 1, 96 }, { 896, 130, 1, 1, 80 } } };
    snakesAndBats = null;
    snakesAndBats = new Walker[snakeAndBatSpawns[level].length];
    int j = 0;
    while (j < snakeAndBatSpawns[level].length)
    {
      snakesAndBats[j] = new Walker(this, snakeAndBatSpawns[level][j][0], snakeAndBatSpawns[level][j][1], snakeAndBatSpawns[level][j][2], (byte)snakeAndBatSpawns[level][j][3], snakeAndBatSpawns[level][j][4]);
      j++;
    }
    int[][][] coffinSpawns = {
      { { 43, 162 }, { 491, 242 }, { 843, 162 }, { 1083, 82 } }, 
      { { 107, 226 }, { 427, 66 }, { 587, 226 }, { 971, 226 } }, 
      { { 43, 226 }, { 395, 226 }, { 459, 66 }, { 1003, 146 } }, 
      { { 43, 226 }, { 427, 146 }, { 579, 114 }, { 795, 66 } } };
    coffins = null;
    openCoffins = null;
    // Each coffin spot gets two Hazards built from the same row and index m: kind 0 in coffins and
    // kind 1 in openCoffins.
    coffins = new Hazard[coffinSpawns[level].length];
    openCoffins = new Hazard[coffinSpawns[level].length];
    int m = 0;
    while (m < coffinSpawns[level].length)
    {
      coffins[m] = new Hazard(this, coffinSpawns[level][m][0], coffinSpawns[level][m][1], (byte)0, (byte)m);
      openCoffins[m] = new Hazard(this, coffinSpawns[level][m][0], coffinSpawns[level][m][1], (byte)1, (byte)m);
      m++;
    }
    int[][][] itemSpawns = {
      { { 592, 130, 2 }, { 1056, 130, 2 }, { 248, 50, 3 }, { 800, 210, 3 }, { 768, 50, 4 }, { 160, 210, 4 } }, 
      { { 656, 114, 2 }, { 56, 130, 3 }, { 976, 98, 3 }, { 288, 130, 4 } }, 
      { { 864, 194, 2 }, { 160, 194, 3 }, { 416, 162, 4 }, { 672, 114, 4 } }, 
      { { 544, 194, 2 }, { 896, 194, 2 }, { 128, 114, 3 }, { 896, 114, 3 }, { 384, 34, 4 }, { 160, 194, 4 } } };
    items = null;
    // The third value of each item row (2, 3 or 4) is passed as the Hazard kind, and n as its
    // index.
    items = new Hazard[itemSpawns[level].length];
    int n = 0;
    while (n < itemSpawns[level].length)
    {
      items[n] = new Hazard(this, itemSpawns[level][n][0], itemSpawns[level][n][1], (byte)itemSpawns[level][n][2], (byte)n);
      n++;
    }
    int[][] goalSpawns = { { 48, 242 }, { 1040, 66 }, { 96, 146 }, { 48, 66 } };
    goal = null;
    // One goal per stage, built as a Hazard of kind 5.
    goal = new Hazard(this, goalSpawns[level][0], goalSpawns[level][1], (byte)5, (byte)0);
    int[][][] platformSpawns = {
      new int[0][], 
      { { 336, 160, 11, 80 }, { 624, 160, 10, 16 }, { 784, 240, 10, 32 }, { 864, 192, 11, 48 } }, 
      new int[0][], 
      { { 432, 240, 10, 32 }, { 736, 240, 10, 48 }, { 272, 160, 11, 80 }, { 1072, 160, 11, 80 } } };
    platforms = null;
    // Stages 0 and 2 have empty rows, which give zero-length arrays rather than null, so each loop
    // over platforms, boulders or fires simply does nothing.
    platforms = new Platform[platformSpawns[level].length];
    int i3 = 0;
    while (i3 < platformSpawns[level].length)
    {
      platforms[i3] = new Platform(this, platformSpawns[level][i3][0], platformSpawns[level][i3][1], (byte)platformSpawns[level][i3][2], platformSpawns[level][i3][3], (byte)i3);
      i3++;
    }
    int[][][] boulderSpawns = {
      new int[0][], 
      new int[0][], 
      { { 4, 4, 7, 128 }, { 11, 4, 7, 128 }, { 17, 9, 7, 48 }, { 18, 4, 7, 128 }, { 24, 4, 7, 128 }, { 29, 4, 7, 128 } }, 
      { { 3, 4, 7, 48 }, { 5, 9, 7, 48 }, { 12, 4, 7, 48 }, { 28, 9, 7, 48 }, { 30, 4, 7, 128 } } };
    boulders = null;
    // Boulders appear only on stages 2 and 3; their four values go to the Boulder constructor in
    // order, the third cast to byte.
    boulders = new Boulder[boulderSpawns[level].length];
    int i5 = 0;
    while (i5 < boulderSpawns[level].length)
    {
      boulders[i5] = new Boulder(this, boulderSpawns[level][i5][0], boulderSpawns[level][i5][1], (byte)boulderSpawns[level][i5][2], boulderSpawns[level][i5][3]);
      i5++;
    }
    int[][][] fireSpawns = {
      new int[0][], 
      new int[0][], 
      { { 280, 64, 8 }, { 280, 224, 8 }, { 616, 224, 8 }, { 824, 224, 8 }, { 904, 224, 8 } }, 
      { { 80, 144, 8 }, { 176, 64, 8 }, { 240, 64, 8 }, { 240, 224, 8 }, { 368, 224, 8 }, { 816, 224, 8 }, { 1040, 224, 8 } } };
    fires = null;
    // Fire rows exist only for stages 2 and 3, each with 8 as the byte third argument.
    fires = new FireEffect[fireSpawns[level].length];
    int i7 = 0;
    while (i7 < fireSpawns[level].length)
    {
      fires[i7] = new FireEffect(this, fireSpawns[level][i7][0], fireSpawns[level][i7][1], (byte)fireSpawns[level][i7][2]);
      i7++;
    }
    // Dropping the weapon icon makes drawHud load it again the next time shooting is 1.
    weaponIcon = null;
    if (effect != null) {
      effect = null;
    }
    loaded = false;
    wipePending = true;
  }
  
  /**
   * Does one loading step per call, chosen by subState from 3 to 9, and increments subState so the
   * next frame of drawLoadingScreen runs the next step; other values do nothing. Image loads are
   * skipped once assetsLoaded is true, but the stage steps (scene level, player start and
   * setupLevel) run on every game.
   */
  private void loadAssets()
  {
    switch (subState)
    {
    case 3:
      if (!assetsLoaded)
      {
        scene = new MapRenderer();
        MapRenderer.loadImages();
      }
      // Runs every game, so the map restarts at the current stage with zero offsets even when the
      // renderer already exists.
      scene.setLevel(stage, 0, 0);
      subState += 1;
      return;
    case 4:
      if (!assetsLoaded)
      {
        player = new BoyPlayer(this);
        BoyPlayer.loadImages();
      }
      // Player start position for each stage; drawLevelChange keeps an identical table, so the two
      // must change together.
      int[][] startPoints = {
        { 64, 82 }, 
        { 80, 66 }, 
        { 80, 66 }, 
        { 80, 66 } };
      player.reset(startPoints[stage][0], startPoints[stage][1], 1);
      subState += 1;
      return;
    case 5: 
      if (!assetsLoaded) {
        try
        {
          // Writes into the arrays allocated in the static block and does not replace them, so the
          // animations table keeps pointing at the loaded images.
          snakeIdle[0] = Image.createImage("/images/snaker1.png");
          snakeWalk[0] = Image.createImage("/images/snakew1.png");
          snakeWalk[2] = Image.createImage("/images/snakew3.png");
          // The walk cycle is w1, idle, w3, idle, so only two walk images are loaded.
          snakeWalk[1] = snakeIdle[0];
          snakeWalk[3] = snakeIdle[0];
          int i = 0;
          while (i < snakeEat.length)
          {
            // Resource names count from 1, hence i + 1: snakee1 to snakee3 for the three slots.
            snakeEat[i] = Image.createImage(new StringBuffer("/images/snakee").append(i + 1).append(".png").toString());
            i++;
          }
          int j = 0;
          while (j < snakeFall.length)
          {
            snakeFall[j] = Image.createImage(new StringBuffer("/images/snakef").append(j + 1).append(".png").toString());
            j++;
          }
        }
        catch (Exception localException1)
        {
          // A failed image leaves it and the later slots of this step null, and loading still
          // moves on to the next step.
          localException1.printStackTrace();
        }
      }
      subState += 1;
      return;
    case 6: 
      if (!assetsLoaded) {
        try
        {
          batIdle[0] = Image.createImage("/images/batr1.png");
          batWalk[0] = Image.createImage("/images/batw1.png");
          batWalk[2] = Image.createImage("/images/batw3.png");
          batWalk[1] = batWalk[0];
          batWalk[3] = batWalk[0];
          int k = 0;
          while (k < batEat.length)
          {
            batEat[k] = Image.createImage(new StringBuffer("/images/batee").append(k + 1).append(".png").toString());
            k++;
          }
          int m = 0;
          while (m < batFall.length)
          {
            // Bat fall frames reuse the snake fall images, so this step must run after step 5.
            batFall[m] = snakeFall[m];
            m++;
          }
        }
        catch (Exception localException2)
        {
          localException2.printStackTrace();
        }
      }
      subState += 1;
      return;
    case 7: 
      if (!assetsLoaded) {
        try
        {
          mummyIdle[0] = Image.createImage("/images/mummyr1.png");
          mummyWalk[1] = Image.createImage("/images/mummyw2.png");
          mummyWalk[2] = Image.createImage("/images/mummyw3.png");
          // For mummies the idle image fills slots 0 and 3, giving idle, w2, w3, idle.
          mummyWalk[0] = mummyIdle[0];
          mummyWalk[3] = mummyIdle[0];
          int n = 0;
          while (n < mummyFight.length)
          {
            mummyFight[n] = Image.createImage(new StringBuffer("/images/mummyf").append(n + 1).append(".png").toString());
            n++;
          }
          int i1 = 0;
          while (i1 < mummyAttack.length)
          {
            // Attack frames share the fight images loaded just above, so this loop must follow
            // that one.
            mummyAttack[i1] = mummyFight[i1];
            i1++;
          }
          int i2 = 0;
          while (i2 < mummyFall.length)
          {
            mummyFall[i2] = Image.createImage(new StringBuffer("/images/mummyft").append(i2 + 1).append(".png").toString());
            i2++;
          }
          mummyDefeated[0] = Image.createImage("/images/mummybefighted.png");
        }
        catch (Exception localException3)
        {
          localException3.printStackTrace();
        }
      }
      subState += 1;
      return;
    case 8: 
      if (!assetsLoaded)
      {
        // The nine slots are allocated only on the first load; slot 0 is loaded here, and later
        // slots by loadPropertyImages or by drawEntities when an item first shows.
        propertyImages = new Image[9];
        try
        {
          propertyImages[0] = Image.createImage("/images/property0.png");
        }
        catch (Exception localException4)
        {
          localException4.printStackTrace();
        }
      }
      // setupLevel has to run before loadPropertyImages, because that method reads goal, which
      // setupLevel creates.
      setupLevel(stage);
      loadPropertyImages();
      subState += 1;
      return;
    case 9: 
      if (!assetsLoaded) {
        try
        {
          int i3 = 0;
          while (i3 < mapElements.length)
          {
            // Loads mapelement0 to mapelement5 into the six HUD slots, so the HUD images exist
            // before play starts.
            mapElements[i3] = Image.createImage(new StringBuffer("/images/mapelement").append(i3).append(".png").toString());
            i3++;
          }
        }
        catch (Exception localException5)
        {
          localException5.printStackTrace();
        }
      }
      subState += 1;
    }
  }
  
  private static void fillScreen(Graphics paramGraphics, int color)
  {
    paramGraphics.setColor(color);
    paramGraphics.fillRect(0, 0, screenWidth, screenHeight);
  }
  
  /**
   * Computes nextInt() % (max - min) + min. Java's % keeps the sign of the left operand, so the
   * result runs from min - (max - min) + 1 to max - 1. For example, randomRange(14, 0) gives -13
   * to 13, which is why spawnEffect applies Math.abs. max must differ from min, or the division
   * fails.
   */
  public static int randomRange(int max, int min)
  {
    int i = random.nextInt();
    return i % (max - min) + min;
  }
  
  /**
   * Draws the width by height block at (srcX, srcY) of the image at (x, y): it clips to the target
   * rectangle and shifts the whole image up and left by the source offset. Anchor 0x14 is
   * TOP|LEFT. The clip is then reset to the full screen, so later drawing is not cut off.
   */
  private static void drawImageSection(Graphics paramGraphics, int x, int y, Image image, int srcX, int srcY, int width, int height)
  {
    paramGraphics.setClip(x, y, width, height);
    paramGraphics.drawImage(image, x - srcX, y - srcY, 0x14);
    paramGraphics.setClip(0, 0, screenWidth, screenHeight);
  }
  
  /**
   * Draws the top HUD and advances the countdown with it. Because paint calls this only after the
   * opening wipe, the timer runs only then.
   */
  private void drawHud(Graphics paramGraphics)
  {
    drawCountdown(paramGraphics, 118, 118);
    paramGraphics.drawImage(mapElements[0], 4, 3, 20);
    int i = score;
    int j = 62;
    // Draws digits right to left from x 62, 5 pixels apart. The do-while draws a single 0 for a
    // score of 0; a score of 305 draws 5 at 62, 0 at 57 and 3 at 52.
    do
    {
      drawImageSection(paramGraphics, j, 15, mapElements[3], 0, i % 10 * 6, 4, 5);
      i /= 10;
      j -= 5;
    } while (i > 0);
    // Lives are drawn as a single glyph from the digit strip.
    drawDigit(paramGraphics, 27, 14, BoyPlayer.lives);
    drawStatusIcons(paramGraphics, BoyPlayer.coffinsOpened);
    paramGraphics.setColor(0xFF0000);
    // The bar is energy * 2 pixels wide; energy 20 gives 40 pixels and energy 7 gives 14.
    paramGraphics.fillRect(26, 7, BoyPlayer.energy * 40 / 20, 5);
    if (sfxEnabled) {
      paramGraphics.setColor(0xFF0000);
    } else {
      paramGraphics.setColor(65280);
    }
    if (!sfxEnabled) {
      paramGraphics.setColor(0xFF0000);
    } else {
      paramGraphics.setColor(65280);
    }
    // The weapon icon is loaded only while shooting is 1 and is dropped otherwise.
    if (BoyPlayer.shooting == 1)
    {
      if (weaponIcon == null) {
        try
        {
          weaponIcon = Image.createImage("/images/weapon.png");
        }
        catch (Exception localException)
        {
          localException.printStackTrace();
        }
      }
      paramGraphics.drawImage(weaponIcon, 70, 5, 20);
    }
    else
    {
      weaponIcon = null;
    }
  }
  
  /**
   * Every fifth call takes one from framesLeft; when framesLeft drops below 1, a second is taken
   * and framesLeft is set back to 60. From 4 seconds and 60 frames, secondsLeft reaches -1 after 5
   * rollovers of 60 decrements, about 1500 HUD frames.
   */
  private void drawCountdown(Graphics paramGraphics, int x, int y)
  {
    paramGraphics.setColor(16777215);
    paramGraphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    // tick cycles 0 to 4 here, so framesLeft falls only on the frames where tick is 4.
    tick += 1;
    tick %= 5;
    if (tick == 4) {
      framesLeft = ((byte)(framesLeft - 1));
    }
    if (framesLeft < 1)
    {
      secondsLeft = ((byte)(secondsLeft - 1));
      framesLeft = 60;
    }
    // On timeout the player dies if more than one life is left. Otherwise the closing wipe (state
    // 3) starts with tick at 0. No digits are drawn on that frame.
    if (secondsLeft == -1)
    {
      if (BoyPlayer.lives > 1)
      {
        player.die();
      }
      else
      {
        state = 3;
        tick = 0;
      }
    }
    else
    {
      drawNumbers(paramGraphics, x, y, secondsLeft, framesLeft);
    }
  }
  
  /**
   * Draws the timer from the 6 by 8 glyphs of mapElements[5], where digit d is at source y d * 8
   * and the separator at 80. With x 118 and y 118 the row is at y 8: frame digits at 168 and 160,
   * separator at 154, second digits at 148 and 140.
   */
  private void drawNumbers(Graphics paramGraphics, int x, int y, int seconds, int frames)
  {
    int i = x;
    int j = x - 18;
    drawImageSection(paramGraphics, i + 50, y - 110, mapElements[5], 0, frames % 10 * 8, 6, 8);
    int k = frames / 10;
    drawImageSection(paramGraphics, i - 8 + 50, y - 110, mapElements[5], 0, k % 10 * 8, 6, 8);
    drawImageSection(paramGraphics, i - 14 + 50, y - 110, mapElements[5], 0, 80, 6, 8);
    drawImageSection(paramGraphics, j - 2 + 50, y - 110, mapElements[5], 0, seconds % 10 * 8, 6, 8);
    k = seconds / 10;
    drawImageSection(paramGraphics, j - 10 + 50, y - 110, mapElements[5], 0, k % 10 * 8, 6, 8);
  }
  
  /**
   * Glyph d of mapElements[4] starts at source y d * 6 and is 5 by 5 pixels.
   */
  private void drawDigit(Graphics paramGraphics, int x, int y, int digit)
  {
    drawImageSection(paramGraphics, x, y, mapElements[4], 0, digit * 6, 5, 5);
  }
  
  /**
   * Draws three icons at x 84, 98 and 112 from a bit pattern chosen by count, which must be 0 to
   * 3. mapElements[2] is loaded while count is above 0 and released at 0; at 0 the pattern is
   * empty, so only mapElements[1] is drawn.
   */
  private static void drawStatusIcons(Graphics paramGraphics, int count)
  {
    if (count > 0)
    {
      if (mapElements[2] == null) {
        try
        {
          mapElements[2] = Image.createImage("/images/mapelement2.png");
        }
        catch (Exception localException)
        {
          localException.printStackTrace();
        }
      }
    }
    else if (mapElements[2] != null) {
      mapElements[2] = null;
    }
    // bit patterns: each bit picks the filled or empty icon
    byte[] bits = new byte[4];
    bits[1] = 1;
    bits[2] = 3;
    bits[3] = 7;
    int j = 0;
    // Each pass reads the low bit: 1 picks mapElements[2], 0 picks mapElements[1], then the
    // pattern shifts right. For count 2 the pattern is 3, giving icons 2, 2, 1; the changes go
    // only to this local array.
    while (j < 3)
    {
      paramGraphics.drawImage(mapElements[(bits[count] % 2 + 1)], 84 + 14 * j, 5, 20);
      bits[count] = ((byte)(bits[count] / 2));
      j++;
    }
  }
  
  /**
   * A mummy is painted when either its anchorX or its current x lies strictly between -128 and
   * 256.
   */
  private static void drawMummies(Graphics paramGraphics)
  {
    int i = 0;
    while (i < mummies.length)
    {
      if (((mummies[i].anchorX > -128) && (mummies[i].anchorX < 256)) || ((mummies[i].x > -128) && (mummies[i].x < 256))) {
        mummies[i].paint(paramGraphics);
      }
      i++;
    }
  }
  
  private static void drawSnakesAndBats(Graphics paramGraphics)
  {
    int i = 0;
    while (i < snakesAndBats.length)
    {
      // Only x is tested, with a window from -64 to 250.
      if ((snakesAndBats[i].x > -64) && (snakesAndBats[i].x < 250)) {
        snakesAndBats[i].paint(paramGraphics);
      }
      i++;
    }
  }
  
  /**
   * Updates and draws the stage objects in layers, so later groups draw over earlier ones: fires,
   * boulders, platforms, goal, coffins, items, then the effect. Fires, boulders, coffins and items
   * are updated only inside their x windows, so those outside stop changing until they come back
   * into range.
   */
  private static void drawEntities(Graphics paramGraphics)
  {
    int i = 0;
    while (i < fires.length)
    {
      if ((fires[i].x > -8) && (fires[i].x < 136))
      {
        fires[i].tick();
        fires[i].paint(paramGraphics);
      }
      i++;
    }
    i = 0;
    while (i < boulders.length)
    {
      if ((boulders[i].x > -32) && (boulders[i].x < 160))
      {
        boulders[i].tick();
        boulders[i].paint(paramGraphics);
      }
      i++;
    }
    i = 0;
    while (i < platforms.length)
    {
      if ((platforms[i].x > -64) && (platforms[i].x < 250)) {
        platforms[i].draw(paramGraphics);
      }
      i++;
    }
    // The goal updates only inside its window, but it is drawn whenever its state is 1.
    if ((goal.x > -64) && (goal.x < 250)) {
      goal.update();
    }
    if (goal.state == 1) {
      goal.draw(paramGraphics);
    }
    i = 0;
    while (i < coffins.length)
    {
      if ((coffins[i].x > -64) && (coffins[i].x < 250))
      {
        coffins[i].update();
        // The open coffin is drawn first, so the closed one is painted over it.
        if (coffins[i].triggered) {
          openCoffins[i].draw(paramGraphics);
        }
        coffins[i].draw(paramGraphics);
      }
      i++;
    }
    i = 0;
    while (i < items.length)
    {
      if ((items[i].x > -16) && (items[i].x < 144))
      {
        items[i].update();
        if (items[i].state == 1)
        {
          // An item's image is loaded the first time the item shows with state 1, indexed by its
          // direction field.
          if (propertyImages[items[i].direction] == null) {
            try
            {
              propertyImages[items[i].direction] = Image.createImage(new StringBuffer("/images/property").append(items[i].direction).append(".png").toString());
            }
            catch (Exception localException)
            {
              localException.printStackTrace();
            }
          }
          items[i].draw(paramGraphics);
        }
      }
      i++;
    }
    if (effect != null)
    {
      // Once the effect reaches state 3 it is dropped instead of drawn; the return skips nothing,
      // because this is the last block.
      if (effect.state == 3)
      {
        effect = null;
        return;
      }
      effect.update();
      effect.draw(paramGraphics);
    }
  }
  
  /**
   * Loads property images 1 to 6 that are still null. propertyImages and goal must already exist,
   * as loading step 8 arranges.
   */
  private static void loadPropertyImages()
  {
    if (propertyImages[1] == null) {
      try
      {
        propertyImages[1] = Image.createImage("/images/property1.png");
      }
      catch (Exception localException1)
      {
        localException1.printStackTrace();
      }
    }
    if (propertyImages[2] == null) {
      try
      {
        propertyImages[2] = Image.createImage("/images/property2.png");
      }
      catch (Exception localException2)
      {
        localException2.printStackTrace();
      }
    }
    if (propertyImages[3] == null) {
      try
      {
        propertyImages[3] = Image.createImage("/images/property3.png");
      }
      catch (Exception localException3)
      {
        localException3.printStackTrace();
      }
    }
    if (propertyImages[4] == null) {
      try
      {
        propertyImages[4] = Image.createImage("/images/property4.png");
      }
      catch (Exception localException4)
      {
        localException4.printStackTrace();
      }
    }
    if (propertyImages[5] == null) {
      try
      {
        propertyImages[goal.direction] = Image.createImage("/images/property5.png");
      }
      catch (Exception localException5)
      {
        localException5.printStackTrace();
      }
    }
    if (propertyImages[6] == null) {
      try
      {
        propertyImages[6] = Image.createImage("/images/property6.png");
      }
      catch (Exception localException6)
      {
        localException6.printStackTrace();
      }
    }
  }
  
  /**
   * Runs one play frame. Platforms within the window move first, then the player moves. The map is
   * drawn under all sprites, and the player is painted after the enemies so it stays on top. The
   * HUD is added only once the opening wipe is done.
   */
  private void renderGame(Graphics paramGraphics)
  {
    int i = 0;
    while (i < platforms.length)
    {
      if ((platforms[i].x > -128) && (platforms[i].x < 256)) {
        platforms[i].update();
      }
      i++;
    }
    player.move();
    scene.draw(paramGraphics);
    player.updateAnimation();
    drawEntities(paramGraphics);
    drawMummies(paramGraphics);
    drawSnakesAndBats(paramGraphics);
    player.paint(paramGraphics);
    if (!wipePending) {
      drawHud(paramGraphics);
    }
  }
  
  /**
   * Moves the map offset and every world object by the same dx and dy, so objects stay fixed
   * relative to the map. Any new list of world objects must be shifted here as well. It needs
   * setupLevel to have built every array first.
   */
  public static void scrollWorld(int dx, int dy)
  {
    MapRenderer.offsetX += dx;
    MapRenderer.offsetY += dy;
    int i = 0;
    while (i < mummies.length)
    {
      mummies[i].move(dx, dy);
      i++;
    }
    i = 0;
    while (i < snakesAndBats.length)
    {
      snakesAndBats[i].move(dx, dy);
      i++;
    }
    i = 0;
    while (i < coffins.length)
    {
      coffins[i].translate(dx, dy);
      openCoffins[i].translate(dx, dy);
      i++;
    }
    i = 0;
    while (i < items.length)
    {
      items[i].translate(dx, dy);
      i++;
    }
    goal.translate(dx, dy);
    i = 0;
    while (i < platforms.length)
    {
      platforms[i].translate(dx, dy);
      i++;
    }
    i = 0;
    while (i < boulders.length)
    {
      boulders[i].move(dx, dy);
      i++;
    }
    i = 0;
    while (i < fires.length)
    {
      fires[i].move(dx, dy);
      i++;
    }
    if (effect != null) {
      effect.translate(dx, dy);
    }
  }
  
  /**
   * Drops an effect at (x, y) by chance. Math.abs of randomRange(14, 0) is roughly even over 0 to
   * 13, so type 0 spawns on 0 or 1 (about 1 in 7) and type 2 on 0 to 3 (about 2 in 7). Other types
   * never spawn. A new effect replaces any current one and starts at state 1 with both times set
   * to now.
   */
  public final void spawnEffect(int type, int x, int y)
  {
    int i;
    if ((((i = Math.abs(randomRange(14, 0))) < 2) && (type == 0)) || ((i < 4) && (type == 2)))
    {
      effect = null;
      effect = new Hazard(this, x, y, (byte)6, (byte)0);
      effect.triggered = true;
      effect.lastTime = System.currentTimeMillis();
      effect.startTime = effect.lastTime;
      effect.state = 1;
    }
  }
  
  /**
   * Draws the progress frame and bar, runs one loadAssets step, and after 20 frames starts play.
   * With subState and tick both 0 at entry, the first three frames raise subState to 3. Frames 3
   * to 9 then run steps 3 to 9, leaving subState at 10, and the remaining frames only animate.
   */
  private void drawLoadingScreen(Graphics paramGraphics)
  {
    paramGraphics.setColor(16777215);
    paramGraphics.drawRect(90, 150, 81, 7);
    paramGraphics.fillRect(89, 151, 1, 6);
    paramGraphics.fillRect(172, 151, 1, 6);
    paramGraphics.fillRect(88, 152, 1, 4);
    paramGraphics.fillRect(173, 152, 1, 4);
    paramGraphics.setColor(15845759);
    // The bar uses subState from before this frame's steps; at its largest, 10, it is 80 pixels
    // wide and fits inside the 81-pixel frame.
    paramGraphics.fillRect(91, 151, subState * 8, 6);
    if (tick < 3) {
      subState += 1;
    }
    tick += 1;
    loadAssets();
    paramGraphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    paramGraphics.drawString("引导", 90, 115, 20);
    // The number of dots is (subState + 1) % 4: for example, subState 5 gives two dots and
    // subState 3 gives none.
    if ((subState + 1) % 4 != 0) {
      paramGraphics.drawString(".", 122, 115, 20);
    }
    if (((subState + 1) % 4 != 0) && ((subState + 1) % 4 != 1)) {
      paramGraphics.drawString(".", 127, 115, 20);
    }
    if ((subState + 1) % 4 == 3) {
      paramGraphics.drawString(".", 132, 115, 20);
    }
    // When tick passes 19 (the 20th frame), the run is reset to score 0 and 3 lives, and play
    // begins at the stage set by the menu.
    if (tick > 19)
    {
      tick = 0;
      subState = 0;
      score = 0;
      BoyPlayer.lives = 3;
      BoyPlayer.scoreBank = 0;
      state = 1;
      assetsLoaded = true;
    }
  }
  
  private static void goToFade()
  {
    state = -1;
  }
  
  private static void goToMenu()
  {
    state = 0;
  }
  
  /**
   * Draws the five main items at y 160 + 20k, right-aligned at x 220 with anchor 24 (RIGHT|TOP).
   * Each label is a clipped cell of menuImages[1], half its width and a sixth of its height. Drawn
   * at 220, the sheet shows its right column; drawn half a width further right, it shows its left
   * column, which marks the selected item.
   */
  private void drawMainMenu(Graphics paramGraphics)
  {
    paramGraphics.setColor(0);
    paramGraphics.fillRect(0, 0, screenWidth, screenHeight);
    paramGraphics.setColor(15845759);
    paramGraphics.drawImage(menuImages[0], 0, 0, 20);
    if (wipePending)
    {
      // Item 0 shows row 0 while wipePending is true and row 1 otherwise; items 1 to 4 use rows 2
      // to 5.
      paramGraphics.setClip(screenWidth - 20 - menuImages[1].getWidth() / 2, screenHeight / 2, menuImages[1].getWidth() / 2, menuImages[1].getHeight() / 6);
      paramGraphics.drawImage(menuImages[1], screenWidth - 20, screenHeight / 2, 24);
    }
    else
    {
      paramGraphics.setClip(screenWidth - 20 - menuImages[1].getWidth() / 2, screenHeight / 2, menuImages[1].getWidth() / 2, menuImages[1].getHeight() / 6);
      paramGraphics.drawImage(menuImages[1], screenWidth - 20, screenHeight / 2 - menuImages[1].getHeight() / 6, 24);
    }
    paramGraphics.setClip(screenWidth - 20 - menuImages[1].getWidth() / 2, screenHeight / 2 + 20, menuImages[1].getWidth() / 2, menuImages[1].getHeight() / 6);
    paramGraphics.drawImage(menuImages[1], screenWidth - 20, screenHeight / 2 + 20 - menuImages[1].getHeight() / 6 * 2, 24);
    paramGraphics.setClip(screenWidth - 20 - menuImages[1].getWidth() / 2, screenHeight / 2 + 40, menuImages[1].getWidth() / 2, menuImages[1].getHeight() / 6);
    paramGraphics.drawImage(menuImages[1], screenWidth - 20, screenHeight / 2 + 40 - menuImages[1].getHeight() / 6 * 3, 24);
    paramGraphics.setClip(screenWidth - 20 - menuImages[1].getWidth() / 2, screenHeight / 2 + 60, menuImages[1].getWidth() / 2, menuImages[1].getHeight() / 6);
    paramGraphics.drawImage(menuImages[1], screenWidth - 20, screenHeight / 2 + 60 - menuImages[1].getHeight() / 6 * 4, 24);
    paramGraphics.setClip(screenWidth - 20 - menuImages[1].getWidth() / 2, screenHeight / 2 + 80, menuImages[1].getWidth() / 2, menuImages[1].getHeight() / 6);
    paramGraphics.drawImage(menuImages[1], screenWidth - 20, screenHeight / 2 + 80 - menuImages[1].getHeight() / 6 * 5, 24);
    // Redraws the selected item from the left column, then scatters menuImages[3] beside it and
    // places the marker 10 pixels left of the label at y + 7.
    switch (subState)
    {
    case 0: 
      if (wipePending)
      {
        paramGraphics.setClip(screenWidth - 20 - menuImages[1].getWidth() / 2, screenHeight / 2, menuImages[1].getWidth() / 2, menuImages[1].getHeight() / 6);
        paramGraphics.drawImage(menuImages[1], screenWidth - 20 + menuImages[1].getWidth() / 2, screenHeight / 2, 24);
      }
      else
      {
        paramGraphics.setClip(screenWidth - 20 - menuImages[1].getWidth() / 2, screenHeight / 2, menuImages[1].getWidth() / 2, menuImages[1].getHeight() / 6);
        paramGraphics.drawImage(menuImages[1], screenWidth - 20 + menuImages[1].getWidth() / 2, screenHeight / 2 - menuImages[1].getHeight() / 6, 24);
      }
      drawTiled(paramGraphics, menuImages[3], screenWidth - 20 - menuImages[1].getWidth() / 2 - 10, screenHeight / 2 + 7 + 5, 10, 30, 24);
      paramGraphics.setClip(0, 0, screenWidth, screenHeight);
      paramGraphics.drawImage(menuImages[2], screenWidth - 20 - menuImages[1].getWidth() / 2 - 10, screenHeight / 2 + 7, 24);
      break;
    case 1: 
      paramGraphics.setClip(screenWidth - 20 - menuImages[1].getWidth() / 2, screenHeight / 2 + 20, menuImages[1].getWidth() / 2, menuImages[1].getHeight() / 6);
      paramGraphics.drawImage(menuImages[1], screenWidth - 20 + menuImages[1].getWidth() / 2, screenHeight / 2 + 20 - menuImages[1].getHeight() / 6 * 2, 24);
      drawTiled(paramGraphics, menuImages[3], screenWidth - 20 - menuImages[1].getWidth() / 2 - 10, screenHeight / 2 + 7 + 5 + 20, 10, 30, 24);
      paramGraphics.setClip(0, 0, screenWidth, screenHeight);
      paramGraphics.drawImage(menuImages[2], screenWidth - 20 - menuImages[1].getWidth() / 2 - 10, screenHeight / 2 + 7 + 20, 24);
      break;
    case 2: 
      paramGraphics.setClip(screenWidth - 20 - menuImages[1].getWidth() / 2, screenHeight / 2 + 40, menuImages[1].getWidth() / 2, menuImages[1].getHeight() / 6);
      paramGraphics.drawImage(menuImages[1], screenWidth - 20 + menuImages[1].getWidth() / 2, screenHeight / 2 + 40 - menuImages[1].getHeight() / 6 * 3, 24);
      drawTiled(paramGraphics, menuImages[3], screenWidth - 20 - menuImages[1].getWidth() / 2 - 10, screenHeight / 2 + 7 + 5 + 40, 10, 30, 24);
      paramGraphics.setClip(0, 0, screenWidth, screenHeight);
      paramGraphics.drawImage(menuImages[2], screenWidth - 20 - menuImages[1].getWidth() / 2 - 10, screenHeight / 2 + 7 + 40, 24);
      break;
    case 3: 
      paramGraphics.setClip(screenWidth - 20 - menuImages[1].getWidth() / 2, screenHeight / 2 + 60, menuImages[1].getWidth() / 2, menuImages[1].getHeight() / 6);
      paramGraphics.drawImage(menuImages[1], screenWidth - 20 + menuImages[1].getWidth() / 2, screenHeight / 2 + 60 - menuImages[1].getHeight() / 6 * 4, 24);
      drawTiled(paramGraphics, menuImages[3], screenWidth - 20 - menuImages[1].getWidth() / 2 - 10, screenHeight / 2 + 7 + 5 + 60, 10, 30, 24);
      paramGraphics.setClip(0, 0, screenWidth, screenHeight);
      paramGraphics.drawImage(menuImages[2], screenWidth - 20 - menuImages[1].getWidth() / 2 - 10, screenHeight / 2 + 7 + 60, 24);
      break;
    case 4: 
      paramGraphics.setClip(screenWidth - 20 - menuImages[1].getWidth() / 2, screenHeight / 2 + 80, menuImages[1].getWidth() / 2, menuImages[1].getHeight() / 6);
      paramGraphics.drawImage(menuImages[1], screenWidth - 20 + menuImages[1].getWidth() / 2, screenHeight / 2 + 80 - menuImages[1].getHeight() / 6 * 5, 24);
      drawTiled(paramGraphics, menuImages[3], screenWidth - 20 - menuImages[1].getWidth() / 2 - 10, screenHeight / 2 + 7 + 5 + 80, 10, 30, 24);
      paramGraphics.setClip(0, 0, screenWidth, screenHeight);
      paramGraphics.drawImage(menuImages[2], screenWidth - 20 - menuImages[1].getWidth() / 2 - 10, screenHeight / 2 + 7 + 80, 24);
    }
    if (sfxEnabled) {
      paramGraphics.setColor(0xFF0000);
    } else {
      paramGraphics.setColor(65280);
    }
    if (!sfxEnabled) {
      paramGraphics.setColor(0xFF0000);
    } else {
      paramGraphics.setColor(65280);
    }
  }
  
  /**
   * Draws the in-game menu in the same layout with three items; its third item uses sheet row 5,
   * the same row as main item 4.
   */
  private void drawSubMenu(Graphics paramGraphics)
  {
    paramGraphics.setColor(0);
    paramGraphics.fillRect(0, 0, screenWidth, screenHeight);
    paramGraphics.setColor(15845759);
    paramGraphics.drawImage(menuImages[0], 0, 0, 20);
    if (wipePending)
    {
      paramGraphics.setClip(screenWidth - 20 - menuImages[1].getWidth() / 2, screenHeight / 2, menuImages[1].getWidth() / 2, menuImages[1].getHeight() / 6);
      paramGraphics.drawImage(menuImages[1], screenWidth - 20, screenHeight / 2, 24);
    }
    else
    {
      paramGraphics.setClip(screenWidth - 20 - menuImages[1].getWidth() / 2, screenHeight / 2, menuImages[1].getWidth() / 2, menuImages[1].getHeight() / 6);
      paramGraphics.drawImage(menuImages[1], screenWidth - 20, screenHeight / 2 - menuImages[1].getHeight() / 6, 24);
    }
    paramGraphics.setClip(screenWidth - 20 - menuImages[1].getWidth() / 2, screenHeight / 2 + 20, menuImages[1].getWidth() / 2, menuImages[1].getHeight() / 6);
    paramGraphics.drawImage(menuImages[1], screenWidth - 20, screenHeight / 2 + 20 - menuImages[1].getHeight() / 6 * 2, 24);
    paramGraphics.setClip(screenWidth - 20 - menuImages[1].getWidth() / 2, screenHeight / 2 + 40, menuImages[1].getWidth() / 2, menuImages[1].getHeight() / 6);
    paramGraphics.drawImage(menuImages[1], screenWidth - 20, screenHeight / 2 + 40 - menuImages[1].getHeight() / 6 * 5, 24);
    switch (subState)
    {
    case 0: 
      if (wipePending)
      {
        paramGraphics.setClip(screenWidth - 20 - menuImages[1].getWidth() / 2, screenHeight / 2, menuImages[1].getWidth() / 2, menuImages[1].getHeight() / 6);
        paramGraphics.drawImage(menuImages[1], screenWidth - 20 + menuImages[1].getWidth() / 2, screenHeight / 2, 24);
      }
      else
      {
        paramGraphics.setClip(screenWidth - 20 - menuImages[1].getWidth() / 2, screenHeight / 2, menuImages[1].getWidth() / 2, menuImages[1].getHeight() / 6);
        paramGraphics.drawImage(menuImages[1], screenWidth - 20 + menuImages[1].getWidth() / 2, screenHeight / 2 - menuImages[1].getHeight() / 6, 24);
      }
      drawTiled(paramGraphics, menuImages[3], screenWidth - 20 - menuImages[1].getWidth() / 2 - 10, screenHeight / 2 + 7 + 5, 10, 30, 24);
      paramGraphics.setClip(0, 0, screenWidth, screenHeight);
      paramGraphics.drawImage(menuImages[2], screenWidth - 20 - menuImages[1].getWidth() / 2 - 10, screenHeight / 2 + 7, 24);
      break;
    case 1: 
      paramGraphics.setClip(screenWidth - 20 - menuImages[1].getWidth() / 2, screenHeight / 2 + 20, menuImages[1].getWidth() / 2, menuImages[1].getHeight() / 6);
      paramGraphics.drawImage(menuImages[1], screenWidth - 20 + menuImages[1].getWidth() / 2, screenHeight / 2 + 20 - menuImages[1].getHeight() / 6 * 2, 24);
      drawTiled(paramGraphics, menuImages[3], screenWidth - 20 - menuImages[1].getWidth() / 2 - 10, screenHeight / 2 + 7 + 5 + 20, 10, 30, 24);
      paramGraphics.setClip(0, 0, screenWidth, screenHeight);
      paramGraphics.drawImage(menuImages[2], screenWidth - 20 - menuImages[1].getWidth() / 2 - 10, screenHeight / 2 + 7 + 20, 24);
      break;
    case 2: 
      paramGraphics.setClip(screenWidth - 20 - menuImages[1].getWidth() / 2, screenHeight / 2 + 40, menuImages[1].getWidth() / 2, menuImages[1].getHeight() / 6);
      paramGraphics.drawImage(menuImages[1], screenWidth - 20 + menuImages[1].getWidth() / 2, screenHeight / 2 + 40 - menuImages[1].getHeight() / 6 * 5, 24);
      drawTiled(paramGraphics, menuImages[3], screenWidth - 20 - menuImages[1].getWidth() / 2 - 10, screenHeight / 2 + 7 + 5 + 40, 10, 30, 24);
      paramGraphics.setClip(0, 0, screenWidth, screenHeight);
      paramGraphics.drawImage(menuImages[2], screenWidth - 20 - menuImages[1].getWidth() / 2 - 10, screenHeight / 2 + 7 + 40, 24);
    }
    if (sfxEnabled) {
      paramGraphics.setColor(0xFF0000);
    } else {
      paramGraphics.setColor(65280);
    }
    if (!sfxEnabled) {
      paramGraphics.setColor(0xFF0000);
    } else {
      paramGraphics.setColor(65280);
    }
  }
  
  /**
   * Resolves the anchor into a top-left corner: RIGHT (8) subtracts the full width, HCENTER (1)
   * half of it, and BOTTOM (0x20) or VCENTER (2) do the same for height. With anchor 24 and width
   * 10, the corner is x - 10, y. Then it draws 16 rows by 4 columns of randomly chosen cells.
   */
  private void drawTiled(Graphics paramGraphics, Image image, int x, int y, int width, int height, int anchor)
  {
    // resolve the anchor into a top-left corner
    int i = x - (((anchor & 0x8) != 0) ? width : ((anchor & 0x1) != 0) ? width >> 1 : 0);
    int j = y - (((anchor & 0x20) != 0) ? height : ((anchor & 0x2) != 0) ? height >> 1 : 0);
    paramGraphics.setClip(i, j, width, height);
    int k = 0;
    while (k < 16)
    {
      int m = 0;
      while (m < 4)
      {
        // nextInt() % n keeps its sign, so the offsets are -1 to 1, the frame -3 to 3 and the row
        // -1 to 1; a different pattern is drawn each frame.
        int n = random.nextInt() % 2;
        int i1 = random.nextInt() % 2;
        int i2 = random.nextInt() % 4;
        int i3 = random.nextInt() % 2;
        drawFrame(paramGraphics, image, i + n + m * image.getWidth() / 4, j + i1 + k * image.getHeight() / 3, i2, i3);
        m++;
      }
      k++;
    }
  }
  
  /**
   * Draws one cell of a sheet four cells wide and two high: it clips to the cell at (x, y) and
   * shifts the image by frame columns and row rows. The clip is left set to that cell.
   */
  private static void drawFrame(Graphics paramGraphics, Image image, int x, int y, int frame, int row)
  {
    paramGraphics.setClip(x, y, image.getWidth() / 4, image.getHeight() / 2);
    paramGraphics.drawImage(image, x - frame * image.getWidth() / 4, y - row * image.getHeight() / 2, 20);
  }
  
  /**
   * Closes the view with black bars growing 3 pixels a frame from all four edges. Starting from
   * tick 0, the 54th frame reaches 162 (half the height plus 2), resets tick and shows game over.
   */
  private static void drawWipeClose(Graphics paramGraphics)
  {
    paramGraphics.setColor(0);
    tick += 3;
    if (tick < screenHeight / 2 + 2)
    {
      paramGraphics.fillRect(0, 0, screenWidth, tick);
      paramGraphics.fillRect(0, 0, tick, screenHeight);
      paramGraphics.fillRect(screenWidth - tick, 0, tick, screenHeight);
      paramGraphics.fillRect(0, screenHeight - tick, screenWidth, tick);
    }
    else
    {
      tick = 0;
      state = 5;
    }
  }
  
  /**
   * Uncovers the view from the centre: the two black panels shrink by 4 pixels a frame on each
   * side. Starting from 0, tick passes 120 on the 31st frame, which clears wipePending and lets
   * the HUD and timer start with tick back at 0.
   */
  private static void drawWipeOpen(Graphics paramGraphics)
  {
    paramGraphics.setColor(0);
    paramGraphics.setClip(0, 0, screenWidth, screenHeight);
    tick += 4;
    if (tick < screenWidth / 2 + 1)
    {
      paramGraphics.fillRect(0, 0, screenWidth / 2 - tick, screenHeight);
      paramGraphics.fillRect(screenWidth / 2 + tick, 0, screenWidth / 2 - tick, screenHeight);
    }
    else
    {
      wipePending = false;
      tick = 0;
    }
  }
  
  /**
   * Draws lines from first onward, centred on x 120 and one font height apart, over
   * helpBackground.
   */
  private void drawTextList(Graphics paramGraphics, String[] lines, int first)
  {
    Font localFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    paramGraphics.setFont(localFont);
    int i = getWidth();
    int j = getHeight();
    int k = localFont.getHeight();
    int m = j / k;
    paramGraphics.setColor(255, 255, 255);
    paramGraphics.fillRect(0, 0, i, j);
    paramGraphics.drawImage(this.helpBackground, 0, 0, 20);
    paramGraphics.setColor(16777215);
    // A first below 0, or past the end of the list, is treated as 0.
    if (first < 0) {
      first = 0;
    }
    if (first > lines.length) {
      first = 0;
    }
    int n = first;
    while (n < lines.length)
    {
      // The loop stops once n - first exceeds m, so up to m + 1 lines are drawn; with a 320-pixel
      // canvas and a 16-pixel font, that is 21.
      if (n - first > m) {
        break;
      }
      paramGraphics.drawString(lines[n], 120 - localFont.stringWidth(lines[n]) / 2, (n - first) * k, 20);
      n++;
    }
  }
  
  /**
   * Loads the game-over image on first use; leaving state 5 drops it again, so it is reloaded for
   * each game over. The drawing position centres an 82 by 17 image.
   */
  private static void drawGameOver(Graphics paramGraphics)
  {
    if (overImage == null) {
      try
      {
        overImage = Image.createImage("/images/over.png");
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
      }
    }
    paramGraphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    paramGraphics.setColor(16777215);
    paramGraphics.drawImage(overImage, (screenWidth - 82) / 2, (screenHeight - 17) / 2, 20);
  }
  
  /**
   * The image is centred on the screen with anchor 3 (HCENTER|VCENTER). Setting wipePending makes
   * the next game open with a wipe and sends help and about back to the menu.
   */
  private static void drawPassScreen(Graphics paramGraphics)
  {
    if (passImage == null) {
      try
      {
        passImage = Image.createImage("/images/pass.png");
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
      }
    }
    paramGraphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    paramGraphics.setColor(16777215);
    paramGraphics.drawImage(passImage, screenWidth / 2, screenHeight / 2, 3);
    wipePending = true;
  }
  
  /**
   * Covers the view with black squares growing 2 pixels a frame from each corner until tick
   * reaches 162. It then either moves to the next stage or, after stage 3, to the pass screen
   * (state 18). It expects tick to be 0 when state 6 begins.
   */
  private void drawLevelChange(Graphics paramGraphics)
  {
    paramGraphics.setColor(0);
    tick += 2;
    if (tick < screenHeight / 2 + 2)
    {
      paramGraphics.fillRect(0, 0, tick, tick);
      paramGraphics.fillRect(0, screenHeight - tick, tick, tick);
      paramGraphics.fillRect(screenWidth - tick, 0, tick, tick);
      paramGraphics.fillRect(screenWidth - tick, screenHeight - tick, tick, tick);
    }
    else
    {
      tick = 0;
      subState = 0;
      if (stage < 3)
      {
        // The time bonus is (secondsLeft * 60 + framesLeft) * 5; 2 seconds and 30 frames left
        // gives (120 + 30) * 5 = 750.
        BoyPlayer.addScore((secondsLeft * 60 + framesLeft) * 5);
        // The map and player are reset here, and setupLevel sets wipePending, so the new stage
        // opens with the same wipe as the first one.
        state = 1;
        stage = ((byte)(stage + 1));
        tick = 0;
        scene.setLevel(stage, 0, 0);
        int[][] startPoints = {
          { 64, 82 }, 
          { 80, 66 }, 
          { 80, 66 }, 
          { 80, 66 } };
        player.reset(startPoints[stage][0], startPoints[stage][1], 1);
        setupLevel(stage);
      }
      else
      {
        tick = 0;
        state = 18;
      }
    }
  }
  
  private static void drawPause(Graphics paramGraphics)
  {
    paramGraphics.setColor(15845759);
    paramGraphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    // The screen is not cleared, so the word is drawn over the last frame; anchor 65 is
    // HCENTER|BASELINE at the screen centre.
    paramGraphics.drawString("暂停", screenWidth >> 1, screenHeight >> 1, 65);
  }
  
  public final void paint(Graphics paramGraphics)
  {
    // Starts each frame with a full-screen clip, because the drawing helpers leave their own clips
    // behind.
    paramGraphics.setClip(0, 0, screenWidth, screenHeight);
    switch (state)
    {
    case 0: 
      drawMainMenu(paramGraphics);
      break;
    case 1: 
      if (firstFrame)
      {
        firstFrame = false;
        startTime = System.currentTimeMillis();
      }
      lastTime = System.currentTimeMillis();
      fillScreen(paramGraphics, 65280);
      renderGame(paramGraphics);
      // The background strip is drawn after the game, over the lowest 64 rows; the opening wipe
      // then covers everything.
      paramGraphics.drawImage(background, 0, screenHeight - 64, 20);
      if (wipePending) {
        drawWipeOpen(paramGraphics);
      }
      break;
    case 18: 
      fillScreen(paramGraphics, 0);
      drawPassScreen(paramGraphics);
      break;
    // Start state -5 becomes -1 on the first frame, which paints white once and moves to the main
    // menu.
    case -1: 
      fillScreen(paramGraphics, 16777215);
      goToMenu();
      break;
    case -2: 
      fillScreen(paramGraphics, 0);
      drawLoadingScreen(paramGraphics);
      break;
    case 5: 
      fillScreen(paramGraphics, 0);
      drawGameOver(paramGraphics);
      break;
    case 3: 
      drawWipeClose(paramGraphics);
      break;
    case 2: 
      drawSubMenu(paramGraphics);
      break;
    case 6: 
      drawLevelChange(paramGraphics);
      break;
    case 4: 
      fillScreen(paramGraphics, 0);
      drawTextList(paramGraphics, helpText, menuIndex);
      break;
    case 8: 
      fillScreen(paramGraphics, 0);
      drawTextList(paramGraphics, aboutText, menuIndex);
      break;
    case 7: 
      drawPause(paramGraphics);
      break;
    case -5: 
      goToFade();
      break;
    case 10: 
      paramGraphics.setColor(0);
      paramGraphics.fillRect(0, 0, screenWidth, screenHeight);
      paramGraphics.setColor(16777215);
      // Anchor 3 centres the logo at (120, 160); anchor 17 is HCENTER|TOP, and 36 and 40 put the
      // soft-key labels at the bottom-left and bottom-right corners.
      paramGraphics.drawImage(splashLogo, 120, 160, 3);
      paramGraphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
      paramGraphics.drawString("更多精彩游戏", 120, 160, 17);
      paramGraphics.drawString("尽在游戏频道", 120, 180, 17);
      paramGraphics.drawString("games.example", 120, 200, 17);
      paramGraphics.drawString("确认", 10, 310, 36);
      paramGraphics.drawString("退出", 230, 310, 40);
      break;
    case 9: 
      paramGraphics.setColor(0);
      paramGraphics.fillRect(0, 0, screenWidth, screenHeight);
      paramGraphics.setColor(16777215);
      paramGraphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
      paramGraphics.drawString("确认退出游戏吗？", 120, 160, 17);
      paramGraphics.drawString("是", 10, 310, 36);
      paramGraphics.drawString("否", 230, 310, 40);
      break;
    case 11: 
      paramGraphics.setColor(0);
      paramGraphics.fillRect(0, 0, screenWidth, screenHeight);
      paramGraphics.setColor(16777215);
      paramGraphics.drawString("确认退出游戏并", 120, 130, 17);
      paramGraphics.drawString("访问游戏频道吗？", 120, 160, 17);
      paramGraphics.drawString("是", 10, 310, 36);
      paramGraphics.drawString("否", 230, 310, 40);
      break;
    case 12: 
      paramGraphics.setColor(0);
      paramGraphics.fillRect(0, 0, screenWidth, screenHeight);
      paramGraphics.setColor(16777215);
      paramGraphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
      paramGraphics.drawString("回主菜单吗？", 120, 160, 17);
      paramGraphics.drawString("是", 10, 310, 36);
      paramGraphics.drawString("否", 230, 310, 40);
    }
  }
  
  /**
   * Acts on the key for the current state. Each case either returns or, for the pause state only,
   * breaks out to the state = 1 at the end.
   */
  public final void keyPressed(int keyCode)
  {
    switch (state)
    {
    case 0: 
      switch (keyCode)
      {
      case -2: 
      case KEY_NUM8: 
        // Moves the selection down or up with wrap-around over five items: up from 0 gives (0 + 4)
        // % 5 = 4.
        subState = ((subState + 1) % 5);
        break;
      case -1: 
      case KEY_NUM2: 
        subState = ((subState + 4) % 5);
        break;
      case -6: 
      case -5: 
      case KEY_NUM5: 
        switch (subState)
        {
        case 0: 
          // Loading starts with subState still 0, because item 0 was selected, and
          // drawLoadingScreen's step order depends on that.
          state = -2;
          tick = 0;
          stage = 0;
          break;
        case 1: 
          state = 4;
          break;
        case 2: 
          state = 8;
          break;
        case 3: 
          try
          {
            midlet.platformRequest("http://games.example");
          }
          catch (Exception localException2) {}
          // Any exception from the platform request is discarded, and the app exits either way.
          midlet.notifyDestroyed();
          break;
        case 4: 
          state = 9;
        }
        break;
      case KEY_STAR: 
        // The star key toggles sfxEnabled from the main menu only.
        if (sfxEnabled) {
          sfxEnabled = false;
        } else {
          sfxEnabled = true;
        }
        break;
      }
      return;
    case 1: 
      switch (keyCode)
      {
      case -3: 
      case KEY_NUM4: 
        player.moveLeft();
        break;
      case -4: 
      case KEY_NUM6: 
        player.moveRight();
        break;
      case -2: 
      case KEY_NUM8: 
        player.descend();
        break;
      case -1: 
      case KEY_NUM2: 
        player.climb();
        break;
      case KEY_NUM1: 
        player.jumpAttack();
        break;
      case -6: 
        // The in-game menu opens only after the opening wipe has finished.
        if (!wipePending)
        {
          subState = 0;
          state = 2;
        }
        break;
      case -5: 
      case KEY_NUM3: 
        // Falls through to the KEY_STAR label, which only breaks, so the star key does nothing
        // during play.
        player.releaseAction();
      case KEY_STAR: 
        break;
      case -7: 
        state = 7;
      }
      return;
    case 7: 
      // only the right soft key resumes from pause
      if (keyCode != -7) {
        return;
      }
      // Breaks out of the switch to the state = 1 line after it, so the right soft key resumes
      // play.
      break;
    case 18: 
      switch (keyCode)
      {
      case -7: 
      case -6: 
      case -5: 
        state = 0;
        // Leaving the pass screen releases its image; drawPassScreen loads it again if needed.
        passImage = null;
      }
      return;
    case 5: 
      if ((keyCode == -6) || (keyCode == KEY_NUM5) || (keyCode == -5))
      {
        wipePending = true;
        state = 0;
        overImage = null;
      }
      return;
    case 2: 
      switch (keyCode)
      {
      case -2: 
      case KEY_NUM8: 
        // Three items wrap the same way as in the main menu: up from 0 gives (0 + 2) % 3 = 2.
        subState = ((subState + 1) % 3);
        break;
      case -1: 
      case KEY_NUM2: 
        subState = ((subState + 2) % 3);
        break;
      case -6: 
      case -5: 
      case KEY_NUM5: 
        switch (subState)
        {
        case 0: 
          state = 1;
          break;
        case 2: 
          state = 12;
          break;
        case 1: 
          state = 4;
        }
        break;
      }
      return;
    case 4: 
      if (keyCode == -1)
      {
        menuIndex -= 1;
        if (menuIndex < 0) {
          menuIndex = 0;
        }
      }
      else if (keyCode == -2)
      {
        menuIndex += 1;
        // Scrolling down wraps back to the top when menuIndex reaches helpText.length - 1, that is
        // 25.
        if (menuIndex >= helpText.length - 1) {
          menuIndex = 0;
        }
      }
      if ((keyCode == -7) || (keyCode == -6) || (keyCode == -5))
      {
        // With wipePending true, help was opened from the main menu, so it returns there;
        // otherwise it returns to play.
        if (wipePending) {
          state = 0;
        } else {
          state = 1;
        }
        menuIndex = 0;
      }
      return;
    case 8: 
      if (keyCode == -1)
      {
        menuIndex -= 1;
        if (menuIndex < 0) {
          menuIndex = 0;
        }
      }
      else if (keyCode == -2)
      {
        menuIndex += 1;
        if (menuIndex >= aboutText.length - 1) {
          menuIndex = 0;
        }
      }
      if ((keyCode == -7) || (keyCode == -6) || (keyCode == -5))
      {
        if (wipePending) {
          state = 0;
        } else {
          state = 1;
        }
        menuIndex = 0;
      }
      return;
    case 6: 
      return;
    case 9: 
      switch (keyCode)
      {
      case -7: 
        state = 0;
        break;
      case -6: 
        state = 10;
      }
      return;
    case 10: 
      switch (keyCode)
      {
      case -7: 
        midlet.notifyDestroyed();
        break;
      case -6: 
        try
        {
          midlet.platformRequest("http://games.example");
        }
        catch (Exception localException4) {}
        midlet.notifyDestroyed();
      }
      return;
    case 11: 
      switch (keyCode)
      {
      case -7: 
        state = 0;
        break;
      case -6: 
        try
        {
          midlet.platformRequest("http://games.example");
        }
        catch (Exception localException5) {}
        midlet.notifyDestroyed();
      }
      return;
    case 12: 
      switch (keyCode)
      {
      case -7: 
        state = 1;
        break;
      case -6: 
        state = 0;
        wipePending = true;
      }
      return;
    case 3: 
    default: 
      return;
    }
    // Reached only from the pause case.
    state = 1;
  }
  
  /**
   * On key release during play, while the player's state is 1, clears the player's motion offset
   * for its direction. For directions 0 and 1 it also puts the player back in state 0.
   */
  public final void keyReleased(int keyCode)
  {
    if ((state == 1) && (player.state == 1)) {
      if (player.direction == 6)
      {
        BoyPlayer.offsetX = 0;
      }
      else if ((player.direction == 0) || (player.direction == 1))
      {
        BoyPlayer.offsetX = 0;
        player.state = 0;
      }
      else if ((player.direction == 2) || (player.direction == 3))
      {
        BoyPlayer.offsetY = 0;
      }
    }
  }
  
  public final void showNotify() {}
  
  /**
   * Hiding the canvas during play switches to pause; showNotify does nothing, so play resumes only
   * when the right soft key is pressed.
   */
  public final void hideNotify()
  {
    if (state == 1) {
      state = 7;
    }
  }
  
  /**
   * Allocates the fixed-size frame arrays before building animations from them, so the loaders
   * fill slots that animations already refers to.
   */
  static
  {
    Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    mapElements = new Image[6];
    snakeIdle = new Image[1];
    snakeWalk = new Image[4];
    snakeEat = new Image[3];
    snakeFall = new Image[3];
    batIdle = new Image[1];
    batWalk = new Image[4];
    batEat = new Image[3];
    batFall = new Image[3];
    mummyIdle = new Image[1];
    mummyWalk = new Image[4];
    mummyAttack = new Image[3];
    mummyFight = new Image[3];
    mummyFall = new Image[3];
    mummyDefeated = new Image[1];
    animations = new Image[][][] { { snakeIdle, snakeWalk, snakeEat, snakeFall }, { batIdle, batWalk, batEat, batFall }, { mummyIdle, mummyWalk, mummyAttack, mummyFight, mummyFall, mummyDefeated } };
  }
}
