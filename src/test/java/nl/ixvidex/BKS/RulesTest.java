/*
 * Checks the scoring rules through the live playBoardView and the shared gameSettings. Each test
 * writes settings fields, sets a start board and calls UpdateScores, then reads rating, credits,
 * counters and the engine's stored games. The numbers fit a cap of 360 rating per level: 720 at
 * level 2 and 2880 at level 8.
 */
package nl.ixvidex.BKS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;

import java.time.LocalDate;

/** The rules the game rests on: free games, scores, the rating line, move notation and grades. */
public class RulesTest extends ActivityTestBase {
    private final gameSettings settings = MainActivity.gameSettings;

    @Before
    public void startApp() {
        start();
    }

    /** The user's game from this start board ended with this result. */
    private void end(String startBoard, int result) {
        // UpdateScores judges the game by this start board, so the index must be set first;
        // reusing a board is how the repeated cases arise.
        pbv.playBoard.startBoardIndex = BKSEngine.BKSGetBoardIndex(startBoard);
        pbv.UpdateScores(result);
    }

    /** A game of this many user moves, after its start board (stored under black). */
    private void userMoves(int count) {
        // The first entry stands for the start board, so userMoves(10) stores 11 moves.
        BKSEngine.BKSStoreMove(1, 0, 3, 3);
        for (int i = 0; i < count; i++)
            BKSEngine.BKSStoreMove(pbv.playBoard.myColor.toInt(), 0, 3, 3);
    }

    @Test
    public void freeGamesAreThirtyThenFiveADay() {
        // The first play takes the last start game, and FreeDayGamesLeft already reports 5 because
        // the stored date is not today.
        settings.freeStartGamesUsed = 29;
        settings.freeDayGamesDate = "2000-01-01";
        settings.freeDayGamesUsed = 5;
        tap(R.id.play_button);
        assertTrue(pbv.playBoard.playing);
        assertEquals(0, pbv.FreeStartGamesLeft());
        assertEquals(5, pbv.FreeDayGamesLeft());
        // a new day counts again from 0
        tap(R.id.reset_button);
        tap(R.id.play_button);
        assertTrue(pbv.playBoard.playing);
        assertEquals(LocalDate.now().toString(), settings.freeDayGamesDate);
        assertEquals(4, pbv.FreeDayGamesLeft());
        // Today's count is back at 5, so the next play is refused.
        settings.freeDayGamesUsed = 5;
        tap(R.id.reset_button);
        tap(R.id.play_button);
        assertFalse(pbv.playBoard.playing);
    }

    @Test
    public void winsPayCreditsAndRatingWithAMultiplier() {
        settings.playLevel = 3;
        // The gain rises by 20 with each consecutive win, starting from 10, and stops at 90.
        String[] boards = {"DTP   dtp", "DPT   dtp", "TDP   dtp", "TPD   dtp", "PDT   dtp", "PTD   dtp"};
        int[] gains = {10, 30, 50, 70, 90, 90};
        for (int i = 0; i < boards.length; i++) {
            int before = settings.rating;
            end(boards[i], backGroundTask.WIN);
            assertEquals(gains[i], settings.rating - before);
        }
        // Credits start at 50 and each win adds the play level, 3.
        assertEquals(50 + 6 * 3, settings.credits);
        assertEquals(6, settings.wins);
        assertEquals(6, BKSEngine.BKSGetStoredGameCount(1, true));

        // a long game earns a bonus
        pbv.ResetMultiplier(false);
        // With the multiplier reset a win pays 10, so the extra 20 comes from the 10 user moves.
        userMoves(10);
        int before = settings.rating;
        end("DTP   dpt", backGroundTask.WIN);
        assertEquals(10 + 20, settings.rating - before);
    }

    @Test
    public void repeatedAndForcedWinsPayNothing() {
        end("DTP   dtp", backGroundTask.WIN);
        int rating = settings.rating, credits = settings.credits;
        end("DTP   dtp", backGroundTask.WIN);
        assertTrue(pbv.playBoard.repeatedWin);
        // white to move wins at once with the knight to a2
        pbv.playBoard.myColor = playColor.WHITE;
        // A forced win, like a repeated one, pays nothing, yet all three results count in wins;
        // nothing is stored under colour 0.
        end("DdP   Ttp", backGroundTask.WIN);
        assertTrue(pbv.playBoard.forcedWin);
        assertEquals(rating, settings.rating);
        assertEquals(credits, settings.credits);
        assertEquals(3, settings.wins);
        assertEquals(0, BKSEngine.BKSGetStoredGameCount(0, true));
    }

