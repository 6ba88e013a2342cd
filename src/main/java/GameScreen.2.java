import com.nokia.mid.ui.DeviceControl;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.ToneControl;
import javax.microedition.rms.RecordStore;

public final class GameScreen extends GameCanvas implements Runnable
{
    private static int[] buffer;
    private static int frameTick;
    private static int frameCount;
    private static byte[] chunkTrns = "tRNS".getBytes();
    private static byte[] chunkIend = "IEND".getBytes();
    private static byte[] chunkIdat = "IDAT".getBytes();
    private static short[][] shortMatrix;
    private static boolean isLoading = false;
    private static byte[] chunkBuffer = new byte[4096];
    private static byte[] backBufferData = new byte[48923];
    private static int frameCounter;
    private static byte[] mapData = new byte[48923];
    private static Image[] tileImages = new Image[752];
    private static int soundStartTime = 0;
    private static int soundPriority = 0;
    private static int soundDuration = 0;
    private static int frameCounter2 = 1;
    private static boolean[] flags;
    private static int currentSoundId;
    private static byte[][] soundData;
    private static Player player;
    private static boolean soundActive = false;
    private static Font fontSmall = Font.getFont(64, 1, 8);
    private static Font fontMedium = Font.getFont(64, 1, 0);
    private static Font fontLarge = Font.getFont(64, 1, 16);
    private static Font defaultFont = Font.getFont(0, 0, 8);
    private static int selectedIndex = -1;
    private static int hoverIndex2 = -1;
    private static Graphics currentGraphics = null;
    private static int clipX;
    private static int clipY;
    private static int clipWidth;
    private static int clipHeight;
    private static int fadeLevel;
    private static int currentTime;
    private static int currentTime2;
    private static int frameDelta;
    private static boolean flag3;
    private static int toggleTime;
    private static boolean timingFlag;
    private static int elapsed;
    private static int previousTime;
    private static int sampleCount;
    private static int averageDelta;
    private static int startTime;
    private static int[] sampleTimes = new int[4];
    private static byte[] options;
    private static byte[] dataBytes;
    private static short[] shortTable;
    private static int[] intTable;
    private static boolean gameActive;
    private static boolean hasBoardChanged;
    private static DataInputStream resourceStream;
    private static String[] strings = new String[181];
    private static int[] itemCounts = new int[20];
    private static boolean[] keyHeld = new boolean[111];
    private static boolean[] actionFlags = new boolean[20];
    private static int pendingAction = 0;
    private static boolean idleFlag;
    private static Image backBuffer;
    private static Graphics backGraphics;
    private static Graphics backBuffer2;
    private static boolean touchActive = false;
    private static boolean showTutorial;
    private static boolean muted;
    private static boolean inGame;
    public static boolean paused;
    private static boolean backColor;
    private static GameScreen instance;
    private static int lastInputTime;
    private static Object inputLock = new Object();
    private static boolean introPlaying;
    private static boolean introFinished;
    private static boolean sfxReady;
    private static int repeatGuard;
    private static int repeatCount;
    private static int repeatNext;
    private static boolean actionHandled;
    private static int spriteCount;
    private static Sprite[] actors;
    private static int selectedSprite;
    private static boolean suspended;
    private static boolean inMenu;
    private static int animDelay;
    private static String currentLevelName;
    private static boolean busy2;
    private static int fontSize;
    private static int lastCharKey;
    private static int lastCharTime;
    private static int charCycleIndex;
    private static byte[] charStarts;
    private static byte[] charTable;
    private static boolean exitRequested;
    private static int continueSlot;
    private static boolean flag2;
    private static int lastTickTime;
    private static int animPhase2;

