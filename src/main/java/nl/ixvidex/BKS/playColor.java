/*
 * Side colors WHITE and BLACK, plus NONE, each with a fixed int value from toInt.
 */
package nl.ixvidex.BKS;

public enum playColor {

    WHITE(0),
    BLACK(1),
    NONE(-1);

    private final int value;

    playColor(int value) {
        this.value = value;
    }

    public int toInt() {
        return value;
    }

    /**
     * The result depends only on the argument, never on the receiver: WHITE.opposite(BLACK)
     * returns WHITE, and NONE maps to NONE.
     */
    public playColor opposite(playColor color) {
        switch(color) {
            case WHITE:
                return BLACK;
            case BLACK:
                return WHITE;
            default:
                return NONE;
        }
    }

} // playColor
