/*
 * Tests the static BKSEngine API directly, with no Android parts: board texts and indexes, move
 * rules, wins and draws, repetition, start boards, the move history with take-back, stored games
 * and the search. Each test begins with BKSInit, which clears the history and the stored games, so
 * one test does not see another's records. Positions are built from 9-letter texts through board.
 * History records are added with store or BKSStoreMove in the order a game would make them,
 * because take-back, move counts and repetition checks all read that order.
 */
package nl.ixvidex.BKS;

import static nl.ixvidex.BKS.BKSEngine.*;
import static org.junit.Assert.*;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

/**
 * Boards are 9-letter texts, row by row from a3 to c1: D T P white, d t p black, ' ' empty.
 */
public class BKSEngineTest {

    /**
     * Colour codes passed to the engine: 0 for white and 1 for black, so 1 - color gives the other
     * side, as the puzzle test uses it.
     */
    private static final int W = 0, B = 1;
    /**
     * State codes as BKSGetLastState reports them; the tests compare against these values
     * directly.
     */
    private static final int WIN = 0, LOSS = 1, DRAW = 2, UNDETERMINED = 3, LOOP = 4;

    @Before
    public void setUp() {
        // Empties the history and stored games left by an earlier test, and must report success.
        assertTrue(BKSInit());
    }

    private static int board(String text) {
        int index = BKSGetBoardIndex(text);
        // A text the engine rejects fails the test here, with the text as message, rather than
        // passing -1 on into other calls.
        assertTrue(text, index >= 0);
        return index;
    }

    private static void store(int color, int board) {
        // A plain history entry for a colour, with both states undetermined, as repetition and
        // take-back read it.
        BKSStoreMove(color, board, UNDETERMINED, UNDETERMINED);
    }

    // the text after color moves from one square to another, or null when refused
    private static String move(int color, String text, int from, int to) {
        // The final false turns the repetition check off, so only the piece rules decide; a
        // negative index means the move was refused.
        int next = BKSGetNextBoard(color, board(text), from, to, false);
        return next < 0 ? null : BKSGetBoardText(next);
    }

    // index and text

    @Test
    public void everyIndexHasATextThatGivesItBack() {
        // Six distinct pieces on nine squares give 9·8·7·6·5·4 = 60480 boards, so each index from
        // 0 to 60479 maps to a text and back.
        for (int i = 0; i < 60480; i++)
            assertEquals(i, BKSGetBoardIndex(BKSGetBoardText(i)));
        // An index out of range on either side gives the all-empty text instead of failing.
        assertEquals("         ", BKSGetBoardText(60480));
        assertEquals("         ", BKSGetBoardText(-1));
    }

    @Test
    public void badTextsHaveNoIndex() {
        assertEquals(-1, BKSGetBoardIndex("DTPdtp  "));    // too short
        assertEquals(-1, BKSGetBoardIndex("DTPdtp    "));  // too long
        assertEquals(-1, BKSGetBoardIndex("DTPdtpx  "));   // bad letter
        assertEquals(-1, BKSGetBoardIndex("DTPdt    "));   // black knight missing
        assertEquals(-1, BKSGetBoardIndex("DTPdtpD  "));   // white queen twice
    }

    @Test
    public void lettersIndexInPieceOrder() {
        String letters = "DTPdtp ";
        // The index follows the letter order D T P d t p and then the empty square, so ' ' gives
        // 6.
        for (int i = 0; i < letters.length(); i++)
            assertEquals(i, BKSChessLetterToIndex(letters.charAt(i)));
        assertEquals(-1, BKSChessLetterToIndex('x'));
    }

    // moves

    @Test
    public void rookSlidesAlongALineUntilBlocked() {
        // Squares are numbered along the text: 0 a3, 1 b3, 2 c3, 3 a2, 4 b2, 5 c2, 6 a1, 7 b1, 8
        // c1. Here T on 0 reaches 6 through the empty 3.
        String text = "TD  td Pp";
        assertEquals(" D  tdTPp", move(W, text, 0, 6)); // over empty a2
        assertNotNull(move(W, text, 0, 3));
        assertNull(move(W, text, 0, 2));            // over the queen on b3
    }

    @Test
    public void queenAlsoSlidesDiagonallyButRookDoesNot() {
        // The queen on a1 (6) reaches c3 (2) through the empty b2 (4), but not c1 (8), because the
        // knight on b1 (7) is in between.
        String text = "TP d tDp ";
        assertEquals("TPDd t p ", move(W, text, 6, 2));  // over empty b2
        assertNotNull(move(W, text, 6, 4));
        assertNull(move(W, text, 6, 8));            // over the knight on b1
        assertNull(move(W, text, 0, 4));            // rook diagonally
    }

