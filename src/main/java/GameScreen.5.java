import com.nokia.mid.ui.DirectUtils;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.control.VolumeControl;

public final class GameScreen extends GameCanvas implements Runnable {
    private static int[] lookup;
    private static int frameTick;
    private static int frameCount;
    private static byte[] chunkTrns = "tRNS".getBytes();
    private static byte[] chunkIdat = "IDAT".getBytes();
    private static byte[] backBufferData = new byte[48923];
    private static int glyphWidth;
    private static byte[] mapData = new byte[48923];
    private static int frameCounter;
    private static int lastFrameTime;
    private static int alphaAccum = 0;
    private static int playerX = 0;
    private static int playerY = 0;
    private static boolean[] keysDown;
    private static byte[][] soundData;
    private static VolumeControl volumeControl;
    private static boolean paused = false;
    private static Font menuFont = Font.getFont(64, 1, 8);
    private static int lastKey = -1;
    private static int clipX;
    private static int clipY;
    private static int clipWidth;
    private static int clipHeight;
    private static int fadeLevel;
    private static int cursorTicks;
    private static int tickDelta;
    private static boolean soundEnabled;
    private static int menuIndex;
    private static byte[] options;
    private static short[] shortTable;
    private static boolean hasUnlockedItems;
    private static String[] strings = new String[181];
    private static int pendingAction = 0;
    private static Graphics graphics;
    private static boolean touchActive = false;
    private static boolean showHelp;
    private static boolean showTutorial;
    private static GameScreen instance;
    private static boolean drawing;
    private static boolean introPlaying;
    private static boolean gameOverShown;
    private static int[] menuStack = new int[5];
    private static int[] rowHeight = new int[5];
    private static int[] visibleRows = new int[9];
    private static int menuDepth;
    private static int focusRow;
    private static int rowEnd;
    private static int screenMode;
    private static int rowStart;
    private static int visibleCount;
    private static boolean inputEnabled;
    private static int pageSize;
    private static int gapLeft;
    private static int gapRight;
    private static int gapBottom;
    private static int gapTop;
    private static int repeatGuard;
    private static int repeatCount;
    private static int repeatNext;
    private static int viewLeft;
    private static int viewRight;
    private static int viewTop;
    private static int viewBottom;
    private static int actorCount;
    private static Sprite[] actors;
    private static boolean stepBusy;
    private static int selectedSprite;
    private static boolean suspended;
    private static boolean strafeAllowed;
    private static boolean ignoreDepth;
    private static int pendingSprite;
    private static int panelX;
    private static int panelY;
    private static int panelWidth;
    private static int panelHeight;
    private static int animStart;
    private static boolean pendingRedraw;
    private static short[] scoreTable = new short[250];
    private static int scoreCount;
    private static int titleX;
    private static int cursorX;
    private static int cursorY;
    private static int pageIndex;
    private static int introTicks;

