/*
 * Drives MainActivity through the ActivityTestBase helpers the way a user would: choosing play
 * types, arranging the start board, dragging moves, taking hints and take-backs, solving puzzles,
 * opening menus and buying subscriptions. Preferences are written before start so the activity
 * reads them as saved values, and several tests call start again to show what survives a restart.
 * Engine calls check what the activity left in BKSEngine's history. Some tests write into that
 * history, or into gameSettings, directly to reach a case without playing up to it. With no saved
 * values the scores dialog shows a rating of 100 and 50 credits, and the cost and score checks
 * start from those.
 */
package nl.ixvidex.BKS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.google.android.material.slider.Slider;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

/** Each test starts MainActivity and works one part of the game as a user does. */
public class MainActivityTest extends ActivityTestBase {

    static SharedPreferences prefs() {
        // The app's default shared preferences, which the activity reads on start and writes as
        // settings change.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** The squares a move goes from and to, read off the boards before and after it. */
    static int[] squares(int before, int after) {
        // The square that empties is the from square and the square that fills is the to square.
        // For example, "TD  td Pp" to " D  tdTPp" gives {0, 6}.
        String s = BKSEngine.BKSGetBoardText(before), m = BKSEngine.BKSGetBoardText(after);
        int[] ft = new int[2];
        for (int i = 0; i < 9; i++) {
            if (s.charAt(i) != ' ' && m.charAt(i) == ' ') ft[0] = i;
            if (s.charAt(i) == ' ' && m.charAt(i) != ' ') ft[1] = i;
        }
        return ft;
    }

    /** A legal move of the user's on the board now, or null. */
    int[] legalMove() {
        // Tries from-squares 0 to 8 and, for each, to-squares 0 to 8, with the repetition check
        // on, and returns the first pair the engine allows.
        for (int f = 0; f < 9; f++)
            for (int t = 0; t < 9; t++)
                if (BKSEngine.BKSGetNextBoard(pbv.playBoard.myColor.toInt(), pbv.playBoard.currentBoardIndex, f, t, true) >= 0)
                    return new int[]{f, t};
        return null;
    }

    /** The user drags the move that a level-8 search finds best. */
    void playBest() {
        // A level-8 search for the user's colour gives the board after the best move, and squares
        // turns that board back into the drag.
        int best = BKSEngine.BKSGetBestMove(pbv.playBoard.myColor.toInt(), pbv.playBoard.currentBoardIndex, 8);
        int[] ft = squares(pbv.playBoard.currentBoardIndex, best);
        drag(ft[0], ft[1]);
    }

    int square(char letter) {
        // While playing, the current board comes from the engine; during set-up the activity's own
        // board text holds the pieces. The result is -1 if the letter is absent.
        return (pbv.playBoard.playing ? board() : pbv.playBoard.boardText).indexOf(letter);
    }

    @Test
    public void playTypeIsChosenKeptAndShown() {
        start();
        // Tapping the radio button sets the colour, saves its view id as playType and rewrites the
        // board text.
        tap(R.id.play_white);
        assertEquals(playColor.WHITE, pbv.playBoard.myColor);
        assertEquals(R.id.play_white, prefs().getInt("playType", 0));
        assertTrue(text(R.id.text_board).startsWith(activity.getString(R.string.play_restart)));
        tap(R.id.play_puzzles);
        assertTrue(text(R.id.text_board).startsWith(activity.getString(R.string.puzzle_challenge)));
        // A second start reads playType back: the puzzle button is checked again and typeOfPlay is
        // 2.
        start();
        assertEquals(2, pbv.playBoard.typeOfPlay);
        assertTrue(((RadioButton) activity.findViewById(R.id.play_puzzles)).isChecked());
    }

    @Test
    public void setUpDragSwapsRefusesAndOpens() {
        start();
        String before = pbv.playBoard.boardText;
        // black's pieces stand on the bottom row: swap two of them
        drag(square('d'), square('t'));
        // A swap on the bottom row leaves the top two rows as they were and exchanges the two
        // squares.
        assertEquals(before.substring(0, 6), pbv.playBoard.boardText.substring(0, 6));
        assertEquals(before.indexOf('d'), square('t'));
        assertEquals(before.indexOf('t'), square('d'));
        before = pbv.playBoard.boardText;
        // Square 4 is b2, where the knight is refused. Next, a piece moved one row up (three
        // squares back in the text) is refused in the middle row.
        drag(square('p'), 4);
        assertTrue(popups().contains(activity.getString(R.string.error_horse_middle_field)));
        drag(square('d'), square('d') - 3);
        assertTrue(popups().contains(activity.getString(R.string.error_piece_middle_row)));
        // Neither refusal changed the set-up board or started a game.
        assertEquals(before, pbv.playBoard.boardText);
        assertFalse(pbv.playBoard.playing);

        // as white, a legal first move dragged on the board starts the game, and the engine answers
        tap(R.id.play_white);
        int rook = square('T');
        // rook + 3 is the square one row down in the same column. As a legal first move the drag
        // starts play, and the engine's answer leaves each side with one move.
        drag(rook, rook + 3);
        assertTrue(pbv.playBoard.playing);
        assertEquals(1, BKSEngine.BKSGetNumberOfMoves(0));
        assertEquals(1, BKSEngine.BKSGetNumberOfMoves(1));
        assertEquals('T', BKSEngine.BKSGetBoardText(pbv.playBoard.currentBoardIndex).charAt(rook + 3));
    }

    @Test
    public void playStartsAnswersRefusesAndEnds() {
        // The play level is saved before start so that the activity reads it from preferences.
        prefs().edit().putInt("playLevel", 1).commit();
        start();
        int start = BKSEngine.BKSGetBoardIndex(pbv.playBoard.boardText);
        tap(R.id.play_button);
        // Starting play uses one of the free start games.
        assertEquals(1, MainActivity.gameSettings.freeStartGamesUsed);
        // as black the engine moves first
        assertTrue(pbv.playBoard.playing);
        // The user is black here, so the engine makes white's first move and the board leaves the
        // start.
        assertEquals(1, BKSEngine.BKSGetNumberOfMoves(0));
        assertNotEquals(start, pbv.playBoard.currentBoardIndex);

        // a drag onto an own piece is no move: it snaps back
        int now = pbv.playBoard.currentBoardIndex;
        // Dropping the queen on its own rook is refused, and the board does not change.
        drag(square('d'), square('t'));
        assertEquals(now, pbv.playBoard.currentBoardIndex);

        // a move back into a position this side reached before is refused with its message
        int[] ft = legalMove();
        // The board this drag would give is first stored as a black position, so the real drag
        // repeats it and is refused.
        int next = BKSEngine.BKSGetNextBoard(1, now, ft[0], ft[1], true);
        BKSEngine.BKSStoreMove(1, next, 3, 3);
        drag(ft[0], ft[1]);
        assertTrue(popups().contains(activity.getString(R.string.reverse_move_not_allowed)));
        assertEquals(now, pbv.playBoard.currentBoardIndex);
        // Take-back with the engine's colour, white, removes just that stored record and leaves
        // the history as it was before.
        BKSEngine.BKSMoveBack(0);

        // a legal drag is played and answered
        drag(ft[0], ft[1]);
        // The played move and the engine's reply: two white moves and one black.
        assertEquals(2, BKSEngine.BKSGetNumberOfMoves(0));
        assertEquals(1, BKSEngine.BKSGetNumberOfMoves(1));

        // Up to 40 best drags, stopping once the game is over; the test expects the game to have
        // ended within them.
        for (int i = 0; i < 40 && pbv.playBoard.playing; i++)
            playBest();
        assertFalse(pbv.playBoard.playing);
        assertNotEquals(0, pbv.playBoard.gameResult);
        // The expected popup depends on the result: win, loss or draw.
        String end = pbv.playBoard.gameResult == backGroundTask.WIN ? activity.getString(R.string.me_winning)
                : pbv.playBoard.gameResult == backGroundTask.LOSS ? activity.getString(R.string.me_loosing)
                : activity.getString(R.string.win_draw_popup);
        assertTrue(popups().contains(end));
        // The board text reports either a draw or a win in some number of moves, and the hint
        // button is off once play stops.
        assertTrue(text(R.id.text_board).contains(pbv.playBoard.gameResult == backGroundTask.DRAW ? "Draw" : "wins in"));
        assertFalse(activity.findViewById(R.id.hint_button).isEnabled());
    }

    /** As black: play, and the engine has made white's first move. */
    void startGame() {
        start();
        tap(R.id.play_button);
    }

    @Test
    public void hintCostsCreditsAndIsRefusedWithout() {
        startGame();
        assertTrue(activity.findViewById(R.id.hint_button).isEnabled());
        tap(R.id.hint_button);
        assertTrue(text(R.id.text_board).contains("(" + activity.getString(R.string.move_hint) + " "));
        // A hint takes 2 of the 50 starting credits and shows in both the board text and a popup.
        assertEquals(48, MainActivity.gameSettings.credits);
        assertTrue(popups().contains("-2 credits"));
        assertTrue(pbv.playBoard.usedHints);

        // With 1 credit saved and a fresh start, the hint is refused and the credits stay as they
        // are.
        prefs().edit().putInt("credits", 1).commit();
        startGame();
        tap(R.id.hint_button);
        assertTrue(popups().contains(activity.getString(R.string.credits_no_hint)));
        assertEquals(1, MainActivity.gameSettings.credits);
    }

    @Test
    public void takeBackRestoresCostsAndRestartsPuzzles() {
        startGame();
        int before = pbv.playBoard.currentBoardIndex;
        // Take-back stays off until the user has made a move.
        assertFalse(activity.findViewById(R.id.back_button).isEnabled());
        int[] ft = legalMove();
        drag(ft[0], ft[1]);
        assertTrue(activity.findViewById(R.id.back_button).isEnabled());
        tap(R.id.back_button);
        assertEquals(before, pbv.playBoard.currentBoardIndex);
        // Take-back restores the board from before the user's move and costs 2 credits, as the
        // hint does: 50 becomes 48.
        assertEquals(48, MainActivity.gameSettings.credits);
        assertTrue(text(R.id.text_board).contains(activity.getString(R.string.move_back)));

        // With 1 credit left, the next take-back is refused and the move stays on the board.
        pbv.UpdateCredits(1);
        drag(ft[0], ft[1]);
        tap(R.id.back_button);
        assertTrue(popups().contains(activity.getString(R.string.credits_no_back)));
        assertNotEquals(before, pbv.playBoard.currentBoardIndex);

        tap(R.id.reset_button);
        tap(R.id.play_puzzles);
        int puzzle = pbv.playBoard.currentBoardIndex;
        tap(R.id.play_button);
        ft = legalMove();
        drag(ft[0], ft[1]);
        tap(R.id.back_button);
        // In a puzzle, take-back returns to the puzzle board, ends play and shows the challenge
        // text again.
        assertEquals(puzzle, pbv.playBoard.currentBoardIndex);
        assertFalse(pbv.playBoard.playing);
        assertTrue(text(R.id.text_board).startsWith(activity.getString(R.string.puzzle_challenge)));
    }

    @Test
    public void resetAbortsAndSetsANewStartBoard() {
        prefs().edit().putInt("rating", 1000).commit();
        startGame();
        tap(R.id.reset_button);
        // Aborting a running game costs 10 rating points and counts one abort; a new start board
        // is set and play is enabled again.
        assertEquals(990, MainActivity.gameSettings.rating);
        assertEquals(1, MainActivity.gameSettings.aborts);
        assertTrue(popups().contains(activity.getString(R.string.me_aborting)));
        assertFalse(pbv.playBoard.playing);
        assertTrue(BKSEngine.BKSIsStartBoard(BKSEngine.BKSGetBoardIndex(pbv.playBoard.boardText)));
        assertTrue(activity.findViewById(R.id.play_button).isEnabled());
    }

    @Test
    public void wonStartBoardIsStoredReloadedAndRepeated() {
        startGame();
        int board = pbv.playBoard.startBoardIndex;
        // UpdateScores is called directly with a win: the rating goes from 100 to 110, the credits
        // from 50 to 52, and the start board is saved under blackWin0.
        pbv.UpdateScores(backGroundTask.WIN);
        assertEquals(110, MainActivity.gameSettings.rating);
        assertEquals(52, MainActivity.gameSettings.credits);
        assertEquals(board, prefs().getInt("blackWin0", -1));

        start();
        // After a restart, the saved board is back in the engine's black store with its mark.
        assertTrue(BKSEngine.BKSIsStoredGame(board, 1, true));
        // Colour and start board are set by hand to match the saved win.
        pbv.playBoard.myColor = playColor.BLACK;
        pbv.playBoard.startBoardIndex = board;
        pbv.UpdateScores(backGroundTask.WIN);
        // Winning the same start again is a repeated win: it raises the win count to 2, but the
        // rating stays at 110.
        assertTrue(pbv.playBoard.repeatedWin);
        assertEquals(110, MainActivity.gameSettings.rating);
        assertEquals(2, MainActivity.gameSettings.wins);
    }

    @Test
    public void puzzlesOfEachLevelAreSolvedBetterOrNot() {
        for (int level = 1; level <= 3; level++) {
            // Each level is saved together with the puzzle play type before start, so the puzzle
            // shown is made at that level.
            prefs().edit().putInt("puzzleLevel", level).putInt("playType", R.id.play_puzzles).commit();
            start();
            String side = activity.getString(pbv.puzzle.colorToWin == playColor.WHITE ? R.string.white : R.string.black);
            // For levels 1 to 3, the text names the winning side and the number of the user's
            // moves.
            assertTrue(text(R.id.text_board).startsWith("Puzzle: " + side + " wins in " + level + " moves"));
            tap(R.id.play_button);
            for (int i = 0; i < level; i++)
                playBest();
            assertEquals(backGroundTask.WIN, pbv.playBoard.gameResult);
            assertTrue(popups().contains(activity.getString(R.string.puzzle_solved)));
        }

        prefs().edit().putInt("puzzleLevel", 1).commit();
        start();
        // Setting movesToWin to 2 for a one-move puzzle makes the one-move solution better than
        // asked.
        pbv.puzzle.movesToWin = 2;
        tap(R.id.play_button);
        playBest();
        assertTrue(popups().contains(activity.getString(R.string.puzzle_solved_better)));

        tap(R.id.reset_button);
        tap(R.id.play_button);
        int color = pbv.playBoard.myColor.toInt(), f = 0, t = 0, next;
        do {
            // Walks the pairs from (0, 1) on: t counts 1, 2, …, 8, 0, and f steps up each time t
            // wraps from 8 to 0.
            f = (t == 8 ? f + 1 : f);
            t = (t + 1) % 9;
            next = BKSEngine.BKSGetNextBoard(color, pbv.playBoard.currentBoardIndex, f, t, true);
        } while (next < 0 || BKSEngine.BKSIsWinBoard(next, color));
        drag(f, t);
        assertTrue(popups().contains(activity.getString(R.string.puzzle_not_solved)));
    }

    @Test
    public void aboutShowsVersionFreeGamesAndLinks() {
        start();
        menu(R.id.menu_about);
        String about = dialogText();
        // The dialog shows the version name and code, and both free-game allowances at their full
        // counts.
        assertTrue(about.contains("1.0.2 (48)"));
        assertTrue(about.contains("30 free games to start with (30 left), 5 free games a day (5 left)"));
        assertTrue(about.contains("Privacy Policy"));
        LinearLayout layout = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_text_layout);
        // The second-to-last entry of the about layout opens the store's subscription page.
        layout.getChildAt(layout.getChildCount() - 2).performClick();
        assertEquals("https://play.google.com/store/account/subscriptions",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void lastGameIsShownAfterARestart() {
        startGame();
        // The board text of this game, which a restart must keep for the last-play dialog.
        String report = text(R.id.text_board);
        start();
        menu(R.id.menu_last_play);
        assertTrue(dialogText().contains(report));
        // With the user as black, the report names the engine as White at the default play level.
        assertTrue(report.startsWith(activity.getString(R.string.playing_phone) + " White (level 2)"));
    }

    @Test
    public void gameRulesAreShown() {
        start();
        menu(R.id.menu_rules);
        assertTrue(dialogText().contains(activity.getString(R.string.game_rules_text)));
    }

    @Test
    public void scoresAndCreditsAreShown() {
        prefs().edit().putInt("wins", 3).putInt("losses", 2).putInt("draws", 1).putInt("aborts", 4).commit();
        start();
        menu(R.id.menu_scores_credits);
        // dialogText adds a newline after each visible text, so the values column and the labels
        // column come out as separate runs.
        assertTrue(dialogText().contains(": 100 (beginner)\n\n: 3\n: 2\n: 1\n: 4\n\n: 50"));
        assertTrue(dialogText().contains("Rating\n\nWins\nLosses\nDraws\nAborts\n\nCredits"));
    }

    @Test
    public void settingsChangeAndKeepTheirValues() {
        startGame();
        menu(R.id.menu_settings);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Switch) d.findViewById(R.id.sound_on_off)).performClick();
        ((Slider) d.findViewById(R.id.slider_play)).setValue(5);
        ((Slider) d.findViewById(R.id.slider_puzzle)).setValue(3);
        // Moving the play slider updates its label at once.
        assertEquals("Play level 5", ((TextView) d.findViewById(R.id.slider_play_text)).getText().toString());
        ((Switch) d.findViewById(R.id.nightmode)).performClick();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button saves the settings; runTasks then lets the posted work finish.
        runTasks();
        assertFalse(prefs().getBoolean("soundOn", true));
        assertEquals(5, prefs().getInt("playLevel", 0));
        assertEquals(3, prefs().getInt("puzzleLevel", 0));
        assertTrue(prefs().getBoolean("nightMode", false));
        // a new level resets the running game; night mode recolours
        assertFalse(pbv.playBoard.playing);
        // Night mode draws the lines in white.
        assertEquals(Color.WHITE, MainActivity.lineColor);
        // a fresh start, the system still in day mode, keeps the chosen night mode
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        // These qualifiers put the system in day mode, yet the saved night mode still holds on
        // start.
        RuntimeEnvironment.setQualifiers("notnight");
        start();
        assertTrue(MainActivity.gameSettings.nightMode);
        assertEquals(Color.WHITE, MainActivity.lineColor);
    }

