/*
 * Declares the Java side of a native game engine. It holds constants for colors, board size,
 * levels and piece letters, plus static native methods whose bodies live in the BKSEngine library,
 * which is loaded when the class initializes. Boards cross the native boundary as int indices, and
 * BKSGetBoardText and BKSGetBoardIndex convert between an index and a text form. The class has no
 * fields, so any game or stored-game state that the methods share is kept on the native side.
 */
package nl.ixvidex.BKS;

public class BKSEngine {

    // public constants
    public final static int PLAY_COLOR = 1; // we play under black
    public final static int WIN_COLOR  = 0; // we win with white (or user)

    // public constants
    public final static int MAX_SQUARES      = 9;
    public final static int MAX_PIECES       = 7;
    public final static int MOVES_TO_WIN     = 2;
    /**
     * Together with MAX_PLAY_LEVEL, this marks an inclusive span of eight play levels, from 1 to
     * 8.
     */
    public final static int MIN_PLAY_LEVEL   = 1;   // lowest play level
    public final static int MAX_PLAY_LEVEL   = 8;   // highest play level
    public final static int MAX_PUZZLE_LEVELS= 3;   // number of puzzle levels
    /**
     * Uppercase letters mark white pieces and lowercase letters mark the matching black pieces; a
     * space marks an empty square.
     */
    public final static char WHITE_QUEEN     = 'D';
    public final static char WHITE_ROOK      = 'T';
    public final static char WHITE_KNIGHT    = 'P';
    public final static char BLACK_QUEEN     = 'd';
    public final static char BLACK_ROOK      = 't';
    public final static char BLACK_KNIGHT    = 'p';
    public final static char EMPTY_SQUARE    = ' ';
    /**
     * White indices run 0 to 2 and black indices run 3 to 5, in the same queen, rook, knight
     * order. Adding 3 to a white index therefore gives the matching black one: WHITE_ROOK_INDEX 1
     * + 3 = BLACK_ROOK_INDEX 4. With the empty square this makes seven values, 0 to 6, the same
     * count as MAX_PIECES.
     */
    public final static int  WHITE_QUEEN_INDEX  = 0;
    public final static int  WHITE_ROOK_INDEX   = 1;
    public final static int  WHITE_KNIGHT_INDEX = 2;
    public final static int  BLACK_QUEEN_INDEX  = 3;
    public final static int  BLACK_ROOK_INDEX   = 4;
    public final static int  BLACK_KNIGHT_INDEX = 5;
    public final static int  EMPTY_SQUARE_INDEX = 6;

    public static native boolean BKSInit();
    public static native int     BKSGetBestMove(int color, int boardIndex, int level);
    public static native int     BKSGetLastState(int color);                                        // gets the last state
    public static native String  BKSGetBoardText(int boardIndex);
    public static native int     BKSGetBoardIndex(String boardText);
    public static native int     BKSChessLetterToIndex(char letter);
    public static native void    BKSResetGame();
    public static native boolean BKSIsDrawBoard(int boardIndex, int color);
    public static native boolean BKSIsWinBoard(int boardIndex, int color);
    public static native boolean BKSIsForcedWinBoard(int boardIndex, int color, int level);
    public static native boolean BKSHasMoveBack(int color);
    public static native int     BKSMoveBack(int color);                             // moves back by one move
    public static native int     BKSGetNumberOfMoves(int color);
    public static native boolean BKSIsWinBoardSquare(int color, char letter);
    public static native void    BKSStoreMove(int color, int boardIndex, int whiteState, int blackState); // Stores the move that has been executed
    public static native int     BKSGetNextBoard(int color, int boardIndex, int from, int to, boolean noRepeat); // the board after moving from one square to another
    public static native int     BKSGetLastPuzzleParameters(int parameter);
    public static native void    BKSStoreGame(int boardIndex, int color, boolean isWon); // Stores the start board of a won or drawn game
    public static native int     BKSGetStoredGameCount(int color, boolean isWon);
    public static native boolean BKSIsStoredGame(int boardIndex, int color, boolean isWon);
    public static native int     BKSGetStoredGame(int color, int slot, boolean isWon);     // gets the requested board
    public static native int     BKSGetNextPuzzle(int puzzleLevel);
    public static native void    BKSResetGameStore(int color);

    public static native boolean BKSIsStartBoard(int board);
    public static native int     BKSGetStartBoard(int color, int level);

    static {
        // This runs on the class's first initialization, such as the first native call. Reading a
        // constant above does not trigger it, because compile-time constants are inlined. If the
        // library is missing, loadLibrary throws UnsatisfiedLinkError, and later uses of the class
        // fail with NoClassDefFoundError.
        System.loadLibrary("BKSEngine");
    }

}
