import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class GameScreen extends GameCanvas implements Runnable
{
    private static int[] buffer;
    private static int crc;
    private static int frameTick;
    private static int frameCount;
    private static byte[] ihdrType = "IHDR".getBytes();
    private static byte[] chunkPlte = "PLTE".getBytes();
    private static byte[] chunkTrns = "tRNS".getBytes();
    private static byte[] chunkIend = "IEND".getBytes();
    private static byte[] chunkIdat = "IDAT".getBytes();
    private static short[][] glyphTable;
    private static boolean isLoading = false;
    private static byte[] chunkBuffer = new byte[4096];
    private static byte[] backBufferData = new byte[48923];
    private static int keyMask;
    private static boolean dirty;
    private static int frameCounter;
    private static int lastScore;
    private static byte[] mapData = new byte[48923];
    private static int tileOffset;
    private static Image[] tileImages = new Image[752];
    private static int[] frameFlags = new int[752];
    private static int tileSize;
    private static int cursorRow2 = 0;
    private static int menuIndex = 0;
    private static int cursorIndex = 0;
    private static int frameCounter2 = 1;
    private static boolean[] flags;
    private static int currentSoundId;
    private static byte[][] soundData;
    private static PlayerListener playerListener = new SoundListener();
    private static Player player;
    private static VolumeControl volumeControl;
    private static boolean needsRedraw2 = false;
    private static Font fontSmall = Font.getFont(64, 1, 8);
    private static Font fontMedium = Font.getFont(64, 1, 0);
    private static Font fontLarge = Font.getFont(64, 1, 16);
    private static Font defaultFont = Font.getFont(0, 0, 8);
    private static int anchorX = -1;
    private static int anchorY = -1;
    private static Graphics currentGraphics = null;
    private static int animTick;
    private static int currentTime2;
    private static int currentTime;
    private static int frameDelta;
    private static int anchorX2;
    private static int anchorY2;
    private static int cursorX2;
    private static int bonusCount;
    private static boolean cursorMoved;
    private static int averageDelta;
    private static boolean paused;
    private static int startTime;
    private static int elapsedTime;
    private static int lastFrameTime;
    private static int sleepTime;
    private static int frameRate;
    private static int[] keyStates = new int[4];
    private static byte[] settings;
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
    private static int[] itemCounts = new int[20];
    private static boolean[] keyHeld = new boolean[111];
    private static boolean[] actionFlags = new boolean[20];
    private static int handleVibrate = 0;
    private static boolean idleFlag;
    private static Image backBuffer;
    private static Graphics backGraphics;
    private static Graphics backBuffer2;
    private static boolean exitRequested2 = false;
    private static boolean firstRun;
    private static ByteArrayOutputStream recordBytesOut;
    private static DataOutputStream recordDataOut;
    private static ByteArrayInputStream recordBytesIn;
    private static DataInputStream recordDataIn;
    private static boolean gameActive;
    private static boolean busy;
    private static boolean ready;
    public static boolean exitRequested;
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
    private static int barHeight;
    private static int barY;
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
    private static int levelCounter;
    private static int challengeRow;
    private static int bestScore2;
    private static int selectIndex;
    private static int dropIndex;
    private static boolean dialogOpen;
    private static int dialogState;
    private static int hintIndex;
    private static int activeCell;
    private static int cooldownIndex;
    private static int rotationStep;
    private static GameElement[] elements;
    private static int[] elementOrder;
    private static boolean elementsReady;
    private static int elementCount;
    private static boolean gameOver;
    private static boolean alternateStyle;
    private static boolean needsReset;
    private static boolean scoreChanged;
    private static boolean levelComplete;
    private static boolean levelFailed;
    private static boolean bonusActive;
    private static int energyLevel;
    private static boolean energyLow;
    private static int gameLevel;
    private static int levelIndex;
    private static int levelIndex2;
    private static int remainingColumns;
    private static int boardFill;
    private static int cursor;
    private static int footerHeight;
    private static int comboCount;
    private static int comboCount2;
    private static boolean comboActive;
    private static boolean chainActive;
    private static int totalBoxes;
    private static int comboBonus;
    private static int bonusLevel;
    private static int[] comboCounters;
    private static String[] menuLabels;
    private static int menuMode;
    private static int menuSelection;
    private static int menuScroll;
    private static int menuItemCount;
    private static int menuTop;
    private static int menuLeft;
    private static int menuWidth;
    private static boolean menuWrap;
    private static int challengeLevel;
    private static int capacity;
    private static int alarmTime;
    private static String titleText;
    private static short[] layoutCmds = new short[1500];
    private static short[] lineBreaks = new short[250];
    private static short[] flagTable = new short[80];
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
    private static int popupX;
    private static int popupY;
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
    private static boolean dragging;
    private static int dragX;
    private static int dragY;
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
    private static int effectX;
    private static int effectY;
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
    private static int fadeLevel;
    private static int fadeTarget;
    private static int fadeSpeed;
    private static int fadeColor;
    private static int fadeTimer;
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
    private static int hintY;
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
    private static int lastKey;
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

    // CRC-32 over the given bytes, table built on first use
    private static void updateCrc(final byte[] data, final int length)
    {
        if (GameScreen.buffer == null)
        {
            GameScreen.buffer = new int[256];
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
                GameScreen.buffer[n] = value;
            }
        }
        for (int i = 0; i < length; ++i)
        {
            GameScreen.crc = GameScreen.buffer[(GameScreen.crc ^ data[i]) & 0xFF] ^ GameScreen.crc >>> 8;
        }
    }
    
    private static void writeIntAt(final int n, final int n2)
    {
        chunkBuffer[n] = (byte)(n2 >> 24);
        chunkBuffer[n + 1] = (byte)(n2 >>> 16);
        chunkBuffer[n + 2] = (byte)(n2 >>> 8);
        chunkBuffer[n + 3] = (byte)n2;
    }
    
    private static void appendBytes(final byte[] array, final int n)
    {
        for (int n2 = 0; n2 < n; ++n2)
        {
            backBufferData[frameTick++] = array[n2];
        }
    }
    
    private static void appendInt(final int n)
    {
        backBufferData[frameTick++] = (byte)(n >> 24);
        backBufferData[frameTick++] = (byte)(n >>> 16);
        backBufferData[frameTick++] = (byte)(n >>> 8);
        backBufferData[frameTick++] = (byte)n;
    }
    
    private static void writePngChunk(final byte[] array, final int n)
    {
        crc = -1;
        appendInt(n);
        appendBytes(array, 4);
        appendBytes(GameScreen.chunkBuffer, n);
        updateCrc(array, 4);
        updateCrc(GameScreen.chunkBuffer, n);
        appendInt(~GameScreen.crc);
    }
    
    // Builds an indexed PNG from the pixels at the given offset; returns the offset after them
    private static int encodePngFrame(int n)
    {
        frameTick = 0;
        appendBytes(new byte[] { -119, 80, 78, 71, 13, 10, 26, 10 }, 8);
        final int n2 = GameScreen.dirty ? GameScreen.lastScore : GameScreen.frameCounter;
        final int n3 = GameScreen.dirty ? GameScreen.frameCounter : GameScreen.lastScore;
        final int n4 = GameScreen.keyMask;
        writeIntAt(0, n2);
        writeIntAt(4, n3);
        GameScreen.chunkBuffer[8] = 8;
        GameScreen.chunkBuffer[9] = 3;
        GameScreen.chunkBuffer[10] = 0;
        GameScreen.chunkBuffer[11] = 0;
        GameScreen.chunkBuffer[12] = 0;
        writePngChunk(GameScreen.ihdrType, 13);
        // palette entries are stored as RGB565
        for (int i = 1; i < GameScreen.glyphTable[n4].length; ++i)
        {
            final short n5 = GameScreen.glyphTable[n4][i];
            final int n6 = n5 >> 11 & 0x1F;
            GameScreen.chunkBuffer[i * 3] = (byte)((n6 << 3) + (n6 >> 2));
            final int n7 = n5 >> 5 & 0x3F;
            GameScreen.chunkBuffer[i * 3 + 1] = (byte)((n7 << 2) + (n7 >> 4));
            final int n8 = n5 & 0x1F;
            GameScreen.chunkBuffer[i * 3 + 2] = (byte)((n8 << 3) + (n8 >> 2));
        }
        writePngChunk(GameScreen.chunkPlte, GameScreen.glyphTable[n4].length * 3 + 3);
        writePngChunk(GameScreen.chunkTrns, 1);
        GameScreen.tileSize = n - GameScreen.tileOffset;
        // zlib header, followed by uncompressed deflate blocks
        GameScreen.chunkBuffer[0] = 120;
        GameScreen.chunkBuffer[1] = -38;
        writePngChunk(GameScreen.chunkIdat, 2);
        int n9 = 1;
        int n10 = 0;
        int n12 = (n2 + 1) * n3;
        int n13 = 0;
        do
        {
            int n14 = 4087;
            if (n12 <= n14)
            {
                n14 = n12;
            }
            n12 -= n14;
            for (int i = 0; i < n14; ++i)
            {
                int n15 = 0;
                if (n13++ % (n2 + 1) != 0)
                {
                    n15 = GameScreen.backBufferData[n++];
                }
                GameScreen.chunkBuffer[i + 5] = (byte)n15;
                if (n15 < 0)
                {
                    n15 += 256;
                }
                final int n16 = n9 + n15;
                final int n17 = n10 + n16;
                n9 = n16 % 65521;
                n10 = n17 % 65521;
            }
            if (n12 == 0)
            {
                GameScreen.chunkBuffer[0] = 1;
            }
            else
            {
                GameScreen.chunkBuffer[0] = 0;
            }
            GameScreen.chunkBuffer[1] = (byte)n14;
            GameScreen.chunkBuffer[2] = (byte)(n14 >>> 8);
            GameScreen.chunkBuffer[3] = (byte)(65535 - n14);
            GameScreen.chunkBuffer[4] = (byte)(65535 - n14 >>> 8);
            writePngChunk(GameScreen.chunkIdat, n14 + 5);
        }
        while (n12 > 0);
        // Adler-32 of the raw scanlines
        writeIntAt(0, (n10 << 16) + n9);
        writePngChunk(GameScreen.chunkIdat, 4);
        writePngChunk(GameScreen.chunkIend, 0);
        GameScreen.frameCount = GameScreen.frameTick;
        return n;
    }
    
    private static Image createImageFromBytes(final byte[] array, final int n, final int n2)
    {
        final Image image = Image.createImage(array, 0, n2);
        return image;
    }
    
    private static void copyTileFlipped(final boolean b, final boolean b2)
    {
        GameScreen.dirty = false;
        int n = 0;
        int n2 = 1;
        int n3 = GameScreen.tileOffset + GameScreen.tileSize;
        int n4 = GameScreen.tileSize;
        if (b)
        {
            n2 = -1;
            n3 += GameScreen.frameCounter - 1;
            if (!b2)
            {
                n = GameScreen.frameCounter << 1;
            }
        }
        if (b2)
        {
            n3 += GameScreen.frameCounter * (GameScreen.lastScore - 1);
            if (!b)
            {
                n = -GameScreen.frameCounter << 1;
            }
        }
        for (int i = 0; i < GameScreen.lastScore; ++i)
        {
            for (int j = 0; j < GameScreen.frameCounter; ++j)
            {
                GameScreen.backBufferData[n3] = GameScreen.mapData[n4];
                n3 += n2;
                ++n4;
            }
            n3 += n;
        }
    }
    
    private static void copyTileRotated(final boolean b, final boolean b2)
    {
        GameScreen.dirty = true;
        int n = GameScreen.lastScore;
        int n2 = -GameScreen.frameCounter * GameScreen.lastScore + 1;
        int n3 = GameScreen.tileOffset + GameScreen.tileSize;
        int n4 = GameScreen.tileSize;
        if (b && b2)
        {
            n = -GameScreen.lastScore;
            n2 = GameScreen.lastScore * GameScreen.frameCounter - 1;
            n3 += GameScreen.frameCounter * GameScreen.lastScore - 1;
        }
        else if (b)
        {
            n2 = -GameScreen.lastScore * GameScreen.frameCounter - 1;
            n3 += GameScreen.lastScore - 1;
        }
        else if (b2)
        {
            n2 = GameScreen.lastScore * GameScreen.frameCounter + 1;
            n = -GameScreen.lastScore;
            n3 += GameScreen.lastScore * (GameScreen.frameCounter - 1);
        }
        for (int i = 0; i < GameScreen.lastScore; ++i)
        {
            for (int j = 0; j < GameScreen.frameCounter; ++j)
            {
                GameScreen.backBufferData[n3] = GameScreen.mapData[n4];
                n3 += n;
                ++n4;
            }
            n3 += n2;
        }
    }
    
    private static int findFrameIndex(final int n, final int n2)
    {
        int n3 = GameScreen.shortTable[n + 850];
        if (n2 != 0)
        {
            int n4;
            while ((n4 = GameScreen.frameFlags[n3]) != 15)
            {
                ++n3;
                if (n4 == n2)
                {
                    return n3;
                }
            }
        }
        return n3;
    }
    
    private static int getFrameHeight(final int n)
    {
        return GameScreen.tileImages[findFrameIndex(n, 0)].getHeight();
    }
    
    private static int getFrameWidth(final int n)
    {
        return GameScreen.tileImages[findFrameIndex(n, 0)].getWidth();
    }
    
    private static void loadSpriteSet(final int n)
    {
        final int n2 = GameScreen.shortTable[n + 835];
        if (!GameScreen.isLoading)
        {
            try
            {
                openResource("p", 0L);
                int byte1;
                if ((byte1 = GameScreen.resourceStream.readByte()) < 0)
                {
                    byte1 += 256;
                }
                GameScreen.glyphTable = new short[byte1][];
                for (int i = 0; i < byte1; ++i)
                {
                    int byte2;
                    if ((byte2 = GameScreen.resourceStream.readByte()) < 0)
                    {
                        byte2 += 256;
                    }
                    GameScreen.glyphTable[i] = new short[byte2];
                    for (int j = 1; j < byte2; ++j)
                    {
                        GameScreen.glyphTable[i][j] = GameScreen.resourceStream.readShort();
                    }
                }
                GameScreen.isLoading = true;
            }
            catch (Exception ex) {}
        }
        if (GameScreen.tileImages[n2] != null)
        {
            return;
        }
        try
        {
            openResource(new StringBuffer().append("g").append(n).toString(), 0L);
            for (int k = n2; k < GameScreen.shortTable[835 + (n + 1)]; k = loadFrame(k))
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
            GameScreen.frameCounter = GameScreen.resourceStream.readUnsignedShort();
            GameScreen.lastScore = GameScreen.resourceStream.readUnsignedShort();
            GameScreen.keyMask = GameScreen.resourceStream.readUnsignedByte();
            final int n2 = ((GameScreen.keyMask == 255) ? (GameScreen.frameCounter << 2) : GameScreen.frameCounter) * GameScreen.lastScore;
            final int n3 = 48923 - n2 - 1;
            readResourceBytes(n3, n2, GameScreen.backBufferData);
            GameScreen.dirty = false;
            final int n4 = n2;
            final int n5 = n3;
            GameScreen.tileOffset = n3;
            for (int i = 0; i < n4; ++i)
            {
                GameScreen.mapData[i] = GameScreen.backBufferData[i + n5];
            }
            encodePngFrame(n3);
            GameScreen.tileImages[n] = createImageFromBytes(GameScreen.backBufferData, 0, GameScreen.frameCount);
            final int n6;
            if ((n6 = (GameScreen.resourceStream.readByte() & 0xF)) > 0)
            {
                final int[] transforms = new int[n6];
                for (int j = 0; j < n6; ++j)
                {
                    transforms[j] = GameScreen.resourceStream.readByte();
                }
                for (int k = 0; k < n6; ++k)
                {
                    final int n8 = transforms[k];
                    for (int n9 = 0; n9 < GameScreen.tileSize; ++n9)
                    {
                        GameScreen.backBufferData[n9 + GameScreen.tileOffset] = GameScreen.mapData[n9];
                    }
                    switch (n8)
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
                    encodePngFrame(GameScreen.tileOffset);
                    GameScreen.tileImages[n + 1] = createImageFromBytes(GameScreen.backBufferData, 0, GameScreen.frameCount);
                    GameScreen.frameFlags[n] = transforms[k];
                    ++n;
                }
                GameScreen.frameFlags[n] = 15;
            }
        }
        catch (Exception ex) {}
        return n + 1;
    }
    
    private static void drawFrame(final int n, final int n2, final int n3, final int n4, final int n5)
    {
        int n6 = getFrameWidth(n);
        int n7 = getFrameHeight(n);
        if (n5 == 1 || n5 == 3 || n5 == 6 || n5 == 7)
        {
            final int n8 = n6;
            n6 = n7;
            n7 = n8;
        }
        GameScreen.backBuffer2.drawImage(GameScreen.tileImages[findFrameIndex(n, n5)], n2 - anchorOffsetX(n4, n6), n3 - anchorOffsetY(n4, n7), 0);
    }
    
    private static void setVolume(int n)
    {
        if (GameScreen.player == null)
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
        GameScreen.volumeControl = (VolumeControl)((Controllable)GameScreen.player).getControl("VolumeControl");
        GameScreen.volumeControl.setLevel(n);
    }
    
    private static void loadSoundGroup(final int n)
    {
        if (!GameScreen.needsRedraw2)
        {
            GameScreen.player = null;
            GameScreen.currentSoundId = -1;
            GameScreen.flags = new boolean[4];
            GameScreen.soundData = new byte[4][];
            for (int i = 0; i < 4; ++i)
            {
                GameScreen.flags[i] = false;
            }
            GameScreen.needsRedraw2 = true;
        }
        if (GameScreen.flags[n])
        {
            return;
        }
        final short n3 = GameScreen.shortTable[n + 1596];
        final int n4 = n3 + GameScreen.shortTable[n + 1592];
        final int n5 = GameScreen.intTable[n3 + 4];
        try
        {
            openResource("s", n5);
            for (int j = n3; j < n4; ++j)
            {
                tickIfActive(3, j);
                final byte n6 = GameScreen.dataBytes[2334 + j];
                final int n7 = GameScreen.intTable[46 + j];
                switch (n6)
                {
                    default:
                    {
                        for (long n8 = n7; n8 > 0L; n8 -= GameScreen.resourceStream.skip(n8)) {}
                        break;
                    }
                    case 1:
                    case 3:
                    case 4:
                    case 9:
                    case 11:
                    {
                        final short n9 = GameScreen.shortTable[1600 + j];
                        GameScreen.soundData[n9] = new byte[n7];
                        readResourceBytes(0, n7, GameScreen.soundData[n9]);
                        break;
                    }
                }
            }
            GameScreen.flags[n] = true;
        }
        catch (Exception ex) {}
    }
    
    private static void playSound(final int n, final String s, final int n2)
    {
        stopSound();
        try
        {
            GameScreen.player = Manager.createPlayer(new ByteArrayInputStream(GameScreen.soundData[n]), s);
            GameScreen.player.prefetch();
            GameScreen.player.addPlayerListener(GameScreen.playerListener);
            setVolume(GameScreen.settings[2]);
            int n3 = n2;
            if (n3 != 1)
            {
                if (n3 == 0)
                {
                    n3 = -1;
                }
                GameScreen.player.setLoopCount(n3);
            }
            GameScreen.player.start();
        }
        catch (Exception ex) {}
    }
}
