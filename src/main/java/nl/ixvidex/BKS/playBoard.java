/*
 * Mutable, package-visible holder for the state of one game board, covering color, levels,
 * results, hint and back usage, and drawing rectangles. The constructor sets a neutral starting
 * state: both color states undetermined, no colors chosen, board indices at -1 and the result at
 * backGroundTask.NONE. boardText, myColor and the three level and type fields keep Java defaults,
 * null or 0, until other code sets them.
 */
package nl.ixvidex.BKS;

import android.graphics.Rect;

public class playBoard {
    String boardText;
    playColor myColor;
    int playLevel;
    int puzzleLevel;
    int typeOfPlay;
    boolean playing;
    playState whiteState;
    playState blackState;
    playColor animateColor;
    boolean hintEnabled;
    int currentBoardIndex;
    int startBoardIndex;
    int autoNextBoardIndex;
    playColor winColor;
    int gameResult;
    boolean repeatedWin;
    boolean forcedWin;
    boolean repeatedDraw;
    Rect outline;
    Rect border;
    Rect square[];
    boolean usedHints;
    boolean usedBack;
    int multiplier;

    public playBoard() {
        this.whiteState = playState.STATE_UNDETERMINED;
        this.blackState = playState.STATE_UNDETERMINED;
        this.playing = false;
        this.animateColor = playColor.NONE;
        this.hintEnabled = false;
        // The three board indices start at -1, which lies outside any array range, so they must be
        // assigned before being used as indices.
        this.currentBoardIndex = -1;
        this.startBoardIndex = -1;
        this.autoNextBoardIndex = -1;
        this.winColor = playColor.NONE;
        this.gameResult = backGroundTask.NONE;
        this.repeatedWin = false;
        this.forcedWin = false;
        this.repeatedDraw = false;
        this.outline = new Rect();
        this.border = new Rect();
        // Creates an array of BKSEngine.MAX_SQUARES slots that are all null; no Rect is created
        // per square here, so each slot must be filled before it is read.
        this.square = new Rect[BKSEngine.MAX_SQUARES];
        this.usedHints = false;
        this.usedBack = false;
        this.multiplier = 0;
    }
} // playBoard