    private static void paintScreen() {
        setClipRect(0, 0, 176, 220);
        if (gameOverShown) {
            renderScene();
            int textY = cursorY;
            graphics.setColor(16777215);
            paintText(4, cursorX, textY, animStart >> 10);
            drawWhenVisible(pageIndex > 0 || animStart > 0, pageIndex < scoreCount - 1);
            drawSoftKeys(2, 3);
            return;
        }
        if (introPlaying) {
            introTicks += tickDelta;
            int frame = 0;
            if (introTicks > 2000) {
                frame++;
            }
            if (introTicks > 4000) {
                instance.keyPressed(shortTable[19] - 50);
            } else {
                drawBackdrop();
                drawFrame(frame + 508, 88, 110, 3, 0);
            }
            drawSoftKeys(67, -1);
            return;
        }
        drawing = true;
        renderScene();
        int rowY = getRowHeight();
        drawLabel();
        int leftKey = -1;
        int rightKey;
        if (menuDepth > 0) {
            rightKey = 6;
        } else if (showTutorial) {
            rightKey = 9;
        } else {
            rightKey = 8;
        }
        switch (screenMode) {
            case 0:
                for (int row = rowStart; row < rowEnd && row - rowStart < visibleCount; row++) {
                    // Each menu entry holds four values: type, option index, state and text id
                    int entry = visibleRows[row] << 2;
                    short type = shortTable[entry + 1756];
                    short option = shortTable[1756 + (entry + 1)];
                    short state = shortTable[1756 + (entry + 2)];
                    short textId = shortTable[1756 + (entry + 3)];
                    String label = strings[textId];
                    int color = 16777215;
                    if (type == 4) {
                        String prefix = label + " : ";
                        if (options[option] == 1) {
                            label = prefix + strings[10];
                        } else {
                            label = prefix + strings[11];
                        }
                    }
                    int textX = 88;
                    if (type == 5) {
                        label = label + " : ";
                        int labelWidth = measureText(4, label);
                        int barX = 88 - (labelWidth + 56 >> 1) + labelWidth;
                        textX = barX - (labelWidth >> 1);
                        if (option == 0) {
                            getFontHeight(4);
                            drawStars(barX, rowY, options[2]);
                        } else {
                            getFontHeight(4);
                            drawStars(barX, rowY, options[option]);
                        }
                    }
                    if (state == 1) {
                        color = 5592405;
                    } else if (row == focusRow) {
                        color = 16711680;
                        if (type == 4) {
                            leftKey = 7;
                        } else if (type == 5) {
                            if (option == 0) {
                                leftKey = options[2] != 0 ? 11 : 10;
                            } else {
                                leftKey = options[option] != 0 ? 11 : 10;
                            }
                        } else {
                            leftKey = 5;
                        }
                    }
                    graphics.setColor(color);
                    drawAnchoredText(4, label, textX, rowY, 17);
                    if ((type == 5 || type == 6) && row == focusRow) {
                        int labelWidth = measureText(4,
                                strings[shortTable[1756 + ((entry >> 2 << 2) + 3)]] + (type == 5 ? " : " : ""));
                        int arrowRowY = rowY;
                        int spanWidth = labelWidth + (type == 5 ? 56 : 1) + 2 + 2;
                        if (!hasUnlockedItems) {
                            // Arrows on both sides of the focused entry
                            int centerY = arrowRowY + (getFontHeight(4) >> 1);
                            int halfHeight = getFontHeight(4) >> 1;
                            int halfSpan = spanWidth >> 1;
                            int leftX = 88 - halfSpan;
                            int rightX = halfSpan + 88;
                            int arrowWidth = (halfHeight & 1) != 0 ? halfHeight : halfHeight + 1;
                            boolean clamped = false;
                            if (leftX - arrowWidth < 0) {
                                leftX = arrowWidth;
                                clamped = true;
                            }
                            if (rightX + arrowWidth >= 176) {
                                rightX = 176 - arrowWidth;
                                clamped = true;
                            }
                            if (!clamped || soundEnabled) {
                                graphics.setColor(16711680);
                                DirectUtils.getDirectGraphics(graphics)
                                        .fillTriangle(leftX - 1, centerY - halfHeight, leftX - arrowWidth, centerY,
                                        leftX - 1, centerY + halfHeight,
                                        graphics.getColor() & 0xffffff | 0xff000000);
                                DirectUtils.getDirectGraphics(graphics)
                                        .fillTriangle(rightX + 1, centerY - halfHeight, rightX + arrowWidth, centerY,
                                        rightX + 1, centerY + halfHeight,
                                        graphics.getColor() & 0xffffff | 0xff000000);
                            }
                        }
                    }
                    rowY += getFontHeight(4);
                }
                if (rowEnd > visibleCount) {
                    drawProgressBar(rowStart, visibleCount, rowEnd);
                }
                drawSoftKeys(leftKey, rightKey);
                return;
            case 1:
                graphics.setColor(16777215);
                paintText(4, 25, titleX, animStart >> 10);
                if (pendingRedraw) {
                    drawProgressBar(animStart, 187 - getRowHeight() << 10,
                            (scoreTable[scoreCount - 1] << 10) + (187 - getRowHeight() << 10));
                    pendingRedraw = false;
                }
                drawWhenVisible(pageIndex > 0 || animStart > 0, pageIndex < scoreCount - 1);
                drawSoftKeys(-1, rightKey);
                return;
            case 2:
                handleMenuSelection(menuStack[menuDepth]);
                break;
            case 5:
                for (int row = rowStart; row < rowEnd && row - rowStart < visibleCount; row++) {
                    int entry = visibleRows[row] << 2;
                    short type = shortTable[entry + 1756];
                    short state = shortTable[1756 + (entry + 2)];
                    if (state != 1 && row == focusRow) {
                        if (type != 4 && type != 5) {
                            leftKey = 5;
                        } else {
                            leftKey = 7;
                        }
                    }
                    int item = entry >> 2;
                    int itemY = rowY;
                    int savedClipX = clipX;
                    int savedClipY = clipY;
                    int savedClipWidth = clipWidth;
                    int savedClipHeight = clipHeight;
                    String label = strings[shortTable[1756 + ((item << 2) + 3)]];
                    if (shortTable[1756 + ((item << 2) + 2)] == 1) {
                        label = strings[93];
                    }
                    if (shortTable[1756 + (item << 2)] == 4 || shortTable[1756 + (item << 2)] == 5) {
                        label = label + " : ";
                    }
                    if (shortTable[1756 + (item << 2)] == 4) {
                        if (options[shortTable[1756 + ((item << 2) + 1)]] == 1) {
                            label = label + strings[10];
                        } else {
                            label = label + strings[11];
                        }
                    }
                    int buttonWidth = measureMenuHeight();
                    int barWidth = 0;
                    if (shortTable[1756 + (item << 2)] == 5) {
                        barWidth = 56;
                    }
                    buttonWidth += 24;
                    int buttonX = 88 - (buttonWidth >> 1);
                    if (item == visibleRows[focusRow]) {
                        int focusWidth = buttonWidth + 24;
                        int focusX = 88 - (focusWidth >> 1);
                        int focusY = itemY;
                        drawFrame(37, focusX, focusY, 0, 0);
                        paintRegion(focusX + 16, focusY, focusWidth - 16 - 16, 23, 38, true);
                        drawFrame(39, focusX + focusWidth - 16, focusY, 0, 0);
                    } else {
                        int buttonY = itemY;
                        drawFrame(35, buttonX, buttonY + 2, 0, 0);
                        paintRegion(buttonX + 11, buttonY + 2, buttonWidth - 22, 19, 36, true);
                        drawFrame(35, buttonX + buttonWidth - 11, buttonY + 2, 0, 4);
                    }
                    if (item == visibleRows[focusRow]) {
                        int panelClipX = clipX;
                        int panelClipY = clipY;
                        int panelClipWidth = clipWidth;
                        int panelClipHeight = clipHeight;
                        setClipRect(0, 0, 176, 220);
                        refreshMenuPanel();
                        setClipRect(panelClipX, panelClipY, panelClipWidth, panelClipHeight);
                    }
                    if (shortTable[1756 + ((item << 2) + 2)] != 1) {
                        graphics.setColor(16777215);
                        drawAnchoredText(4, label, 88 - (barWidth >> 1), itemY + 11 - (getFontHeight(4) >> 1), 17);
                    } else {
                        graphics.setColor(7829367);
                        drawAnchoredText(4, strings[93], 88 - (barWidth >> 1),
                                itemY + 11 - (getFontHeight(4) >> 1), 17);
                    }
                    if (shortTable[1756 + (item << 2)] == 5) {
                        int barX = 88 - (barWidth >> 1) + (measureText(4, label) >> 1);
                        itemY += 4;
                        drawStars(barX, itemY, options[2]);
                    }
                    setClipRect(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
                    rowY += 21;
                }
                if (rowEnd > visibleCount) {
                    drawProgressBar(rowStart, visibleCount, rowEnd);
                }
                drawSoftKeys(leftKey, rightKey);
                return;
            default:
                break;
        }
    }

    private static void adjustVolume(int setting, int step) {
        if (setting == 0) {
            byte previous = options[2];
            if (step == 100) {
                if (options[2] > 0) {
                    options[2] = 0;
                } else {
                    options[2] = 64;
                }
            } else if (step > 0) {
                if ((options[2] += 8) > 64) {
                    options[2] = 0;
                }
            } else if ((options[2] -= 8) < 0) {
                options[2] = 64;
            }
            if (options[2] == 0) {
                options[0] = 0;
            } else {
                options[0] = 1;
            }
            if (options[2] == 0 && previous != 0 || options[2] != 0 && previous == 0) {
                handleVibrate(2);
            }
            setVolume(options[2]);
        }
    }

    private static void applyCell(int cell, int lane, int phase) {
        while (true) {
            if (cell == -1) {
                return;
            }
            if (phase != 2) {
                break;
            }
            applyCell(cell, lane, 0);
            phase = 1;
        }
        switch (lane) {
            case 0:
                if (phase == 0) {
                    setSpriteState(cell, 1, true);
                }
                return;
            default:
                return;
        }
    }

    private static void releaseIfPending(int id) {
        if (actors[id].enabled) {
            selectSprite(id);
        }
    }

    private static void processPendingActors(boolean force) {
        if (!stepBusy) {
            stepBusy = true;
            if (actorCount > 0) {
                if (pendingSprite != -1) {
                    int sprite = pendingSprite;
                    setSpriteState(sprite, 9, false);
                    pendingSprite = -1;
                }
                if (selectedSprite == -1) {
                    int first;
                    if ((first = findActorIndex(0)) != -1) {
                        releaseIfPending(first);
                    }
                }
            }
        }
    }

    private static int adjustedScreenX(int index) {
        int x = spriteScreenX(index);
        boolean floating = actors[index & 0xf0ffffff].floating;
        if (!floating) {
            return x;
        }
        if (x < panelX + (panelWidth >> 1)) {
            return x - gapLeft;
        }
        return x + gapRight;
    }

    private static int adjustedScreenY(int index) {
        int y = spriteScreenY(index);
        boolean floating = actors[index & 0xf0ffffff].floating;
        if (!floating) {
            return y;
        }
        if (y < panelY + (panelHeight >> 1)) {
            return y - gapTop;
        }
        return y + gapBottom;
    }

    // Compares how well two candidates line up with the origin along the main axis
    private static int compareSeparation(int originX, int originWidth, int firstX, int firstWidth, int secondX,
            int secondWidth, int unused, int originY, int originHeight, int firstY, int firstHeight, int secondY,
            int secondHeight) {
        int firstDx = originX + (originWidth >> 1) - (firstX + (firstWidth >> 1)) < 0
                ? -(originX + (originWidth >> 1) - (firstX + (firstWidth >> 1)))
                : originX + (originWidth >> 1) - (firstX + (firstWidth >> 1));
        int secondDx = originX + (originWidth >> 1) - (secondX + (secondWidth >> 1)) < 0
                ? -(originX + (originWidth >> 1) - (secondX + (secondWidth >> 1)))
                : originX + (originWidth >> 1) - (secondX + (secondWidth >> 1));
        int firstDy = originY + (originHeight >> 1) - (firstY + (firstHeight >> 1)) < 0
                ? -(originY + (originHeight >> 1) - (firstY + (firstHeight >> 1)))
                : originY + (originHeight >> 1) - (firstY + (firstHeight >> 1));
        int secondDy = originY + (originHeight >> 1) - (secondY + (secondHeight >> 1)) < 0
                ? -(originY + (originHeight >> 1) - (secondY + (secondHeight >> 1)))
                : originY + (originHeight >> 1) - (secondY + (secondHeight >> 1));
        int firstRatio = (firstDx << 16) / (firstDx * firstDx + firstDy * firstDy);
        int secondRatio = (secondDx << 16) / (secondDx * secondDx + secondDy * secondDy);
        if (firstRatio == secondRatio) {
            return 0;
        }
        if (firstRatio > secondRatio) {
            return -1;
        }
        return 1;
    }

    private static int pickBlocker(int dx, int dy, int fromX, int fromY, int fromWidth, int fromHeight, int toX,
            int toY, int toWidth, int toHeight, int candidate, int best) {
        if (dx > 0 && toX + toWidth <= fromX + fromWidth || dx < 0 && toX >= fromX
                || dy > 0 && toY + toHeight <= fromY + fromHeight || dy < 0 && toY >= fromY
                || !actors[candidate & 0xf0ffffff].enabled) {
            return best;
        }
        if (best == -1) {
            return candidate;
        }
        int current = selectedSprite;
        int currentX = adjustedScreenX(current);
        int currentY = adjustedScreenY(current);
        int currentWidth = actors[current & 0xf0ffffff].width;
        int currentHeight = actors[current & 0xf0ffffff].height;
        int candidateX = adjustedScreenX(candidate);
        int candidateY = adjustedScreenY(candidate);
        int candidateWidth = actors[candidate & 0xf0ffffff].width;
        int candidateHeight = actors[candidate & 0xf0ffffff].height;
        int bestX = adjustedScreenX(best);
        int bestY = adjustedScreenY(best);
        int bestWidth = actors[best & 0xf0ffffff].width;
        int bestHeight = actors[best & 0xf0ffffff].height;
        if (ignoreDepth) {
            currentX = 0;
            candidateX = 0;
            bestX = 0;
            currentWidth = 1;
            candidateWidth = 1;
            bestWidth = 1;
        }
        if (dy == 0) {
            if (compareSeparation(currentX, currentWidth, candidateX, candidateWidth, bestX, bestWidth,
                    0, currentY, currentHeight, candidateY, candidateHeight, bestY, bestHeight) == -1) {
                return candidate;
            }
        } else if (dx == 0 && compareSeparation(currentY, currentHeight, candidateY, candidateHeight,
                bestY, bestHeight, 0, currentX, currentWidth, candidateX, candidateWidth, bestX, bestWidth) == -1) {
            return candidate;
        }
        return best;
    }

    private static void updateRepeat() {
        if (!isKeyHeld(repeatGuard)) {
            repeatGuard = 0;
            return;
        }
        int elapsed;
        // First repeat after 400 ms, then every 100 ms
        while ((elapsed = cursorTicks - repeatNext) > 400 && repeatCount < 1
                || elapsed > 100 && repeatCount >= 1) {
            steerActors(repeatGuard);
            if (repeatCount < 1) {
                repeatNext += 400;
            } else {
                repeatNext += 100;
            }
            repeatCount++;
        }
    }

    private static void steerActors(int key) {
        if (!suspended && actorCount > 0) {
            if (!inputEnabled) {
                return;
            }
            boolean hadSelection = selectedSprite != -1;
            if (stepBusy && selectedSprite == -1) {
                selectSprite(0);
            }
            if (!stepBusy) {
                processPendingActors(true);
                if (selectedSprite == -1) {
                    releaseIfPending(0);
                }
            }
            boolean handled = false;
            if (hadSelection) {
                if (keyMatches(key, 196616)) {
                    applyCell(selectedSprite, 0, 0);
                    handled = true;
                }
                if (!handled) {
                    int dx = 0;
                    int dy = 0;
                    if (keyMatches(key, 131076) && strafeAllowed) {
                        dx--;
                    }
                    if (keyMatches(key, 131078) && strafeAllowed) {
                        dx++;
                    }
                    if (keyMatches(key, 131072)) {
                        dy--;
                    }
                    if (keyMatches(key, 131074)) {
                        dy++;
                    }
                    if (dx != 0 || dy != 0) {
                        int best = -1;
                        int fromX;
                        int fromY;
                        int fromWidth;
                        int fromHeight;
                        if (selectedSprite != -1) {
                            fromX = adjustedScreenX(selectedSprite);
                            fromY = adjustedScreenY(selectedSprite);
                            fromWidth = actors[selectedSprite].width;
                            fromHeight = actors[selectedSprite].height;
                        } else {
                            fromX = 0;
                            fromY = 0;
                            fromHeight = 1;
                            fromWidth = 1;
                        }
                        gapLeft = 0;
                        gapRight = 0;
                        gapBottom = 0;
                        gapTop = 0;
                        // Measure how far floating actors reach into the view around the panel
                        for (int index = 0; index < actorCount; index++) {
                            if (actors[index].floating && actors[index].enabled) {
                                int x = spriteScreenX(index);
                                int y = spriteScreenY(index);
                                int width = actors[index].width;
                                if (y + actors[index].height > viewTop && y < viewBottom) {
                                    if (x < panelX && x > viewLeft) {
                                        int gap;
                                        if ((gap = x - viewLeft) > gapLeft) {
                                            gapLeft = gap;
                                        }
                                    } else {
                                        int gap;
                                        if (x > panelX + panelWidth && x < viewRight
                                                && (gap = viewRight - x) > gapRight) {
                                            gapRight = gap;
                                        }
                                    }
                                }
                                if (x + width > viewLeft && x < viewRight) {
                                    if (y < panelY && y > viewTop) {
                                        int gap;
                                        if ((gap = y - viewTop) > gapTop) {
                                            gapTop = gap;
                                        }
                                    } else {
                                        int gap;
                                        if (y > panelY + panelHeight && y < viewBottom
                                                && (gap = viewBottom - y) > gapBottom) {
                                            gapBottom = gap;
                                        }
                                    }
                                }
                            }
                        }
                        for (int index = 0; index < actorCount; index++) {
                            if (index != selectedSprite && actors[index].selectable) {
                                int toX = adjustedScreenX(index);
                                int toY = adjustedScreenY(index);
                                int toWidth = actors[index].width;
                                int toHeight = actors[index].height;
                                if (ignoreDepth) {
                                    best = pickBlocker(0, dy, 0, fromY, 1, fromHeight, 0, toY, 1, toHeight, index,
                                            best);
                                } else {
                                    best = pickBlocker(dx, dy, fromX, fromY, fromWidth, fromHeight, toX, toY,
                                            toWidth, toHeight, index, best);
                                }
                            }
                        }
                        if (best != -1) {
                            selectSprite(best & 0xf0ffffff);
                        }
                    }
                }
            }
        }
    }

    // Eased interpolation between from and to, clamped to their range
    private static int interpolate(int from, int to, int time, int duration) {
        if (time < 0) {
            return from;
        }
        if (time > duration) {
            return to;
        }
        int value;
        if ((value = (from * (duration - (time * (-(time << 8) / duration + 512) >> 8))
                + to * (time * (-(time << 8) / duration + 512) >> 8)) / duration) < (from < to ? from : to)) {
            value = from < to ? from : to;
        }
        if (value > (from > to ? from : to)) {
            value = from > to ? from : to;
        }
        return value;
    }

    private static int findActorIndex(int id) {
        for (int index = 0; index < actorCount; index++) {
            if (actors[index].id == id) {
                return index;
            }
        }
        return -1;
    }

    private static void markActorReady(int actorId, boolean ready) {
        int index;
        if ((index = findActorIndex(2)) != -1) {
            actors[index].flagged = true;
            actors[index].dirty = true;
        }
    }

    private static void moveActor(int id, int x, int y, int width, int height) {
        int index;
        if ((index = findActorIndex(id)) == -1) {
            return;
        }
        actors[index].x = x;
        actors[index].y = y;
        actors[index].width = width;
        actors[index].height = height;
        layoutActorOrigin(actors[index]);
        updateStats();
    }

    // Derives the top-left corner from the anchor point and alignment bits
    private static void layoutActorOrigin(Sprite sprite) {
        int anchor = sprite.anchor;
        int flags = sprite.flags;
        int offsetX = 0;
        int offsetY = 0;
        if ((flags & 0x10) == 0) {
            if ((anchor & 8) != 0) {
                offsetX = 2;
            }
            if ((anchor & 1) != 0) {
                offsetX = 1;
            }
            if ((flags & 8) != 0) {
                offsetX = -offsetX;
            }
        } else {
            if ((anchor & 4) != 0) {
                offsetX = 1;
            }
            if ((anchor & 8) != 0) {
                offsetX = -1;
            }
        }
        if ((flags & 0x20) == 0) {
            if ((anchor & 0x20) != 0) {
                offsetY = 2;
            }
            if ((anchor & 2) != 0) {
                offsetY = 1;
            }
            if ((flags & 2) != 0) {
                offsetY = -offsetY;
            }
        } else {
            if ((anchor & 0x10) != 0) {
                offsetY = 1;
            }
            if ((anchor & 0x20) != 0) {
                offsetY = -1;
            }
        }
        sprite.left = sprite.x - (offsetX * sprite.width >> 1);
        sprite.top = sprite.y - (offsetY * sprite.height >> 1);
    }
}
