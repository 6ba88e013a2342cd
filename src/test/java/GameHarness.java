import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Display;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Test helper: runs the MIDlet in MicroEmulator's headless device in this JVM, presses its keys and reads the
 * game's static state through the MIDlet's own class loader.
 */
final class GameHarness {

    /**
     * Negative key codes sent to keyPressed; SOFT2 is the right soft key, used for No and Back.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;

    private GameHarness() {
    }

    /** Starts the MIDlet (with MicroEmulator's arguments after its class name) and waits until its game thread runs. */
    static void start(String... arguments) {
        String[] command = new String[arguments.length + 1];
        command[0] = "MainMidlet";
        System.arraycopy(arguments, 0, command, 1, arguments.length);
        // Headless.main does not return while the emulator runs, so it gets a daemon thread that
        // does not keep the JVM alive.
        Thread thread = new Thread(() -> Headless.main(command));
        thread.setDaemon(true);
        thread.start();
        // Waits for the MIDlet, its GameScreen class and gameActive, so later reads of static
        // fields do not fail.
        waitFor("the game thread", () -> MIDletBridge.getCurrentMIDlet() != null
                && MIDletBridge.getCurrentMIDlet().getClass().getName().equals("MainMidlet")
                && game() != null && bool("gameActive"));
    }

    /** True once the MIDlet has ended and the emulator went back to its launcher. */
    static boolean ended() {
        // After the MIDlet ends the current MIDlet is the emulator's launcher, not MainMidlet.
        return !MIDletBridge.getCurrentMIDlet().getClass().getName().equals("MainMidlet");
    }

    /** Closes the MIDlet as the phone does and launches it again; the record stores stay. */
    static void restart() throws Exception {
        MIDletBridge.getMIDletAccess().destroyApp(true);
        Field instance = Common.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Common common = (Common) instance.get(null);
        Thread thread = new Thread(() -> common.initMIDlet(true));
        thread.setDaemon(true);
        thread.start();
        // The relaunch loads GameScreen again through a new class loader, so a different Class
        // tells the new game from the old.
        Class<?> old = game();
        waitFor("the restarted game thread", () -> game() != old && game() != null && bool("gameActive"));
    }

    /** Answers the sound question with No and leaves the splash: the main menu is up. */
    static void toMainMenu() {
        // SOFT2 answers No to the sound question before the splash is left.
        waitFor("the sound question", () -> bool("confirmDialogOpen"));
        pressUntil("the splash", SOFT2, () -> bool("firstRun") && bool("splashDone"));
        pressUntil("the main menu", FIRE, () -> !bool("firstRun") && menu() == 0);
    }

    static Class<?> game() {
        try {
            // Loaded through the current MIDlet's loader so the statics of the running launch are
            // read; null before it is loaded.
            return MIDletBridge.getCurrentMIDlet().getClass().getClassLoader().loadClass("GameScreen");
        } catch (Exception e) {
            return null;
        }
    }

