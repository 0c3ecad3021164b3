/*
 * Game outcome states, each with a fixed int code, which can be converted to that int and back.
 */
package nl.ixvidex.BKS;

public enum playState {

    STATE_WIN(0),
    STATE_LOSS(1),
    STATE_DRAW(2),
    STATE_UNDETERMINED(3),
    STATE_LOOP(4),
    STATE_ERROR(5);

    private final int value;
    playState(int value) {
        this.value = value;
    }

    public int toInt() {
        return value;
    }

    /**
     * Inverse of toInt for codes 0 to 4; any other int, including 5, negatives and large values,
     * gives STATE_ERROR, so STATE_ERROR still round-trips through its own code of 5.
     */
    public static playState intToPlayState(int i) {
        switch(i) {
            case 0:
                return STATE_WIN;
            case 1:
                return STATE_LOSS;
            case 2:
                return STATE_DRAW;
            case 3:
                return STATE_UNDETERMINED;
            case 4:
                return STATE_LOOP;
            default:
                return STATE_ERROR;
        }
    }

}
