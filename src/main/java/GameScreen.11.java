import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

// 游戏主画面组件，继承 GameCanvas。
public final class GameScreen extends GameCanvas implements Runnable {
    private static final int C_SCREEN_WIDTH = 176;
    private static final int C_SCREEN_HEIGHT = 220;
    private static final int COLOR_WHITE = 0xffffff;

    private static int[] buffer;
    private static int cycleMs;
    private static int frameTick;
    private static byte[] chunkIend = "IEND".getBytes();
    private static byte[] chunkBuffer = new byte[4096];
    private static byte[] backBufferData = new byte[48923];
    private static int frameCounter;
    private static int cursorRow2 = 0;
    private static int currentTime2;
    private static int frameDelta;
    private static int anchorX2;
    private static int anchorY2;
    private static int averageDelta;
    private static byte[] headerData;
    private static short[] shortTable;
    private static boolean hasBoardChanged;
    private static int delayTicks;
    private static String[] strings = new String[181];
    private static int pendingAction = 0;
    private static Graphics backBuffer2;
    private static ByteArrayInputStream loadBuffer;
    private static DataInputStream loadReader;
    private static boolean gameOver;
    private static boolean exitRequested2;
    private static boolean firstRun;
    private static boolean dirty3;
    private static int bonusLevel;
    private static int cursor;
    private static int cellHeight;
    private static int scrollDown;
    private static int colCount;
    private static int rowCount;
    private static int boardX;
    private static int boardY;
    private static int cellWidth;
    private static int gapX;
    private static int gapY;
    private static int marginX;
    private static int marginY;
    private static int fadeTimer;
    private static int itemTotal;
    private static int bannerX;
    private static int bannerY;
    private static int bannerWidth;
    private static int bannerHeight;
    private static int anchorX;
    private static int anchorY;
    private static int alignMode;
    private static int currentLine;
    private static String pendingText;
    private static boolean uitriggered;
    private static int selectIndex;
    private static int levelIndex2;
    private static int levelCounter;
    private static int capacity;
    private static int bestScore2;
    private static boolean alternateStyle;
    private static int challengeLevel;
    private static int challengeRow;
    private static int menuMode;
    private static int gameLevel;
    private static int currentMenu;
    private static int displayedScore;
    private static byte[] saveData;
    private static byte currentChapter;
    private static int levelSelected;
    private static boolean autoSaveDone;
    private static int savedState;
    private static int gameTimer;
    private static boolean quickSaveChecked;
    private static int colorDark;
    private static int colorShadow;
    private static int colorLight;
    private static int colorBackground;
    private static int cursorD;
    private static int bestScore;
    private static boolean confirmed;
    private static int animState;
    private static int choiceA;
    private static int choiceB;
    private static int chain;
    private static int idleTicks;
    private static int animPhase2;
    private static boolean hasPrev;
    private static boolean hasNext;
    private static boolean dragging;
    private static boolean dragLocked;
    private static int dragTotal;
    private static int[] buttonLabels;
    private static int dragX;
    private static int dragY;
    private static int dragMaxX;
    private static int dragMaxY;
    private static int dragCenterX;
    private static int dragCenterY;
    private static boolean comboActive;
    private static int lastTick;
    private static boolean hasEffects;
    private static Effect2[] effects2;
    private static int[] effectX;
    private static int[] effectY;
    private static int[] effectAlpha;
    private static int comboStartTime;
    private static int elapsedBase;
    private static int lastShown;
    private static int lastActionTime;
    private static int hudY;
    private static int footerHeight2;
    private static int fontBaseline;
    private static int scoreCenterX;
    private static int barY;
    private static int centerX;
    private static int barTargetY;
    private static int boardLeftX;
    private static int boardRightX;