    static Object get(String name) {
        try {
            // All game state is static, hence the null receiver.
            Field field = game().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (Exception e) {
            throw new IllegalStateException(name, e);
        }
    }

    static void set(String name, Object value) {
        try {
            Field field = game().getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (Exception e) {
            throw new IllegalStateException(name, e);
        }
    }

    static int integer(String name) {
        // Going through Number lets byte, short, int and long fields be read alike.
        return ((Number) get(name)).intValue();
    }

    static boolean bool(String name) {
        return (Boolean) get(name);
    }

    /** Calls one of the game's own methods. */
    static Object call(String name, Object... args) {
        try {
            // The first method whose name and parameter count match is invoked as a static method;
            // overloads with the same count are not told apart.
            for (Method method : game().getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                    method.setAccessible(true);
                    return method.invoke(null, args);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(name, e);
        }
        throw new IllegalStateException("no method " + name);
    }

    /** The menu on top of the menu stack, or -1. */
    static int menu() {
        int depth = integer("menuDepth");
        // -1 when the menus are inactive or the stack is empty (depth below 0).
        return bool("menuActive") && depth >= 0 ? ((int[]) get("menuStack"))[depth] : -1;
    }

    /** The action id of the focused row of a list menu. */
    static int focusedAction() {
        return ((int[]) get("menuItemIds"))[focus()];
    }

    /** The focused row; painting moves it for a while to measure the rows, so it is read between paints. */
    static int focus() {
        while (true) {
            int row = integer("currentRow");
            // currentRow is read between two paintDone checks, so a paint that starts or ends in
            // between is noticed and the read is retried.
            if (bool("paintDone") && integer("currentRow") == row && bool("paintDone")) {
                return row;
            }
            Thread.yield();
        }
    }

    static String string(int id) {
        return ((String[]) get("strings"))[id];
    }

    static byte[] record(String name) {
        return (byte[]) call("readRecord", name);
    }

    /** Presses and releases each key, and waits until the game thread has taken them. */
    static void press(int... codes) {
        for (int code : codes) {
            System.out.println("key " + code + " in menu " + menu() + (bool("inGame") ? ", game state "
                    + integer("gamePhase") : "") + ", focus " + focus());
            DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
            display.keyPressed(code);
            // sent at once, a release that comes while the game empties its queue can leave the press in it twice
            awaitKey(code);
            display.keyReleased(code);
            awaitKey(code);
        }
    }

    /** Waits until the event thread has handed the key to the game and the game thread has taken it. */
    private static void awaitKey(int code) {
        CountDownLatch handed = new CountDownLatch(1);
        // callSerially runs after events already queued on the event thread, so the latch opening
        // means the key was handed over; an empty keyQueueLength means the game thread took it.
        Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(handed::countDown);
        waitFor("the key " + code, () -> ended() || handed.getCount() == 0 && integer("keyQueueLength") == 0);
    }

    /**
     * Presses the key until the condition holds: the game takes keys from its queue without a lock, so a key
     * pressed while it empties the queue can be lost (as on the phone).
     */
    static void pressUntil(String what, int code, Condition condition) {
        // At most 4 presses, each followed by a 1.5 s wait, then a last 30 s wait without
        // pressing, so a late key is not followed by an extra one.
        for (int attempt = 0; attempt < 4; attempt++) {
            press(code);
            try {
                waitFor(what, 1500, condition);
                return;
            } catch (AssertionError e) {
                // a slow game thread handles the key in the frame that took it: wait for that frame to end
                frames();
                if (holds(condition)) {
                    return;
                }
            }
        }
        waitFor(what, condition);
    }

    /** Waits until the game thread has finished the frame in progress and one more. */
    static void frames() {
        // Two changes of currentTime are awaited because the first may only end the frame already
        // in progress; each is capped at 2 s so a paused game does not hang the test.
        for (int n = 0; n < 2; n++) {
            int time = integer("currentTime");
            long end = System.currentTimeMillis() + 2000;
            while (integer("currentTime") == time && System.currentTimeMillis() < end) {
                Thread.yield();
            }
        }
    }

    /** Moves the focus of the current list menu to the row of the given action and opens it. */
    static void choose(int action) {
        // At most 20 DOWN presses; an action not reached by then fails with the menu's rows and
        // focus.
        for (int n = 0; n < 20 && focusedAction() != action; n++) {
            press(DOWN);
        }
        if (focusedAction() != action) {
            throw new AssertionError("no row for action " + action + " in menu " + menu() + ": rows "
                    + java.util.Arrays.toString((int[]) get("menuItemIds")) + " of " + integer("endRow")
                    + ", focus " + focus() + ", confirm " + bool("confirmDialogOpen"));
        }
        int menu = menu();
        int depth = integer("menuDepth");
        // Cloned because an action may change this array in place; the change then counts as the
        // key being taken.
        byte[] options = ((byte[]) get("options")).clone();
        // Actions differ in their effect, so any change of menu, depth, dialog, game, exit or
        // options counts as taken.
        pressUntil("action " + action, FIRE, () -> ended() || menu() != menu || integer("menuDepth") != depth
                || bool("confirmDialogOpen") || bool("inGame") || bool("leavingMenus")
                || !java.util.Arrays.equals(options, (byte[]) get("options")));
    }

    /** The cell under the cursor. */
    static int cursor() {
        // The board is 7 columns wide; 56 cells give 8 rows, row 7 at the bottom.
        return integer("cursorRow") * 7 + integer("cursorColumn");
    }

    static Object cell(int index) {
        return ((Object[]) get("cells"))[index];
    }

    static int cellInt(int index, String member) {
        try {
            Field field = cell(index).getClass().getDeclaredField(member);
            field.setAccessible(true);
            return ((Number) field.get(cell(index))).intValue();
        } catch (Exception e) {
            throw new IllegalStateException(member, e);
        }
    }

    /** Plants a value in a cell of the board, where a board the keys cannot deal is needed. */
    static void setCell(int index, String member, int value) {
        try {
            Field field = cell(index).getClass().getDeclaredField(member);
            field.setAccessible(true);
            field.setInt(cell(index), value);
        } catch (Exception e) {
            throw new IllegalStateException(member, e);
        }
    }

    /** Moves the cursor with the arrow keys: down to the bottom row, across, then up to the target row. */
    static void moveCursorTo(int target) {
        for (int n = 0; n < 40 && cursor() != target; n++) {
            boolean flipped = bool("flipped");
            int row = cursor() / 7;
            // The cursor goes to row 7 before crossing; when flipped the board is upside down, so
            // UP moves it down.
            if (row != 7 && cursor() % 7 != target % 7) {
                press(flipped ? UP : DOWN);
            } else if (cursor() % 7 != target % 7) {
                press(cursor() % 7 < target % 7 ? RIGHT : LEFT);
            } else {
                press(row < target / 7 ? (flipped ? UP : DOWN) : (flipped ? DOWN : UP));
            }
        }
    }

    /** A face-down piece of the kind (any kind when 0) other than the given cell, or -1. */
    static int faceDown(int kind, int other) {
        // State 33 is a face-down piece. With kind 0 only a cell with a face-down partner of its
        // kind is returned; with a kind given, any face-down cell of that kind is.
        for (int first = 0; first < 56; first++) {
            for (int second = 0; second < 56; second++) {
                if (first != other && second != first && second != other
                        && cellInt(first, "state") == 33 && cellInt(second, "state") == 33
                        && cellInt(first, "kind") == cellInt(second, "kind")
                        && (kind == 0 || cellInt(first, "kind") == kind)) {
                    return first;
                }
                if (kind != 0 && first != other && cellInt(first, "state") == 33 && cellInt(first, "kind") == kind) {
                    return first;
                }
            }
        }
        return -1;
    }

    /** Moves to a face-down piece of the kind and turns it; returns its kind, or -1 when there is none. */
    static int turn(int kind, int other) {
        // The board can move between choosing the target and reaching it, so up to 5 targets are
        // tried.
        for (int attempt = 0; attempt < 5; attempt++) {
            int target = faceDown(kind, other);
            if (target == -1) {
                return -1;
            }
            int targetKind = cellInt(target, "kind");
            moveCursorTo(target);
            // a new row may have pushed the board up meanwhile
            if (cellInt(cursor(), "state") == 33 && cellInt(cursor(), "kind") == targetKind) {
                // or right after the pick: then the target index holds another piece
                int filled = filledCells();
                // If a new row shifted the board right after the pick, the target index holds
                // another piece, so a change in the piece count also counts.
                pressUntil("a piece turned", FIRE, () -> cellInt(target, "state") != 33 || filledCells() != filled);
                return targetKind;
            }
        }
        return -1;
    }

    /** Turns two face-down pieces of one kind; returns false when there is no such pair. */
    static boolean turnPair() {
        int kind = turn(0, -1);
        int first = cursor();
        // The second piece must be the same kind on a different cell than the first.
        return kind != -1 && turn(kind, first) != -1;
    }

    /** Plays the level in progress until its pairs are matched. */
    static void winLevel() {
        waitFor("play", () -> integer("gamePhase") == 5);
        while (integer("gamePhase") == 5 && integer("pairsLeft") > 0) {
            int left = integer("pairsLeft");
            if (!turnPair()) {
                throw new AssertionError("no pair on the board");
            }
            // Waits for the match or a change of phase, so the next pair is not chosen while the
            // last one is still resolving.
            waitFor("the match", () -> integer("pairsLeft") < left || integer("gamePhase") != 5);
        }
    }

    /** Closes the in-game messages with OK until the game reaches the given state. */
    static void closeMessagesUntil(int state) {
        closeMessages("state " + state, () -> integer("gamePhase") == state);
    }

    private static void closeMessages(String what, Condition reached) {
        waitFor(what, 60000, () -> {
            if (reached.holds()) {
                return true;
            }
            // FIRE is sent only once the overlay has finished opening.
            if (bool("showOverlay") && !bool("popupOpening")) {
                press(FIRE);
            }
            return false;
        });
    }

    /** Main menu -> Adventure -> chapter 1's level grid, its message closed. */
    static void toLevelGrid() {
        choose(0);
        // animPhase 2 is the carousel at rest; FIRE is pressed only then.
        waitFor("the chapter carousel", () -> menu() == 19 && integer("animPhase") == 2);
        pressUntil("the level grid", FIRE, () -> menu() == 20);
        while ((Integer) call("findPendingMessage") != -1) {
            press(FIRE);
        }
    }

    /** Pieces on the board. */
    static int filledCells() {
        int count = 0;
        for (int index = 0; index < 56; index++) {
            if (cellInt(index, "state") != 1) {
                count++;
            }
        }
        return count;
    }

    /** Stands in for an adventure that reached chapter 4: the arcade modes 2..4 open on the main menu. */
    static void openArcadeModes() {
        ((byte[]) get("saveData"))[13] = 3;
        choose(1);
        pressUntil("the main menu", SOFT2, () -> menu() == 0);
    }

    /** Starts the arcade mode (1..4) from the main menu. */
    static void startArcade(int mode) {
        choose(1);
        waitFor("the arcade list", () -> menu() == 17);
        choose(30 + mode);
        waitFor("the game", () -> bool("inGame"));
    }

    /** Closes the in-game messages before the given message item, which is then on screen. */
    static void closeMessagesUntilItem(int item) {
        closeMessages("message " + item, () -> integer("shownMessageId") == item);
    }

    /** Main menu -> Extras -> the page of the action (one of the carousel menus), settled. */
    static void openExtra(int action, int menu) {
        choose(2);
        waitFor("the extras", () -> menu() == 18);
        choose(action);
        waitFor("menu " + menu, () -> menu() == menu && integer("animPhase") == 2 && integer("animState") == 2);
    }

    /** Closes the messages and the name entry until the game is left for the menus. */
    static void closeGame() {
        waitFor("the menus", 90000, () -> {
            // FIRE confirms the name entry as well as closing the messages.
            if (bool("textInputMode")) {
                press(FIRE);
            } else if (bool("inGame") && bool("showOverlay") && !bool("popupOpening")) {
                press(FIRE);
            }
            return !bool("inGame") && !bool("textInputMode");
        });
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    private static boolean holds(Condition condition) {
        try {
            return condition.holds();
        } catch (Exception e) {
            return false;
        }
    }

    static void waitFor(String what, Condition condition) {
        waitFor(what, 30000, condition);
    }

    static void waitFor(String what, long millis, Condition condition) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (holds(condition)) {
                if (!ended()) {
                    // Two more frames run before returning so the game has settled on the new
                    // state.
                    frames();
                }
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
        // Before failing, the stack of each thread running GameScreen code is printed.
        for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            String trace = java.util.Arrays.toString(thread.getValue());
            if (trace.contains("GameScreen")) {
                System.out.println("stuck: " + thread.getKey() + " " + trace.replace(", ", "\n  "));
                System.out.println("paused " + get("paused"));
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }
}