    @Test
    public void knightJumpsOnlyInAnL() {
        String text = "P Dd  tTp";
        // a3 (0) to c2 (5) is two files and one rank; 1 and 4 are one step along a row and along a
        // diagonal.
        assertEquals("  Dd PtTp", move(W, text, 0, 5));
        assertNull(move(W, text, 0, 1));
        assertNull(move(W, text, 0, 4));
    }

    @Test
    public void piecesMoveOnlyToEmptySquaresAndOnlyTheMoversOwn() {
        String text = "TD  td Pp";
        assertNull(move(W, text, 0, 1));            // onto its own queen
        assertNull(move(W, text, 1, 4));            // onto the black rook
        assertNull(move(W, text, 4, 3));            // black's rook
        assertNull(move(W, text, 3, 6));            // from an empty square
        // The same rook move, refused to white, is legal for black, so the earlier refusal came
        // from ownership and not from the square.
        assertNotNull(move(B, text, 4, 3));
    }

    // wins and draws

    @Test
    public void middleRowColumnsAndDiagonalsWin() {
        // Indexes 3 to 5 make up the middle row, and P D T there are all white.
        assertTrue(BKSIsWinBoard(board("dt PDT  p"), W));   // middle row
        assertFalse(BKSIsWinBoard(board("dt PDT  p"), B));
        // Column c is indexes 2, 5 and 8, which hold d, t and p.
        assertTrue(BKSIsWinBoard(board("T d Dt Pp"), B));   // column c
        // The diagonal c3-a1 is indexes 2, 4 and 6, which hold T, D and P.
        assertTrue(BKSIsWinBoard(board("dtT DpP  "), W));   // diagonal c3-a1
    }

    @Test
    public void backRowsDoNotWin() {
        int start = board("DTP   dtp");
        assertFalse(BKSIsWinBoard(start, W));
        assertFalse(BKSIsWinBoard(start, B));
    }

    @Test
    public void winSquaresAreTheColoursPieces() {
        // The check takes a colour and a letter: uppercase counts for white, lowercase for black,
        // and the empty square for neither.
        for (char c : "DTP".toCharArray()) {
            assertTrue(BKSIsWinBoardSquare(W, c));
            assertFalse(BKSIsWinBoardSquare(B, c));
        }
        for (char c : "dtp".toCharArray())
            assertTrue(BKSIsWinBoardSquare(B, c));
        assertFalse(BKSIsWinBoardSquare(W, ' '));
    }

    @Test
    public void aSideWithoutMovesIsADraw() {
        int blocked = board("DTPdt  p ");   // a3, b3 and c3 cannot reach c2, a1 or c1
        // Only white is stuck; black still has moves on the same board, so the draw belongs to the
        // side that cannot move.
        assertTrue(BKSIsDrawBoard(blocked, W));
        assertFalse(BKSIsDrawBoard(blocked, B));
        // The search then returns -1 and leaves DRAW as white's last state.
        assertEquals(-1, BKSGetBestMove(W, blocked, 8));
        assertEquals(DRAW, BKSGetLastState(W));
    }

    @Test
    public void bestLineEndingInADrawGivesDrawState() {
        // Pc3-b1, white's only move, leaves black without one (a knight on b2 is never reached in play)
        assertEquals(board("DT dp tP "), BKSGetBestMove(W, board("DTPdp t  "), 8));
        assertEquals(DRAW, BKSGetLastState(W));
        // A depth-2 search from a start board reaches no result, so the state is UNDETERMINED.
        BKSGetBestMove(W, board("DTP   dtp"), 2);
        assertEquals(UNDETERMINED, BKSGetLastState(W));
    }

    // repetition

    @Test
    public void aSideMayNotRepeatItsOwnPosition() {
        int start = board("dtp   DTP");
        BKSResetGame();
        // As in a game, the history opens with the start board recorded under black, and white
        // moves next.
        store(B, start);
        store(W, board("dtp T D P"));                   // Tb1-b2
        store(B, board(" tpdT D P"));                   // da3-a2
        int back = board(" tpd  DTP");                  // Tb2-b1
        store(W, back);
        // With the check on, black may not return to a board that black itself stored, so the
        // result is -1; with the check off, the start board comes back.
        assertEquals(-1, BKSGetNextBoard(B, back, 3, 0, true));  // da2-a3 gives the start
        assertEquals(start, BKSGetNextBoard(B, back, 3, 0, false));
        // a board reached only by the other side's move is allowed
        BKSResetGame();
        store(W, start);
        // Here the start was stored only under white, so black reaching it is no repetition.
        assertEquals(start, BKSGetNextBoard(B, back, 3, 0, true));
    }

