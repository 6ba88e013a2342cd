import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable {

    private static int[] buffer;
    private static boolean dirty;
    private static int frameTick;

    private static byte[] mapData = new byte[48923];
    private static int cursorRow2 = 0;
    private static int frameCounter2 = 1;
    private static int currentSoundId;
    private static int selectedIndex = -1;
    private static int hoverIndex2 = -1;
    private static int currentTime;
    private static int currentTime2;

    private static byte[] headerData;
    private static byte[] dataBytes;
    private static int[] intTable;
    private static byte defaultVolume;

    private static boolean needsPaint = false;

    private static boolean running;

    private static boolean gameOver2;
    private static int[] menuStack = new int[5];
    private static int selectedRow;
    private static int cursor;
    private static boolean fadeFlag;
    private static int pendingCount;
    private static int animationPhase;
    private static boolean actionHandled;

    private static int viewLeft;
    private static int viewRight;
    private static int viewTop;
    private static int viewBottom;
    private static int spriteCount;
    private static ScreenItem[] sprites;
    private static int[] actorIds;
    private static int selectedSprite;
    private static boolean suspended;
    private static boolean strafeAllowed;
    private static boolean ignoreDepth;
    private static boolean locked;
    private static boolean inMenu;
    private static boolean dirtyAll;

    private static int energy;
    private static int coins;
    private static int ammo;
    private static int cursorY;
    private static int animFrame3;
    private static int frameDelay;
    private static int animationStep;
    private static int moveCount;
    private static int panelHeight;
    private static boolean won;
    private static boolean paintedOnce;
    private static int endCell;
    private static int limit;

    private static String message;
    private static byte[] saveData;
    private static int costA;
    private static int bestScore;
    private static int choiceA;
    private static int choiceB;
    private static int chain;
    private static boolean flagB3;

    private static void bringToFront(int spriteId) {
        int order = Integer.MAX_VALUE;
        int index;
        if ((index = findSpriteIndex(spriteId)) != -1) {
            sprites[index].order = order;
            if (order > sprites[index].order) {
                removeFromOrder(index);
            }
        }
    }

    private static void moveInOrder(int i) {
        int index = actorIds[i];
        int nexti;
        for (nexti = i + 1; nexti < spriteCount; nexti++) {
            if (!(sprites[index].order >= sprites[actorIds[nexti]].order)) {
                break;
            }
        }
        for (int j = i; j < nexti - 1; j++) {
            actorIds[j] = actorIds[j + 1];
        }
        actorIds[nexti - 1] = index;
    }

    private static void removeFromOrder(int id) {
        for (int i = 0; i < spriteCount; i++) {
            if (actorIds[i] == id) {
                moveInOrder(i);
                return;
            }
        }
    }

    private static void computeBounds() {
        viewLeft = Integer.MAX_VALUE;
        viewTop = Integer.MAX_VALUE;
        viewRight = Integer.MIN_VALUE;
        viewBottom = Integer.MIN_VALUE;
        for (int i = 0; i < spriteCount; i++) {
            ScreenItem s = sprites[i];
            int x0 = spriteScreenX(i);
            int y0 = spriteScreenY(i);
            int x1 = x0 + s.width;
            int y1 = y0 + s.height;
            if (x0 < viewLeft) viewLeft = x0;
            if (y0 < viewTop) viewTop = y0;
            if (x1 > viewRight) viewRight = x1;
            if (y1 > viewBottom) viewBottom = y1;
        }
    }

    private static void resetScene() {
        for (int i = 0; i < spriteCount; i++) {
            ScreenItem s = sprites[i];
            if (s.paramValues != null) s.paramValues = null;
            s.label = null;
            s.actionTimes = null;
            sprites[i] = null;
        }
        spriteCount = 0;
        selectedSprite = -1;
        locked = false;
        dirtyAll = true;
        if (suspended) {
            for (int i = 0; i < spriteCount; i++) {
                updateAction(i, 6, false);
            }
        }
        suspended = false;
        strafeAllowed = true;
        fadeFlag = false;
        pendingCount = 0;
        paintedOnce = false;

        energy = 0;
        coins = 0;
        ammo = 0;
        cursorY = 0;
        moveCount = 176;
        panelHeight = 220;
        animFrame3 = 0;
        frameDelay = 0;
        animationStep = 0;
        endCell = 0;
        limit = 400;
        won = false;
        inMenu = false;
        animationPhase = 0;
        strafeAllowed = true;
        ignoreDepth = false;
        viewLeft = Integer.MAX_VALUE;
        viewTop = Integer.MAX_VALUE;
        viewRight = Integer.MIN_VALUE;
        viewBottom = Integer.MIN_VALUE;
    }

    private static int findSpriteById(int id) {
        for (int i2 = 0; i2 < spriteCount; i2++) {
            if (sprites[i2].id == id) return i2;
        }
        return -1;
    }

    private static void addSprite(int id, String label, int extra, int depth, int x, int y, int width, int height) {
        ScreenItem proto;
        (proto = new ScreenItem()).type = 0;
        proto.id = id;
        proto.x = x;
        proto.y = y;
        proto.width = width;
        proto.height = height;
        proto.label = label;
        proto.scale = 1;
        proto.flags = 5;
        proto.paramValues = null;
        proto.flipped = false;
        proto.mirrored = false;
        boolean hidden = false;
        proto.baseX = proto.x;
        proto.baseY = proto.y;
        proto.depth = depth;
        finishSprite(proto);
        sprites[spriteCount] = new ScreenItem();
        // one timestamp per action kind
        sprites[spriteCount].actionTimes = new int[12];
        for (int j = 0; j < 12; j++) sprites[spriteCount].actionTimes[j] = Integer.MIN_VALUE;
        ScreenItem dest = sprites[spriteCount];
        ScreenItem src = proto;
        dest.type = src.type;
        dest.id = src.id;
        dest.slot = src.slot;
        dest.flags = src.flags;
        dest.depth = src.depth;
        dest.x = src.x;
        dest.y = src.y;
        dest.width = src.width;
        dest.height = src.height;
        dest.label = src.label;
        dest.scale = src.scale;
        dest.flipped = src.flipped;
        dest.mirrored = src.mirrored;

        if (src.paramValues == null) dest.paramValues = null;
        else {
            dest.paramValues = new int[src.paramValues.length];
            for (int j = 0; j < src.paramValues.length; j++) dest.paramValues[j] = src.paramValues[j];
        }
        sprites[spriteCount].slot = spriteCount;
        sprites[spriteCount].lastAction = -1;
        sprites[spriteCount].active = true;
        sprites[spriteCount].visible = true;
        sprites[spriteCount].movable = true;
        sprites[spriteCount].order = 0;

        for (int j = spriteCount - 1; j >= 0; j--) actorIds[j + 1] = actorIds[j];
        actorIds[0] = spriteCount;
        sprites[spriteCount].hidden = hidden;
        if (!hidden) {
            int x0 = spriteScreenX(spriteCount);
            int y0 = spriteScreenY(spriteCount);
            int x1 = x0 + proto.width;
            int y1 = y0 + proto.height;
            if (x0 < viewLeft) viewLeft = x0;
            if (y0 < viewTop) viewTop = y0;
            if (x1 > viewRight) viewRight = x1;
            if (y1 > viewBottom) viewBottom = y1;
        }
        int state = spriteCount++;
        updateAction(state, 6, false);
        moveInOrder(0);
    }

    // flag 4 anchors left, 0x10 centers, otherwise measured from the right edge;
    // bits 0x4000000 / 0x8000000 of the argument shift by four bounds widths
    private static int spriteScreenX(int id) {
        int scrW = viewRight - viewLeft;
        int offset = 0;
        if ((id & 0x4000000) != 0) offset = -scrW << 2;
        if ((id & 0x8000000) != 0) offset = scrW << 2;
        id = id & 0xf0ffffff;
        int width = sprites[id].width;
        if ((sprites[id].flags & 4) != 0) return sprites[id].x + offset;
        else if ((sprites[id].flags & 0x10) != 0) return 88 + sprites[id].x - (width >> 1) + offset;
        else return 176 - sprites[id].x + offset;
    }

    // flag 1 anchors top, 0x20 centers, otherwise measured from the bottom edge;
    // bits 0x1000000 / 0x2000000 of the argument shift by four bounds heights
    private static int spriteScreenY(int id) {
        int scrH = viewBottom - viewTop;
        int offset = 0;
        if ((id & 0x1000000) != 0) offset = -scrH << 2;
        if ((id & 0x2000000) != 0) offset = scrH << 2;
        id = id & 0xf0ffffff;
        int height = sprites[id].height;
        if ((sprites[id].flags & 1) != 0) return sprites[id].y + offset;
        else if ((sprites[id].flags & 0x20) != 0) return 110 + sprites[id].y - (height >> 1) + offset;
        else return 220 - sprites[id].y + offset;
    }

    private static void selectSprite(int state) {
        if (state == -1 && !dirtyAll) return;
        if (selectedSprite != state) {
            updateAction(selectedSprite, 5, false);
            selectedSprite = state;
            updateAction(state, 4, false);
        }
        if (state != -1) {
            removeFromOrder(state);
        }
    }

    private static void updateAction(int index, int action, boolean flag) {
        if (suspended || index < 0) return;
        if (!sprites[index].active && action != 7) return;

        actionHandled = true;
        sprites[index].lastAction = action;
        sprites[index].lastTick = currentTime;

        sprites[index].actionTimes[action - 1] = currentTime;

        switch (action) {
            case 1: {
                int sy;
                int found;
                if ((sprites[index].scale & 1) == 0) break;
                sy = sprites[index].id;
                if ((found = findSpriteById(sy)) < -1 || sprites[found].active) {
                    if (sy == 0x10000000) {
                        resetScene();
                        handleEvent(14, 1);
                    } else if (sy == 0x10000001) {
                        resetScene();
                        handleEvent(15, 1);
                    } else if (sy == 0x10000002) {
                        resetScene();
                        handleEvent(13, 1);
                    }
                    if (flagB3) break;
                    switch (sy) {
                        case 0:
                            switch (gameOver2 && selectedRow >= 0 ? menuStack[selectedRow] : 0) {
                                case 20: if (chain > 0) chain--; break;
                                case 21: if (handleMenuNavigation(true, false)) { choiceB = bestScore; showItemCountPopup(); } break;
                                default: handleMenuNavigation(true, false); break;
                            }
                            break;
                        case 1:
                            switch (gameOver2 && selectedRow >= 0 ? menuStack[selectedRow] : 0) {
                                case 20: if (chain < 7) chain++; break;
                                case 21: if (handleMenuNavigation(false, true)) { choiceB = bestScore; showItemCountPopup(); } break;
                                default: handleMenuNavigation(false, true); break;
                            }
                            break;
                        case 2:
                            switch (gameOver2 && selectedRow >= 0 ? menuStack[selectedRow] : 0) {
                                case 19: if (saveData[0] >= costA) { playSound(1, 1, 1); choiceA = costA; pushMenu(20); } break;
                            }
                            break;
                        default:
                            if (sy >= 3 && sy <= 10) {
                                if ((isLevelUnlocked(choiceA, sy - 3 - 1) || sy == 3) && findPendingMessage() == -1) {
                                    chain = sy - 3;
                                    resetScene();
                                    startNewGame(choiceA, chain);
                                }
                            }
                            break;
                    }
                }
                break;
            }
            case 6: return;
            case 9: case 10: break;
            default: return;
        }
    }

}
