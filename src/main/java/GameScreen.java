import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import com.nokia.mid.ui.DeviceControl;
import java.io.IOException;
import javax.microedition.media.control.ToneControl;
import javax.microedition.rms.RecordStore;
import com.nokia.mid.ui.DirectUtils;
public final class GameScreen extends GameCanvas implements Runnable
{
    private static int[] crcTable;
    private static int crc;
    private static int pngWritten;
    private static int pngByteCount;
    private static byte[] ihdrType = "IHDR".getBytes();
    private static byte[] chunkPlte = "PLTE".getBytes();
    private static byte[] chunkTrns = "tRNS".getBytes();
    private static byte[] chunkIend = "IEND".getBytes();
    private static byte[] chunkIdat = "IDAT".getBytes();
    private static short[][] palettes;
    private static boolean palettesLoaded = false;
    private static byte[] chunkBuffer = new byte[4096];
    private static byte[] imageWorkBuffer = new byte[48923];
    private static int tilePalette;
    private static boolean tileTransposed;
    private static int tileWidth;
    private static int tileHeight;
    private static byte[] framePixels = new byte[48923];
    private static int pixelOffset;
    private static Image[] tileImages = new Image[752];
    private static int[] frameTransforms = new int[752];
    private static int pixelLength;
    private static int cursorRow2 = 0;
    private static int menuIndex = 0;
    private static int cursorIndex = 0;
    private static int soundLoopCount = 1;
    private static boolean[] soundGroupLoaded;
    private static int currentSoundId = -1;
    private static byte[][] soundData;
    private static PlayerListener playerListener = new SoundListener();
    private static Player player;
    private static VolumeControl volumeControl;
    private static boolean soundInitialized = false;
    private static Font fontSmall = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
    private static Font fontMedium = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    private static Font fontLarge = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
    private static Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private static int anchorX = -1;
    private static int anchorY = -1;
    private static Graphics currentGraphics = null;
    private static int animTick;
    private static int gameTime;
    private static int currentTime;
    private static int frameDelta;
    private static int anchorX2;
    private static int anchorY2;
    private static int cursorX2;
    private static int bonusCount;
    private static boolean cursorMoved;
    private static int averageDelta;
    public static boolean paused;
    private static int startTime;
    private static int elapsedTime;
    private static int lastFrameTime;
    private static int sleepTime;
    private static int frameRate;
    private static int[] keyStates = new int[4];
    private static byte[] options;
    private static byte[] dataBytes;
    private static short[] shortTable;
    private static int[] intTable;
    private static boolean soundEnabled;
    private static boolean vibrationEnabled;
    private static byte defaultVolume;
    private static boolean resourceOpen;
    private static int resourceOffset;
    private static DataInputStream resourceStream;
    private static String[] strings = new String[181];
    private static int[] keyEventCodes = new int[20];
    private static boolean[] keyHeld = new boolean[111];
    private static boolean[] keyEventPressed = new boolean[20];
    private static int handleVibrate = 0;
    private static boolean keyEventPending;
    private static Image backBuffer;
    private static Graphics backGraphics;
    private static Graphics bufferGraphics;
    private static boolean leavingMenus = false;
    private static boolean firstRun;
    private static ByteArrayOutputStream recordBytesOut;
    private static DataOutputStream recordDataOut;
    private static ByteArrayInputStream recordBytesIn;
    private static DataInputStream recordDataIn;
    private static boolean gameActive;
    private static boolean busy;
    private static boolean ready;
    public static boolean textInputDone;
    private static boolean dirtyAll;
    private static MainMidlet midlet;
    public static Thread gameThread;
    private static GameScreen instance;
    private static int fadeStep;
    private static Object inputLock = new Object();
    private static boolean paintedOnce;
    private static boolean gameOverFlag;
    private static boolean isHidden;
    private static boolean repaintPending;
    private static boolean keyLocked;
    private static boolean layoutReady;
    private static int currentLine;
    private static String messageText;
    private static int[] menuItemX = new int[5];
    private static int[] menuItemY = new int[5];
    private static int[] layoutValues = new int[9];
    private static int panelHeight;
    private static int levelLabelX;
    private static int pairsLabelX;
    private static int energy;
    private static int coins;
    private static int boardLeft;
    private static int boardTop;
    private static int boardWidth;
    private static int boardHeight2;
    private static int hudX;
    private static boolean hudVisible;
    private static GameObject[] gameObjects;
    private static int hudY;
    private static int objectCount;
    private static int activeObject;
    private static int popupAnimOverruns;
    private static int chapterLevel;
    private static int pairsLeft;
    private static int popupAnimStart;
    private static int dropIndex;
    private static boolean dialogOpen;
    private static int layoutHeight;
    private static int linesPerPage;
    private static int activeCell;
    private static int cooldownIndex;
    private static int rotationStep;
    private static GameElement[] elements;
    private static int[] elementOrder;
    private static boolean elementsReady;
    private static int elementCount;
    private static boolean gameOver;
    private static boolean adventureMode;
    private static boolean needsReset;
    private static boolean scoreChanged;
    private static boolean levelComplete;
    private static boolean levelFailed;
    private static boolean bonusActive;
    private static int energyLevel;
    private static boolean energyLow;
    private static int gameLevel;
    private static int levelIndex;
    private static int popupAnimId;
    private static int emptyRows;
    private static int layoutCmdCount;
    private static int cursor;
    private static int footerHeight;
    private static int comboCount;
    private static int layoutLineCount;
    private static boolean comboActive;
    private static boolean chainActive;
    private static int totalBoxes;
    private static int textViewHeight;
    private static int bonusLevel;
    private static int[] comboCounters = new int[9];
    private static String[] menuLabels;
    private static int gameMode;
    private static int menuSelection;
    private static int menuScroll;
    private static int menuItemCount;
    private static int menuTop;
    private static int menuLeft;
    private static int menuWidth;
    private static boolean menuWrap;
    private static int chapterIndex;
    private static int capacity;
    private static int alarmTime;
    private static String titleText;
    private static short[] layoutCmds = new short[1500];
    private static short[] lineBreaks = new short[250];
    private static short[] inlineIcons = new short[80];
    private static int textX;
    private static int textY;
    private static int textWidth;
    private static int textHeight;
    private static int textLineCount;
    private static int textScroll;
    private static int textPage;
    private static int textPageCount;
    private static int textColor;
    private static int textStart;
    private static int textEnd;
    private static int textSpeed;
    private static int textTimer;
    private static int textCursor;
    private static String pendingText;
    private static boolean textComplete;
    private static int messageWidth;
    private static int messageHeight;
    private static int popupWidth;
    private static int popupHeight;
    private static int popupTimer;
    private static int popupType;
    private static int popupValue;
    private static int popupColor;
    private static int popupFrame;
    private static int popupStep;
    private static int popupDelay;
    private static int popupAlpha;
    private static int popupOffset;
    private static int popupLines;
    private static int popupLineHeight;
    private static boolean popupVisible;
    private static String popupTitle;
    private static String popupMessage;
    private static boolean popupModal;
    private static int scrollX;
    private static int scrollY;
    private static int scrollSpeed;
    private static int scrollLimit;
    private static byte[] levelData;
    private static byte[] levelState;
    private static boolean levelLoaded;
    private static GameEntry[] entries;
    private static boolean entriesReady;
    private static int[] entryX;
    private static int[] entryY;
    private static int[] entryType;
    private static int[] entryState;
    private static boolean entriesDirty;
    private static int entryCount;
    private static boolean selectionActive;
    private static int selectionX;
    private static int selectionY;
    private static int selectionTimer;
    private static int[] cardX;
    private static int[] cardY;
    private static ActorState[] cells;
    private static ActorState[] handCards;
    private static int handSize;
    private static boolean handVisible;
    private static int handSelection;
    private static boolean popupOpening;
    private static int popupShownWidth;
    private static int popupShownHeight;
    private static int dragStartX;
    private static int dragStartY;
    private static int dragTimer;
    private static int[] pathX;
    private static int[] pathY;
    private static int[] pathLength;
    private static boolean pathActive;
    private static int[] pathCost;
    private static int pathIndex;
    private static boolean moveActive;
    private static boolean moveFinished;
    private static boolean moveBlocked;
    private static int moveTimer;
    private static int[] moveQueue;
    private static int moveFrom;
    private static int moveTo;
    private static int moveSteps;
    private static boolean soundOption;
    private static boolean musicOption;
    private static boolean vibrateOption;
    private static boolean hintsOption;
    private static boolean tutorialSeen;
    private static boolean saveExists;
    private static boolean saveDirty;
    private static boolean continueAvailable;
    private static int saveSlot;
    private static int saveVersion;
    private static int saveSize;
    private static int playTime;
    private static int playTimeStart;
    private static byte[] saveData;
    private static int[] highScores;
    private static byte difficulty;
    private static int rank;
    private static boolean rankChanged;
    private static int starCount;
    private static int starTotal;
    private static boolean starsShown;
    private static boolean awardPending;
    private static boolean awardShown;
    private static int[] awards;
    private static boolean awardsLoaded;
    private static int[]     effectX;
    private static int[]     effectY;
    private static int effectTimer;
    private static int effectType;
    private static int effectFrame;
    private static int effectColor;
    private static int effectRadius;
    private static int effectSpeed;
    private static int effectCount;
    private static int effectDelay;
    private static int effectStep;
    private static int effectAngle;
    private static int effectSize;
    private static boolean effectActive;
    private static int shakeX;
    private static int shakeY;
    private static int[] particleX;
    private static int[] particleY;
    private static int[] particleDx;
    private static int[] particleDy;
    private static int[] particleLife;
    private static int[] particleColor;
    private static int[] particleType;
    private static int particleCount;
    private static int particleSpawn;
    private static int particleTimer;
    private static boolean particlesOn;
    private static int frameCounter;
    private static int fadeTarget;
    private static int fadeSpeed;
    private static int fadeColor;
    private static int lastScrollLine;
    private static boolean fadingIn;
    private static boolean fadingOut;
    private static boolean fadeDone;
    private static int transitionTimer;
    private static boolean transitionActive;
    private static int nextState;
    private static int previousState;
    private static boolean stateChanged;
    private static boolean stateEntered;
    private static boolean stateLocked;
    private static boolean stateQueued;
    private static int stateTimer;
    private static int[] stateStack;
    private static int stackDepth;
    private static int tutorialStep;
    private static int tutorialTimer;
    private static int tutorialX;
    private static int tutorialY;
    private static int tutorialArrow;
    private static boolean tutorialActive;
    private static int timerSeconds;
    private static int timerMinutes;
    private static int timerLimit;
    private static int timerWarning;
    private static int timerBlink;
    private static boolean timerRunning;
    private static GameRecord[] records;
    private static int[] recordScore;
    private static int[] recordLevel;
    private static int[] recordTime;
    private static int recordCount;
    private static int recordIndex;
    private static int recordScroll;
    private static int recordHighlight;
    private static int[] targetX;
    private static int[] targetY;
    private static int[] targetType;
    private static int[] targetCount;
    private static int[] targetDone;
    private static int[] targetOrder;
    private static int targetTotal;
    private static int targetIndex;
    private static int targetTimer;
    private static int targetFlash;
    private static int goalScore;
    private static int goalMoves;
    private static boolean goalReached;
    private static boolean goalFailed;
    private static int movesLeft;
    private static int movesUsed;
    private static int movesBonus;
    private static int movesLimit;
    private static int movesWarn;
    private static boolean movesLow;
    private static int hintTimer;
    private static boolean hintShown;
    private static int hintX;
    private static int handRowY;
    private static int hintDirection;
    private static boolean hintEnabled;
    private static boolean hintPending;
    private static int[] hintCells;
    private static int hintCount;
    private static int hintDelay;
    private static boolean autoPlay;
    private static int comboTimer;
    private static int comboX;
    private static int comboY;
    private static int comboTextId;
    private static int comboScale;
    private static int comboFrame;
    private static int comboScore;
    private static boolean comboShown;
    private static int bonusX;
    private static int bonusY;
    private static int[] bonusValues;
    private static Random random;
    private static boolean randomSeeded;
    private static int seed;
    private static int frameIndex;
    private static int loopCount;
    private static int idleTimer;
    private static int idleLimit;
    private static int blinkTimer;
    private static int blinkState;
    private static int keyRepeat;
    private static int keyDelay;
    private static int keyCode;
    private static int lastKey = -1;
    private static int keyTimer;
    private static int pointerX;
    private static int pointerY;
    private static int pointerStartX;
    private static int pointerStartY;
    private static int pointerTimer;
    private static int pointerState;
    private static int[] pointerHistory;
    private static boolean pointerDown;
    private static boolean pointerDragged;
    private static short[][] shortMatrix;
    private static int soundStartTime = 0;
    private static int soundPriority = 0;
    private static int soundDuration = 0;
    private static int cachedFontStyle = -1;
    private static int lastFontFrame = -1;
    private static int clipX;
    private static int clipY;
    private static int clipWidth;
    private static int clipHeight;
    private static boolean cursorBlink;
    private static int toggleTime;
    private static boolean timingFlag;
    private static int elapsed;
    private static int previousTime;
    private static int sampleCount;
    private static int[] sampleTimes = new int[4];
    private static boolean initialized;
    private static int keyQueueLength = 0;
    private static boolean needsPaint = false;
    private static boolean paintDone;
    private static boolean sessionStarted;
    private static boolean inGame;
    private static int lastInputTime;
    private static boolean confirmDialogOpen;
    private static boolean activateOnRelease;
    private static int repeatKey;
    private static int repeatCount;
    private static int repeatNext;
    private static boolean actionHandled;
    private static int spriteCount;
    private static ScreenItem[] actors;
    private static int selectedSprite;
    private static boolean suspended;
    private static boolean inMenu;
    private static int scrollMode;
    private static String inputText;
    private static boolean textInputMode;
    private static int maxInputLength;
    private static int lastCharKey;
    private static int lastCharTime;
    private static int charCycleIndex;
    private static byte[] charStarts;
    private static byte[] charTable;
    private static int shownMessageId;
    private static boolean musicRestartPending;
    private static int lastTickTime;
    private static int loadingDotTick;
    private static int       bitBuffer;
    private static int       bitCount;
    private static int       frameStep       = 1;
    private static boolean   canvasDirty     = false;
    private static int       hoverIndex      = -1;
    private static int       tickCount;
    private static int       frameTimeTotal;
    private static boolean   showLoading;
    private static int       dotTick;
    private static boolean   busyScreen;
    private static int       lastWaitTime;
    private static boolean   idle;
    private static boolean   setupDone;
    private static boolean   resultShown;
    private static int       menuSel;
    private static String    lastMessage;
    private static int       dialogId;
    private static int       lastSelection;
    private static int       lastTarget;
    private static boolean   objectsChanged;
    private static int       screenW;
    private static int       screenH;
    private static int       spriteW;
    private static int       spriteH;
    private static int       cacheId;
    private static int       colW;
    private static int[]     actorIds;
    private static boolean   actorMoved;
    private static boolean   actorHit;
    private static boolean   autoTarget;
    private static int       targetActor;
    private static boolean   drawnThisFrame;
    private static int       scrollOffset;
    private static int       textScrollPos;
    private static int       scrollVelocity;
    private static int       scrollTarget;
    private static int       savedScrollMode;
    private static int       wrappedLineCount;
    private static int       dialogFont;
    private static int       dialogWidth;
    private static int       dialogHeight;
    private static int       dialogButtons;
    private static String    dialogText;
    private static boolean   dialogCentered;
    private static int       savedAreaX;
    private static int       savedAreaY;
    private static int       savedAreaW;
    private static int       savedAreaH;
    private static int       savedOffsetX;
    private static int       savedOffsetY;
    private static int       bannerX;
    private static int       bannerY;
    private static int       bannerWidth;
    private static int       bannerHeight;
    private static int       firstVisibleItem;
    private static String    inputTitle;
    private static Effect[]  effects;
    private static int[]     animationTable;
    private static int[]     cellBounceCurve;
    private static boolean   showOverlay;
    private static int[]     cellTypes;
    private static boolean   flipped;
    private static int[]     tileKinds;
    private static int       gamePhase;
    private static int[]     savedStats;
    private static boolean   hintsEnabled;
    private static int[]     bounceCurve;
    private static int       bgScrollStart;
    private static int       bgScrollTop;
    private static int       bgScrollMainMenu;
    private static int       bgScrollChapterMenu;
    private static int       bgScrollLevelMenu;
    private static int       bgScrollY;
    private static int       bgScrollSpeed;
    private static int       pulseDuration;
    private static int[]     slideInCurve;
    private static int[]     wobbleCurve;
    private static int[]     slideOutCurve;
    private static int[]     slowRiseCurve;
    private static int[]     riseFallCurve;
    private static int[]     fadeInCurve;
    private static int[]     fadeOutCurve;
    private static int       comboColor;
    private static int       comboMultiplier;
    private static int       multiplier;
    private static boolean   inTransition;
    private static TextPopup[] textPopups;
    private static int[]     popupRiseCurve;
    private static int[]     pathStep;
    private static int[]     pathTime;
    private static int[]     pathState;
    private static int       chainCount;
    private static boolean   hideCursor;
    private static boolean   cursorLocked;
    private static int       pickCount;
    private static int       cursorColumn;
    private static int       cursorRow;
    private static boolean   showSelection;
    private static int       pulseOffset;
    private static int       moveOffset;
    private static int       tileSize;
    private static int       titleY;
    private static int       scoreCenterX;
    private static int       timerLabelX;
    private static int       previewRowY;
    private static int       boardHeight;
    private static int       boardX;
    private static int       boardY;
    private static int[]     stars;
    private static byte[] imageData = new byte[48923];
    private static int imageDataWidth;
    private static int imageDataHeight;
    private static byte[] plteTag = "PLTE".getBytes();
    private static byte[] trnsTag = "tRNS".getBytes();
    private static byte[] iendTag = "IEND".getBytes();
    private static byte[] idatTag = "IDAT".getBytes();
    private static byte[] readBuffer = new byte[4096];
    private static byte[] pngBuffer = new byte[48923];
    private static boolean pngTransparent;
    private static int pngWidth;
    private static int pngHeight;
    private static byte[] pngWorkBuffer = new byte[48923];
    private static Image[] images = new Image[752];
    private static int[] imageIds = new int[752];
    private static int imageLoadIndex = 0;
    private static int imageLoadCount = 0;
    private static int dataBlockCount;
    private static byte[][] dataBlocks;
    private static boolean musicPlaying = false;
    private static Font systemFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private static int currentSound = -1;
    private static int queuedSound = -1;
    private static Graphics imageGraphics = null;
    private static int animationTick;
    private static boolean rowChanged;
    private static int rowChangeTime;
    private static boolean isAllowedAction;
    private static int menuAnimation;
    private static int loadedStringCount = 0;
    private static boolean splashDone;
    private static boolean menuActive;
    private static int selectedAction;
    private static String confirmText;
    private static int[] menuStack = new int[5];
    private static int[] savedMenuRows = new int[5];
    private static int[] menuItemIds = new int[9];
    private static int menuDepth;
    private static int currentRow;
    private static int endRow;
    private static int menuType;
    private static int menuTitleId;
    private static int startRow;
    private static int pendingStartMenu = -1;
    private static int tutorialMenu = -1;
    private static int maxVisibleRows;
    private static int currentSlot;
    private static int savedSelection;
    private static String nameText;
    private static int[] achievementFlags;
    private static int pendingMenuRoute;
    private static boolean menuMusicPlaying;
    private static int savedState;
    private static int unlockAnimTime;
    private static int timeLimit;
    private static int carouselShown;
    private static int carouselIndex;
    private static int animTimer;
    private static int animDirection;
    private static boolean skipCarouselIntro;
    private static int animState;
    private static int animPhase;
    private static int carouselTarget;
    private static int animSpan;
    private static int selectedChapter;
    private static int selectedTrophy;
    private static int selectedLevel;
    private static int carriedScore;
    private static boolean chapterUnlockPending;
    private static int splashTimer;
    private static boolean splashMusicStarted;
    private static int[] thumbTable;
    private static boolean menuReady;
    private static int[] lookup;
    private static int glyphWidth;
    private static int alphaAccum = 0;
    private static int playerX = 0;
    private static int playerY = 0;
    private static boolean[] keysDown;
    private static Font menuFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
    private static boolean touchActive = false;
    private static boolean showHelp;
    private static boolean drawing;
    private static int[] rowHeight = new int[5];
    private static boolean inputEnabled;
    private static int pageSize;
    private static int gapLeft;
    private static int gapRight;
    private static int gapBottom;
    private static int gapTop;
    private static int sceneLeft;
    private static int sceneRight;
    private static int sceneTop;
    private static int sceneBottom;
    private static boolean focusInitialized;
    private static boolean strafeAllowed;
    private static boolean ignoreHorizontal;
    private static int pendingSprite;
    private static int viewportX;
    private static int viewportY;
    private static int viewportWidth;
    private static int viewportHeight;
    private static boolean scrollMoving;
    private static int introTicks;
    private static byte[] headerData;
    private static boolean running;
    private static boolean fadeFlag;
    private static int pendingCount;
    private static int animationPhase;
    private static boolean locked;
    private static int scrollFromX;
    private static int scrollFromY;
    private static int scrollStartTime;
    private static boolean autoScroll;
    private static int margin;
    private static int scrollDuration;
    private static String message;
    private static int[] pngInts;
    private static int pngPos;
    private static int pngSize;
    private static byte[] imageBuffer = new byte[48923];
    private static byte[] imageBuffer2;
    private static int loadIndex;
    private static int statCounter;
    private static boolean canDraw;
    private static ByteArrayOutputStream saveBuffer;
    private static DataOutputStream saveWriter;
    private static ByteArrayInputStream loadBuffer;
    private static DataInputStream loadReader;
    private static boolean idleFlag2;
    private static int columnCount;
    private static int coinsCollected;
    private static int focusState;
    private static int loadedScoreTable;
    private static int[] scoreTableData;
    private static String[] scoreTableNames;
    private static int textScrollOrigin;
    private static int textScrollDuration;
    private static int textScrollStartTime;
    private static int textScrollDistance;
    private static int animStep;
    private static int textFontId;
    private static String currentLevelName;
    private static boolean hasActiveEffect;
    private static boolean allowSkipLevel;
    private static boolean carouselSettled;
    private static int carouselMaxIndex;
    private static boolean chapterAutoAdvanced;
    private static boolean unlockBurstPlayed;
    private static boolean hasPrev;
    private static boolean hasNext;
    private static int dataLength;
    private static int screenCenterX;
    private static int screenCenterY;
    private static boolean keyPrevious;
    private static boolean canCopyFrame;
    private static int textScrollTickAccum;
    private static String boxText;
    private static int lineCmdCount;
    private static int dialogTimer;
    private static int bonusPoints;
    private static int dialogPageCount;
    private static int maxLineWidth;
   private static int selectedRow;
   private static int selectedCol;
   private static int frameRatio;
   private static int frameWidth;
   private static boolean redraw;
   private static int skipFrames;
   private static boolean drawSuppressed;
   private static int handleCommand;
   private static int moveCount = 0;
   private static boolean hasEffects2;
   private static int moveCount2;
   private static int moveCount3;
   private static int moveCount4;
   private static int animFrame2;
   private static int cursorY;
   private static String statusText;
   private static int[] animationOffsets;
   private static int runningScore;
   private static int displayedScore;
   private static int lastScoreUpdate;
   private static boolean dragLocked;
   private static int resetTick;
   private static boolean showNewRecord;
   private static int bonusTimer;
   private static int fadeEndTick;
   private static boolean timedOut;
   private static int matchPoints;
   private static boolean anyActive;
   private static boolean flagB;
   private static int[] columnStates;
   private static int pulseTime;
    private static boolean needsRedraw2 = false;
    private static boolean frameDone;
    private static int spareCounter;
    private static int cellWidth;
    private static int drawHud;
    private static byte selectedModeIndex;
    private static int cursorD;
    private static int fogStep;
    private static boolean gameExitPending;
    private static boolean forceReload;
    private static final int C_SCREEN_WIDTH = 176;
    private static final int C_SCREEN_HEIGHT = 220;
    private static final int COLOR_WHITE = 0xffffff;
    private static int cycleMs;
    private static int delayTicks;
    private static int cellHeight;
    private static int scrollDown;
    private static int colCount;
    private static int rowCount;
    private static int gapX;
    private static int gapY;
    private static int marginX;
    private static int marginY;
    private static boolean uitriggered;
    private static boolean quickSaveChecked;
    private static int popupOpenTime;
    private static int[] popupOpenCurve;
    private static int dragMaxX;
    private static int dragMaxY;
    private static int dragCenterX;
    private static int dragCenterY;
    private static boolean hasEffects;
    private static int playClock;
    private static int elapsedBase;
    private static int lastShown;
    private static int lastActionTime;
    private static boolean hasBoardChanged;
    private static boolean gameOver2;
    private static int activeItem;
    private static int bonusMultiplier;
    private static int boardOffsetX;
    private static int boardOffsetY;
    private static int ammo;
    private static byte[] bufferA;
    private static int[] boxPositions;
    private static int boxCount;
    private static int intervalMs;
    private static int[] classicLevels;
    private static int[] timeAttackLevels;
    private static int[] puzzleLevels;
    private static int[] flipLevels;
    private static int[] chapterLevels;
    private static int[] cellDrawOrder;
    private static boolean dirty2;
    private static int animFrame3;
    private static boolean extraFlag;
    private static int bonusCount2;
    private static int bonusCountQ;
    private static int extraLives;
    private static int animDelay;
    private static int animFrame;
    private static int endCell;
    private static int frameDelay;
    private static int tilesTurned;
    private static int bonusPiecesCollected;
    private static int kind2Cleared;
    private static int kind1Cleared;
    private static int kind3Cleared;
    private static byte saveData2[];
    private static int pendingItemKind;
    private static int actionStartTick;
    private static int actionDelay;
    private static boolean matchResolvePending;
    private static int pendingMatchCount;
  private static int[] imageRgb;
  private static int imageWidth;
  private static int imageHeight;
  private static byte[] rawData = new byte[48923];
  private static byte[] workData = new byte[48923];
  private static int readOffset = 0;
  private static boolean isPaused;
  private static int gameState;
  private static boolean isLoaded;
  private static Image backgroundImage;
  private static int screenWidth;
  private static int screenHeight;
  private static boolean menuOpen;
  private static int cellSize;
  private static int panelX;
  private static int panelY;
  private static int panelWidth;
  private static int scoreX;
  private static int scoreY;
  private static int timerX;
  private static int timerY;
  private static int queueX;
  private static int queueY;
  private static int queueSpacing;
  private static int iconSize;
  private static int fontHeight;
  private static int menuX;
  private static int menuY;
  private static int menuSpacing;
  private static int titleX;
  private static int softKeyY;
  private static int messageX;
  private static int selectedOption;
  private static int optionCount;
  private static byte[] resourceData;
  private static int[] spriteOffsets;
  private static int[] cellTargets;
  private static int[] allSlots;
  private static boolean isMoveLocked;
  private static boolean needsRedraw;
  private static boolean bonusUnlocked;
  private static boolean bonusSeen;
  private static boolean bonusCharged;
  private static boolean bonusArmed;
  private static boolean bonusReady;
  private static boolean bigMatch;
  private static boolean improved;
  private static int pointsPerTypeB;
  private static boolean columnsMoving;
    private static int[] colorTable;
    private static int chunkOffset;
    private static int chunkLength;
    private static byte[] pngPaletteTag =
    {
        80, 76, 84, 69
    };
    private static byte[] pngEndTag =
    {
        73, 69, 78, 68
    };
    private static byte[] pngDataTag =
    {
        73, 68, 65, 84
    };
    private static byte[] workBuffer = new byte[4096];
    private static byte[] imageData2 = new byte[48923];
    private static int screenState = 1;
    private static int animationCounter;
    private static int animationStep;
    private static int lifeCount;
    private static int savedSpeed;
    private static boolean hasSelection;
    private static boolean nameEntryActive;
    private static int pointsPerSecondLeft;
    private static int streakCount;
    private static int streakStartTime;
    private static boolean isStreakActive;
    private static int streakWindow;
    private static int modeGoal;
    private static int lastSwapTime;
    private static int swapInterval;
    private static int[] pulseCurve;
    private static Random randomSource;

    static {
        iendTag = "IEND".getBytes();
        idatTag = "IDAT".getBytes();
        chunkBuffer = new byte[4096];
        imageBuffer = new byte[48923];
        imageBuffer2 = new byte[48923];
        loadIndex = 0;
        fontSmall = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
        fontMedium = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        fontLarge = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
        lastFontFrame = -1;
        currentGraphics = null;
        keyStates = new int[4];
        strings = new String[181];
        keyHeld = new boolean[111];
        keyEventPressed = new boolean[20];
        needsPaint = false;
        menuStack = new int[5];
        lineBreaks = new short[250];
        inlineIcons = new short[80];
    }

    // CRC-32 over the given bytes, table built on first use
    private static void updateCrc(final byte[] data, final int length)
    {
        if (crcTable == null)
        {
            crcTable = new int[256];
            for (int n = 0; n < 256; ++n)
            {
                int value = n;
                for (int bit = 0; bit < 8; ++bit)
                {
                    if ((value & 0x1) != 0x0)
                    {
                        value = 0xEDB88320 ^ value >>> 1;
                    }
                    else
                    {
                        value >>>= 1;
                    }
                }
                crcTable[n] = value;
            }
        }
        for (int i = 0; i < length; ++i)
        {
            crc = crcTable[(crc ^ data[i]) & 0xFF] ^ crc >>> 8;
        }
    }

    
    private static void writeIntAt(final int n, final int value)
    {
        chunkBuffer[n] = (byte)(value >> 24);
        chunkBuffer[n + 1] = (byte)(value >>> 16);
        chunkBuffer[n + 2] = (byte)(value >>> 8);
        chunkBuffer[n + 3] = (byte)value;
    }

    
    private static void appendBytes(final byte[] array, final int n)
    {
        for (int i = 0; i < n; ++i)
        {
            imageWorkBuffer[pngWritten++] = array[i];
        }
    }

    
    private static void appendInt(final int n)
    {
        imageWorkBuffer[pngWritten++] = (byte)(n >> 24);
        imageWorkBuffer[pngWritten++] = (byte)(n >>> 16);
        imageWorkBuffer[pngWritten++] = (byte)(n >>> 8);
        imageWorkBuffer[pngWritten++] = (byte)n;
    }

    
    private static void writePngChunk(final byte[] array, final int n)
    {
        crc = -1;
        appendInt(n);
        appendBytes(array, 4);
        appendBytes(chunkBuffer, n);
        updateCrc(array, 4);
        updateCrc(chunkBuffer, n);
        appendInt(~crc);
    }

    
    // Builds an indexed PNG from the pixels at the given offset; returns the offset after them
    private static int encodePngFrame(int pos)
    {
        pngWritten = 0;
        appendBytes(new byte[] { -119, 80, 78, 71, 13, 10, 26, 10 }, 8);
        final int width = tileTransposed ? tileHeight : tileWidth;
        final int height = tileTransposed ? tileWidth : tileHeight;
        final int paletteIndex = tilePalette;
        writeIntAt(0, width);
        writeIntAt(4, height);
        chunkBuffer[8] = 8;
        chunkBuffer[9] = 3;
        chunkBuffer[10] = 0;
        chunkBuffer[11] = 0;
        chunkBuffer[12] = 0;
        writePngChunk(ihdrType, 13);
        // palette entries are stored as RGB565
        for (int i = 1; i < palettes[paletteIndex].length; ++i)
        {
            final short rgb565 = palettes[paletteIndex][i];
            final int red = rgb565 >> 11 & 0x1F;
            chunkBuffer[i * 3] = (byte)((red << 3) + (red >> 2));
            final int green = rgb565 >> 5 & 0x3F;
            chunkBuffer[i * 3 + 1] = (byte)((green << 2) + (green >> 4));
            final int blue = rgb565 & 0x1F;
            chunkBuffer[i * 3 + 2] = (byte)((blue << 3) + (blue >> 2));
        }
        writePngChunk(chunkPlte, palettes[paletteIndex].length * 3 + 3);
        writePngChunk(chunkTrns, 1);
        pixelLength = pos - pixelOffset;
        // zlib header, followed by uncompressed deflate blocks
        chunkBuffer[0] = 120;
        chunkBuffer[1] = -38;
        writePngChunk(chunkIdat, 2);
        int adlerA = 1;
        int adlerB = 0;
        int bytesLeft = (width + 1) * height;
        int byteIndex = 0;
        do
        {
            int blockLength = 4087;
            if (bytesLeft <= blockLength)
            {
                blockLength = bytesLeft;
            }
            bytesLeft -= blockLength;
            for (int i = 0; i < blockLength; ++i)
            {
                int value = 0;
                if (byteIndex++ % (width + 1) != 0)
                {
                    value = imageWorkBuffer[pos++];
                }
                chunkBuffer[i + 5] = (byte)value;
                if (value < 0)
                {
                    value += 256;
                }
                final int sumA = adlerA + value;
                final int sumB = adlerB + sumA;
                adlerA = sumA % 65521;
                adlerB = sumB % 65521;
            }
            if (bytesLeft == 0)
            {
                chunkBuffer[0] = 1;
            }
            else
            {
                chunkBuffer[0] = 0;
            }
            chunkBuffer[1] = (byte)blockLength;
            chunkBuffer[2] = (byte)(blockLength >>> 8);
            chunkBuffer[3] = (byte)(65535 - blockLength);
            chunkBuffer[4] = (byte)(65535 - blockLength >>> 8);
            writePngChunk(chunkIdat, blockLength + 5);
        }
        while (bytesLeft > 0);
        // Adler-32 of the raw scanlines
        writeIntAt(0, (adlerB << 16) + adlerA);
        writePngChunk(chunkIdat, 4);
        writePngChunk(chunkIend, 0);
        pngByteCount = pngWritten;
        return pos;
    }

    
    private static Image createImageFromBytes(final byte[] array, final int n, final int length)
    {
        return Image.createImage(array, 0, length);
    }

    
    private static void copyTileFlipped(final boolean b, final boolean flipY)
    {
        tileTransposed = false;
        int n = 0;
        int pixelStep = 1;
        int destPos = pixelOffset + pixelLength;
        int srcPos = pixelLength;
        if (b)
        {
            pixelStep = -1;
            destPos += tileWidth - 1;
            if (!flipY)
            {
                n = tileWidth << 1;
            }
        }
        if (flipY)
        {
            destPos += tileWidth * (tileHeight - 1);
            if (!b)
            {
                n = -tileWidth << 1;
            }
        }
        for (int i = 0; i < tileHeight; ++i)
        {
            for (int j = 0; j < tileWidth; ++j)
            {
                imageWorkBuffer[destPos] = framePixels[srcPos];
                destPos += pixelStep;
                ++srcPos;
            }
            destPos += n;
        }
    }

    
    private static void copyTileRotated(final boolean b, final boolean flipY)
    {
        tileTransposed = true;
        int n = tileHeight;
        int rowJump = -tileWidth * tileHeight + 1;
        int destPos = pixelOffset + pixelLength;
        int srcPos = pixelLength;
        if (b && flipY)
        {
            n = -tileHeight;
            rowJump = tileHeight * tileWidth - 1;
            destPos += tileWidth * tileHeight - 1;
        }
        else if (b)
        {
            rowJump = -tileHeight * tileWidth - 1;
            destPos += tileHeight - 1;
        }
        else if (flipY)
        {
            rowJump = tileHeight * tileWidth + 1;
            n = -tileHeight;
            destPos += tileHeight * (tileWidth - 1);
        }
        for (int i = 0; i < tileHeight; ++i)
        {
            for (int j = 0; j < tileWidth; ++j)
            {
                imageWorkBuffer[destPos] = framePixels[srcPos];
                destPos += n;
                ++srcPos;
            }
            destPos += rowJump;
        }
    }

    
    private static int findFrameIndex(final int n, final int transform)
    {
        int index = shortTable[n + 850];
        if (transform != 0)
        {
            int frameTransform;
            while ((frameTransform = frameTransforms[index]) != 15)
            {
                ++index;
                if (frameTransform == transform)
                {
                    return index;
                }
            }
        }
        return index;
    }

    
    private static int getFrameHeight(final int n)
    {
        return tileImages[findFrameIndex(n, 0)].getHeight();
    }

    
    private static int getFrameWidth(final int n)
    {
        return tileImages[findFrameIndex(n, 0)].getWidth();
    }

    
    private static void loadSpriteSet(final int n)
    {
        final int firstFrame = shortTable[n + 835];
        if (!palettesLoaded)
        {
            try
            {
                openResource("p", 0L);
                int paletteCount;
                if ((paletteCount = resourceStream.readByte()) < 0)
                {
                    paletteCount += 256;
                }
                palettes = new short[paletteCount][];
                for (int i = 0; i < paletteCount; ++i)
                {
                    int paletteSize;
                    if ((paletteSize = resourceStream.readByte()) < 0)
                    {
                        paletteSize += 256;
                    }
                    palettes[i] = new short[paletteSize];
                    for (int j = 1; j < paletteSize; ++j)
                    {
                        palettes[i][j] = resourceStream.readShort();
                    }
                }
                palettesLoaded = true;
            }
            catch (Exception ex) {}
        }
        if (tileImages[firstFrame] != null)
        {
            return;
        }
        try
        {
            openResource(new StringBuffer().append("g").append(n).toString(), 0L);
            for (int k = firstFrame; k < shortTable[835 + (n + 1)]; k = loadFrame(k))
            {
                tickIfActive(2, k);
            }
            closeResourceStream();
        }
        catch (Exception ex2) {}
    }

    
    private static int loadFrame(int n)
    {
        try
        {
            tileWidth = resourceStream.readUnsignedShort();
            tileHeight = resourceStream.readUnsignedShort();
            tilePalette = resourceStream.readUnsignedByte();
            final int byteCount = ((tilePalette == 255) ? (tileWidth << 2) : tileWidth) * tileHeight;
            final int dataStart = 48923 - byteCount - 1;
            readResourceBytes(dataStart, byteCount, imageWorkBuffer);
            tileTransposed = false;
            final int copyCount = byteCount;
            final int copyStart = dataStart;
            pixelOffset = dataStart;
            for (int i = 0; i < copyCount; ++i)
            {
                framePixels[i] = imageWorkBuffer[i + copyStart];
            }
            encodePngFrame(dataStart);
            tileImages[n] = createImageFromBytes(imageWorkBuffer, 0, pngByteCount);
            final int transformCount;
            if ((transformCount = (resourceStream.readByte() & 0xF)) > 0)
            {
                final int[] transforms = new int[transformCount];
                for (int j = 0; j < transformCount; ++j)
                {
                    transforms[j] = resourceStream.readByte();
                }
                for (int k = 0; k < transformCount; ++k)
                {
                    final int transform = transforms[k];
                    for (int pos = 0; pos < pixelLength; ++pos)
                    {
                        imageWorkBuffer[pos + pixelOffset] = framePixels[pos];
                    }
                    switch (transform)
                    {
                        case 7:
                        {
                            copyTileRotated(true, true);
                            break;
                        }
                        case 6:
                        {
                            copyTileRotated(false, false);
                            break;
                        }
                        case 5:
                        {
                            copyTileFlipped(false, true);
                            break;
                        }
                        case 4:
                        {
                            copyTileFlipped(true, false);
                            break;
                        }
                        case 3:
                        {
                            copyTileRotated(false, true);
                            break;
                        }
                        case 2:
                        {
                            copyTileFlipped(true, true);
                            break;
                        }
                        case 1:
                        {
                            copyTileRotated(true, false);
                            break;
                        }
                    }
                    encodePngFrame(pixelOffset);
                    tileImages[n + 1] = createImageFromBytes(imageWorkBuffer, 0, pngByteCount);
                    frameTransforms[n] = transforms[k];
                    ++n;
                }
                frameTransforms[n] = 15;
            }
        }
        catch (Exception ex) {}
        return n + 1;
    }

    
    private static void drawFrame(final int frame, final int x, final int y, final int anchor, final int transform)
    {
        int width = getFrameWidth(frame);
        int height = getFrameHeight(frame);
        if (transform == 1 || transform == 3 || transform == 6 || transform == 7)
        {
            final int swap = width;
            width = height;
            height = swap;
        }
        bufferGraphics.drawImage(tileImages[findFrameIndex(frame, transform)], x - anchorOffsetX(anchor, width), y - anchorOffsetY(anchor, height), 0);
    }

    
    private static void setVolume(int n)
    {
        if (player == null)
        {
            return;
        }
        if ((n = (n * 100 >> 6 << 8 >> 8)) > 100)
        {
            n = 100;
        }
        else if (n < 0)
        {
            n = 0;
        }
        volumeControl = (VolumeControl)player.getControl("VolumeControl");
        volumeControl.setLevel(n);
    }

    
    private static void loadSoundGroup(final int n)
    {
        if (!soundInitialized)
        {
            player = null;
            currentSoundId = -1;
            soundGroupLoaded = new boolean[4];
            soundData = new byte[4][];
            for (int i = 0; i < 4; ++i)
            {
                soundGroupLoaded[i] = false;
            }
            soundInitialized = true;
        }
        if (soundGroupLoaded[n])
        {
            return;
        }
        final short firstSound = shortTable[n + 1596];
        final int endSound = firstSound + shortTable[n + 1592];
        final int groupOffset = intTable[firstSound + 4];
        try
        {
            openResource("s", groupOffset);
            for (int j = firstSound; j < endSound; ++j)
            {
                tickIfActive(3, j);
                final byte soundType = dataBytes[2334 + j];
                final int soundSize = intTable[46 + j];
                switch (soundType)
                {
                    default:
                    {
                        for (long remaining = soundSize; remaining > 0L; remaining -= resourceStream.skip(remaining)) {}
                        break;
                    }
                    case 1:
                    case 3:
                    case 4:
                    case 9:
                    case 11:
                    {
                        final short soundSlot = shortTable[1600 + j];
                        soundData[soundSlot] = new byte[soundSize];
                        readResourceBytes(0, soundSize, soundData[soundSlot]);
                        break;
                    }
                }
            }
            soundGroupLoaded[n] = true;
        }
        catch (Exception ex) {}
    }

    
    private static void playSoundResource(final int n, final String s, final int loops)
    {
        stopSound();
        try
        {
            player = Manager.createPlayer(new ByteArrayInputStream(soundData[n]), s);
            player.prefetch();
            player.addPlayerListener(playerListener);
            setVolume(options[2]);
            int playCount = loops;
            if (playCount != 1)
            {
                if (playCount == 0)
                {
                    playCount = -1;
                }
                player.setLoopCount(playCount);
            }
            player.start();
        }
        catch (Exception ex) {}
    }

    private static void playSound(int soundId, int priority, int loops) {
        byte kind = dataBytes[soundId + 2334];
        if (options[0] != 0 && kind != 0) {
            if (priority < soundPriority && (soundLoopCount <= 0 || currentTime < soundStartTime + soundLoopCount * soundDuration)) {
                return;
            }
            stopSound();
            short resource = shortTable[soundId + 1600];
            switch (kind) {
                case 1:
                    playSoundResource(resource, "audio/midi", loops);
                    break;
                case 3:
                    playSoundResource(resource, "audio/x-wav", loops);
                    break;
                case 4:
                    playSoundResource(resource, "audio/amr", loops);
                    break;
                case 9:
                    playSoundResource(resource, "audio/mpeg", loops);
                    break;
                case 11:
                    short tone = resource;
                    stopSound();
                    try {
                        player = Manager.createPlayer(Manager.TONE_DEVICE_LOCATOR);
                        player.realize();
                        ToneControl control = (ToneControl) player.getControl("ToneControl");
                        control.setSequence(soundData[tone]);
                        setVolume(options[2]);
                        player.start();
                    } catch (Exception e) {
                    }
                    break;
            }
            currentSoundId = soundId;
            soundStartTime = currentTime;
            soundPriority = priority;
            soundDuration = intTable[soundId + 25];
            soundLoopCount = loops;
        }
    }

    private static void stopSoundById(int id) {
        if (id == currentSoundId) {
            stopSound();
        }
    }

    private static void stopSound() {
        soundStartTime = 0;
        soundPriority = 0;
        soundDuration = 0;
        if (currentSoundId != -1 && soundInitialized) {
            try {
                player.stop();
                player.close();
            } catch (Exception e) {
            }
            player = null;
            currentSoundId = -1;
        }
    }

    private static int anchorOffsetX(int anchor, int width) {
        if ((anchor & Graphics.HCENTER) != 0) {
            return width >> 1;
        } else {
            return (anchor & Graphics.RIGHT) != 0 ? width : 0;
        }
    }

    private static int anchorOffsetY(int anchor, int height) {
        if ((anchor & Graphics.VCENTER) != 0) {
            return height >> 1;
        } else {
            return (anchor & Graphics.BOTTOM) != 0 ? height : 0;
        }
    }

    private static void drawAnchoredText(int style, String text, int x, int y, int anchor) {
        if (text == null) {
            text = "";
        }
        if ((style & 127) >= 3) {
            x -= anchorOffsetX(anchor, measureText(style, text));
            y -= anchorOffsetY(anchor, getFontHeight(style));
        }
        Graphics target = bufferGraphics;
        int styleIndex = style & 127;
        Graphics graphics = target;
        int fontStyle = styleIndex & 0x7f;
        if (currentGraphics != graphics || lastFontFrame != frameCounter || cachedFontStyle != fontStyle) {
            currentGraphics = graphics;
            lastFontFrame = frameCounter;
            cachedFontStyle = fontStyle;
            graphics.setFont(getFontForStyle(fontStyle));
        }

        if ((style & 127) >= 3) {
            // Styles from 3 up are bitmap fonts drawn glyph by glyph
            int baseY = y;
            int baseX = x;
            String line = text;
            int styleId = style & 127;
            for (int n = 0; n < line.length(); n++) {
                int ch = indexOfChar(styleId, line.charAt(n));
                int glyph = shortTable[1912 + (shortTable[1908 + (styleId - 3)] + ch)];
                if (glyph > 0) {
                    drawFrame(glyph - 1, baseX + dataBytes[777 + (shortTable[41 + (styleId - 3)] + ch)],
                            baseY + dataBytes[1554 + (shortTable[45 + (styleId - 3)] + ch)], Graphics.TOP | Graphics.LEFT, 0);
                }
                baseX += dataBytes[shortTable[37 + (styleId - 3)] + ch];
            }
        } else {
            bufferGraphics.drawString(text, x, y, anchor);
        }
    }

    private static int measureText(int style, String text) {
        if ((style & 127) >= 3) {
            String line = text;
            int styleId = style & 127;
            int width = 0;
            for (int n = 0; n < line.length(); n++) {
                int ch = indexOfChar(styleId, line.charAt(n));
                width += dataBytes[shortTable[37 + (styleId - 3)] + ch];
            }
            return width;
        } else {
            return getFontForStyle(style).stringWidth(text);
        }
    }

    private static Font getFontForStyle(int style) {
        switch (style & 127) {
            case 0:
                return fontSmall;
            case 1:
                return fontMedium;
            case 2:
                return fontLarge;
            case 16:
                return defaultFont;
            default:
                // MIDP: setFont(null) selects the default font; MicroEmulator needs the font itself
                return Font.getDefaultFont();
        }
    }

    private static int getFontHeight(int style) {
        int styleId;
        if ((styleId = style & 127) >= 3) {
            return dataBytes[2331 + (styleId - 3)];
        } else {
            switch (styleId) {
                case 0:
                    return fontSmall.getHeight();
                case 1:
                    return fontMedium.getHeight();
                case 2:
                    return fontLarge.getHeight();
                case 16:
                    return defaultFont.getHeight();
                default:
                    return -1;
            }
        }
    }

    private static void setClipRect(int x, int y, int w, int h) {
        clipX = x;
        clipY = y;
        clipWidth = w;
        clipHeight = h;
        bufferGraphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    private static void fillArea(int x, int y, int w, int h, int frame) {
        int savedX = clipX;
        int savedY = clipY;
        int savedWidth = clipWidth;
        int savedHeight = clipHeight;
        setClipRect(x, y, w, h);
        for (int tileX = x; tileX < x + w; tileX += getFrameWidth(frame)) {
            for (int tileY = y; tileY < y + h; tileY += getFrameHeight(frame)) {
                drawFrame(frame, tileX, tileY, Graphics.TOP | Graphics.LEFT, 0);
            }
        }
        setClipRect(savedX, savedY, savedWidth, savedHeight);
    }

    private static void resetTiming() {
        frameCounter = 0;
        sampleCount = 0;
        frameDelta = 0;
        timingFlag = false;
        currentTime = (int) System.currentTimeMillis() - startTime;

        for (int n = 0; n < 4; n++) {
            sampleTimes[n] = 0;
        }

        cursorBlink = true;
        toggleTime = 0;
    }

    private static void updateTiming() {
        frameCounter++;
        previousTime = currentTime;
        elapsed = (int) System.currentTimeMillis() - startTime;
        int jump = elapsed - previousTime;

        for (int n = 0; n < 4 - 1; n++) {
            sampleTimes[n] = sampleTimes[n + 1];
        }

        sampleTimes[4 - 1] = elapsed;
        if (sampleCount < 4) {
            sampleCount++;
        }

        if (sampleCount > 1) {
            averageDelta = (elapsed - sampleTimes[4 - sampleCount]) / (sampleCount - 1);
        } else {
            averageDelta = 0;
        }

        // Advance by the average step, then pull a quarter of the way toward the real time
        frameDelta = currentTime;
        currentTime = currentTime + averageDelta;
        currentTime = currentTime + (elapsed - currentTime >> 2);
        frameDelta = currentTime - frameDelta;
        if (jump < -1000 || jump > 1000) {
            frameDelta = 10;
        }

        if (frameDelta < 0) {
            frameDelta = 0;
        }

        if (inGame) {
            gameTime += frameDelta;
        }

        if (currentTime - toggleTime > 300) {
            cursorBlink = !cursorBlink;
            toggleTime = currentTime;
        }
    }

    private static void writeOptions() {
        writeRecord("ropt", options);
    }

    private static void tickIfActive(int a, int b) {
        if (!initialized) {
            return;
        }

        updateTiming();
        if (currentTime - lastTickTime > 500) {
            showBusyScreen();
            lastTickTime = currentTime;
            loadingDotTick++;
        }
    }

    public final void hideNotify() {
        if (firstRun && splashDone && !confirmDialogOpen) {
            instance.keyPressed(shortTable[19] - 50);
        }

        stopSound();
        if (inGame) {
            leaveGame();
        }

        paused = true;
    }

    public final void showNotify() {
        if (gameActive) {
            if (!sessionStarted && (inGame || !sessionStarted)) {
                playSound(4, 200, 0);
            } else {
                stopSound();
                musicRestartPending = true;
            }
        }

        clearKeyHeld();
        repaintPending = true;
        if (firstRun && splashDone && !confirmDialogOpen) {
            instance.keyPressed(shortTable[19] - 50);
        }

        paused = false;
    }

    private static byte[] readRecord(String name) {
        RecordStore store = null;
        byte[] data = null;

        try {
            store = RecordStore.openRecordStore(name, false);
            data = store.getRecord(1);
        } catch (Exception e) {
        }

        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception e) {
        }

        return data;
    }

    private static boolean writeRecord(String name, byte[] data) {
        RecordStore store = null;
        boolean ok = true;

        try {
            store = RecordStore.openRecordStore(name, true);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            stream.write(data, 0, data.length);
            byte[] bytes = stream.toByteArray();
            if (store.getNumRecords() == 0) {
                store.addRecord(bytes, 0, bytes.length);
            } else {
                store.setRecord(1, bytes, 0, bytes.length);
            }
        } catch (Exception e) {
            ok = false;
        }

        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception e) {
        }

        return ok;
    }

    private static void deleteRecordStore(String name) {
        try {
            RecordStore.deleteRecordStore(name);
        } catch (Exception e) {
        }
    }

    private static void closeResourceStream() {
        if (resourceStream != null) {
            try {
                resourceStream.close();
            } catch (Exception e) {
            }

            resourceStream = null;
        }
    }

    private static void openResource(String path, long length) {
        try {
            tickIfActive(4, (int) length);
            closeResourceStream();
            DataInputStream stream = new DataInputStream(instance.getClass()
                    .getResourceAsStream("/" + path));

            while (length > 0L) {
                length -= stream.skip(length);
            }

            resourceStream = stream;
        } catch (Exception e) {
        }
    }

    private static void readResourceBytes(int offset, int count, byte[] dest) throws IOException {
        while (count > 0) {
            int read = resourceStream.read(dest, offset, count);
            offset += read;
            count -= read;
        }
    }

    private static byte[] readChunk(int id, int offset, int length, byte[] unused) {
        byte[] bytes = new byte[length];
        try {
            openResource("b" + id, offset);
            readResourceBytes(0, length, bytes);
            closeResourceStream();
        } catch (Exception e) {
        }

        return bytes;
    }

    private static int[] readIntChunk(int id, int offset, int length, int[] unused) {
        int[] values = new int[length >> 2];
        byte[] bytes = readChunk(0, offset, length, null);

        for (int n = 0; n < length; n += 4) {
            values[n >> 2] = ((bytes[n] & 255) << 24) + ((bytes[n + 1] & 255) << 16)
                    + ((bytes[n + 2] & 255) << 8) + (bytes[n + 3] & 255);
        }

        return values;
    }

    private static void vibrate(int duration) {
        if (options[1] != 0) {
            try {
                DeviceControl.stopVibra();
                DeviceControl.startVibra(50, duration);
            } catch (Exception e) {
            }
        }
    }

    private static void loadStrings(int index) {
        if (strings[shortTable[index + 830]] != null) {
            return;
        }

        try {
            openResource("l", intTable[0]);

            for (int n = 0; n < 181; n++) {
                strings[n] = resourceStream.readUTF();
            }

            closeResourceStream();
        } catch (Exception e) {
        }
    }

    private static String replacePlaceholder(String text, String value, int index) {
        String token = "%" + index;
        int at;
        if ((at = text.indexOf(token)) == -1) {
            return text;
        }

        return text.substring(0, at) + value + text.substring(at + token.length(), text.length());
    }

    private static String replacePlaceholders(String text, String[] values) {
        for (int n = 0; n < values.length; n++) {
            text = replacePlaceholder(text, values[n], n + 1);
        }

        return text;
    }

    private static void clearKeyHeld() {
        keyQueueLength = 0;

        for (int n = 0; n < 111; n++) {
            keyHeld[n] = false;
        }
    }

    public final void keyPressed(int key) {
        lastInputTime = (int) System.currentTimeMillis();
        boolean tooHigh;
        boolean tooLow;
        synchronized (inputLock) {
            inputLock.notifyAll();
            tooHigh = key + 50 >= 111;
            tooLow = key < -50;
        }

        if (tooHigh | tooLow) {
            return;
        } else {
            keyEventPending = true;
            if (keyQueueLength >= 19) {
                clearKeyHeld();
            }

            key += 50;
            keyEventCodes[keyQueueLength] = key;
            keyEventPressed[keyQueueLength] = true;
            keyQueueLength++;
        }
    }

    public final void keyReleased(int key) {
        if (key + 50 >= 111 | key < -50) {
            return;
        } else {
            keyEventPending = true;
            if (keyQueueLength >= 19) {
                clearKeyHeld();
            }

            key += 50;
            keyEventCodes[keyQueueLength] = key;
            keyEventPressed[keyQueueLength] = false;
            keyQueueLength++;
        }
    }

    private static void processKeyQueue() {
        for (int n = 0; n < keyQueueLength; n++) {
            int code = keyEventCodes[n];
            if (keyEventPressed[n]) {
                keyHeld[code] = true;
                if (textInputMode) {
                    // Text entry: digit keys cycle through their letters
                    int k = code;
                    if (matchesKey(k, 46)) {
                        lastCharKey = -1;
                    } else {
                        int offset;
                        int digit;
                        if ((digit = (offset = k - 98) >= 0 && offset <= 9 ? offset : -1) != -1) {
                            if (lastCharKey == digit && currentTime - lastCharTime < 1000) {
                                if (++charCycleIndex == charStarts[digit + 1] - charStarts[digit]) {
                                    charCycleIndex = 0;
                                }

                                if (inputText.length() > 0) {
                                    inputText = inputText.substring(0, inputText.length() - 1);
                                }

                                inputText = inputText + (char) charTable[charStarts[digit] + charCycleIndex];
                            } else if (lastCharKey != digit || currentTime - lastCharTime >= 1000) {
                                charCycleIndex = 0;
                                if (inputText.length() == maxInputLength) {
                                    inputText = inputText.substring(0, inputText.length() - 1);
                                }

                                inputText = inputText + (char) charTable[charStarts[digit] + charCycleIndex];
                            }

                            lastCharTime = currentTime;
                            lastCharKey = digit;
                        } else if (matchesKey(k, 196627)) {
                            textInputDone = true;
                        } else if (matchesKey(k, 131107)) {
                            if (inputText.length() > 0) {
                                inputText = inputText.substring(0, inputText.length() - 1);
                                charCycleIndex = 0;
                                cursorBlink = true;
                            }

                            lastCharTime = currentTime;
                            lastCharKey = -1;
                        }
                    }
                } else {
                    if (scrollMode != 0) {
                        if (scrollMode == 0) {
                            continue;
                        }

                        int k = code;
                        boolean consumed;
                        if ((scrollMode & 1) == 1) {
                            if (matchesKey(k, 131087)) {
                                scrollTextLine(4);
                                consumed = true;
                            } else if (matchesKey(k, 131089)) {
                                scrollTextLine(2);
                                consumed = true;
                            } else {
                                consumed = false;
                            }
                        } else {
                            consumed = false;
                        }

                        if (consumed) {
                            continue;
                        }
                    }

                    actionHandled = false;
                    int k = code;
                    if (!inMenu) {
                        repeatKey = k;
                        repeatCount = 0;
                        repeatNext = currentTime;
                        moveSpriteFocus(k);
                    }

                    if (!actionHandled) {
                        if (!inGame) {
                            handleKey(code);
                        } else {
                            if (matchesKey(code, 131085) && shownMessageId != 55) {
                                musicRestartPending = true;
                                stopSound();
                                leaveGame();
                            } else if (matchesKey(k, 131085)) {
                                handleGameKey(10);
                            } else if (matchesKey(k, 131076)) {
                                handleGameKey(2);
                            } else if (matchesKey(k, 131072)) {
                                handleGameKey(4);
                            } else if (matchesKey(k, 131078)) {
                                handleGameKey(3);
                            } else if (matchesKey(k, 131074)) {
                                handleGameKey(5);
                            } else if (matchesKey(k, 131083)) {
                                handleGameKey(6);
                            } else if (matchesKey(k, 44)) {
                                handleGameKey(9);
                            }
                        }
                    }
                }
            } else if (keyHeld[code]) {
                keyHeld[code] = false;
                if (!textInputMode) {
                    actionHandled = false;
                    int k = code;
                    if (!inMenu && (!suspended && spriteCount > 0)) {
                        if (activateOnRelease && selectedSprite != -1) {
                            if (matchesKey(k, 196616)) {
                                applySpriteCommand(selectedSprite, 0, 1);
                            } else if (selectedSprite != -1 && actors[selectedSprite].type == 1) {
                                if (matchesKey(k, 131076)) {
                                    applySpriteCommand(selectedSprite, 1, 1);
                                } else if (matchesKey(k, 131078)) {
                                    applySpriteCommand(selectedSprite, 2, 1);
                                }
                            }
                        }
                    }
                }
            }
        }

        keyQueueLength = 0;
    }

    // Codes from 65536 up name a list in shortTable: count in the high half, offset in the low half
    private static boolean isKeyHeld(int code) {
        if (code < 65536) {
            if (code < 111) {
                return keyHeld[code];
            }
        } else {
            for (int n = 0; n < code >> 16; n++) {
                int entry;
                if ((entry = shortTable[(code & '\uffff') + n]) < 111 && keyHeld[entry]) {
                    return true;
                }
            }
        }

        return false;
    }

    private static boolean matchesKey(int code, int mask) {
        if (mask < 65536) {
            return code == mask;
        } else {
            for (int n = 0; n < mask >> 16; n++) {
                if (shortTable[(mask & '\uffff') + n] == code) {
                    return true;
                }
            }

            return false;
        }
    }

    private void requestRepaint() {
        if (backBuffer == null || backGraphics == null) {
            backGraphics = (backBuffer = Image.createImage(C_SCREEN_WIDTH, C_SCREEN_HEIGHT)).getGraphics();
        }

        paintDone = false;
        needsPaint = true;
        repaint();
        serviceRepaints();
    }

    public final void paint(Graphics graphics) {
        cachedFontStyle = -1;
        if (!needsPaint) {
            return;
        }
        needsPaint = false;
        DirectUtils.getDirectGraphics(backGraphics);
        bufferGraphics = backGraphics;
        drawnThisFrame = false;
        if (busyScreen) {
            if (showLoading) {
                // loading message with one to three animated dots
                String message = strings[19];
                for (int dot = 0; dot < 1 + dotTick % 3; dot++) {
                    message = new StringBuffer().append(message).append(".").toString();
                }
                dotTick++;
                int textW;
                int boxWidth = (textW = measureText(0, new StringBuffer().append(strings[19]).append("...").toString())) + (textW >> 2);
                int lineHeight = fontSmall.getHeight();
                int boxY = 110 - (lineHeight >> 1) - lineHeight;
                bufferGraphics.setColor(0);
                bufferGraphics.fillRect(88 - (boxWidth >> 1) - 1, boxY + 2, boxWidth, lineHeight << 1);
                bufferGraphics.setColor(7829367);
                bufferGraphics.fillRect(88 - (boxWidth >> 1), boxY, boxWidth, lineHeight << 1);
                bufferGraphics.setColor(COLOR_WHITE);
                bufferGraphics.drawRect(88 - (boxWidth >> 1), boxY, boxWidth, lineHeight << 1);
                drawAnchoredText(0, message, 88 - (measureText(0, new StringBuffer().append(strings[19]).append("...").toString()) >> 1), 110, Graphics.BOTTOM | Graphics.LEFT);
                showLoading = false;
            } else {
                drawLoading();
            }
        } else if (textInputMode) {
            paintBackground();
            int upperWidth = measureText(4, "WWWWWWWW");
            int lowerWidth = measureText(4, "wwwwwwww");
            int fieldWidth = upperWidth > lowerWidth ? upperWidth : lowerWidth;
            int fieldHeight = getFontHeight(4);
            int fieldX = 88 - (fieldWidth >> 1);
            int fieldY = 110 - (fieldHeight >> 1);
            drawPopupAndCheck(88, 110, fieldWidth, fieldHeight);
            bufferGraphics.setColor(16501760);
            drawAnchoredText(5, inputTitle, 88, 6, Graphics.HCENTER | Graphics.TOP);
            bufferGraphics.setColor(COLOR_WHITE);
            drawAnchoredText(4, new StringBuffer().append(inputText).append(cursorBlink ? "_" : "").toString(), fieldX, fieldY, Graphics.TOP | Graphics.LEFT);
            drawSoftKeys(5, 126);
            drawAnchoredText(4, "", 0, 0, Graphics.TOP | Graphics.LEFT);
        } else if (!inGame) {
            paintMenu();
        } else {
            paintBackground();
            switch (gamePhase) {
                case 1:
                    paintBoard();
                    break;
                case 2:
                    paintBoard();
                    if (showOverlay) {
                        paintOverlay();
                    }
                    drawSoftKeys(5, 6);
                    break;
                case 3:
                    paintBoard();
                    break;
                case 4:
                    paintBoard();
                    if (showOverlay) {
                        paintOverlay();
                    }
                    drawSoftKeys(5, 6);
                    break;
                case 5:
                    paintBoard();
                    if (gameMode != 1 && gameMode != 4) {
                        if (gameMode == 3) {
                            drawHandUpTo(pickCount == 0 ? 0 : pickCount >> 1);
                        }
                    } else {
                        drawHand();
                    }
                    if (gameMode != 2) {
                        drawStack();
                    }
                    paintStatus();
                    if (chainCount > 1 && !comboActive) {
                        String chainText = new StringBuffer().append(strings[127]).append("").append(chainCount).toString();
                        bufferGraphics.setColor(COLOR_WHITE);
                        drawAnchoredText(4, chainText, scoreCenterX, C_SCREEN_HEIGHT - footerHeight + (footerHeight >> 1) - (getFontHeight(4) >> 1), Graphics.HCENTER | Graphics.TOP);
                    }
                    if (comboActive) {
                        int bonusImage = 0;
                        switch (comboColor) {
                            case 1:
                                bonusImage = 539;
                                break;
                            case 2:
                                bonusImage = 540;
                                break;
                            case 3:
                                bonusImage = 541;
                                break;
                            case 4:
                                bonusImage = 542;
                                break;
                            case 5:
                                bonusImage = 543;
                                break;
                            case 6:
                                bonusImage = 544;
                                break;
                            case 7:
                                bonusImage = 545;
                                break;
                            case 8:
                                bonusImage = 546;
                                break;
                            default:
                                break;
                        }
                        String countText = new StringBuffer().append("x").append(comboMultiplier).toString();
                        int iconWidth = getFrameWidth(bonusImage);
                        int totalWidth = measureText(4, countText) + iconWidth + (iconWidth >> 1);
                        drawFrame(bonusImage, scoreCenterX - (totalWidth >> 1), C_SCREEN_HEIGHT - footerHeight + (footerHeight >> 1), Graphics.VCENTER | Graphics.LEFT, 0);
                        drawAnchoredText(4, countText, scoreCenterX - (totalWidth >> 1) + iconWidth + (iconWidth >> 1), C_SCREEN_HEIGHT - footerHeight + (footerHeight >> 1) - (getFontHeight(4) >> 1), Graphics.HCENTER | Graphics.TOP);
                    }
                    drawParticles();
                    paintPopups();
                    if (!hideCursor && !cursorLocked) {
                        int cellIndex;
                        int rowIndex = cellIndex = cursorRow * 7 + cursorColumn;
                        int flipShift = 0;
                        if (flipped) {
                            flipShift = 10;
                            rowIndex = cellIndex + 55 - cellIndex * 2;
                        }
                        drawFrame(711, cardX[cellIndex] + boardX, cardY[rowIndex] + boardY + flipShift + cells[cellIndex].offsetY, Graphics.HCENTER | Graphics.VCENTER, 0);
                        if (showSelection) {
                            int selCell;
                            int selRow = selCell = cursorRow * 7 + cursorColumn;
                            int selShift = 0;
                            if (flipped) {
                                selShift = 10;
                                selRow = selCell + 55 - selCell * 2;
                            }
                            int markX = cardX[selCell] + boardX;
                            int markY = cardY[selRow] + boardY + selShift;
                            // four corner markers around the selected cell
                            drawFrame(712, markX - (tileSize >> 1) + pulseOffset, markY, Graphics.HCENTER | Graphics.VCENTER, 0);
                            drawFrame(712, markX + (tileSize >> 1) - pulseOffset, markY, Graphics.HCENTER | Graphics.VCENTER, 2);
                            drawFrame(712, markX, markY - (tileSize >> 1) + pulseOffset, Graphics.HCENTER | Graphics.VCENTER, 1);
                            drawFrame(712, markX, markY + (tileSize >> 1) - pulseOffset, Graphics.HCENTER | Graphics.VCENTER, 7);
                        }
                    }
                    if (gameMode == 2) {
                        drawSoftKeys(-1, 6);
                        break;
                    }
                    drawSoftKeys(38, 6);
                    break;
                case 6:
                    if (gameMode != 1 && gameMode != 4) {
                        if (gameMode == 3) {
                            drawHandUpTo(pickCount == 0 ? 0 : pickCount >> 1);
                        }
                    } else {
                        drawHand();
                    }
                    paintBoard();
                    paintStatus();
                    drawParticles();
                    paintPopups();
                    drawSoftKeys(-1, 6);
                    break;
                case 7:
                    if (gameMode != 1 && gameMode != 4) {
                        if (gameMode == 3) {
                            drawHandUpTo(pickCount == 0 ? 0 : pickCount >> 1);
                        }
                    } else {
                        drawHand();
                    }
                    paintBoard();
                    paintStatus();
                    if (showOverlay) {
                        paintOverlay();
                    }
                    drawSoftKeys(5, 6);
                    break;
                case 8:
                    if (gameMode != 1 && gameMode != 4) {
                        if (gameMode == 3) {
                            drawHandUpTo(pickCount == 0 ? 0 : pickCount >> 1);
                        }
                    } else {
                        drawHand();
                    }
                    paintBoard();
                    paintStatus();
                    drawParticles();
                    paintPopups();
                    drawSoftKeys(-1, 6);
                    break;
                case 9:
                    if (gameMode != 1 && gameMode != 4) {
                        if (gameMode == 3) {
                            drawHandUpTo(pickCount == 0 ? 0 : pickCount >> 1);
                        }
                    } else {
                        drawHand();
                    }
                    paintBoard();
                    paintStatus();
                    if (showOverlay) {
                        paintOverlay();
                    }
                    if (shownMessageId == 55) {
                        drawSoftKeys(2, 3);
                        break;
                    }
                    drawSoftKeys(5, 6);
                    break;
                default:
                    break;
            }
        }
        drawActors();
        graphics.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        paintDone = true;
    }

    private static void showBusyScreen() {
        if (!paintDone) {
            return;
        }
        repaintPending = false;
        busyScreen = true;
        instance.requestRepaint();
        do {
            try {
                Thread.yield();
            } catch (Exception ex) {}
        } while (!paintDone);
        busyScreen = false;
    }

    public GameScreen() {
        super(false);
    }

    public GameScreen(MainMidlet owner) {
        super(false);
        midlet = owner;
        instance = this;
        setFullScreenMode(true);
        gameThread = new Thread(this);
    }

    private static boolean openUrl(String url) {
        try {
            if (midlet.platformRequest(url)) {
                exitApp();
            }
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    public final void run() {
        initialized = false;
        lastKey = -1;
        paintDone = true;
        scrollMode = 0;
        moveTextBox(0, 0);
        textScrollPos = 0;
        scrollTarget = 0;
        scrollVelocity = 0;
        pendingText = null;
        try {
            openResource("i", 0L);
            dataBytes = new byte[2355];
            readResourceBytes(0, 2355, dataBytes);
            shortTable = new short[2689];
            for (int index = 0; index < 2689; index++) {
                shortTable[index] = resourceStream.readShort();
            }
            intTable = new int[67];
            for (int index = 0; index < 67; index++) {
                intTable[index] = resourceStream.readInt();
            }
            loadStrings(0);
        } catch (Exception ex) {}
        sessionStarted = false;
        inGame = false;
        busyScreen = false;
        repaintPending = false;
        if (!initialized) {
            startTime = (int) System.currentTimeMillis();
            currentTime = 0;
            elapsedTime = 0;
            tickCount = 0;
            clearKeyHeld();
            if ((options = readRecord("ropt")) == null || options.length != 5) {
                options = new byte[5];
                for (int index = 0; index < 5; index++) {
                    options[index] = 0;
                }
                options[0] = 1;
                options[1] = 1;
                options[2] = 0;
            }
            options[0] = 0;
            defaultVolume = options[2];
            options[2] = 0;
            applyOptions(0);
            actors = new ScreenItem[10];
            actorIds = new int[10];
            spriteCount = 0;
            selectedSprite = -1;
            targetActor = -1;
            actorHit = false;
            actorMoved = false;
            objectsChanged = false;
            gameObjects = new GameObject[10];
            objectCount = 0;
            resetScene();
            firstRun = true;
            lastSelection = -1;
            gameOverFlag = false;
            resultShown = false;
            dialogId = -1;
            lastTarget = -1;
            setupDone = false;
            animationTable = null;
            cellBounceCurve = null;
            hintCells = null;
            savedStats = null;
            pathX = null;
            pathY = null;
            pathStep = null;
            pathTime = null;
            pathState = null;
            hintsEnabled = true;
            saveData = new byte[58];
            savedStats = new int[79];
            (slideInCurve = new int[3])[0] = 150;
            slideInCurve[1] = -455;
            slideInCurve[2] = 0;
            (wobbleCurve = new int[4])[0] = 50;
            wobbleCurve[1] = 25;
            wobbleCurve[2] = -25;
            wobbleCurve[3] = 0;
            (slideOutCurve = new int[3])[0] = 150;
            slideOutCurve[1] = 0;
            slideOutCurve[2] = 455;
            (slowRiseCurve = new int[3])[0] = 900;
            slowRiseCurve[1] = 0;
            slowRiseCurve[2] = 255;
            (riseFallCurve = new int[4])[0] = 250;
            riseFallCurve[1] = 0;
            riseFallCurve[2] = 255;
            riseFallCurve[3] = 0;
            (fadeInCurve = new int[3])[0] = 400;
            fadeInCurve[1] = 0;
            fadeInCurve[2] = 255;
            (popupOpenCurve = new int[3])[0] = 400;
            popupOpenCurve[1] = 0;
            popupOpenCurve[2] = 255;
            (fadeOutCurve = new int[3])[0] = 400;
            fadeOutCurve[1] = 255;
            fadeOutCurve[2] = 0;
            (bounceCurve = new int[5])[0] = 200;
            bounceCurve[1] = 255;
            bounceCurve[2] = -25;
            bounceCurve[3] = 25;
            bounceCurve[4] = 0;
            multiplier = 1;
            hintShown = false;
            // fills a 512-entry wave table by recurrence; the table is not kept
            short[] waveTable = new short[512];
            long previous = 1073741824L;
            long current = 1073660973L;
            waveTable[128] = 1024;
            waveTable[129] = 1023;
            for (int index = 2; index < 128; index++) {
                long next = (current * 2147321946L >> 30) - previous;
                waveTable[index + 128 & 0x1ff] = (short) (next >> 20);
                previous = current;
                current = next;
            }
            for (int index = 127; index >= 0; index--) {
                waveTable[384 - index & 0x1ff] = (short) -waveTable[index + 128 & 0x1ff];
            }
            for (int index = 255; index > 0; index--) {
                waveTable[index + 384 & 0x1ff] = (short) -waveTable[index + 128 & 0x1ff];
            }
            stars = new int[900];
            for (int index = 0; index < 300; index += 3) {
                stars[index] = nextRandom() % C_SCREEN_WIDTH;
                stars[index + 1] = nextRandom() % 660;
                stars[index + 2] = nextRandom() % 3;
            }
            if (!setupDone) {
                loadSpriteSet(0);
            }
            bgScrollStart = 5719040;
            bgScrollTop = 0;
            bgScrollMainMenu = -1451008;
            bgScrollChapterMenu = -2309120;
            bgScrollLevelMenu = -2639872;
            bgScrollSpeed = 1500;
            bgScrollY = bgScrollStart;
            loadSpriteSet(0);
            pulseDuration = 300;
            comboScore = 0;
            comboShown = false;
            comboActive = false;
            readIntChunk(0, 102, 4, null);
            effects = new Effect[30];
            for (int index = 0; index < 30; index++) {
                effects[index] = new Effect();
                initEmitter(index, 0, 0, 0, 0, 0, true);
            }
            (popupRiseCurve = new int[5])[0] = 250;
            popupRiseCurve[1] = 0;
            popupRiseCurve[2] = 0;
            popupRiseCurve[3] = 60;
            popupRiseCurve[4] = 255;
            (effectX = new int[5])[0] = 600;
            effectX[1] = 255;
            effectX[2] = 255;
            effectX[3] = 100;
            effectX[4] = 0;
            (effectY = new int[5])[0] = 600;
            effectY[1] = 255;
            effectY[2] = 255;
            effectY[3] = 210;
            effectY[4] = 0;
            textPopups = new TextPopup[60];
            for (int index = 0; index < 60; index++) {
                textPopups[index] = new TextPopup();
                textPopups[index].active = false;
                textPopups[index].x = 0;
                textPopups[index].y = 0;
                textPopups[index].type = 0;
                textPopups[index].elapsed = 0;
                textPopups[index].text = null;
            }
            comboTimer = 15360;
            inTransition = false;
            popupOpening = false;
            moveOffset = 0;
            tileSize = 20;
            tileKinds = new int[56];
            boardTop = 17;
            footerHeight = 31;
            boardWidth = 7 * tileSize;
            boardHeight = 8 * tileSize;
            boardX = 88 - (boardWidth >> 1);
            boardY = boardTop + 1;
            titleY = boardTop - 1 - getFontHeight(4);
            getFontHeight(4);
            scoreCenterX = 88;
            pairsLabelX = 154;
            levelLabelX = 22;
            timerLabelX = pairsLabelX;
            messageWidth = 120;
            messageHeight = C_SCREEN_HEIGHT - footerHeight - 56;
            previewRowY = boardY + boardHeight + (tileSize >> 2);
            boardLeft = boardX;
            handRowY = boardY + boardHeight + (tileSize >> 2);
            setGamePhase(0);
            initialized = true;
            loadSoundGroup(0);
            gameActive = true;
        }
        sessionStarted = false;
        inGame = false;
        busyScreen = false;
        repaintPending = false;
        textInputMode = false;
        showLoading = false;
        paused = false;
        resetMenu();
        resetTiming();
        while (gameThread != null) {
            idle = false;
            while (paused) {
                try {
                    Thread.sleep(100L);
                } catch (Exception ex) {}
                if (gameThread == null) {
                    return;
                }
            }
            processKeyQueue();
            updateTiming();
            if (gameThread == null) {
                return;
            }
            if (scrollMode != 0 && (scrollMode & 1) != 0) {
                if (isKeyHeld(131087) && !isScrolling() && (currentLine > 0 || textScrollPos > 0)) {
                    scrollBy(-frameDelta * 48);
                }
                if (isKeyHeld(131089) && !isScrolling() && currentLine < wrappedLineCount - 1) {
                    scrollBy(frameDelta * 48);
                }
            }
            if (textInputMode) {
                repaintPending = true;
            } else {
                if (autoTarget) {
                    selectSprite(-1);
                    int found;
                    if ((found = findTarget(-1)) != -1) {
                        selectSprite(found);
                    }
                }
                updateRepeat();
                updateAnimation();
            }
            if (inGame) {
                if (!updateGame()) {
                    if (gameThread == null) {
                        return;
                    }
                    releaseBoard();
                    clearKeyHeld();
                    sessionStarted = false;
                    inGame = false;
                    repaintPending = false;
                    resetMenu();
                    resetTiming();
                }
            } else if (!updateMenus()) {
                if (gameThread == null) {
                    return;
                }
                repaintPending = false;
                inGame = true;
                if (!sessionStarted) {
                    lastMessage = null;
                    clearKeyHeld();
                    sessionStarted = true;
                    initBoard();
                } else if (dialogText != null) {
                    layoutText(bonusPoints, dialogFont, dialogText, dialogWidth, dialogHeight, false, dialogCentered);
                    bannerX = savedAreaX;
                    bannerY = savedAreaY;
                    bannerWidth = savedAreaW;
                    bannerHeight = savedAreaH;
                    anchorX = savedOffsetX;
                    anchorY = savedOffsetY;
                    scrollMode = savedScrollMode;
                }
                resetTiming();
            }
            if (gameThread == null) {
                return;
            }
            updateSound();
            if (repaintPending) {
                instance.requestRepaint();
                do {
                    keyEventPending = false;
                    try {
                        Thread.yield();
                    } catch (Exception ex) {}
                } while (!paintDone || keyEventPending);
                repaintPending = false;
            } else {
                if (gameThread == null) {
                    return;
                }
                try {
                    Thread.yield();
                } catch (Exception ex) {}
            }
            // outside a game, an idle loop waits for input
            if (!inGame & idle & lastWaitTime + 10000 < (int) System.currentTimeMillis()) {
                synchronized (inputLock) {
                    try {
                        inputLock.wait(10000L);
                    } catch (Exception ex) {
                        lastWaitTime = (int) System.currentTimeMillis();
                    }
                }
            }
        }
    }

    public static void shutdown() {
        gameThread = null;
        stopSound();
        freeResources();
    }

    private static void exitApp() {
        midlet.destroyApp(false);
    }

    private static void freeResources() {
        closeResourceStream();
        clearScores();
    }

    private static void leaveGame() {
        stopSound();
        inGame = false;
        resetMenu();
    }

    /**
     * 初始化游戏逻辑
     */
    private static void resetMenu() {
        if (firstRun) {
            loadSpriteSet(1); // 界面素材
            loadStrings(1);  // 文本数据
            options[0] = 0;
            checkActionAllowed(9);
            return;
        }

        // 正常游戏流程初始化
        leavingMenus = false;
        menuDepth = -1;

        if (sessionStarted) {
            if (tutorialMenu != -1) {
                pushMenu(tutorialMenu);
                tutorialMenu = -1;
            } else {
                pushMenu(2);
            }
            stopSound();
            return;
        }

        // 加载主界面资源
        loadSpriteSet(2);
        loadStrings(2);

        if (!menuActive) {
            try {
                String url;
                if ((url = midlet.getAppProperty("X-Mrg-GMG-URL")) == null || url.equals("")) {
                    shortTable[1822] = 2;
                }
            } catch (Exception ex) {
                shortTable[1822] = 2;
            }

            int earthIndex = 28;
            int earthTwinIndex = 16;

            int earthTwinRowId = findIndexOf(0, earthIndex);
            short menuBase = shortTable[1733];
            short earthTwinId = shortTable[1621 + (menuBase + 4 + earthTwinRowId)];

            int targetIndex = findIndexOf(0, earthTwinId);

            // 在第 targetIndex 项处插入菜单项，其后各项后移一位
            int count = shortTable[1621 + (menuBase + 2)]; // 总行数
            // 从最后一行往前遍历对齐
            for (int i = count - 1; i > targetIndex; i--) {
                shortTable[1621 + (menuBase + i + 3)] = shortTable[1621 + (menuBase + i + 2)];
            }
            shortTable[1621 + (menuBase + targetIndex + 3)] = (short) earthTwinIndex;

            if (!menuActive) {
                carriedScore = 0;
                bonusActive = false;
                pendingMenuRoute = -1;
                timeLimit = 3000;
                menuReady = true;
                loadProgress();
                carouselTarget = 0;
                carouselShown = 0;
                carouselIndex = 0;
                animTimer = 0;
                animDirection = 0;
                skipCarouselIntro = false;
                animState = -1;
                animPhase = 0;
                selectedChapter = saveData[0];
                selectedLevel = 0;
                selectedTrophy = 0;
                animSpan = 0;
                savedState = 0;
                levelComplete = false;
                chapterUnlockPending = false;
                unlockAnimTime = 0;

                if (!splashMusicStarted) {
                    if (options[0] != 0) {
                        if (!menuMusicPlaying) {
                            playSound(4, 200, 0);
                            menuMusicPlaying = true;
                        }
                    } else {
                        menuMusicPlaying = false;
                    }
                }
                achievementFlags = new int[57];
                for (int i = 0; i < 57; i++) {
                    achievementFlags[i] = 0;
                }

                if (thumbTable == null) {
                    thumbTable = readIntChunk(0, 62, 40, null);
                }
                menuActive = true;
            }
        }

        // 切换到主菜单
        pushMenu(0);
        if (pendingStartMenu != -1) {
            pushMenu(pendingStartMenu);
            pendingStartMenu = -1;
        }
    }

    /**
     * 更新逻辑层
     */
    private static boolean updateMenus() {
        if (firstRun) {
            // 启动画面：首次进入时按设置播放音乐
            if (!splashDone && !confirmDialogOpen) {
                splashTimer = 0;
                if (options[0] != 0) {
                    playSound(4, 200, 0);
                    splashMusicStarted = true;
                    menuMusicPlaying = true;
                }
                splashDone = true;
            }

            repaintPending = true;
            return true;
        }

        if (leavingMenus) {
            return false;
        }

        // 自动滚动逻辑
        while (startRow > currentRow) startRow--;
        while (startRow + maxVisibleRows <= currentRow) startRow++;

        updateScroll();

        repaintPending = true;
        return true;
    }

    private static boolean checkActionAllowed(int actionId) {
        short val = shortTable[1756 + ((actionId << 2) + 1)];

        if (!confirmDialogOpen && val == 1) {
            confirmDialogOpen = true;
            selectedAction = actionId;
            savedSelection = scrollMode;

            if (actionId == 24) {
                confirmText = strings[80];
            } else if (actionId == 30) {
                confirmText = strings[77];
            } else {
                confirmText = null;
            }

            if (confirmText == null) {
                confirmText = replacePlaceholder(strings[4], strings[shortTable[1756 + ((actionId << 2) + 3)]], 1);
            }

            String text = new StringBuffer().append((char) 22).append(confirmText).toString();
            layoutTextBox(4, text, 25, getMenuTop(), 126, 187 - getMenuTop(), 0, 0, 0xF, false);
            setScrollMode(-1, false);
            currentLine = 0;
            return false;
        }
        return true;
    }

    /**
     * 根据键码执行菜单动作
     */
    private static void runAction(int actionId, int mode) {
        int actionType = shortTable[1756 + (actionId << 2)];
        int targetId = shortTable[1756 + ((actionId << 2) + 1)];

        if (mode == 1 && actionId == 16) {
            openMoreGamesUrl();
        }
        if (actionType == 1 && mode == 1) {
            pushMenu(targetId);
        }
        if (actionType == 4 && mode == 1) {
            options[targetId] = (byte) (1 - options[targetId]);
            writeOptions();
            if (targetId == 0) stopSound();
            if (targetId == 1 && options[1] != 0) {
                vibrate(200);
            }
            applyOptions(targetId);
        }
        if (actionType == 5) {
            if (mode == 1) adjustVolume(targetId, 100);
            if (mode == 2) adjustVolume(targetId, 1);
            if (mode == 3) adjustVolume(targetId, -1);
            if (targetId == 0 && options[targetId] == 0) stopSound();
            writeOptions();
            applyOptions(targetId);
        }
        if (actionType == 2 && mode == 1 && checkActionAllowed(actionId)) {
            int exitTotTop = actionId;
            if (actionId == 11) leavingMenus = true;
            if (exitTotTop == 5) exitApp();
            if (exitTotTop == 13) popMenu();
            if (exitTotTop == 14) {
                if (selectedAction != -1) {
                    runAction(selectedAction, 1);
                    confirmDialogOpen = false;
                    setScrollMode(savedSelection, false);
                } else {
                    confirmDialogOpen = false;
                }
            }
            if (exitTotTop == 15) {
                confirmDialogOpen = false;
                if (selectedAction != -1) {
                    setScrollMode(savedSelection, false);
                }
            }
            if (exitTotTop == 7) {
                int savedParam = currentSlot;
                for (int i = 0; i < 5; i++) {
                    resetScores(i);
                }
                currentSlot = savedParam;
                savedState = 0;
                deleteRecordStore("savegame");
                deleteRecordStore("defaultname");
                resetProgress();
                saveProgress();
                selectedChapter = 0;
                selectedLevel = 0;
            }
            if (exitTotTop == 9) {
                options[2] = defaultVolume;
                if (options[2] == 0) {
                    options[2] = 64;
                }
                options[0] = 1;
                setVolume(options[2]);
            }
        }
        if (actionType == 3 && mode == 1 && checkActionAllowed(actionId)) {
            performMenuAction(actionId);
        }
    }

    private static void handleKey(int keyStatus) {
        if (leavingMenus) {
            return;
        }
        if (confirmDialogOpen) {
            if (matchesKey(keyStatus, 196627)) {
                runAction(14, 1);
            }
            if (matchesKey(keyStatus, 131094)) {
                runAction(15, 1);
            }
            if (matchesKey(keyStatus, 131087) && --currentLine < 0) {
                currentLine = 0;
            }
            if (matchesKey(keyStatus, 131089) && ++currentLine >= wrappedLineCount - 1) {
                currentLine = wrappedLineCount - 1;
            }
            return;
        }
        if (firstRun) {
            if (splashDone && matchesKey(keyStatus, 262171)) {
                firstRun = false;
                resetMenu();
                clearKeyHeld();
            }
            return;
        }
        switch (menuType) {
            case 0:
            case 5: {
                int dir = 0;
                if (matchesKey(keyStatus, 131087)) {
                    dir = -1;
                }
                if (matchesKey(keyStatus, 131089)) {
                    dir = 1;
                }
                while (dir != 0) {
                    rowChanged = true;
                    rowChangeTime = currentTime;
                    currentRow += dir;
                    if (currentRow < 0) {
                        currentRow = endRow - 1;
                    }
                    if (currentRow >= endRow) {
                        currentRow = 0;
                    }
                    if (shortTable[1756 + ((menuItemIds[currentRow] << 2) + 2)] == 0) {
                        dir = 0;
                    }
                }
                int keyCode = menuItemIds[currentRow];
                if (matchesKey(keyStatus, 196627) || matchesKey(keyStatus, 131103) || matchesKey(keyStatus, 131105)) {
                    int mode = 1;
                    if (!matchesKey(keyStatus, 196627)) {
                        if (matchesKey(keyStatus, 131103)) {
                            mode = 2;
                        } else if (matchesKey(keyStatus, 131105)) {
                            mode = 3;
                        }
                    }
                    runAction(keyCode, mode);
                }
                break;
            }
            case 1: {
                int menuId = menuActive && menuDepth >= 0 ? menuStack[menuDepth] : 0;
                boolean handled;
                if (menuId == 6) {
                    if (matchesKey(keyStatus, 131089)) {
                        if (currentLine < wrappedLineCount - 1) {
                            scrollTextLine(2);
                        }
                    } else if (matchesKey(keyStatus, 131087)) {
                        if (currentLine > 0 || textScrollPos > 0) {
                            scrollTextLine(4);
                        }
                    } else if (matchesKey(keyStatus, 131094)) {
                        popMenu();
                    } else if (matchesKey(keyStatus, 196627)) {
                        if (menuId == 6) {
                            openMoreGamesUrl();
                        } else {
                            exitApp();
                        }
                    }
                    handled = true;
                } else {
                    handled = false;
                }
                if (handled) {
                    return;
                }
                break;
            }
            case 2:
                if (menuDepth >= 0) {
                    int ropId = menuStack[menuDepth];
                    if (!chapterUnlockPending) {
                        boolean leftPressed = matchesKey(keyStatus, 131076);
                        boolean rightPressed = matchesKey(keyStatus, 131078);
                        switch (ropId) {
                            case 12:
                                if (handleMenuNavigation(leftPressed, rightPressed)) {
                                    selectedChapter = carouselIndex;
                                }
                                if (matchesKey(keyStatus, 131094)) {
                                    popMenu();
                                }
                                break;
                            case 19:
                                if (matchesKey(keyStatus, 44) || matchesKey(keyStatus, 131083)) {
                                    if (saveData[0] >= carouselShown) {
                                        playSound(1, 1, 1);
                                        selectedChapter = carouselShown;
                                        pushMenu(20);
                                    }
                                }
                                if (handleMenuNavigation(leftPressed, rightPressed)) {
                                    selectedChapter = carouselIndex;
                                }
                                if (matchesKey(keyStatus, 131094)) {
                                    popMenu();
                                }
                                break;
                            case 20:
                                if (matchesKey(keyStatus, 44) || matchesKey(keyStatus, 131083)) {
                                    if (findPendingMessage() != -1) {
                                        clearMessageFlags();
                                        setScrollMode(0, true);
                                    } else {
                                        playSound(1, 1, 1);
                                        resetScene();
                                        startNewGame(selectedChapter, selectedLevel);
                                    }
                                }
                                if (matchesKey(keyStatus, 131094) && findPendingMessage() == -1) {
                                    selectedLevel = 0;
                                    skipCarouselIntro = true;
                                    popMenu();
                                }
                                if (matchesKey(keyStatus, 131078) && findPendingMessage() == -1) {
                                    playSound(1, 1, 1);
                                    if (isLevelUnlocked(selectedChapter, selectedLevel) && ++selectedLevel > 7) {
                                        selectedLevel = 7;
                                    }
                                }
                                if (matchesKey(keyStatus, 131076) && findPendingMessage() == -1) {
                                    playSound(1, 1, 1);
                                    if (--selectedLevel < 0) {
                                        selectedLevel = 0;
                                    }
                                }
                                if (matchesKey(keyStatus, 131072) && findPendingMessage() == -1) {
                                    playSound(1, 1, 1);
                                    if (selectedLevel > 3) {
                                        selectedLevel -= 4;
                                    }
                                }
                                if (matchesKey(keyStatus, 131074) && findPendingMessage() == -1) {
                                    playSound(1, 1, 1);
                                    if (isLevelUnlocked(selectedChapter, selectedLevel + 3) && selectedLevel < 4) {
                                        selectedLevel += 4;
                                    }
                                }
                                break;
                            case 21:
                                if (handleMenuNavigation(leftPressed, rightPressed)) {
                                    selectedTrophy = carouselIndex;
                                    showItemCountPopup();
                                }
                                if (matchesKey(keyStatus, 131094)) {
                                    popMenu();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
                if (matchesKey(keyStatus, 131087) || matchesKey(keyStatus, 131089)) {
                    rowChanged = true;
                    rowChangeTime = currentTime;
                }
                return;
            default:
                break;
        }
        if (matchesKey(keyStatus, 131094)) {
            if (menuDepth == 0) {
                if (sessionStarted) {
                    runAction(11, 1);
                } else {
                    runAction(5, 1);
                }
            } else {
                runAction(13, 1);
            }
        }
    }

    private static void refreshMenu() {
        int menuId = menuStack[menuDepth];
        short base = shortTable[menuId + 1733];
        int rawType = shortTable[1621 + base];

        // 最高位是标志位，去掉后为菜单类型
        menuType = (short) (rawType & -32769);

        menuTitleId = shortTable[1621 + (base + 1)];
        endRow = 0;
        startRow = 0;
        setScrollMode(0, false);

        int stepHeight = getFontHeight(4);
        if (menuType == 5) {
            stepHeight = 21;
        }

        maxVisibleRows = (187 - getMenuTop()) / stepHeight;

        while (startRow > currentRow) {
            startRow--;
        }
        while (startRow + maxVisibleRows <= currentRow) {
            startRow++;
        }

        switch (menuType) {
            case 5: maxVisibleRows = (187 - getMenuTop()) / 21; break;
            default: maxVisibleRows = (187 - getMenuTop()) / getFontHeight(4); break;
        }

        if (menuType != 0 && menuType != 5) {
            if (menuType == 1) {
                String title = "";
                short contentType = shortTable[1621 + (base + 2)];
                short contentRes = shortTable[1621 + (base + 3)];

                switch (contentType) {
                    case 1:
                        title = strings[contentRes];
                        if (menuId == 3) {
                            title = new StringBuffer().append(title).append("\n\n").append(strings[70]).toString();
                        }
                        break;
                    case 2:
                        if (contentRes < 256) {
                            title = exportScores(contentRes);
                        }
                        break;
                    case 3:
                        if (contentRes < 256) {
                            if (contentRes == 91) {
                                String[] strs = {(new StringBuffer()).append("").append(savedStats[14]).toString(),
                                        (new StringBuffer()).append("").append(savedStats[15]).toString(),
                                        (new StringBuffer()).append("").append(savedStats[16]).toString(),
                                        (new StringBuffer()).append("").append(savedStats[17]).toString()};
                                title = replacePlaceholders(strings[91], strs);
                                break;
                            }
                            title = "";
                        }
                        break;
                    default:
                        break;
                }

                layoutTextBox(4, title, 25, getMenuTop(), 126, 187 - getMenuTop(), 0, 0, 0xF, false);
                setScrollMode(-1, false); // 取消所有选标
                endRow++;
            }
        } else {
            int firstIndex = -1;
            for (int i = 3; i < shortTable[1621 + (base + 2)] + 3; i++) {
                short v;
                if ((v = shortTable[1621 + (base + i)]) != -1 && shortTable[1756 + ((v << 2) + 2)] != 2) {
                    menuItemIds[endRow] = v;
                    if (firstIndex == -1 && shortTable[1756 + ((v << 2) + 2)] == 0) {
                        firstIndex = endRow;
                    }
                    endRow++;
                }
            }
            if (shortTable[1756 + ((menuItemIds[currentRow] << 2) + 2)] != 0 && firstIndex > -1) {
                currentRow = firstIndex;
            }
        }
        onMenuEnter(menuId);
        updateScroll();
    }

    // --- 菜单栈操作 ---
    private static void pushMenu(int menuId) {
        if (menuDepth >= 0) savedMenuRows[menuDepth] = currentRow;
        menuDepth++;
        menuStack[menuDepth] = menuId;
        currentRow = 0;
        refreshMenu();
    }

    private static void popMenu() {
        menuDepth--;
        currentRow = savedMenuRows[menuDepth];
        refreshMenu();
    }

    // --- 内部辅助方法 ---
    private static int findIndexOf(int i, int ropId) {
        int base = shortTable[i + 1733];
        int count = shortTable[1621 + base + 2];
        for (int j = 0; j < count; j++) {
            if (shortTable[1621 + base + 3 + j] == ropId) {
                return j;
            }
        }

        return -1;
    }

    // 计算当前菜单各行文字的最大宽度
    private static int measureMenuWidth() {
        if (menuType != 0 && menuType != 5)
            return 0;
        int j = currentRow;
        int mPeak = 0;
        for (int i = 0; i < endRow; i++) {
            currentRow = i;
            int offset = menuItemIds[currentRow] << 2;
            short targetId = shortTable[1756 + (offset + 1)];
            StringBuffer buffer = new StringBuffer();
            buffer.append(strings[shortTable[1756 + (offset + 3)]]);
            int width;
            if (shortTable[offset + 1756] == 4) {
                buffer.append(" : ");
                buffer.append(options[targetId] != 0 ? strings[10] : strings[11]);
                width = measureText(4, buffer.toString());
            } else if (shortTable[offset + 1756] == 5) {
                buffer.append(" : ");
                int textWidth = measureText(4, buffer.toString()) + 56 + 2 + 2;
                int knobSize;
                if (((knobSize = getFontHeight(4) >> 1) & 1) == 0) {
                    knobSize++;
                }
                width = textWidth + knobSize * 2;
            } else {
                width = measureText(4, buffer.toString());
            }
            if (width > mPeak) {
                mPeak = width;
            }
        }
        currentRow = j;
        return mPeak;
    }

    // --- 检查服务器地址并打开 ---
    private static void openMoreGamesUrl() {
        if (openUrl(midlet.getAppProperty("X-Mrg-GMG-URL"))) {
            exitApp();
        }
    }

    private static void updateScroll() {
        if (menuType == 0 || menuType == 5) {
            getFontHeight(4);
            getMenuTop();
        }
    }

    private static void drawWhenVisible(boolean leftOnly, boolean rightOnly) {
        if (!showLoading) {
            drawArrows(leftOnly, rightOnly);
        }
    }

    // --- UI 渲染辅助函数 ---
    private static void drawScrollBar(int current, int remainder, int total) {
        bufferGraphics.setColor(6974058);

        final int BAR_HEIGHT = 187 - getMenuTop() - 7;
        final int X_POS = 168;

        int posY = getMenuTop();

        int barSize = BAR_HEIGHT * current / total;
        int extra = (BAR_HEIGHT * remainder % total == 0) ? 0 : 1;
        int barTot = BAR_HEIGHT * remainder / total + extra;

        int circleTopY = posY + barSize;
        bufferGraphics.fillArc(X_POS, circleTopY, 7, 7, 0, 360);

        int circleBottomY = circleTopY + barTot;
        bufferGraphics.fillArc(X_POS, circleBottomY, 7, 7, 0, 360);

        bufferGraphics.fillRect(X_POS, circleTopY + 3, 7, barTot);
    }

    // 将软键文字编号映射为图标帧，无对应图标时返回 -1
    private static int mapSoftKey(int keyCode) {
        if (!isAllowedAction) return -1;

        int returnCode;

        switch (keyCode) {
            case 2:
            case 5:
            case 7:
            case 67:
                returnCode = 41;
                break;
            case 3:
            case 11:
                returnCode = 42;
                break;
            case 6:
            case 8:
            case 9:
                returnCode = 40;
                break;
            case 38:
                returnCode = 43;
                break;
            case 126:
                returnCode = 44;
                break;
            default:
                returnCode = -1;
                break;
        }

        if (returnCode != -1) {
            return returnCode;
        } else {
            return -1;
        }
    }

    private static void drawSoftKeys(int lastKey, int keyCode) {
        if (showLoading) return;

        int leftId = -1;
        int rightId = -1;

        // 1. 尝试解码可视化的软键码
        if (lastKey != -1 && (lastKey >> 16) != 0) {
            leftId = (lastKey >> 16) - 1;
        }
        if (keyCode != -1 && (keyCode >> 16) != 0) {
            rightId = (keyCode >> 16) - 1;
        }

        // 2. 尝试映射功能键
        if (leftId == -1) {
            leftId = mapSoftKey(lastKey & 0xFFFF);
        }
        if (rightId == -1) {
            rightId = mapSoftKey(keyCode & 0xFFFF);
        }

        // 3. 绘制软键按钮
        if (leftId != -1) {
            drawFrame(leftId, 2, 218, Graphics.BOTTOM | Graphics.LEFT, 0);
            lastKey = -1; // 标记已画，防止下面重复画文本
        }
        if (rightId != -1) {
            drawFrame(rightId, 174, 218, Graphics.BOTTOM | Graphics.RIGHT, 0);
            keyCode = -1;
        }

        // 4. 绘制软键文本
        bufferGraphics.setColor(11184810);

        if (lastKey != -1) {
            drawAnchoredText(4, strings[lastKey], 2, 219, Graphics.BOTTOM | Graphics.LEFT);
        }
        if (keyCode != -1) {
            drawAnchoredText(4, strings[keyCode], 174, 219, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    // 绘制菜单标题文字
    private static void drawLabel() {
        bufferGraphics.setColor(16501760);
        drawAnchoredText(5, strings[menuTitleId], 88, 6, Graphics.HCENTER | Graphics.TOP);
    }

    private static void drawBackdrop() {
        bufferGraphics.setColor(0);
        bufferGraphics.fillRect(0, 0, C_SCREEN_WIDTH, C_SCREEN_HEIGHT);
    }

    private static void paintMenu() {
        setClipRect(0, 0, C_SCREEN_WIDTH, C_SCREEN_HEIGHT);
        if (confirmDialogOpen) {
            renderScene();
            int textY = anchorY;
            bufferGraphics.setColor(COLOR_WHITE);
            paintText(4, anchorX, textY, textScrollPos >> 10);
            drawWhenVisible(currentLine > 0 || textScrollPos > 0, currentLine < wrappedLineCount - 1);
            drawSoftKeys(2, 3);
            return;
        }
        if (firstRun) {
            introTicks += frameDelta;
            int frame = 0;
            if (introTicks > 2000) {
                frame++;
            }
            if (introTicks > 4000) {
                instance.keyPressed(shortTable[19] - 50);
            } else {
                drawBackdrop();
                drawFrame(frame + 508, 88, 110, Graphics.HCENTER | Graphics.VCENTER, 0);
            }
            drawSoftKeys(67, -1);
            return;
        }
        drawing = true;
        renderScene();
        int rowY = getMenuTop();
        drawLabel();
        int leftKey = -1;
        int rightKey;
        if (menuDepth > 0) {
            rightKey = 6;
        } else if (sessionStarted) {
            rightKey = 9;
        } else {
            rightKey = 8;
        }
        switch (menuType) {
            case 0:
                for (int row = startRow; row < endRow && row - startRow < maxVisibleRows; row++) {
                    // Each menu entry holds four values: type, option index, state and text id
                    int entry = menuItemIds[row] << 2;
                    short type = shortTable[entry + 1756];
                    short option = shortTable[1756 + (entry + 1)];
                    short state = shortTable[1756 + (entry + 2)];
                    String label = strings[shortTable[1756 + (entry + 3)]];
                    int color = COLOR_WHITE;
                    if (type == 4) {
                        String prefix = label + " : ";
                        if (options[option] == 1) {
                            label = prefix + strings[10];
                        } else {
                            label = prefix + strings[11];
                        }
                    }
                    int textX = 88;
                    if (type == 5) {
                        label = label + " : ";
                        int labelWidth = measureText(4, label);
                        int barX = 88 - (labelWidth + 56 >> 1) + labelWidth;
                        textX = barX - (labelWidth >> 1);
                        if (option == 0) {
                            getFontHeight(4);
                            drawStars(barX, rowY, options[2]);
                        } else {
                            getFontHeight(4);
                            drawStars(barX, rowY, options[option]);
                        }
                    }
                    if (state == 1) {
                        color = 5592405;
                    } else if (row == currentRow) {
                        color = 16711680;
                        if (type == 4) {
                            leftKey = 7;
                        } else if (type == 5) {
                            if (option == 0) {
                                leftKey = options[2] != 0 ? 11 : 10;
                            } else {
                                leftKey = options[option] != 0 ? 11 : 10;
                            }
                        } else {
                            leftKey = 5;
                        }
                    }
                    bufferGraphics.setColor(color);
                    drawAnchoredText(4, label, textX, rowY, Graphics.HCENTER | Graphics.TOP);
                    if ((type == 5 || type == 6) && row == currentRow) {
                        int labelWidth = measureText(4,
                                strings[shortTable[1756 + ((entry >> 2 << 2) + 3)]] + (type == 5 ? " : " : ""));
                        int arrowRowY = rowY;
                        int spanWidth = labelWidth + (type == 5 ? 56 : 1) + 2 + 2;
                        if (!showLoading) {
                            // Arrows on both sides of the focused entry
                            int centerY = arrowRowY + (getFontHeight(4) >> 1);
                            int halfHeight = getFontHeight(4) >> 1;
                            int halfSpan = spanWidth >> 1;
                            int leftX = 88 - halfSpan;
                            int rightX = halfSpan + 88;
                            int arrowWidth = (halfHeight & 1) != 0 ? halfHeight : halfHeight + 1;
                            boolean clamped = false;
                            if (leftX - arrowWidth < 0) {
                                leftX = arrowWidth;
                                clamped = true;
                            }
                            if (rightX + arrowWidth >= C_SCREEN_WIDTH) {
                                rightX = C_SCREEN_WIDTH - arrowWidth;
                                clamped = true;
                            }
                            if (!clamped || cursorBlink) {
                                bufferGraphics.setColor(16711680);
                                DirectUtils.getDirectGraphics(bufferGraphics)
                                        .fillTriangle(leftX - 1, centerY - halfHeight, leftX - arrowWidth, centerY,
                                        leftX - 1, centerY + halfHeight,
                                        bufferGraphics.getColor() & 0xffffff | 0xff000000);
                                DirectUtils.getDirectGraphics(bufferGraphics)
                                        .fillTriangle(rightX + 1, centerY - halfHeight, rightX + arrowWidth, centerY,
                                        rightX + 1, centerY + halfHeight,
                                        bufferGraphics.getColor() & 0xffffff | 0xff000000);
                            }
                        }
                    }
                    rowY += getFontHeight(4);
                }
                if (endRow > maxVisibleRows) {
                    drawScrollBar(startRow, maxVisibleRows, endRow);
                }
                drawSoftKeys(leftKey, rightKey);
                return;
            case 1:
                bufferGraphics.setColor(COLOR_WHITE);
                paintText(4, 25, anchorY, textScrollPos >> 10);
                if (scrollMoving) {
                    drawScrollBar(textScrollPos, 187 - getMenuTop() << 10,
                            (lineBreaks[wrappedLineCount - 1] << 10) + (187 - getMenuTop() << 10));
                    scrollMoving = false;
                }
                drawWhenVisible(currentLine > 0 || textScrollPos > 0, currentLine < wrappedLineCount - 1);
                drawSoftKeys(-1, rightKey);
                return;
            case 2:
                paintCarouselMenu(menuStack[menuDepth]);
                break;
            case 5:
                for (int row = startRow; row < endRow && row - startRow < maxVisibleRows; row++) {
                    int entry = menuItemIds[row] << 2;
                    short type = shortTable[entry + 1756];
                    short state = shortTable[1756 + (entry + 2)];
                    if (state != 1 && row == currentRow) {
                        if (type != 4 && type != 5) {
                            leftKey = 5;
                        } else {
                            leftKey = 7;
                        }
                    }
                    int item = entry >> 2;
                    int itemY = rowY;
                    int savedClipX = clipX;
                    int savedClipY = clipY;
                    int savedClipWidth = clipWidth;
                    int savedClipHeight = clipHeight;
                    String label = strings[shortTable[1756 + ((item << 2) + 3)]];
                    if (shortTable[1756 + ((item << 2) + 2)] == 1) {
                        label = strings[93];
                    }
                    if (shortTable[1756 + (item << 2)] == 4 || shortTable[1756 + (item << 2)] == 5) {
                        label = label + " : ";
                    }
                    if (shortTable[1756 + (item << 2)] == 4) {
                        if (options[shortTable[1756 + ((item << 2) + 1)]] == 1) {
                            label = label + strings[10];
                        } else {
                            label = label + strings[11];
                        }
                    }
                    int buttonWidth = measureMenuWidth();
                    int barWidth = 0;
                    if (shortTable[1756 + (item << 2)] == 5) {
                        barWidth = 56;
                    }
                    buttonWidth += 24;
                    int buttonX = 88 - (buttonWidth >> 1);
                    if (item == menuItemIds[currentRow]) {
                        int focusWidth = buttonWidth + 24;
                        int focusX = 88 - (focusWidth >> 1);
                        int focusY = itemY;
                        drawFrame(37, focusX, focusY, 0, 0);
                        fillArea(focusX + 16, focusY, focusWidth - 16 - 16, 23, 38);
                        drawFrame(39, focusX + focusWidth - 16, focusY, 0, 0);
                    } else {
                        int buttonY = itemY;
                        drawFrame(35, buttonX, buttonY + 2, 0, 0);
                        fillArea(buttonX + 11, buttonY + 2, buttonWidth - 22, 19, 36);
                        drawFrame(35, buttonX + buttonWidth - 11, buttonY + 2, 0, 4);
                    }
                    if (item == menuItemIds[currentRow]) {
                        int panelClipX = clipX;
                        int panelClipY = clipY;
                        int panelClipWidth = clipWidth;
                        int panelClipHeight = clipHeight;
                        setClipRect(0, 0, C_SCREEN_WIDTH, C_SCREEN_HEIGHT);
                        refreshMenuPanel();
                        setClipRect(panelClipX, panelClipY, panelClipWidth, panelClipHeight);
                    }
                    if (shortTable[1756 + ((item << 2) + 2)] != 1) {
                        bufferGraphics.setColor(COLOR_WHITE);
                        drawAnchoredText(4, label, 88 - (barWidth >> 1), itemY + 11 - (getFontHeight(4) >> 1), Graphics.HCENTER | Graphics.TOP);
                    } else {
                        bufferGraphics.setColor(7829367);
                        drawAnchoredText(4, strings[93], 88 - (barWidth >> 1),
                                itemY + 11 - (getFontHeight(4) >> 1), Graphics.HCENTER | Graphics.TOP);
                    }
                    if (shortTable[1756 + (item << 2)] == 5) {
                        int barX = 88 - (barWidth >> 1) + (measureText(4, label) >> 1);
                        itemY += 4;
                        drawStars(barX, itemY, options[2]);
                    }
                    setClipRect(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
                    rowY += 21;
                }
                if (endRow > maxVisibleRows) {
                    drawScrollBar(startRow, maxVisibleRows, endRow);
                }
                drawSoftKeys(leftKey, rightKey);
                return;
            default:
                break;
        }
    }

    private static void adjustVolume(int setting, int step) {
        if (setting == 0) {
            byte previous = options[2];
            if (step == 100) {
                if (options[2] > 0) {
                    options[2] = 0;
                } else {
                    options[2] = 64;
                }
            } else if (step > 0) {
                if ((options[2] += 8) > 64) {
                    options[2] = 0;
                }
            } else if ((options[2] -= 8) < 0) {
                options[2] = 64;
            }
            if (options[2] == 0) {
                options[0] = 0;
            } else {
                options[0] = 1;
            }
            if (options[2] == 0 && previous != 0 || options[2] != 0 && previous == 0) {
                applyOptions(2);
            }
            setVolume(options[2]);
        }
    }

    private static void applySpriteCommand(int cell, int lane, int phase) {
        while (true) {
            if (cell == -1) {
                return;
            }
            if (phase != 2) {
                break;
            }
            applySpriteCommand(cell, lane, 0);
            phase = 1;
        }
        switch (lane) {
            case 0:
                if (phase == 0) {
                    updateAction(cell, 1, true);
                }
                return;
            default:
                return;
        }
    }

    private static void selectIfActive(int id) {
        if (actors[id].active) {
            selectSprite(id);
        }
    }

    private static void processPendingActors(boolean force) {
        if (!focusInitialized) {
            focusInitialized = true;
            if (spriteCount > 0) {
                if (pendingSprite != -1) {
                    updateAction(pendingSprite, 9, false);
                    pendingSprite = -1;
                }
                if (selectedSprite == -1) {
                    int first;
                    if ((first = findActorIndex(0)) != -1) {
                        selectIfActive(first);
                    }
                }
            }
        }
    }

    private static int adjustedScreenX(int index) {
        int x = spriteScreenX(index);
        if (!actors[index & 0xf0ffffff].floating) {
            return x;
        }
        if (x < viewportX + (viewportWidth >> 1)) {
            return x - gapLeft;
        }
        return x + gapRight;
    }

    private static int adjustedScreenY(int index) {
        int y = spriteScreenY(index);
        if (!actors[index & 0xf0ffffff].floating) {
            return y;
        }
        if (y < viewportY + (viewportHeight >> 1)) {
            return y - gapTop;
        }
        return y + gapBottom;
    }

    // Compares how well two candidates line up with the origin along the main axis
    private static int compareSeparation(int originX, int originWidth, int firstX, int firstWidth, int secondX,
            int secondWidth, int unused, int originY, int originHeight, int firstY, int firstHeight, int secondY,
            int secondHeight) {
        int firstDx = originX + (originWidth >> 1) - (firstX + (firstWidth >> 1)) < 0
                ? -(originX + (originWidth >> 1) - (firstX + (firstWidth >> 1)))
                : originX + (originWidth >> 1) - (firstX + (firstWidth >> 1));
        int secondDx = originX + (originWidth >> 1) - (secondX + (secondWidth >> 1)) < 0
                ? -(originX + (originWidth >> 1) - (secondX + (secondWidth >> 1)))
                : originX + (originWidth >> 1) - (secondX + (secondWidth >> 1));
        int firstDy = originY + (originHeight >> 1) - (firstY + (firstHeight >> 1)) < 0
                ? -(originY + (originHeight >> 1) - (firstY + (firstHeight >> 1)))
                : originY + (originHeight >> 1) - (firstY + (firstHeight >> 1));
        int secondDy = originY + (originHeight >> 1) - (secondY + (secondHeight >> 1)) < 0
                ? -(originY + (originHeight >> 1) - (secondY + (secondHeight >> 1)))
                : originY + (originHeight >> 1) - (secondY + (secondHeight >> 1));
        int firstRatio = (firstDx << 16) / (firstDx * firstDx + firstDy * firstDy);
        int secondRatio = (secondDx << 16) / (secondDx * secondDx + secondDy * secondDy);
        if (firstRatio == secondRatio) {
            return 0;
        }
        if (firstRatio > secondRatio) {
            return -1;
        }
        return 1;
    }

    private static int pickFocusCandidate(int dx, int dy, int fromX, int fromY, int fromWidth, int fromHeight, int toX,
            int toY, int toWidth, int toHeight, int candidate, int best) {
        if (dx > 0 && toX + toWidth <= fromX + fromWidth || dx < 0 && toX >= fromX
                || dy > 0 && toY + toHeight <= fromY + fromHeight || dy < 0 && toY >= fromY
                || !actors[candidate & 0xf0ffffff].active) {
            return best;
        }
        if (best == -1) {
            return candidate;
        }
        int current = selectedSprite;
        int currentX = adjustedScreenX(current);
        int currentY = adjustedScreenY(current);
        int currentWidth = actors[current & 0xf0ffffff].width;
        int currentHeight = actors[current & 0xf0ffffff].height;
        int candidateX = adjustedScreenX(candidate);
        int candidateY = adjustedScreenY(candidate);
        int candidateWidth = actors[candidate & 0xf0ffffff].width;
        int candidateHeight = actors[candidate & 0xf0ffffff].height;
        int bestX = adjustedScreenX(best);
        int bestY = adjustedScreenY(best);
        int bestWidth = actors[best & 0xf0ffffff].width;
        int bestHeight = actors[best & 0xf0ffffff].height;
        if (ignoreHorizontal) {
            currentX = 0;
            candidateX = 0;
            bestX = 0;
            currentWidth = 1;
            candidateWidth = 1;
            bestWidth = 1;
        }
        if (dy == 0) {
            if (compareSeparation(currentX, currentWidth, candidateX, candidateWidth, bestX, bestWidth,
                    0, currentY, currentHeight, candidateY, candidateHeight, bestY, bestHeight) == -1) {
                return candidate;
            }
        } else if (dx == 0 && compareSeparation(currentY, currentHeight, candidateY, candidateHeight,
                bestY, bestHeight, 0, currentX, currentWidth, candidateX, candidateWidth, bestX, bestWidth) == -1) {
            return candidate;
        }
        return best;
    }

    private static void updateRepeat() {
        if (!isKeyHeld(repeatKey)) {
            repeatKey = 0;
            return;
        }
        int elapsed;
        // First repeat after 400 ms, then every 100 ms
        while ((elapsed = currentTime - repeatNext) > 400 && repeatCount < 1
                || elapsed > 100 && repeatCount >= 1) {
            moveSpriteFocus(repeatKey);
            if (repeatCount < 1) {
                repeatNext += 400;
            } else {
                repeatNext += 100;
            }
            repeatCount++;
        }
    }

    private static void moveSpriteFocus(int key) {
        if (!suspended && spriteCount > 0) {
            if (!inputEnabled) {
                return;
            }
            boolean hadSelection = selectedSprite != -1;
            if (focusInitialized && selectedSprite == -1) {
                selectSprite(0);
            }
            if (!focusInitialized) {
                processPendingActors(true);
                if (selectedSprite == -1) {
                    selectIfActive(0);
                }
            }
            boolean handled = false;
            if (hadSelection) {
                if (matchesKey(key, 196616)) {
                    applySpriteCommand(selectedSprite, 0, 0);
                    handled = true;
                }
                if (!handled) {
                    int dx = 0;
                    int dy = 0;
                    if (matchesKey(key, 131076) && strafeAllowed) {
                        dx--;
                    }
                    if (matchesKey(key, 131078) && strafeAllowed) {
                        dx++;
                    }
                    if (matchesKey(key, 131072)) {
                        dy--;
                    }
                    if (matchesKey(key, 131074)) {
                        dy++;
                    }
                    if (dx != 0 || dy != 0) {
                        int best = -1;
                        int fromX;
                        int fromY;
                        int fromWidth;
                        int fromHeight;
                        if (selectedSprite != -1) {
                            fromX = adjustedScreenX(selectedSprite);
                            fromY = adjustedScreenY(selectedSprite);
                            fromWidth = actors[selectedSprite].width;
                            fromHeight = actors[selectedSprite].height;
                        } else {
                            fromX = 0;
                            fromY = 0;
                            fromHeight = 1;
                            fromWidth = 1;
                        }
                        gapLeft = 0;
                        gapRight = 0;
                        gapBottom = 0;
                        gapTop = 0;
                        // Measure how far floating actors reach into the view around the panel
                        for (int index = 0; index < spriteCount; index++) {
                            if (actors[index].floating && actors[index].active) {
                                int x = spriteScreenX(index);
                                int y = spriteScreenY(index);
                                int width = actors[index].width;
                                if (y + actors[index].height > sceneTop && y < sceneBottom) {
                                    if (x < viewportX && x > sceneLeft) {
                                        int gap;
                                        if ((gap = x - sceneLeft) > gapLeft) {
                                            gapLeft = gap;
                                        }
                                    } else {
                                        int gap;
                                        if (x > viewportX + viewportWidth && x < sceneRight
                                                && (gap = sceneRight - x) > gapRight) {
                                            gapRight = gap;
                                        }
                                    }
                                }
                                if (x + width > sceneLeft && x < sceneRight) {
                                    if (y < viewportY && y > sceneTop) {
                                        int gap;
                                        if ((gap = y - sceneTop) > gapTop) {
                                            gapTop = gap;
                                        }
                                    } else {
                                        int gap;
                                        if (y > viewportY + viewportHeight && y < sceneBottom
                                                && (gap = sceneBottom - y) > gapBottom) {
                                            gapBottom = gap;
                                        }
                                    }
                                }
                            }
                        }
                        for (int index = 0; index < spriteCount; index++) {
                            if (index != selectedSprite && actors[index].movable) {
                                int toX = adjustedScreenX(index);
                                int toY = adjustedScreenY(index);
                                int toWidth = actors[index].width;
                                int toHeight = actors[index].height;
                                if (ignoreHorizontal) {
                                    best = pickFocusCandidate(0, dy, 0, fromY, 1, fromHeight, 0, toY, 1, toHeight, index,
                                            best);
                                } else {
                                    best = pickFocusCandidate(dx, dy, fromX, fromY, fromWidth, fromHeight, toX, toY,
                                            toWidth, toHeight, index, best);
                                }
                            }
                        }
                        if (best != -1) {
                            selectSprite(best & 0xf0ffffff);
                        }
                    }
                }
            }
        }
    }

    // Eased interpolation between from and to, clamped to their range
    private static int interpolate(int from, int to, int time, int duration) {
        if (time < 0) {
            return from;
        }
        if (time > duration) {
            return to;
        }
        int value;
        if ((value = (from * (duration - (time * (-(time << 8) / duration + 512) >> 8))
                + to * (time * (-(time << 8) / duration + 512) >> 8)) / duration) < (from < to ? from : to)) {
            value = from < to ? from : to;
        }
        if (value > (from > to ? from : to)) {
            value = from > to ? from : to;
        }
        return value;
    }

    private static int findActorIndex(int id) {
        for (int index = 0; index < spriteCount; index++) {
            if (actors[index].id == id) {
                return index;
            }
        }
        return -1;
    }

    private static void setSpriteActive(int actorId, boolean ready) {
        int index;
        if ((index = findActorIndex(2)) != -1) {
            actors[index].active = true;
            actors[index].dirty = true;
        }
    }

    private static void moveActor(int id, int x, int y, int width, int height) {
        int index;
        if ((index = findActorIndex(id)) == -1) {
            return;
        }
        actors[index].x = x;
        actors[index].y = y;
        actors[index].width = width;
        actors[index].height = height;
        layoutActorOrigin(actors[index]);
        computeBounds();
    }

    // Derives the top-left corner from the anchor point and alignment bits
    private static void layoutActorOrigin(ScreenItem sprite) {
        int anchor = sprite.depth;
        int flags = sprite.flags;
        int offsetX = 0;
        int offsetY = 0;
        if ((flags & 0x10) == 0) {
            if ((anchor & 8) != 0) {
                offsetX = 2;
            }
            if ((anchor & 1) != 0) {
                offsetX = 1;
            }
            if ((flags & 8) != 0) {
                offsetX = -offsetX;
            }
        } else {
            if ((anchor & 4) != 0) {
                offsetX = 1;
            }
            if ((anchor & 8) != 0) {
                offsetX = -1;
            }
        }
        if ((flags & 0x20) == 0) {
            if ((anchor & 0x20) != 0) {
                offsetY = 2;
            }
            if ((anchor & 2) != 0) {
                offsetY = 1;
            }
            if ((flags & 2) != 0) {
                offsetY = -offsetY;
            }
        } else {
            if ((anchor & 0x10) != 0) {
                offsetY = 1;
            }
            if ((anchor & 0x20) != 0) {
                offsetY = -1;
            }
        }
        sprite.x = sprite.x - (offsetX * sprite.width >> 1);
        sprite.y = sprite.y - (offsetY * sprite.height >> 1);
    }

    private static void bringToFront(int spriteId) {
        int order = Integer.MAX_VALUE;
        int index;
        if ((index = findSpriteById(spriteId)) != -1) {
            actors[index].order = order;
            if (order > actors[index].order) {
                resortDrawOrder(index);
            }
        }
    }

    private static void moveInOrder(int i) {
        int index = actorIds[i];
        int nexti;
        for (nexti = i + 1; nexti < spriteCount; nexti++) {
            if (!(actors[index].order >= actors[actorIds[nexti]].order)) {
                break;
            }
        }
        for (int j = i; j < nexti - 1; j++) {
            actorIds[j] = actorIds[j + 1];
        }
        actorIds[nexti - 1] = index;
    }

    private static void resortDrawOrder(int id) {
        for (int i = 0; i < spriteCount; i++) {
            if (actorIds[i] == id) {
                moveInOrder(i);
                return;
            }
        }
    }

    private static void computeBounds() {
        sceneLeft = Integer.MAX_VALUE;
        sceneTop = Integer.MAX_VALUE;
        sceneRight = Integer.MIN_VALUE;
        sceneBottom = Integer.MIN_VALUE;
        for (int i = 0; i < spriteCount; i++) {
            ScreenItem s = actors[i];
            int left = spriteScreenX(i);
            int top = spriteScreenY(i);
            int right = left + s.width;
            int bottom = top + s.height;
            if (left < sceneLeft) sceneLeft = left;
            if (top < sceneTop) sceneTop = top;
            if (right > sceneRight) sceneRight = right;
            if (bottom > sceneBottom) sceneBottom = bottom;
        }
    }

    private static void resetScene() {
        for (int i = 0; i < spriteCount; i++) {
            ScreenItem s = actors[i];
            if (s.paramValues != null) s.paramValues = null;
            s.label = null;
            s.actionTimes = null;
            actors[i] = null;
        }
        spriteCount = 0;
        selectedSprite = -1;
        locked = false;
        dirtyAll = true;
        if (suspended) {
            for (int i = 0; i < spriteCount; i++) {
                updateAction(i, 6, false);
            }
        }
        suspended = false;
        strafeAllowed = true;
        fadeFlag = false;
        pendingCount = 0;
        paintedOnce = false;

        scrollX = 0;
        scrollY = 0;
        scrollFromX = 0;
        scrollFromY = 0;
        viewportWidth = C_SCREEN_WIDTH;
        viewportHeight = C_SCREEN_HEIGHT;
        scrollStartTime = 0;
        viewportX = 0;
        viewportY = 0;
        margin = 0;
        scrollDuration = 400;
        autoScroll = false;
        inMenu = false;
        animationPhase = 0;
        strafeAllowed = true;
        ignoreHorizontal = false;
        sceneLeft = Integer.MAX_VALUE;
        sceneTop = Integer.MAX_VALUE;
        sceneRight = Integer.MIN_VALUE;
        sceneBottom = Integer.MIN_VALUE;
    }

    private static int findSpriteById(int id) {
        for (int i = 0; i < spriteCount; i++) {
            if (actors[i].id == id) return i;
        }
        return -1;
    }

    private static void addSprite(int id, String label, int extra, int depth, int x, int y, int width, int height) {
        ScreenItem proto;
        (proto = new ScreenItem()).type = 0;
        proto.id = id;
        proto.x = x;
        proto.y = y;
        proto.width = width;
        proto.height = height;
        proto.label = label;
        proto.scale = 1;
        proto.flags = 5;
        proto.paramValues = null;
        proto.flipped = false;
        proto.mirrored = false;
        boolean hidden = false;
        proto.baseX = proto.x;
        proto.baseY = proto.y;
        proto.depth = depth;
        layoutActorOrigin(proto);
        actors[spriteCount] = new ScreenItem();
        // one timestamp per action kind
        actors[spriteCount].actionTimes = new int[12];
        for (int j = 0; j < 12; j++) actors[spriteCount].actionTimes[j] = Integer.MIN_VALUE;
        ScreenItem dest = actors[spriteCount];
        ScreenItem src = proto;
        dest.type = src.type;
        dest.id = src.id;
        dest.slot = src.slot;
        dest.flags = src.flags;
        dest.depth = src.depth;
        dest.x = src.x;
        dest.y = src.y;
        dest.width = src.width;
        dest.height = src.height;
        dest.label = src.label;
        dest.scale = src.scale;
        dest.flipped = src.flipped;
        dest.mirrored = src.mirrored;

        if (src.paramValues == null) dest.paramValues = null;
        else {
            dest.paramValues = new int[src.paramValues.length];
            for (int j = 0; j < src.paramValues.length; j++) dest.paramValues[j] = src.paramValues[j];
        }
        actors[spriteCount].slot = spriteCount;
        actors[spriteCount].lastAction = -1;
        actors[spriteCount].active = true;
        actors[spriteCount].visible = true;
        actors[spriteCount].movable = true;
        actors[spriteCount].order = 0;

        for (int j = spriteCount - 1; j >= 0; j--) actorIds[j + 1] = actorIds[j];
        actorIds[0] = spriteCount;
        actors[spriteCount].hidden = hidden;
        if (!hidden) {
            int left = spriteScreenX(spriteCount);
            int top = spriteScreenY(spriteCount);
            int right = left + proto.width;
            int bottom = top + proto.height;
            if (left < sceneLeft) sceneLeft = left;
            if (top < sceneTop) sceneTop = top;
            if (right > sceneRight) sceneRight = right;
            if (bottom > sceneBottom) sceneBottom = bottom;
        }
        updateAction(spriteCount++, 6, false);
        moveInOrder(0);
    }

    // flag 4 anchors left, 0x10 centers, otherwise measured from the right edge;
    // bits 0x4000000 / 0x8000000 of the argument shift by four bounds widths
    private static int spriteScreenX(int id) {
        int scrW = sceneRight - sceneLeft;
        int offset = 0;
        if ((id & 0x4000000) != 0) offset = -scrW << 2;
        if ((id & 0x8000000) != 0) offset = scrW << 2;
        id = id & 0xf0ffffff;
        int width = actors[id].width;
        if ((actors[id].flags & 4) != 0) return actors[id].x + offset;
        else if ((actors[id].flags & 0x10) != 0) return 88 + actors[id].x - (width >> 1) + offset;
        else return C_SCREEN_WIDTH - actors[id].x + offset;
    }

    // flag 1 anchors top, 0x20 centers, otherwise measured from the bottom edge;
    // bits 0x1000000 / 0x2000000 of the argument shift by four bounds heights
    private static int spriteScreenY(int id) {
        int scrH = sceneBottom - sceneTop;
        int offset = 0;
        if ((id & 0x1000000) != 0) offset = -scrH << 2;
        if ((id & 0x2000000) != 0) offset = scrH << 2;
        id = id & 0xf0ffffff;
        int height = actors[id].height;
        if ((actors[id].flags & 1) != 0) return actors[id].y + offset;
        else if ((actors[id].flags & 0x20) != 0) return 110 + actors[id].y - (height >> 1) + offset;
        else return C_SCREEN_HEIGHT - actors[id].y + offset;
    }

    private static int findTarget(int from) {
        for (int index = from + 1; index < spriteCount; index++) {
            if (actors[index].active && actors[index].movable) return index;
        }
        return -1;
    }

    private static void selectSprite(int state) {
        if (state == -1 && !dirtyAll) return;
        if (selectedSprite != state) {
            updateAction(selectedSprite, 5, false);
            selectedSprite = state;
            updateAction(state, 4, false);
        }
        if (state != -1) {
            resortDrawOrder(state);
        }
    }

    private static void updateAction(int index, int action, boolean flag) {
        if (suspended || index < 0) return;
        if (!actors[index].active && action != 7) return;

        actionHandled = true;
        actors[index].lastAction = action;
        actors[index].lastTick = currentTime;

        actors[index].actionTimes[action - 1] = currentTime;

        switch (action) {
            case 1: {
                int sy;
                int found;
                if ((actors[index].scale & 1) == 0) break;
                sy = actors[index].id;
                if ((found = findSpriteById(sy)) < -1 || actors[found].active) {
                    if (sy == 0x10000000) {
                        resetScene();
                        runAction(14, 1);
                    } else if (sy == 0x10000001) {
                        resetScene();
                        runAction(15, 1);
                    } else if (sy == 0x10000002) {
                        resetScene();
                        runAction(13, 1);
                    }
                    if (chapterUnlockPending) break;
                    switch (sy) {
                        case 0:
                            switch (menuActive && menuDepth >= 0 ? menuStack[menuDepth] : 0) {
                                case 20: if (selectedLevel > 0) selectedLevel--; break;
                                case 21: if (handleMenuNavigation(true, false)) { selectedTrophy = carouselIndex; showItemCountPopup(); } break;
                                default: handleMenuNavigation(true, false); break;
                            }
                            break;
                        case 1:
                            switch (menuActive && menuDepth >= 0 ? menuStack[menuDepth] : 0) {
                                case 20: if (selectedLevel < 7) selectedLevel++; break;
                                case 21: if (handleMenuNavigation(false, true)) { selectedTrophy = carouselIndex; showItemCountPopup(); } break;
                                default: handleMenuNavigation(false, true); break;
                            }
                            break;
                        case 2:
                            switch (menuActive && menuDepth >= 0 ? menuStack[menuDepth] : 0) {
                                case 19: if (saveData[0] >= carouselShown) { playSound(1, 1, 1); selectedChapter = carouselShown; pushMenu(20); } break;
                            }
                            break;
                        default:
                            if (sy >= 3 && sy <= 10) {
                                if ((isLevelUnlocked(selectedChapter, sy - 3 - 1) || sy == 3) && findPendingMessage() == -1) {
                                    selectedLevel = sy - 3;
                                    resetScene();
                                    startNewGame(selectedChapter, selectedLevel);
                                }
                            }
                            break;
                    }
                }
                break;
            }
            case 6: return;
            case 9: case 10: break;
            default: return;
        }
    }

    private static void drawActors() {
        if (drawnThisFrame) {
            return;
        }
        drawnThisFrame = true;
        if (suspended) {
            return;
        }
        int savedClipX = clipX;
        int savedClipY = clipY;
        int savedClipWidth = clipWidth;
        int savedClipHeight = clipHeight;
        for (int index = 0; index < spriteCount; index++) {
            int actorId = actorIds[index];
            int kind = actors[actorId].id;
            // bits 24-27 are masked off before the actor slot is looked up
            int slot = actorId & 0xf0ffffff;
            int x = !actors[slot].fixed ? spriteScreenX(slot) + scrollOffsetX() : spriteScreenX(slot);
            int y = !actors[slot].fixed ? spriteScreenY(slot) + scrollOffsetY() : spriteScreenY(slot);
            int width = actors[actorId].width;
            int height = actors[actorId].height;
            if (actors[actorId].visible) {
                // actors fixed to the screen may draw over the whole display
                if (!actors[actorId].fixed) {
                    setClipRect(viewportX, viewportY, viewportWidth, viewportHeight);
                } else {
                    setClipRect(0, 0, C_SCREEN_WIDTH, C_SCREEN_HEIGHT);
                }
                switch (actors[actorId].type) {
                    case 0:
                        {
                            int style = actors[actorId].lastAction;
                            switch (kind) {
                                case 0:
                                    {
                                        boolean showFocus;
                                        switch (menuActive && menuDepth >= 0 ? menuStack[menuDepth] : 0) {
                                            case 12:
                                            case 21:
                                                showFocus = true;
                                                break;
                                            case 19:
                                                showFocus = carouselIndex > 0;
                                                break;
                                            case 20:
                                                showFocus = findPendingMessage() == -1 && selectedLevel > 0;
                                                break;
                                            default:
                                                showFocus = false;
                                                break;
                                        }
                                        if (showFocus) {
                                            int frame = 46;
                                            if (style != 6 && (style == 2 || style == 4) && animState == 2 && animPhase == 2) {
                                                frame = 45;
                                            }
                                            if (isKeyHeld(131076)) {
                                                frame = 45;
                                            }
                                            drawFrame(frame, x, y, Graphics.TOP | Graphics.LEFT, 1);
                                        }
                                        continue;
                                    }
                                case 1:
                                    if (canAdvanceMenu()) {
                                        int frame = 46;
                                        if (style != 6 && (style == 2 || style == 4) && animState == 2 && animPhase == 2) {
                                            frame = 45;
                                        }
                                        if (isKeyHeld(131078)) {
                                            frame = 45;
                                        }
                                        drawFrame(frame, x, y, Graphics.TOP | Graphics.LEFT, 6);
                                    }
                                    continue;
                                case 2:
                                    switch (menuActive && menuDepth >= 0 ? menuStack[menuDepth] : 0) {
                                        case 12:
                                            if (animState != -1) {
                                                setScrollMode(-1, true);
                                                moveTextBox(x, y);
                                                paintText(textFontId, anchorX, anchorY, textScrollPos >> 10);
                                                boolean canScrollUp = false;
                                                boolean canScrollDown = false;
                                                if (currentLine <= 0 && textScrollPos <= 0) {
                                                    hasPrev = false;
                                                } else {
                                                    canScrollUp = true;
                                                    hasPrev = true;
                                                }
                                                if (currentLine < wrappedLineCount - 1) {
                                                    canScrollDown = true;
                                                    hasNext = true;
                                                } else {
                                                    hasNext = false;
                                                }
                                                drawArrows(canScrollUp, canScrollDown);
                                            }
                                            continue;
                                        case 19:
                                            if (animState != -1) {
                                                if (saveData[0] < carouselShown) {
                                                    drawFrame(512 + carouselShown - 1, x + (width >> 1), y + height, Graphics.HCENTER | Graphics.BOTTOM, 0);
                                                } else {
                                                    drawFrame(511 + carouselShown, x + (width >> 1), y + height, Graphics.HCENTER | Graphics.BOTTOM, 0);
                                                    String label = strings[25 + carouselShown];
                                                    bufferGraphics.setColor(16685824);
                                                    drawAnchoredText(4, label, x + (width >> 1), y + (height >> 1) + 17 + (getFontHeight(4) >> 1), Graphics.HCENTER | Graphics.BOTTOM);
                                                    if (!chapterUnlockPending) {
                                                        continue;
                                                    }
                                                    if (!chapterAutoAdvanced) {
                                                        if (unlockAnimTime < 800) {
                                                            unlockAnimTime += frameDelta;
                                                            continue;
                                                        }
                                                        if (!chapterAutoAdvanced && handleMenuNavigation(false, true)) {
                                                            chapterAutoAdvanced = true;
                                                            selectedChapter = carouselIndex;
                                                            unlockAnimTime = 0;
                                                        }
                                                        continue;
                                                    }
                                                    if (carouselShown != selectedChapter) {
                                                        continue;
                                                    }
                                                    if (carouselSettled && chapterUnlockPending) {
                                                        if (!unlockBurstPlayed) {
                                                            if (unlockAnimTime >= 600) {
                                                                playEffect(5, x + (width >> 1), y + (height >> 1), 6, 10);
                                                                playEffect(5, x + (width >> 1), y + (height >> 1), 6, 10);
                                                                unlockBurstPlayed = true;
                                                            } else {
                                                                unlockAnimTime += frameDelta;
                                                            }
                                                            drawFrame(517, x + (width >> 1), y + (height >> 1), Graphics.HCENTER | Graphics.VCENTER, 0);
                                                            continue;
                                                        }
                                                        updateParticles();
                                                        drawParticles();
                                                        if (!hasActiveEffect) {
                                                            chapterUnlockPending = false;
                                                            for (int level = 0; level < 7; level++) {
                                                                savedStats[level + 22] = 0;
                                                            }
                                                            saveProgress();
                                                            pushMenu(20);
                                                        }
                                                        continue;
                                                    }
                                                }
                                                drawFrame(517, x + (width >> 1), y + (height >> 1), Graphics.HCENTER | Graphics.VCENTER, 0);
                                            }
                                            continue;
                                        case 20:
                                            {
                                                if (unlockProgressFlag(14 + carouselShown)) {
                                                    showMessage(1 + carouselShown);
                                                    achievementFlags[1 + carouselShown] = 1;
                                                    shownMessageId = 1 + carouselShown;
                                                }
                                                drawFrame(511 + carouselShown, x + (width >> 1), y + height, Graphics.HCENTER | Graphics.BOTTOM, 0);
                                                String label = strings[25 + carouselShown];
                                                bufferGraphics.setColor(16685824);
                                                drawAnchoredText(4, label, x + (width >> 1), y + (height >> 1) + (getFontHeight(4) >> 1), Graphics.HCENTER | Graphics.BOTTOM);
                                                continue;
                                            }
                                        case 21:
                                            if (animState != -1 && savedStats[carouselShown] >= getItemLimit(carouselShown)) {}
                                            continue;
                                        default:
                                            continue;
                                    }
                                case 3:
                                case 4:
                                case 5:
                                case 6:
                                case 7:
                                case 8:
                                case 9:
                                case 10:
                                    if (unlockAnimTime < 600 && kind == 10) {
                                        unlockAnimTime += frameDelta;
                                    }
                                    if (isLevelUnlocked(selectedChapter, kind - 3)) {
                                        if (canEnterLevel(selectedChapter, kind - 3)) {
                                            drawFrame(528, x + (width >> 1), y + (height >> 1), Graphics.HCENTER | Graphics.VCENTER, 0);
                                            drawParticles();
                                            boolean allEntered = true;
                                            for (int level = 0; level < 8; level++) {
                                                if (!canEnterLevel(selectedChapter, level)) {
                                                    allEntered = false;
                                                    break;
                                                }
                                            }
                                            if (allEntered && !hasActiveEffect && chapterUnlockPending && unlockAnimTime >= 600) {
                                                unlockAnimTime = 0;
                                                selectedLevel = 0;
                                                skipCarouselIntro = true;
                                                popMenu();
                                            }
                                        } else {
                                            if (unlockAnimTime >= 600) {
                                                allowSkipLevel = true;
                                                savedStats[22 + (kind - 3)] = 1;
                                                saveProgress();
                                                playEffect(1, x + (width >> 1), y + (height >> 1), 6, 6);
                                            }
                                            drawLevelTile(kind, x, y, width, height);
                                        }
                                    } else if (findPendingMessage() == -1) {
                                        if (kind - 3 != 0 && !isLevelUnlocked(selectedChapter, kind - 3 - 1)) {
                                            drawFrame(527, x + (width >> 1), y + (height >> 1), Graphics.HCENTER | Graphics.VCENTER, 0);
                                            drawFrame(535 + (kind - 3) % 4, x + (width >> 1), y + (height >> 1), Graphics.HCENTER | Graphics.VCENTER, 0);
                                            drawFrame(kind + 518 - 3, x + width - (width >> 3), y + (height >> 3), Graphics.TOP | Graphics.RIGHT, 0);
                                            drawFrame(530, x + (width >> 5), y + height - (height >> 5), Graphics.BOTTOM | Graphics.LEFT, 0);
                                        } else {
                                            drawLevelTile(kind, x, y, width, height);
                                        }
                                    }
                                    if (findPendingMessage() == -1 && kind - 3 == selectedLevel) {
                                        drawFrame(529, x + (width >> 1), y + (height >> 1), Graphics.HCENTER | Graphics.VCENTER, 0);
                                    }
                                    if (findPendingMessage() != -1 && kind == 10) {
                                        paintOverlay();
                                        updatePopup();
                                    }
                                    continue;
                                case 11:
                                    refreshMenuPanel();
                                    continue;
                                case 12:
                                    switch (menuActive && menuDepth >= 0 ? menuStack[menuDepth] : 0) {
                                        case 21:
                                            {
                                                String label;
                                                if (savedStats[carouselShown] >= getItemLimit(carouselShown)) {
                                                    label = strings[94 + carouselShown];
                                                } else {
                                                    label = strings[93];
                                                }
                                                carouselMaxIndex = 13;
                                                int textTop = 6 + getFontHeight(5) + 13 + getFontHeight(4);
                                                int labelY = textTop - 6;
                                                bufferGraphics.setColor(COLOR_WHITE);
                                                drawAnchoredText(4, label, 88, labelY, Graphics.HCENTER | Graphics.BOTTOM);
                                                setScrollMode(-1, true);
                                                moveTextBox(88 - (bannerWidth >> 1), textTop);
                                                paintText(textFontId, anchorX, anchorY, textScrollPos >> 10);
                                                boolean canScrollUp = false;
                                                boolean canScrollDown = false;
                                                if (currentLine <= 0 && textScrollPos <= 0) {
                                                    hasPrev = false;
                                                } else {
                                                    canScrollUp = true;
                                                    hasPrev = true;
                                                }
                                                if (currentLine < wrappedLineCount - 1) {
                                                    canScrollDown = true;
                                                    hasNext = true;
                                                } else {
                                                    hasNext = false;
                                                }
                                                drawArrows(canScrollUp, canScrollDown);
                                                continue;
                                            }
                                        default:
                                            continue;
                                    }
                                default:
                                    continue;
                            }
                        }
                    default:
                        break;
                }
            }
        }
        setClipRect(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
    }

    private static int scrollOffsetX() {
        return interpolate(scrollFromX, scrollX, currentTime - scrollStartTime, scrollDuration);
    }

    private static int scrollOffsetY() {
        return interpolate(scrollFromY, scrollY, currentTime - scrollStartTime, scrollDuration);
    }

    private static int clampX(int offset) {
        if (!strafeAllowed) {
            return scrollX;
        }
        int contentWidth = sceneRight - sceneLeft + 2 * margin;
        boolean pastLeft = sceneLeft - margin + offset > viewportX;
        boolean beforeRight = sceneRight + margin + offset < viewportX + viewportWidth;
        if (contentWidth < viewportWidth) {
            if (pastLeft && !beforeRight) {
                offset = viewportX + viewportWidth - margin - sceneRight - 1;
            }
            if (!pastLeft && beforeRight || !pastLeft) {
                offset = viewportX + margin - sceneLeft + 1;
            }
        } else {
            if (pastLeft && !beforeRight) {
                offset = viewportX + margin - sceneLeft;
            }
            if (!pastLeft && beforeRight) {
                offset = viewportX + viewportWidth - margin - sceneRight;
            }
        }
        return offset;
    }

    private static int clampY(int offset) {
        int contentHeight = sceneBottom - sceneTop + 2 * margin;
        boolean pastTop = sceneTop - margin + offset > viewportY;
        boolean beforeBottom = sceneBottom + margin + offset < viewportY + viewportHeight;
        if (contentHeight < viewportHeight) {
            if (pastTop && !beforeBottom) {
                offset = viewportY + viewportHeight - margin - sceneBottom - 1;
            }
            if (!pastTop && beforeBottom || !pastTop) {
                offset = viewportY + margin - sceneTop + 1;
            }
        } else {
            if (pastTop && !beforeBottom) {
                offset = viewportY + margin - sceneTop;
            }
            if (!pastTop && beforeBottom) {
                offset = viewportY + viewportHeight - margin - sceneBottom;
            }
        }
        return offset;
    }

    private static void adjustViewOffset() {
        if (!autoScroll) {
            return;
        }
        if (selectedSprite != -1 && !actors[selectedSprite].fixed) {
            int actor = selectedSprite;
            int left = spriteScreenX(actor) + scrollX;
            int top = spriteScreenY(actor) + scrollY;
            int width = actors[actor].width;
            int height = actors[actor].height;
            int shiftX = 0;
            int shiftY = 0;
            if (left + width + margin > viewportX + viewportWidth) {
                shiftX = viewportX + viewportWidth - left - width - margin;
            }
            if (top + height + margin > viewportY + viewportHeight) {
                shiftY = viewportY + viewportHeight - top - height - margin;
            }
            if (left - margin < viewportX) {
                shiftX = viewportX - left + margin;
            }
            if (top - margin < viewportY) {
                shiftY = viewportY - top + margin;
            }
            int targetX = clampX(scrollX + shiftX);
            int targetY = clampY(scrollY + shiftY);
            if (targetX != scrollX || targetY != scrollY) {
                // start a smooth scroll from the current position to the new target
                scrollDuration = 400;
                scrollFromX = scrollOffsetX();
                scrollFromY = scrollOffsetY();
                scrollX = targetX;
                scrollY = targetY;
                scrollStartTime = currentTime;
            }
        }
    }

    // scoreTableData holds five columns of ten rows: scores, shown ranks, a zero column, timestamps and tie flags;
    // scoreTableNames holds two columns: names and an empty text column
    private static int addScoreEntry(int table, String name, int score, int reservedInt1, int reservedInt2, String reservedText) {
        if (loadedScoreTable != table || scoreTableData == null) {
            loadScores(table);
        }
        int inserted = -1;
        for (int rank = 0; rank < 10; rank++) {
            if (score > scoreTableData[rank]) {
                for (int row = 8; row >= rank; row--) {
                    for (int column = 0; column < 5; column++) {
                        scoreTableData[row + 1 + column * 10] = scoreTableData[row + column * 10];
                    }
                    for (int column = 0; column < 2; column++) {
                        scoreTableNames[row + 1 + column * 10] = scoreTableNames[row + column * 10];
                    }
                }
                scoreTableData[rank] = score;
                scoreTableData[rank + 10] = rank;
                scoreTableData[rank + 20] = 0;
                scoreTableData[rank + 30] = (int) (System.currentTimeMillis() / 1000L);
                scoreTableData[rank + 40] = 0;
                scoreTableNames[rank] = name;
                scoreTableNames[rank + 10] = "";
                inserted = rank;
                break;
            }
        }
        if (inserted < 0) {
            return -1;
        }
        int shownRank = 1;
        int previousScore = -1;
        for (int row = 0; row < 10; row++) {
            if (scoreTableData[row] == previousScore && scoreTableData[row + 40] != 0) {
                scoreTableData[row + 10] = shownRank;
            } else {
                scoreTableData[row + 10] = row + 1;
                shownRank = row + 1;
                previousScore = scoreTableData[row];
            }
        }
        saveScores();
        return inserted;
    }

    private static boolean loadScores(int table) {
        if (scoreTableData == null) {
            scoreTableData = new int[50];
            scoreTableNames = new String[20];
        }
        loadedScoreTable = table;
        byte[] record;
        if ((record = readRecord(new StringBuffer().append("420").append(loadedScoreTable).toString())) != null) {
            try {
                loadBuffer = new ByteArrayInputStream(record);
                loadReader = new DataInputStream(loadBuffer);
                for (int cell = 0; cell < scoreTableData.length; cell++) {
                    scoreTableData[cell] = loadReader.readInt();
                }
                for (int cell = 0; cell < scoreTableNames.length; cell++) {
                    scoreTableNames[cell] = loadReader.readUTF();
                }
                loadBuffer = null;
                loadReader = null;
            } catch (Exception e) {
            }
            return true;
        }
        resetScores(table);
        return false;
    }

    private static boolean saveScores() {
        if (loadedScoreTable < 0) {
            return false;
        }
        boolean saved = false;
        try {
            saveBuffer = new ByteArrayOutputStream();
            saveWriter = new DataOutputStream(saveBuffer);
            for (int cell = 0; cell < scoreTableData.length; cell++) {
                saveWriter.writeInt(scoreTableData[cell]);
            }
            for (int cell = 0; cell < scoreTableNames.length; cell++) {
                saveWriter.writeUTF(scoreTableNames[cell]);
            }
            byte[] record = saveBuffer.toByteArray();
            saveBuffer = null;
            saveWriter = null;
            saved = writeRecord(new StringBuffer().append("420").append(loadedScoreTable).toString(), record);
        } catch (Exception e) {
        }
        return saved;
    }

    private static void resetScores(int table) {
        if (scoreTableData == null) {
            scoreTableData = new int[50];
            scoreTableNames = new String[20];
        }
        loadedScoreTable = table;
        for (int row = 0; row < 10; row++) {
            scoreTableData[row + 10] = row + 1;
            int score;
            switch (table) {
                case 0:
                case 1:
                case 2:
                case 3:
                    switch (row) {
                        case 0:
                            score = 500000;
                            break;
                        case 1:
                            score = 445000;
                            break;
                        case 2:
                            score = 390000;
                            break;
                        case 3:
                            score = 335000;
                            break;
                        case 4:
                            score = 300000;
                            break;
                        case 5:
                            score = 280000;
                            break;
                        case 6:
                            score = 225000;
                            break;
                        case 7:
                            score = 170000;
                            break;
                        case 8:
                            score = 115000;
                            break;
                        case 9:
                            score = 60000;
                            break;
                        default:
                            score = row;
                            break;
                    }
                    break;
                case 4:
                    switch (row) {
                        case 0:
                            score = 1100000;
                            break;
                        case 1:
                            score = 1000000;
                            break;
                        case 2:
                            score = 900000;
                            break;
                        case 3:
                            score = 800000;
                            break;
                        case 4:
                            score = 650000;
                            break;
                        case 5:
                            score = 500000;
                            break;
                        case 6:
                            score = 450000;
                            break;
                        case 7:
                            score = 300000;
                            break;
                        case 8:
                            score = 200000;
                            break;
                        case 9:
                            score = 100000;
                            break;
                        default:
                            score = row;
                            break;
                    }
                    break;
                default:
                    score = row;
                    break;
            }
            scoreTableData[row] = score;
            scoreTableData[row + 20] = 0;
            scoreTableNames[row] = "Twihard";
            scoreTableData[row + 40] = 0;
            scoreTableData[row + 30] = (int) (System.currentTimeMillis() / 1000L);
            scoreTableNames[row + 10] = "";
        }
        saveScores();
    }

    private static void clearScores() {
        if (scoreTableData != null) {
            for (int cell = 0; cell < 20; cell++) {
                scoreTableNames[cell] = null;
            }
            scoreTableData = null;
            scoreTableNames = null;
        }
    }

    private static String exportScores(int table) {
        if (loadedScoreTable != table || scoreTableData == null) {
            loadScores(table);
        }
        StringBuffer buffer = new StringBuffer();
        for (int row = 0; row < 10; row++) {
            buffer.append('\u0014');
            buffer.append(scoreTableData[row + 10]);
            buffer.append(' ');
            buffer.append(scoreTableNames[row]);
            buffer.append('\u0015');
            buffer.append(scoreTableData[row]);
        }
        return buffer.toString();
    }

    private static boolean isScrolling() {
        if (textScrollStartTime + textScrollDuration > currentTime) {
            return true;
        }
        return false;
    }

    private static void beginAnim(int target, int index) {
        textScrollOrigin = textScrollPos;
        textScrollStartTime = currentTime;
        textScrollDistance = index;
        textScrollDuration = target;
        animStep = 0;
    }

    private static void scrollBy(int step) {
        animStep += step;
        textScrollDistance = 0;
    }

    private static void clampPosition() {
        if (textScrollPos < 0) {
            textScrollPos = 0;
            return;
        }
        if (wrappedLineCount > 0 && textScrollPos > lineBreaks[wrappedLineCount - 1] << 10) {
            textScrollPos = lineBreaks[wrappedLineCount - 1] << 10;
        }
    }

    private static void updateAnimation() {
        if (boxText == null) {
            return;
        }
        if (textScrollStartTime + textScrollDuration > currentTime && textScrollDuration != 0) {
            int diff;
            int absDiff = (diff = currentTime - textScrollStartTime - (textScrollDuration >> 1)) < 0 ? -diff : diff;
            int dev;
            int eased = (dev = (textScrollDuration >> 1) - absDiff) * dev / (textScrollDuration >> 1);
            int signed = (textScrollDuration >> 1) - eased;
            if (diff < 0) {
                signed = -signed;
            }
            int pos = signed + (textScrollDuration >> 1);
            textScrollPos = textScrollOrigin + pos * textScrollDistance / textScrollDuration;
            scrollMoving = true;
            return;
        }
        if (animStep != 0) {
            textScrollTickAccum += frameDelta;
            while (textScrollTickAccum > 10) {
                textScrollOrigin = textScrollPos += animStep;
                if ((animStep = animStep * 920 >> 10) > -10 && animStep < 10) {
                    animStep = 0;
                }
                clampPosition();
                textScrollTickAccum -= 10;
            }
            scrollMoving = true;
        } else {
            textScrollPos = textScrollOrigin + textScrollDistance;
        }
        clampPosition();
        for (int i = 0; i < wrappedLineCount; i++) {
            if (lineBreaks[i] <= textScrollPos >> 10 && lineBreaks[i + 1] > textScrollPos >> 10) {
                currentLine = i;
                return;
            }
        }
    }

    
    private static void setScrollMode(int selection, boolean store) {
        if (store) {
            savedScrollMode = selection;
        }
        scrollMode = selection;
    }

    
    private static void layoutText(int bonusPointsValue, int dialogXValue, String textValue, int dialogYValue, int dialogStyleValue, boolean storeValue, boolean modalValue) {
        currentLine = 0;
        layoutLineCount = 0;
        textScrollPos = 0;
        beginAnim(0, 0);
        int startTime = (int) System.currentTimeMillis();
        layoutReady = false;
        if (storeValue) {
            bonusPoints = bonusPointsValue;
            dialogFont = dialogXValue;
            dialogWidth = dialogYValue;
            dialogHeight = dialogStyleValue;
            dialogText = textValue;
            dialogCentered = modalValue;
        }
        dialogTimer = bonusPointsValue;
        boxText = null;
        boxText = textValue;
        textViewHeight = dialogStyleValue;
        layoutCmdCount = 0;
        wrappedLineCount = 0;
        maxLineWidth = 0;
        int layoutIndex = 0;
        int charPos = 0;
        int drawX = 0;
        int lineY = 0;
        int lineHeight = 0;
        int lineCount = 0;
        int lineWidth = 0;
        int flagCount = 0;
        int baseWidth = 0;
        int lineBottom = -1;
        int flagBegin = 0;
        int flagScan = 0;
        int lastWordWidth = 0;
        int cmdScan = 0;
        int alignChanged = 0;
        int cmdAlignStart = 0;
        int lineStartWidth = 0;
        int contentWidth = 0;
        int newAlign = 0;
        int forceBreak = 0;
        int baseMax = dialogYValue;
        int charHeight = getFontHeight(dialogXValue);
        int spaceWidth = measureText(dialogXValue, " ");
        int alignState = modalValue ? 2 : 0;
        lineBreaks[0] = 0;
        lineCount = 1;
        int length = textValue.length();
        int maxWidth = dialogYValue;
        newAlign = alignState;
        while (charPos < length) {
            if ((!sessionStarted || !inGame && sessionStarted) && (int) (System.currentTimeMillis() - startTime) > 250) {
                showLoading = true;
                showBusyScreen();
                startTime = (int) System.currentTimeMillis();
            }
            char symbol = textValue.charAt(charPos);
            charPos++;
            forceBreak = 0;
            switch (symbol) {
            case '\n':
                if (lineY < lineBottom - lineHeight) {
                    lineY = lineBottom - lineHeight;
                }
                lineBottom = -1;
                forceBreak = 1;
                break;
            case '\u0013':
            case '\u0019':
            case '\u001b':
            case '\u001c':
                int cmdStart = charPos - 1;
                int cmdId = 0;
                for (; textValue.charAt(charPos) != ':'; charPos++) {
                    cmdId = cmdId * 10 + (textValue.charAt(charPos) - 48);
                }
                charPos++;
                if (symbol == '\u0019' || symbol == '\u001c') {
                    int packed;
                    int cmdWidth = (packed = getInlineIconSize(cmdId)) >> 16 & 0xffff;
                    int cmdHeight = packed & 0xffff;
                    if (symbol == '\u0019') {
                        drawX = lineWidth;
                        if ((lineWidth += cmdWidth) > maxWidth && dialogYValue >= cmdWidth) {
                            charPos = cmdStart;
                            forceBreak = 1;
                            break;
                        }
                        inlineIcons[flagCount++] = (short) cmdId;
                        inlineIcons[flagCount++] = (short) drawX;
                        inlineIcons[flagCount++] = (short) lineY;
                        inlineIcons[flagCount++] = (short) cmdHeight;
                        if (lineHeight < cmdHeight) {
                            lineHeight = cmdHeight;
                        }
                        contentWidth = lineWidth;
                        if (charPos == length) {
                            forceBreak = 1;
                        }
                    } else {
                        if (lineWidth == 0) {
                            switch (alignState) {
                            case 0:
                                drawX = 0;
                                baseWidth = cmdWidth;
                                lineWidth = cmdWidth;
                                break;
                            case 1:
                                int shift = dialogYValue - cmdWidth;
                                drawX = shift;
                                baseMax = shift;
                                maxWidth = shift;
                                break;
                            case 2:
                                drawX = (dialogYValue - cmdWidth) / 2;
                                lineHeight = cmdHeight;
                                forceBreak = 1;
                                int breakOffset = charHeight;
                                while (breakOffset < cmdHeight) {
                                    lineBreaks[lineCount] = (short) (lineY + breakOffset);
                                    lineCount++;
                                    breakOffset += charHeight;
                                }
                                break;
                            }
                            lineStartWidth = lineWidth;
                            lineBottom = lineY + cmdHeight + 2;
                            inlineIcons[flagCount++] = (short) cmdId;
                            inlineIcons[flagCount++] = (short) drawX;
                            inlineIcons[flagCount++] = (short) lineY;
                            inlineIcons[flagCount++] = (short) cmdHeight;
                            flagBegin = flagCount;
                            flagScan = flagCount;
                        } else {
                            forceBreak = 1;
                            charPos = cmdStart;
                        }
                    }
                } else if (symbol == '\u001b') {
                    layoutCmds[layoutIndex++] = (short) -(cmdId + 1 + 16383);
                } else {
                    layoutCmds[layoutIndex++] = (short) -(cmdId + 1);
                    spaceWidth = measureText(dialogXValue = fontForTextStyle(cmdId), " ");
                    charHeight = getFontHeight(dialogXValue);
                    if (lineWidth == lineStartWidth) {
                        lineHeight = charHeight;
                    }
                }
                break;
            case '\u0014':
            case '\u0015':
            case '\u0016':
                alignChanged = 1;
                newAlign = symbol - 20;
                if (modalValue && alignState == 1 && newAlign == 0 && lineWidth > lineStartWidth) {
                    forceBreak = 1;
                }
                if (alignState == 2 && newAlign != 2 && lineWidth > lineStartWidth) {
                    forceBreak = 1;
                }
                break;
            case ' ':
                if (lineWidth > lineStartWidth) {
                    lineWidth += spaceWidth;
                }
                for (; charPos < length && textValue.charAt(charPos) == ' '; charPos++) {
                }
                break;
            default:
                charPos--;
                int wordStart = charPos;
                int wordEnd = -1;
                int room = maxWidth - lineWidth;
                int wrapFlag = 0;
                int baseRoom = baseMax - baseWidth;
                for (; charPos <= length; charPos++) {
                    int ch;
                    if ((ch = charPos == length ? -1 : (int) textValue.charAt(charPos)) == 32 || ch == 10 || ch == 9 || ch >= 19 && ch <= 28 || ch == -1) {
                        int w;
                        if ((w = measureText(dialogXValue, textValue.substring(wordStart, charPos))) > room) {
                            if (wordEnd >= 0) {
                                charPos = wordEnd;
                                if (ch == 32 && w - lastWordWidth < baseRoom) {
                                    wrapFlag = 1;
                                }
                                break;
                            }
                            if (room < baseRoom && w < baseRoom) {
                                charPos = wordStart;
                                forceBreak = 1;
                                break;
                            }
                            charPos = wordStart + 1;
                            int prefixWidth;
                            int fitWidth = prefixWidth = measureText(dialogXValue, textValue.substring(wordStart, charPos));
                            for (; prefixWidth < room; prefixWidth = measureText(dialogXValue, textValue.substring(wordStart, charPos))) {
                                charPos++;
                                fitWidth = prefixWidth;
                            }
                            lastWordWidth = fitWidth;
                            if (wordStart == --charPos) {
                                if (prefixWidth < baseRoom) {
                                    forceBreak = 1;
                                    break;
                                }
                                charPos++;
                                lastWordWidth = measureText(dialogXValue, textValue.substring(wordStart, charPos));
                            }
                            break;
                        } else {
                            wordEnd = charPos;
                            lastWordWidth = w;
                            if (ch != 32) {
                                for (; textValue.charAt(charPos - 1) == ' '; charPos--) {
                                }
                                lastWordWidth = charPos > wordStart ? measureText(dialogXValue, textValue.substring(wordStart, charPos)) : 0;
                                break;
                            }
                        }
                    }
                }
                if (forceBreak != 0) {
                    break;
                }
                drawX = lineWidth;
                contentWidth = lineWidth += lastWordWidth;
                layoutCmds[layoutIndex++] = (short) wordStart;
                layoutCmds[layoutIndex++] = (short) (charPos - wordStart);
                layoutCmds[layoutIndex++] = (short) drawX;
                layoutCmds[layoutIndex++] = (short) lineY;
                layoutCmds[layoutIndex++] = (short) lastWordWidth;
                layoutCmds[layoutIndex++] = (short) charHeight;
                if (wrapFlag != 0) {
                    forceBreak = 1;
                }
                if (lineHeight < charHeight) {
                    lineHeight = charHeight;
                }
                break;
            }
            if (charPos == length) {
                forceBreak = 1;
            }
            if (alignChanged != 0 || forceBreak != 0) {
                if (maxLineWidth < lineWidth) {
                    maxLineWidth = lineWidth;
                }
                if (alignState != 0) {
                    int shift = maxWidth - contentWidth;
                    if (alignState == 2) {
                        shift = (shift + 1) / 2;
                    }
                    while (cmdAlignStart < layoutIndex) {
                        if (layoutCmds[cmdAlignStart] >= 0) {
                            layoutCmds[cmdAlignStart + 2] += shift;
                            cmdAlignStart += 6;
                        } else {
                            cmdAlignStart++;
                        }
                    }
                    for (; flagScan < flagCount; flagScan += 4) {
                        inlineIcons[flagScan + 1] += shift;
                    }
                    if (alignState == 1) {
                        maxLineWidth = maxWidth;
                        lineWidth = lineStartWidth;
                        maxWidth = lineStartWidth + shift;
                    } else if (newAlign == 1) {
                        lineWidth = contentWidth;
                    } else {
                        lineWidth = lineStartWidth;
                        maxWidth -= contentWidth;
                    }
                } else {
                    cmdAlignStart = layoutIndex;
                    flagScan = flagCount;
                }
                lineStartWidth = lineWidth;
                alignChanged = 0;
                alignState = newAlign;
            }
            if (forceBreak != 0) {
                while (cmdScan < layoutIndex) {
                    if (layoutCmds[cmdScan] >= 0) {
                        layoutCmds[cmdScan + 3] += (lineHeight - layoutCmds[cmdScan + 5]) / 2;
                        cmdScan += 6;
                    } else {
                        cmdScan++;
                    }
                }
                for (; flagBegin < flagCount; flagBegin += 4) {
                    inlineIcons[flagBegin + 2] += (lineHeight - inlineIcons[flagBegin + 3]) / 2;
                }
                lineY += lineHeight;
                lineHeight = charHeight;
                if (lineY > lineBottom) {
                    lineWidth = 0;
                    maxWidth = dialogYValue;
                    baseWidth = 0;
                    baseMax = dialogYValue;
                } else {
                    lineWidth = baseWidth;
                    maxWidth = baseMax;
                }
                lineStartWidth = lineWidth;
                contentWidth = lineWidth;
                lineBreaks[lineCount] = (short) lineY;
                lineCount++;
            }
        }
        while (lineY <= lineBottom) {
            lineY += charHeight;
            lineBreaks[lineCount] = (short) lineY;
            lineCount++;
        }
        layoutHeight = lineY;
        layoutCmdCount = layoutIndex;
        lineCmdCount = flagCount;
        layoutLineCount = lineCount;
        while (lineCount > 1) {
            lineCount--;
            if (lineBreaks[layoutLineCount - 1] - lineBreaks[lineCount - 1] > dialogStyleValue) {
                lineCount++;
                break;
            }
        }
        wrappedLineCount = lineCount;
        layoutReady = true;
        showLoading = false;
    }

    private static void paintText(int fontId, int x, int y, int scrollY) {
        if (!layoutReady) {
            return;
        }
        int color = bufferGraphics.getColor();
        int baseFontId = fontId;
        int index = 0;
        int savedClipX = clipX;
        int savedClipY = clipY;
        int savedClipW = clipWidth;
        int savedClipH = clipHeight;
        int clipRight = savedClipX + savedClipW;
        int clipBottom = savedClipY + savedClipH;
        int top;
        int bottom = (top = y - 1) + bannerHeight - (anchorY - bannerY << 1) + 2;
        int left = savedClipX < 0 ? 0 : savedClipX;
        int startY = top > savedClipY ? top : savedClipY;
        setClipRect(left, startY, (C_SCREEN_WIDTH < clipRight ? C_SCREEN_WIDTH : clipRight) - left, (bottom < clipBottom ? bottom : clipBottom) - startY);
        while (index < layoutCmdCount) {
            if (layoutCmds[index] >= 0) {
                int itemOffset;
                if ((itemOffset = layoutCmds[index + 3] - scrollY) > -layoutCmds[index + 5] && itemOffset <= textViewHeight) {
                    int itemY = itemOffset + y;
                    int itemX = x + layoutCmds[index + 2];
                    short start = layoutCmds[index];
                    drawAnchoredText(fontId, boxText.substring(start, start + layoutCmds[index + 1]), itemX, itemY, Graphics.TOP | Graphics.LEFT);
                } else if (itemOffset >= 0) {
                    break;
                }
                index += 6;
            } else {
                int cmdId;
                if ((cmdId = -layoutCmds[index] - 1) < 16383) {
                    fontId = cmdId == 0 ? baseFontId : fontForTextStyle(cmdId);
                } else {
                    cmdId -= 16383;
                    Graphics gfx = bufferGraphics;
                    int colorValue;
                    if (cmdId == 0) {
                        colorValue = color;
                    } else {
                        int colorIdx = cmdId;
                        if (cmdId == 6) {
                            colorValue = 16501760;
                        } else if (colorIdx == 5) {
                            colorValue = 15376410;
                        } else if (colorIdx != 4) {
                            if (colorIdx == 3) {
                                colorValue = 16685824;
                            } else if (colorIdx == 2) {
                                colorValue = 16501760;
                            } else {
                                colorValue = COLOR_WHITE;
                            }
                        } else {
                            colorValue = COLOR_WHITE;
                        }
                    }
                    gfx.setColor(colorValue);
                }
                index++;
            }
        }
        for (int cmd = 0; cmd < lineCmdCount; cmd += 4) {
            int itemY;
            if ((itemY = inlineIcons[cmd + 2] - scrollY) >= -inlineIcons[cmd + 3] && itemY < textViewHeight) {
                int itemX = x + inlineIcons[cmd + 1];
                int rowY = itemY + y;
                int rowX = itemX;
                
                switch (inlineIcons[cmd]) {
                case 31:
                    drawFrame(1, rowX, rowY, Graphics.TOP | Graphics.LEFT, 0);
                    break;
                case 32:
                    drawFrame(2, rowX, rowY, Graphics.TOP | Graphics.LEFT, 0);
                    break;
                case 33:
                    drawFrame(3, rowX, rowY, Graphics.TOP | Graphics.LEFT, 0);
                    break;
                case 34:
                    drawFrame(4, rowX, rowY, Graphics.TOP | Graphics.LEFT, 0);
                    break;
                case 35:
                    drawFrame(5, rowX, rowY, Graphics.TOP | Graphics.LEFT, 0);
                    break;
                case 36:
                    drawFrame(7, rowX, rowY, Graphics.TOP | Graphics.LEFT, 0);
                    break;
                case 37:
                    drawFrame(6, rowX, rowY, Graphics.TOP | Graphics.LEFT, 0);
                    break;
                case 38:
                    drawFrame(0, rowX, rowY, Graphics.TOP | Graphics.LEFT, 0);
                    break;
                case 39:
                    drawFrame(9, rowX, rowY, Graphics.TOP | Graphics.LEFT, 0);
                    break;
                case 40:
                    drawFrame(10, rowX, rowY, Graphics.TOP | Graphics.LEFT, 0);
                    break;
                case 41:
                    drawFrame(11, rowX, rowY, Graphics.TOP | Graphics.LEFT, 0);
                    break;
                case 42:
                    drawFrame(12, rowX, rowY, Graphics.TOP | Graphics.LEFT, 0);
                    break;
                case 43:
                    drawFrame(13, rowX, rowY, Graphics.TOP | Graphics.LEFT, 0);
                    break;
                case 50:
                case 51:
                case 49:
                case 48:
                case 47:
                case 46:
                case 45:
                case 44:
                    int iconColor = 0;
                    if (adventureMode) {
                        switch (chapterIndex) {
                        case 0:
                            iconColor = 14408667;
                            break;
                        case 1:
                            iconColor = 14408667;
                            break;
                        case 2:
                            iconColor = 14408667;
                            break;
                        case 3:
                            iconColor = 14408667;
                            break;
                        case 4:
                            iconColor = 14408667;
                            break;
                        case 5:
                            iconColor = 14408667;
                            break;
                        }
                    } else {
                        switch (gameMode) {
                        case 1:
                            iconColor = 14408667;
                            break;
                        case 2:
                            iconColor = 14408667;
                            break;
                        case 3:
                            iconColor = 14408667;
                            break;
                        case 4:
                            iconColor = 14408667;
                            break;
                        }
                    }
                    bufferGraphics.setColor(iconColor);
                    bufferGraphics.fillRect(bannerX, rowY + (getFontHeight(4) >> 1) - 4, bannerWidth, 4);
                    break;
                case 200:
                    drawFrame(702, rowX, rowY, Graphics.TOP | Graphics.LEFT, 0);
                    drawFrame(702, rowX + 1 + 19, rowY, Graphics.TOP | Graphics.LEFT, 0);
                    drawFrame(702, rowX + 2 + 38, rowY, Graphics.TOP | Graphics.LEFT, 0);
                }
            } else if (itemY >= 0) {
                break;
            }
        }
        setClipRect(savedClipX, savedClipY, savedClipW, savedClipH);
        bufferGraphics.setColor(color);
    }

    private static void layoutTextBox(int slot, String text, int x, int y, int width, int height, int padX, int padY, int anchorFlags, boolean store) {
        boolean storeCopy = store;
        int heightCopy = height;
        int widthCopy = width;
        String textCopy = text;
        int fontKey = 4;
        layoutText(-1, fontKey, textCopy, widthCopy - 2, heightCopy, storeCopy, true);
        if ((linesPerPage = heightCopy / getFontHeight(fontKey)) < 1) {
            linesPerPage = 1;
        }
        dialogPageCount = 1;
        for (int line = 1; line < layoutLineCount; line++) {
            if (lineBreaks[line] - lineBreaks[currentLine] >= textViewHeight) {
                currentLine = line - 1;
                dialogPageCount++;
            }
        }
        lastScrollLine = wrappedLineCount - 1;
        bannerX = x;
        bannerY = y;
        bannerWidth = width;
        bannerHeight = height;
        anchorX = bannerX;
        anchorY = bannerY;
        int textHeight;
        if ((textHeight = layoutHeight) < bannerHeight) {
            anchorY += bannerHeight - textHeight >> 1;
        }
        if (anchorFlags != 0) {
            if (dialogPageCount == 1) {
                int extra = heightCopy - textHeight;
                if ((anchorFlags & 4) != 0 && (anchorFlags & 8) != 0) {
                    bannerY += extra >> 1;
                    bannerHeight -= extra;
                } else if ((anchorFlags & 4) != 0) {
                    bannerY = anchorY = bannerY + bannerHeight - textHeight;
                    bannerHeight = textHeight;
                } else if ((anchorFlags & 8) != 0) {
                    anchorY = bannerY;
                    bannerHeight = textHeight;
                }
            }
            int extraW = width - maxLineWidth;
            if ((anchorFlags & 1) != 0 && (anchorFlags & 2) != 0) {
                bannerX += extraW >> 1;
                bannerWidth -= extraW;
            } else if ((anchorFlags & 1) != 0) {
                bannerX += extraW >> 1;
                bannerWidth -= extraW >> 1;
            } else if ((anchorFlags & 2) != 0) {
                bannerWidth -= extraW >> 1;
            }
        }
        bannerX = bannerX;
        bannerY = bannerY;
        bannerWidth = bannerWidth;
        bannerHeight = bannerHeight;
        textFontId = 4;
        currentLine = 0;
        if (store) {
            savedAreaX = bannerX;
            savedAreaY = bannerY;
            savedAreaW = bannerWidth;
            savedAreaH = bannerHeight;
            savedOffsetX = anchorX;
            savedOffsetY = anchorY;
        }
    }

    private static boolean scrollTextLine(int direction) {
        if (direction == 4 && (textScrollPos & 0x3ff) != 0 && !isScrolling()) {
            beginAnim(250, -(textScrollPos - (lineBreaks[currentLine] << 10)));
            return true;
        }
        if (direction == 2 && ++currentLine > lastScrollLine) {
            currentLine = lastScrollLine;
            return false;
        }
        if (direction == 4 && --currentLine < 0) {
            currentLine = 0;
            return false;
        }
        beginAnim(250, (lineBreaks[currentLine] << 10) - textScrollPos);
        return true;
    }

    private static void moveTextBox(int newX, int newY) {
        int dx = newX - anchorX;
        int dy = newY - anchorY;
        anchorX = newX;
        anchorY = newY;
        bannerX += dx;
        bannerY += dy;
    }

    private static String promptText(String text, String levelName, int padX, int padY) {
        inputTitle = text;
        charTable = readChunk(0, 0, 51, null);
        charStarts = readChunk(0, 51, 11, null);
        maxInputLength = 8;
        if (levelName == null) {
            inputText = "";
        } else {
            inputText = levelName;
        }
        charCycleIndex = 0;
        textInputMode = true;
        textInputDone = false;
        lastCharKey = -1;
        lastCharTime = currentTime;
        boolean savedInGame = inGame;
        inGame = false;
        clearKeyHeld();
        repaintPending = true;
        while (!textInputDone && gameThread != null) {
            while (paused) {
                try {
                    Thread.sleep(100L);
                } catch (Exception e1) {
                }
                if (gameThread == null) {
                    break;
                }
            }
            updateTiming();
            processKeyQueue();
            if (gameThread == null) {
                break;
            }
            do {
                instance.requestRepaint();
                keyEventPending = false;
                try {
                    Thread.yield();
                } catch (Exception e1) {
                }
            } while (!paintDone || keyEventPending);
            repaintPending = false;
        }
        charTable = null;
        charStarts = null;
        textInputMode = false;
        inGame = savedInGame;
        return inputText;
    }

    private static int indexOfChar(int fontIndex, char target) {
        for (int index = 0; index < shortTable[49 + (fontIndex + 1 - 3)] - shortTable[49 + (fontIndex - 3)]; index++) {
            if (shortTable[53 + (shortTable[49 + (fontIndex - 3)] + index)] == target) {
                return index;
            }
        }
        return 0;
    }

    private static void resetEffects() {
        for (int e = 0; e < 30; e++) {
            effects[e].active = false;
            effects[e].count = 0;
            effects[e].index = 0;
            for (int p = 0; p < 60; p++) {
                effects[e].particles[p].life = 0;
            }
        }
    }

   private static boolean trySpawnEffect(int kind, int x, int y, int extra, int count) {
      for(int index = 0; index < 30; ++index) {
         if (!effects[index].active) {
            initEmitter(index, kind, x, y, extra, count, false);
            return true;
         }
      }

      return false;
   }

   private static void initEmitter(int index, int kind, int x, int y, int extra, int count, boolean init) {
      if (init) {
         effects[index].particles = new Particle[60];
         effects[index].active = false;
         effects[index].originX = 0;
         effects[index].originY = 0;
         effects[index].accel = 0;
      } else {
         effects[index].active = true;
      }

      effects[index].originX = x;
      effects[index].originY = y;
      int p;
      if (init) {
         for(p = 0; p < 60; ++p) {
            effects[index].particles[p] = new Particle();
         }

      } else {
         for(p = 0; p < count; ++p) {
            int rangeX = tileSize >> 1;
            int rangeY = tileSize >> 1;
            int divVy = 1;
            int divVx = 1;
            int lifeRange = 800;
            effects[index].accel = 256 * frameDelta / 100;
            switch(kind) {
               case 2:
                  effects[index].accel = 256 * frameDelta / 50;
                  rangeX = tileSize;
                  rangeY = 0;
                  divVy = 0;
                  divVx = 2;
                  lifeRange = 400;
                  break;
               case 3:
                  rangeX = measureText(4, "" + displayedScore) >> 1;
                  rangeY = 1300 * getFontHeight(4) >> 10 >> 1;
                  break;
               case 4:
                  effects[index].accel = 512 * frameDelta / 68;
                  rangeX = measureText(4, textPopups[0].text) >> 1;
                  rangeY = 512 * getFontHeight(4) >> 10;
                  divVx = 1;
                  divVy = 0;
                  lifeRange = 900;
                  break;
               case 5:
                  effects[index].accel = 512 * frameDelta / 126;
                  rangeX = 6;
                  rangeY = 7;
                  divVx = 1;
                  divVy = -4;
                  lifeRange = 900;
            }

            int signX = -1;
            if (nextRandom() % 2 == 1) {
               signX = 1;
            }

            int signY = -1;
            if (nextRandom() % 2 == 1) {
               signY = 1;
            }

            // particle positions are fixed-point with 10 fractional bits
            if (rangeX != 0) {
               effects[index].particles[p].x = effects[index].originX + signX * (nextRandom() % rangeX) << 10;
            } else {
               effects[index].particles[p].x = effects[index].originX;
            }

            if (rangeY != 0) {
               effects[index].particles[p].y = effects[index].originY + signY * (nextRandom() % rangeY) << 10;
            } else {
               effects[index].particles[p].y = effects[index].originY - 10 << 10;
            }

            if (divVx != 0) {
               effects[index].particles[p].vx = randomOffset() / divVx;
            } else {
               effects[index].particles[p].vx = 0;
            }

            if (divVy != 0) {
               effects[index].particles[p].vy = randomOffset() / divVy;
            } else {
               effects[index].particles[p].vy = 0;
            }

            effects[index].particles[p].type = nextRandom() % 3;
            effects[index].particles[p].life = nextRandom() % lifeRange;
         }

      }
   }

   private static int randomOffset() {
      return nextRandom() % 4097 - 2048;
   }

   private static void updateParticles() {
      for(int i = 0; i < 30; ++i) {
         if (effects[i].active) {
            boolean anyAlive = false;

            for(int j = 0; j < 60; ++j) {
               effects[i].particles[j].x += effects[i].particles[j].vx * frameDelta / 80;
               effects[i].particles[j].vy += effects[i].accel;
               effects[i].particles[j].y += effects[i].particles[j].vy * frameDelta / 80;
               effects[i].particles[j].life -= frameDelta;
               if (effects[i].particles[j].life > 0) {
                  anyAlive = true;
               }
            }

            effects[i].active = anyAlive;
         }
      }

   }

   private static void drawParticles() {
      hasActiveEffect = false;

      for(int i = 0; i < 30; ++i) {
         if (effects[i].active) {
            for(int j = 0; j < 60; ++j) {
               if (effects[i].particles[j].life > 0) {
                  hasActiveEffect = true;
                  drawFrame(14 + effects[i].particles[j].type, effects[i].particles[j].x >> 10, effects[i].particles[j].y >> 10, Graphics.HCENTER | Graphics.VCENTER, 0);
               }
            }
         }
      }

   }

   private static void playEffect(int kind, int x, int y, int extra, int level) {
      switch(kind) {
         case 1:
            if (level > 10) {
               level = 10;
            }

            trySpawnEffect(kind, x, y, extra, (level << 10) / 10 * 60 >> 10);
            return;
         case 2:
            trySpawnEffect(kind, x, y, 3, 30);
            return;
         case 3:
            if (level > 10) {
               level = 10;
            }

            trySpawnEffect(kind, x, y, extra, (level << 10) / 10 * 60 >> 10);
            return;
         case 4:
            trySpawnEffect(kind, x, y, 6, 60);
            break;
         case 5:
            if (level > 10) {
               level = 10;
            }

            trySpawnEffect(kind, x, y, extra, (level << 10) / 10 * 60 >> 10);
      }

   }

   private static int findPendingMessage() {
      for(int i = 0; i < 57; ++i) {
         if (achievementFlags[i] == 1) {
            return i;
         }
      }

      return -1;
   }

   private static void showMessage(int item) {
      if (item == 7) {
         showMessage(strings[133]);
      } else if (item >= 9 && item <= 12) {
         showMessage(strings[134 + (item - 9)]);
      } else if (item >= 26 && item <= 30) {
         showMessage(strings[138 + (item - 26)]);
      } else if (item >= 1 && item <= 6) {
         showMessage(strings[31 + (item - 1)]);
      } else if (item >= 44 && item <= 51) {
         String text = "";
         if (adventureMode) {
            int row = chapterLevel + 1;
            int bonus;
            if ((bonus = savedStats[30 + (chapterIndex << 3) + chapterLevel]) > 0) {
               replacePlaceholder(strings[165], "" + bonus, 1);
            }

            String label = "";
            switch(chapterIndex) {
               case 0:
                  label = strings[25];
                  break;
               case 1:
                  label = strings[26];
                  break;
               case 2:
                  label = strings[27];
                  break;
               case 3:
                  label = strings[28];
                  break;
               case 4:
                  label = strings[29];
                  break;
               case 5:
                  label = strings[30];
            }

            switch(gameMode) {
               case 1:
                  text = replacePlaceholders(strings[161], new String[]{label, "" + row, "" + getPairsToClear(1, gameLevel - 1)});
                  break;
               case 2:
                  text = replacePlaceholders(strings[162], new String[]{label, "" + row});
                  break;
               case 3:
                  text = replacePlaceholders(strings[163], new String[]{label, "" + row, "" + getPairsToClear(3, gameLevel - 1)});
                  break;
               case 4:
                  text = replacePlaceholders(strings[164], new String[]{label, "" + row, "" + getPairsToClear(4, gameLevel - 1)});
            }
         } else {
            int level = gameLevel;
            switch(gameMode) {
               case 1:
                  text = replacePlaceholders(strings[157], new String[]{"" + level, "" + getPairsToClear(1, gameLevel - 1)});
                  break;
               case 2:
                  text = replacePlaceholders(strings[158], new String[]{"" + level});
                  break;
               case 3:
                  text = replacePlaceholders(strings[159], new String[]{"" + level, "" + getPairsToClear(3, gameLevel - 1)});
                  break;
               case 4:
                  text = replacePlaceholders(strings[160], new String[]{"" + level, "" + getPairsToClear(4, gameLevel - 1)});
            }
         }

         showMessage(text);
      } else if (item >= 13 && item <= 25) {
         showMessage(strings[144 + (item - 13)]);
      } else if (item >= 31 && item <= 43) {
         showMessage(strings[53 + (item - 31)]);
      } else if (item == 53) {
         showMessage(strings[143]);
      } else if (item == 8) {
         showMessage(strings[167]);
      } else if (item == 52) {
         String text;
         if (adventureMode) {
            text = "";
            if (showNewRecord) {
               text = replacePlaceholder(strings[166], "" + savedStats[30 + (chapterIndex << 3) + chapterLevel], 1);
            }

            showMessage(text = replacePlaceholders(strings[129], new String[]{"" + sumScores(), text}));
         } else {
            showMessage(strings[128]);
         }
      } else if (item == 54) {
         showMessage(strings[130]);
      } else if (item == 55) {
         showMessage(strings[179]);
      } else if (item == 56) {
         showMessage(strings[180]);
      }

      achievementFlags[item] = 2;
      popupOpening = true;
      dragLocked = false;
   }

   private static void clearMessageFlags() {
      for(int i = 0; i < 57; ++i) {
         achievementFlags[i] = 0;
      }

   }

   private static void updatePopupAnimation() {
      int index = animationOffsets[popupAnimId];
      if ((gameTime - popupAnimStart) / animationTable[index + 1] > animationTable[index] - 1) {
         ++popupAnimOverruns;
      }

   }

   private static void initActor(ActorState actor, int id, int kind, int tick, int extra) {
      actor.kind = id;
      actor.active = true;
      actor.state = kind;
      actor.startTime = tick;
      actor.shakeDuration = 0;
      actor.shakeStart = 0;
      actor.pendingAction = 0;
      actor.actionDelay = 0;
      actor.actionStart = 0;
      actor.firstActionArg = 0;
      actor.secondActionArg = 0;
      actor.nextState = 0;
      actor.sprite = 0;
      actor.amplitudeX = 0;
      actor.amplitudeY = 0;
      actor.offsetX = 0;
      actor.offsetY = 0;
      actor.shakeX = 0;
      actor.shakeY = 0;
   }

   private static void copyActor(ActorState src, ActorState dst) {
      dst.kind = src.kind;
      dst.active = src.active;
      dst.state = src.state;
      dst.startTime = src.startTime;
      dst.shakeDuration = src.shakeDuration;
      dst.shakeStart = src.shakeStart;
      dst.pendingAction = src.pendingAction;
      dst.actionDelay = src.actionDelay;
      dst.actionStart = src.actionStart;
      dst.firstActionArg = src.firstActionArg;
      dst.secondActionArg = src.secondActionArg;
      dst.nextState = src.nextState;
      dst.sprite = src.sprite;
      dst.amplitudeX = src.amplitudeX;
      dst.amplitudeY = src.amplitudeY;
      dst.offsetX = src.offsetX;
      dst.offsetY = src.offsetY;
      dst.shakeX = src.shakeX;
      dst.shakeY = src.shakeY;
   }

   private static void setCellState(int index, int kind) {
      cells[index].state = kind;
      cells[index].startTime = gameTime;
   }

   private static void startCellShake(int index, int arg) {
      cells[index].shakeDuration = 500;
      cells[index].shakeStart = gameTime;
   }

   private static void addActorOffset(int index, int amount) {
      cells[index].amplitudeY += amount;
      cells[index].offsetY += amount;
   }

   private static void scheduleCellState(int index, int value, int delay) {
      cells[index].pendingAction = value;
      cells[index].actionDelay = delay;
      cells[index].actionStart = gameTime;
   }

   private static void applyScheduledCellState(int index) {
      setCellState(index, cells[index].pendingAction);
      cells[index].pendingAction = 0;
      cells[index].actionDelay = 0;
      cells[index].actionStart = 0;
   }

   private static void setCellBurstArgs(int index, int anim, int frame) {
      cells[index].firstActionArg = anim;
      cells[index].secondActionArg = frame;
   }

   private static void assignCellSprite(int index) {
      int sprite = 0;
      if (cells[index].kind >= 1 && cells[index].kind <= 8) {
         sprite = 539 + (cells[index].kind - 1);
      } else if (cells[index].kind >= 101 && cells[index].kind <= 108) {
         sprite = 1 + (cells[index].kind - 101);
      } else if (cells[index].kind >= 201 && cells[index].kind <= 205) {
         sprite = 9 + (cells[index].kind - 201);
      } else if (cells[index].kind == 501) {
         sprite = 547;
      }

      cells[index].sprite = sprite;
   }

   private static int getActorSprite(int id) {
      switch(id) {
         case 1:
         case 2:
         case 3:
         case 4:
         case 5:
         case 6:
         case 7:
         case 8:
         case 108:
            return 702;
         case 101:
            return 703;
         case 102:
            return 704;
         case 103:
            return 705;
         case 104:
            return 706;
         case 105:
            return 708;
         case 106:
            return 707;
         case 107:
            return 709;
         default:
            return -1;
      }
   }

   private static int updateCellAnimFrame(int index, int level) {
      int cooldownIndex = animationOffsets[level];
      int step;
      if ((step = (gameTime - cells[index].startTime) / animationTable[cooldownIndex + 1]) > animationTable[cooldownIndex] - 1) {
         step = animationTable[cooldownIndex] - 1;
      }

      if (animationTable[cooldownIndex] == 0) {
         step = 0;
      } else {
         cells[index].sprite = animationTable[cooldownIndex + 2 + step];
      }

      return step;
   }

   private static boolean isActorReady(int index) {
      int slot = 0;
      if (cells[index].state == 21) {
         if (cells[index].kind >= 1 && cells[index].kind <= 8) {
            slot = 1 + (cells[index].kind - 1);
         } else if (cells[index].kind == 501) {
            slot = 9;
         }
      } else if (cells[index].state == 22) {
         if (cells[index].kind >= 1 && cells[index].kind <= 8) {
            slot = 10 + (cells[index].kind - 1);
         }
      } else if (cells[index].state == 5) {
         if (cells[index].kind != 108 && (cells[index].kind < 1 || cells[index].kind > 8)) {
            if (cells[index].kind >= 101 && cells[index].kind <= 107) {
               slot = 31 + (cells[index].kind - 101);
            }
         } else {
            slot = 30;
         }
      } else if (cells[index].state == 102) {
         switch(cells[index].kind) {
            case 101:
               slot = 18;
               break;
            case 102:
               slot = 19;
               break;
            case 103:
               return false;
            case 104:
               slot = 20;
               break;
            case 105:
               slot = 21;
               break;
            case 106:
               slot = 22;
               break;
            case 107:
               slot = 23;
               break;
            case 108:
               return false;
            case 201:
               slot = 25;
               break;
            case 202:
               slot = 26;
               break;
            case 203:
               slot = 27;
               break;
            case 204:
               slot = 28;
               break;
            case 205:
               slot = 29;
         }
      } else if (cells[index].state == 103) {
         slot = 24;
      }

      int cooldownIndex = animationOffsets[slot];
      int interval = animationTable[cooldownIndex + 1];
      int count = animationTable[cooldownIndex];
      if (gameTime - cells[index].startTime > interval * count) {
         return true;
      } else {
         return false;
      }
   }

   private static void spawnCellScorePopup(int index, int elapsed, int fill) {
      int drawIndex = index;
      if (flipped) {
         // mirror the row when the board is flipped
         int row = index / 7;
         int col = index % 7;
         drawIndex = (7 - row) * 7 + col;
      }

      int tier;
      if (elapsed < matchPoints) {
         tier = 0;
      } else if (elapsed < matchPoints + (matchPoints >> 1)) {
         tier = 1;
      } else {
         tier = 2;
      }

      spawnEffect("" + elapsed, tier, cardX[index] + boardX + cells[index].offsetX, cardY[drawIndex] + boardY + cells[drawIndex].offsetY);
      playEffect(3, cardX[index] + boardX + cells[index].offsetX, cardY[drawIndex] + boardY + cells[drawIndex].offsetY, fill, 5);
   }

   private static void spawnCellParticles(int index, int state, int fill) {
      int drawIndex = index;
      if (flipped) {
         // mirror the row when the board is flipped
         int row = index / 7;
         int col = index % 7;
         drawIndex = (7 - row) * 7 + col;
      }

      int icon = 0;
      switch(state) {
         case 1:
            icon = 6;
            break;
         case 2:
            icon = 1;
            break;
         case 3:
            icon = 5;
      }

      playEffect(1, cardX[index] + boardX + cells[index].offsetX, cardY[drawIndex] + boardY + cells[drawIndex].offsetY, icon, fill);
   }

   private static void setGamePhase(int menu) {
      gamePhase = menu;
      switch(menu) {
         case 1:
            saveQuickSave();
            resetEffects();
            clearEffects();
            clearMessageFlags();
            checkProgressAchievements();
            markModeCleared();
            checkItemAchievements();
            checkExtraItemAchievements();
            return;
         case 2:
            if ((shownMessageId = findPendingMessage()) > 0) {
               showMessage(shownMessageId);
            }
            break;
         case 3:
            saveQuickSave();
            resetEffects();
            clearEffects();
            clearMessageFlags();
            checkProgressAchievements();
            markModeCleared();
            checkItemAchievements();
            checkExtraItemAchievements();
            return;
         case 4:
            if ((shownMessageId = findPendingMessage()) > 0) {
               showMessage(shownMessageId);
               return;
            }
            break;
         case 5:
            comboActive = false;
            setScrollMode(0, true);

            for(int index = 0; index < 56; ++index) {
               if (cells[index].state == 101 && cells[index].kind > 200 && cells[index].kind <= 205) {
                  setCellState(index, 102);
               }
            }

            resetTick = gameTime;
            displayedScore = runningScore;
            lastScoreUpdate = 0;
            inTransition = false;
            timedOut = false;
            anyActive = false;
            flagB = false;
            clearTargets();
            showSelection = true;
            pulseTime = gameTime;
            pulseOffset = 0;
            return;
         case 6:
            resetPendingCells();
            settleBoard();
            achievementFlags[52] = 1;
            bonusTimer = gameTime;
            fadeEndTick = gameTime;
            inTransition = false;
            if (gameMode != 2) {
               for(int index = 0; index < columnStates.length; ++index) {
                  columnStates[index] = 0;
               }

               return;
            }
            break;
         case 7:
            if ((shownMessageId = findPendingMessage()) > 0) {
               showMessage(shownMessageId);
            }
            break;
         case 8:
            resetPendingCells();
            stopLevelMusic();
            settleBoard();
            fadeEndTick = gameTime;
            return;
         case 9:
            achievementFlags[55] = 1;
            if ((shownMessageId = findPendingMessage()) > 0) {
               showMessage(shownMessageId);
               return;
            }
            break;
         default:
            return;
      }

   }

    // Linear interpolation over evenly spaced samples; curve[0] is the step width.
    private static int interpolateCurve(int progress, int[] curve) {
        int scale = 0x10000 / curve[0];
        if (progress < 0) {
            animState = -1;
            return curve[1];
        }
        if (progress >= curve[0] * (curve.length - 2)) {
            animState = 2;
            return curve[curve.length - 1];
        }
        animState = 0;
        int index = (progress * scale >> 16) + 1;
        int frac = progress - (index - 1) * curve[0];
        frac *= scale;
        return curve[index] + ((curve[index + 1] - curve[index]) * frac >> 16);
    }

    private static void refreshMenuPanel() {
        switch (menuActive && menuDepth >= 0 ? menuStack[menuDepth] : 0) {
        case 12:
            break;
        case 0:
            drawFrame(510, 88, 6, Graphics.HCENTER | Graphics.TOP, 0);
            break;
        case 19:
        case 20:
            drawLabel();
            break;
        case 21:
            break;
        }
    }

    private static void setAnimation(int direction, int target) {
        carouselSettled = false;
        animTimer = 0;
        animDirection = direction;
        carouselTarget = target;
        animState = 0;
        animPhase = 0;
    }

    private static void enterMenuState(int cost) {
        switch (menuActive && menuDepth >= 0 ? menuStack[menuDepth] : 0) {
        case 12:
            resetScene();
            addSprite(2, "", 5, 3, 0, 0, 0, 0);
            setSpriteActive(2, true);
            addSprite(0, "", 5, 3, 0, 0, 0, 0);
            bringToFront(0);
            addSprite(1, "", 5, 3, 0, 0, 0, 0);
            bringToFront(1);
            animTimer = -300;
            animState = -1;
            animPhase = 1;
            skipCarouselIntro = false;
            animDirection = 1;
            carouselShown = cost;
            carouselIndex = cost;
            updateMenuAnimation();
            break;
        case 21:
        case 19:
            resetScene();
            if ((menuActive && menuDepth >= 0 ? menuStack[menuDepth] : 0) == 21) {
                addSprite(2, "", 5, 20, 0, 0, 0, 0);
                addSprite(0, "", 5, 3, 0, 0, 0, 0);
                addSprite(1, "", 5, 3, 0, 0, 0, 0);
            } else {
                addSprite(2, "", 5, 33, 0, 0, 0, 0);
                addSprite(0, "", 5, 3, 0, 0, 0, 0);
                addSprite(1, "", 5, 3, 0, 0, 0, 0);
            }
            setSpriteActive(2, true);
            bringToFront(0);
            bringToFront(1);
            addSprite(11, "", 5, 3, 0, 0, 0, 0);
            bringToFront(11);
            addSprite(12, "", 5, 3, 0, 0, 0, 0);
            bringToFront(12);
            if (!skipCarouselIntro) {
                animTimer = -300;
                animState = -1;
                animPhase = 1;
            }
            skipCarouselIntro = false;
            animDirection = 1;
            carouselShown = cost;
            carouselIndex = cost;
            break;
        case 20:
            resetScene();
            addSprite(2, "", 5, 33, 0, 0, 0, 0);
            int state = 7;
            int index;
            if ((index = findSpriteById(2)) >= 0 && actors[index].active) {
                actors[index].active = false;
                updateAction(index, state, false);
                computeBounds();
            }
            addSprite(11, "", 5, 3, 0, 0, 0, 0);
            bringToFront(11);
            int row = 2;
            for (int j = 0; j < 8; j++) {
                int col = j;
                if (j >= 4) {
                    row = 1;
                    col = j - 4;
                }
                addSprite(j + 3, "", 5, 3, 38 + col * 33, 252 + parallaxOffset(9) - 33 * row, 27, 27);
            }
            for (int j = 7; j >= 0; j--) {
                bringToFront(j + 3);
            }
            break;
        }
    }

    private static void drawLevelTile(int icon, int x, int y, int w, int h) {
        drawFrame(526, x + (w >> 1), y + (h >> 1), Graphics.HCENTER | Graphics.VCENTER, 0);
        drawFrame(531 + (icon - 3) % 4, x + (w >> 1), y + (h >> 1), Graphics.HCENTER | Graphics.VCENTER, 0);
        drawFrame(icon - 3 + 518, x + w - (w >> 3), y + (h >> 3), Graphics.TOP | Graphics.RIGHT, 0);
    }

    private static void updateMenuAnimation() {
        animSpan = interpolateCurve(animTimer, animPhase == 0 ? slideOutCurve : animPhase == 1 ? slideInCurve : wobbleCurve);
        switch (menuActive && menuDepth >= 0 ? menuStack[menuDepth] : 0) {
        case 12:
            moveActor(2, 88 - animDirection * (88 * animSpan >> 8), 0 + (bannerHeight >> 1) + getMenuTop() + parallaxOffset(9), bannerWidth, bannerHeight);
            moveActor(0, 12, 0 + parallaxOffset(9) + 6 + 8, 12, 16);
            moveActor(1, 164, 0 + parallaxOffset(9) + 6 + 8, 12, 16);
            break;
        case 19:
            int baseY = 374 + parallaxOffset(9);
            moveActor(0, 11, baseY, 12, 16);
            moveActor(1, 165, baseY, 12, 16);
            moveActor(2, 88 - animDirection * (88 * animSpan >> 8), baseY + 42, 81, 84);
            break;
        case 20:
            animSpan = 0;
            baseY = 374 + parallaxOffset(9);
            moveActor(2, 88 - animDirection * (88 * animSpan >> 8), baseY + 42, 81, 84);
            int row = 2;
            for (int k = 0; k < 8; k++) {
                int col = k;
                if (k >= 4) {
                    row = 1;
                    col = k - 4;
                }
                moveActor(k + 3, 43 + 30 * col, 499 + parallaxOffset(9) - row * 30, 27, 27);
                bringToFront(k + 3);
            }
            break;
        case 21:
            baseY = 6 + getFontHeight(5) + 13 + getFontHeight(4);
            moveActor(0, 11, baseY, 12, 16);
            moveActor(1, 165, baseY, 12, 16);
            break;
        }
        if (animState == 2) {
            switch (animPhase) {
            case 0:
                carouselShown = carouselTarget;
                animPhase = 1;
                animTimer = 0;
                animState = 0;
                if ((menuActive && menuDepth >= 0 ? menuStack[menuDepth] : 0) == 12) {
                    showHighScoreTable(carouselIndex);
                    return;
                }
                break;
            case 1:
                animPhase = 2;
                animTimer = 0;
                animState = 0;
                carouselSettled = true;
                break;
            }
        } else {
            animTimer += frameDelta;
        }
    }

    private static boolean handleMenuNavigation(boolean back, boolean forward) {
        if (animState == 2 && animPhase == 2) {
            if (forward) {
                int row = carouselIndex;
                carouselMaxIndex = 0;
                switch (menuActive && menuDepth >= 0 ? menuStack[menuDepth] : 0) {
                case 12:
                    row = (row + 1) % 5;
                    break;
                case 21:
                    carouselMaxIndex = 12;
                    row++;
                    if (row > carouselMaxIndex) {
                        row = 0;
                    }
                    break;
                case 19:
                    carouselMaxIndex = 5;
                    row++;
                    if (row > carouselMaxIndex) {
                        row = carouselMaxIndex;
                    }
                    break;
                default:
                    row = 0;
                    break;
                }
                int target = row;
                if (row != carouselIndex) {
                    playSound(2, 1, 1);
                }
                if (carouselIndex != target) {
                    carouselIndex = target;
                    setAnimation(1, target);
                    return true;
                }
            }
            if (back) {
                int row = carouselIndex;
                switch (menuActive && menuDepth >= 0 ? menuStack[menuDepth] : 0) {
                case 12:
                    row--;
                    if (row < 0) {
                        row = 4;
                    }
                    break;
                case 21:
                    carouselMaxIndex = 12;
                    row--;
                    if (row < 0) {
                        row = carouselMaxIndex;
                    }
                    break;
                case 19:
                    row--;
                    if (row < 0) {
                        row = 0;
                    }
                    break;
                default:
                    row = 0;
                    break;
                }
                int target = row;
                if (row != carouselIndex) {
                    playSound(2, 1, 1);
                }
                if (carouselIndex != target) {
                    carouselIndex = target;
                    setAnimation(-1, target);
                    return true;
                }
            }
        }
        return false;
    }

    private static void showItemCountPopup() {
        String text;
        if (getItemLimit(selectedTrophy) > 1) {
            String[] args = {"" + strings[107 + selectedTrophy], "" + savedStats[0 + selectedTrophy], "" + getItemLimit(selectedTrophy)};
            text = replacePlaceholders(strings[120], args);
        } else {
            text = strings[107 + selectedTrophy];
        }
        getFontHeight(5);
        getFontHeight(4);
        layoutTextBox(4, "" + text, 88, 75 + parallaxOffset(9) - (getFontHeight(4) >> 1), 120, 145, 0, 0, 12, true);
    }

    private static void showHighScoreTable(int chapter) {
        loadScores(chapter);
        StringBuffer summary = new StringBuffer();
        String header = chapter == 4 ? strings[chapter + 84] : strings[82] + " " + strings[chapter + 84];
        summary.append(header);
        summary.append('\n');
        summary.append('\n');
        for (int i = 0; i < 10; i++) {
            String label = scoreTableNames[i];
            String value = "" + scoreTableData[i];
            String[] args = {"" + scoreTableData[i + 10], "" + label, "" + value};
            summary.append(replacePlaceholders(strings[43], args));
        }
        layoutTextBox(4, summary.toString(), -176, -220, 132, 220 - (getMenuTop() << 1), 0, 0, 15, true);
        clearScores();
    }

    private static boolean canAdvanceMenu() {
        switch (menuActive && menuDepth >= 0 ? menuStack[menuDepth] : 0) {
        case 12:
        case 21:
            return true;
        case 19:
            carouselMaxIndex = 5;
            break;
        case 20:
            if (findPendingMessage() != -1) {
                return false;
            }
            if (selectedLevel < 6 + 1) {
                return true;
            }
            return false;
        }
        if (carouselIndex < carouselMaxIndex) {
            return true;
        }
        return false;
    }

    private static int parallaxOffset(int divisor) {
        return bgScrollY / divisor >> 10;
    }

    private static void returnToLevelSelect(int kind, boolean force) {
        pendingMenuRoute = 1;
        clearMessageFlags();
    }

    private static void openItemMenu(int choice) {
        pendingMenuRoute = 4;
        selectedTrophy = choice;
        clearMessageFlags();
    }

    private static void openSlot(int slot) {
        pendingMenuRoute = 3;
        savedState = slot - 1;
        clearMessageFlags();
    }

    private static boolean unlockProgressFlag(int index) {
        if (saveData[index] == 0) {
            saveData[index] = 1;
            saveProgress();
            return true;
        }
        return false;
    }

    private static int getItemLimit(int id) {
        switch (id) {
        case 0:
            return 1;
        case 1:
            return 5000;
        case 2:
            return 1;
        case 3:
            return 1;
        case 4:
            return 50;
        case 5:
            return 1;
        case 6:
            return 1;
        case 7:
            return 1;
        case 8:
            return 600;
        case 9:
            return 400;
        case 10:
            return 200;
        case 11:
            return 1;
        case 12:
            return 1;
        }
        return -1;
    }

    private static boolean canEnterLevel(int level, int slot) {
        int unlocked = saveData[0];
        if (chapterUnlockPending) {
            unlocked--;
            if (slot == 7) {
                if (!allowSkipLevel) {
                    return false;
                }
            }
        }
        if (level < unlocked) {
            return true;
        }
        if (savedStats[slot + 22] == 1) {
            return true;
        }
        return false;
    }

    private static boolean addProgressCounter(int id, int amount) {
        if (savedStats[id + 0] == getItemLimit(id)) {
            return false;
        }
        savedStats[id + 0] += amount;
        if (savedStats[id + 0] >= getItemLimit(id)) {
            savedStats[id + 0] = getItemLimit(id);
            return true;
        }
        return false;
    }

    private static boolean isLevelUnlocked(int level, int slot) {
        if (level < saveData[0]) {
            return true;
        }
        if (saveData[slot + 1] == 1) {
            return true;
        }
        return false;
    }

    private static int sumScores() {
        int total = 0;
        for (int i = 25 + 5; i < 25 + 5 + 49; i++) {
            total += savedStats[i];
        }
        return total;
    }

    private static int getSavedFlag(int index) {
        int slot = 0;
        switch (index) {
        case 1:
            slot = 9;
            break;
        case 2:
            slot = 10;
            break;
        case 3:
            slot = 11;
            break;
        case 4:
            slot = 12;
            break;
        }
        return saveData[slot];
    }

    private static int setSavedFlag(int index, int value) {
        int slot = 0;
        switch (index) {
        case 1:
            slot = 9;
            break;
        case 2:
            slot = 10;
            break;
        case 3:
            slot = 11;
            break;
        case 4:
            slot = 12;
            break;
        }
        return saveData[slot] = (byte) value;
    }

    private static String readPlayerName() {
        byte[] data;
        String name = "Twihard";
        if ((data = readRecord("defaultname")) != null) {
            try {
                loadBuffer = new ByteArrayInputStream(data);
                loadReader = new DataInputStream(loadBuffer);
                name = loadReader.readUTF();
                loadBuffer = null;
                loadReader = null;
            } catch (Exception e) {
            }
        }
        return name;
    }

    private static void saveProgress() {
        byte[] data;
        try {
            saveBuffer = new ByteArrayOutputStream();
            saveWriter = new DataOutputStream(saveBuffer);
            for (int i = 0; i < saveData.length; i++) {
                saveWriter.writeByte(saveData[i]);
            }
            for (int i = 0; i < savedStats.length; i++) {
                saveWriter.writeInt(savedStats[i]);
            }
        } catch (Exception e) {
        }
        data = saveBuffer.toByteArray();
        saveBuffer = null;
        saveWriter = null;
        writeRecord("savegame", data);
    }

    private static boolean loadProgress() {
        byte[] data;
        if ((data = readRecord("savegame")) == null) {
            resetProgress();
            saveProgress();
            return false;
        }
        try {
            loadBuffer = new ByteArrayInputStream(data);
            loadReader = new DataInputStream(loadBuffer);
            for (int i = 0; i < 53 + 5; i++) {
                saveData[i] = loadReader.readByte();
            }
            for (int i = 0; i < 25 + 5 + 49; i++) {
                savedStats[i] = loadReader.readInt();
            }
            loadBuffer = null;
            loadReader = null;
        } catch (Exception e) {
        }
        return true;
    }

    private static void resetProgress() {
        for (int i = 0; i < 53 + 5; i++) {
            saveData[i] = 0;
        }
        for (int i = 0; i < 25 + 5 + 49; i++) {
            savedStats[i] = 0;
        }
    }

    private static void drawBackground() {
        bufferGraphics.setColor(0x000000);
        bufferGraphics.fillRect(0, 0, C_SCREEN_WIDTH, 355 + parallaxOffset(11));
        int diff = bgScrollY - cursorD;
        int step = 1;
        if (diff < 0) {
            step = -1;
        }
        bgScrollY -= step * (bgScrollSpeed * frameDelta);
        if (step < 0) {
            if (bgScrollY >= cursorD) {
                bgScrollY = cursorD;
            }
        } else if (bgScrollY <= cursorD) {
            bgScrollY = cursorD;
        }
        bufferGraphics.setColor(13557995);
        for (int i = 0; i < 300; i += 3) {
            int size = 10;
            if (stars[i + 2] == 2) {
                size = 30;
            }
            drawFrame(32 + stars[i + 2], stars[i], stars[i + 1] + parallaxOffset(size) - 220, 0, 0);
        }
        for (int i = 0; i < 2; i++) {
            drawFrame(27, i * 145, 227 + parallaxOffset(12), Graphics.TOP | Graphics.LEFT, 0);
        }
        fogStep = 0;
        fillArea(0, 265 + parallaxOffset(11), C_SCREEN_WIDTH + fogStep, 19, 25);
        bufferGraphics.setColor(12309218);
        bufferGraphics.fillRect(0, 265 + parallaxOffset(11) + 19, C_SCREEN_WIDTH, 19);
        fillArea(0, 281 + parallaxOffset(10), C_SCREEN_WIDTH, 37, 26);
        drawFrame(28, 88, 281 + parallaxOffset(10) + 37, Graphics.HCENTER | Graphics.TOP, 0);
        int bottom = 281 + parallaxOffset(10) + 37 + 31;
        bufferGraphics.setColor(0x000000);
        bufferGraphics.fillRect(0, bottom, C_SCREEN_WIDTH, C_SCREEN_HEIGHT - bottom);
    }

    private static void performMenuAction(int key) {
        if (key == 12) {
            deleteRecordStore("quicksave");
            leavingMenus = true;
            if (adventureMode) {
                pendingMenuRoute = 1;
                clearMessageFlags();
            } else {
                openSlot(gameMode);
            }
            gameExitPending = true;
            menuMusicPlaying = false;
            resetEffects();
        }
        if (key == 24) {
            carriedScore = 0;
            startLevelGame(selectedModeIndex + 1, 0);
            resetScene();
        }
        if (key == 25) {
            startLevelGame(selectedModeIndex + 1, getSavedFlag(selectedModeIndex + 1));
        }
        if (key == 37) {
            forceReload = true;
            leavingMenus = true;
        }
        if (key == 30) {
            for (int i = 0; i <= 8; i++) {
                saveData[i] = 0;
            }
            for (int i = 0; i < 6; i++) {
                saveData[i + 14] = 0;
            }
            saveData[43] = 0;
            for (int i = 0; i < 8; i++) {
                savedStats[i + 22] = 0;
            }
            selectedChapter = 0;
            selectedLevel = 0;
        }
    }

    private static void renderScene() {
        idleFlag2 = false;
        if (!menuReady) {
            bufferGraphics.setColor(0x000000);
            bufferGraphics.fillRect(0, 0, C_SCREEN_WIDTH, C_SCREEN_HEIGHT);
        } else if (!sessionStarted) {
            drawBackground();
        } else {
            paintBackground();
        }
        if (confirmDialogOpen) {
            drawPopupAndCheck(bannerX + (bannerWidth >> 1), bannerY + (bannerHeight >> 1), bannerWidth, bannerHeight);
        }
        switch (menuActive && menuDepth >= 0 ? menuStack[menuDepth] : 0) {
        case 3:
        case 4:
        case 8:
        case 9:
        case 10:
        case 11:
        case 12:
        case 22:
            drawPopupAndCheck(bannerX + (bannerWidth >> 1), bannerY + (bannerHeight >> 1), bannerWidth, bannerHeight);
            break;
        }
    }

    private static int getMenuTop() {
        if ((menuActive && menuDepth >= 0 ? menuStack[menuDepth] : 0) == 0 && !confirmDialogOpen) {
            return 69;
        }
        switch (menuActive && menuDepth >= 0 ? menuStack[menuDepth] : 0) {
        case 3:
        case 4:
        case 8:
        case 9:
        case 10:
        case 11:
        case 22:
            return 6 + (2500 * getFontHeight(5) >> 10);
        case 12:
            return 0 + parallaxOffset(9) + 6 + 32;
        }
        return 6 + getFontHeight(5) + 13;
    }

    private static void drawStars(int x, int y, int count) {
        for (int i = 0; i < 8; i++) {
            if (count << 3 >> 6 > i) {
                drawFrame(48, x + i * 7, y + 2, Graphics.HCENTER | Graphics.TOP, 0);
            } else {
                drawFrame(49, x + i * 7, y + 2, Graphics.HCENTER | Graphics.TOP, 0);
            }
        }
    }

    private static void paintCarouselMenu(int mode) {
        switch (mode) {
        case 12:
            updateMenuAnimation();
            drawSoftKeys(-1, 6);
            break;
        case 0:
            break;
        case 19:
            updateMenuAnimation();
            if (mode == 19) {
                if (saveData[0] >= carouselShown) {
                    drawSoftKeys(5, 6);
                } else {
                    drawSoftKeys(-1, 6);
                }
            } else {
                drawSoftKeys(-1, 6);
            }
            break;
        case 20:
            updateMenuAnimation();
            updateParticles();
            if (findPendingMessage() == -1) {
                drawSoftKeys(5, 6);
            } else {
                drawSoftKeys(5, -1);
            }
            break;
        case 21:
            updateMenuAnimation();
            drawSoftKeys(-1, 6);
            break;
        }
    }

    /**
     * 处理菜单或系统命令。
     * @param command 命令编号。
     */
    private static void onMenuEnter(int command) {
        if (!gameActive)
            return;
        resetScene();
        switch (command) {
            case 17:
                bonusLevel = savedState;
                return;

            case 0:
                if (confirmDialogOpen)
                    return;
                if (options[0] != 0)
                    if (!menuMusicPlaying) {
                        playSound(4, 200, 0);
                        menuMusicPlaying = true;
                    }
                if (saveData[13] > 0)
                    shortTable[1886] = 0;
                else
                    shortTable[1886] = 1;
                if (saveData[13] > 1)
                    shortTable[1890] = 0;
                else
                    shortTable[1890] = 1;
                if (saveData[13] > 2) {
                    shortTable[1894] = 0;
                } else
                    shortTable[1894] = 1;
                cursorD = bgScrollMainMenu;

                switch (pendingMenuRoute) {
                    case 1:
                        pushMenu(19);
                        pushMenu(20);
                        skipCarouselIntro = true;
                        cursorD = bgScrollLevelMenu;
                        bgScrollY = bgScrollLevelMenu;
                        break;

                    case 2:
                        pushMenu(19);
                        pushMenu(20);
                        cursorD = bgScrollLevelMenu;
                        bgScrollY = bgScrollLevelMenu;
                        unlockAnimTime = 0;
                        break;
                    case 3:
                        pushMenu(17);
                        cursorD = 0;
                        bgScrollY = 0;
                        break;

                    case 4:
                        pushMenu(18);
                        pushMenu(21);
                        cursorD = 0;
                        bgScrollY = 0;
                        break;
                }
                pendingMenuRoute = -1;
                if (quickSaveChecked)
                    return;

                // 首次进入时读取快速存档
                byte[] quickSave = readRecord("quicksave");
                int saveType = 0;
                int sLevel = 0;
                int sLevelRow = 0;
                if (quickSave != null) {
                    try {
                        loadBuffer = new ByteArrayInputStream(quickSave);
                        loadReader = new DataInputStream(loadBuffer);
                        saveType = loadReader.readInt();
                        sLevel = loadReader.readInt();
                        sLevelRow = loadReader.readInt();
                        carriedScore = loadReader.readInt();
                        loadBuffer = null;
                        loadReader = null;

                    } catch (Exception exception) {
                    }
                    if (saveType == 100)
                        startNewGame(sLevelRow, sLevel);
                    else
                        startLevelGame(saveType, sLevel);
                    resetScene();
                }
                quickSaveChecked = true;
                return;

            case 1:
            case 3:
            case 7:
                cursorD = 0;
                return;

            case 2:
            {
                if (sessionStarted)
                    shortTable[1770] = 2;
                else
                    shortTable[1770] = 0;
                if (adventureMode) {
                    shortTable[1907] = 121;
                    shortTable[1807] = 122;
                } else {
                    shortTable[1907] = 123;
                    shortTable[1807] = 124;
                }
            }
            return;

            case 16:
                selectedModeIndex = 3;
                if (getSavedFlag(4) == 0) {
                    performMenuAction(24);
                    return;
                }
                break;

            case 15:
                selectedModeIndex = 2;
                if (getSavedFlag(3) == 0) {
                    performMenuAction(24);
                    return;
                }
                break;

            case 14:
                selectedModeIndex = 1;
                if (getSavedFlag(2) == 0) {
                    performMenuAction(24);
                    return;
                }
                break;

            case 13:
                selectedModeIndex = 0;
                if (getSavedFlag(1) == 0) {
                    performMenuAction(24);
                    return;
                }
                break;

            case 18:
                cursorD = 0;
                return;

            case 12:
                carouselIndex = 4;
                showHighScoreTable(4);
                enterMenuState(carouselIndex);
                cursorD = 0;
                return;

            case 19:
                enterMenuState(selectedChapter);
                cursorD = bgScrollChapterMenu;
                clearKeyHeld();
                return;

            case 20:
                unlockAnimTime = 0;
                // 找到第一个未解锁的关卡
                for (int level = 0; level < 8; level++) {
                    if (!isLevelUnlocked(selectedChapter, level)) {
                        selectedLevel = level;
                        break;
                    }
                }

                enterMenuState(selectedChapter);
                cursorD = bgScrollLevelMenu;
                return;

            case 21:
                enterMenuState(selectedTrophy);
                cursorD = 0;
                clearKeyHeld();
                showItemCountPopup();
                return;
        }
    }

    /**
     * 绘制等待动画。
     */
    private static void drawLoading() {
        setClipRect(0, 0, C_SCREEN_WIDTH, C_SCREEN_HEIGHT);
        String dots = "";
        for (int i = 1; i <= loadingDotTick % 3; i++)
            dots = new StringBuffer().append(dots).append(".").toString();
        bufferGraphics.setColor(0);
        bufferGraphics.fillRect(0, 0, C_SCREEN_WIDTH, C_SCREEN_HEIGHT);
        bufferGraphics.setColor(COLOR_WHITE);
        drawAnchoredText(0, strings[39], C_SCREEN_WIDTH >> 1, 110, Graphics.HCENTER | Graphics.TOP);
        drawAnchoredText(0, dots, (C_SCREEN_WIDTH >> 1) + (measureText(0, strings[39]) >> 1), 110, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * 状态为 0 时按条件触发一次提示，并记录是否已触发。
     * @param flag 状态编号。
     */
    private static void applyOptions(int flag) {
        if (flag == 0) {
            if (options[0] != 0) {
                if (!sessionStarted) {
                    if (!menuMusicPlaying) {
                        playSound(4, 200, 0);
                        menuMusicPlaying = true;
                    }
                }
            } else {
                menuMusicPlaying = false;
            }
        }
    }

    /**
     * 绘制上方 HUD 与分数信息。
     */
    private static void paintBackground() {
        frameTimeTotal += frameDelta;
        if (adventureMode) {
            switch (chapterIndex) {
                case 0:
                    fillDimRect(0, 0, C_SCREEN_WIDTH, C_SCREEN_HEIGHT, 0, 0);
                    drawFrame(726, C_SCREEN_WIDTH >> 1, 0, Graphics.HCENTER | Graphics.TOP, 0);
                    break;

                case 1:
                    fillDimRect(0, 0, C_SCREEN_WIDTH, 110, 0, 0);
                    fillDimRect(0, 110, C_SCREEN_WIDTH, 110, 0, 0);
                    drawFrame(728, C_SCREEN_WIDTH >> 1, 0, Graphics.HCENTER | Graphics.TOP, 0);
                    break;

                case 2:
                    fillDimRect(0, 0, C_SCREEN_WIDTH, C_SCREEN_HEIGHT, 0, 0);
                    drawFrame(730, C_SCREEN_WIDTH >> 1, 0, Graphics.HCENTER | Graphics.TOP, 0);
                    break;

                case 3:
                    fillDimRect(0, 0, C_SCREEN_WIDTH, C_SCREEN_HEIGHT, 0, 0);
                    drawFrame(732, C_SCREEN_WIDTH >> 1, 0, Graphics.HCENTER | Graphics.TOP, 0);
                    break;

                case 4:
                    fillDimRect(0, 0, C_SCREEN_WIDTH, C_SCREEN_HEIGHT, 0, 0);
                    drawFrame(734, C_SCREEN_WIDTH >> 1, 0, Graphics.HCENTER | Graphics.TOP, 0);
                    break;

                case 5:
                    fillDimRect(0, 0, C_SCREEN_WIDTH, C_SCREEN_HEIGHT, 0, 0);
                    drawFrame(736, C_SCREEN_WIDTH >> 1, 0, Graphics.HCENTER | Graphics.TOP, 0);
                    break;
            }
            return;
        }

        switch (gameMode) {
            case 1:
                drawFrame(738, C_SCREEN_WIDTH >> 1, 0, Graphics.HCENTER | Graphics.TOP, 0);
                break;

            case 2:
                drawFrame(739, C_SCREEN_WIDTH >> 1, 0, Graphics.HCENTER | Graphics.TOP, 0);
                break;

            case 3:
                drawFrame(740, C_SCREEN_WIDTH >> 1, 0, Graphics.HCENTER | Graphics.TOP, 0);
                break;

            case 4:
                drawFrame(741, C_SCREEN_WIDTH >> 1, 110, Graphics.HCENTER | Graphics.VCENTER, 0);
                break;
        }


    }

    /**
     * 以两种颜色各半混合后的颜色填充矩形；两种颜色均为黑色，最后两个参数未使用。
     * @param x 左上角x坐标。
     * @param y 左上角y坐标。
     * @param l 宽度。
     * @param h 高度。
     */
    private static void fillDimRect(int x, int y, int l, int h, int v1, int v2) {
        int blendTotal = 10;
        int blendWeight = 5;
        int colorB = 0;
        int colorA = 0;
        bufferGraphics.setColor((((colorA >> 16) & 0xff) * blendWeight + ((colorB >> 16) & 0xff) * (blendTotal - blendWeight)) / blendTotal << 16 | (((colorA >> 8) & 0xff) * blendWeight + ((colorB >> 8) & 0xff) * (blendTotal - blendWeight)) / blendTotal << 8 | ((colorA & 0xff) * blendWeight + (colorB & 0xff) * (blendTotal - blendWeight)) / blendTotal);
        bufferGraphics.fillRect(x, y, l, h);
    }

    /**
     * 绘制背景条与边框。
     */
    private static void paintStatus() {
        int frame = 0;
        int lineColor = 0;
        int lineShadow = 0;
        if (adventureMode) {
            switch (chapterIndex) {
                case 0:
                    frame = 727;
                    lineColor = 0xDFE5E9;
                    lineShadow = 0x506777;
                    break;

                case 1:
                    frame = 729;
                    lineColor = 0xDFE5E9;
                    lineShadow = 0x506777;
                    break;

                case 2:
                    frame = 731;
                    lineColor = 0xF0CB82;
                    lineShadow = 0x816A45;
                    break;

                case 3:
                    frame = 733;
                    lineColor = 0xF0CB82;
                    lineShadow = 0x816A45;
                    break;

                case 4:
                    frame = 735;
                    lineColor = 0xDBDBDB;
                    lineShadow = 0x7F7F7F;
                    break;

                case 5:
                    frame = 737;
                    lineColor = 0xDBDBDB;
                    lineShadow = 0x7F7F7F;
                    break;
            }
        } else {
            switch (gameMode) {
                case 1:
                    frame = 718;
                    lineColor = 0xDFE5E9;
                    lineShadow = 0x506777;
                    break;

                case 2:
                    frame = 719;
                    lineColor = 0xF0CB82;
                    lineShadow = 0x816A45;
                    break;

                case 3:
                    frame = 720;
                    lineColor = 0xDBDBDB;
                    lineShadow = 0x7F7F7F;
                    break;

                case 4:
                    frame = 721;
                    lineColor = 0xDBDBDB;
                    lineShadow = 0x7F7F7F;
                    break;
            }
        }

        int frameWidth = getFrameWidth(frame);
        int frameHeight = getFrameHeight(frame);
        setClipRect(0, 0, C_SCREEN_WIDTH, boardTop);
        for (int x = 0; x < C_SCREEN_WIDTH; x += frameWidth) {
            for (int y = 0; y < boardTop; y += frameHeight)
                drawFrame(frame, x, y, Graphics.TOP | Graphics.LEFT, 0);

        }

        setClipRect(0, 0, C_SCREEN_WIDTH, C_SCREEN_HEIGHT);
        bufferGraphics.setColor(lineColor);
        bufferGraphics.drawLine(0, boardTop - 1, C_SCREEN_WIDTH, boardTop - 1);
        bufferGraphics.setColor(lineShadow);
        bufferGraphics.drawLine(0, boardTop, C_SCREEN_WIDTH, boardTop);
        setClipRect(0, C_SCREEN_HEIGHT - footerHeight, C_SCREEN_WIDTH, C_SCREEN_HEIGHT);
        for (int x = 0; x < C_SCREEN_WIDTH; x += frameWidth) {
            for (int y = C_SCREEN_HEIGHT - footerHeight; y < C_SCREEN_HEIGHT; y += frameHeight)
                drawFrame(frame, x, y, Graphics.TOP | Graphics.LEFT, 0);

        }

        setClipRect(0, 0, C_SCREEN_WIDTH, C_SCREEN_HEIGHT);
        bufferGraphics.setColor(lineShadow);
        bufferGraphics.drawLine(0, C_SCREEN_HEIGHT - footerHeight, C_SCREEN_WIDTH, C_SCREEN_HEIGHT - footerHeight);
        bufferGraphics.setColor(lineColor);
        bufferGraphics.drawLine(0, (C_SCREEN_HEIGHT - footerHeight) + 1, C_SCREEN_WIDTH, (C_SCREEN_HEIGHT - footerHeight) + 1);
        int fontOffset = displayedScore == runningScore ? 0 :
                getFontHeight(4) - getFontHeight(4);
        String text = new StringBuffer().append("").append(displayedScore).toString();
        int textWidth = measureText(4, text);
        int textStartX = scoreCenterX - (textWidth + 7 + 1 >> 1);
        drawFrame(725, textStartX, titleY, Graphics.TOP | Graphics.LEFT, 0);
        bufferGraphics.setColor(COLOR_WHITE);
        drawAnchoredText(4, text, textStartX + 7 + 1, titleY + fontOffset, Graphics.TOP | Graphics.LEFT);
        int levelIndex = adventureMode ? chapterLevel + 1 : gameLevel;
        if (!adventureMode && (gamePhase == 6 || gamePhase == 7))
            levelIndex--;

        String levelText = new StringBuffer().append("").append(levelIndex).toString();
        int levelWidth = measureText(4, levelText);
        int levelStartX = levelLabelX - (levelWidth + 9 + 2 >> 1);
        drawFrame(723, levelStartX, titleY, Graphics.TOP | Graphics.LEFT, 0);
        bufferGraphics.setColor(COLOR_WHITE);
        drawAnchoredText(4, levelText, levelStartX + 9 + 2, titleY, Graphics.TOP | Graphics.LEFT);
        if (gameMode == 2) {
            String timerText = new StringBuffer().append("").append(lastShown).toString();
            int timerWidth = measureText(4, timerText);
            int bonusStartX = timerLabelX - (timerWidth + 9 + 2 >> 1);
            drawFrame(722, bonusStartX, titleY, Graphics.TOP | Graphics.LEFT, 0);
            bufferGraphics.setColor(COLOR_WHITE);
            drawAnchoredText(4, timerText, bonusStartX + 9 + 2, titleY, Graphics.TOP | Graphics.LEFT);
        } else {
            String pairsText = new StringBuffer().append("").append(pairsLeft).toString();
            int pairsWidth = measureText(4, pairsText);
            int pairsStartX = pairsLabelX - (pairsWidth + 9 + 2 >> 1);
            drawFrame(724, pairsStartX, titleY, Graphics.TOP | Graphics.LEFT, 0);
            bufferGraphics.setColor(COLOR_WHITE);
            drawAnchoredText(4, pairsText, pairsStartX + 9 + 2, titleY, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * 设置对话框消息并启动展示动画。
     * @param text 要显示的文本。
     */
    private static void showMessage(String text) {
        uitriggered = false;
        popupAnimStart = 0;
        popupAnimId = -1;
        popupAnimOverruns = 0;
        int bodyTop = 28;
        int bodyBottom = messageHeight;
        if (!sessionStarted) {
            bodyTop = 28 + getFontHeight(5);
            bodyBottom -= getFontHeight(5);
        }
        layoutTextBox(4, text, 28, bodyTop, messageWidth, bodyBottom, 0, 0, 15, true);
        popupOpenTime = 0;
        dragCenterX = bannerX + (bannerWidth >> 1);
        dragCenterY = bannerY + (bannerHeight >> 1);
        dragMaxX = bannerWidth;
        dragMaxY = bannerHeight;
        popupShownWidth = 0;
        popupShownHeight = 0;
    }

    /**
     * 更新对话框弹出动画进度。
     */
    private static void updatePopup() {
        int progress;
        if ((progress = interpolateCurve(popupOpenTime += frameDelta, popupOpenCurve)) != 255 && !dragLocked) {
            popupOpening = true;
            popupShownWidth = (dragMaxX * progress) >> 8;
            popupShownHeight = (dragMaxY * progress) >> 8;
            return;
        }
        if (popupOpening) {
            popupOpening = false;
            popupShownWidth = dragMaxX;
            popupShownHeight = dragMaxY;
            if (popupAnimId == -1)
                return;
            int levelIndex = popupAnimId;
            uitriggered = true;
            popupAnimStart = gameTime;
            popupAnimId = levelIndex;
            if (levelIndex == 39)
                vibrate(100);
        }
    }

    /**
     * 绘制焦点框并根据状态显示上下箭头。
     */
    private static void paintOverlay() {
        if (drawPopupAndCheck(dragCenterX, dragCenterY, popupShownWidth, popupShownHeight)) {
            paintText(textFontId, anchorX, anchorY, textScrollPos >> 10);
            setScrollMode(-1, true);
            boolean showUp = false;
            boolean showDown = false;
            if (currentLine > 0 || textScrollPos > 0) {
                showUp = true;
                hasPrev = true;
            } else {
                hasPrev = false;
            }
            if (currentLine < wrappedLineCount - 1) {
                showDown = true;
                hasNext = true;
            } else {
                hasNext = false;
            }
            drawWhenVisible(showUp, showDown);
        }
    }

    /**
     * 绘制对话框边框并判断动画是否完成。
     * @param centerX 弹窗中心x。
     * @param centerY 弹窗中心y。
     * @param width 当前宽度。
     * @param height 当前高度。
     * @return 弹窗已展开到目标尺寸时为 true。
     */
    private static boolean drawPopupAndCheck(int centerX, int centerY, int width, int height) {
        int left = centerX - (width >> 1) - 16;
        int top = centerY - (height >> 1) - 16;
        int popupWidth = width + 16 + 16;
        int popupHeight = height + 16 + 16;
        setClipRect(left, top, popupWidth, popupHeight);
        fillDimRect(left, top, popupWidth, popupHeight, 0, 0);
        setClipRect(0, 0, C_SCREEN_WIDTH, C_SCREEN_HEIGHT);
        drawFrame(17, left - 28 + 16, top - 28 + 16, Graphics.TOP | Graphics.LEFT, 0);
        drawFrame(18, (left + width) + 16, top - 28 + 16, Graphics.TOP | Graphics.LEFT, 0);
        drawFrame(20, left - 28 + 16, (top + height) + 16, Graphics.TOP | Graphics.LEFT, 0);
        drawFrame(21, (left + width) + 16, (top + height) + 16, Graphics.TOP | Graphics.LEFT, 0);
        setClipRect(left + 16, top - 28 + 16, width, 28);
        for (int x = left + 16; x < left + popupWidth; x += 28)
            drawFrame(19, x, top - 28 + 16, Graphics.TOP | Graphics.LEFT, 0);
        setClipRect(0, 0, C_SCREEN_WIDTH, C_SCREEN_HEIGHT);
        setClipRect(left + 16, (top + height) + 16, width, 28);
        for (int x = left + 16; x < left + popupWidth; x += 28)
            drawFrame(22, x, (top + height) + 16, Graphics.TOP | Graphics.LEFT, 0);
        setClipRect(0, 0, C_SCREEN_WIDTH, C_SCREEN_HEIGHT);
        setClipRect(left - 28 + 16, top + 16, 28, height);
        for (int y = top + 16; y < top + popupHeight; y += 28)
            drawFrame(23, left - 28 + 16, y, Graphics.TOP | Graphics.LEFT, 0);
        setClipRect(0, 0, C_SCREEN_WIDTH, C_SCREEN_HEIGHT);
        setClipRect((left + width) + 16, top + 16, 28, height);
        for (int y = top + 16; y < top + popupHeight; y += 28)
            drawFrame(24, (left + width) + 16, y, Graphics.TOP | Graphics.LEFT, 0);
        setClipRect(0, 0, C_SCREEN_WIDTH, C_SCREEN_HEIGHT);
        if (popupShownWidth >= dragMaxX && popupShownHeight >= dragMaxY)
            return true;
        return false;
    }

    /**
     * 距上次操作超过 1000 后关闭 combo 状态。
     */
    private static void updateCombo() {
        if (playClock - lastActionTime > 1000)
            comboActive = false;
    }

    private static int fontForTextStyle(int type) {
        if (type == 6) return 5;
        if (type == 5) return 3;
        if (type == 4) return 4;
        if (type == 3) return 4;
        if (type == 2) return 4;
        return 4;
    }

    /**
     * 绘制对话框上下两端的箭头提示。
     * @param showUp 是否显示上箭头。
     * @param showDown 是否显示下箭头。
     */
    private static void drawArrows(boolean showUp, boolean showDown) {
        int upY = bannerY - 6;
        int downY = bannerY + bannerHeight + 6;
        int centerX = bannerX + (bannerWidth >> 1);
        if (showUp)
            drawFrame(46, centerX, upY, Graphics.HCENTER | Graphics.VCENTER, 2);
        if (showDown)
            drawFrame(46, centerX, downY, Graphics.HCENTER | Graphics.VCENTER, 0);
    }

    /**
     * 根据条目 ID 返回对应的打包数值（高 16 位与低 16 位各存一个值）。
     * @param id 条目 ID。
     * @return 对应数值，未定义则返回 0。
     */
    private static int getInlineIconSize(int id) {
        switch (id) {
            default:
                return 0;

            case 200:
                return 0x3B0005;

            case 100:
            case 101:
            case 102:
            case 103:
            case 104:
            case 105:
            case 106:
            case 107:
            case 108:
            case 109:
                return 0x0A000A;

            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
            case 51:
                return 0x010004;

            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
                return 0x140014;

            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
                return 0x000000;
        }
    }

    /**
     * 生成文字特效；类型 3 固定占用第 0 槽，其余类型使用第一个空闲槽。
     * @param text 关联文案。
     * @param type 特效类型。
     * @param x 起点x。
     * @param y 起点y。
     */
    private static void spawnEffect(String text, int type, int x, int y) {
        if (type != 3) {
            for (int i = 1; i < 60; i++) {
                if (!textPopups[i].active) {
                    textPopups[i].x = x;
                    textPopups[i].y = y;
                    textPopups[i].type = type;
                    textPopups[i].elapsed = 0;
                    textPopups[i].text = text;
                    textPopups[i].active = true;
                    return;
                }
            }
            return;
        } else {
            textPopups[0].x = x;
            textPopups[0].y = y;
            textPopups[0].type = type;
            textPopups[0].elapsed = 0;
            textPopups[0].text = text;
            textPopups[0].active = true;
            return;
        }
    }

    /**
     * 更新特效的运动与退场。
     */
    private static void updateEffects() {
        for (int i = 0; i < 60; i++) {
            if (textPopups[i].active) {
                if (textPopups[i].type == 3) {
                    if (interpolateCurve(textPopups[i].elapsed, popupRiseCurve) == 255) {
                        textPopups[i].active = false;
                        playEffect(4, textPopups[i].x, textPopups[i].y - 55 - (getFontHeight(4) >> 1), 6, 10);
                        continue;
                    }
                } else {
                    interpolateCurve(textPopups[i].elapsed, effectX);
                    if (animState == 2) {
                        textPopups[i].active = false;
                        int effectExtra = 0;
                        int effectLevel = 0;
                        switch (textPopups[i].type) {
                            case 0:
                                effectExtra = 2;
                                effectLevel = 2;
                                break;

                            case 1:
                                effectExtra = 6;
                                effectLevel = 4;
                                break;

                            case 2:
                                effectExtra = 1;
                                effectLevel = 7;
                                break;

                        }
                        if (effectExtra != 0)
                            playEffect(3, 88, titleY + (getFontHeight(4) >> 1), effectExtra, effectLevel);
                    }
                }
                textPopups[i].elapsed += frameDelta;
            }
        }

    }

    /**
     * 绘制场上所有活动特效。
     */
    private static void paintPopups() {
        hasEffects = false;
        for (int i = 0; i < 60; i++)
            if (textPopups[i].active) {
                hasEffects = true;
                int fontSize = 3;
                int color = COLOR_WHITE;
                switch (textPopups[i].type) {
                    case 0:
                        fontSize = 3;
                        color = 0xff00;
                        break;

                    case 1:
                        fontSize = 3;
                        color = 0xeaa01a;
                        break;

                    case 2:
                        fontSize = 3;
                        color = 0xde0c0b;
                        break;

                    case 3:
                        fontSize = 4;
                        color = 0xfe9b00;
                        break;

                }
                bufferGraphics.setColor(color);
                if (textPopups[i].type != 3) {
                    int curveY = interpolateCurve(textPopups[i].elapsed, effectY);
                    int curveX = interpolateCurve(textPopups[i].elapsed, effectX);
                    int drawX = 88 - ((curveY * (88 - textPopups[i].x)) >> 8);
                    int drawY = (titleY) + ((curveX * (textPopups[i].y - (titleY))) >> 8);
                    drawAnchoredText(fontSize, textPopups[i].text, drawX, drawY, Graphics.HCENTER | Graphics.TOP);
                    continue;
                }
                int curveY = interpolateCurve(textPopups[i].elapsed, popupRiseCurve);
                int drawY = textPopups[i].y - ((curveY * 55) >> 8);
                drawAnchoredText(fontSize, textPopups[i].text, textPopups[i].x, drawY - (getFontHeight(fontSize) >> 1), Graphics.HCENTER | Graphics.TOP);
            }

    }

    /**
     * 清理所有特效状态。
     */
    private static void clearEffects() {
        for (int i = 0; i < 60; i++) {
            textPopups[i].active = false;
            textPopups[i].type = 0;
            textPopups[i].x = 0;
            textPopups[i].y = 0;
            textPopups[i].elapsed = 0;
            textPopups[i].text = null;
        }

    }

    /**
     * 重置提示动画基准时间。
     */
    private static void resetElapsedBase() {
        elapsedBase = playClock;
        lastShown = 0;
    }

    /**
     * 重置计时基准，与 resetElapsedBase 相同。
     */
    private static void resetComboTiming() {
        elapsedBase = playClock;
        lastShown = 0;
    }

    private static void updateCountdown(int mode) {
        int elapsed = playClock - elapsedBase;
        switch (mode) {
            case 1:
                lastShown = elapsed / (intervalMs / 8);
                if (lastShown >= 7) {
                    lastShown = 7;
                }
                return;
            case 2:
                int remaining;
                int seconds = (remaining = intervalMs - elapsed) / 1000;
                // round to the nearest second
                if (remaining % 1000 > 500) {
                    seconds++;
                }
                lastShown = seconds;
                return;
            default:
                return;
        }
    }

    private static void drawHand() {
        int handY = handRowY;
        if (flipped) {
            handY = boardY + (tileSize >> 1) - 1 - (tileSize >> 2);
        }
        for (int index = 0; index < lastShown; index++) {
            drawFrame(getActorSprite(handCards[index].kind), boardLeft + cardX[index],
                    handY, Graphics.HCENTER | Graphics.VCENTER, 0);
        }
    }

    private static void drawHandUpTo(int count) {
        lastShown = 0;
        if (count > 7) {
            count = 7;
        }
        for (int index = 0; index < count; index++) {
            lastShown = index;
            drawFrame(getActorSprite(handCards[index].kind), boardLeft + cardX[index],
                    previewRowY, Graphics.HCENTER | Graphics.VCENTER, 0);
        }
        if (lastShown > 0) {
            lastShown++;
        }
    }

    private static boolean isIntervalElapsed() {
        if (playClock - elapsedBase >= intervalMs) {
            elapsedBase = playClock;
            return true;
        }
        return false;
    }

    private static int[] getLevelRecords(int table) {
        switch (table) {
            case 1:
                return classicLevels;
            case 2:
                return timeAttackLevels;
            case 3:
                return puzzleLevels;
            case 4:
                return flipLevels;
        }
        return classicLevels;
    }

    private static int getStartRows(int table, int slot) {
        return getLevelRecords(table)[slot * 8 + 1];
    }

    private static int getPairsToClear(int table, int slot) {
        return getLevelRecords(table)[slot * 8 + 2];
    }

    private static int getItemKindCount(int table, int slot) {
        return getLevelRecords(table)[slot * 8 + 4];
    }

    private static int getBonusKindCount(int table, int slot) {
        return getLevelRecords(table)[slot * 8 + 5];
    }

    private static int getEndBonusPoints(int table, int slot) {
        return getLevelRecords(table)[slot * 8 + 7];
    }

    private static int getChapterMode(int row, int col) {
        return chapterLevels[(row << 3) + col << 1];
    }

    private static int getChapterLevel(int row, int col) {
        return chapterLevels[((row << 3) + col << 1) + 1];
    }

    private static void dropColumns() {
        for (int column = 0; column < 7; column++) {
            for (int row = 7; row > 0; row--) {
                if (cells[row * 7 + column].state == 1 && cells[(row - 1) * 7 + column].state != 1) {
                    for (int lower = row; lower > 0; lower--) {
                        int cellIndex = lower * 7 + column;
                        int aboveIndex = (lower - 1) * 7 + column;
                        if (cells[cellIndex].state == 1
                                && cells[aboveIndex].state != 1
                                && cells[aboveIndex].state != 22
                                && cells[aboveIndex].state != 21) {
                            ActorState tmp = cells[cellIndex];
                            cells[cellIndex] = cells[aboveIndex];
                            cells[aboveIndex] = tmp;
                            if (cells[cellIndex].state != 4) {
                                cells[cellIndex].nextState = cells[cellIndex].state;
                            }
                            if (cells[cellIndex].state == 31
                                    || cells[cellIndex].state == 33
                                    || cells[cellIndex].state == 101
                                    || cells[cellIndex].state == 102
                                    || cells[cellIndex].state == 4) {
                                setCellState(cellIndex, 4);
                            } else {
                                scheduleCellState(cellIndex, 4, 0);
                            }
                            addActorOffset(cellIndex, -21);

                            for (int box = 0; box < boxCount; box++) {
                                if (boxPositions[box] == aboveIndex) {
                                    boxPositions[box] = cellIndex;
                                }
                            }
                            if (activeCell == aboveIndex) {
                                activeCell = cellIndex;
                            }
                        }
                    }
                }
            }
        }
    }

    private static int findFreeNeighbor(int index) {
        int column = index % 7;
        int row = index / 7;
        int left = index - 1;
        int right = index + 1;
        int below;
        int belowLeft = (below = index + 7) - 1;
        int belowRight = below + 1;

        if (left > -1 && left >= row * 7 && left <= row * 7 + 6 && cells[left].state != 1) {
            return left;
        }
        if (right < 56 && right >= row * 7 && right <= row * 7 + 6 && right < 56 && cells[right].state != 1) {
            return right;
        }
        if (below <= column + 49) {
            if (below < 56 && cells[below].state != 1) {
                return below;
            }
            if (left > -1 && belowLeft >= 7 * (row + 1) && belowLeft <= 7 * (row + 1) + 6
                    && cells[belowLeft].state != 1) {
                return belowLeft;
            }
            if (right < 56 && belowRight >= 7 * (row + 1) && belowRight <= 7 * (row + 1) + 6
                    && cells[belowRight].state != 1) {
                return belowRight;
            }
        }
        return -1;
    }

    private static void updatePieces() {
        int length = cells.length;
        for (int index = 0; index < length; index++) {
            switch (cells[index].state) {
                case 4:
                    int cell = index;
                    int scale = interpolateCurve(gameTime
                            - cells[cell].startTime, cellBounceCurve);
                    if (flipped) {
                        scale = -scale;
                    }
                    cells[cell].offsetY = cells[cell].amplitudeY * scale >> 8;
                    break;
                case 5:
                    cell = index;
                    int slot = 0;
                    switch (cells[cell].kind) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 108:
                            slot = 30;
                            break;
                        case 101:
                            slot = 31;
                            break;
                        case 102:
                            slot = 32;
                            break;
                        case 103:
                            slot = 33;
                            break;
                        case 104:
                            slot = 34;
                            break;
                        case 105:
                            slot = 36;
                            break;
                        case 106:
                            slot = 35;
                            break;
                        case 107:
                            slot = 37;
                            break;
                    }
                    if (animationTable[animationOffsets[slot]] > 0) {
                        updateCellAnimFrame(cell, slot);
                    }
                    break;
                case 21:
                    cell = index;
                    slot = 0;
                    if (cells[cell].kind >= 1 && cells[cell].kind <= 8) {
                        slot = 1 + (cells[cell].kind - 1);
                    } else if (cells[cell].kind == 501) {
                        slot = 9;
                    }
                    if (animationTable[animationOffsets[slot]] > 0) {
                        updateCellAnimFrame(cell, slot);
                    }
                    break;
                case 22:
                    cell = index;
                    slot = 0;
                    if (cells[cell].kind >= 1 && cells[cell].kind <= 8) {
                        slot = 10 + (cells[cell].kind - 1);
                    }
                    if (animationTable[animationOffsets[slot]] > 0) {
                        updateCellAnimFrame(cell, slot);
                    }
                    break;
                case 31:
                    assignCellSprite(index);
                    break;

                case 33:
                    cells[index].sprite = 0;
                    break;
                case 101:
                    assignCellSprite(index);
                    break;
                case 102:
                    if (cells[index].kind != 103) {
                        cell = index;
                        slot = -1;
                        switch (cells[cell].kind) {
                            case 101:
                                slot = 18;
                                break;
                            case 102:
                                slot = 19;
                                break;
                            case 104:
                                slot = 20;
                                break;
                            case 105:
                                slot = 21;
                                break;
                            case 106:
                                slot = 22;
                                break;
                            case 107:
                                slot = 23;
                                break;
                            case 201:
                                slot = 25;
                                break;
                            case 202:
                                slot = 26;
                                break;
                            case 203:
                                slot = 27;
                                break;
                            case 204:
                                slot = 28;
                                break;
                            case 205:
                                slot = 29;
                                break;
                        }
                        if (slot != -1 && animationTable[animationOffsets[slot]] > 0) {
                            updateCellAnimFrame(cell, slot);
                        }
                    }
                    break;
                case 103:
                    updateCellAnimFrame(index, 24);
                    break;
            }
        }
    }

    private static void paintBoard() {
        int cellCount = 0;
        // draw order: plain pieces first, then state 103, then states 21 and 22 on top
        for (int order = 0; order < 56; order++) {
            if (cells[order].state == 1
                    || cells[order].state == 4
                    || cells[order].state == 5
                    || cells[order].state == 31
                    || cells[order].state == 33
                    || cells[order].state == 101
                    || cells[order].state == 102) {
                cellDrawOrder[cellCount] = order;
                cellCount++;
            }
        }
        for (int order = 0; order < 56; order++) {
            if (cells[order].state == 103) {
                cellDrawOrder[cellCount] = order;
                cellCount++;
            }
        }
        for (int order = 0; order < 56; order++) {
            if (cells[order].state == 21
                    || cells[order].state == 22) {
                cellDrawOrder[cellCount] = order;
                cellCount++;
            }
        }
        for (int order = 0; order < 56; order++) {
            int cell = cellDrawOrder[order];
            int yIndex = cell;
            if (flipped) {
                int row = cell / 7;
                int col = cell % 7;
                int mirroredRow = 7 - row;
                yIndex = mirroredRow * 7 + col;
            }
            int baseX = cardX[cell];
            int baseY = cardY[yIndex];
            int spriteId = cells[cell].sprite;
            int direction = 1;
            int bottomY = boardY;
            if (flipped) {
                direction = -1;
                bottomY = boardY + 10;
            }
            if (cells[cell].state != 1) {
                drawFrame(spriteId, baseX + boardX
                                + cells[cell].offsetX
                                + cells[cell].shakeX,
                        baseY + bottomY + (cells[cell].offsetY + cells[cell].shakeY
                                * direction), Graphics.HCENTER | Graphics.VCENTER, 0);
            }
            if (cells[cell].kind > 0 && cells[cell].kind <= 8
                    && cells[cell].state == 31
                    && indexInQueue(cell) != -1) {
                int markerX = baseX;
                int markerY = baseY;
                int markerBottom = boardY;
                if (flipped) {
                    markerBottom = boardY + 10;
                }
                drawFrame(710, markerX + boardX + cells[cell].offsetX,
                        markerY + markerBottom + cells[cell].offsetY, Graphics.HCENTER | Graphics.VCENTER, 0);
            }
        }
    }

    private static boolean isBoardClear() {
        for (int index = 0; index < 56; index++) {
            if (cells[index].state != 1 && cells[index].state != 101
                    && cells[index].state != 33) {
                return false;
            }
        }
        return true;
    }

    private static boolean isEmptyBoard() {
        for (int index = 0; index < 56; index++) {
            if (cells[index].state != 1) {
                return false;
            }
        }
        return true;
    }

    private static void updateCards() {
        for (int index = 0; index < 56; index++) {
            switch (cells[index].state) {
                case 4:
                    if (cells[index].offsetY == 0) {
                        cells[index].amplitudeY = 0;
                        cells[index].offsetY = 0;
                        if (cells[index].nextState != 0) {
                            setCellState(index, cells[index].nextState);
                        }
                    }
                    break;
                case 5:
                    if (isActorReady(index)) {
                        if (cells[index].nextState != 0) {
                            setCellState(index, cells[index].nextState);
                            int cell = index;
                            int yCell = index;
                            if (flipped) {
                                int row = cell / 7;
                                int col = cell % 7;
                                int mirroredRow = 7 - row;
                                yCell = mirroredRow * 7 + col;
                            }
                            playEffect(2, cardX[cell] + boardX
                                            + cells[cell].offsetX,
                                    cardY[yCell] + boardY + cells[yCell].offsetY, 0, 5);
                        }
                        if (cells[index].pendingAction != 0) {
                            if (cells[index].actionStart + cells[index].actionDelay <= gameTime) {
                                if (cells[index].pendingAction == 103) {
                                    spawnCellParticles(index,
                                            cells[index].firstActionArg,
                                            cells[index].secondActionArg);
                                }
                                applyScheduledCellState(index);
                                continue;
                            }
                        }
                    }
                    break;
                case 21:
                    if (isActorReady(index)) {
                        setCellState(index, 31);
                        if (cells[index].pendingAction != 0) {
                            if (cells[index].actionStart + cells[index].actionDelay <= gameTime) {
                                if (cells[index].pendingAction == 103) {
                                    spawnCellParticles(index,
                                            cells[index].firstActionArg,
                                            cells[index].secondActionArg);
                                }
                                applyScheduledCellState(index);
                                continue;
                            }
                        }
                    }
                    break;
                case 22:
                    if (isActorReady(index)) {
                        setCellState(index, 33);
                        cells[index].active = true;
                        if (cells[index].pendingAction != 0) {
                            if (cells[index].actionStart + cells[index].actionDelay <= gameTime) {
                                if (cells[index].pendingAction == 103) {
                                    spawnCellParticles(index,
                                            cells[index].firstActionArg,
                                            cells[index].secondActionArg);
                                }
                                applyScheduledCellState(index);
                                continue;
                            }
                        }
                    }
                    break;
                case 31:
                    if (cells[index].pendingAction != 0) {
                        if (cells[index].actionStart + cells[index].actionDelay <= gameTime) {
                            if (cells[index].pendingAction == 103) {
                                spawnCellParticles(index, cells[index].firstActionArg,
                                        cells[index].secondActionArg);
                            }
                            applyScheduledCellState(index);
                            continue;
                        }
                    }
                    break;
                case 102:
                    if (cells[index].kind > 200) {
                        if (cells[index].kind <= 205 && isActorReady(index)) {
                            setCellState(index, 102);
                        }
                    }
                    if (isActorReady(index)
                            && (cells[index].pendingAction == 0
                            || cells[index].pendingAction != 0
                            && cells[index].actionStart
                            + cells[index].actionDelay >= gameTime)) {
                        setCellState(index, 102);
                    } else if (cells[index].pendingAction != 0) {
                        if (cells[index].actionStart + cells[index].actionDelay <= gameTime) {
                            if (cells[index].pendingAction == 103) {
                                spawnCellParticles(index,
                                        cells[index].firstActionArg,
                                        cells[index].secondActionArg);
                            }
                            applyScheduledCellState(index);
                        }
                    }
                    break;
                case 103:
                    if (isActorReady(index)) {
                        int cell = index;
                        setCellState(index, 1);
                        scheduleCellState(cell, 0, 0);
                        cells[cell].nextState = 0;
                        cells[cell].amplitudeX = 0;
                        cells[cell].amplitudeY = 0;
                        cells[cell].offsetX = 0;
                        cells[cell].offsetY = 0;
                    }
                    break;
            }
        }
    }

    private static void resetSelection(int unused) {
        for (int slot = 0; slot < 2; slot++) {
            if (boxPositions[slot] != -1) {
                scheduleCellState(boxPositions[slot], 22, 100);
                cells[boxPositions[slot]].active = false;
            }
        }
        dropQueueHead(2);
    }

    private static boolean isFirstRowClear() {
        for (int column = 0; column < 7; column++) {
            if (cells[column].state != 1
                    && cells[column].state != 103) {
                return false;
            }
        }
        return true;
    }

    private static int findNextCell(int index, int direction) {
        int column = index % 7;
        int step = 0;
        int last = 0;
        int first = 0;
        int length = cells.length;
        switch (direction) {
            case 1:
                last = index + (7 - column) - 1;
                first = index - column;
                step = -1;
                break;
            case 2:
                last = index + (7 - column) - 1;
                first = index - column;
                step = 1;
                break;
            case 3:
                last = length - (7 - column);
                first = column;
                step = -7;
                break;
            case 4:
                last = length - (7 - column);
                first = column;
                step = 7;
                break;
        }
        int candidate = index;
        // step with wrap-around, skipping empty cells
        do {
            if ((candidate += step) > last) {
                candidate = first;
            }
            if (candidate < first) {
                candidate = last;
            }
        } while (cells[candidate].state == 1 && candidate != index);
        return candidate;
    }

    private static void clearTargets() {
        int length = boxPositions.length;
        for (int box = 0; box < length; box++) {
            boxPositions[box] = -1;
        }
        boxCount = 0;
    }

    private static void processCell(int idx) {
        if(!cells[idx].active)
            return;

        if((cells[idx].state == 1) || (cells[idx].actionStart != 0 && cells[idx].pendingAction == 103) || (cells[idx].state == 0x65 && (cells[idx].kind == 201 || cells[idx].kind == 202 || cells[idx].kind == 203
                || cells[idx].kind == 204 || cells[idx].kind == 205)))
            return;

        switch(cells[idx].state) {
            case 1: // '\001'
                return;

            case 21: // '\025'
                if (pendingItemKind != 105) {
                    int curPos = indexInQueue(idx);
                    if (curPos != -1) {
                        removeQueueAt(curPos);
                    } else {
                        boxPositions[boxCount] = idx;
                        boxCount++;
                        tilesTurned++;
                    }
                    if (firstQueuedAction() != 0) {
                        if (isAlternatingPair()) {
                            resolveAlternating();
                            return;
                        } else if (hasActionChain()) {
                            resolveChain();
                            return;
                        }
                    } else if (pendingItemKind == 0) {
                        int queuePos = indexInQueue(idx);
                        if (queuePos != -1) {
                            removeQueueAt(queuePos);
                        }
                    }
                    scheduleCellState(idx, 22, 0);
                } else {
                    if (pendingItemKind == 107 || pendingItemKind == 106) {
                        if (indexInQueue(idx) == -1) {
                            boxPositions[boxCount] = idx;
                            boxCount++;
                        }
                        scheduleCellState(idx, 0, 0);
                        setCellState(idx, 21);
                    } else {
                        // 加入队列
                        if (indexInQueue(idx) == -1) {
                            boxPositions[boxCount] = idx;
                            boxCount++;
                        }
                    }
                }
                return;

            case 22:
                if (indexInQueue(idx) == -1) {
                    // 加入队列
                    boxPositions[boxCount] = idx;
                    boxCount++;
                    tilesTurned++;

                    scheduleCellState(idx, 21, 0);
                    if (pendingItemKind != 106 && matchResolvePending) {
                        if (!allSameKind())
                            resolveMatch();
                        else
                            cells[idx].active = false;
                        return;
                    }

                    // 队列前两个图块种类相同
                    if (pendingItemKind != 106 && boxCount >= 2 && hasMatchingPair() && gameMode != 2) {
                        beginMatchDelay();
                    } else if (firstQueuedAction() != 0) {

                        if (isAlternatingPair()) {
                            resolveAlternating();

                        } else {
                            if (pendingItemKind == 102) {
                                resolveChain();
                                return;
                            }
                        }
                    }
                }
                return;

            case 31:
                if (pendingItemKind != 105) {
                    // 从队列中移除该图块
                    for (int i = 0; i < boxCount; i ++) {
                        if (boxPositions[i] == idx)
                            removeQueueAt(i);
                    }
                    setCellState(idx, 22);
                } else {
                    // 加入队列
                    if (indexInQueue(idx) == -1) {
                        boxPositions[boxCount] = idx;
                        boxCount++;
                    }
                }
                return;

            case 33:
                tilesTurned++;

                // 加入队列
                boxPositions[boxCount] = idx;
                boxCount++;
                setCellState(idx, 21);

                if(pendingItemKind != 107 && pendingItemKind != 106) {
                    if(matchResolvePending) {
                        if(!allSameKind())
                            resolveMatch();
                        else
                            cells[idx].active = false;
                        return;
                    }

                    // 队列前两个图块种类相同
                    if (boxCount >= 2 && hasMatchingPair() && gameMode != 2) {
                        beginMatchDelay();
                        return;
                    } else if (boxCount >= 2 && hasMatchingPair() && gameMode == 2) {
                        resolvePairMatch();

                    } else if (firstQueuedAction() != 0) {

                        if (isAlternatingPair()) {
                            resolveAlternating();

                        } else if (hasActionChain()) {
                            resolveChain();
                            return;
                        }
                    } else if (boxCount >= 2) {
                        chainCount = 0;

                        if (pendingItemKind != 105)
                            resetSelection(2);

                        else
                            dropQueueHead(2);
                        return;
                    }
                } else {
                    if (pendingItemKind == 106 && boxCount == 5) {
                        resolveItem106();
                        clearPending();
                    }
                }

                return;

            case 101:
                if (matchResolvePending) {
                    if (cells[idx].kind != 0x66)
                        resolveMatch();
                    else {
                        pendingMatchCount = 0;
                        matchResolvePending = false;
                        lastActionTime = 0;
                    }
                }

                int actTile = -1;

                // 查找当前激活的图块
                if (pendingItemKind == 0) {
                    for (int i = 0; i < boxCount; i++) {
                        if (cells[boxPositions[i]].state != 102)
                            continue;

                        actTile = boxPositions[i];
                        break;
                    }
                } else {
                    actTile = activeCell;
                }

                // 按激活图块的种类处理
                if (actTile != -1) {
                    switch (cells[actTile].kind) {
                        case 0x65:
                            if (cells[idx].kind == 108) {

                                removeQueueAt(indexInQueue(actTile));

                                setCellState(actTile, 103);

                            } else {
                                if (!isAlternatingPair()) {
                                    removeQueueAt(indexInQueue(actTile));

                                    setCellState(actTile, 101);

                                    // 重置选择
                                    clearPending();
                                }
                            }
                            break;

                        case 0x66:
                            if (cells[idx].kind == 108) {
                                removeQueueAt(indexInQueue(actTile));

                                setCellState(actTile, 103);

                            } else {
                                if (!hasActionChain()) {
                                    removeQueueAt(indexInQueue(actTile));

                                    setCellState(actTile, 101);

                                    // 重置选择
                                    clearPending();
                                }
                            }
                            break;

                        case 103:
                            boxPositions[boxCount] = idx;
                            boxCount++;
                            setCellState(idx, 102);
                            break;

                        case 104:
                            if (cells[idx].kind != 108) {
                                endItem104();
                            } else {
                                boxPositions[boxCount] = idx;
                                boxCount++;
                                setCellState(idx, 102);
                            }
                            break;

                        case 105:
                            if (cells[idx].kind != 108) {
                                if (cells[idx].kind == 105) {
                                    setCellState(actTile, 103);
                                } else {
                                    setCellState(actTile, 103);

                                    endItem105();

                                    // 重置选择
                                    clearPending();
                                }
                                break;
                            } else {
                                boxPositions[boxCount] = idx;
                                boxCount++;
                                setCellState(idx, 102);
                            }
                            break;

                        case 106:
                            if (cells[idx].kind != 108) {
                                if (boxCount == 0 && (cells[idx].kind == 101 || cells[idx].kind == 105 || cells[idx].kind == 104)) {
                                    cancelItem106();

                                    // 重置选择
                                    clearPending();
                                } else {
                                    setCellState(actTile, 103);

                                    resolveItem106();

                                    // 重置选择
                                    clearPending();
                                }
                            } else {
                                boxPositions[boxCount] = idx;
                                boxCount++;

                                setCellState(idx, 102);
                            }
                            break;

                        case 107:
                            if (cells[idx].kind != 108) {
                                if (boxCount == 0) {
                                    cancelItem107();
                                } else {
                                    setCellState(actTile, 103);

                                    resolveItem107();

                                    // 重置选择
                                    clearPending();
                                }
                            } else {
                                boxPositions[boxCount] = idx;
                                boxCount++;
                                setCellState(idx, 102);
                            }
                            break;

                        case 108:
                            {
                                boxPositions[boxCount] = idx;
                                boxCount++;

                                setCellState(idx, 102);
                            }
                            break;

                        default:
                            break;
                    }
                }

                // 加入队列
                if (indexInQueue(idx) == -1) {
                    boxPositions[boxCount] = idx;
                    boxCount++;

                    setCellState(idx, 102);
                }

                // 按本图块的种类触发效果
                switch(cells[idx].kind){
                    case 0x66:
                        resolveChain();
                        break;

                    case 101:
                        if (isAlternatingPair())
                            resolveAlternating();
                        break;

                    case 103:
                        resolveCrossClear();
                        break;

                    case 104:
                        startItem104();
                        break;

                    case 105:
                        startItem105();
                        break;

                    case 106:
                        startItem106();
                        break;

                    case 107:
                        startItem107();
                        break;

                    case 108:
                        useItem108();
                        break;

                    default:
                        break;
                }

                return;

            case 0x66: // 'f'
                switch(cells[idx].kind) {
                case 101:
                    for(int i = 0; i < boxCount; i++)
                        if(boxPositions[i] == idx)
                            removeQueueAt(i);

                    setCellState(idx, 101);
                    clearPending();
                    return;

                case 102:
                    for(int j = 0; j < boxCount; j++)
                        if(boxPositions[j] == idx)
                            removeQueueAt(j);

                    setCellState(idx, 101);
                    clearPending();
                    return;

                case 103:
                    return;

                case 104:
                    setCellState(activeCell, 103);
                    elapsedBase += gameTime - actionStartTick;
                    clearPending();
                    return;

                case 105:
                    for(int k = 0; k < boxCount; k++)
                        if(boxPositions[k] == idx)
                            removeQueueAt(k);

                    endItem105();
                    setCellState(idx, 103);
                    clearPending();
                    return;

                case 106:
                    if(activeCell == idx)
                        cancelItem106();
                    else {
                        for(int l = 0; l < boxCount; l++)
                            if(boxPositions[l] == idx)
                                removeQueueAt(l);

                        resolveItem106();
                        clearPending();
                    }
                    return;

                case 107:
                    if(activeCell == idx && boxCount == 0)
                        cancelItem107();
                    else {
                        resolveItem107();
                        clearPending();
                    }
                    return;
                }
                return;
        }
    }

    

    private static int indexInQueue(int idx) {
        boolean flag = false;
        int i = 0;
        for(; i < boxCount; i++)
            if(boxPositions[i] == idx) {
                flag = true;
                break;
            }

        if(flag)
            return i;
        else
            return -1;
    }

    private static void dropQueueHead(int times) {
        for(int i = times; i < boxCount; i++)
            boxPositions[i - times] = boxPositions[i];

        boxPositions[times] = -1;
        boxCount -= times;
    }

    private static void removeQueueAt(int idx) {
        for(int i = idx + 1; i < boxCount; i++)
            boxPositions[i - 1] = boxPositions[i];

        if(idx >= 0) {
            boxPositions[boxCount - 1] = -1;
            boxCount--;
        }
    }

    private static boolean hasMatchingPair() {
        if(boxPositions[0] < 0 || boxPositions[1] < 0)
            return false;
        return cells[boxPositions[0]].kind == cells[boxPositions[1]].kind;
    }

    private static void resolvePairMatch() {
        int streak = chooseEffect(++chainCount);
        playSound(6, 1, 1);
        int points = awardPoints(1, chainCount);
        pairsLeft--;
        if(cells[boxPositions[0]].state == 21 || cells[boxPositions[0]].state == 22)
            scheduleCellState(boxPositions[0], 1, 0);
        else
            scheduleCellState(boxPositions[0], 1, 150);
        cells[boxPositions[0]].active = false;
        if(cells[boxPositions[1]].state == 21 || cells[boxPositions[1]].state == 22)
            scheduleCellState(boxPositions[1], 1, 0);
        else
            scheduleCellState(boxPositions[1], 1, 150);
        cells[boxPositions[1]].active = false;
        if(cells[boxPositions[0]].kind == 2)
            kind2Cleared += 2;
        else
        if(cells[boxPositions[0]].kind == 3)
            kind3Cleared += 2;
        else
        if(cells[boxPositions[0]].kind == 1)
            kind1Cleared += 2;
        spawnCellScorePopup(boxPositions[0], points >> 1, 0);
        spawnCellScorePopup(boxPositions[1], points >> 1, 0);
        spawnCellParticles(boxPositions[0], 0, 2);
        spawnCellParticles(boxPositions[1], 0, 2);
        if(chainCount > 1)
            showChainPopup(chainCount, streak);
        dropQueueHead(2);
    }

    private static void advanceBoard() {
        for(int i = 7; i < 56; i++)
            copyActor(cells[i], cells[i - 7]);

        if(options[4] == 1 && cursorRow > 0)
            cursorRow--;
        for(int j = 0; j < 7; j++)
        {
            copyActor(handCards[j], cells[j + 49]);
            cells[j + 49].nextState = cells[j + 49].state;
            setCellState(j + 49, 5);
            if(pendingItemKind == 105 && cells[j + 49].kind > 0 && cells[j + 49].kind <= 8)
                scheduleCellState(j + 49, 21, 0);
        }

        dealNextRow();
        for(int k = 0; k < boxCount; k++)
            boxPositions[k] -= 7;

        if(activeCell != -1 && activeCell >= 7)
            activeCell -= 7;
    }

    private static void clearPending() {
        pendingItemKind = 0;
        actionStartTick = 0;
        actionDelay = 0;
        activeCell = -1;
    }

    private static void checkPendingAction() {
        int vibs;
        switch(pendingItemKind) {
        // 延时到期后执行
        case 105: // 'i'                    
        case 104: // 'h'                    
        case 107: // 'k'
            if (gameTime - actionStartTick >= actionDelay) {
                applyPendingAction(pendingItemKind);
                clearPending();
            }
            break;                

        // 队列中有 5 个状态 31 的图块时执行
        case 106: // 'j'
            vibs = 0;
            for(int i = 0; i < boxCount; i++)
                if(cells[boxPositions[i]].state == 31)
                    vibs++;

            if(vibs == 5) {
                applyPendingAction(pendingItemKind);
                clearPending();
            }
            break;
        }
    }

    private static void applyPendingAction(int kind) {
        switch (kind) {
            case 104:
                elapsedBase += 6000;
                setCellState(activeCell, 103);
                break;
                    
            case 105:
                endItem105();
                break;

            case 106:
                resolveItem106();
                break;

            case 107:
                resolveItem107();
                break;
        }
    }

    private static boolean hasSpecialInBottomRow() {
        for(int i = 49; i < 56; i++)
            if((cells[i].state == 101 || cells[i].state == 102) && (cells[i].kind == 201 || cells[i].kind == 202 || cells[i].kind == 203
                    || cells[i].kind == 204 || cells[i].kind == 205))
                return true;

        return false;
    }

    private static void collectBonusPieces() {
        int kind = 0;
        int state = 0;
        for (int i = 49; i < 56; i++) {
            boolean flag = false;
            switch (cells[i].kind) {
                case 201:
                    flag = true;
                    kind = 10;
                    state = 6;
                    break;

                case 202:
                    flag = true;
                    kind = 11;
                    state = 2;
                    break;

                case 203:
                    flag = true;
                    kind = 12;
                    state = 1;
                    break;

                case 204:
                    flag = true;
                    kind = 13;
                    state = 3;
                    break;

                case 205:
                    flag = true;
                    kind = 14;
                    state = 3;
                    break;
            }

            if (flag && (cells[i].state == 101 || cells[i].state == 102)) {
                playSound(18, 1, 1);
                int points = awardPoints(kind, 1);
                bonusPiecesCollected++;

                setCellState(i, 103);
                spawnCellScorePopup(i, points, state);
            }
        }
    }

    private static int firstQueuedAction() {
        for(int i = 0; i < boxCount; i++)
            if(i >= 0 && i < 56 && boxPositions[i] >= 0 && (cells[boxPositions[i]].state == 0x66 || cells[boxPositions[i]].nextState == 0x66))
                return cells[boxPositions[i]].kind;

        return 0;
    }

    private static boolean isActionReady(int action) {
        switch (action) {
            case 101:
                return isAlternatingPair();

            case 0x66:
                return hasActionChain();

            case 0x67:
                return containsKind(103);

            case 104:
                return containsKind(104);

            case 105:
                return containsKind(105);

            case 106:
                return containsKind(106);

            case 107:
                return activeCell == 107;

            case 108:
                return containsKind(108);
        }
        return false;
    }

    private static void runQueuedAction(int action) {
        switch (action) {
            case 101:
                resolveAlternating();
                break;

            case 0x66:
                resolveChain();
                break;

            case 0x67:
                resolveCrossClear();
                break;

            case 104:
                startItem104();
                break;

            case 105:
                startItem105();
                break;

            case 106:
                startItem106();
                break;

            case 107:
                startItem107();
                break;

            case 108:
                useItem108();
                break;
        }
    }

    private static boolean isAlternatingPair() {
        if(boxCount >= 2) {
            if(cells[boxPositions[0]].kind == 101
                    && (cells[boxPositions[1]].state == 21
                    || cells[boxPositions[1]].state == 22
                    || cells[boxPositions[1]].state == 31
                    || cells[boxPositions[1]].pendingAction == 21))
                return true;
            if(cells[boxPositions[1]].kind == 101
                    && (cells[boxPositions[0]].state == 31
                    || cells[boxPositions[0]].state == 21
                    || cells[boxPositions[0]].state == 22
                    || cells[boxPositions[0]].pendingAction == 21))
                return true;
        }
        return false;
    }

    private static void resolveAlternating() {
        int a = -1;
        int b = -1;

        playSound(14, 1, 1);

        // 查找队列中种类 101 的激活图块
        for(int i = 0; i < boxCount; i++) {
            if(cells[boxPositions[i]].state == 0x66 && cells[boxPositions[i]].kind == 101
                    || cells[boxPositions[i]].nextState == 0x66 && cells[boxPositions[i]].kind == 101)
                a = boxPositions[i];
        }

        // 查找与之配对的图块
        for(int i = 0; i < boxCount; i++) {
            if(cells[boxPositions[i]].state == 31
                    || cells[boxPositions[i]].state == 21
                    || cells[boxPositions[i]].pendingAction == 21
                    || cells[boxPositions[i]].state == 22)
                b = boxPositions[i];
        }

        scheduleCellState(a, 103, 0);
        setCellBurstArgs(a, 1, 2);

        scheduleCellState(b, 103, 150);
        setCellBurstArgs(b, 1, 2);
        dropQueueHead(2);

        pairsLeft--;
    }

    // 队列中有种类 102 的图块且有普通图块（种类 1..8，状态非 33）
    private static boolean hasActionChain() {
        boolean flagOne = false;
        for(int i = 0; i < boxCount; i++) {
            if(cells[boxPositions[i]].kind == 0x66) {
                flagOne = true;
                break;
            }
        }

        if(!flagOne)
            return false;

        int cnt = 0;
        for (int i = 0; i < boxCount; i++) {
            if (cells[boxPositions[i]].kind > 0 && cells[boxPositions[i]].kind <= 8 && cells[boxPositions[i]].state == 33) {
                return false;
            }

            if(cells[boxPositions[i]].kind > 0 && cells[boxPositions[i]].kind <= 8)
                cnt++;
        }

        if(cnt > 0)
            return true;
        return false;
    }

    // 清除棋盘上与所选颜色相同的全部图块
    private static void resolveChain() {
        int i;
        int b;
        int a = b = -1;
        playSound(14, 1, 1);

        for(i = 0; i < boxCount; i++)
            if(cells[boxPositions[i]].kind == 0x66)
                a = boxPositions[i];

        for(i = 0; i < boxCount; i++)
            if(cells[boxPositions[i]].kind > 0 && cells[boxPositions[i]].kind <= 8)
                b = cells[boxPositions[i]].kind;

        if(a == -1 || b == -1)
            return;

        vibrate(100);
        int inc = 1;

        // 统计同色图块
        for(i = 0; i < 56; i++)
            if(cells[i].kind == b)
                inc++;

        for(i = 0; i < 56; i++) {
            if(cells[i].kind != b || cells[i].state == 1)
                continue;

            if(cells[i].state != 31 && cells[i].state != 1)
                setCellState(i, 21);

            scheduleCellState(i, 103, 150);
            setCellBurstArgs(i, 2, inc);
            inc++;
        }

        scheduleCellState(a, 103, 0);
        setCellBurstArgs(a, 2, inc);

        int cyc = b;
        int idx = -1;

        // 查找队列中第一个该颜色的图块
        for(i = 0; i < boxCount; i++)
            if(cells[boxPositions[i]].kind == cyc) {
                idx = i;
                break;
            }

        // 从队列中移除该颜色的图块
        if(idx != -1) {
            idx++;

            boolean flagTwo;
            do {
                flagTwo = false;
                for(i = idx; i < boxCount; i++) {

                    if(cells[boxPositions[i]].kind == cyc)
                        flagTwo = true;

                    boxPositions[i - 1] = boxPositions[i]; 
                }

                if(boxCount > 0) {
                    boxPositions[boxCount - 1] = -1;
                    boxCount--;
                }
            } while(flagTwo);
        }
        removeQueueAt(a);  
    }

    // 清除种类 103 图块所在的整行和整列
    private static void resolveCrossClear() {
        playSound(15, 1, 1);
        vibrate(100);

        int pos;
        for(pos = 0; pos < boxCount && cells[boxPositions[pos]].kind != 103; pos++) {}
        int set = boxPositions[pos];

        // 计算行图块
        int heatLevel = 1;
        int col = set % 7;
        for(int i = 0; i < 7; i++)
            if(cells[set - col + i].state != 1)
                heatLevel++;

        // 计算列图块
        int row = set / 7;
        for(int i = 0; i < 8; i++)
            if(cells[set - row * 7 + i * 7].state != 1)
                heatLevel++;

        // 同一行
        for(int i = 0; i < 7; i++) {
            if(cells[set - col + i].state != 1
                    && cells[set - col + i].kind != 103) {
                setCellState(set - col + i, 103);
                spawnCellParticles(set - col + i, 3, heatLevel);
            }

            if(set - col + i == set)
                continue;

            if(cells[set - col + i].kind == 103) {
                
                if (cells[set - col + i].state == 101
                        && indexInQueue(set - col + i) == -1) {

                    boxPositions[boxCount] = set - col + i;    
                    boxCount++;
                    setCellState(set - col + i, 102);
                }
                continue;
            }

            int idx = indexInQueue(set - col + i);
            if(idx != -1)
                removeQueueAt(idx);
            else
            if(set - col + i == activeCell)
                switch(cells[activeCell].kind) {
                case 104: // 'h'
                    endItem104();
                    break;
                }
        }

        // 同一列
        for(int i = 0; i < 8; i++) {
            if(cells[set - row * 7 + i * 7].state != 1
                    && cells[set - row * 7 + i * 7].kind != 103) {
                setCellState(set - row * 7 + i * 7, 103);
                spawnCellParticles(set - row * 7 + i * 7, 3, heatLevel);
            }

            if(set - row * 7 + i * 7 == set)
                continue;

            if(cells[set - row * 7 + i * 7].kind == 103) {
                if (cells[set - row * 7 + i * 7].state == 101
                        && indexInQueue(set - row * 7 + i * 7) == -1) {
                    boxPositions[boxCount] = set - row * 7 + i * 7;
                    boxCount++;
                    setCellState(set - row * 7 + i * 7, 102);
                }
                continue;
            }

            int idx = indexInQueue(set - row * 7 + i * 7);
            if(idx != -1)
                removeQueueAt(idx);
            else
            if(set - row * 7 + i * 7 == activeCell)
                switch(cells[activeCell].kind) {
                case 104: // 'h'
                    endItem104();
                    break;
                }
        }

        setCellState(set, 103);
        spawnCellParticles(set, 3, heatLevel);
        removeQueueAt(indexInQueue(set));
    }

  private static void startItem104() {
    playSound(16, 1, 1);
    int totalCubes = boxPositions.length;
    int i = 0;
    while (true) {
      if (i >= totalCubes) {
        break;
      } else if (cells[boxPositions[i]].kind == 104) {
        break;
      } else {
        i++;
      }
    }
    pendingItemKind = 104;
    actionStartTick = gameTime;
    actionDelay = 6000;
    activeCell = boxPositions[i];
    removeQueueAt(i);
  }

  private static void endItem104() {
    setCellState(activeCell, 103);
    elapsedBase += gameTime - actionStartTick;
    clearPending();
  }

  private static void startItem105() {
    playSound(17, 1, 1);
    int totalCubes = boxPositions.length;
    int i = 0;
    while (true) {
      if (i >= totalCubes) {
        break;
      } else if (cells[boxPositions[i]].kind == 105) {
        break;
      } else {
        i++;
      }
    }
    int cellCount = cells.length;
    for (int cell = 0; cell < cellCount; cell++) {
      if (!(cells[cell].state == 33 || cells[cell].state == 22)) {
        if (cells[cell].pendingAction == 22) {
          int target = cell;
          cells[target].pendingAction = 0;
          cells[target].actionDelay = 0;
          cells[target].actionStart = 0;
          cells[cell].active = true;
        } else if (cells[cell].state == 4 && cells[cell].nextState != 101 && cells[cell].nextState != 102) {
          cells[cell].nextState = 21;
        }
      } else {
        setCellState(cell, 21);
      }
    }
    scheduleCellState(boxPositions[i], 103, 6000);
    cells[boxPositions[i]].active = false;
    pendingItemKind = 105;
    actionStartTick = gameTime;
    actionDelay = 6000;
    activeCell = boxPositions[i];
    removeQueueAt(i);
  }

  private static void endItem105() {
    for (int cell = 0; cell < 56; cell++) {
      if (indexInQueue(cell) == -1) {
        if (cells[cell].state == 31) {
          setCellState(cell, 22);
        } else if (cells[cell].state == 21 || (cells[cell].state == 4 && cells[cell].nextState == 31)) {
          scheduleCellState(cell, 22, 0);
        } else if (cells[cell].state == 5 && cells[cell].kind > 0 && cells[cell].kind <= 8) {
          cells[cell].pendingAction = 0;
          cells[cell].actionDelay = 0;
          cells[cell].actionStart = 0;
        }
      }
    }
    setCellState(activeCell, 103);
  }

  private static void startItem106() {
    playSound(17, 1, 1);
    int i = 0;
    while (true) {
      if (i >= boxCount) {
        break;
      } else if (cells[boxPositions[i]].kind == 106) {
        break;
      } else {
        i++;
      }
    }
    activeCell = boxPositions[i];
    removeQueueAt(i);
    pendingItemKind = 106;
    actionStartTick = gameTime;
  }

  private static void resolveItem106() {
    setCellState(activeCell, 103);
    boolean[] used = new boolean[boxCount];
    for (int i = 0; i < boxCount; i++) {
      used[i] = false;
    }
    for (int i = 0; i < boxCount; i++) {
      if (!used[i]) {
        int sameCount = 1;
        int colorValue = cells[boxPositions[i]].kind;
        for (int j = i + 1; j < boxCount; j++) {
          if (cells[boxPositions[j]].kind == colorValue) {
            setCellState(boxPositions[j], 1);
            spawnCellParticles(boxPositions[j], 0, 2);
            sameCount++;
            used[j] = true;
          }
        }
        if (sameCount > 1) {
          if (sameCount % 2 != 0) {
            chainCount += (sameCount >> 1) + 1;
          } else {
            chainCount += sameCount >> 1;
          }
          pairsLeft -= sameCount >> 1;
          awardPoints(1, chainCount);
          setCellState(boxPositions[i], 1);
          spawnCellParticles(boxPositions[i], 0, 2);
        } else {
          setCellState(boxPositions[i], 22);
        }
      }
    }
    dropQueueHead(boxCount);
  }

  private static void cancelItem106() {
    setCellState(activeCell, 101);
    for (int i = 0; i < boxCount; i++) {
      setCellState(boxPositions[i], 33);
    }
    dropQueueHead(boxCount);
    clearPending();
  }

  private static void startItem107() {
    playSound(17, 1, 1);
    int totalCubes = boxPositions.length;
    int i = 0;
    while (true) {
      if (i >= totalCubes) {
        break;
      } else if (cells[boxPositions[i]].kind == 107) {
        break;
      } else {
        i++;
      }
    }
    pendingItemKind = 107;
    actionStartTick = gameTime;
    actionDelay = 4000;
    activeCell = boxPositions[i];
    removeQueueAt(i);
  }

  private static void resolveItem107() {
    setCellState(activeCell, 103);
    boolean[] used = new boolean[boxCount];
    for (int i = 0; i < boxCount; i++) {
      used[i] = false;
    }
    for (int i = 0; i < boxCount; i++) {
      if (!used[i]) {
        int sameCount = 1;
        int colorValue = cells[boxPositions[i]].kind;
        for (int j = i + 1; j < boxCount; j++) {
          if (cells[boxPositions[j]].kind == colorValue) {
            setCellState(boxPositions[j], 1);
            spawnCellParticles(boxPositions[j], 0, 2);
            sameCount++;
            used[j] = true;
          }
        }
        if (sameCount > 1) {
          if (sameCount % 2 != 0) {
            chainCount += (sameCount >> 1) + 1;
          } else {
            chainCount += sameCount >> 1;
          }
          pairsLeft -= sameCount >> 1;
          awardPoints(1, chainCount);
          setCellState(boxPositions[i], 1);
          spawnCellParticles(boxPositions[i], 0, 2);
        } else {
          setCellState(boxPositions[i], 22);
        }
      }
    }
    dropQueueHead(boxCount);
  }

  private static void cancelItem107() {
    setCellState(activeCell, 101);
    for (int i = 0; i < boxCount; i++) {
      setCellState(boxPositions[i], 22);
    }
    dropQueueHead(boxCount);
    clearPending();
  }

  private static void useItem108() {
    playSound(17, 1, 1);
    int totalCubes = boxPositions.length;
    int i = 0;
    while (true) {
      if (i >= totalCubes) {
        break;
      } else if (cells[boxPositions[i]].kind == 108) {
        break;
      } else {
        i++;
      }
    }
    setCellState(boxPositions[i], 103);
    removeQueueAt(i);
  }

  // Adds the points of a match (1), a filler piece (2), the seconds left (3) or a bonus piece (10..14) to the score.
  private static int awardPoints(int type, int mult) {
    int points;
    switch (type) {
      case 1:
        points = matchPoints * mult;
        break;
      case 2:
        points = pointsPerTypeB * mult;
        break;
      case 3:
        points = pointsPerSecondLeft * mult;
        break;
      default:
        points = matchPoints * (type - 8) * mult;
        break;
    }
    runningScore += points;
    return points;
  }

  private static void resetBonusFlags() {
    tilesTurned = 0;
    bonusPiecesCollected = 0;
    kind2Cleared = 0;
    kind1Cleared = 0;
    kind3Cleared = 0;
    bigMatch = false;
    comboActive = false;
    comboColor = 0;
    comboMultiplier = 0;
  }

  private static void beginGame() {
    stopSoundById(5);
    needsRedraw = true;
    cursorColumn = 0;
    cursorRow = 0;
    playClock = gameTime;
    resetElapsedBase();
    chainCount = 0;
    startRound(true);
    resetBonusFlags();
    resetCursor();
    clearTargets();
    setGamePhase(3);
    if (!adventureMode) {
      runningScore = carriedScore;
    }
  }

  private static void finishLevel() {
    if (gameMode == 2) {
      awardPoints(3, lastShown);
      displayedScore = runningScore;
    }
    stopLevelMusic();
    playSound(5, 200, 1);
    if (adventureMode || gameLevel != 12) {
      int totalScore = runningScore;
      if (gameMode != 2) {
        int capsuleCount = 0;
        for (int i = 0; i < 56; i++) {
          if (cells[i].state == 1) {
            capsuleCount++;
          }
        }
        totalScore += pointsPerTypeB * capsuleCount;
      }
      if (adventureMode) {
        int targetChallenge = chapterIndex;
        int targetRow = chapterLevel;
        int finalScore = totalScore;
        improved = false;
        if (savedStats[30 + (targetChallenge << 3) + targetRow] < finalScore) {
          savedStats[30 + (targetChallenge << 3) + targetRow] = finalScore;
          improved = true;
        }
        boolean campaignAdvanced = false;
        if (saveData[0] == targetChallenge && saveData[targetRow + 1] != 1) {
          saveData[targetRow + 1] = 1;
          boolean allSlotsDone = true;
          for (int slot = 0; slot < 8; slot++) {
            if (saveData[slot + 1] == 0) {
              allSlotsDone = false;
              break;
            }
          }
          if (allSlotsDone) {
            if (saveData[0] < 5) {
              saveData[0] = (byte) (saveData[0] + 1);
              if (saveData[13] < saveData[0]) {
                saveData[13] = saveData[0];
              }
              for (int slot = 0; slot < 8; slot++) {
                saveData[slot + 1] = 0;
              }
            }
            campaignAdvanced = true;
          }
        }
        if (campaignAdvanced) {
          if (chapterIndex == 5) {
            bonusReady = true;
            bonusUnlocked = true;
            openItemMenu(11);
            achievementFlags[30] = 1;
          } else {
            pendingMenuRoute = 2;
            chapterUnlockPending = true;
            chapterAutoAdvanced = false;
            unlockBurstPlayed = false;
            allowSkipLevel = false;
            selectedLevel = 0;
            unlockAnimTime = 0;
            clearMessageFlags();
            achievementFlags[53] = 1;
          }
        }
        showNewRecord = improved;
      } else {
        setSavedFlag(gameMode, gameLevel);
        savedStats[18 + gameMode] = savedStats[18 + gameMode] + totalScore;
        gameLevel++;
      }
      setGamePhase(6);
    } else {
      setSavedFlag(gameMode, 0);
      switch (gameMode) {
        case 1:
          achievementFlags[26] = 1;
          bonusSeen = true;
          openItemMenu(3);
          achievementFlags[26] = 1;
          break;
        case 2:
          bonusActive = true;
          openItemMenu(5);
          achievementFlags[27] = 1;
          break;
        case 3:
          bonusCharged = true;
          openItemMenu(6);
          achievementFlags[28] = 1;
          break;
        case 4:
          bonusArmed = true;
          openItemMenu(7);
          achievementFlags[29] = 1;
          break;
      }
      setGamePhase(8);
    }
    if (adventureMode) {
      needsReset = true;
    }
  }

  private static void checkProgressAchievements() {
    if (gameMode != 2 && unlockProgressFlag(21)) {
      achievementFlags[8] = 1;
    }
    if (unlockProgressFlag(20)) {
      achievementFlags[7] = 1;
    }
    if (gameMode == 1 && unlockProgressFlag(22)) {
      achievementFlags[9] = 1;
    }
    if (gameMode == 2 && unlockProgressFlag(23)) {
      achievementFlags[10] = 1;
    }
    if (gameMode == 3 && unlockProgressFlag(24)) {
      achievementFlags[11] = 1;
    }
    if (gameMode == 4 && unlockProgressFlag(25)) {
      achievementFlags[12] = 1;
    }
    if (adventureMode) {
      if (chapterIndex == 0 && unlockProgressFlag(14)) {
        achievementFlags[1] = 1;
      }
      if (chapterIndex == 1 && unlockProgressFlag(15)) {
        achievementFlags[2] = 1;
      }
      if (chapterIndex == 2 && unlockProgressFlag(16)) {
        achievementFlags[3] = 1;
      }
      if (chapterIndex == 3 && unlockProgressFlag(17)) {
        achievementFlags[4] = 1;
      }
      if (chapterIndex == 4 && unlockProgressFlag(18)) {
        achievementFlags[5] = 1;
      }
      if (chapterIndex == 5 && unlockProgressFlag(19)) {
        achievementFlags[6] = 1;
      }
    }
  }

  private static void markModeCleared() {
    if (adventureMode) {
      switch (gameMode) {
        case 1:
          achievementFlags[44] = 1;
          return;
        case 2:
          achievementFlags[45] = 1;
          return;
        case 3:
          achievementFlags[46] = 1;
          return;
        case 4:
          achievementFlags[47] = 1;
          return;
        default:
          return;
      }
    } else {
      switch (gameMode) {
        case 1:
          achievementFlags[48] = 1;
          return;
        case 2:
          achievementFlags[49] = 1;
          return;
        case 3:
          achievementFlags[50] = 1;
          return;
        case 4:
          achievementFlags[51] = 1;
          return;
        default:
          return;
      }
    }
  }

  private static void checkItemAchievements() {
    int slots = getItemKindCount(gameMode, gameLevel - 1);
    for (int i = 0; i < slots; i++) {
      if ((gameMode == 3 ? 34 != i + 31 && 35 != i + 31 && 37 != i + 31 && 36 != i + 31 : gameMode != 2) && unlockProgressFlag(i + 44)) {
        achievementFlags[i + 31] = 1;
      }
    }
  }

  private static void checkExtraItemAchievements() {
    int slots = getBonusKindCount(gameMode, gameLevel - 1);
    for (int i = 0; i < slots; i++) {
      if (gameMode != 2 && unlockProgressFlag(i + 52)) {
        achievementFlags[i + 39] = 1;
      }
    }
  }

  private static int pickRandom(int[] items) {
    int total = items.length;
    return items[nextRandom() % total];
  }

  // Builds the lists of normal pieces (1..), items (101..) and extras (201..) for the level.
  private static void initSlots(int slotIndex) {
    if (isMoveLocked) {
      tileKinds = null;
      cellTargets = null;
      allSlots = null;
    }
    int cfgIndex = gameLevel - 1;
    int[] table = getLevelRecords(slotIndex);
    int tileKindCount = table[cfgIndex * 8 + 3];
    int itemKindCount = getItemKindCount(slotIndex, gameLevel - 1);
    int specialKindCount = getBonusKindCount(slotIndex, gameLevel - 1);
    int stateIndex = 0;
    int targetIndex = 0;
    int slotPos = 0;
    tileKinds = new int[tileKindCount];
    cellTargets = new int[itemKindCount];
    allSlots = new int[itemKindCount + specialKindCount];
    isMoveLocked = true;
    for (int i = 0; i < tileKindCount; i++) {
      tileKinds[stateIndex] = i + 1;
      stateIndex++;
    }
    for (int i = 0; i < itemKindCount; i++) {
      allSlots[slotPos] = i + 101;
      slotPos++;
      cellTargets[targetIndex] = i + 101;
      targetIndex++;
    }
    for (int i = 0; i < specialKindCount; i++) {
      allSlots[slotPos] = i + 201;
      slotPos++;
    }
  }

  private static void resetPendingCells() {
    for (int cell = 0; cell < 56; cell++) {
      if (cells[cell].state == 102) {
        setCellState(cell, 101);
      }
    }
  }

  private static void playLevelMusic() {
    needsRedraw = false;
    int soundId;
    if (adventureMode && chapterIndex == 0) {
      soundId = 19;
    } else if (adventureMode && chapterIndex == 1) {
      soundId = 20;
    } else if (adventureMode && chapterIndex == 2) {
      soundId = 19;
    } else if (adventureMode && chapterIndex == 3) {
      soundId = 20;
    } else if (adventureMode && chapterIndex == 4) {
      soundId = 19;
    } else if (adventureMode && chapterIndex == 5) {
      soundId = 20;
    } else {
      soundId = 19;
    }
    playSound(soundId, 200, 0);
  }

  private static void updateSound() {
    if (inGame && (needsRedraw || musicRestartPending)) {
      musicRestartPending = false;
      playLevelMusic();
    }
  }

  private static void stopLevelMusic() {
    int soundId;
    if (adventureMode && chapterIndex == 0) {
      soundId = 19;
    } else if (adventureMode && chapterIndex == 1) {
      soundId = 20;
    } else if (adventureMode && chapterIndex == 2) {
      soundId = 19;
    } else if (adventureMode && chapterIndex == 3) {
      soundId = 20;
    } else if (adventureMode && chapterIndex == 4) {
      soundId = 19;
    } else if (adventureMode && chapterIndex == 5) {
      soundId = 20;
    } else {
      soundId = 19;
    }
    stopSoundById(soundId);
  }

  private static void updateStats(boolean success) {
    int timePlayed = (gameTime - resetTick) / 1000;
    savedStats[14] += timePlayed;
    if (success) {
      savedStats[15]++;
    }
    int bonus = tilesTurned;
    savedStats[16] += bonus;
    bonus = bonusPiecesCollected;
    savedStats[17] += bonus;
  }

  // Resets every cell, then moves cells in state 1 up towards the top row of their column.
  private static void settleBoard() {
    int next = 0;
    while (true) {
      int cell = next;
      if (cell >= 56) {
        for (int col = 0; col < 7; col++) {
          for (int row = 7; row > 0; row--) {
            if (cells[(row * 7) + col].state == 1 && cells[((row - 1) * 7) + col].state != 1) {
              for (int r = row; r > 0; r--) {
                int lower = (r * 7) + col;
                int upper = ((r - 1) * 7) + col;
                if (cells[lower].state == 1 && cells[upper].state != 1) {
                  ActorState swap = cells[lower];
                  cells[lower] = cells[upper];
                  cells[upper] = swap;
                }
              }
            }
          }
        }
        return;
      }
      if (cells[cell].state != 1) {
        if (cells[cell].kind <= 0 || cells[cell].kind > 8) {
          setCellState(cell, 101);
        } else if (cells[cell].state != 31 && cells[cell].state != 21) {
          setCellState(cell, 33);
        }
        scheduleCellState(cell, 0, 0);
        cells[cell].nextState = 0;
      }
      cells[cell].offsetX = 0;
      cells[cell].offsetY = 0;
      cells[cell].shakeX = 0;
      cells[cell].shakeY = 0;
      scheduleCellState(cell, 0, 0);
      cells[cell].nextState = 0;
      next = cell + 1;
    }
  }

  private static void updateColumnShake() {
    boolean hasTop = false;
    boolean dropped = false;
    for (int col = 0; col < 7; col++) {
      if (cells[col].state != 1) {
        moveColumnTiles(col, 2);
        hasTop = true;
        dropped = true;
        if (!anyActive) {
          anyActive = true;
        }
      } else if (cells[col + 7].state != 1) {
        dropped = true;
        moveColumnTiles(col, 1);
      } else {
        for (int cell = col; cell < 56; cell += 7) {
          cells[cell].shakeDuration = 0;
          cells[cell].shakeX = 0;
          cells[cell].shakeY = 0;
        }
      }
    }
    if (!hasTop && anyActive) {
      anyActive = false;
    }
    if (dropped && !columnsMoving) {
      columnsMoving = true;
      showDangerPopup();
    }
    if (!dropped) {
      columnsMoving = false;
    }
  }

  private static void moveColumnTiles(int columnStart, int targetRow) {
    for (int cell = columnStart; cell < 56; cell += 7) {
      if (cells[cell].shakeDuration == 0) {
        startCellShake(cell, 500);
      }
      int allowedMs = 50;
      if (targetRow == 1) {
        allowedMs = 150;
      }
      if (gameTime - cells[cell].shakeStart > allowedMs) {
        startCellShake(cell, 500);
      }
      if (cells[cell].shakeStart == gameTime) {
        int direction = nextRandom() % 2;
        int pattern = nextRandom() % 8;
        cells[cell].shakeX = 0;
        cells[cell].shakeY = 0;
        switch (pattern) {
          case 0:
            cells[cell].shakeX = direction * -1;
            break;
          case 1:
            cells[cell].shakeX = direction * 1;
            break;
          case 2:
            cells[cell].shakeY = direction * 1;
            break;
          case 3:
            cells[cell].shakeY = direction * -1;
            break;
          case 4:
            cells[cell].shakeX = direction * -1;
            cells[cell].shakeY = direction * 1;
            break;
          case 5:
            cells[cell].shakeX = direction * 1;
            cells[cell].shakeY = direction * 1;
            break;
          case 6:
            cells[cell].shakeX = direction * -1;
            cells[cell].shakeY = direction * 1;
            break;
          case 7:
            cells[cell].shakeX = direction * -1;
            cells[cell].shakeY = direction * -1;
            break;
        }
      }
    }
  }

  private static int chooseEffect(int group) {
    int effectValue = 0;
    int effectType = 0;
    switch (group) {
      case 1:
        effectType = 6;
        break;
      case 2:
        effectType = 7;
        effectValue = 2;
        break;
      case 3:
        effectType = 8;
        effectValue = 3;
        break;
      case 4:
        effectType = 9;
        effectValue = 4;
        break;
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
        {
          int cycle = (nextRandom() % 3) + 1;
          effectValue = cycle + 4;
          effectType = cycle + 9;
          break;
        }
      default:
        if (group > 10) {
          int cycle = (nextRandom() % 3) + 1;
          effectValue = cycle + 4;
          effectType = cycle + 9;
        }
        break;
    }
    playSound(effectType, 1, 1);
    return effectValue;
  }

  private static int currentCellIndex() {
    return cursorRow * 7 + cursorColumn;
  }

  private static void beginMatchDelay() {
    lastActionTime = gameTime;
    matchResolvePending = true;
    for (int i = 0; i < boxCount; i++) {
      cells[boxPositions[i]].active = false;
    }
    pendingMatchCount = boxCount;
  }

  // Scores the group matching the first queued colour and splits the points among its cells.
  private static void resolveMatch() {
    if (boxCount == 0) {
      return;
    }
    int colorValue = cells[boxPositions[0]].kind;
    int sameCount = 0;
    int matchColor = colorValue;
    int matchedCount = sameCount;
    for (int idx = 0; idx < boxCount; idx++) {
      if (cells[boxPositions[idx]].kind == matchColor) {
        if (cells[boxPositions[idx]].state == 21) {
          scheduleCellState(boxPositions[idx], 1, 0);
        } else {
          scheduleCellState(boxPositions[idx], 1, 150);
        }
        matchedCount++;
        cells[boxPositions[idx]].active = false;
      }
    }
    int pairCount = matchedCount >> 1;
    int chainTotal;
    if (matchedCount % 2 != 0) {
      chainCount += pairCount + 1;
    } else {
      chainCount += pairCount;
    }
    chainTotal = chainCount;
    int effectCode = chooseEffect(chainTotal);
    int pointMultiplier = chainTotal;
    if (matchedCount > 2) {
      pointMultiplier += pairCount;
    }
    int awardedPoints = awardPoints(1, pointMultiplier);
    sameCount = awardedPoints - awardedPoints % matchedCount;
    int prefixValue = sameCount / matchedCount;
    int appliedCount = 0;
    for (int idx = 0; idx < boxCount; idx++) {
      if (cells[boxPositions[idx]].kind == matchColor) {
        appliedCount++;
        if (appliedCount == matchedCount) {
          prefixValue = sameCount / matchedCount + awardedPoints % matchedCount;
        }
        spawnCellScorePopup(boxPositions[idx], prefixValue, 0);
        spawnCellParticles(boxPositions[idx], 0, matchedCount << 1);
      }
    }
    pairsLeft -= pairCount;
    if (matchColor == 2) {
      kind2Cleared += pairCount << 1;
    } else if (matchColor == 3) {
      kind3Cleared += pairCount << 1;
    } else if (matchColor == 1) {
      kind1Cleared += pairCount << 1;
    }
    if (matchedCount >= 5) {
      bigMatch = true;
    }
    if (chainTotal > 1) {
      showChainPopup(chainTotal, effectCode);
    }
    dropQueueHead(matchedCount);
    matchResolvePending = false;
    pendingMatchCount = 0;
    if (matchedCount > 2) {
      int chainSize = matchedCount;
      int chainColor = matchColor;
      comboActive = true;
      comboColor = chainColor;
      comboMultiplier = chainSize;
      lastActionTime = playClock;
    }
  }

    private static boolean allSameKind()
    {
        if(boxCount == 0)
            return false;
        int i = cells[boxPositions[0]].kind;
        for(int j = 1; j < boxCount; j++)
            if(cells[boxPositions[j]].kind != i)
                return false;

        return true;
    }

    private static int countMatchingPairs()
    {
        if(boxCount == 0)
            return 0;
        int i = cells[boxPositions[0]].kind;
        int j = 0;
        for(int k = 0; k < boxCount; k++)
            if(cells[boxPositions[k]].kind == i)
                j++;

        return j >> 1;
    }

    private static void fillFreeSlots()
    {
        int i = gameTime - bonusTimer;
        int j = i / 50;
        int k = -1;
        for(int l = 0; l < j; l++)
        {
            for(int col = 0; col < columnStates.length; col++)
            {
                if(columnStates[col] != 0)
                    continue;
                k = col;
                break;
            }

            if(k == -1)
                return;
            int targetCol = k;
            int emptyCell = -1;
            for(int row = 7; row >= 0; row--)
            {
                int cell = row * 7 + targetCol;
                if(cells[cell].state != 1)
                    continue;
                emptyCell = cell;
                break;
            }

            if(emptyCell != -1)
            {
                cells[emptyCell].kind = 501;
                setCellState(emptyCell, 21);
                continue;
            }
            columnStates[k] = 1;
        }

        if(j > 0)
            bonusTimer = gameTime - (i - j * 50);
    }

    private static void clearMarkedSlots()
    {
        int i = gameTime - fadeEndTick;
        int j = i / 50;
        for(int k = 0; k < j; k++)
        {
            int l = -1;
label0:
            for(int col = 0; col < 7; col++)
            {
                for(int row = 7; row >= 0; row--)
                {
                    int cell = row * 7 + col;
                    if(cells[cell].state != 33)
                        continue;
                    l = cell;
                    break label0;
                }

            }

            if(l != -1)
                setCellState(l, 21);
        }

        if(j > 0)
            fadeEndTick = gameTime - (i - j * 50);
    }

    private static boolean scoreFilledColumns()
    {
        int i = -1;
        int j = 0;
        for(int k = 0; k < columnStates.length; k++)
        {
            if(columnStates[k] == 1)
            {
                i = k;
                break;
            }
            if(columnStates[k] == 2)
                j++;
        }

        if(j == 7)
            return true;
        if(i != -1)
        {
            for(int l = 7; l >= 0; l--)
            {
                int scanCell = l * 7 + i;
                if(cells[scanCell].kind == 501 && cells[scanCell].state != 31)
                    return false;
            }

            columnStates[i] = 2;
            for(int row = 7; row >= 0; row--)
            {
                int cell = row * 7 + i;
                if(cells[cell].kind != 501)
                    continue;
                int points = awardPoints(2, 1);
                setCellState(cell, 1);
                spawnCellScorePopup(cell, points, 6);
            }

            displayedScore = runningScore;
        }
        return false;
    }

    private static void showChainPopup(int i, int j)
    {
        String s = replacePlaceholder(strings[168], new StringBuffer().append("").append(i).toString(), 1);
        switch(j)
        {
        case 0:
        case 1:
        default:
            break;

        case 2:
            s = replacePlaceholder(strings[168], new StringBuffer().append("").append(i).toString(), 1);
            break;

        case 3:
            s = replacePlaceholder(strings[169], new StringBuffer().append("").append(i).toString(), 1);
            break;

        case 4:
            s = replacePlaceholder(strings[170], new StringBuffer().append("").append(i).toString(), 1);
            break;

        case 5:
            s = replacePlaceholder(strings[171], new StringBuffer().append("").append(i).toString(), 1);
            break;

        case 6:
            s = replacePlaceholder(strings[172], new StringBuffer().append("").append(i).toString(), 1);
            break;

        case 7:
            s = replacePlaceholder(strings[173], new StringBuffer().append("").append(i).toString(), 1);
            break;

        case 8:
            s = replacePlaceholder(strings[174], new StringBuffer().append("").append(i).toString(), 1);
            break;
        }
        spawnEffect(s, 3, 88, 110);
    }

    private static void showDangerPopup()
    {
        String s = strings[178];
        if(gameMode == 2)
            s = strings[177];
        spawnEffect(s, 3, 88, 110);
        playEffect(4, 88, 110 - (getFontHeight(4) >> 1), 3, 10);
    }

    private static void updateStreak()
    {
        if(lastShown < 5)
        {
            isStreakActive = false;
            streakCount = 0;
            return;
        }
        if(isStreakActive)
        {
            if(gameTime - streakStartTime >= 80)
            {
                streakCount++;
                streakStartTime = gameTime;
                if(streakCount > lastShown)
                    streakCount = 0;
            }
        } else
        {
            isStreakActive = true;
            streakStartTime = gameTime;
            streakCount = 0;
            streakWindow = 5;
        }
    }

    private static void drawStack()
    {
        int i = 0;
        int j = handRowY;
        if(flipped)
            j = boardY + (tileSize >> 1) - 1 - (tileSize >> 2);
        for(int k = streakCount; k >= 0; k--)
        {
            drawFrame(i + 713, boardLeft + cardX[k], j, Graphics.HCENTER | Graphics.VCENTER, 0);
            i++;
            if(i >= streakWindow)
                i = 0;
        }

    }

    private static void saveQuickSave()
    {
        int i = 0;
        int j = 0;
        int k = 0;
        if(adventureMode)
        {
            j = 100;
            k = chapterLevel;
            i = chapterIndex;
        } else
        {
            j = gameMode;
            k = gameLevel - 1;
        }
        try
        {
            saveBuffer = new ByteArrayOutputStream();
            saveWriter = new DataOutputStream(saveBuffer);
            saveWriter.writeInt(j);
            saveWriter.writeInt(k);
            saveWriter.writeInt(i);
            saveWriter.writeInt(carriedScore);
            byte saveBytes[] = saveBuffer.toByteArray();
            saveBuffer = null;
            saveWriter = null;
            writeRecord("quicksave", saveBytes);
        }
        catch(Exception exception1) { }
    }

    private static boolean containsKind(int i)
    {
        for(int j = 0; j < boxCount; j++)
            if(cells[boxPositions[j]].kind == i)
                return true;

        return false;
    }

    private static void startRound(boolean flag)
    {
        if(needsReset)
        {
            runningScore = 0;
            needsReset = false;
        }
        if(!adventureMode)
            runningScore = carriedScore;
        chainCount = 0;
        resetBonusFlags();
        playClock = gameTime;
        if(gameMode == 3)
            pickCount = 0;
        else
            resetElapsedBase();
        if(gameMode == 4)
        {
            swapInterval = 17000;
            lastSwapTime = gameTime;
        }
        if(gameMode == 3)
        {
            modeGoal = getLevelRecords(3)[(gameLevel - 1) * 8];
        } else
        {
            intervalMs = getLevelRecords(gameMode)[(gameLevel - 1) * 8] * 1000;
        }
        emptyRows = 8 - getStartRows(gameMode, gameLevel - 1);
        pairsLeft = getPairsToClear(gameMode, gameLevel - 1);
        matchPoints = getLevelRecords(gameMode)[(gameLevel - 1) * 8 + 6];
        if(gameMode == 2)
            pointsPerSecondLeft = getEndBonusPoints(gameMode, gameLevel - 1);
        else
            pointsPerTypeB = getEndBonusPoints(gameMode, gameLevel - 1);
        cursorColumn = 0;
        cursorRow = 0;
        if(gameMode == 2)
        {
            int emptyCells = emptyRows * 7;
            int placed[] = new int[56];
            initSlots(2);
            for(int cellIndex = 0; cellIndex < 56; cellIndex++)
                if(cellIndex < emptyCells)
                {
                    initActor(cells[cellIndex], 0, 1, 0, 0);
                } else
                {
                    if(placed[cellIndex] != 0)
                        continue;
                    // place a pair: this cell and a random free cell further on
                    int pairKind = pickRandom(tileKinds);
                    initActor(cells[cellIndex], pairKind, 33, gameTime, 0);
                    placed[cellIndex] = 1;
                    int pickRange = 56 - cellIndex - 3;
                    int partnerCell;
                    do
                        partnerCell = (nextRandom() % pickRange + 1) + cellIndex;
                    while(placed[partnerCell] != 0);
                    initActor(cells[partnerCell], pairKind, 33, gameTime, 0);
                    placed[partnerCell] = 1;
                }

            flipped = false;
            clearPending();
        } else
        {
            int fillStart = 56 - getStartRows(gameMode, gameLevel - 1) * 7;
            for(int cellIndex = 0; cellIndex < fillStart; cellIndex++)
                initActor(cells[cellIndex], 0, 1, 0, 0);

            initSlots(gameMode);
            for(int cellIndex = fillStart; cellIndex < 56; cellIndex++)
            {
                int tileKind = pickRandom(tileKinds);
                boolean special = false;
                if(cellTargets.length > 0 && allSlots.length > 0)
                {
                    if(nextRandom() % 10 == 0)
                        special = true;
                }
                int startState;
                if(special && cellIndex < 49)
                {
                    tileKind = pickRandom(allSlots);
                    startState = 101;
                } else
                if(special)
                {
                    tileKind = pickRandom(cellTargets);
                    startState = 101;
                } else
                {
                    startState = 33;
                }
                if(gameMode == 3)
                    if(tileKind == 104)
                        tileKind = 101;
                    else
                    if(tileKind == 105)
                        tileKind = 102;
                    else
                    if(tileKind == 106)
                        tileKind = 103;
                    else
                    if(tileKind == 107)
                        tileKind = 103;
                initActor(cells[cellIndex], tileKind, startState, gameTime, 0);
            }

            dealNextRow();
            flipped = false;
            clearPending();
            matchResolvePending = false;
            pendingMatchCount = 0;
            lastActionTime = 0;
        }
        if(!flag)
        {
            resetCursor();
            resetElapsedBase();
        }
    }

    private static void checkHighScore(boolean flag)
    {
        int i;
        if(adventureMode)
            i = sumScores();
        else
            i = runningScore;
        int j = 0;
        switch(gameMode)
        {
        case 1:
            j = 0;
            break;

        case 2:
            j = 1;
            break;

        case 3:
            j = 2;
            break;

        case 4:
            j = 3;
            break;
        }
        if(adventureMode)
            j = 4;
        int l = i;
        int k = j;
        if(loadedScoreTable != k || scoreTableData == null)
            loadScores(k);
        int newRank = -1;
        for(int pos = 0; pos < 10; pos++)
        {
            if(l <= scoreTableData[pos])
                continue;
            newRank = pos;
            break;
        }

        if(newRank > -1)
        {
            String s = readPlayerName();
            nameEntryActive = true;
            String playerName = promptText(strings[131], s, 125, 8);
            nameEntryActive = false;
            if(playerName.equals(""))
                playerName = readPlayerName();

            String savedName = playerName;
            try
            {
                saveBuffer = new ByteArrayOutputStream();
                saveWriter = new DataOutputStream(saveBuffer);
                saveWriter.writeUTF(savedName);
                byte nameBytes[] = saveBuffer.toByteArray();
                saveBuffer = null;
                saveWriter = null;
                writeRecord("defaultname", nameBytes);
            }
            catch(Exception exception1) { }
            addScoreEntry(k, playerName, i, 0, 0, null);
        }
    }

    private static boolean isBoardCleared()
    {
        int i = cells.length;
        for(int j = 0; j < i; j++)
            if(cells[j].state != 31 && cells[j].state != 101 && cells[j].state != 1)
                return false;

        return true;
    }

    private static void dealNextRow()
    {
        for(int i = 0; i < 7; i++)
        {
            int j = pickRandom(tileKinds);
            boolean flag = false;
            if(cellTargets.length > 0 && allSlots.length > 0)
            {
                if(nextRandom() % 10 == 0)
                    flag = true;
            }
            int l;
            if(flag)
            {
                j = pickRandom(cellTargets);
                l = 101;
            } else
            {
                l = 33;
            }
            if(gameMode == 3)
                if(j == 104)
                    j = 101;
                else
                if(j == 105)
                    j = 102;
                else
                if(j == 106)
                    j = 103;
                else
                if(j == 107)
                    j = 103;
            initActor(handCards[i], j, l, gameTime, 0);
        }

    }

    private static void showFlipPopup()
    {
        String s;
        if(flipped)
            s = strings[175];
        else
            s = strings[176];
        spawnEffect(s, 3, 88, 110);
    }

    private static void updateCursorPulse()
    {
        int i = interpolateCurve(gameTime - pulseTime, pulseCurve);
        pulseOffset = 4 * (i >> 8);
        if(i == 0)
            pulseTime = gameTime;
    }

    private static void resetCursor()
    {
        cursorColumn = 3;
        cursorRow = 0;
    }

    private static void setCursorIndex(int i)
    {
        cursorColumn = i % 7;
        cursorRow = i / 7;
    }

    private static void moveCursorDown()
    {
        int j = findNextCell(cursorRow * 7 + cursorColumn, 3);
        cursorColumn = j % 7;
        cursorRow = j / 7;
    }

    private static void moveCursorUp()
    {
        int j = findNextCell(cursorRow * 7 + cursorColumn, 4);
        cursorColumn = j % 7;
        cursorRow = j / 7;
    }

    private static void selectNearestCard()
    {
        int i = cursorRow * 7 + cursorColumn;
        if(isEmptyBoard() || cells[i].state != 1)
            return;
        int j = 8 - cursorRow;
        int k = -1;
        for(int l = 0; l < j; l++)
        {
            for(int leftCol = cursorColumn; leftCol >= 0; leftCol--)
            {
                k = findFreeNeighbor((cursorRow + l) * 7 + leftCol);
                if(k != -1)
                    break;
            }

            if(k != -1)
                break;
            for(int rightCol = cursorColumn + 1; rightCol < 7; rightCol++)
            {
                k = findFreeNeighbor((cursorRow + l) * 7 + rightCol);
                if(k != -1)
                    break;
            }

            if(k != -1)
                break;
        }

        if(k != -1)
        {
            cursorColumn = k % 7;
            cursorRow = k / 7;
        }
    }

    private static int nextRandom()
    {
        if(randomSource == null)
            randomSource = new Random();
        return randomSource.nextInt() & 0x7fffffff;
    }

    private static void startNewGame(int i, int j)
    {
        stopSound();
        pendingMenuRoute = 1;
        if(chapterLevels == null)
            chapterLevels = readIntChunk(0, 106, 384, null);
        gameMode = getChapterMode(i, j);
        gameLevel = getChapterLevel(i, j);
        needsReset = true;
        adventureMode = true;
        chapterIndex = i;
        chapterLevel = j;
        leavingMenus = true;
    }

    private static void startLevelGame(int i, int j)
    {
        stopSound();
        openSlot(i);
        needsReset = true;
        adventureMode = false;
        gameMode = i;
        gameLevel = j + 1;
        if(gameLevel == 1)
            savedStats[i + 18] = 0;
        leavingMenus = true;
    }

    private static void initBoard()
    {
        stopSoundById(4);
        if(classicLevels == null)
            classicLevels = readIntChunk(0, 490, 384, null);
        if(timeAttackLevels == null)
            timeAttackLevels = readIntChunk(0, 874, 384, null);
        if(puzzleLevels == null)
            puzzleLevels = readIntChunk(0, 1258, 384, null);
        if(flipLevels == null)
            flipLevels = readIntChunk(0, 1642, 384, null);
        isMoveLocked = false;
        cardX = new int[56];
        cardY = new int[56];
        for(int i = 0; i < 56; i++)
        {
            cardX[i] = (tileSize >> 1) + i % 7 * tileSize;
            cardY[i] = (tileSize >> 1) + i / 7 * tileSize;
        }

        loadSpriteSet(3);
        loadSoundGroup(1);
        loadStrings(3);
        cellDrawOrder = new int[56];
        if(adventureMode)
        {
            loadSpriteSet(4 + chapterIndex);
            loadSoundGroup(2 + chapterIndex % 2);
        } else
        {
            switch(gameMode)
            {
            case 1:
                loadSpriteSet(10);
                break;

            case 2:
                loadSpriteSet(11);
                break;

            case 3:
                loadSpriteSet(12);
                break;

            case 4:
                loadSpriteSet(13);
                break;
            }
            loadSoundGroup(2);
        }
        forceReload = false;
        if(gameMode == 0)
            gameMode = 1;
        cells = new ActorState[56];
        for(int cell = 0; cell < 56; cell++)
        {
            cells[cell] = new ActorState();
        }

        handCards = new ActorState[7];
        for(int slot = 0; slot < 7; slot++)
        {
            handCards[slot] = new ActorState();
        }

        gamePhase = -1;
        hasSelection = false;
        setGamePhase(1);
        boxPositions = new int[56];
        boxCount = 0;
        if(animationTable == null)
        {
            animationTable = readIntChunk(0, 2082, 1196, null);
            animationOffsets = new int[40];
            int prevSeparator = -1;
            int separatorCount = 0;
            int pos;
            // entries are separated by -1; each separator is replaced by the length of the entry before it
            for(pos = 0; pos < animationTable.length; pos++)
                if(animationTable[pos] == -1)
                {
                    if(prevSeparator != -1)
                    {
                        animationTable[prevSeparator] = pos - prevSeparator - 2;
                    }
                    animationOffsets[separatorCount] = pos;
                    separatorCount++;
                    prevSeparator = pos;
                }

            animationTable[prevSeparator] = pos - prevSeparator - 2;
        }
        if(cellBounceCurve == null)
        {
            cellBounceCurve = readIntChunk(0, 2026, 28, null);
        }
        if(pulseCurve == null)
        {
            pulseCurve = readIntChunk(0, 2054, 28, null);
        }
        columnStates = new int[7];
        showOverlay = false;
        needsRedraw = true;
        startRound(false);
        shortTable[1786] = 2;
        shortTable[1878] = 2;
        gameExitPending = false;
        shortTable[1770] = 2;
    }

    private static void releaseBoard()
    {
        cellDrawOrder = null;
        cardX = null;
        cardY = null;
        menuMusicPlaying = false;
        for(int i = 0; i < 56; i++)
            cells[i] = null;

        for(int j = 0; j < 7; j++)
            handCards[j] = null;

        cells = null;
        handCards = null;
        shortTable[1786] = 0;
        shortTable[1878] = 0;
        clearLevelData();
        shortTable[1770] = 0;
    }

    private static void clearLevelData()
    {
        boxPositions = null;
        columnStates = null;
        tileKinds = null;
        cellTargets = null;
        allSlots = null;
        isMoveLocked = false;
        carriedScore = 0;
    }

    private static boolean updateGame()
    {
        if(gameExitPending)
            return false;
        if(forceReload)
        {
            setGamePhase(3);
            startRound(false);
            if(!adventureMode)
                runningScore = carriedScore;
            else
                runningScore = 0;
            forceReload = false;
        } else
        {
            advanceState();
        }
        repaintPending = true;
        return true;
    }

    // One pass of the game loop: the states set by setGamePhase (1/3 set-up, 2/4 goal messages, 5 play,
    // 6 level won, 7 end messages, 8 mode finished, 9 game over).
    private static void advanceState()
    {
        switch(gamePhase)
        {
        case 1:
            setGamePhase(2);
            break;

        case 3:
            setGamePhase(4);
            break;

        case 2:
        case 4:
        case 7:
        case 9:
            if(shownMessageId > 0)
            {
                showOverlay = true;
                updatePopup();
                break;
            }
            if(gamePhase == 7)
            {
                if(adventureMode || pendingMenuRoute == 4)
                {
                    deleteRecordStore("quicksave");
                    checkHighScore(true);
                    gameExitPending = true;
                } else
                {
                    carriedScore = runningScore;
                    beginGame();
                }
            } else
            if(gamePhase != 9)
            {
                setGamePhase(5);
                playClock = gameTime;
                resetElapsedBase();
                lastSwapTime = gameTime;
            }
            break;

        case 5:
            boolean lost = false;
            playClock = gameTime;
            if(pairsLeft <= 0)
            {
                // the level's pairs are done: no time-out and no new row, it ends as won
            } else
            if(gameMode == 2)
            {
                updateCountdown(2);
                lost = lastShown <= 0;
            } else
            if(gameMode == 3 ? pickCount >= modeGoal : isIntervalElapsed())
            {
                pickCount = 0;
                if(isFirstRowClear())
                    advanceBoard();
                else
                    lost = true;
            }
            if(gameMode == 1 || gameMode == 4)
                updateCountdown(1);
            if(gameMode == 4 && gameTime - lastSwapTime >= swapInterval)
            {
                flipped = !flipped;
                lastSwapTime = gameTime;
                showFlipPopup();
            }
            updatePieces();
            updateCards();
            dropColumns();
            checkPendingAction();
            // an item armed in the queue by another one (a cross in a cross's lines) goes off when it is ready
            int queuedAction = firstQueuedAction();
            if(queuedAction != 0 && isActionReady(queuedAction))
                runQueuedAction(queuedAction);
            if(hasSpecialInBottomRow())
                collectBonusPieces();
            updateCombo();
            updateStreak();
            updateCursorPulse();
            updateColumnShake();
            updateEffects();
            updateParticles();
            if(matchResolvePending && gameTime - lastActionTime > 1000)
                resolveMatch();
            if(displayedScore < runningScore)
                displayedScore += runningScore - displayedScore + 3 >> 2;
            selectNearestCard();
            boolean settled = true;
            for(int i = 0; i < 56; i++)
                if(cells[i].pendingAction != 0 || cells[i].state == 4 || cells[i].state == 5 || cells[i].state == 103)
                    settled = false;

            if(lost)
            {
                updateStats(false);
                saveProgress();
                setGamePhase(9);
            } else
            if(pairsLeft <= 0 && settled)
            {
                updateStats(true);
                finishLevel();
                // trophies 0..12: first win, pieces turned, big match, -, levels won, -, -, -, pieces of kinds 2, 1, 3, -, chain of 5
                int gains[] = {1, tilesTurned, bigMatch ? 1 : 0, 0, 1, 0, 0, 0, kind2Cleared, kind1Cleared, kind3Cleared, 0, chainCount >= 5 ? 1 : 0};
                for(int i = 0; i < 13; i++)
                    if(gains[i] > 0 && addProgressCounter(i, gains[i]))
                        achievementFlags[13 + i] = 1;

                if(pendingMenuRoute == 4 && addProgressCounter(selectedTrophy, 1))
                    achievementFlags[13 + selectedTrophy] = 1;
                saveProgress();
            }
            break;

        case 6:
        case 8:
            updatePieces();
            updateCards();
            updateEffects();
            updateParticles();
            displayedScore = runningScore;
            if(gamePhase == 6)
            {
                fillFreeSlots();
                if(gameMode == 2 || scoreFilledColumns())
                    setGamePhase(7);
            } else
            {
                clearMarkedSlots();
                if(isBoardCleared())
                    setGamePhase(7);
            }
            break;
        }
    }

    // Keys in a game: 2 left, 3 right, 4 up, 5 down, 6 select, 9 left soft key, 10 "No" of the game-over question.
    private static void handleGameKey(int action)
    {
        if(gamePhase == 5)
        {
            int index = currentCellIndex();
            switch(action)
            {
            case 2:
                setCursorIndex(findNextCell(index, 1));
                break;

            case 3:
                setCursorIndex(findNextCell(index, 2));
                break;

            case 4:
                if(flipped)
                    moveCursorUp();
                else
                    moveCursorDown();
                break;

            case 5:
                if(flipped)
                    moveCursorDown();
                else
                    moveCursorUp();
                break;

            case 6:
                if(gameMode == 3 && cells[index].active && cells[index].state == 33)
                    pickCount++;
                processCell(index);
                break;

            case 9:
                musicRestartPending = true;
                stopSound();
                leaveGame();
                break;
            }
            return;
        }
        if(!showOverlay || popupOpening)
            return;
        if(shownMessageId == 55)
        {
            if(action == 6 || action == 9)
            {
                showOverlay = false;
                forceReload = true;
            } else
            if(action == 10)
            {
                showOverlay = false;
                deleteRecordStore("quicksave");
                checkHighScore(false);
                gameExitPending = true;
            }
        } else
        if(action == 6 || action == 9)
        {
            showOverlay = false;
            setGamePhase(gamePhase);
        }
    }
}