    /**
     * 处理菜单或系统命令。
     * @param command 命令编号。
     */
    private static void handleCommand(int command) {
        if (!hasBoardChanged)
            return;
        resetScene();
        switch (command) {
            case 17:
                bonusLevel = savedState;
                return;

            case 0:
                if (dirty3)
                    return;
                if (headerData[0] != 0)
                    if (!autoSaveDone) {
                        playSound(4, 200, 0);
                        autoSaveDone = true;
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
                cursorD = colorDark;

                switch (levelSelected) {
                    case 1:
                        pushMenu(19);
                        pushMenu(20);
                        confirmed = true;
                        cursorD = colorLight;
                        colorBackground = colorLight;
                        break;

                    case 2:
                        pushMenu(19);
                        pushMenu(20);
                        cursorD = colorLight;
                        colorBackground = colorLight;
                        gameTimer = 0;
                        break;
                    case 3:
                        pushMenu(17);
                        cursorD = 0;
                        colorBackground = 0;
                        break;

                    case 4:
                        pushMenu(18);
                        pushMenu(21);
                        cursorD = 0;
                        colorBackground = 0;
                        break;
                }
                levelSelected = -1;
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
                        idleTicks = loadReader.readInt();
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
                if (gameOver)
                    shortTable[1770] = 2;
                else
                    shortTable[1770] = 0;
                if (alternateStyle) {
                    shortTable[1907] = 121;
                    shortTable[1807] = 122;
                } else {
                    shortTable[1907] = 123;
                    shortTable[1807] = 124;
                }
            }
            return;

            case 16:
                currentChapter = 3;
                if (getSavedFlag(4) == 0) {
                    handleKeyAction(24);
                    return;
                }
                break;

            case 15:
                currentChapter = 2;
                if (getSavedFlag(3) == 0) {
                    handleKeyAction(24);
                    return;
                }
                break;

            case 14:
                currentChapter = 1;
                if (getSavedFlag(2) == 0) {
                    handleKeyAction(24);
                    return;
                }
                break;

            case 13:
                currentChapter = 0;
                if (getSavedFlag(1) == 0) {
                    handleKeyAction(24);
                    return;
                }
                break;

            case 18:
                cursorD = 0;
                return;

            case 12:
                bestScore = 4;
                showChapterSummary(4);
                enterMenuState(bestScore);
                cursorD = 0;
                return;

            case 19:
                enterMenuState(choiceA);
                cursorD = colorShadow;
                clearKeyHeld();
                return;

            case 20:
                gameTimer = 0;
                // 找到第一个未解锁的关卡
                for (int level = 0; level < 8; level++) {
                    if (!isLevelUnlocked(choiceA, level)) {
                        chain = level;
                        break;
                    }
                }

                enterMenuState(choiceA);
                cursorD = colorLight;
                return;

            case 21:
                enterMenuState(choiceB);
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
        for (int i = 1; i <= animPhase2 % 3; i++)
            dots = new StringBuffer().append(dots).append(".").toString();
        backBuffer2.setColor(0);
        backBuffer2.fillRect(0, 0, C_SCREEN_WIDTH, C_SCREEN_HEIGHT);
        backBuffer2.setColor(COLOR_WHITE);
        drawAnchoredText(0, strings[39], C_SCREEN_WIDTH >> 1, 110, Graphics.HCENTER | Graphics.TOP);
        drawAnchoredText(0, dots, (C_SCREEN_WIDTH >> 1) + (measureText(0, strings[39]) >> 1), 110, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * 状态为 0 时按条件触发一次提示，并记录是否已触发。
     * @param flag 状态编号。
     */
    private static void handleVibrate(int flag) {
        if (flag == 0) {
            if (headerData[0] != 0) {
                if (!gameOver) {
                    if (!autoSaveDone) {
                        playSound(4, 200, 0);
                        autoSaveDone = true;
                    }
                }
            } else {
                autoSaveDone = false;
            }
        }
    }

    /**
     * 绘制上方 HUD 与分数信息。
     */
    private static void drawHud() {
        lastTick += frameDelta;
        if (alternateStyle) {
            switch (challengeLevel) {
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

        switch (menuMode) {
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
        int count1 = 10;
        int count2 = 5;
        int tmp2 = 0;
        int tmp1 = 0;
        backBuffer2.setColor((((tmp1 >> 16) & 0xff) * count2 + ((tmp2 >> 16) & 0xff) * (count1 - count2)) / count1 << 16 | (((tmp1 >> 8) & 0xff) * count2 + ((tmp2 >> 8) & 0xff) * (count1 - count2)) / count1 << 8 | ((tmp1 & 0xff) * count2 + (tmp2 & 0xff) * (count1 - count2)) / count1);
        backBuffer2.fillRect(x, y, l, h);
    }

    /**
     * 绘制背景条与边框。
     */
    private static void drawBackgroundBands() {
        int frame = 0;
        int lineColor = 0;
        int lineShadow = 0;
        if (alternateStyle) {
            switch (challengeLevel) {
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
            switch (menuMode) {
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
        setClipRect(0, 0, C_SCREEN_WIDTH, hudY);
        for (int x = 0; x < C_SCREEN_WIDTH; x += frameWidth) {
            for (int y = 0; y < hudY; y += frameHeight)
                drawFrame(frame, x, y, Graphics.TOP | Graphics.LEFT, 0);

        }

        setClipRect(0, 0, C_SCREEN_WIDTH, C_SCREEN_HEIGHT);
        backBuffer2.setColor(lineColor);
        backBuffer2.drawLine(0, hudY - 1, C_SCREEN_WIDTH, hudY - 1);
        backBuffer2.setColor(lineShadow);
        backBuffer2.drawLine(0, hudY, C_SCREEN_WIDTH, hudY);
        setClipRect(0, C_SCREEN_HEIGHT - footerHeight2, C_SCREEN_WIDTH, C_SCREEN_HEIGHT);
        for (int x = 0; x < C_SCREEN_WIDTH; x += frameWidth) {
            for (int y = C_SCREEN_HEIGHT - footerHeight2; y < C_SCREEN_HEIGHT; y += frameHeight)
                drawFrame(frame, x, y, Graphics.TOP | Graphics.LEFT, 0);

        }

        setClipRect(0, 0, C_SCREEN_WIDTH, C_SCREEN_HEIGHT);
        backBuffer2.setColor(lineShadow);
        backBuffer2.drawLine(0, C_SCREEN_HEIGHT - footerHeight2, C_SCREEN_WIDTH, C_SCREEN_HEIGHT - footerHeight2);
        backBuffer2.setColor(lineColor);
        backBuffer2.drawLine(0, (C_SCREEN_HEIGHT - footerHeight2) + 1, C_SCREEN_WIDTH, (C_SCREEN_HEIGHT - footerHeight2) + 1);
        int fontOffset = displayedScore == capacity ? 0 :
                getFontHeight(4) - getFontHeight(4);
        String text = new StringBuffer().append("").append(displayedScore).toString();
        int textWidth = measureText(4, text);
        int textStartX = scoreCenterX - (textWidth + 7 + 1 >> 1);
        drawFrame(725, textStartX, fontBaseline, Graphics.TOP | Graphics.LEFT, 0);
        backBuffer2.setColor(COLOR_WHITE);
        drawAnchoredText(4, text, textStartX + 7 + 1, fontBaseline + fontOffset, Graphics.TOP | Graphics.LEFT);
        int levelIndex = alternateStyle ? challengeRow + 1 : gameLevel;
        if (!alternateStyle && (currentMenu == 6 || currentMenu == 7))
            levelIndex--;

        String levelText = new StringBuffer().append("").append(levelIndex).toString();
        int levelWidth = measureText(4, levelText);
        int levelStartX = centerX - (levelWidth + 9 + 2 >> 1);
        drawFrame(723, levelStartX, fontBaseline, Graphics.TOP | Graphics.LEFT, 0);
        backBuffer2.setColor(COLOR_WHITE);
        drawAnchoredText(4, levelText, levelStartX + 9 + 2, fontBaseline, Graphics.TOP | Graphics.LEFT);
        if (menuMode == 2) {
            String timerText = new StringBuffer().append("").append(lastShown).toString();
            int timerWidth = measureText(4, timerText);
            int bonusStartX = barTargetY - (timerWidth + 9 + 2 >> 1);
            drawFrame(722, bonusStartX, fontBaseline, Graphics.TOP | Graphics.LEFT, 0);
            backBuffer2.setColor(COLOR_WHITE);
            drawAnchoredText(4, timerText, bonusStartX + 9 + 2, fontBaseline, Graphics.TOP | Graphics.LEFT);
        } else {
            String highScoreText = new StringBuffer().append("").append(bestScore2).toString();
            int highScoreWidth = measureText(4, highScoreText);
            int highScoreStartX = barY - (highScoreWidth + 9 + 2 >> 1);
            drawFrame(724, highScoreStartX, fontBaseline, Graphics.TOP | Graphics.LEFT, 0);
            backBuffer2.setColor(COLOR_WHITE);
            drawAnchoredText(4, highScoreText, highScoreStartX + 9 + 2, fontBaseline, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * 设置对话框消息并启动展示动画。
     * @param text 要显示的文本。
     */
    private static void showMessage(String text) {
        uitriggered = false;
        selectIndex = 0;
        levelIndex2 = -1;
        levelCounter = 0;
        int bodyTop = 28;
        int bodyBottom = boardRightX;
        if (!gameOver) {
            bodyTop = 28 + getFontHeight(5);
            bodyBottom -= getFontHeight(5);
        }
        renderBlock(4, text, 28, bodyTop, boardLeftX, bodyBottom, 0, 0, 15, true);
        dragTotal = 0;
        dragCenterX = bannerX + (bannerWidth >> 1);
        dragCenterY = bannerY + (bannerHeight >> 1);
        dragMaxX = bannerWidth;
        dragMaxY = bannerHeight;
        dragX = 0;
        dragY = 0;
    }

    /**
     * 更新对话框弹出动画进度。
     */
    private static void updatePopup() {
        int progress;
        if ((progress = interpolateCurve(dragTotal += frameDelta, buttonLabels)) != 255 && !dragLocked) {
            dragging = true;
            dragX = (dragMaxX * progress) >> 8;
            dragY = (dragMaxY * progress) >> 8;
            return;
        }
        if (dragging) {
            dragging = false;
            dragX = dragMaxX;
            dragY = dragMaxY;
            if (levelIndex2 == -1)
                return;
            int levelIndex = levelIndex2;
            uitriggered = true;
            selectIndex = currentTime2;
            levelIndex2 = levelIndex;
            if (levelIndex == 39)
                vibrate(100);
        }
    }

    /**
     * 绘制焦点框并根据状态显示上下箭头。
     */
    private static void updateFocus() {
        if (drawPopupAndCheck(dragCenterX, dragCenterY, dragX, dragY)) {
            paintText(alignMode, anchorX, anchorY, fadeTimer >> 10);
            setSelection(-1, true);
            boolean showUp = false;
            boolean showDown = false;
            if (currentLine > 0 || fadeTimer > 0) {
                showUp = true;
                hasPrev = true;
            } else {
                hasPrev = false;
            }
            if (currentLine < itemTotal - 1) {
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
        if (dragX >= dragMaxX && dragY >= dragMaxY)
            return true;
        return false;
    }

    /**
     * 距上次操作超过 1000 后关闭 combo 状态。
     */
    private static void updateCombo() {
        if (comboStartTime - lastActionTime > 1000)
            comboActive = false;
    }

    private static int getSpriteFrames(int type) {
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
    private static int getColorForId(int id) {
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
                if (!effects2[i].active) {
                    effects2[i].x = x;
                    effects2[i].y = y;
                    effects2[i].type = type;
                    effects2[i].elapsed = 0;
                    effects2[i].text = text;
                    effects2[i].active = true;
                    return;
                }
            }
            return;
        } else {
            effects2[0].x = x;
            effects2[0].y = y;
            effects2[0].type = type;
            effects2[0].elapsed = 0;
            effects2[0].text = text;
            effects2[0].active = true;
            return;
        }
    }

    /**
     * 更新特效的运动与退场。
     */
    private static void updateEffects() {
        for (int i = 0; i < 60; i++) {
            if (effects2[i].active) {
                if (effects2[i].type == 3) {
                    int alpha;
                    if ((alpha = interpolateCurve(effects2[i].elapsed, effectAlpha)) == 255) {
                        effects2[i].active = false;
                        playEffect(4, effects2[i].x, effects2[i].y - 55 - (getFontHeight(4) >> 1), 6, 10);
                        continue;
                    }
                } else {
                    interpolateCurve(effects2[i].elapsed, effectX);
                    if (animState == 2) {
                        effects2[i].active = false;
                        int type2 = 0;
                        int type3 = 0;
                        switch (effects2[i].type) {
                            case 0:
                                type2 = 2;
                                type3 = 2;
                                break;

                            case 1:
                                type2 = 6;
                                type3 = 4;
                                break;

                            case 2:
                                type2 = 1;
                                type3 = 7;
                                break;

                        }
                        if (type2 != 0)
                            playEffect(3, 88, fontBaseline + (getFontHeight(4) >> 1), type2, type3);
                    }
                }
                effects2[i].elapsed += frameDelta;
            }
        }

    }

    /**
     * 绘制场上所有活动特效。
     */
    private static void drawEffects() {
        hasEffects = false;
        for (int i = 0; i < 60; i++)
            if (effects2[i].active) {
                hasEffects = true;
                int fontSize = 3;
                int color = COLOR_WHITE;
                switch (effects2[i].type) {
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
                backBuffer2.setColor(color);
                if (effects2[i].type != 3) {
                    int curveY = interpolateCurve(effects2[i].elapsed, effectY);
                    int curveX = interpolateCurve(effects2[i].elapsed, effectX);
                    int drawX = 88 - ((curveY * (88 - effects2[i].x)) >> 8);
                    int drawY = (fontBaseline) + ((curveX * (effects2[i].y - (fontBaseline))) >> 8);
                    drawAnchoredText(fontSize, effects2[i].text, drawX, drawY, Graphics.HCENTER | Graphics.TOP);
                    continue;
                }
                int curveY = interpolateCurve(effects2[i].elapsed, effectAlpha);
                int drawY = effects2[i].y - ((curveY * 55) >> 8);
                drawAnchoredText(fontSize, effects2[i].text, effects2[i].x, drawY - (getFontHeight(fontSize) >> 1), Graphics.HCENTER | Graphics.TOP);
            }

    }

    /**
     * 清理所有特效状态。
     */
    private static void clearEffects() {
        for (int i = 0; i < 60; i++) {
            effects2[i].active = false;
            effects2[i].type = 0;
            effects2[i].x = 0;
            effects2[i].y = 0;
            effects2[i].elapsed = 0;
            effects2[i].text = null;
        }

    }

    /**
     * 重置提示动画基准时间。
     */
    private static void resetElapsedBase() {
        elapsedBase = comboStartTime;
        lastShown = 0;
    }

    /**
     * 重置计时基准，与 resetElapsedBase 相同。
     */
    private static void resetComboTiming() {
        elapsedBase = comboStartTime;
        lastShown = 0;
    }
}
