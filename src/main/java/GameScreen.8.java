import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable {
    private static int[] buffer;
    private static int bonusCount;
    private static byte[] chunkIend = "IEND".getBytes();
    private static byte[] chunkBuffer = new byte[4096];
    private static byte[] backBufferData = new byte[48923];
    private static int dataLength;
    private static byte[] mapData = new byte[48923];
    private static int frameTick = 0;
    private static Font defaultFont = Font.getFont(0, 0, 8);
    private static int clipX;
    private static int clipY;
    private static int clipWidth;
    private static int clipHeight;
    private static int currentTime;
    private static int frameDelta;
    private static int frameCount;
    private static int screenCenterX;
    private static int screenCenterY;
    private static short[] shortTable;
    private static boolean drawSuppressed;
    private static boolean[] actionFlags = new boolean[20];
    private static boolean idleFlag;
    private static Graphics backBuffer2;
    private static boolean canDraw;
    private static boolean gameOver;
    private static boolean inGame;
    public static boolean paused;
    private static boolean frameDone;
    public static Thread gameThread;
    private static GameScreen instance;
    private static boolean keyPrevious;
    private static boolean canCopyFrame;
    private static int animStart;
    private static int animEnd;
    private static int animTarget;
    private static int animCount;
    private static int animIndex;
    private static int animStep;
    private static int animSpeed;
    private static boolean scrollMoving;
    private static int animDelay;
    private static int bonusCount2;
    private static String lastUrl;
    private static short[] layoutCmds = new short[1500];
    private static short[] lineBreaks = new short[250];
    private static short[] flagTable = new short[80];
    private static int boardFill;
    private static int lineCmdCount;
    private static int itemTotal;
    private static int comboCount2;
    private static int comboBonus;
    private static int dialogState;
    private static int dialogTimer;
    private static int bonusPoints;
    private static int hintIndex;
    private static int fadeLevel;
    private static int fadeTimer;
    private static int dialogX;
    private static int dialogY;
    private static int dialogStyle;
    private static String dialogText;
    private static boolean dialogModal;
    private static int dropIndex;
    private static int rotationStep;
    private static int alarmTime;
    private static int lifeCount;
    private static int savedSpeed;
    private static int resetFlag;
    private static int bannerX;
    private static int bannerY;
    private static int bannerWidth;
    private static int bannerHeight;
    private static int anchorX;
    private static int anchorY;
    private static int maxLineWidth;
    private static int alignMode;
    private static int currentLine;
    private static boolean layoutReady;
    private static String currentLevelName;
    private static String statusText;
    private static boolean busy2;
    private static int fontSize;
    private static int lastCharKey;
    private static int lastCharTime;
    private static int charCycleIndex;
    private static byte[] bufferA;
    private static byte[] bufferB;
    private static boolean exitRequested;
    private static Effect[] effects;
    private static boolean alternateStyle;
    private static int challengeLevel;
    private static int menuMode;

    private static void updateScroll() {
        if (lastUrl == null) {
            return;
        }
        if (animCount + animTarget > currentTime && animTarget != 0) {
            int elapsed;
            int diff;
            int absDiff = (diff = (elapsed = currentTime - animCount) - (animTarget >> 1)) < 0 ? -diff : diff;
            int dev;
            int eased = (dev = (animTarget >> 1) - absDiff) * dev / (animTarget >> 1);
            int signed = (animTarget >> 1) - eased;
            if (diff < 0) {
                signed = -signed;
            }
            int pos = signed + (animTarget >> 1);
            animStart = animEnd + pos * animIndex / animTarget;
            scrollMoving = true;
            return;
        }
        if (animStep != 0) {
            animSpeed += frameDelta;
            while (animSpeed > 10) {
                animEnd = animStart += animStep;
                if ((animStep = animStep * 920 >> 10) > -10 && animStep < 10) {
                    animStep = 0;
                }
                updateAnim();
                animSpeed -= 10;
            }
            scrollMoving = true;
        } else {
            animStart = animEnd + animIndex;
        }
        updateAnim();
        for (int i = 0; i < itemTotal; i++) {
            if (lineBreaks[i] <= animStart >> 10 && lineBreaks[i + 1] > animStart >> 10) {
                currentLine = i;
                return;
            }
        }
    }
    
    private static void setSelection(int selection, boolean store) {
        if (store) {
            bonusCount2 = selection;
        }
        animDelay = selection;
    }
    
    private static void layoutText(int bonusPointsValue, int dialogXValue, String textValue, int dialogYValue, int dialogStyleValue, boolean storeValue, boolean modalValue) {
        currentLine = 0;
        comboCount2 = 0;
        animStart = 0;
        setAnimPair(0, 0);
        int startTime = (int) System.currentTimeMillis();
        layoutReady = false;
        if (storeValue) {
            bonusPoints = bonusPointsValue;
            dialogX = dialogXValue;
            dialogY = dialogYValue;
            dialogStyle = dialogStyleValue;
            dialogText = textValue;
            dialogModal = modalValue;
        }
        dialogTimer = bonusPointsValue;
        lastUrl = null;
        lastUrl = textValue;
        comboBonus = dialogStyleValue;
        boardFill = 0;
        itemTotal = 0;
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
        int newLineFlag = 0;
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
            if ((!gameOver || !inGame && gameOver) && (int) (System.currentTimeMillis() - startTime) > 250) {
                drawSuppressed = true;
                waitForFrame();
                startTime = (int) System.currentTimeMillis();
            }
            char symbol = textValue.charAt(charPos);
            charPos++;
            forceBreak = 0;
            newLineFlag = 0;
            switch (symbol) {
            case '\n':
                if (lineY < lineBottom - lineHeight) {
                    lineY = lineBottom - lineHeight;
                }
                lineBottom = -1;
                forceBreak = 1;
                newLineFlag = 1;
                break;
            case '\u0013':
            case '\u0019':
            case '\u001b':
            case '\u001c':
                int cmdStart = charPos - 1;
                int cmdId = 0;
                for (; textValue.charAt(charPos) != ':'; charPos++) {
                    int shifted;
                    cmdId = (shifted = cmdId * 10) + (textValue.charAt(charPos) - 48);
                }
                charPos++;
                if (symbol == '\u0019' || symbol == '\u001c') {
                    int packed;
                    int cmdWidth = (packed = getColorForId(cmdId)) >> 16 & 0xffff;
                    int cmdHeight = packed & 0xffff;
                    if (symbol == '\u0019') {
                        drawX = lineWidth;
                        if ((lineWidth += cmdWidth) > maxWidth && dialogYValue >= cmdWidth) {
                            charPos = cmdStart;
                            forceBreak = 1;
                            break;
                        }
                        flagTable[flagCount++] = (short) cmdId;
                        flagTable[flagCount++] = (short) drawX;
                        flagTable[flagCount++] = (short) lineY;
                        flagTable[flagCount++] = (short) cmdHeight;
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
                                newLineFlag = 1;
                                int shift2 = charHeight;
                                while (shift2 < cmdHeight) {
                                    lineBreaks[lineCount] = (short) (lineY + shift2);
                                    lineCount++;
                                    shift2 += charHeight;
                                }
                                break;
                            }
                            lineStartWidth = lineWidth;
                            lineBottom = lineY + cmdHeight + 2;
                            flagTable[flagCount++] = (short) cmdId;
                            flagTable[flagCount++] = (short) drawX;
                            flagTable[flagCount++] = (short) lineY;
                            flagTable[flagCount++] = (short) cmdHeight;
                            flagBegin = flagCount;
                            flagScan = flagCount;
                        } else {
                            forceBreak = 1;
                            newLineFlag = 1;
                            charPos = cmdStart;
                        }
                    }
                } else if (symbol == '\u001b') {
                    layoutCmds[layoutIndex++] = (short) -(cmdId + 1 + 16383);
                } else {
                    layoutCmds[layoutIndex++] = (short) -(cmdId + 1);
                    spaceWidth = measureText(dialogXValue = getSpriteFrames(cmdId), " ");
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
                            int w3;
                            int w2 = w3 = measureText(dialogXValue, textValue.substring(wordStart, charPos));
                            for (; w3 < room; w3 = measureText(dialogXValue, textValue.substring(wordStart, charPos))) {
                                charPos++;
                                w2 = w3;
                            }
                            lastWordWidth = w2;
                            if (wordStart == --charPos) {
                                if (w3 < baseRoom) {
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
                        flagTable[flagScan + 1] += shift;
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
                    flagTable[flagBegin + 2] += (lineHeight - flagTable[flagBegin + 3]) / 2;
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
        dialogState = lineY;
        boardFill = layoutIndex;
        lineCmdCount = flagCount;
        comboCount2 = lineCount;
        while (lineCount > 1) {
            lineCount--;
            if (lineBreaks[comboCount2 - 1] - lineBreaks[lineCount - 1] > dialogStyleValue) {
                lineCount++;
                break;
            }
        }
        itemTotal = lineCount;
        layoutReady = true;
        drawSuppressed = false;
    }

    private static void paintText(int fontId, int x, int y, int scrollY) {
        if (!layoutReady) {
            return;
        }
        int color = backBuffer2.getColor();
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
        setClipRect(left, startY, (176 < clipRight ? 176 : clipRight) - left, (bottom < clipBottom ? bottom : clipBottom) - startY);
        while (index < boardFill) {
            if (layoutCmds[index] >= 0) {
                int itemOffset;
                if ((itemOffset = layoutCmds[index + 3] - scrollY) > -layoutCmds[index + 5] && itemOffset <= comboBonus) {
                    int itemY = itemOffset + y;
                    int itemX = x + layoutCmds[index + 2];
                    short start = layoutCmds[index];
                    drawAnchoredText(fontId, lastUrl.substring(start, start + layoutCmds[index + 1]), itemX, itemY, 20);
                } else if (itemOffset >= 0) {
                    break;
                }
                index += 6;
            } else {
                int cmdId;
                if ((cmdId = -layoutCmds[index] - 1) < 16383) {
                    fontId = cmdId == 0 ? baseFontId : getSpriteFrames(cmdId);
                } else {
                    cmdId -= 16383;
                    Graphics gfx = backBuffer2;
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
                                colorValue = 16777215;
                            }
                        } else {
                            colorValue = 16777215;
                        }
                    }
                    gfx.setColor(colorValue);
                }
                index++;
            }
        }
        for (int cmd = 0; cmd < lineCmdCount; cmd += 4) {
            int itemY;
            if ((itemY = flagTable[cmd + 2] - scrollY) >= -flagTable[cmd + 3] && itemY < comboBonus) {
                int itemX = x + flagTable[cmd + 1];
                int rowY = itemY + y;
                int rowX = itemX;
                
                switch (flagTable[cmd]) {
                case 31:
                    drawFrame(1, rowX, rowY, 20, 0);
                    break;
                case 32:
                    drawFrame(2, rowX, rowY, 20, 0);
                    break;
                case 33:
                    drawFrame(3, rowX, rowY, 20, 0);
                    break;
                case 34:
                    drawFrame(4, rowX, rowY, 20, 0);
                    break;
                case 35:
                    drawFrame(5, rowX, rowY, 20, 0);
                    break;
                case 36:
                    drawFrame(7, rowX, rowY, 20, 0);
                    break;
                case 37:
                    drawFrame(6, rowX, rowY, 20, 0);
                    break;
                case 38:
                    drawFrame(0, rowX, rowY, 20, 0);
                    break;
                case 39:
                    drawFrame(9, rowX, rowY, 20, 0);
                    break;
                case 40:
                    drawFrame(10, rowX, rowY, 20, 0);
                    break;
                case 41:
                    drawFrame(11, rowX, rowY, 20, 0);
                    break;
                case 42:
                    drawFrame(12, rowX, rowY, 20, 0);
                    break;
                case 43:
                    drawFrame(13, rowX, rowY, 20, 0);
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
                    if (alternateStyle) {
                        switch (challengeLevel) {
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
                        switch (menuMode) {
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
                    backBuffer2.setColor(iconColor);
                    backBuffer2.fillRect(bannerX, rowY + (getFontHeight(4) >> 1) - 4, bannerWidth, 4);
                    break;
                case 200:
                    drawFrame(702, rowX, rowY, 20, 0);
                    drawFrame(702, rowX + 1 + 19, rowY, 20, 0);
                    drawFrame(702, rowX + 2 + 38, rowY, 20, 0);
                }
            } else if (itemY >= 0) {
                break;
            }
        }
        setClipRect(savedClipX, savedClipY, savedClipW, savedClipH);
        backBuffer2.setColor(color);
    }

    private static void renderBlock(int slot, String text, int x, int y, int width, int height, int padX, int padY, int anchorFlags, boolean store) {
        boolean storeCopy = store;
        int heightCopy = height;
        int widthCopy = width;
        String textCopy = text;
        int fontKey = 4;
        layoutText(-1, fontKey, textCopy, widthCopy - 2, heightCopy, storeCopy, true);
        if ((hintIndex = heightCopy / getFontHeight(fontKey)) < 1) {
            hintIndex = 1;
        }
        fadeLevel = 1;
        for (int line = 1; line < comboCount2; line++) {
            if (lineBreaks[line] - lineBreaks[currentLine] >= comboBonus) {
                currentLine = line - 1;
                fadeLevel++;
            }
        }
        fadeTimer = itemTotal - 1;
        bannerX = x;
        bannerY = y;
        bannerWidth = width;
        bannerHeight = height;
        anchorX = bannerX;
        anchorY = bannerY;
        int textHeight;
        if ((textHeight = dialogState) < bannerHeight) {
            anchorY += bannerHeight - textHeight >> 1;
        }
        if (anchorFlags != 0) {
            if (fadeLevel == 1) {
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
        alignMode = 4;
        currentLine = 0;
        if (store) {
            dropIndex = bannerX;
            rotationStep = bannerY;
            alarmTime = bannerWidth;
            lifeCount = bannerHeight;
            savedSpeed = anchorX;
            resetFlag = anchorY;
        }
    }

    private static boolean moveCursor(int direction) {
        if (direction == 4 && (animStart & 0x3ff) != 0 && !isMoveAllowed()) {
            setAnimPair(250, -(animStart - (lineBreaks[currentLine] << 10)));
            return true;
        }
        if (direction == 2 && ++currentLine > fadeTimer) {
            currentLine = fadeTimer;
            return false;
        }
        if (direction == 4 && --currentLine < 0) {
            currentLine = 0;
            return false;
        }
        setAnimPair(250, (lineBreaks[currentLine] << 10) - animStart);
        return true;
    }

    private static void setViewOffset(int newX, int newY) {
        int dx = newX - anchorX;
        int dy = newY - anchorY;
        anchorX = newX;
        anchorY = newY;
        bannerX += dx;
        bannerY += dy;
    }

    private static String formatText(String text, String levelName, int padX, int padY) {
        statusText = text;
        bufferB = readChunk(0, 0, 51, null);
        bufferA = readChunk(0, 51, 11, null);
        fontSize = 8;
        if (levelName == null) {
            currentLevelName = "";
        } else {
            currentLevelName = levelName;
        }
        charCycleIndex = 0;
        busy2 = true;
        exitRequested = false;
        lastCharKey = -1;
        lastCharTime = currentTime;
        boolean savedInGame = inGame;
        inGame = false;
        clearKeyHeld();
        frameDone = true;
        while (!exitRequested && gameThread != null) {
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
                idleFlag = false;
                try {
                    Thread.yield();
                } catch (Exception e1) {
                }
            } while (!canDraw || idleFlag);
            frameDone = false;
        }
        bufferB = null;
        bufferA = null;
        busy2 = false;
        inGame = savedInGame;
        return currentLevelName;
    }

    private static int indexOfChar(int fontIndex, char target) {
        for (int index = 0; index < shortTable[49 + (fontIndex + 1 - 3)] - shortTable[49 + (fontIndex - 3)]; index++) {
            if (shortTable[53 + (shortTable[49 + (fontIndex - 3)] + index)] == target) {
                return index;
            }
        }
        return 0;
    }

    private static void resetStyles() {
        for (int e = 0; e < 30; e++) {
            effects[e].active = false;
            effects[e].count = 0;
            effects[e].index = 0;
            for (int p = 0; p < 60; p++) {
                effects[e].particles[p].life = 0;
            }
        }
    }

}
