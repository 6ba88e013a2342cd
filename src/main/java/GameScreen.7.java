import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable {
    private static int[] pngInts;
    private static int pngPos;
    private static int pngSize;
    private static byte[] iendTag;
    private static byte[] idatTag;
    private static byte[] chunkBuffer;
    private static byte[] imageBuffer;
    private static int frameCounter;
    private static int lastScore;
    private static byte[] imageBuffer2;
    private static int loadIndex;
    private static boolean[] flags;
    private static int currentSoundId;
    private static Font fontSmall;
    private static Font fontMedium;
    private static Font fontLarge;
    private static int hoverIndex2;
    private static Graphics currentGraphics;
    private static int clipX;
    private static int clipY;
    private static int clipWidth;
    private static int clipHeight;
    private static int currentTime;
    private static int frameDelta;
    private static int anchorX2;
    private static int anchorY2;
    private static int cursorX2;
    private static int startTime;
    private static int[] keyStates;
    private static int[] intTable;
    private static byte defaultVolume;
    private static int statCounter;
    private static String[] strings;
    private static boolean[] keyHeld;
    private static boolean[] actionFlags;
    private static Graphics backGraphics;
    private static Graphics backBuffer2;
    private static boolean needsPaint;
    private static boolean canDraw;
    private static ByteArrayOutputStream saveBuffer;
    private static DataOutputStream saveWriter;
    private static ByteArrayInputStream loadBuffer;
    private static DataInputStream loadReader;
    private static boolean gameOver;
    private static boolean inGame;
    private static boolean idleFlag2;
    private static boolean menuActive;
    private static int[] menuStack;
    private static int menuDepth;
    private static int columnCount;
    private static int coinsCollected;
    private static int animationPhase;
    private static int focusState;
    private static int viewLeft;
    private static int viewRight;
    private static int viewTop;
    private static int viewBottom;
    private static int actorCount;
    private static Sprite[] actors;
    private static int[] actorIds;
    private static int focusedActor;
    private static boolean initialized;
    private static boolean horizontalClamp;
    private static boolean drawnThisFrame;
    private static int scrollX;
    private static int scrollY;
    private static int scrollFromX;
    private static int scrollFromY;
    private static int scrollStartTime;
    private static int viewportX;
    private static int viewportY;
    private static int viewportWidth;
    private static int viewportHeight;
    private static boolean autoScroll;
    private static int margin;
    private static int scrollDuration;
    private static int colStep;
    private static int[] matchCells;
    private static String[] statLabels;
    private static int animStart;
    private static int animEnd;
    private static int animTarget;
    private static int animCount;
    private static int animIndex;
    private static int animStep;
    private static short[] scoreTable;
    private static short[] flagTable;
    private static int itemTotal;
    private static int bannerWidth;
    private static int anchorX;
    private static int anchorY;
    private static int alignMode;
    private static int currentLine;
    private static String currentLevelName;
    private static boolean hasActiveEffect;
    private static int[] achievementFlags;
    private static int continueSlot;
    private static byte[] saveData;
    private static int[] comboTable;
    private static int gameTimer;
    private static boolean allowSkipLevel;
    private static int costA;
    private static int bestScore;
    private static boolean confirmed;
    private static int animState;
    private static int animPhase;
    private static boolean layoutRotated;
    private static int animLimit;
    private static int choiceA;
    private static int chain;
    private static boolean flagB3;
    private static boolean flagC;
    private static boolean flagD;
    private static boolean hasPrev;
    private static boolean hasNext;

    static {
        iendTag = "IEND".getBytes();
        idatTag = "IDAT".getBytes();
        chunkBuffer = new byte[4096];
        imageBuffer = new byte[48923];
        imageBuffer2 = new byte[48923];
        loadIndex = 0;
        fontSmall = Font.getFont(64, 1, 8);
        fontMedium = Font.getFont(64, 1, 0);
        fontLarge = Font.getFont(64, 1, 16);
        hoverIndex2 = -1;
        currentGraphics = null;
        keyStates = new int[4];
        strings = new String[181];
        keyHeld = new boolean[111];
        actionFlags = new boolean[20];
        needsPaint = false;
        menuStack = new int[5];
        scoreTable = new short[250];
        flagTable = new short[80];
    }

    private static void drawActors() {
        if (drawnThisFrame) {
            return;
        }
        drawnThisFrame = true;
        if (initialized) {
            return;
        }
        int savedClipX = clipX;
        int savedClipY = clipY;
        int savedClipWidth = clipWidth;
        int savedClipHeight = clipHeight;
        for (int index = 0; index < actorCount; index++) {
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
                    setClip(viewportX, viewportY, viewportWidth, viewportHeight);
                } else {
                    setClip(0, 0, 176, 220);
                }
                switch (actors[actorId].type) {
                    case 0:
                        {
                            int style = actors[actorId].style;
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
                                                showFocus = bestScore > 0;
                                                break;
                                            case 20:
                                                showFocus = findPendingMessage() == -1 && chain > 0;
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
                                            if (checkInputFired(131076)) {
                                                frame = 45;
                                            }
                                            drawFrame(frame, x, y, 20, 1);
                                        }
                                        continue;
                                    }
                                case 1:
                                    if (canExecuteAction()) {
                                        int frame = 46;
                                        if (style != 6 && (style == 2 || style == 4) && animState == 2 && animPhase == 2) {
                                            frame = 45;
                                        }
                                        if (checkInputFired(131078)) {
                                            frame = 45;
                                        }
                                        drawFrame(frame, x, y, 20, 6);
                                    }
                                    continue;
                                case 2:
                                    switch (menuActive && menuDepth >= 0 ? menuStack[menuDepth] : 0) {
                                        case 12:
                                            if (animState != -1) {
                                                setSelection(-1, true);
                                                setViewOffset(x, y);
                                                paintText(alignMode, anchorX, anchorY, animStart >> 10);
                                                boolean canScrollUp = false;
                                                boolean canScrollDown = false;
                                                if (currentLine <= 0 && animStart <= 0) {
                                                    hasPrev = false;
                                                } else {
                                                    canScrollUp = true;
                                                    hasPrev = true;
                                                }
                                                if (currentLine < itemTotal - 1) {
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
                                                if (saveData[0] < costA) {
                                                    drawFrame(512 + costA - 1, x + (width >> 1), y + height, 33, 0);
                                                } else {
                                                    drawFrame(511 + costA, x + (width >> 1), y + height, 33, 0);
                                                    String label = strings[25 + costA];
                                                    backBuffer2.setColor(16685824);
                                                    drawText(4, label, x + (width >> 1), y + (height >> 1) + 17 + (getFontHeight(4) >> 1), 33);
                                                    if (!flagB3) {
                                                        continue;
                                                    }
                                                    if (!flagC) {
                                                        if (gameTimer < 800) {
                                                            gameTimer += frameDelta;
                                                            continue;
                                                        }
                                                        if (!flagC && handleMenuNavigation(false, true)) {
                                                            flagC = true;
                                                            choiceA = bestScore;
                                                            gameTimer = 0;
                                                        }
                                                        continue;
                                                    }
                                                    if (costA != choiceA) {
                                                        continue;
                                                    }
                                                    if (layoutRotated && flagB3) {
                                                        if (!flagD) {
                                                            if (gameTimer >= 600) {
                                                                playEffect(5, x + (width >> 1), y + (height >> 1), 6, 10);
                                                                playEffect(5, x + (width >> 1), y + (height >> 1), 6, 10);
                                                                flagD = true;
                                                            } else {
                                                                gameTimer += frameDelta;
                                                            }
                                                            drawFrame(517, x + (width >> 1), y + (height >> 1), 3, 0);
                                                            continue;
                                                        }
                                                        updateParticles();
                                                        drawParticles();
                                                        if (!hasActiveEffect) {
                                                            flagB3 = false;
                                                            for (int level = 0; level < 7; level++) {
                                                                comboTable[level + 22] = 0;
                                                            }
                                                            saveProgress();
                                                            pushMenu(20);
                                                        }
                                                        continue;
                                                    }
                                                }
                                                drawFrame(517, x + (width >> 1), y + (height >> 1), 3, 0);
                                            }
                                            continue;
                                        case 20:
                                            {
                                                if (unlockProgressFlag(14 + costA)) {
                                                    showMessage(1 + costA);
                                                    achievementFlags[1 + costA] = 1;
                                                    continueSlot = 1 + costA;
                                                }
                                                drawFrame(511 + costA, x + (width >> 1), y + height, 33, 0);
                                                String label = strings[25 + costA];
                                                backBuffer2.setColor(16685824);
                                                drawText(4, label, x + (width >> 1), y + (height >> 1) + (getFontHeight(4) >> 1), 33);
                                                continue;
                                            }
                                        case 21:
                                            if (animState != -1 && comboTable[costA] >= getItemLimit(costA)) {}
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
                                    if (gameTimer < 600 && kind == 10) {
                                        gameTimer += frameDelta;
                                    }
                                    if (isLevelUnlocked(choiceA, kind - 3)) {
                                        if (canEnterLevel(choiceA, kind - 3)) {
                                            drawFrame(528, x + (width >> 1), y + (height >> 1), 3, 0);
                                            drawParticles();
                                            boolean allEntered = true;
                                            for (int level = 0; level < 8; level++) {
                                                if (!canEnterLevel(choiceA, level)) {
                                                    allEntered = false;
                                                    break;
                                                }
                                            }
                                            if (allEntered && !hasActiveEffect && flagB3 && gameTimer >= 600) {
                                                gameTimer = 0;
                                                chain = 0;
                                                confirmed = true;
                                                popMenu();
                                            }
                                        } else {
                                            if (gameTimer >= 600) {
                                                allowSkipLevel = true;
                                                comboTable[22 + (kind - 3)] = 1;
                                                saveProgress();
                                                playEffect(1, x + (width >> 1), y + (height >> 1), 6, 6);
                                            }
                                            drawCursorIcon(kind, x, y, width, height);
                                        }
                                    } else if (findPendingMessage() == -1) {
                                        if (kind - 3 != 0 && !isLevelUnlocked(choiceA, kind - 3 - 1)) {
                                            drawFrame(527, x + (width >> 1), y + (height >> 1), 3, 0);
                                            drawFrame(535 + (kind - 3) % 4, x + (width >> 1), y + (height >> 1), 3, 0);
                                            drawFrame(kind + 518 - 3, x + width - (width >> 3), y + (height >> 3), 24, 0);
                                            drawFrame(530, x + (width >> 5), y + height - (height >> 5), 36, 0);
                                        } else {
                                            drawCursorIcon(kind, x, y, width, height);
                                        }
                                    }
                                    if (findPendingMessage() == -1 && kind - 3 == chain) {
                                        drawFrame(529, x + (width >> 1), y + (height >> 1), 3, 0);
                                    }
                                    if (findPendingMessage() != -1 && kind == 10) {
                                        refreshPanel();
                                        advanceSlide();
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
                                                if (comboTable[costA] >= getItemLimit(costA)) {
                                                    label = strings[94 + costA];
                                                } else {
                                                    label = strings[93];
                                                }
                                                animLimit = 13;
                                                int textTop = 6 + getFontHeight(5) + 13 + getFontHeight(4);
                                                int labelY = textTop - 6;
                                                backBuffer2.setColor(16777215);
                                                drawText(4, label, 88, labelY, 33);
                                                setSelection(-1, true);
                                                setViewOffset(88 - (bannerWidth >> 1), textTop);
                                                paintText(alignMode, anchorX, anchorY, animStart >> 10);
                                                boolean canScrollUp = false;
                                                boolean canScrollDown = false;
                                                if (currentLine <= 0 && animStart <= 0) {
                                                    hasPrev = false;
                                                } else {
                                                    canScrollUp = true;
                                                    hasPrev = true;
                                                }
                                                if (currentLine < itemTotal - 1) {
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
        setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
    }

    private static int scrollOffsetX() {
        return interpolate(scrollFromX, scrollX, currentTime - scrollStartTime, scrollDuration);
    }

    private static int scrollOffsetY() {
        return interpolate(scrollFromY, scrollY, currentTime - scrollStartTime, scrollDuration);
    }

    private static int clampX(int offset) {
        if (!horizontalClamp) {
            return scrollX;
        }
        int contentWidth = viewRight - viewLeft + 2 * margin;
        boolean pastLeft = viewLeft - margin + offset > viewportX;
        boolean beforeRight = viewRight + margin + offset < viewportX + viewportWidth;
        if (contentWidth < viewportWidth) {
            if (pastLeft && !beforeRight) {
                offset = viewportX + viewportWidth - margin - viewRight - 1;
            }
            if (!pastLeft && beforeRight || !pastLeft) {
                offset = viewportX + margin - viewLeft + 1;
            }
        } else {
            if (pastLeft && !beforeRight) {
                offset = viewportX + margin - viewLeft;
            }
            if (!pastLeft && beforeRight) {
                offset = viewportX + viewportWidth - margin - viewRight;
            }
        }
        return offset;
    }

    private static int clampY(int offset) {
        int contentHeight = viewBottom - viewTop + 2 * margin;
        boolean pastTop = viewTop - margin + offset > viewportY;
        boolean beforeBottom = viewBottom + margin + offset < viewportY + viewportHeight;
        if (contentHeight < viewportHeight) {
            if (pastTop && !beforeBottom) {
                offset = viewportY + viewportHeight - margin - viewBottom - 1;
            }
            if (!pastTop && beforeBottom || !pastTop) {
                offset = viewportY + margin - viewTop + 1;
            }
        } else {
            if (pastTop && !beforeBottom) {
                offset = viewportY + margin - viewTop;
            }
            if (!pastTop && beforeBottom) {
                offset = viewportY + viewportHeight - margin - viewBottom;
            }
        }
        return offset;
    }

    private static void adjustViewOffset() {
        if (!autoScroll) {
            return;
        }
        if (focusedActor != -1 && !actors[focusedActor].fixed) {
            int actor = focusedActor;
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

    // matchCells holds five columns of ten rows: scores, shown ranks, a zero column, timestamps and tie flags;
    // statLabels holds two columns: names and an empty text column
    private static int addScoreEntry(int table, String name, int score, int reservedInt1, int reservedInt2, String reservedText) {
        if (colStep != table || matchCells == null) {
            loadScores(table);
        }
        int inserted = -1;
        for (int rank = 0; rank < 10; rank++) {
            if (score > matchCells[rank]) {
                for (int row = 8; row >= rank; row--) {
                    for (int column = 0; column < 5; column++) {
                        matchCells[row + 1 + column * 10] = matchCells[row + column * 10];
                    }
                    for (int column = 0; column < 2; column++) {
                        statLabels[row + 1 + column * 10] = statLabels[row + column * 10];
                    }
                }
                matchCells[rank] = score;
                matchCells[rank + 10] = rank;
                matchCells[rank + 20] = 0;
                matchCells[rank + 30] = (int) (System.currentTimeMillis() / 1000L);
                matchCells[rank + 40] = 0;
                statLabels[rank] = name;
                statLabels[rank + 10] = "";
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
            if (matchCells[row] == previousScore && matchCells[row + 40] != 0) {
                matchCells[row + 10] = shownRank;
            } else {
                matchCells[row + 10] = row + 1;
                shownRank = row + 1;
                previousScore = matchCells[row];
            }
        }
        saveScores();
        return inserted;
    }

    private static boolean loadScores(int table) {
        if (matchCells == null) {
            matchCells = new int[50];
            statLabels = new String[20];
        }
        colStep = table;
        byte[] record;
        if ((record = readRecord(new StringBuffer().append("420").append(colStep).toString())) != null) {
            try {
                loadBuffer = new ByteArrayInputStream(record);
                loadReader = new DataInputStream(loadBuffer);
                for (int cell = 0; cell < matchCells.length; cell++) {
                    matchCells[cell] = loadReader.readInt();
                }
                for (int cell = 0; cell < statLabels.length; cell++) {
                    statLabels[cell] = loadReader.readUTF();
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
        if (colStep < 0) {
            return false;
        }
        boolean saved = false;
        try {
            saveBuffer = new ByteArrayOutputStream();
            saveWriter = new DataOutputStream(saveBuffer);
            for (int cell = 0; cell < matchCells.length; cell++) {
                saveWriter.writeInt(matchCells[cell]);
            }
            for (int cell = 0; cell < statLabels.length; cell++) {
                saveWriter.writeUTF(statLabels[cell]);
            }
            byte[] record = saveBuffer.toByteArray();
            saveBuffer = null;
            saveWriter = null;
            saved = writeRecord(new StringBuffer().append("420").append(colStep).toString(), record);
        } catch (Exception e) {
        }
        return saved;
    }

    private static void resetScores(int table) {
        if (matchCells == null) {
            matchCells = new int[50];
            statLabels = new String[20];
        }
        colStep = table;
        for (int row = 0; row < 10; row++) {
            matchCells[row + 10] = row + 1;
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
            matchCells[row] = score;
            matchCells[row + 20] = 0;
            statLabels[row] = "Twihard";
            matchCells[row + 40] = 0;
            matchCells[row + 30] = (int) (System.currentTimeMillis() / 1000L);
            statLabels[row + 10] = "";
        }
        saveScores();
    }

    private static void clearScores() {
        if (matchCells != null) {
            for (int cell = 0; cell < 20; cell++) {
                statLabels[cell] = null;
            }
            matchCells = null;
            statLabels = null;
        }
    }

    private static String exportScores(int table) {
        if (colStep != table || matchCells == null) {
            loadScores(table);
        }
        StringBuffer buffer = new StringBuffer();
        for (int row = 0; row < 10; row++) {
            buffer.append('\u0014');
            buffer.append(matchCells[row + 10]);
            buffer.append(' ');
            buffer.append(statLabels[row]);
            buffer.append('\u0015');
            buffer.append(matchCells[row]);
        }
        return buffer.toString();
    }

    private static boolean isAnimRunning() {
        if (animCount + animTarget > currentTime) {
            return true;
        }
        return false;
    }

    private static void beginAnim(int target, int index) {
        animEnd = animStart;
        animCount = currentTime;
        animIndex = index;
        animTarget = target;
        animStep = 0;
    }

    private static void advanceAnim(int step) {
        animStep += step;
        animIndex = 0;
    }

    private static void clampPosition() {
        if (animStart < 0) {
            animStart = 0;
            return;
        }
        if (itemTotal > 0 && animStart > scoreTable[itemTotal - 1] << 10) {
            animStart = scoreTable[itemTotal - 1] << 10;
        }
    }
}
