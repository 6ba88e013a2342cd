import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Game screen logic
 */
public final class GameScreen extends GameCanvas implements Runnable {

    private static int[] buffer;
    private static int frameTick;

    private static int frameCount;
    private static byte[] chunkIend = "IEND".getBytes();
    private static byte[] chunkBuffer = new byte[4096];

    private static byte[] backBufferData = new byte[48923];
    private static byte[] mapData = new byte[48923];
    private static int cursorIndex = 0;

    private static int frameCounter2 = 1;
    private static int currentSoundId;
    private static int selectedIndex = -1;
    private static int hoverIndex2 = -1;
    private static int clipHeight;
    private static int animTick;
    private static int currentTime2;
    private static boolean cursorMoved;
    private static boolean hasBoardChanged;
    private static boolean drawSuppressed;
    private static int[] itemCounts = new int[20];
    private static boolean idleFlag;

    private static Image backBuffer;

    private static boolean hasEffects2;
    private static int fadeStep;

    private static boolean gameOverFlag;
    private static boolean gameOver2;
    private static int activeItem;
    private static int[] comboCounters = new int[9];
    private static int comboCount;
    private static int bonusMultiplier;
    private static int[] actorIds;
    private static int boardOffsetX;
    private static int boardOffsetY;
    private static int energy;
    private static int coins;
    private static int ammo;
    private static int cursorY;
    private static byte[] bufferA;
    private static int[] cooldownIndexes;
    private static int[] columnHeights;
    private static int[] effectLevels;
    private static int[] cardX;
    private static int[] cardY;
    private static ActorState[] cells;
    private static ActorState[] handCards;
    private static int[] boxPositions;
    private static int boxCount;
    private static boolean flipped;
    private static int comboStartTime;
    private static int intervalMs;
    private static int elapsedBase;
    private static int lastShown;
    private static int[] slotTableA;
    private static int[] slotTableB;
    private static int[] slotTableC;
    private static int[] slotTableD;
    private static int[] gridCells;
    private static int[] cardOffsets;
    private static int activeCell;
    private static int boardHeight;
    private static int dialogTop;
    private static int boardLeft;
    private static int boardTop;
    private static int boardOriginX;
    private static int boardBottom;

    private static void updateRating(int mode) {
        int elapsed = comboStartTime - elapsedBase;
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
        int handY = boardTop;
        if (flipped) {
            handY = boardBottom + (boardHeight >> 1) - 1 - (boardHeight >> 2);
        }
        for (int index = 0; index < lastShown; index++) {
            int spriteId;
            drawFrame(spriteId = getActorSprite(handCards[index].kind), boardLeft + cardX[index],
                    handY, 3, 0);
        }
    }

    private static void drawHandUpTo(int count) {
        lastShown = 0;
        if (count > 7) {
            count = 7;
        }
        for (int index = 0; index < count; index++) {
            lastShown = index;
            int spriteId;
            drawFrame(spriteId = getActorSprite(handCards[index].kind), boardLeft + cardX[index],
                    dialogTop, 3, 0);
        }
        if (lastShown > 0) {
            lastShown++;
        }
    }

    private static boolean isIntervalElapsed() {
        if (comboStartTime - elapsedBase >= intervalMs) {
            elapsedBase = comboStartTime;
            return true;
        }
        return false;
    }

    private static int[] getTable(int table) {
        switch (table) {
            case 1:
                return slotTableA;
            case 2:
                return slotTableB;
            case 3:
                return slotTableC;
            case 4:
                return slotTableD;
        }
        return slotTableA;
    }

    private static int getSlotOne(int table, int slot) {
        return getTable(table)[slot * 8 + 1];
    }

    private static int getSlotTwo(int table, int slot) {
        return getTable(table)[slot * 8 + 2];
    }


    private static int getSlotFour(int table, int slot) {
        return getTable(table)[slot * 8 + 4];
    }

    private static int getSlotFive(int table, int slot) {
        return getTable(table)[slot * 8 + 5];
    }

    private static int getSlotSeven(int table, int slot) {
        return getTable(table)[slot * 8 + 7];
    }

    private static int getGridX(int row, int col) {
        return gridCells[(row << 3) + col << 1];
    }