    @Test
    public void everyMoveRepeatingIsALoop() {
        int text = board("DTPdt p  ");   // white's only move is Pc3-b1
        BKSResetGame();
        // That one result is already in white's history, so every move white has repeats a
        // position.
        store(W, board("DT dt pP "));
        // No move is left, yet the state is LOOP rather than DRAW, and the board itself is no draw
        // board, since a move exists before repetition is counted.
        assertEquals(-1, BKSGetBestMove(W, text, 8));
        assertEquals(LOOP, BKSGetLastState(W));
        assertFalse(BKSIsDrawBoard(text, W));
    }

    // start boards

    @Test
    public void startBoardsFillBothBackRows() {
        int count = 0;
        for (int i = 0; i < 60480; i++)
            if (BKSIsStartBoard(i)) {
                String text = BKSGetBoardText(i);
                String top = text.substring(0, 3);
                assertEquals("   ", text.substring(3, 6));
                // One back row holds a single colour; the middle row is empty, so the other colour
                // fills the bottom row.
                assertTrue(top.equals(top.toUpperCase()) || top.equals(top.toLowerCase()));
                count++;
            }
        // There are 3! orders on each back row, times 2 for which colour stands on top: 6·6·2 =
        // 72.
        assertEquals(72, count);
        assertFalse(BKSIsStartBoard(-1));
    }

    @Test
    public void startBoardPutsTheUsersPiecesOnTheBottomRow() {
        for (int color = W; color <= B; color++) {
            Set<Integer> seen = new HashSet<>();
            for (int i = 0; i < 1000; i++) {
                // Drawn 1000 times for each colour, the starts must cover all 3!·3! = 36 orders,
                // with that colour's pieces on the bottom row (text indexes 6 to 8).
                int start = BKSGetStartBoard(color, 8);
                assertTrue(BKSIsStartBoard(start));
                for (char c : BKSGetBoardText(start).substring(6).toCharArray())
                    assertTrue(BKSIsWinBoardSquare(color, c));
                seen.add(start);
            }
            assertEquals(36, seen.size());
        }
    }

    // take-back and history

    @Test
    public void moveBackRestoresBoardsAndStates() {
        // user white, engine black: start, u1, e1, u2, e2, u3
        BKSResetGame();
        store(B, 10);
        store(W, 11);
        // The last two arguments are the states that BKSGetLastState later gives for white and for
        // black, as the take-backs below read them back.
        BKSStoreMove(B, 12, UNDETERMINED, DRAW);
        BKSStoreMove(W, 13, UNDETERMINED, DRAW);
        BKSStoreMove(B, 14, LOSS, WIN);
        BKSStoreMove(W, 15, LOSS, WIN);
        // Take-back is called with the engine's colour. When the user moved last, only that move
        // goes, and the engine's reply before it becomes current again.
        assertEquals(14, BKSMoveBack(B));           // only u3 goes
        assertEquals(LOSS, BKSGetLastState(W));
        assertEquals(WIN, BKSGetLastState(B));
        // When the engine moved last, both its move and the user's move before it go; white then
        // has only u1 counted.
        assertEquals(12, BKSMoveBack(B));           // u2 and e2 go
        assertEquals(DRAW, BKSGetLastState(B));
        assertEquals(1, BKSGetNumberOfMoves(W));
        assertEquals(10, BKSMoveBack(B));
        assertEquals(UNDETERMINED, BKSGetLastState(B));
        // Back at the start record there is nothing left to take back, and a further call returns
        // -1.
        assertFalse(BKSHasMoveBack(B));
        assertEquals(-1, BKSMoveBack(B));
    }

    @Test
    public void startRecordIsNoMove() {
        // user black, engine white
        BKSResetGame();
        store(B, 10);
        store(W, 11);
        // There is no user move yet, so take-back is off, and the start record under black does
        // not count as a black move.
        assertFalse(BKSHasMoveBack(W));
        assertEquals(0, BKSGetNumberOfMoves(B));
        assertEquals(1, BKSGetNumberOfMoves(W));
        store(B, 12);
        assertTrue(BKSHasMoveBack(W));
        assertEquals(1, BKSGetNumberOfMoves(B));
    }