    private static void playSound(int soundId, int priority, int loops) {
        byte kind = dataBytes[soundId + 2334];
        if (options[0] != 0 && kind != 0) {
            if (priority < soundPriority && (frameCounter2 <= 0 || currentTime < soundStartTime + frameCounter2 * soundDuration)) {
                return;
            }
            stopSound();
            short resource = shortTable[soundId + 1600];
            switch (kind) {
                case 1:
                    playSoundResource(resource, "audio/midi", loops);
                    break;
                case 3:
                    playSoundResource(resource, "audio/x-wav", loops);
                    break;
                case 4:
                    playSoundResource(resource, "audio/amr", loops);
                    break;
                case 9:
                    playSoundResource(resource, "audio/mpeg", loops);
                    break;
                case 11:
                    short tone = resource;
                    stopSound();
                    try {
                        player = Manager.createPlayer("device://tone");
                        player.realize();
                        ToneControl control = (ToneControl) player.getControl("ToneControl");
                        control.setSequence(soundData[tone]);
                        setVolume(options[2]);
                        player.start();
                    } catch (Exception e) {
                    }
                    break;
            }
            currentSoundId = soundId;
            soundStartTime = currentTime;
            soundPriority = priority;
            soundDuration = intTable[soundId + 25];
            frameCounter2 = loops;
        }
    }

    private static void stopSoundById(int id) {
        if (id == currentSoundId) {
            stopSound();
        }
    }

    private static void stopSound() {
        soundStartTime = 0;
        soundPriority = 0;
        soundDuration = 0;
        if (currentSoundId != -1 && soundActive) {
            try {
                player.stop();
                player.close();
            } catch (Exception e) {
            }
            player = null;
            currentSoundId = -1;
        }
    }

    private static int anchorOffsetX(int anchor, int width) {
        if ((anchor & 1) != 0) {
            return width >> 1;
        } else {
            return (anchor & 8) != 0 ? width : 0;
        }
    }

    private static int anchorOffsetY(int anchor, int height) {
        if ((anchor & 2) != 0) {
            return height >> 1;
        } else {
            return (anchor & 32) != 0 ? height : 0;
        }
    }

    private static void drawAnchoredText(int style, String text, int x, int y, int anchor) {
        if (text == null) {
            text = "";
        }
        if ((style & 127) >= 3) {
            x -= anchorOffsetX(anchor, measureText(style, text));
            y -= anchorOffsetY(anchor, getFontHeight(style));
        }
        Graphics target = backBuffer2;
        int styleIndex = style & 127;
        Graphics graphics = target;
        int fontStyle = styleIndex & 0x7f;
        if (currentGraphics != graphics || hoverIndex2 != fadeLevel || selectedIndex != fontStyle) {
            currentGraphics = graphics;
            hoverIndex2 = fadeLevel;
            selectedIndex = fontStyle;
            graphics.setFont(getFontForStyle(fontStyle));
        }

        if ((style & 127) >= 3) {
            // Styles from 3 up are bitmap fonts drawn glyph by glyph
            int baseY = y;
            int baseX = x;
            String line = text;
            int styleId = style & 127;
            for (int n = 0; n < line.length(); n++) {
                int ch = indexOfChar(styleId, line.charAt(n));
                int glyph = shortTable[1912 + (shortTable[1908 + (styleId - 3)] + ch)];
                if (glyph > 0) {
                    drawImage(glyph - 1, baseX + dataBytes[777 + (shortTable[41 + (styleId - 3)] + ch)],
                            baseY + dataBytes[1554 + (shortTable[45 + (styleId - 3)] + ch)], 20, 0);
                }
                baseX += dataBytes[shortTable[37 + (styleId - 3)] + ch];
            }
        } else {
            backBuffer2.drawString(text, x, y, anchor);
        }
    }

    private static int measureText(int style, String text) {
        if ((style & 127) >= 3) {
            String line = text;
            int styleId = style & 127;
            int width = 0;
            for (int n = 0; n < line.length(); n++) {
                int ch = indexOfChar(styleId, line.charAt(n));
                width += dataBytes[shortTable[37 + (styleId - 3)] + ch];
            }
            return width;
        } else {
            Font font = getFontForStyle(style);
            return font.stringWidth(text);
        }
    }

    private static Font getFontForStyle(int style) {
        int styleId;
        switch (styleId = style & 127) {
            case 0:
                return fontSmall;
            case 1:
                return fontMedium;
            case 2:
                return fontLarge;
            case 16:
                return defaultFont;
            default:
                return null;
        }
    }

    private static int getFontHeight(int style) {
        int styleId;
        if ((styleId = style & 127) >= 3) {
            return dataBytes[2331 + (styleId - 3)];
        } else {
            switch (styleId) {
                case 0:
                    return fontSmall.getHeight();
                case 1:
                    return fontMedium.getHeight();
                case 2:
                    return fontLarge.getHeight();
                case 16:
                    return defaultFont.getHeight();
                default:
                    return -1;
            }
        }
    }

