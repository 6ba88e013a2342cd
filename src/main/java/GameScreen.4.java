import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

/**
 * 游戏主界面管理类
 *
 * [模块功能]
 * 负责菜单状态机、按键处理以及菜单界面的绘制。
 */
public final class GameScreen extends GameCanvas implements Runnable {
    private static int[] imageData;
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
    private static PlayerListener playerListener = new SoundListener();
    private static Player player;
    private static VolumeControl volumeControl;
    private static boolean musicPlaying = false;
    private static Font systemFont = Font.getFont(0, 0, 8);
    private static int currentSound = -1;
    private static int queuedSound = -1;
    private static Graphics imageGraphics = null;
    private static int frameCounter;
    private static int animationTick;
    private static int blinkTimer;
    private static int currentTime;
    private static int lastFrameTime;
    private static boolean breakFrameCount;
    private static int exitFrameTime;
    private static int keyStates;
    private static byte[] headerTable;
    private static short[] shortTable;
    private static int[] intTable;
    private static boolean isAllowedAction;
    private static byte defaultVolume;
    private static boolean shouldPause;
    private static int menuAnimation;
    private static String[] stringTable = new String[181];
    private static int loadedStringCount = 0;
    private static Graphics backBufferImage;
    private static boolean showTutorial;
    private static boolean isTicking;
    private static MainMidlet midlet;
    private static boolean saveLocked;
    private static boolean firstRun;
    private static boolean subMenuState3;
    private static boolean splashDone;
    private static boolean isOnline;
    private static int selectedAction;
    private static String errorMsg;
    private static int[] menuStack = new int[5];
    private static int[] menuArgs = new int[5];
    private static int[] menuIndex = new int[9];
    private static int currentRank;
    private static int currentRow;
    private static int endRow;
    private static int maxHeroIndex;
    private static int currentRoleIndex;
    private static int startRow;
    private static int ownCourseIndex;
    private static int tutorialMenu;
    private static int maxVisibleRows;
    private static int dialogScroll;
    private static int currentSlot;
    private static int textPage;
    private static int selection;
    private static int savedSelection;
    private static int textLineCount;
    private static int dialogLineCount;
    private static int textLine;
    private static String nameText;
    private static int[] levelStates;
    private static byte[] saveData;
    private static int[] dataSource;
    private static int activeBonus;
    private static boolean warpDirection;
    private static int currentHeroIndex;
    private static int stageTimer;
    private static boolean levelComplete;
    private static boolean bonusActive;
    private static int timeLimit;
    private static int costA;
    private static int itemSlots;
    private static int moveCount;
    private static int bonusCount;
    private static boolean firstStart;
    private static int lastMove;
    private static int hintCount;
    private static int comboCount;
    private static int levelScore;
    private static int selectedLevel;
    private static int selectedRank;
    private static int savedParam2;
    private static int checkPlusClicked;
    private static boolean subMenuState1;
    private static int splashTimer;
    private static boolean splashMusicStarted;
    private static int[] thumbTable;
    private static boolean timerEnabled;