    @Test
    public void drawsPayHalfAndAreStoredWhenShort() {
        settings.playLevel = 4;
        // At level 4 a draw gives +5 rating and +2 credits, half of 4; a game with no user moves
        // is stored.
        end("DTP   dtp", backGroundTask.DRAW);
        assertEquals(105, settings.rating);
        assertEquals(52, settings.credits);
        assertTrue(BKSEngine.BKSIsStoredGame(pbv.playBoard.startBoardIndex, 1, false));
        end("DTP   dtp", backGroundTask.DRAW);
        assertTrue(pbv.playBoard.repeatedDraw);
        assertEquals(105, settings.rating);
        // Four user moves still pay 5 but are too long to be stored.
        userMoves(4);
        end("DPT   dtp", backGroundTask.DRAW);
        assertEquals(110, settings.rating);
        assertFalse(BKSEngine.BKSIsStoredGame(pbv.playBoard.startBoardIndex, 1, false));
        assertEquals(3, settings.draws);
    }

    @Test
    public void lossesAndAbortsCostRatingAndClearStoredGames() {
        // At level 2 the win lifts 100 to 110; (720 − 110) / 100 = 6, raised to the minimum of 10.
        end("DTP   dtp", backGroundTask.WIN);
        // a loss costs the hundreds below the level's cap, at least 10, and the stored games
        end("DTP   dtp", backGroundTask.LOSS);
        assertEquals(100, settings.rating);
        assertEquals(0, BKSEngine.BKSGetStoredGameCount(1, true));
        assertEquals(0, MainActivityTest.prefs().getInt("blackWin", -1));
        assertEquals(0, pbv.playBoard.multiplier);
        settings.playLevel = 8;
        // At level 8, 2880 − 800 = 2080, so the loss costs 20.
        settings.rating = 800;
        end("DTP   dtp", backGroundTask.LOSS);
        assertEquals(780, settings.rating);
        assertEquals(2, settings.losses);
        // an abort at or below level 2's cap costs nothing
        settings.rating = 720;
        // NONE is an abort; at 720 it costs nothing and is not counted.
        end("DTP   dtp", backGroundTask.NONE);
        assertEquals(720, settings.rating);
        assertEquals(0, settings.aborts);
        // the rating never falls below 1
        settings.rating = 5;
        // Losing 28 would take the rating below zero; the floor holds it at 1.
        end("DTP   dtp", backGroundTask.LOSS);
        assertEquals(1, settings.rating);
    }

    @Test
    public void ratingStopsAtTheLevelsCapAndSaysSo() {
        // A win of 10 would reach 725 at level 2; it is clamped to 720.
        settings.rating = 715;
        end("DTP   dtp", backGroundTask.WIN);
        assertEquals(720, settings.rating);
        assertEquals("Rating: 720 maximum for level 2", text(R.id.rating_left));
        end("DPT   dtp", backGroundTask.WIN);
        assertEquals(720, settings.rating);
        settings.playLevel = 8;
        settings.rating = 2880;
        pbv.UpdateRatingBoardText();
        assertEquals("Rating: 2880 maximum of the game", text(R.id.rating_left));

        settings.rating = 100;
        // spans[0] throws if the line carries no colour span.
        pbv.playBoard.multiplier = 4;
        pbv.UpdateRatingBoardText();
        Spanned line = (Spanned) ((TextView) activity.findViewById(R.id.rating_left)).getText();
        assertEquals("Rating: 100 \uFFEAx4", line.toString());
        ForegroundColorSpan[] spans = line.getSpans(0, line.length(), ForegroundColorSpan.class);
        assertEquals(Color.BLUE, spans[0].getForegroundColor());
    }

    @Test
    public void notationNamesPieceAndSquares() {
        int start = BKSEngine.BKSGetBoardIndex("dtp   DTP");
        // The last flag adds a separator: three spaces after white's move, a newline after
        // black's, and none when false.
        assertEquals("Rb1-b2   ", backGroundTask.MkNotation(activity, playColor.WHITE, start, BKSEngine.BKSGetBoardIndex("dtp T D P"), true));
        assertEquals("Qa3-a2\n", backGroundTask.MkNotation(activity, playColor.BLACK, start, BKSEngine.BKSGetBoardIndex(" tpd  DTP"), true));
        assertEquals("Qa3-a2", backGroundTask.MkNotation(activity, playColor.BLACK, start, BKSEngine.BKSGetBoardIndex(" tpd  DTP"), false));
        // Identical boards give an error text with a CRLF ending instead of a move.
        assertEquals("ERROR: old and new board the same\r\n", backGroundTask.MkNotation(activity, playColor.WHITE, start, start, true));
    }

    @Test
    public void gradesFollowTheLevelCaps() {
        // A grade runs up to a level's cap: 360 is still beginner, and 2521 is past the
        // grandmaster cap.
        assertEquals("beginner", pbv.GetRatingGradeText(360));
        assertEquals("novice", pbv.GetRatingGradeText(361));
        assertEquals("club player", pbv.GetRatingGradeText(1440));
        assertEquals("grandmaster", pbv.GetRatingGradeText(2520));
        assertEquals("champion", pbv.GetRatingGradeText(2521));
    }
}