    private static void setClipRect(int x, int y, int w, int h) {
        clipX = x;
        clipY = y;
        clipWidth = w;
        clipHeight = h;
        backBuffer2.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    private static void resetTiming() {
        fadeLevel = 0;
        sampleCount = 0;
        frameDelta = 0;
        currentTime2 = 0;
        timingFlag = false;
        currentTime = (int) System.currentTimeMillis() - startTime;

        for (int n = 0; n < 4; n++) {
            sampleTimes[n] = 0;
        }

        flag3 = true;
        toggleTime = 0;
    }

    private static void updateTiming() {
        fadeLevel++;
        previousTime = currentTime;
        elapsed = (int) System.currentTimeMillis() - startTime;
        int jump = elapsed - previousTime;

        for (int n = 0; n < 4 - 1; n++) {
            sampleTimes[n] = sampleTimes[n + 1];
        }

        sampleTimes[4 - 1] = elapsed;
        if (sampleCount < 4) {
            sampleCount++;
        }

        if (sampleCount > 1) {
            averageDelta = (elapsed - sampleTimes[4 - sampleCount]) / (sampleCount - 1);
        } else {
            averageDelta = 0;
        }

        // Advance by the average step, then pull a quarter of the way toward the real time
        frameDelta = currentTime;
        currentTime = currentTime + averageDelta;
        currentTime = currentTime + (elapsed - currentTime >> 2);
        frameDelta = currentTime - frameDelta;
        if (jump < -1000 || jump > 1000) {
            frameDelta = 10;
        }

        if (frameDelta < 0) {
            frameDelta = 0;
        }

        if (inGame) {
            currentTime2 += frameDelta;
        }

        if (currentTime - toggleTime > 300) {
            flag3 = !flag3;
            toggleTime = currentTime;
        }
    }

    private static void writeOptions() {
        writeRecord("ropt", options);
    }

    private static void tickIfActive(int a, int b) {
        if (!gameActive) {
            return;
        }

        updateTiming();
        if (currentTime - lastTickTime > 500) {
            updateFrame();
            lastTickTime = currentTime;
            animPhase2++;
        }
    }

    public final void hideNotify() {
        if (introPlaying && !introFinished) {
            instance.keyPressed(shortTable[19] - 50);
        }

        stopSound();
        if (inGame) {
            resetToMenu();
        }

        paused = true;
    }

    public final void showNotify() {
        if (hasBoardChanged) {
            if (!muted && (inGame || !muted)) {
                playSound(4, 200, 0);
            } else {
                stopSound();
                flag2 = true;
            }
        }

        clearKeyHeld();
        backColor = true;
        if (introPlaying && !introFinished) {
            instance.keyPressed(shortTable[19] - 50);
        }

        paused = false;
    }

    private static byte[] readRecord(String name) {
        RecordStore store = null;
        byte[] data = null;

        try {
            store = RecordStore.openRecordStore(name, false);
            data = store.getRecord(1);
        } catch (Exception e) {
        }

        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception e) {
        }

        return data;
    }

    private static boolean writeRecord(String name, byte[] data) {
        RecordStore store = null;
        boolean ok = true;

        try {
            store = RecordStore.openRecordStore(name, true);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            stream.write(data, 0, data.length);
            byte[] bytes = stream.toByteArray();
            if (store.getNumRecords() == 0) {
                store.addRecord(bytes, 0, bytes.length);
            } else {
                store.setRecord(1, bytes, 0, bytes.length);
            }
        } catch (Exception e) {
            ok = false;
        }

        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception e) {
        }

