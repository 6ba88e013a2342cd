// A flying text pop-up (score, combo, messages over the board).
final class Effect2 {
    boolean active;
    int x;
    int y;
    int type;
    int elapsed;
    String text;
}
