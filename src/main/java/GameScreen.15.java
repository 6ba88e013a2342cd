import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable {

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
    private static byte[] imageData = new byte[48923];
    private static int frameCounter;
    private static int frameCounter2;
    private static byte[] imageData2 = new byte[48923];
    private static int screenState = 1;
    private static int previousState;
    private static int currentSoundId = -1;
    private static int selectedIndex = -1;
    private static int currentTime;
    private static int currentTime2;
    private static boolean dirty2;
    private static int bonusCount;
    private static int[] keyStates = new int[4];
    private static short[] shortTable;
    private static boolean hasBoardChanged;
    private static boolean drawSuppressed;
    private static DataInputStream resourceStream;
    private static String[] strings = new String[181];
    private static Image backBuffer;
    private static ByteArrayOutputStream saveBuffer;
    private static DataOutputStream saveWriter;
    private static boolean frameDone;
    private static boolean exitRequested2;
    private static boolean gameOverFlag;
    private static int activeItem;
    private static int[] comboCounters = new int[9];
    private static int comboCount;
    private static int bonusMultiplier;
    private static int energyLevel;
    private static int cursor;
    private static int animationCounter;
    private static int animationStep;
    private static int resetFlag;
    private static int[] matchCells;
    private static int dropIndex;
    private static int rotationStep;
    private static int alarmTime;
    private static int lifeCount;
    private static int savedSpeed;
    private static int colStep;
    private static int bannerX;
    private static int bannerY;
    private static int bannerWidth;
    private static int bannerHeight;
    private static int anchorX;
    private static int anchorY;
    private static int maxLineWidth;
    private static int alignMode;
    private static int currentLine;
    private static int[] cooldownIndexes;
    private static int[] columnHeights;
    private static int[] effectLevels;
    private static int[] achievementFlags;
    private static boolean continueAvailable;
    private static int[] cardX;
    private static int[] cardY;
    private static ActorState[] cells;
    private static ActorState[] handCards;
    private static int cameraOffset;
    private static boolean needsReset;
    private static int bestScore2;
    private static boolean alternateStyle;
    private static int challengeLevel;
    private static int challengeRow;
    private static int menuMode;
    private static int gameLevel;
    private static int remainingColumns;
    private static int[] cellStates;
    private static int[] cellTargets;
    private static int[] allSlots;
    private static boolean hasSelection;
    private static int[] boxPositions;
    private static int boxCount;
    private static boolean needsRedraw;
    private static boolean flipped;
    private static boolean isMoveLocked;
    private static int hoverIndex;
    private static int displayedScore;
    private static byte[] saveData;
    private static int[] comboTable;
    private static int levelSelected;
    private static boolean autoSaveDone;
    private static boolean flagA;
    private static int idleTicks;
    private static int comboStartTime;
    private static int intervalMs;
    private static int lastShown;
    private static int[] slotTableA;
    private static int[] slotTableB;
    private static int[] slotTableC;
    private static int[] slotTableD;
    private static int[] gridCells;
    private static int[] cardOffsets;
    private static int comboTimer;
    private static boolean autoRepeat;
    private static int lastActionTime;
    private static int minSpawnCount;
    private static int bonusTimer;
    private static int fadeEndTick;
    private static int baseDelay;
    private static int pointsPerTypeB;
    private static int bonusMovesLeft;
    private static int[] columnStates;
    private static int streakCount;
    private static int streakStartTime;
    private static boolean isStreakActive;
    private static int streakWindow;
    private static int pushThreshold;
    private static int modeGoal;
    private static int lastSwapTime;
    private static int swapInterval;
    private static int cursorX;
    private static int cursorY2;
    private static int pulseTime;
    private static int pulseOffset;
    private static int[] gridCells2;
    private static Random randomSource;
    private static int boardHeight;
    private static int boardLeft;
    private static int boardTop;
    private static int boardBottom;
    private static boolean isDirty;
    private static boolean forceReload;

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
        int i = currentTime2 - bonusTimer;
        int j = i / 50;
        int k = -1;
        for(int l = 0; l < j; l++)
        {
            for(int i1 = 0; i1 < columnStates.length; i1++)
            {
                if(columnStates[i1] != 0)
                    continue;
                k = i1;
                break;
            }

            if(k == -1)
                return;
            int j1 = k;
            int k1 = -1;
            for(int l1 = 7; l1 >= 0; l1--)
            {
                int i2 = l1 * 7 + j1;
                if(cells[i2].state != 1)
                    continue;
                k1 = i2;
                break;
            }

            if(k1 != -1)
            {
                cells[k1].kind = 501;
                setActorPosition(k1, 21);
                continue;
            }
            columnStates[k] = 1;
        }

        if(j > 0)
            bonusTimer = currentTime2 - (i - j * 50);
    }

    private static void clearMarkedSlots()
    {
        int i = currentTime2 - fadeEndTick;
        int j = i / 50;
        for(int k = 0; k < j; k++)
        {
            int l = -1;
label0:
            for(int i1 = 0; i1 < 7; i1++)
            {
                for(int j1 = 7; j1 >= 0; j1--)
                {
                    int k1 = j1 * 7 + i1;
                    if(cells[k1].state != 33)
                        continue;
                    l = k1;
                    break label0;
                }

            }

            if(l != -1)
                setActorPosition(l, 21);
        }

        if(j > 0)
            fadeEndTick = currentTime2 - (i - j * 50);
    }

    private static boolean isColumnFull()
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
                int i1 = l * 7 + i;
                if(cells[i1].kind == 501 && cells[i1].state != 31)
                    return false;
            }

            columnStates[i] = 2;
            for(int j1 = 7; j1 >= 0; j1--)
            {
                int k1 = j1 * 7 + i;
                if(cells[k1].kind != 501)
                    continue;
                int l1 = awardPoints(2, 1);
                setActorPosition(k1, 1);
                drawActorItem(k1, l1, 6);
            }

            displayedScore = cameraOffset;
        }
        return false;
    }

    private static void drawCounter(int i, int j)
    {
        String s = formatText(strings[168], new StringBuffer().append("").append(i).toString(), 1);
        switch(j)
        {
        case 0:
        case 1:
        default:
            break;

        case 2:
            s = formatText(strings[168], new StringBuffer().append("").append(i).toString(), 1);
            break;

        case 3:
            s = formatText(strings[169], new StringBuffer().append("").append(i).toString(), 1);
            break;

        case 4:
            s = formatText(strings[170], new StringBuffer().append("").append(i).toString(), 1);
            break;

        case 5:
            s = formatText(strings[171], new StringBuffer().append("").append(i).toString(), 1);
            break;

        case 6:
            s = formatText(strings[172], new StringBuffer().append("").append(i).toString(), 1);
            break;

        case 7:
            s = formatText(strings[173], new StringBuffer().append("").append(i).toString(), 1);
            break;

        case 8:
            s = formatText(strings[174], new StringBuffer().append("").append(i).toString(), 1);
            break;
        }
        spawnEffect(s, 3, 88, 110);
    }

    private static void drawHeader()
    {
        String s = strings[178];
        if(menuMode == 2)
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
            if(currentTime2 - streakStartTime >= 80)
            {
                streakCount++;
                streakStartTime = currentTime2;
                if(streakCount > lastShown)
                    streakCount = 0;
            }
        } else
        {
            isStreakActive = true;
            streakStartTime = currentTime2;
            streakCount = 0;
            streakWindow = 5;
        }
    }

    private static void drawStack()
    {
        int i = 0;
        int j = boardTop;
        if(flipped)
            j = boardBottom + (boardHeight >> 1) - 1 - (boardHeight >> 2);
        for(int k = streakCount; k >= 0; k--)
        {
            drawFrame(i + 713, boardLeft + cardX[k], j, 3, 0);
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
        if(alternateStyle)
        {
            j = 100;
            k = challengeRow;
            i = challengeLevel;
        } else
        {
            j = menuMode;
            k = gameLevel - 1;
        }
        try
        {
            saveBuffer = new ByteArrayOutputStream();
            saveWriter = new DataOutputStream(saveBuffer);
            saveWriter.writeInt(j);
            saveWriter.writeInt(k);
            saveWriter.writeInt(i);
            saveWriter.writeInt(idleTicks);
            byte abyte0[] = saveBuffer.toByteArray();
            saveBuffer = null;
            saveWriter = null;
            writeRecord("quicksave", abyte0);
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
            cameraOffset = 0;
            needsReset = false;
        }
        if(!alternateStyle)
            cameraOffset = idleTicks;
        comboTimer = 0;
        comboStartTime = currentTime2;
        if(menuMode == 3)
            pushThreshold = 0;
        else
            initModeState();
        if(menuMode == 4)
        {
            swapInterval = 17000;
            lastSwapTime = currentTime2;
        }
        if(menuMode == 3)
        {
            int i = gameLevel - 1;
            int l = 3;
            int k1 = getTable(3)[i * 8];
            modeGoal = k1;
        } else
        {
            int l1 = menuMode;
            int i1 = gameLevel - 1;
            int k;
            int j = k = l1;
            int i = i1;
            int j1 = getTable(j)[i * 8];
            int i2 = j1 * 1000;
            intervalMs = i2;
        }
        remainingColumns = 8 - getSlotOne(menuMode, gameLevel - 1);
        bestScore2 = getSlotTwo(menuMode, gameLevel - 1);
        int j2 = menuMode;
        int k2 = gameLevel - 1;
        int l2 = 6;
        int k3 = getTable(j2)[k2 * 8 + 6];
        baseDelay = k3;
        if(menuMode == 2)
            bonusMovesLeft = getSlotSeven(menuMode, gameLevel - 1);
        else
            pointsPerTypeB = getSlotSeven(menuMode, gameLevel - 1);
        cursorX = 0;
        cursorY2 = 0;
        if(menuMode == 2)
        {
            int l3 = remainingColumns * 7;
            int ai[] = new int[56];
            initSlots(2);
            for(int k4 = 0; k4 < 56; k4++)
                if(k4 < l3)
                {
                    initActor(cells[k4], 0, 1, 0, 0);
                } else
                {
                    if(ai[k4] != 0)
                        continue;
                    // place a pair: this cell and a random free cell further on
                    int l4 = pickRandom(cellStates);
                    initActor(cells[k4], l4, 33, currentTime2, 0);
                    ai[k4] = 1;
                    int i5 = 56 - k4 - 3;
                    int k5;
                    do
                        k5 = (nextRandom() % i5 + 1) + k4;
                    while(ai[k5] != 0);
                    initActor(cells[k5], l4, 33, currentTime2, 0);
                    ai[k5] = 1;
                }

            flipped = false;
            clearPending();
        } else
        {
            int i4 = 56 - getSlotOne(menuMode, gameLevel - 1) * 7;
            for(int l3 = 0; l3 < i4; l3++)
                initActor(cells[l3], 0, 1, 0, 0);

            initSlots(menuMode);
            for(int k4 = i4; k4 < 56; k4++)
            {
                int i3 = pickRandom(cellStates);
                boolean flag1 = false;
                if(cellTargets.length > 0 && allSlots.length > 0)
                {
                    int roll = nextRandom() % 10;
                    if(roll == 0)
                        flag1 = true;
                }
                int j3;
                if(flag1 && k4 < 49)
                {
                    i3 = pickRandom(allSlots);
                    j3 = 101;
                } else
                if(flag1)
                {
                    i3 = pickRandom(cellTargets);
                    j3 = 101;
                } else
                {
                    j3 = 33;
                }
                if(menuMode == 3)
                    if(i3 == 104)
                        i3 = 101;
                    else
                    if(i3 == 105)
                        i3 = 102;
                    else
                    if(i3 == 106)
                        i3 = 103;
                    else
                    if(i3 == 107)
                        i3 = 103;
                initActor(cells[k4], i3, j3, currentTime2, 0);
            }

            dealSeven();
            flipped = false;
            clearPending();
            autoRepeat = false;
            minSpawnCount = 0;
            lastActionTime = 0;
        }
        if(!flag)
        {
            resetCursor();
            refreshHud();
        }
    }

    private static void checkHighScore(boolean flag)
    {
        int i;
        if(alternateStyle)
            i = sumScores();
        else
            i = cameraOffset;
        int j = 0;
        switch(menuMode)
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
        if(alternateStyle)
            j = 4;
        int l = i;
        int k = j;
        if(resetFlag != k || matchCells == null)
            loadHighScoreTable(k);
        int i1 = -1;
        for(int j1 = 0; j1 < 10; j1++)
        {
            if(l <= matchCells[j1])
                continue;
            i1 = j1;
            break;
        }

        if(i1 > -1)
        {
            String s = readPlayerName();
            flagA = true;
            String s1 = promptText(strings[131], s, 125, 8);
            flagA = false;
            if(s1.equals(""))
                s1 = readPlayerName();

            String s2 = s1;
            try
            {
                saveBuffer = new ByteArrayOutputStream();
                saveWriter = new DataOutputStream(saveBuffer);
                saveWriter.writeUTF(s2);
                byte abyte0[] = saveBuffer.toByteArray();
                saveBuffer = null;
                saveWriter = null;
                writeRecord("defaultname", abyte0);
            }
            catch(Exception exception1) { }
            addHighScore(k, s1, i, 0, 0, null);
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

    private static void dealSeven()
    {
        for(int i = 0; i < 7; i++)
        {
            int j = pickRandom(cellStates);
            boolean flag = false;
            if(cellTargets.length > 0 && allSlots.length > 0)
            {
                int k = nextRandom() % 10;
                if(k == 0)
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
            if(menuMode == 3)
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
            initActor(handCards[i], j, l, currentTime2, 0);
        }

    }

    private static void drawTitle()
    {
        String s;
        if(flipped)
            s = strings[175];
        else
            s = strings[176];
        spawnEffect(s, 3, 88, 110);
    }

    private static void updateTimer2()
    {
        int i = interpolateCurve(currentTime2 - pulseTime, gridCells2);
        pulseOffset = 4 * (i >> 8);
        if(i == 0)
            pulseTime = currentTime2;
    }

    private static void resetCursor()
    {
        cursorX = 3;
        cursorY2 = 0;
    }

    private static void setCursorIndex(int i)
    {
        cursorX = i % 7;
        cursorY2 = i / 7;
    }

    private static void moveCursorDown()
    {
        int i = cursorY2 * 7 + cursorX;
        int j = findNextCell(i, 3);
        cursorX = j % 7;
        cursorY2 = j / 7;
    }

    private static void moveCursorUp()
    {
        int i = cursorY2 * 7 + cursorX;
        int j = findNextCell(i, 4);
        cursorX = j % 7;
        cursorY2 = j / 7;
    }

    private static void selectNearestCard()
    {
        int i = cursorY2 * 7 + cursorX;
        if(isEmptyBoard() || cells[i].state != 1)
            return;
        int j = 8 - cursorY2;
        int k = -1;
        for(int l = 0; l < j; l++)
        {
            for(int i1 = cursorX; i1 >= 0; i1--)
            {
                int k1 = (cursorY2 + l) * 7 + i1;
                k = findFreeNeighbor(k1);
                if(k != -1)
                    break;
            }

            if(k != -1)
                break;
            for(int j1 = cursorX + 1; j1 < 7; j1++)
            {
                int l1 = (cursorY2 + l) * 7 + j1;
                k = findFreeNeighbor(l1);
                if(k != -1)
                    break;
            }

            if(k != -1)
                break;
        }

        if(k != -1)
        {
            cursorX = k % 7;
            cursorY2 = k / 7;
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
        levelSelected = 1;
        if(gridCells == null)
            gridCells = readIntChunk(0, 106, 384, null);
        menuMode = getGridX(i, j);
        gameLevel = getGridY(i, j);
        needsReset = true;
        alternateStyle = true;
        challengeLevel = i;
        challengeRow = j;
        exitRequested2 = true;
    }

    private static void startLevelGame(int i, int j)
    {
        stopSound();
        openSlot(i);
        needsReset = true;
        alternateStyle = false;
        menuMode = i;
        gameLevel = j + 1;
        if(gameLevel == 1)
            comboTable[i + 18] = 0;
        exitRequested2 = true;
    }

    private static void initBoard()
    {
        stopSoundById(4);
        if(slotTableA == null)
            slotTableA = readIntChunk(0, 490, 384, null);
        if(slotTableB == null)
            slotTableB = readIntChunk(0, 874, 384, null);
        if(slotTableC == null)
            slotTableC = readIntChunk(0, 1258, 384, null);
        if(slotTableD == null)
            slotTableD = readIntChunk(0, 1642, 384, null);
        isMoveLocked = false;
        cardX = new int[56];
        cardY = new int[56];
        for(int i = 0; i < 56; i++)
        {
            int j = boardHeight >> 1;
            int k = i % 7;
            int l = k * boardHeight;
            int i1 = 0 + j + l;
            cardX[i] = i1;
            int j1 = boardHeight >> 1;
            int k1 = i / 7;
            int l1 = k1 * boardHeight;
            int i2 = 0 + j1 + l1;
            cardY[i] = i2;
        }

        int j2 = 3;
        loadSpriteSet(j2);
        int i3 = 1;
        loadSoundGroup(i3);
        int l2 = 3;
        loadStrings(l2);
        cardOffsets = new int[56];
        if(alternateStyle)
        {
            new StringBuffer().append("").append(challengeLevel).toString();
            int l3 = 4 + challengeLevel;
            loadSpriteSet(l3);
            int i4 = 2 + challengeLevel % 2;
            loadSoundGroup(i4);
        } else
        {
            switch(menuMode)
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
            int i5 = 2;
            loadSoundGroup(i5);
        }
        forceReload = false;
        if(menuMode == 0)
            menuMode = 1;
        int k2 = 56;
        cells = new ActorState[k2];
        for(int j3 = 0; j3 < 56; j3++)
        {
            ActorState face = new ActorState();
            cells[j3] = face;
        }

        handCards = new ActorState[7];
        for(int k3 = 0; k3 < 7; k3++)
        {
            ActorState face1 = new ActorState();
            handCards[k3] = face1;
        }

        int l4 = menuMode;
        menuMode = l4;
        hoverIndex = -1;
        hasSelection = false;
        int k4 = 1;
        setGameMode(k4);
        int i6 = 56;
        boxPositions = new int[i6];
        boxCount = 0;
        if(columnHeights == null)
        {
            int j6 = 2082;
            columnHeights = readIntChunk(0, j6, 1196, null);
            int k6 = 40;
            cooldownIndexes = new int[k6];
            int l6 = -1;
            int i7 = 0;
            int l7;
            // entries are separated by -1; each separator is replaced by the length of the entry before it
            for(l7 = 0; l7 < columnHeights.length; l7++)
                if(columnHeights[l7] == -1)
                {
                    if(l6 != -1)
                    {
                        int j7 = l7 - l6;
                        columnHeights[l6] = j7 - 2;
                    }
                    cooldownIndexes[i7] = l7;
                    i7++;
                    l6 = l7;
                }

            int k7 = l7 - l6;
            columnHeights[l6] = k7 - 2;
        }
        if(effectLevels == null)
        {
            int l5 = 2026;
            int i8 = 28;
            effectLevels = readIntChunk(0, l5, i8, null);
        }
        if(gridCells2 == null)
        {
            int k5 = 2054;
            gridCells2 = readIntChunk(0, k5, 28, null);
        }
        int j5 = 7;
        columnStates = new int[j5];
        continueAvailable = false;
        needsRedraw = true;
        startRound(false);
        shortTable[1786] = 2;
        shortTable[1878] = 2;
        isDirty = false;
        int i9 = 1770;
        int j9 = 2;
        shortTable[i9] = (short)j9;
    }

    private static void releaseBoard()
    {
        cardOffsets = null;
        cardX = null;
        cardY = null;
        autoSaveDone = false;
        for(int i1 = 0; i1 < 56; i1++)
            cells[i1] = null;

        for(int j1 = 0; j1 < 7; j1++)
            handCards[j1] = null;

        cells = null;
        handCards = null;
        shortTable[1786] = 0;
        shortTable[1878] = 0;
        clearLevelData();
        shortTable[1770] = 0;
    }

    private static boolean resumeGame()
    {
        if(isDirty)
            return false;
        if(forceReload)
        {
            int i = 3;
            setGameMode(i);
            startRound(false);
            if(!alternateStyle)
                cameraOffset = idleTicks;
            else
                cameraOffset = 0;
            forceReload = false;
        } else
        {
            advanceState();
        }
        frameDone = true;
        return true;
    }

}