    @Test
    public void purchaseDialogOffersWhatTheStoreSells() {
        // All free games are used, today's allowance included, so play is refused.
        prefs().edit().putInt("freeStartGamesUsed", 30).putInt("freeDayGamesUsed", 5)
                .putString("freeDayGamesDate", LocalDate.now().toString()).commit();
        start();
        tap(R.id.play_button);
        assertFalse(pbv.playBoard.playing);
        // With no products in the store's list, the dialog says that there are no subscriptions.
        assertTrue(dialogText().contains(activity.getString(R.string.purchase_no_subs)));

        // Products added to the store's list appear in the offer as price, term and plan.
        BillingClient.products.add(new ProductDetails("month_normal_play", "Month (normal play)", "1.99", "m"));
        BillingClient.products.add(new ProductDetails("year_normal_play", "Year (normal play)", "9.99", "y"));
        tap(R.id.play_button);
        String offer = dialogText();
        assertTrue(offer.contains("1.99 / Month\n(normal play)"));
        assertTrue(offer.contains("9.99 / Year\n(normal play)"));
        assertFalse(offer.contains(activity.getString(R.string.purchase_no_subs)));

        // a subscription that the store holds plays without limit
        BillingClient.purchases.add(new Purchase("year_normal_play", Purchase.PurchaseState.PURCHASED, "token"));
        // A purchased yearly plan lets play start and sets subscription to 1.
        tap(R.id.play_button);
        assertTrue(pbv.playBoard.playing);
        assertEquals(1, MainActivity.gameSettings.subscription);
        menu(R.id.menu_about);
        assertTrue(dialogText().contains(activity.getString(R.string.unlimited_version)));

        // offline, a subscription older than its term falls back to free
        MainActivity.billingConnected = false;
        // Moves the last store connection back 366 days, counted in seconds. With billing
        // disconnected, the about dialog then reports the limited version and the saved
        // subscription drops to 0.
        MainActivity.gameSettings.lastBillingConnection -= 366 * 24 * 3600;
        menu(R.id.menu_about);
        assertTrue(dialogText().contains(activity.getString(R.string.limited_version)));
        assertEquals(0, prefs().getInt("subscription", -1));
    }
}