    private static int getGridY(int row, int col) {
        return gridCells[((row << 3) + col << 1) + 1];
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
                                setActorPosition(cellIndex, 4);
                            } else {
                                setActorSpeed(cellIndex, 4, 0);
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
                    int scale = interpolateCurve(currentTime2
                            - cells[cell].startTime, effectLevels);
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
                    if (columnHeights[cooldownIndexes[slot]] > 0) {
                        computeActorLevel(cell, slot);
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
                    if (columnHeights[cooldownIndexes[slot]] > 0) {
                        computeActorLevel(cell, slot);
                    }
                    break;
                case 22:
                    cell = index;
                    slot = 0;
                    if (cells[cell].kind >= 1 && cells[cell].kind <= 8) {
                        slot = 10 + (cells[cell].kind - 1);
                    }
                    if (columnHeights[cooldownIndexes[slot]] > 0) {
                        computeActorLevel(cell, slot);
                    }
                    break;
                case 31:
                    setActorLevel(index);
                    break;

                case 33:
                    cells[index].sprite = 0;
                    break;
                case 101:
                    setActorLevel(index);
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
                        if (slot != -1 && columnHeights[cooldownIndexes[slot]] > 0) {
                            computeActorLevel(cell, slot);
                        }
                    }
                    break;
                case 103:
                    computeActorLevel(index, 24);
                    break;
            }
        }
    }

    private static void drawBoard() {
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
                cardOffsets[cellCount] = order;
                cellCount++;
            }
        }
        for (int order = 0; order < 56; order++) {
            if (cells[order].state == 103) {
                cardOffsets[cellCount] = order;
                cellCount++;
            }
        }
        for (int order = 0; order < 56; order++) {
            if (cells[order].state == 21
                    || cells[order].state == 22) {
                cardOffsets[cellCount] = order;
                cellCount++;
            }
        }
        for (int order = 0; order < 56; order++) {
            int cell = cardOffsets[order];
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
            int bottomY = boardBottom;
            if (flipped) {
                direction = -1;
                bottomY = boardBottom + 10;
            }
            if (cells[cell].state != 1) {
                drawFrame(spriteId, baseX + boardOriginX
                                + cells[cell].offsetX
                                + cells[cell].extraOffsetX,
                        baseY + bottomY + (cells[cell].offsetY + cells[cell].extraOffsetY
                                * direction), 3, 0);
            }
            if (cells[cell].kind > 0 && cells[cell].kind <= 8
                    && cells[cell].state == 31
                    && indexInQueue(cell) != -1) {
                int markerX = baseX;
                int markerY = baseY;
                int markerBottom = boardBottom;
                if (flipped) {
                    markerBottom = boardBottom + 10;
                }
                drawFrame(710, markerX + boardOriginX + cells[cell].offsetX,
                        markerY + markerBottom + cells[cell].offsetY, 3, 0);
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
                            setActorPosition(index, cells[index].nextState);
                        }
                    }
                    break;
                case 5:
                    if (isActorReady(index)) {
                        if (cells[index].nextState != 0) {
                            setActorPosition(index, cells[index].nextState);
                            int cell = index;
                            int yCell = index;
                            if (flipped) {
                                int row = cell / 7;
                                int col = cell % 7;
                                int mirroredRow = 7 - row;
                                yCell = mirroredRow * 7 + col;
                            }
                            playEffect(2, cardX[cell] + boardOriginX
                                            + cells[cell].offsetX,
                                    cardY[yCell] + boardBottom + cells[yCell].offsetY, 0, 5);
                        }
                        if (cells[index].pendingAction != 0) {
                            if (cells[index].actionStart + cells[index].actionDelay <= currentTime2) {
                                if (cells[index].pendingAction == 103) {
                                    drawActorIcon(index,
                                            cells[index].firstActionArg,
                                            cells[index].secondActionArg);
                                }
                                stopActorSpeed(index);
                                continue;
                            }
                        }
                    }
                    break;
                case 21:
                    if (isActorReady(index)) {
                        setActorPosition(index, 31);
                        if (cells[index].pendingAction != 0) {
                            if (cells[index].actionStart + cells[index].actionDelay <= currentTime2) {
                                if (cells[index].pendingAction == 103) {
                                    drawActorIcon(index,
                                            cells[index].firstActionArg,
                                            cells[index].secondActionArg);
                                }
                                stopActorSpeed(index);
                                continue;
                            }
                        }
                    }
                    break;
                case 22:
                    if (isActorReady(index)) {
                        setActorPosition(index, 33);
                        cells[index].locked = true;
                        if (cells[index].pendingAction != 0) {
                            if (cells[index].actionStart + cells[index].actionDelay <= currentTime2) {
                                if (cells[index].pendingAction == 103) {
                                    drawActorIcon(index,
                                            cells[index].firstActionArg,
                                            cells[index].secondActionArg);
                                }
                                stopActorSpeed(index);
                                continue;
                            }
                        }
                    }
                    break;
                case 31:
                    if (cells[index].pendingAction != 0) {
                        if (cells[index].actionStart + cells[index].actionDelay <= currentTime2) {
                            if (cells[index].pendingAction == 103) {
                                drawActorIcon(index, cells[index].firstActionArg,
                                        cells[index].secondActionArg);
                            }
                            stopActorSpeed(index);
                            continue;
                        }
                    }
                    break;
                case 102:
                    if (cells[index].kind > 200) {
                        if (cells[index].kind <= 205 && isActorReady(index)) {
                            setActorPosition(index, 102);
                        }
                    }
                    if (isActorReady(index)
                            && (cells[index].pendingAction == 0
                            || cells[index].pendingAction != 0
                            && cells[index].actionStart
                            + cells[index].actionDelay >= currentTime2)) {
                        setActorPosition(index, 102);
                    } else if (cells[index].pendingAction != 0) {
                        if (cells[index].actionStart + cells[index].actionDelay <= currentTime2) {
                            if (cells[index].pendingAction == 103) {
                                drawActorIcon(index,
                                        cells[index].firstActionArg,
                                        cells[index].secondActionArg);
                            }
                            stopActorSpeed(index);
                        }
                    }
                    break;
                case 103:
                    if (isActorReady(index)) {
                        int cell = index;
                        setActorPosition(index, 1);
                        setActorSpeed(cell, 0, 0);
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
                setActorSpeed(boxPositions[slot], 22, 100);
                cells[boxPositions[slot]].locked = false;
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

}
