/*
 * Plain holder for one puzzle; the constructor only sets finished to false.
 */
package nl.ixvidex.BKS;

public class puzzle {
    int movesToWin;
    playColor colorToPlay;
    playColor colorToWin;
    int boardIndex;
    boolean finished;

    public puzzle() {
       finished = false;
    } // puzzle
}