    /**
     * 初始化游戏逻辑
     */
    private static void startGame() {
        if (firstRun) {
            loadAsset(1); // 界面素材
            loadData(1);  // 文本数据
            headerTable[0] = 0;
            checkActionAllowed(9);
            return;
        }

        // 正常游戏流程初始化
        saveLocked = false;
        currentRank = -1;

        if (showTutorial) {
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
        loadAsset(2);
        loadData(2);

        if (!isOnline) {
            try {
                String url;
                if ((url = ((MIDlet) midlet).getAppProperty("X-Mrg-GMG-URL")) == null || url.equals("")) {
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

            if (!isOnline) {
                checkPlusClicked = 0;
                bonusActive = false;
                activeBonus = -1;
                timeLimit = 3000;
                timerEnabled = true;
                resetRound();
                comboCount = 0;
                costA = 0;
                itemSlots = 0;
                moveCount = 0;
                bonusCount = 0;
                firstStart = false;
                lastMove = -1;
                hintCount = 0;
                selectedLevel = saveData[0];
                savedParam2 = 0;
                selectedRank = 0;
                levelScore = 0;
                currentHeroIndex = 0;
                levelComplete = false;
                subMenuState1 = false;
                stageTimer = 0;

                if (!splashMusicStarted) {
                    if (headerTable[0] != 0) {
                        if (!warpDirection) {
                            playSound(4, 200, 0);
                            warpDirection = true;
                        }
                    } else {
                        warpDirection = false;
                    }
                }
                levelStates = new int[57];
                for (int i = 0; i < 57; i++) {
                    levelStates[i] = 0;
                }

                if (thumbTable == null) {
                    thumbTable = readIntChunk(0, 62, 40, (int[]) null);
                }
                isOnline = true;
            }
        }

        // 切换到主菜单
        pushMenu(0);
        if (ownCourseIndex != -1) {
            pushMenu(ownCourseIndex);
            ownCourseIndex = -1;
        }
    }

    /**
     * 更新逻辑层
     */
    private static boolean tick() {
        if (firstRun) {
            // 启动画面：首次进入时按设置播放音乐
            if (!splashDone && !subMenuState3) {
                splashTimer = 0;
                if (headerTable[0] != 0) {
                    playSound(4, 200, 0);
                    splashMusicStarted = true;
                    warpDirection = true;
                }
                splashDone = true;
            }

            isTicking = true;
            return true;
        }

        if (saveLocked) {
            return false;
        }

        // 自动滚动逻辑
        while (startRow > currentRow) startRow--;
        while (startRow + maxVisibleRows <= currentRow) startRow++;

        updateScroll();

        isTicking = true;
        return true;
    }

    private static boolean checkActionAllowed(int actionId) {
        short val = shortTable[1756 + ((actionId << 2) + 1)];

        if (!subMenuState3 && val == 1) {
            subMenuState3 = true;
            selectedAction = actionId;
            savedSelection = selection;

            if (actionId == 24) {
                errorMsg = stringTable[80];
            } else if (actionId == 30) {
                errorMsg = stringTable[77];
            } else {
                errorMsg = null;
            }

            if (errorMsg == null) {
                String prefix = stringTable[4];
                int msgId = shortTable[1756 + ((actionId << 2) + 3)];
                String suffix = stringTable[msgId];
                errorMsg = formatText(prefix, suffix, 1);
            }

            String text = new StringBuffer().append((char) 22).append(errorMsg).toString();
            renderBlock(4, text, 25, getRowHeight(), 126, 187 - getRowHeight(), 0, 0, 0xF, false);
            setSelection(-1, false);
            dialogScroll = 0;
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
            checkServerUrl();
        }
        if (actionType == 1 && mode == 1) {
            pushMenu(targetId);
        }
        if (actionType == 4 && mode == 1) {
            headerTable[targetId] = (byte) (1 - headerTable[targetId]);
            loadRopt();
            if (targetId == 0) stopSound();
            if (targetId == 1 && headerTable[1] != 0) {
                vibrate(200);
            }
            refreshSlot(targetId);
        }
        if (actionType == 5) {
            if (mode == 1) adjustValue(targetId, 100);
            if (mode == 2) adjustValue(targetId, 1);
            if (mode == 3) adjustValue(targetId, -1);
            if (targetId == 0 && headerTable[targetId] == 0) stopSound();
            loadRopt();
            refreshSlot(targetId);
        }
        if (actionType == 2 && mode == 1 && checkActionAllowed(actionId)) {
            int exitTotTop = actionId;
            if (actionId == 11) saveLocked = true;
            if (exitTotTop == 5) destroyMidlet();
            if (exitTotTop == 13) popMenu();
            if (exitTotTop == 14) {
                if (selectedAction != -1) {
                    runAction(selectedAction, 1);
                    subMenuState3 = false;
                    setSelection(savedSelection, false);
                } else {
                    subMenuState3 = false;
                }
            }
            if (exitTotTop == 15) {
                subMenuState3 = false;
                if (selectedAction != -1) {
                    setSelection(savedSelection, false);
                }
            }
            if (exitTotTop == 7) {
                int savedParam = currentSlot;
                for (int i = 0; i < 5; i++) {
                    saveProgressSlot(i);
                }
                currentSlot = savedParam;
                currentHeroIndex = 0;
                deleteRecordStore("savegame");
                deleteRecordStore("defaultname");
                resetProgress();
                saveProgress();
                selectedLevel = 0;
                savedParam2 = 0;
            }
            if (exitTotTop == 9) {
                headerTable[2] = defaultVolume;
                if (headerTable[2] == 0) {
                    headerTable[2] = 64;
                }
                headerTable[0] = 1;
                setVolume(headerTable[2]);
            }
        }
        if (actionType == 3 && mode == 1 && checkActionAllowed(actionId)) {
            activateItem(actionId);
        }
    }

    private static void handleKey(int keyStatus) {
        if (saveLocked) {
            return;
        }
        if (subMenuState3) {
            if (matchesKey(keyStatus, 196627)) {
                runAction(14, 1);
            }
            if (matchesKey(keyStatus, 131094)) {
                runAction(15, 1);
            }
            if (matchesKey(keyStatus, 131087) && --dialogScroll < 0) {
                dialogScroll = 0;
            }
            if (matchesKey(keyStatus, 131089) && ++dialogScroll >= dialogLineCount - 1) {
                dialogScroll = dialogLineCount - 1;
            }
            return;
        }
        if (firstRun) {
            if (splashDone && matchesKey(keyStatus, 262171)) {
                firstRun = false;
                startGame();
                clearKeyHeld();
            }
            return;
        }
        switch (maxHeroIndex) {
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
                    breakFrameCount = true;
                    exitFrameTime = currentTime;
                    currentRow += dir;
                    if (currentRow < 0) {
                        currentRow = endRow - 1;
                    }
                    if (currentRow >= endRow) {
                        currentRow = 0;
                    }
                    short actionType;
                    if ((actionType = shortTable[1756 + ((menuIndex[currentRow] << 2) + 2)]) == 0) {
                        dir = 0;
                    }
                }
                int keyCode = menuIndex[currentRow];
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
                int menuId = isOnline && currentRank >= 0 ? menuStack[currentRank] : 0;
                boolean handled;
                if (menuId == 6) {
                    if (matchesKey(keyStatus, 131089)) {
                        if (textLine < textLineCount - 1) {
                            moveCursor(2);
                        }
                    } else if (matchesKey(keyStatus, 131087)) {
                        if (textLine > 0 || textPage > 0) {
                            moveCursor(4);
                        }
                    } else if (matchesKey(keyStatus, 131094)) {
                        popMenu();
                    } else if (matchesKey(keyStatus, 196627)) {
                        if (menuId == 6) {
                            checkServerUrl();
                        } else {
                            destroyMidlet();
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
                if (currentRank >= 0) {
                    int ropId = menuStack[currentRank];
                    if (!subMenuState1) {
                        boolean ropLeft7 = matchesKey(keyStatus, 131076);
                        boolean ropRight9 = matchesKey(keyStatus, 131078);
                        switch (ropId) {
                            case 12:
                                if (handleMenuNavigation(ropLeft7, ropRight9)) {
                                    selectedLevel = itemSlots;
                                }
                                if (matchesKey(keyStatus, 131094)) {
                                    popMenu();
                                }
                                break;
                            case 19:
                                if (matchesKey(keyStatus, 44) || matchesKey(keyStatus, 131083)) {
                                    if (saveData[0] >= costA) {
                                        playSound(1, 1, 1);
                                        selectedLevel = costA;
                                        pushMenu(20);
                                    }
                                }
                                if (handleMenuNavigation(ropLeft7, ropRight9)) {
                                    selectedLevel = itemSlots;
                                }
                                if (matchesKey(keyStatus, 131094)) {
                                    popMenu();
                                }
                                break;
                            case 20:
                                if (matchesKey(keyStatus, 44) || matchesKey(keyStatus, 131083)) {
                                    if (findPendingMessage() != -1) {
                                        clearMessageFlags();
                                        setSelection(0, true);
                                    } else {
                                        playSound(1, 1, 1);
                                        resetScene();
                                        startNewGame(selectedLevel, savedParam2);
                                    }
                                }
                                if (matchesKey(keyStatus, 131094) && findPendingMessage() == -1) {
                                    savedParam2 = 0;
                                    firstStart = true;
                                    popMenu();
                                }
                                if (matchesKey(keyStatus, 131078) && findPendingMessage() == -1) {
                                    playSound(1, 1, 1);
                                    if (isLevelUnlocked(itemSlots, savedParam2) && ++savedParam2 > 7) {
                                        savedParam2 = 7;
                                    }
                                }
                                if (matchesKey(keyStatus, 131076) && findPendingMessage() == -1) {
                                    playSound(1, 1, 1);
                                    if (--savedParam2 < 0) {
                                        savedParam2 = 0;
                                    }
                                }
                                if (matchesKey(keyStatus, 131072) && findPendingMessage() == -1) {
                                    playSound(1, 1, 1);
                                    if (savedParam2 > 3) {
                                        savedParam2 -= 4;
                                    }
                                }
                                if (matchesKey(keyStatus, 131074) && findPendingMessage() == -1) {
                                    playSound(1, 1, 1);
                                    if (isLevelUnlocked(itemSlots, savedParam2 + 3) && savedParam2 < 4) {
                                        savedParam2 += 4;
                                    }
                                }
                                break;
                            case 21:
                                if (handleMenuNavigation(ropLeft7, ropRight9)) {
                                    selectedRank = itemSlots;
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
                    breakFrameCount = true;
                    exitFrameTime = currentTime;
                }
                return;
            default:
                break;
        }
        if (matchesKey(keyStatus, 131094)) {
            if (currentRank == 0) {
                if (showTutorial) {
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
        int menuId = menuStack[currentRank];
        short base = shortTable[menuId + 1733];
        int rawType = shortTable[1621 + base];

        // 最高位是标志位，去掉后为菜单类型
        maxHeroIndex = (short) (rawType & -32769);

        currentRoleIndex = shortTable[1621 + (base + 1)];
        endRow = 0;
        startRow = 0;
        setSelection(0, false);

        int stepHeight = getFontHeight(4);
        if (maxHeroIndex == 5) {
            stepHeight = 21;
        }

        maxVisibleRows = (187 - getRowHeight()) / stepHeight;

        while (startRow > currentRow) {
            startRow--;
        }
        while (startRow + maxVisibleRows <= currentRow) {
            startRow++;
        }

        switch (maxHeroIndex) {
            case 5: maxVisibleRows = (187 - getRowHeight()) / 21; break;
            default: maxVisibleRows = (187 - getRowHeight()) / getFontHeight(4); break;
        }

        if (maxHeroIndex != 0 && maxHeroIndex != 5) {
            if (maxHeroIndex == 1) {
                String title = "";
                short contentType = shortTable[1621 + (base + 2)];
                short contentRes = shortTable[1621 + (base + 3)];

                switch (contentType) {
                    case 1:
                        title = stringTable[contentRes];
                        if (menuId == 3) {
                            title = new StringBuffer().append(title).append("\n\n").append(stringTable[70]).toString();
                        }
                        break;
                    case 2:
                        if (contentRes < 256) {
                            title = formatLabel(contentRes);
                        }
                        break;
                    case 3:
                        if (contentRes < 256) {
                            if (contentRes == 91) {
                                String[] strs = {(new StringBuffer()).append("").append(dataSource[14]).toString(),
                                        (new StringBuffer()).append("").append(dataSource[15]).toString(),
                                        (new StringBuffer()).append("").append(dataSource[16]).toString(),
                                        (new StringBuffer()).append("").append(dataSource[17]).toString()};
                                title = replacePlaceholders(stringTable[91], strs);
                                break;
                            }
                            title = "";
                        }
                        break;
                    default:
                        break;
                }

                renderBlock(4, title, 25, getRowHeight(), 126, 187 - getRowHeight(), 0, 0, 0xF, false);
                setSelection(-1, false); // 取消所有选标
                endRow++;
            }
        } else {
            int firstIndex = -1;
            for (int i = 3; i < shortTable[1621 + (base + 2)] + 3; i++) {
                short v;
                if ((v = shortTable[1621 + (base + i)]) != -1 && shortTable[1756 + ((v << 2) + 2)] != 2) {
                    menuIndex[endRow] = v;
                    if (firstIndex == -1 && shortTable[1756 + ((v << 2) + 2)] == 0) {
                        firstIndex = endRow;
                    }
                    endRow++;
                }
            }
            if (shortTable[1756 + ((menuIndex[currentRow] << 2) + 2)] != 0 && firstIndex > -1) {
                currentRow = firstIndex;
            }
        }
        onEnterRow(menuId);
        updateScroll();
    }

    // --- 菜单栈操作 ---
    private static void pushMenu(int menuId) {
        if (currentRank >= 0) menuArgs[currentRank] = currentRow;
        currentRank++;
        menuStack[currentRank] = menuId;
        currentRow = 0;
        refreshMenu();
    }

    private static void popMenu() {
        currentRank--;
        currentRow = menuArgs[currentRank];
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
    private static int measureMenuHeight() {
        if (maxHeroIndex != 0 && maxHeroIndex != 5)
            return 0;
        int j = currentRow;
        int mPeak = 0;
        for (int i = 0; i < endRow; i++) {
            currentRow = i;
            int offset = menuIndex[currentRow] << 2;
            short targetId = shortTable[1756 + (offset + 1)];
            StringBuffer buffer = new StringBuffer();
            buffer.append(stringTable[shortTable[1756 + (offset + 3)]]);
            int width;
            if (shortTable[offset + 1756] == 4) {
                buffer.append(" : ");
                buffer.append(headerTable[targetId] != 0 ? stringTable[10] : stringTable[11]);
                width = getStringWidth(4, buffer.toString());
            } else if (shortTable[offset + 1756] == 5) {
                buffer.append(" : ");
                int textWidth = getStringWidth(4, buffer.toString()) + 56 + 2 + 2;
                int knobSize;
                if (((knobSize = getFontHeight(4) >> 1) & 1) == 0) {
                    knobSize++;
                }
                width = textWidth + knobSize * 2;
            } else {
                width = getStringWidth(4, buffer.toString());
            }
            if (width > mPeak) {
                mPeak = width;
            }
        }
        currentRow = j;
        return mPeak;
    }

    // --- 检查服务器地址并打开 ---
    private static void checkServerUrl() {
        boolean flag = false;
        String url = ((MIDlet) midlet).getAppProperty("X-Mrg-GMG-URL");

        if (flag = openUrl(url)) {
            destroyMidlet();
        }
    }

    private static void updateScroll() {
        if (maxHeroIndex == 0 || maxHeroIndex == 5) {
            getFontHeight(4);
            getRowHeight();
        }
    }

    private static void drawWhenVisible(boolean leftOnly, boolean rightOnly) {
        if (!shouldPause) {
            drawArrows(leftOnly, rightOnly);
        }
    }

    // --- UI 渲染辅助函数 ---
    private static void drawProgressBar(int current, int remainder, int total) {
        backBufferImage.setColor(6974058);

        final int BAR_HEIGHT = 187 - getRowHeight() - 7;
        final int X_POS = 168;

        int posY = getRowHeight();

        int barSize = BAR_HEIGHT * current / total;
        int extra = (BAR_HEIGHT * remainder % total == 0) ? 0 : 1;
        int barTot = BAR_HEIGHT * remainder / total + extra;

        int circleTopY = posY + barSize;
        backBufferImage.fillArc(X_POS, circleTopY, 7, 7, 0, 360);

        int circleBottomY = circleTopY + barTot;
        backBufferImage.fillArc(X_POS, circleBottomY, 7, 7, 0, 360);

        backBufferImage.fillRect(X_POS, circleTopY + 3, 7, barTot);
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
        if (shouldPause) return;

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
            drawFrame(leftId, 2, 218, 0x24, 0); // BOTTOM | LEFT
            lastKey = -1; // 标记已画，防止下面重复画文本
        }
        if (rightId != -1) {
            drawFrame(rightId, 174, 218, 0x28, 0); // BOTTOM | RIGHT
            keyCode = -1;
        }

        // 4. 绘制软键文本
        backBufferImage.setColor(11184810);

        if (lastKey != -1) {
            drawAnchoredText(4, stringTable[lastKey], 2, 219, 0x24); // BOTTOM | LEFT
        }
        if (keyCode != -1) {
            drawAnchoredText(4, stringTable[keyCode], 174, 219, 0x28); // BOTTOM | RIGHT
        }
    }

    // 绘制菜单标题文字
    private static void drawLabel() {
        backBufferImage.setColor(16501760);
        drawAnchoredText(5, stringTable[currentRoleIndex], 88, 6, 0x11); // HCENTER | TOP
    }
}
