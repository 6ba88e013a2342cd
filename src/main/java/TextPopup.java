// A flying text pop-up (score, combo, messages over the board).
final class TextPopup {
    boolean active;
    int x;
    int y;
    int type;
    int elapsed;
    /**
     * FlipTest reads this field by name through reflection on the first entry of textPopups.
     */
    String text;
}
