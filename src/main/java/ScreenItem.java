// One item of the actor layer of the custom menus (chapters, levels, trophies, high scores).
final class ScreenItem {
    int type;
    int id;
    int x;
    int y;
    int width;
    int height;
    String label;
    int scale;
    int flags;
    int[] paramValues;
    boolean flipped;
    boolean mirrored;
    int baseX;
    int baseY;
    int depth;
    int slot;
    int[] actionTimes;
    int lastAction;
    boolean active = true;
    boolean visible;
    boolean movable;
    int order;
    boolean hidden;
    int lastTick;
    boolean fixed;
    boolean floating;
    boolean dirty;
}