    @Test
    public void initClearsHistoryAndStoredGames() {
        store(B, 10);
        store(W, 11);
        // A marked stored game, to show that BKSInit removes these too.
        BKSStoreGame(10, W, true);
        assertTrue(BKSInit());
        assertEquals(0, BKSGetNumberOfMoves(W));
        assertEquals(0, BKSGetStoredGameCount(W, true));
        assertFalse(BKSIsStoredGame(10, W, true));
    }

    // stored games

    @Test
    public void storedGamesKeepOrderAndMarkOncePerColour() {
        // Each colour keeps one list in insertion order, and each entry has a mark flag; a board
        // is added again only under the other mark.
        BKSStoreGame(10, W, true);
        BKSStoreGame(20, W, false);
        BKSStoreGame(10, W, true);                  // same mark: not again
        BKSStoreGame(10, W, false);
        assertEquals(1, BKSGetStoredGameCount(W, true));
        assertEquals(2, BKSGetStoredGameCount(W, false));
        // The lookup reads the list position and returns -1 when the entry there has the other
        // mark or the position is past the end.
        assertEquals(10, BKSGetStoredGame(W, 0, true));
        assertEquals(-1, BKSGetStoredGame(W, 0, false));
        assertEquals(20, BKSGetStoredGame(W, 1, false));
        assertEquals(10, BKSGetStoredGame(W, 2, false));
        assertEquals(-1, BKSGetStoredGame(W, 3, false));
        assertTrue(BKSIsStoredGame(20, W, false));
        assertFalse(BKSIsStoredGame(20, W, true));
        assertFalse(BKSIsStoredGame(10, B, true));
    }

    @Test
    public void resetGameStoreEmptiesOneColour() {
        BKSStoreGame(10, W, true);
        BKSStoreGame(10, B, true);
        // Each colour has its own store, so clearing white's store leaves black's game in place.
        BKSResetGameStore(W);
        assertEquals(0, BKSGetStoredGameCount(W, true));
        assertFalse(BKSIsStoredGame(10, W, true));
        assertTrue(BKSIsStoredGame(10, B, true));
    }

    // engine

    @Test
    public void bestMoveTakesAWinInOne() {
        // Pc2-a1 fills column a; Da3-b3 and Ta2-a1 do not
        assertEquals(board("D tTd Pp "), BKSGetBestMove(W, board("D tTdP p "), 8));
        assertEquals(WIN, BKSGetLastState(W));
    }

    @Test
    public void forcedWinNeedsEnoughPlies() {
        // both white moves (Db3-a2, Tb2-a2) leave db1-c1, filling column c
        int text = board("PDp Tt d ");
        // Two plies cover white's reply and black's winning move, and one ply is not enough; white
        // has no forced win at any depth.
        assertTrue(BKSIsForcedWinBoard(text, B, 2));
        assertFalse(BKSIsForcedWinBoard(text, B, 1));
        assertFalse(BKSIsForcedWinBoard(text, W, 8));
    }

    @Test
    public void puzzlesAreWonInExactlyTheirPlies() {
        for (int level = 0; level < 3; level++)
            for (int round = 0; round < 5; round++) {
                int current = BKSGetNextPuzzle(level);
                // Levels 0 to 2 must give puzzles of 1, 3 and 5 plies. Parameters 0 and 1 agree,
                // and the test uses parameter 0 as the winning colour.
                int winner = BKSGetLastPuzzleParameters(0), plies = BKSGetLastPuzzleParameters(2);
                assertEquals(winner, BKSGetLastPuzzleParameters(1));
                assertEquals(2 * level + 1, plies);
                assertFalse(BKSIsWinBoard(current, W) || BKSIsWinBoard(current, B));
                BKSResetGame();
                // The puzzle board goes in as the black start record, the way games begin.
                store(B, current);
                // both sides play their best at level 8
                for (int ply = 1; ply <= plies; ply++) {
                    // Odd plies belong to the winner, so with 3 plies the winner moves on plies 1
                    // and 3 and the loser on ply 2.
                    int mover = ply % 2 == 1 ? winner : 1 - winner;
                    current = BKSGetBestMove(mover, current, 8);
                    assertTrue(current >= 0);
                    assertEquals(mover == winner ? WIN : LOSS, BKSGetLastState(mover));
                    // A win may appear only on the last ply, so the puzzle takes exactly its
                    // number of plies and no fewer.
                    assertEquals(ply == plies, BKSIsWinBoard(current, winner));
                    store(mover, current);
                }
            }
    }
}
