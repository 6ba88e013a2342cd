import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable {
  private static int[] imageRgb;
  private static int imageWidth;
  private static int imageHeight;
  private static byte[] iendTag = "IEND".getBytes();
  private static byte[] idatTag = "IDAT".getBytes();
  private static byte[] chunkBuffer = new byte[4096];
  private static byte[] rawData = new byte[48923];
  private static byte[] workData = new byte[48923];
  private static int readOffset = 0;
  private static int previousTime;
  private static int currentTime2;
  private static boolean isPaused;
  private static int gameState;
  private static boolean soundEnabled;
  private static int frameIndex = 0;
  private static boolean isLoaded;
  private static Image backgroundImage;
  private static boolean vibrationEnabled;
  private static int[] keyStates = new int[5];
  private static int screenWidth;
  private static int screenHeight;
  private static int menuIndex;
  private static boolean menuOpen;
  private static int boardX;
  private static int boardY;
  private static int cellSize;
  private static int panelX;
  private static int panelY;
  private static int panelWidth;
  private static int panelHeight;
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
  private static int titleY;
  private static int softKeyY;
  private static int cursorBlink;
  private static int scrollOffset;
  private static int scrollSpeed;
  private static int messageX;
  private static int messageY;
  private static int selectedOption;
  private static int optionCount;
  private static byte[] resourceData;
  private static int[] spriteOffsets;
  private static int[] achievementFlags;
  private static ActorState[] cells;
  private static int capacity;
  private static boolean needsReset;
  private static int bestScore2;
  private static boolean alternateStyle;
  private static int challengeLevel;
  private static int challengeRow;
  private static int menuMode;
  private static int gameLevel;
  private static int[] cellStates;
  private static int[] cellTargets;
  private static int[] allSlots;
  private static boolean isMoveLocked;
  private static int[] boxPositions;
  private static int boxCount;
  private static boolean needsRedraw;
  private static boolean bonusUnlocked;
  private static int displayedScore;
  private static boolean bonusSeen;
  private static boolean bonusActive;
  private static boolean bonusCharged;
  private static boolean bonusArmed;
  private static boolean bonusReady;
  private static boolean bigMatch;
  private static int bonusA;
  private static int bonusB;
  private static int bonusCountC;
  private static int bonusCountD;
  private static int bonusCountE;
  private static byte[] saveData;
  private static int[] comboTable;
  private static int levelSelected;
  private static int gameTimer;
  private static boolean allowSkipLevel;
  private static boolean improved;
  private static int chain;
  private static int minSpawnCount;
  private static boolean flagB3;
  private static boolean flagC;
  private static boolean flagD;
  private static boolean comboActive;
  private static int comboCount3;
  private static int comboMultiplier;
  private static int comboStartTime;
  private static int elapsedBase;
  private static int lastShown;
  private static int animPhase3;
  private static int actionStartTick;
  private static int actionDelay;
  private static int activeCell;
  private static int comboTimer;
  private static int resetTick;
  private static boolean showNewRecord;
  private static boolean autoRepeat;
  private static int lastActionTime;
  private static int pendingMatchCount;
  private static int pointsPerTypeB;
  private static boolean anyActive;
  private static boolean columnsMoving;
  private static int cursorX;
  private static int cursorY2;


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
    animPhase3 = 104;
    actionStartTick = currentTime2;
    actionDelay = 6000;
    activeCell = boxPositions[i];
    removeQueueAt(i);
  }

  private static void endItem104() {
    setActorPosition(activeCell, 103);
    elapsedBase += currentTime2 - actionStartTick;
    advanceAnim();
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
    int totalCubes2 = cells.length;
    for (int cell = 0; cell < totalCubes2; cell++) {
      if (!(cells[cell].state == 33 || cells[cell].state == 22)) {
        if (cells[cell].motion == 22) {
          int target = cell;
          cells[target].motion = 0;
          cells[target].motionDelay = 0;
          cells[target].motionStart = 0;
          cells[cell].settled = true;
        } else if (cells[cell].state == 4 && cells[cell].pendingState != 101 && cells[cell].pendingState != 102) {
          cells[cell].pendingState = 21;
        }
      } else {
        setActorPosition(cell, 21);
      }
    }
    setActorSpeed(boxPositions[i], 103, 6000);
    cells[boxPositions[i]].settled = false;
    animPhase3 = 105;
    actionStartTick = currentTime2;
    actionDelay = 6000;
    activeCell = boxPositions[i];
    removeQueueAt(i);
  }

  private static void endItem105() {
    for (int cell = 0; cell < 56; cell++) {
      if (indexInQueue(cell) == -1) {
        if (cells[cell].state == 31) {
          setActorPosition(cell, 22);
        } else if (cells[cell].state == 21 || (cells[cell].state == 4 && cells[cell].pendingState == 31)) {
          setActorSpeed(cell, 22, 0);
        } else if (cells[cell].state == 5 && cells[cell].kind > 0 && cells[cell].kind <= 8) {
          cells[cell].motion = 0;
          cells[cell].motionDelay = 0;
          cells[cell].motionStart = 0;
        }
      }
    }
    setActorPosition(activeCell, 103);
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
    animPhase3 = 106;
    actionStartTick = currentTime2;
  }

  private static void resolveItem106() {
    setActorPosition(activeCell, 103);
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
            setActorPosition(boxPositions[j], 1);
            drawActorIcon(boxPositions[j], 0, 2);
            sameCount++;
            used[j] = true;
          }
        }
        if (sameCount > 1) {
          if (sameCount % 2 != 0) {
            comboTimer += (sameCount >> 1) + 1;
          } else {
            comboTimer += sameCount >> 1;
          }
          bestScore2 -= sameCount >> 1;
          awardPoints(1, comboTimer);
          setActorPosition(boxPositions[i], 1);
          drawActorIcon(boxPositions[i], 0, 2);
        } else {
          setActorPosition(boxPositions[i], 22);
        }
      }
    }
    dropQueueHead(boxCount);
  }

  private static void cancelItem106() {
    setActorPosition(activeCell, 101);
    for (int i = 0; i < boxCount; i++) {
      setActorPosition(boxPositions[i], 33);
    }
    dropQueueHead(boxCount);
    advanceAnim();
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
    animPhase3 = 107;
    actionStartTick = currentTime2;
    actionDelay = 4000;
    activeCell = boxPositions[i];
    removeQueueAt(i);
  }

  private static void resolveItem107() {
    setActorPosition(activeCell, 103);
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
            setActorPosition(boxPositions[j], 1);
            drawActorIcon(boxPositions[j], 0, 2);
            sameCount++;
            used[j] = true;
          }
        }
        if (sameCount > 1) {
          if (sameCount % 2 != 0) {
            comboTimer += (sameCount >> 1) + 1;
          } else {
            comboTimer += sameCount >> 1;
          }
          bestScore2 -= sameCount >> 1;
          awardPoints(1, comboTimer);
          setActorPosition(boxPositions[i], 1);
          drawActorIcon(boxPositions[i], 0, 2);
        } else {
          setActorPosition(boxPositions[i], 22);
        }
      }
    }
    dropQueueHead(boxCount);
  }

  private static void cancelItem107() {
    setActorPosition(activeCell, 101);
    for (int i = 0; i < boxCount; i++) {
      setActorPosition(boxPositions[i], 22);
    }
    dropQueueHead(boxCount);
    advanceAnim();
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
    setActorPosition(boxPositions[i], 103);
    removeQueueAt(i);
  }

  private static void beginGame() {
    stopSoundById(5);
    needsRedraw = true;
    cursorX = 0;
    cursorY2 = 0;
    comboStartTime = currentTime2;
    resetRoundState();
    comboTimer = 0;
    startRound(true);
    resetBonusFlags();
    resetCursor();
    clearTargets();
    setGameMode(3);
    if (!alternateStyle) {
      capacity = minSpawnCount;
    }
  }

  private static void finishLevel() {
    if (menuMode == 2) {
      awardPoints(3, lastShown);
      displayedScore = capacity;
    }
    playCue();
    playSound(5, 200, 1);
    if (alternateStyle || gameLevel != 12) {
      int totalScore = capacity;
      if (menuMode != 2) {
        int capsuleCount = 0;
        for (int i = 0; i < 56; i++) {
          if (cells[i].state == 1) {
            capsuleCount++;
          }
        }
        totalScore += pointsPerTypeB * capsuleCount;
      }
      if (alternateStyle) {
        int targetChallenge = challengeLevel;
        int targetRow = challengeRow;
        int finalScore = totalScore;
        improved = false;
        if (comboTable[30 + (targetChallenge << 3) + targetRow] < finalScore) {
          comboTable[30 + (targetChallenge << 3) + targetRow] = finalScore;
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
          if (challengeLevel == 5) {
            bonusReady = true;
            bonusUnlocked = true;
            achievementFlags[30] = 1;
            openItemMenu(11);
          } else {
            levelSelected = 2;
            flagB3 = true;
            flagC = false;
            flagD = false;
            allowSkipLevel = false;
            chain = 0;
            gameTimer = 0;
            clearMessageFlags();
          }
          achievementFlags[53] = 1;
        }
        showNewRecord = improved;
      } else {
        setSavedFlag(menuMode, gameLevel);
        comboTable[18 + menuMode] = comboTable[18 + menuMode] + totalScore;
        gameLevel++;
      }
      setGameMode(6);
    } else {
      setSavedFlag(menuMode, 0);
      switch (menuMode) {
        case 1:
          achievementFlags[26] = 1;
          bonusSeen = true;
          achievementFlags[26] = 1;
          openItemMenu(3);
          break;
        case 2:
          bonusActive = true;
          achievementFlags[27] = 1;
          openItemMenu(5);
          break;
        case 3:
          bonusCharged = true;
          achievementFlags[28] = 1;
          openItemMenu(6);
          break;
        case 4:
          bonusArmed = true;
          achievementFlags[29] = 1;
          openItemMenu(7);
          break;
      }
      setGameMode(8);
    }
    if (alternateStyle) {
      needsReset = true;
    }
  }

  private static void checkProgressAchievements() {
    if (menuMode != 2 && unlockProgressFlag(21)) {
      achievementFlags[8] = 1;
    }
    if (unlockProgressFlag(20)) {
      achievementFlags[7] = 1;
    }
    if (menuMode == 1 && unlockProgressFlag(22)) {
      achievementFlags[9] = 1;
    }
    if (menuMode == 2 && unlockProgressFlag(23)) {
      achievementFlags[10] = 1;
    }
    if (menuMode == 3 && unlockProgressFlag(24)) {
      achievementFlags[11] = 1;
    }
    if (menuMode == 4 && unlockProgressFlag(25)) {
      achievementFlags[12] = 1;
    }
    if (alternateStyle) {
      if (challengeLevel == 0 && unlockProgressFlag(14)) {
        achievementFlags[1] = 1;
      }
      if (challengeLevel == 1 && unlockProgressFlag(15)) {
        achievementFlags[2] = 1;
      }
      if (challengeLevel == 2 && unlockProgressFlag(16)) {
        achievementFlags[3] = 1;
      }
      if (challengeLevel == 3 && unlockProgressFlag(17)) {
        achievementFlags[4] = 1;
      }
      if (challengeLevel == 4 && unlockProgressFlag(18)) {
        achievementFlags[5] = 1;
      }
      if (challengeLevel == 5 && unlockProgressFlag(19)) {
        achievementFlags[6] = 1;
      }
    }
  }

  private static void markModeCleared() {
    if (alternateStyle) {
      switch (menuMode) {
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
      switch (menuMode) {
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
    int slots = getSlotFour(menuMode, gameLevel - 1);
    for (int i = 0; i < slots; i++) {
      if ((menuMode == 3 ? 34 != i + 31 && 35 != i + 31 && 37 != i + 31 && 36 != i + 31 : menuMode != 2) && unlockProgressFlag(i + 44)) {
        achievementFlags[i + 31] = 1;
      }
    }
  }

  private static void checkExtraItemAchievements() {
    int slots = getSlotFive(menuMode, gameLevel - 1);
    for (int i = 0; i < slots; i++) {
      if (menuMode != 2 && unlockProgressFlag(i + 52)) {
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
      cellStates = null;
      cellTargets = null;
      allSlots = null;
    }
    int cfgIndex = gameLevel - 1;
    int[] table = getTable(slotIndex);
    int count1 = table[cfgIndex * 8 + 3];
    int count2 = getSlotFour(slotIndex, gameLevel - 1);
    int count3 = getSlotFive(slotIndex, gameLevel - 1);
    int stateIndex = 0;
    int targetIndex = 0;
    int slotPos = 0;
    cellStates = new int[count1];
    cellTargets = new int[count2];
    allSlots = new int[count2 + count3];
    isMoveLocked = true;
    for (int i = 0; i < count1; i++) {
      cellStates[stateIndex] = i + 1;
      stateIndex++;
    }
    for (int i = 0; i < count2; i++) {
      allSlots[slotPos] = i + 101;
      slotPos++;
      cellTargets[targetIndex] = i + 101;
      targetIndex++;
    }
    for (int i = 0; i < count3; i++) {
      allSlots[slotPos] = i + 201;
      slotPos++;
    }
  }

  private static void resetPendingCells() {
    for (int cell = 0; cell < 56; cell++) {
      if (cells[cell].state == 102) {
        setActorPosition(cell, 101);
      }
    }
  }

  private static void playLevelMusic() {
    needsRedraw = false;
    int soundId;
    if (alternateStyle && challengeLevel == 0) {
      soundId = 19;
    } else if (alternateStyle && challengeLevel == 1) {
      soundId = 20;
    } else if (alternateStyle && challengeLevel == 2) {
      soundId = 19;
    } else if (alternateStyle && challengeLevel == 3) {
      soundId = 20;
    } else if (alternateStyle && challengeLevel == 4) {
      soundId = 19;
    } else if (alternateStyle && challengeLevel == 5) {
      soundId = 20;
    } else {
      soundId = 19;
    }
    playSound(soundId, 200, 0);
  }

  private static void playCue() {
    int soundId;
    if (alternateStyle && challengeLevel == 0) {
      soundId = 19;
    } else if (alternateStyle && challengeLevel == 1) {
      soundId = 20;
    } else if (alternateStyle && challengeLevel == 2) {
      soundId = 19;
    } else if (alternateStyle && challengeLevel == 3) {
      soundId = 20;
    } else if (alternateStyle && challengeLevel == 4) {
      soundId = 19;
    } else if (alternateStyle && challengeLevel == 5) {
      soundId = 20;
    } else {
      soundId = 19;
    }
    stopSoundById(soundId);
  }

  private static void updateStats(boolean success) {
    int timePlayed = (currentTime2 - resetTick) / 1000;
    comboTable[14] += timePlayed;
    if (success) {
      int increment = 1;
      comboTable[15]++;
    }
    int bonus = bonusA;
    comboTable[16] += bonus;
    bonus = bonusB;
    comboTable[17] += bonus;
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
          setActorPosition(cell, 101);
        } else if (cells[cell].state != 31 && cells[cell].state != 21) {
          setActorPosition(cell, 33);
        }
        setActorSpeed(cell, 0, 0);
        cells[cell].pendingState = 0;
      }
      cells[cell].offsetX = 0;
      cells[cell].offsetY = 0;
      cells[cell].shakeX = 0;
      cells[cell].shakeY = 0;
      setActorSpeed(cell, 0, 0);
      cells[cell].pendingState = 0;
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
        int idx = col;
        for (int idx2 = col; idx2 < 56; idx2 += 7) {
          cells[idx2].shakeDuration = 0;
          cells[idx2].shakeX = 0;
          cells[idx2].shakeY = 0;
        }
      }
    }
    if (!hasTop && anyActive) {
      anyActive = false;
    }
    if (dropped && !columnsMoving) {
      columnsMoving = true;
      drawHeader();
    }
    if (!dropped) {
      columnsMoving = false;
    }
  }

  private static void moveColumnTiles(int columnStart, int targetRow) {
    for (int cell = columnStart; cell < 56; cell += 7) {
      if (cells[cell].shakeDuration == 0) {
        setActorDelay(cell, 500);
      }
      int allowedMs = 50;
      if (targetRow == 1) {
        allowedMs = 150;
      }
      if (currentTime2 - cells[cell].shakeStart > allowedMs) {
        setActorDelay(cell, 500);
      }
      if (cells[cell].shakeStart == currentTime2) {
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
    return cursorY2 * 7 + cursorX;
  }

  private static void beginMatchDelay() {
    lastActionTime = currentTime2;
    autoRepeat = true;
    for (int i = 0; i < boxCount; i++) {
      cells[boxPositions[i]].settled = false;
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
    int sameCount2 = sameCount;
    for (int idx = 0; idx < boxCount; idx++) {
      if (cells[boxPositions[idx]].kind == matchColor) {
        if (cells[boxPositions[idx]].state == 21) {
          setActorSpeed(boxPositions[idx], 1, 0);
        } else {
          setActorSpeed(boxPositions[idx], 1, 150);
        }
        sameCount2++;
        cells[boxPositions[idx]].settled = false;
      }
    }
    int half2 = sameCount2 >> 1;
    int effectCount2;
    if (sameCount2 % 2 != 0) {
      comboTimer += half2 + 1;
    } else {
      comboTimer += half2;
    }
    effectCount2 = comboTimer;
    int effectCode2 = chooseEffect(effectCount2);
    int finalGain2 = effectCount2;
    if (sameCount2 > 2) {
      finalGain2 += half2;
    }
    int awarded2 = awardPoints(1, finalGain2);
    sameCount = awarded2 - awarded2 % sameCount2;
    int prefixValue = sameCount / sameCount2;
    int appliedCount = 0;
    for (int idx = 0; idx < boxCount; idx++) {
      if (cells[boxPositions[idx]].kind == matchColor) {
        appliedCount++;
        if (appliedCount == sameCount2) {
          prefixValue = sameCount / sameCount2 + awarded2 % sameCount2;
        }
        drawActorItem(boxPositions[idx], prefixValue, 0);
        drawActorIcon(boxPositions[idx], 0, sameCount2 << 1);
      }
    }
    bestScore2 -= half2;
    if (matchColor == 2) {
      bonusCountC += half2 << 1;
    } else if (matchColor == 3) {
      bonusCountE += half2 << 1;
    } else if (matchColor == 1) {
      bonusCountD += half2 << 1;
    }
    if (sameCount2 >= 5) {
      bigMatch = true;
    }
    if (effectCount2 > 1) {
      drawCounter(effectCount2, effectCode2);
    }
    dropQueueHead(sameCount2);
    autoRepeat = false;
    pendingMatchCount = 0;
    if (sameCount2 > 2) {
      int chainSize = sameCount2;
      int chainColor = matchColor;
      comboActive = true;
      comboCount3 = chainColor;
      comboMultiplier = chainSize;
      lastActionTime = comboStartTime;
    }
  }

}
