import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable {

    private static int[] buffer;

    private static int frameTick;
    private static int frameCount;

    private static byte[] chunkIend = "IEND".getBytes();
    private static byte[] chunkIdat = "IDAT".getBytes();

    private static int frameCounter;
    private static byte[] mapData = new byte[48923];
    private static Image[] tileImages = new Image[752];
    private static int menuIndex = 0;
    private static int frameCounter2 = 1;
    private static boolean needsRedraw2 = false;
    private static int clipWidth;
    private static int currentTime;
    private static int currentTime2;
    private static int frameDelta;
    private static int anchorX2;
    private static int anchorY2;
    private static int cursorX2;
    private static int bonusCount;
    private static int averageDelta;
    private static int startTime;
    private static int[] keyStates = new int[4];
    private static byte[] dataBytes;
    private static int[] intTable;
    private static boolean gameActive;
    private static byte defaultVolume;
    private static DataInputStream resourceStream;
    private static String[] strings = new String[181];
    private static int handleVibrate = 0;
    private static Graphics backGraphics;
    private static Graphics backBuffer2;
    private static ByteArrayOutputStream saveBuffer;
    private static DataOutputStream saveWriter;
    private static ByteArrayInputStream loadBuffer;
    private static DataInputStream loadReader;
    private static boolean gameOver;
    private static boolean frameDone;
    private static boolean idleFlag2;
    private static boolean exitRequested2;
    private static boolean dirty3;
    private static boolean gameOver2;
    private static int[] menuStack = new int[5];
    private static int[] menuArgs = new int[5];
    private static int comboCount;
    private static int levelIndex;
    private static int columnCount;
    private static int energyLevel;
    private static int cursor;
    private static int coinsCollected;
    private static int footerHeight;
    private static int spareCounter;
    private static int cellWidth;
    private static int drawHud;
    private static Sprite[] actors;
    private static int[] matchCells;
    private static String[] statLabels;
    private static short[] flagTable = new short[80];
    private static int bannerX;
    private static int bannerY;
    private static int bannerWidth;
    private static int bannerHeight;
    private static String currentLevelName;
    private static boolean alternateStyle;
    private static int challengeRow;
    private static int menuMode;
    private static byte[] saveData;
    private static int[] comboTable;
    private static byte currentChapter;
    private static int levelSelected;
    private static boolean autoSaveDone;
    private static int savedState;
    private static boolean allowSkipLevel;
    private static int colorBackground;
    private static int cursorD;
    private static int delayMs;
    private static int fogStep;
    private static int costA;
    private static int bestScore;
    private static int animTimer;
    private static int animDirection;
    private static boolean confirmed;
    private static int animState;
    private static int animPhase;
    private static int animTarget2;
    private static int animSpan;
    private static int animLimit;
    private static int choiceA;
    private static int choiceB;
    private static int chain;
    private static int idleTicks;
    private static boolean flagB3;
    private static boolean menuReady;
    private static int[] levelCells;
    private static boolean isDirty;
    private static boolean forceReload;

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
        switch (gameOver2 && comboCount >= 0 ? menuStack[comboCount] : 0) {
        case 12:
            break;
        case 0:
            drawFrame(510, 88, 6, 17, 0);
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
        animTimer = 0;
        animDirection = direction;
        animTarget2 = target;
        animState = 0;
        animPhase = 0;
    }

    private static void enterMenuState(int cost) {
        switch (gameOver2 && comboCount >= 0 ? menuStack[comboCount] : 0) {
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
            confirmed = false;
            animDirection = 1;
            costA = cost;
            bestScore = cost;
            updateMenuAnimation();
            break;
        case 21:
        case 19:
            resetScene();
            if ((gameOver2 && comboCount >= 0 ? menuStack[comboCount] : 0) == 21) {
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
            if (!confirmed) {
                animTimer = -300;
                animState = -1;
                animPhase = 1;
            }
            confirmed = false;
            animDirection = 1;
            costA = cost;
            bestScore = cost;
            break;
        case 20:
            resetScene();
            addSprite(2, "", 5, 33, 0, 0, 0, 0);
            int spriteIndex = 2;
            int state = 7;
            int index;
            if ((index = findSpriteById(2)) >= 0 && actors[index].pending) {
                actors[index].pending = false;
                setSpriteState(index, state, false);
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
                addSprite(j + 3, "", 5, 3, 38 + col * 33, 252 + scaleByScreen(9) - 33 * row, 27, 27);
            }
            for (int j = 7; j >= 0; j--) {
                bringToFront(j + 3);
            }
            break;
        }
    }

    private static void drawCursorIcon(int icon, int x, int y, int w, int h) {
        drawFrame(526, x + (w >> 1), y + (h >> 1), 3, 0);
        drawFrame(531 + (icon - 3) % 4, x + (w >> 1), y + (h >> 1), 3, 0);
        drawFrame(icon - 3 + 518, x + w - (w >> 3), y + (h >> 3), 24, 0);
    }

    private static void updateMenuAnimation() {
        switch (gameOver2 && comboCount >= 0 ? menuStack[comboCount] : 0) {
        case 12:
            drawSprite(2, 88 - animDirection * (88 * animSpan >> 8), 0 + (bannerHeight >> 1) + getRowHeight() + scaleByScreen(9), bannerWidth, bannerHeight);
            drawSprite(0, 12, 0 + scaleByScreen(9) + 6 + 8, 12, 16);
            drawSprite(1, 164, 0 + scaleByScreen(9) + 6 + 8, 12, 16);
            break;
        case 19:
            int baseY = 374 + scaleByScreen(9);
            drawSprite(0, 11, baseY, 12, 16);
            drawSprite(1, 165, baseY, 12, 16);
            drawSprite(2, 88 - animDirection * (88 * animSpan >> 8), baseY + 42, 81, 84);
            break;
        case 20:
            animSpan = 0;
            baseY = 374 + scaleByScreen(9);
            drawSprite(2, 88 - animDirection * (88 * animSpan >> 8), baseY + 42, 81, 84);
            int row = 2;
            for (int k = 0; k < 8; k++) {
                int col = k;
                if (k >= 4) {
                    row = 1;
                    col = k - 4;
                }
                drawSprite(k + 3, 43 + 30 * col, 499 + scaleByScreen(9) - row * 30, 27, 27);
                bringToFront(k + 3);
            }
            break;
        case 21:
            baseY = 6 + getFontHeight(5) + 13 + getFontHeight(4);
            drawSprite(0, 11, baseY, 12, 16);
            drawSprite(1, 165, baseY, 12, 16);
            break;
        }
        if (animState == 2) {
            switch (animPhase) {
            case 0:
                costA = animTarget2;
                animPhase = 1;
                animTimer = 0;
                animState = 0;
                if ((gameOver2 && comboCount >= 0 ? menuStack[comboCount] : 0) == 12) {
                    showChapterSummary(bestScore);
                    return;
                }
                break;
            case 1:
                animPhase = 2;
                animTimer = 0;
                animState = 0;
                break;
            }
        } else {
            animTimer += frameDelta;
        }
    }

    private static boolean handleMenuNavigation(boolean back, boolean forward) {
        if (animState == 2 && animPhase == 2) {
            if (forward) {
                int row = bestScore;
                animLimit = 0;
                switch (gameOver2 && comboCount >= 0 ? menuStack[comboCount] : 0) {
                case 12:
                    row = (row + 1) % 5;
                    break;
                case 21:
                    animLimit = 12;
                    row++;
                    if (row > animLimit) {
                        row = 0;
                    }
                    break;
                case 19:
                    animLimit = 5;
                    row++;
                    if (row > animLimit) {
                        row = animLimit;
                    }
                    break;
                default:
                    row = 0;
                    break;
                }
                int target = row;
                if (row != bestScore) {
                    playSound(2, 1, 1);
                }
                if (bestScore != target) {
                    bestScore = target;
                    setAnimation(1, target);
                    return true;
                }
            }
            if (back) {
                int row = bestScore;
                switch (gameOver2 && comboCount >= 0 ? menuStack[comboCount] : 0) {
                case 12:
                    row--;
                    if (row < 0) {
                        row = 4;
                    }
                    break;
                case 21:
                    animLimit = 12;
                    row--;
                    if (row < 0) {
                        row = animLimit;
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
                if (row != bestScore) {
                    playSound(2, 1, 1);
                }
                if (bestScore != target) {
                    bestScore = target;
                    setAnimation(-1, target);
                    return true;
                }
            }
        }
        return false;
    }

    private static void showItemCountPopup() {
        String text;
        if (getItemLimit(choiceB) > 1) {
            String[] args = {"" + strings[107 + choiceB], "" + comboTable[0 + choiceB], "" + getItemLimit(choiceB)};
            text = replacePlaceholders(strings[120], args);
        } else {
            text = strings[107 + choiceB];
        }
        getFontHeight(5);
        getFontHeight(4);
        renderBlock(4, "" + text, 88, 75 + scaleByScreen(9) - (getFontHeight(4) >> 1), 120, 145, 0, 0, 12, true);
    }

    private static void showChapterSummary(int chapter) {
        applyKeyState(chapter);
        StringBuffer summary = new StringBuffer();
        String header = chapter == 4 ? strings[chapter + 84] : strings[82] + " " + strings[chapter + 84];
        summary.append(header);
        summary.append('\n');
        summary.append('\n');
        for (int i = 0; i < 10; i++) {
            String maxValue = "" + matchCells[i + 10];
            String label = statLabels[i];
            String value = "" + matchCells[i];
            String[] args = {"" + matchCells[i + 10], "" + label, "" + value};
            summary.append(replacePlaceholders(strings[43], args));
        }
        renderBlock(4, summary.toString(), -176, -220, 132, 220 - (getRowHeight() << 1), 0, 0, 15, true);
        finishSummary();
    }

    private static boolean canAdvanceMenu() {
        switch (gameOver2 && comboCount >= 0 ? menuStack[comboCount] : 0) {
        case 12:
        case 21:
            return true;
        case 19:
            animLimit = 5;
            break;
        case 20:
            if (findPendingMessage() != -1) {
                return false;
            }
            if (chain < 6 + 1) {
                return true;
            }
            return false;
        }
        if (bestScore < animLimit) {
            return true;
        }
        return false;
    }

    private static int scaleByScreen(int divisor) {
        return colorBackground / divisor >> 10;
    }

    private static void startTransitionA(int kind, boolean force) {
        levelSelected = 1;
        clearMessageFlags();
    }

    private static void openItemMenu(int choice) {
        levelSelected = 4;
        choiceB = choice;
        clearMessageFlags();
    }

    private static void openSlot(int slot) {
        levelSelected = 3;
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
        if (flagB3) {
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
        if (comboTable[slot + 22] == 1) {
            return true;
        }
        return false;
    }

    private static boolean addProgressCounter(int id, int amount) {
        if (comboTable[id + 0] == getItemLimit(id)) {
            return false;
        }
        comboTable[id + 0] += amount;
        if (comboTable[id + 0] >= getItemLimit(id)) {
            comboTable[id + 0] = getItemLimit(id);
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
            total += comboTable[i];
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
            for (int i = 0; i < comboTable.length; i++) {
                saveWriter.writeInt(comboTable[i]);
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
                comboTable[i] = loadReader.readInt();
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
            comboTable[i] = 0;
        }
    }

    private static void drawBackground() {
        backBuffer2.setColor(0x000000);
        backBuffer2.fillRect(0, 0, 176, 355 + scaleByScreen(11));
        int diff = colorBackground - cursorD;
        int step = 1;
        if (diff < 0) {
            step = -1;
        }
        colorBackground -= step * (delayMs * frameDelta);
        if (step < 0) {
            if (colorBackground >= cursorD) {
                colorBackground = cursorD;
            }
        } else if (colorBackground <= cursorD) {
            colorBackground = cursorD;
        }
        backBuffer2.setColor(13557995);
        for (int i = 0; i < 300; i += 3) {
            int size = 10;
            if (levelCells[i + 2] == 2) {
                size = 30;
            }
            drawFrame(32 + levelCells[i + 2], levelCells[i], levelCells[i + 1] + scaleByScreen(size) - 220, 0, 0);
        }
        for (int i = 0; i < 2; i++) {
            drawFrame(27, i * 145, 227 + scaleByScreen(12), 20, 0);
        }
        fogStep = 0;
        fillArea(0, 265 + scaleByScreen(11), 176 + fogStep, 19, 25);
        backBuffer2.setColor(12309218);
        backBuffer2.fillRect(0, 265 + scaleByScreen(11) + 19, 176, 19);
        fillArea(0, 281 + scaleByScreen(10), 176, 37, 26);
        drawFrame(28, 88, 281 + scaleByScreen(10) + 37, 17, 0);
        int bottom = 281 + scaleByScreen(10) + 37 + 31;
        backBuffer2.setColor(0x000000);
        backBuffer2.fillRect(0, bottom, 176, 220 - bottom);
    }

    private static void handleKeyAction(int key) {
        if (key == 12) {
            deleteRecordStore("quicksave");
            exitRequested2 = true;
            if (alternateStyle) {
                int row = challengeRow;
                int pad = 0;
                int slot = row;
                levelSelected = 1;
                clearMessageFlags();
            } else {
                openSlot(menuMode);
            }
            isDirty = true;
            autoSaveDone = false;
            resetStyles();
        }
        if (key == 24) {
            idleTicks = 0;
            startLevelGame(currentChapter + 1, 0);
            resetScene();
        }
        if (key == 25) {
            startLevelGame(currentChapter + 1, getSavedFlag(currentChapter + 1));
        }
        if (key == 37) {
            boolean alternate = alternateStyle;
            forceReload = true;
            exitRequested2 = true;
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
                comboTable[i + 22] = 0;
            }
            choiceA = 0;
            chain = 0;
        }
    }

    private static void renderScene() {
        int zero = 0;
        idleFlag2 = false;
        if (!menuReady) {
            backBuffer2.setColor(0x000000);
            backBuffer2.fillRect(0, 0, 176, 220);
        } else if (!gameOver) {
            drawBackground();
        } else {
            renderHud();
        }
        if (dirty3) {
            int bannerW = bannerWidth;
            int bannerH = bannerHeight;
            drawPopupAndCheck(bannerX + (bannerWidth >> 1), bannerY + (bannerHeight >> 1), bannerW, bannerH);
        }
        switch (gameOver2 && comboCount >= 0 ? menuStack[comboCount] : 0) {
        case 3:
        case 4:
        case 8:
        case 9:
        case 10:
        case 11:
        case 12:
        case 22:
            int bannerW = bannerWidth;
            int bannerH = bannerHeight;
            drawPopupAndCheck(bannerX + (bannerWidth >> 1), bannerY + (bannerHeight >> 1), bannerW, bannerH);
            break;
        }
    }

    private static int getRowHeight() {
        if ((gameOver2 && comboCount >= 0 ? menuStack[comboCount] : 0) == 0 && !dirty3) {
            return 69;
        }
        switch (gameOver2 && comboCount >= 0 ? menuStack[comboCount] : 0) {
        case 3:
        case 4:
        case 8:
        case 9:
        case 10:
        case 11:
        case 22:
            return 6 + (2500 * getFontHeight(5) >> 10);
        case 12:
            return 0 + scaleByScreen(9) + 6 + 32;
        }
        return 6 + getFontHeight(5) + 13;
    }

    private static void drawStars(int x, int y, int count) {
        for (int i = 0; i < 8; i++) {
            if (count << 3 >> 6 > i) {
                drawFrame(48, x + i * 7, y + 2, 17, 0);
            } else {
                drawFrame(49, x + i * 7, y + 2, 17, 0);
            }
        }
    }

    private static void handleMenuSelection(int mode) {
        switch (mode) {
        case 12:
            selectLayout();
            drawSoftKeys(-1, 6);
            break;
        case 0:
            break;
        case 19:
            selectLayout();
            if (mode == 19) {
                if (saveData[0] >= costA) {
                    drawSoftKeys(5, 6);
                } else {
                    drawSoftKeys(-1, 6);
                }
            } else {
                drawSoftKeys(-1, 6);
            }
            break;
        case 20:
            selectLayout();
            updateParticles();
            if (findPendingMessage() == -1) {
                drawSoftKeys(5, 6);
            } else {
                drawSoftKeys(5, -1);
            }
            break;
        case 21:
            selectLayout();
            drawSoftKeys(-1, 6);
            break;
        }
    }
}
