import com.nokia.mid.ui.DirectUtils;
import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class GameScreen extends GameCanvas implements Runnable {

    private static int[]     buffer;
    private static int       bitBuffer;
    private static int       bitCount;
    private static byte[]    chunkPlte       = "PLTE".getBytes();
    private static byte[]    chunkIend       = "IEND".getBytes();
    private static byte[]    chunkIdat       = "IDAT".getBytes();
    private static byte[]    chunkBuffer     = new byte[4096];
    private static byte[]    backBufferData  = new byte[48923];
    private static int       keyMask;
    private static int       frameCounter;
    private static byte[]    mapData         = new byte[48923];
    private static int       cursorIndex     = 0;
    private static int       menuIndex       = 0;
    private static int       frameStep       = 1;
    private static boolean[] flags;
    private static int       currentSoundId;
    private static PlayerListener playerListener = new MusicListener();
    private static Player    player;
    private static boolean   canvasDirty     = false;
    private static Font      fontSmall       = Font.getFont(64, 1, 8);
    private static int       selectedIndex   = -1;
    private static int       hoverIndex      = -1;
    private static int       clipY;
    private static int       clipHeight;
    private static int       animTick;
    private static int       currentTime;
    private static int       scrollStep;
    private static boolean   cursorBlink;
    private static int       pointerX;
    private static int       elapsedTime;
    private static int       tickCount;
    private static int       lastTick;
    private static int       startTime;
    private static byte[]    options;
    private static byte[]    dataBytes;
    private static short[]   shortTable;
    private static int[]     intTable;
    private static boolean   initialized;
    private static boolean   gameActive;
    private static byte      defaultVolume;
    private static boolean   showLoading;
    private static int       dotTick;
    private static DataInputStream resourceStream;
    private static String[]  strings         = new String[181];
    private static boolean[] actionFlags     = new boolean[20];
    private static boolean   repaintRequested;
    private static Image     backBuffer;
    private static Graphics  bufferGraphics;
    private static Graphics  drawGraphics;
    private static boolean   needsPaint      = false;
    private static boolean   paintDone;
    private static boolean   sessionStarted;
    private static boolean   inGame;
    private static boolean   busyScreen;
    public static boolean    paused;
    private static boolean   repaintPending;
    private static MainMidlet midlet;
    public static Thread     gameThread;
    private static GameScreen instance;
    private static int       lastWaitTime;
    private static Object    inputLock       = new Object();
    private static boolean   idle;
    private static boolean   firstRun;
    private static boolean   setupDone;
    private static boolean   gameOverFlag;
    private static boolean   resultShown;
    private static int       menuSel;
    private static String    lastMessage;
    private static int       dialogId;
    private static int       lastSelection;
    private static int       lastTarget;
    private static boolean   objectsChanged;
    private static GameObject[] gameObjects;
    private static int       objectCount;
    private static int       screenW;
    private static int       screenH;
    private static int       spriteW;
    private static int       spriteH;
    private static int       cacheId;
    private static int       colW;
    private static int       actorCount;
    private static Sprite[]  actors;
    private static int[]     actorIds;
    private static int       selectedActor;
    private static boolean   actorMoved;
    private static boolean   actorHit;
    private static boolean   autoTarget;
    private static int       targetActor;
    private static boolean   overlayDrawn;
    private static int       scrollOffset;
    private static int       lastKey;
    private static int       scrollY;
    private static int       scrollVelocity;
    private static int       scrollTarget;
    private static int       scrollMode;
    private static int       savedScrollMode;
    private static String    pendingText;
    private static int       itemCount;
    private static int       dialogX;
    private static int       dialogY;
    private static int       dialogStyle;
    private static int       dialogButtons;
    private static String    dialogText;
    private static boolean   dialogModal;
    private static int       savedAreaX;
    private static int       savedAreaY;
    private static int       savedAreaW;
    private static int       savedAreaH;
    private static int       savedOffsetX;
    private static int       savedOffsetY;
    private static int       areaX;
    private static int       areaY;
    private static int       areaW;
    private static int       areaH;
    private static int       offsetX;
    private static int       offsetY;
    private static int       firstVisibleItem;
    private static int       selectedItem;
    private static String    inputText;
    private static String    inputTitle;
    private static boolean   textInputMode;
    private static Effect[]  effects;
    private static int[]     columnHeights;
    private static int[]     effectLevels;
    private static boolean   showOverlay;
    private static int       levelNumber;
    private static int[]     cellX;
    private static int[]     cellY;
    private static Cell[]    cells;
    private static int       boardState;
    private static int[]     cellTypes;
    private static boolean   flipped;
    private static int[]     cellStates;
    private static int       screenMode;
    private static byte[]    saveData;
    private static int[]     levelScores;
    private static boolean   hintsEnabled;
    private static int[]     flashColors;
    private static int       colorSky;
    private static int       colorBase;
    private static int       colorDark;
    private static int       colorShadow;
    private static int       colorLight;
    private static int       colorBackground;
    private static int       fadeDuration;
    private static int       pulseDuration;
    private static int[]     layoutA;
    private static int[]     layoutB;
    private static int[]     layoutC;
    private static int[]     glowColors;
    private static int[]     tintColors;
    private static int[]     fadeColors;
    private static int[]     fadeOutColors;
    private static boolean   dragging;
    private static boolean   comboActive;
    private static boolean   comboShown;
    private static int[]     comboTable;
    private static boolean   bonusMode;
    private static int       bonusType;
    private static int       bonusCount;
    private static int       comboTimer;
    private static int       multiplier;
    private static int       comboScore;
    private static boolean   inTransition;
    private static Particle[] particles;
    private static int[]     burstColorsA;
    private static int[]     burstColorsB;
    private static int[]     burstColorsC;
    private static int[]     pathX;
    private static int[]     pathY;
    private static int[]     pathStep;
    private static int[]     pathTime;
    private static int[]     pathState;
    private static int       chainCount;
    private static boolean   hideCursor;
    private static boolean   cursorLocked;
    private static int       transitionTime;
    private static int       cursorCol;
    private static int       cursorRow;
    private static boolean   showSelection;
    private static int       selectionInset;
    private static int[]     hintCells;
    private static boolean   hintShown;
    private static int       moveOffset;
    private static int       tileSize;
    private static int       boardTop;
    private static int       footerHeight;
    private static int       titleY;
    private static int       centerX;
    private static int       barY;
    private static int       barHeight;
    private static int       barTargetY;
    private static int       messageY;
    private static int       hintX;
    private static int       hintY;
    private static int       popupX;
    private static int       popupY;
    private static int       boardWidth;
    private static int       boardHeight;
    private static int       boardX;
    private static int       boardY;
    private static int[]     stars;

    public final void paint(Graphics graphics) {
        selectedIndex = -1;
        if (!needsPaint) {
            return;
        }
        needsPaint = false;
        DirectUtils.getDirectGraphics(bufferGraphics);
        drawGraphics = bufferGraphics;
        overlayDrawn = false;
        if (busyScreen) {
            if (showLoading) {
                // loading message with one to three animated dots
                String message = strings[19];
                for (int dot = 0; dot < 1 + dotTick % 3; dot++) {
                    message = new StringBuffer().append(message).append(".").toString();
                }
                dotTick++;
                int textW;
                int boxWidth = (textW = textWidth(0, new StringBuffer().append(strings[19]).append("...").toString())) + (textW >> 2);
                int lineHeight = fontSmall.getHeight();
                int boxY = 110 - (lineHeight >> 1) - lineHeight;
                drawGraphics.setColor(0);
                drawGraphics.fillRect(88 - (boxWidth >> 1) - 1, boxY + 2, boxWidth, lineHeight << 1);
                drawGraphics.setColor(7829367);
                drawGraphics.fillRect(88 - (boxWidth >> 1), boxY, boxWidth, lineHeight << 1);
                drawGraphics.setColor(16777215);
                drawGraphics.drawRect(88 - (boxWidth >> 1), boxY, boxWidth, lineHeight << 1);
                drawText(0, message, 88 - (textWidth(0, new StringBuffer().append(strings[19]).append("...").toString()) >> 1), 110, 36);
                showLoading = false;
            } else {
                paintBusy();
            }
        } else if (textInputMode) {
            paintBackground();
            int upperWidth = textWidth(4, "WWWWWWWW");
            int lowerWidth = textWidth(4, "wwwwwwww");
            int fieldWidth = upperWidth > lowerWidth ? upperWidth : lowerWidth;
            int fieldHeight = fontHeight(4);
            int fieldX = 88 - (fieldWidth >> 1);
            int fieldY = 110 - (fieldHeight >> 1);
            drawPanel(88, 110, fieldWidth, fieldHeight);
            drawGraphics.setColor(16501760);
            drawText(5, inputTitle, 88, 6, 17);
            drawGraphics.setColor(16777215);
            drawText(4, new StringBuffer().append(inputText).append(cursorBlink ? "_" : "").toString(), fieldX, fieldY, 20);
            drawSoftKeys(5, 126);
            drawText(4, "", 0, 0, 20);
        } else if (!inGame) {
            paintMenu();
        } else {
            paintBackground();
            switch (screenMode) {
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
                    if (boardState != 1 && boardState != 4) {
                        if (boardState == 3) {
                            paintTransition(transitionTime == 0 ? 0 : transitionTime >> 1);
                        }
                    } else {
                        paintEffects();
                    }
                    if (boardState != 2) {
                        paintCombo();
                    }
                    paintStatus();
                    if (chainCount > 1 && !bonusMode) {
                        String label = strings[127];
                        String chainText = new StringBuffer().append(label).append("").append(chainCount).toString();
                        drawGraphics.setColor(16777215);
                        drawText(4, chainText, centerX, 220 - footerHeight + (footerHeight >> 1) - (fontHeight(4) >> 1), 17);
                    }
                    if (bonusMode) {
                        int bonusImage = 0;
                        switch (bonusType) {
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
                        String countText = new StringBuffer().append("x").append(bonusCount).toString();
                        int iconWidth = imageWidth(bonusImage);
                        int totalWidth = textWidth(4, countText) + iconWidth + (iconWidth >> 1);
                        drawFrame(bonusImage, centerX - (totalWidth >> 1), 220 - footerHeight + (footerHeight >> 1), 6, 0);
                        drawText(4, countText, centerX - (totalWidth >> 1) + iconWidth + (iconWidth >> 1), 220 - footerHeight + (footerHeight >> 1) - (fontHeight(4) >> 1), 17);
                    }
                    paintParticles();
                    paintPopups();
                    if (!hideCursor && !cursorLocked) {
                        int cellIndex;
                        int rowIndex = cellIndex = cursorRow * 7 + cursorCol;
                        int flipShift = 0;
                        if (flipped) {
                            flipShift = 10;
                            rowIndex = cellIndex + 55 - cellIndex * 2;
                        }
                        drawFrame(711, cellX[cellIndex] + boardX, cellY[rowIndex] + boardY + flipShift + cells[cellIndex].yOffset, 3, 0);
                        if (showSelection) {
                            int selCell;
                            int selRow = selCell = cursorRow * 7 + cursorCol;
                            int selShift = 0;
                            if (flipped) {
                                selShift = 10;
                                selRow = selCell + 55 - selCell * 2;
                            }
                            int markX = cellX[selCell] + boardX;
                            int markY = cellY[selRow] + boardY + selShift;
                            // four corner markers around the selected cell
                            drawFrame(712, markX - (tileSize >> 1) + selectionInset, markY, 3, 0);
                            drawFrame(712, markX + (tileSize >> 1) - selectionInset, markY, 3, 2);
                            drawFrame(712, markX, markY - (tileSize >> 1) + selectionInset, 3, 1);
                            drawFrame(712, markX, markY + (tileSize >> 1) - selectionInset, 3, 7);
                        }
                    }
                    if (boardState == 2) {
                        drawSoftKeys(-1, 6);
                        break;
                    }
                    drawSoftKeys(38, 6);
                    break;
                case 6:
                    if (boardState != 1 && boardState != 4) {
                        if (boardState == 3) {
                            paintTransition(transitionTime == 0 ? 0 : transitionTime >> 1);
                        }
                    } else {
                        paintEffects();
                    }
                    paintBoard();
                    paintStatus();
                    paintParticles();
                    paintPopups();
                    drawSoftKeys(-1, 6);
                    break;
                case 7:
                    if (boardState != 1 && boardState != 4) {
                        if (boardState == 3) {
                            paintTransition(transitionTime == 0 ? 0 : transitionTime >> 1);
                        }
                    } else {
                        paintEffects();
                    }
                    paintBoard();
                    paintStatus();
                    if (showOverlay) {
                        paintOverlay();
                    }
                    drawSoftKeys(5, 6);
                    break;
                case 8:
                    if (boardState != 1 && boardState != 4) {
                        if (boardState == 3) {
                            paintTransition(transitionTime == 0 ? 0 : transitionTime >> 1);
                        }
                    } else {
                        paintEffects();
                    }
                    paintBoard();
                    paintStatus();
                    paintParticles();
                    paintPopups();
                    drawSoftKeys(-1, 6);
                    break;
                case 9:
                    if (boardState != 1 && boardState != 4) {
                        if (boardState == 3) {
                            paintTransition(transitionTime == 0 ? 0 : transitionTime >> 1);
                        }
                    } else {
                        paintEffects();
                    }
                    paintBoard();
                    paintStatus();
                    if (showOverlay) {
                        paintOverlay();
                    }
                    if (levelNumber == 55) {
                        drawSoftKeys(2, 3);
                        break;
                    }
                    drawSoftKeys(5, 6);
                    break;
                default:
                    break;
            }
        }
        paintFrameEnd();
        graphics.drawImage(backBuffer, 0, 0, 20);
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
        setView(0, 0);
        scrollY = 0;
        scrollTarget = 0;
        scrollVelocity = 0;
        pendingText = null;
        try {
            openResource("i", 0L);
            dataBytes = new byte[2355];
            readBytes(0, 2355, dataBytes);
            shortTable = new short[2689];
            for (int index = 0; index < 2689; index++) {
                shortTable[index] = resourceStream.readShort();
            }
            intTable = new int[67];
            for (int index = 0; index < 67; index++) {
                intTable[index] = resourceStream.readInt();
            }
            loadStrings();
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
            clearKeys();
            if ((options = loadRecord("ropt")) == null || options.length != 5) {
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
            actors = new Sprite[10];
            actorIds = new int[10];
            actorCount = 0;
            selectedActor = -1;
            targetActor = -1;
            actorHit = false;
            actorMoved = false;
            objectsChanged = false;
            gameObjects = new GameObject[10];
            objectCount = 0;
            resetObjects(true);
            firstRun = true;
            lastSelection = -1;
            gameOverFlag = false;
            resultShown = false;
            dialogId = -1;
            lastTarget = -1;
            setupDone = false;
            columnHeights = null;
            effectLevels = null;
            hintCells = null;
            comboTable = null;
            pathX = null;
            pathY = null;
            pathStep = null;
            pathTime = null;
            pathState = null;
            hintsEnabled = true;
            saveData = new byte[58];
            levelScores = new int[79];
            (layoutA = new int[3])[0] = 150;
            layoutA[1] = -455;
            layoutA[2] = 0;
            (layoutB = new int[4])[0] = 50;
            layoutB[1] = 25;
            layoutB[2] = -25;
            layoutB[3] = 0;
            (layoutC = new int[3])[0] = 150;
            layoutC[1] = 0;
            layoutC[2] = 455;
            (glowColors = new int[3])[0] = 900;
            glowColors[1] = 0;
            glowColors[2] = 255;
            (tintColors = new int[4])[0] = 250;
            tintColors[1] = 0;
            tintColors[2] = 255;
            tintColors[3] = 0;
            (fadeColors = new int[3])[0] = 400;
            fadeColors[1] = 0;
            fadeColors[2] = 255;
            (fadeOutColors = new int[3])[0] = 400;
            fadeOutColors[1] = 255;
            fadeOutColors[2] = 0;
            (flashColors = new int[5])[0] = 200;
            flashColors[1] = 255;
            flashColors[2] = -25;
            flashColors[3] = 25;
            flashColors[4] = 0;
            multiplier = 1;
            hintShown = false;
            int step = 1;
            int limit = 10;
            // fills a 512-entry wave table by recurrence; the table is not kept
            short[] waveTable = new short[512];
            long previous = 1073741824L;
            long current = 1073660973L;
            waveTable[128] = 1024;
            waveTable[129] = 1023;
            for (int index = 2; index < 128; index++) {
                long next = (current * 2147321946L >> 30) - previous;
                waveTable[index + 128 & 0x1ff] = (short) (int) (next >> 20);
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
                stars[index] = nextRandom() % 176;
                stars[index + 1] = nextRandom() % 660;
                stars[index + 2] = nextRandom() % 3;
            }
            if (!setupDone) {
                resetPalette(0);
            }
            colorSky = 5719040;
            colorBase = 0;
            colorDark = -1451008;
            colorShadow = -2309120;
            colorLight = -2639872;
            fadeDuration = 1500;
            colorBackground = colorSky;
            resetPalette(0);
            pulseDuration = 300;
            comboScore = 0;
            comboShown = false;
            comboActive = false;
            setupBackground(0, 102, 4, (int[]) null);
            effects = new Effect[30];
            for (int index = 0; index < 30; index++) {
                effects[index] = new Effect();
                resetEffect(index, 0, 0, 0, 0, 0, true);
            }
            (burstColorsC = new int[5])[0] = 250;
            burstColorsC[1] = 0;
            burstColorsC[2] = 0;
            burstColorsC[3] = 60;
            burstColorsC[4] = 255;
            (burstColorsA = new int[5])[0] = 600;
            burstColorsA[1] = 255;
            burstColorsA[2] = 255;
            burstColorsA[3] = 100;
            burstColorsA[4] = 0;
            (burstColorsB = new int[5])[0] = 600;
            burstColorsB[1] = 255;
            burstColorsB[2] = 255;
            burstColorsB[3] = 210;
            burstColorsB[4] = 0;
            particles = new Particle[60];
            for (int index = 0; index < 60; index++) {
                particles[index] = new Particle();
                particles[index].active = false;
                particles[index].x = 0;
                particles[index].y = 0;
                particles[index].speed = 0;
                particles[index].life = 0;
                particles[index].path = null;
            }
            comboTimer = 15360;
            inTransition = false;
            dragging = false;
            moveOffset = 0;
            tileSize = 20;
            cellStates = new int[56];
            boardTop = 17;
            footerHeight = 31;
            boardWidth = 7 * tileSize;
            boardHeight = 8 * tileSize;
            boardX = 88 - (boardWidth >> 1);
            boardY = boardTop + 1;
            titleY = boardTop - 1 - fontHeight(4);
            fontHeight(4);
            centerX = 88;
            barY = 154;
            barHeight = 22;
            barTargetY = barY;
            popupX = 120;
            popupY = 220 - footerHeight - 56;
            messageY = boardY + boardHeight + (tileSize >> 2);
            hintX = boardX;
            hintY = boardY + boardHeight + (tileSize >> 2);
            setBoardMode(0);
            initialized = true;
            playMusic(0);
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
        resetFrameTimer();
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
            readKeys();
            updateTimers();
            if (gameThread == null) {
                return;
            }
            if (scrollMode != 0 && (scrollMode & 1) != 0) {
                if (isKeyPressed(131087) && !isScrolling() && (selectedItem > 0 || scrollY > 0)) {
                    scrollBy(-scrollStep * 48);
                }
                if (isKeyPressed(131089) && !isScrolling() && selectedItem < itemCount - 1) {
                    scrollBy(scrollStep * 48);
                }
            }
            if (textInputMode) {
                repaintPending = true;
            } else {
                if (autoTarget) {
                    int target = -1;
                    selectTarget(-1);
                    int found;
                    if ((found = findTarget(-1)) != -1) {
                        selectTarget(found);
                    }
                }
                updateLogic();
                updateAnimation();
            }
            if (inGame) {
                if (!updateGame()) {
                    if (gameThread == null) {
                        return;
                    }
                    endGame();
                    clearKeys();
                    sessionStarted = false;
                    inGame = false;
                    repaintPending = false;
                    resetMenu();
                    resetFrameTimer();
                }
            } else if (!updateMenus()) {
                if (gameThread == null) {
                    return;
                }
                repaintPending = false;
                inGame = true;
                if (!sessionStarted) {
                    lastMessage = null;
                    clearKeys();
                    sessionStarted = true;
                    openTitle();
                } else if (dialogText != null) {
                    showDialog(dialogX, dialogY, dialogText, dialogStyle, dialogButtons, false, dialogModal);
                    areaX = savedAreaX;
                    areaY = savedAreaY;
                    areaW = savedAreaW;
                    areaH = savedAreaH;
                    offsetX = savedOffsetX;
                    offsetY = savedOffsetY;
                    scrollMode = savedScrollMode;
                }
                resetFrameTimer();
            }
            if (gameThread == null) {
                return;
            }
            updateSound();
            if (repaintPending) {
                instance.requestRepaint();
                do {
                    repaintRequested = false;
                    try {
                        Thread.yield();
                    } catch (Exception ex) {}
                } while (!paintDone || repaintRequested);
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
        stopMusic();
        freeResources();
    }

    private static void exitApp() {
        midlet.destroyApp(false);
    }

    private static void leaveGame() {
        int mode = 1;
        stopMusic();
        inGame = false;
        resetMenu();
    }
}