        return ok;
    }

    private static void deleteRecordStore(String name) {
        try {
            RecordStore.deleteRecordStore(name);
        } catch (Exception e) {
        }
    }

    private static void closeResourceStream() {
        if (resourceStream != null) {
            try {
                resourceStream.close();
            } catch (Exception e) {
            }

            resourceStream = null;
        }
    }

    private static void openResource(String path, long length) {
        try {
            tickIfActive(4, (int) length);
            closeResourceStream();
            DataInputStream stream = new DataInputStream(instance.getClass()
                    .getResourceAsStream("/" + path));

            while (length > 0L) {
                length -= stream.skip(length);
            }

            resourceStream = stream;
        } catch (Exception e) {
        }
    }

    private static void readResourceBytes(int offset, int count, byte[] dest) throws IOException {
        while (count > 0) {
            int read = resourceStream.read(dest, offset, count);
            offset += read;
            count -= read;
        }
    }

    private static byte[] readChunk(int id, int offset, int length, byte[] unused) {
        byte[] bytes = new byte[length];
        try {
            openResource("b" + id, offset);
            readResourceBytes(0, length, bytes);
            closeResourceStream();
        } catch (Exception e) {
        }

        return bytes;
    }

    private static int[] readIntChunk(int id, int offset, int length, int[] unused) {
        int[] values = new int[length >> 2];
        byte[] bytes = readChunk(0, offset, length, (byte[]) null);

        for (int n = 0; n < length; n += 4) {
            values[n >> 2] = ((bytes[n] & 255) << 24) + ((bytes[n + 1] & 255) << 16)
                    + ((bytes[n + 2] & 255) << 8) + (bytes[n + 3] & 255);
        }

        return values;
    }

    private static void vibrate(int duration) {
        if (options[1] != 0) {
            try {
                DeviceControl.stopVibra();
                DeviceControl.startVibra(50, duration);
            } catch (Exception e) {
            }
        }
    }

    private static void loadStrings(int index) {
        if (strings[shortTable[index + 830]] != null) {
            return;
        }

        try {
            openResource("l", intTable[0]);

            for (int n = 0; n < 181; n++) {
                strings[n] = resourceStream.readUTF();
            }

            closeResourceStream();
        } catch (Exception e) {
        }
    }

    private static String replacePlaceholder(String text, String value, int index) {
        String token = "%" + index;
        int at;
        if ((at = text.indexOf(token)) == -1) {
            return text;
        }

        String result = text.substring(0, at) + value + text.substring(at + token.length(), text.length());
        return result;
    }

    private static String replacePlaceholders(String text, String[] values) {
        for (int n = 0; n < values.length; n++) {
            text = replacePlaceholder(text, values[n], n + 1);
        }

        return text;
    }

    private static void clearKeyHeld() {
        pendingAction = 0;

        for (int n = 0; n < 111; n++) {
            keyHeld[n] = false;
        }
    }

    public final void keyPressed(int key) {
        lastInputTime = (int) System.currentTimeMillis();
        boolean tooHigh;
        boolean tooLow;
        synchronized (inputLock) {
            inputLock.notifyAll();
            tooHigh = key + 50 >= 111;
            tooLow = key < -50;
        }

        if (tooHigh | tooLow) {
            return;
        } else {
            idleFlag = true;
            if (pendingAction >= 19) {
                clearKeyHeld();
            }

            key += 50;
            itemCounts[pendingAction] = key;
            actionFlags[pendingAction] = true;
            pendingAction++;
        }
    }

    public final void keyReleased(int key) {
        if (key + 50 >= 111 | key < -50) {
            return;
        } else {
            idleFlag = true;
            if (pendingAction >= 19) {
                clearKeyHeld();
            }

            key += 50;
            itemCounts[pendingAction] = key;
            actionFlags[pendingAction] = false;
            pendingAction++;
        }
    }

    private static void processKeyQueue() {
        for (int n = 0; n < pendingAction; n++) {
            int code = itemCounts[n];
            if (actionFlags[n]) {
                keyHeld[code] = true;
                if (busy2) {
                    // Text entry: digit keys cycle through their letters
                    int k = code;
                    if (keyMatches(k, 46)) {
                        lastCharKey = -1;
                    } else {
                        int offset;
                        int digit;
                        if ((digit = (offset = k - 98) >= 0 && offset <= 9 ? offset : -1) != -1) {
                            if (lastCharKey == digit && currentTime - lastCharTime < 1000) {
                                if (++charCycleIndex == charStarts[digit + 1] - charStarts[digit]) {
                                    charCycleIndex = 0;
                                }

                                if (currentLevelName.length() > 0) {
                                    currentLevelName = currentLevelName.substring(0, currentLevelName.length() - 1);
                                }

                                currentLevelName = currentLevelName + (char) charTable[charStarts[digit] + charCycleIndex];
                            } else if (lastCharKey != digit || currentTime - lastCharTime >= 1000) {
                                charCycleIndex = 0;
                                if (currentLevelName.length() == fontSize) {
                                    currentLevelName = currentLevelName.substring(0, currentLevelName.length() - 1);
                                }

                                currentLevelName = currentLevelName + (char) charTable[charStarts[digit] + charCycleIndex];
                            }

                            lastCharTime = currentTime;
                            lastCharKey = digit;
                        } else if (keyMatches(k, 196627)) {
                            exitRequested = true;
                        } else if (keyMatches(k, 131107)) {
                            if (currentLevelName.length() > 0) {
                                currentLevelName = currentLevelName.substring(0, currentLevelName.length() - 1);
                                charCycleIndex = 0;
                                flag3 = true;
                            }

                            lastCharTime = currentTime;
                            lastCharKey = -1;
                        }
                    }
                } else {
                    if (animDelay != 0) {
                        if (animDelay == 0) {
                            continue;
                        }

                        int k = code;
                        boolean consumed;
                        if ((animDelay & 1) == 1) {
                            if (keyMatches(k, 131087)) {
                                moveCursor(4);
                                consumed = true;
                            } else if (keyMatches(k, 131089)) {
                                moveCursor(2);
                                consumed = true;
                            } else {
                                consumed = false;
                            }
                        } else {
                            consumed = false;
                        }

                        if (consumed) {
                            continue;
                        }
                    }

                    actionHandled = false;
                    int k = code;
                    if (!inMenu) {
                        repeatGuard = k;
                        repeatCount = 0;
                        repeatNext = currentTime;
                        beginKeyAction(k);
                    }

                    if (!actionHandled) {
                        if (!inGame) {
                            handleKey(code);
                        } else {
                            if (keyMatches(code, 131085) && continueSlot != 55) {
                                flag2 = true;
                                stopSound();
                                resetToMenu();
                            } else if (keyMatches(k, 131085)) {
                                handleKey2(10);
                            } else if (keyMatches(k, 131076)) {
                                handleKey2(2);
                            } else if (keyMatches(k, 131072)) {
                                handleKey2(4);
                            } else if (keyMatches(k, 131078)) {
                                handleKey2(3);
                            } else if (keyMatches(k, 131074)) {
                                handleKey2(5);
                            } else if (keyMatches(k, 131083)) {
                                handleKey2(6);
                            } else if (keyMatches(k, 44)) {
                                handleKey2(9);
                            }
                        }
                    }
                }
            } else if (keyHeld[code]) {
                keyHeld[code] = false;
                if (!busy2) {
                    actionHandled = false;
                    int k = code;
                    if (!inMenu && (!suspended && spriteCount > 0)) {
                        if (sfxReady && selectedSprite != -1) {
                            if (keyMatches(k, 196616)) {
                                applySpriteCommand(selectedSprite, 0, 1);
                            } else if (selectedSprite != -1 && actors[selectedSprite].type == 1) {
                                if (keyMatches(k, 131076)) {
                                    applySpriteCommand(selectedSprite, 1, 1);
                                } else if (keyMatches(k, 131078)) {
                                    applySpriteCommand(selectedSprite, 2, 1);
                                }
                            }
                        }
                    }
                }
            }
        }

        pendingAction = 0;
    }

    // Codes from 65536 up name a list in shortTable: count in the high half, offset in the low half
    private static boolean isKeyHeld(int code) {
        if (code < 65536) {
            if (code < 111) {
                return keyHeld[code];
            }
        } else {
            for (int n = 0; n < code >> 16; n++) {
                int entry;
                if ((entry = shortTable[(code & '\uffff') + n]) < 111 && keyHeld[entry]) {
                    return true;
                }
            }
        }

        return false;
    }

    private static boolean keyMatches(int code, int mask) {
        if (mask < 65536) {
            return code == mask;
        } else {
            for (int n = 0; n < mask >> 16; n++) {
                if (shortTable[(mask & '\uffff') + n] == code) {
                    return true;
                }
            }

            return false;
        }
    }

    private void requestRepaint() {
        if (backBuffer == null || backGraphics == null) {
            backGraphics = (backBuffer = Image.createImage(176, 220)).getGraphics();
        }

        showTutorial = false;
        touchActive = true;
        repaint();
        serviceRepaints();
    }

}
