/*
 * Draws a 3-by-3 play board for six pieces (queen, rook and knight for each color), lets the user
 * drag pieces by touch, and drives the game through the BKS engine calls and a background task.
 * Init lays out the squares and creates one ImageView per piece. UpdateChessPieces turns the
 * engine's board text into each piece's moveRect, and onDraw moves the images to those rectangles,
 * sliding one piece of playBoard.animateColor at a time. A drop is checked in HandleButtonUp:
 * during play it stores the move and starts PLAY_NEXT_MOVE, and between games it edits
 * playBoard.boardText. Ratings, credits, free-game counters and the game report live in
 * MainActivity.gameSettings and are saved to the default SharedPreferences, while waitingForBGT
 * blocks touches and most button actions.
 */
package nl.ixvidex.BKS;

import static nl.ixvidex.BKS.BKSEngine.*;

import android.animation.Animator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.text.HtmlCompat;

import com.google.android.material.snackbar.Snackbar;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import nl.ixvidex.BKS.databinding.ActivityMainBinding;

public class playBoardView extends View {

    public playBoardView(Context context) {
        super(context);
    }

    public playBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public playBoardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Margins around the square grid, in pixels. The left and bottom margins also hold the row
     * numbers and column letters, and the right margin holds the two status circles.
     */
    private int topSpace;
    private int leftSpace;
    private int rightSpace;
    private int bottomSpace;
    /**
     * Side length of one square. Init gives height and width the same value: a third of the screen
     * width left between the side margins.
     */
    private int height;
    private int width;
    static final int MAX_CHESS_PIECES = 6;
    /**
     * Slots are used directly as the engine's piece indices in UpdateChessPieces. The array stays
     * empty until Init fills every slot, so onDraw and onTouchEvent must not run before Init.
     */
    private final chessPiece[] chessPiece = new chessPiece[MAX_CHESS_PIECES];
    /**
     * Slot in chessPiece being dragged; it only has meaning while fDraw is true.
     */
    private int moveIndex;
    /**
     * Last touch point used to shift the dragged piece. It is updated only while the touch stays
     * inside the board border.
     */
    private int lastX;
    private int lastY;
    /**
     * True from an ACTION_DOWN that hits a movable piece until ACTION_UP or ACTION_CANCEL.
     */
    private boolean fDraw = false;
    /**
     * Set while one piece's slide animation runs. It prevents a second animation from starting and
     * hides the result marks in DrawPlayBoard.
     */
    private boolean animating = false;
    public playBoard playBoard = new playBoard();
    public puzzle puzzle = new puzzle();
    /**
     * Set in StartBackgroundTask, and set false here only by Init. While it is true, touches fall
     * through to the default handling and SetButtonState disables every control.
     */
    public boolean waitingForBGT = false;
    /**
     * Kept alongside MainActivity.gameSettings.lastGameReport: WriteGameReport appends to both
     * outside puzzle play, and ClearGameReport empties both.
     */
    public SpannableStringBuilder lastGameText = new SpannableStringBuilder();
    private RatingBar ratingBar;
    private TextView ratingLeft;
    private TextView ratingRight;
    private RadioButton playWhite;
    private RadioButton playBlack;
    private RadioButton playPuzzles;
    private ImageButton backButton;
    private ImageButton hintButton;
    private ImageButton resetButton;
    private ImageButton playButton;
    /**
     * Default TextView text size captured in Init, used for the board's row and column labels.
     */
    private float sourceTextSize;
    private TextView textBoard;

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        /* The image positions are updated here, so that an animation can be started */
        for (int i = 0; i < MAX_CHESS_PIECES; i++) {
            // moveRect holds the target position, set by UpdateChessPieces or by a drag.
            // imageX/imageY hold where the image was last placed, so any mismatch means the image
            // has to move.
            int iX = chessPiece[i].moveRect.left;
            int iY = chessPiece[i].moveRect.top;
            if ((chessPiece[i].imageX != iX) || (chessPiece[i].imageY != iY)) {
                /* position has changed, so we have to update the position */
                if ((playBoard.animateColor == chessPiece[i].color) && !animating) {
                    // start animation
                    animating = true;
                    // we've put the animation end position here if we missed the one in the onAnimationEnd event (prevents wrong position)
                    chessPiece[i].imageX = iX;
                    chessPiece[i].imageY = iY;
                    // The slide takes 800 ms. Because imageX/imageY already equal the target,
                    // later onDraw calls during the slide see no difference and do not restart it.
                    chessPiece[i].theImage.animate().x(iX).y(iY).setDuration(800).
                            setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(@NonNull Animator animation) {

                                }

                                // Clears animating and recomputes every moveRect from the board. A
                                // piece whose position changed during the slide is therefore
                                // placed again on the next onDraw, and the result marks reappear.
                                @Override
                                public void onAnimationEnd(@NonNull Animator animation) {
                                    // signal end of animation, for the final repaint
                                    animating = false;
                                    // make sure position is updated when animation ends
                                    UpdateChessPieces(-1);
                                    // begin final repainting
                                    postInvalidate();
                                }

                                @Override
                                public void onAnimationCancel(@NonNull Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(@NonNull Animator animation) {

                                }
                            }).start();
                } else {
                    // Pieces of another color, and any piece while an animation runs, jump
                    // straight to the target. The layout size is reset from theRect before the
                    // image is placed.
                    chessPiece[i].theImage.setLayoutParams(new LinearLayout.LayoutParams(chessPiece[i].theRect.width(), chessPiece[i].theRect.height()));
                    chessPiece[i].theImage.setX(iX);
                    chessPiece[i].imageX = iX;
                    chessPiece[i].theImage.setY(iY);
                    chessPiece[i].imageY = iY;
                }
            }
        }

        // The squares and marks are drawn after the images are positioned. The images are separate
        // ImageViews added to the board layout in Init and are not drawn on this canvas.
        DrawPlayBoard(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (waitingForBGT) return (super.onTouchEvent(event)); // nothing to do, while waiting for backGroundTask
        playBoard.animateColor = playColor.NONE; // prevent starting animation from now on
        int eventAction = event.getAction();
        int curX = (int) event.getX();
        int curY = (int) event.getY();
        switch (eventAction) {
            case MotionEvent.ACTION_DOWN:
                // The first piece whose moveRect contains the touch point is picked. During play
                // only pieces of playBoard.myColor qualify; in set-up any piece does.
                if (!fDraw) {
                    lastX = curX;
                    lastY = curY;
                    for (int i = 0; i < MAX_CHESS_PIECES; i++) {
                        if (playBoard.playing) {
                            /* when playing, only allow moving the player's piece and stop when found */
                            if (chessPiece[i].color == playBoard.myColor) { // only allow moving this player's piece
                                if (chessPiece[i].moveRect.contains(curX, curY)) {
                                    fDraw = true;
                                    moveIndex = i;
                                    // A Z of 1 keeps the dragged image above the other pieces
                                    // until it is dropped or cancelled.
                                    chessPiece[i].theImage.setZ(1);
                                    break;
                                }
                            }
                        } else {
                            /* when setting up the board admit moving of any of the pieces and stop when found */
                            if (chessPiece[i].moveRect.contains(curX, curY)) {
                                fDraw = true;
                                moveIndex = i;
                                chessPiece[i].theImage.setZ(1);
                                break;
                            }
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (fDraw) {
                    // Moves that leave the border are ignored and do not update lastX/lastY. When
                    // the finger returns, the piece jumps by the whole distance from the last
                    // point inside: last inside at x=300, back in at x=340, and the piece shifts
                    // 40.
                    if (playBoard.border.contains(curX, curY)) {
                        // move is allowed, shift the chess piece's touch area
                        chessPiece[moveIndex].moveRect.left += curX - lastX;
                        chessPiece[moveIndex].moveRect.top += curY - lastY;
                        chessPiece[moveIndex].moveRect.right = chessPiece[moveIndex].moveRect.right + curX - lastX;
                        chessPiece[moveIndex].moveRect.bottom = chessPiece[moveIndex].moveRect.bottom + curY - lastY;
                        lastX = curX;
                        lastY = curY;
                        postInvalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (fDraw) {
                    chessPiece[moveIndex].theImage.setZ(0);
                    // HandleButtonUp decides by the square under the release point, not by where
                    // the piece's rectangle ended up.
                    HandleButtonUp(curX, curY, moveIndex);
                    postInvalidate();
                }
                fDraw = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                // a cancelled drag drops nothing: the piece is lowered and snaps back
                if (fDraw) {
                    chessPiece[moveIndex].theImage.setZ(0);
                    UpdateChessPieces(-1);
                    postInvalidate();
                }
                fDraw = false;
                break;
            default:
                return super.onTouchEvent(event);
        }
        // Handled actions return true so the view keeps receiving the rest of the gesture.
        // Returning false on ACTION_DOWN would stop the MOVE and UP events from arriving.
        return true;
    }

    /**
     * Asks the engine for the next puzzle at the zero-based puzzle level, then reads three
     * parameters of that puzzle: index 0 is the winning color, index 1 the color to move, and
     * index 2 a count turned into whole moves. Any value other than WHITE's integer maps to BLACK.
     * The user always plays the winning side, and the returned board index is made current by
     * HandleResetButton.
     */
    private int SelectNextPuzzle() {
        puzzle.boardIndex = BKSGetNextPuzzle(playBoard.puzzleLevel - 1);
        if (BKSGetLastPuzzleParameters(0) == playColor.WHITE.toInt())
            puzzle.colorToWin = playColor.WHITE;
        else
            puzzle.colorToWin = playColor.BLACK;
        if (BKSGetLastPuzzleParameters(1) == playColor.WHITE.toInt())
            puzzle.colorToPlay = playColor.WHITE;
        else
            puzzle.colorToPlay = playColor.BLACK;
        // Rounds up to whole moves: 5 gives 3, 4 gives 2, 1 gives 1.
        puzzle.movesToWin = (BKSGetLastPuzzleParameters(2) + 1) / 2;
        puzzle.finished = false;
        playBoard.myColor = puzzle.colorToWin;
        return puzzle.boardIndex;
    }

    /**
     * The two flags are independent. The first empties the visible text board; the second empties
     * the kept report in memory and in preferences under lastGameReport.
     */
    public void ClearGameReport (boolean clearMainActivity, boolean clearGameStore) {

        if (clearMainActivity)
            textBoard.setText("");

        if (clearGameStore) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
            lastGameText.clear();
            MainActivity.gameSettings.lastGameReport = "";
            editor.putString("lastGameReport", MainActivity.gameSettings.lastGameReport);
            editor.apply();
        }

    }

    /**
     * toDisplay always goes to the text board. toReport is kept only outside puzzle play, so
     * callers pass an empty toReport for text that should only be shown.
     */
    public void WriteGameReport (String toDisplay, String toReport) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        textBoard.append(toDisplay);
        Editable t = textBoard.getEditableText();
        Selection.setSelection(t, t.length());

        // In puzzles text is only shown, never kept in the persisted game report.
        if (playBoard.typeOfPlay != gameSettings.PLAY_PUZZLES) {
            lastGameText.append(toReport);
            // The whole accumulated report string is written to preferences again on every append,
            // and it keeps growing until ClearGameReport is called with clearGameStore set.
            MainActivity.gameSettings.lastGameReport += toReport;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("lastGameReport", MainActivity.gameSettings.lastGameReport);
            editor.apply();
        }

    }

    /**
     * Shows a short Snackbar on this view, centered at the bottom and only as wide as its content.
     * The cast requires the Snackbar view's layout params to be FrameLayout params.
     */
    public void PopUpMessage(String message) {
        Snackbar snack = Snackbar.make(this, message, Snackbar.LENGTH_SHORT);
        View snackView = snack.getView();

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackView.getLayoutParams();
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        params.width = FrameLayout.LayoutParams.WRAP_CONTENT;

        // The message TextView is looked up by the Material library's id. If it is not found, the
        // default text alignment stays.
        TextView snackMessage = snackView.findViewById(R.id.snackbar_text);
        if (snackMessage != null) {
            snackMessage.setGravity(Gravity.CENTER);
            snackMessage.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
        }
        snack.show();
    }

    /**
     * Counts down from 30 start games without consuming any: 12 used leaves 18, and 30 or more
     * leaves 0.
     */
    int FreeStartGamesLeft() {
        if (MainActivity.gameSettings.freeStartGamesUsed < 30)
            return (30 - MainActivity.gameSettings.freeStartGamesUsed);
        else
            return (0);
    }

    /**
     * Daily allowance of 5. A stored date other than today means nothing has been used today, so 5
     * is returned without changing any setting. Otherwise the result is 5 minus today's count,
     * floored at 0.
     */
    int FreeDayGamesLeft() {
        LocalDate localDate = LocalDate.now();
        String today = localDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
        if (!MainActivity.gameSettings.freeDayGamesDate.equals(today))
            return (5);
        if (MainActivity.gameSettings.freeDayGamesUsed < 5)
            return (5 - MainActivity.gameSettings.freeDayGamesUsed);
        else
            return (0);
    }

    /**
     * Decides whether a new game may start and consumes one unit of allowance. Subscription values
     * 1 and 2 always pass without counting. Otherwise the 30 start games are used first, then up
     * to 5 per calendar day. Each changed counter is saved, and the method returns false once both
     * allowances are spent.
     */
    private Boolean GetFreeGame() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = prefs.edit();

        if ((MainActivity.gameSettings.subscription == 2) ||
                (MainActivity.gameSettings.subscription == 1)) {
            return (true);
        } else if (MainActivity.gameSettings.freeStartGamesUsed < 30) {
            MainActivity.gameSettings.freeStartGamesUsed++;
            editor.putInt("freeStartGamesUsed", MainActivity.gameSettings.freeStartGamesUsed);
            editor.apply();
            return (true);
        } else {
            LocalDate localDate = LocalDate.now();
            String today = localDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
            // Dates in yyyy-MM-dd form are compared as text, so any other stored date, earlier or
            // later, starts a fresh day with the day counter at 0.
            if (!MainActivity.gameSettings.freeDayGamesDate.equals(today)) {
                MainActivity.gameSettings.freeDayGamesDate = today;
                editor.putString("freeDayGamesDate", MainActivity.gameSettings.freeDayGamesDate);
                MainActivity.gameSettings.freeDayGamesUsed = 0;
            }
            if (MainActivity.gameSettings.freeDayGamesUsed < 5) {
                MainActivity.gameSettings.freeDayGamesUsed++;
                editor.putInt("freeDayGamesUsed", MainActivity.gameSettings.freeDayGamesUsed);
                editor.apply();
                return (true);
            } else
                return (false);
        }
    }

    /**
     * Checks thresholds from levelMax[7] downward and returns the grade of the first one the
     * rating exceeds. A rating equal to a threshold falls to the grade below: exactly levelMax[3]
     * gives grade 3 when the thresholds rise with the index. Anything up to levelMax[1] is grade
     * 1.
     */
    public String GetRatingGradeText(int rating) {
        if (rating > gameSettings.levelMax[7])
            return (getContext().getString(R.string.rating_grade_8));
        if (rating > gameSettings.levelMax[6])
            return (getContext().getString(R.string.rating_grade_7));
        if (rating > gameSettings.levelMax[5])
            return (getContext().getString(R.string.rating_grade_6));
        if (rating > gameSettings.levelMax[4])
            return (getContext().getString(R.string.rating_grade_5));
        if (rating > gameSettings.levelMax[3])
            return (getContext().getString(R.string.rating_grade_4));
        if (rating > gameSettings.levelMax[2])
            return (getContext().getString(R.string.rating_grade_3));
        if (rating > gameSettings.levelMax[1])
            return (getContext().getString(R.string.rating_grade_2));
        return (getContext().getString(R.string.rating_grade_1));
    }

    /**
     * Builds the left label as HTML. It shows the rating, then either a cap notice once the rating
     * reaches levelMax of the current play level, or the current multiplier, colored by value. The
     * star bar shows the rating as a share of the top level's maximum on a five-star scale: 600 of
     * 1500 gives 2 stars.
     */
    public void UpdateRatingBoardText() {
        String ratingText = getContext().getString(R.string.menu_sr_rating) + String.format(": %d", MainActivity.gameSettings.rating);

        if (MainActivity.gameSettings.rating >= gameSettings.levelMax[MainActivity.gameSettings.playLevel]) {
            // At MAX_PLAY_LEVEL the notice says the game maximum is reached. Below it, the notice
            // names the current level number.
            if (MainActivity.gameSettings.playLevel == MAX_PLAY_LEVEL)
                ratingText += " <b>" + getContext().getString(R.string.max_for_game);
            else
                ratingText += " <b>" + getContext().getString(R.string.max_for_level) + String.format(" %d</b>", MainActivity.gameSettings.playLevel);
        } else if (playBoard.multiplier > 0) {
            String textColor;
            // Multipliers 8, 6 and 4 each get a fixed color. Any other value, such as 2, uses
            // white or black depending on night mode.
            switch (playBoard.multiplier) {
                case 8:
                    textColor = "red";
                    break;
                case 6:
                    textColor = "green";
                    break;
                case 4:
                    textColor = "blue";
                    break;
                default:
                    if (MainActivity.gameSettings.nightMode)
                        textColor = "white";
                    else
                        textColor = "black";
            }
            ratingText += String.format(" <b>&#xFFEA;<font color=\"%s\">x%d</font></b>", textColor, playBoard.multiplier);
        }

        ratingLeft.setText(HtmlCompat.fromHtml(ratingText, HtmlCompat.FROM_HTML_MODE_LEGACY));
        double stars = ((double) (MainActivity.gameSettings.rating)) / gameSettings.levelMax[MAX_PLAY_LEVEL] * 5;
        ratingBar.setRating((float) stars);
        ratingRight.setText(String.format(" (%s)", GetRatingGradeText(MainActivity.gameSettings.rating)));
    }

    /**
     * Clears the multiplier kept in playBoard. Passing false leaves the rating label as it is.
     */
    public void ResetMultiplier(boolean update) {
        playBoard.multiplier = 0;
        if (update)
            UpdateRatingBoardText();
    }

    /**
     * Stores a new credit total, clamped so it never goes below 0: 3 minus 5 is saved as 0.
     */
    public void UpdateCredits (int newCredits) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = prefs.edit();
        MainActivity.gameSettings.credits = newCredits;
        if (MainActivity.gameSettings.credits < 0)
            MainActivity.gameSettings.credits = 0;
        editor.putInt("credits",MainActivity.gameSettings.credits);
        editor.apply();
    }

    /**
     * Records a start board in the engine's game store for this color and result, then mirrors the
     * store into preferences. The count of games with this result goes under the MkWinKey key with
     * index -1, and the board indices go under consecutive indices from 0. The scan covers as many
     * slots as stored games of both results. Entries for which BKSGetStoredGame returns a negative
     * value are skipped, so the saved list has no gaps.
     */
    private void StoreGame(int boardIndex, playColor color, Boolean win) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = prefs.edit();

        BKSStoreGame(boardIndex, color.toInt(), win);
        int p1 = BKSGetStoredGameCount(color.toInt(), win);
        editor.putInt(MainActivity.MkWinKey(color, win, -1), p1);
        int i = 0;
        int j = p1 + BKSGetStoredGameCount(color.toInt(), !win);
        for (int n = 0; n < j; n++) {
            int p2 = BKSGetStoredGame(color.toInt(), n, win);
            if (p2 >= 0) {
                editor.putInt(MainActivity.MkWinKey(color, win, i), p2);
                i++;
            }
        }
        editor.apply();
    }

    /**
     * Applies a finished or aborted game to the counters, credits, multiplier and rating, then
     * saves the rating and refreshes the label. The repeated and forced flags are cleared first,
     * so afterwards they describe only this result.
     */
    public void UpdateScores(int gameResult) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = prefs.edit();
        int ratingChange, oldRating;
        playBoard.repeatedWin = false;
        playBoard.forcedWin = false;
        playBoard.repeatedDraw = false;
        ratingChange = 0;

        switch (gameResult) {
            // An abort (NONE) at a rating up to levelMax[2] costs nothing. Only the multiplier is
            // cleared, and the method returns before the rating is saved or the label refreshed.
            case backGroundTask.NONE: // user abort
            case backGroundTask.LOSS: // user lose
                if (gameResult == backGroundTask.LOSS) {
                    MainActivity.gameSettings.losses++;
                    editor.putInt("losses", MainActivity.gameSettings.losses);
                } else {
                    if (MainActivity.gameSettings.rating <= gameSettings.levelMax[2]) {
                        playBoard.multiplier = 0;
                        return;
                    } else {
                        MainActivity.gameSettings.aborts++;
                        editor.putInt("aborts", MainActivity.gameSettings.aborts);
                    }
                }
                // A loss, or an abort that counts, zeroes both stored counts for the player's
                // color in preferences and resets the engine's game store for that color.
                editor.putInt(MainActivity.MkWinKey(playBoard.myColor, true, -1), 0);
                editor.putInt(MainActivity.MkWinKey(playBoard.myColor, false, -1), 0);
                editor.apply();
                // The penalty grows with the distance below the level maximum, one point per 100,
                // but is at least 10. With max 1000 and rating 850, the computed 1 or 2 becomes
                // -10; with max 1500 and rating 200, it is -13.
                ratingChange -= Math.abs(Math.round((gameSettings.levelMax[MainActivity.gameSettings.playLevel] - MainActivity.gameSettings.rating) / 100));
                if (ratingChange > -10)  // minimum
                    ratingChange = -10;
                BKSResetGameStore(playBoard.myColor.toInt());
                playBoard.multiplier = 0;
                break;
            case backGroundTask.DRAW: // draw
                MainActivity.gameSettings.draws++;
                editor.putInt("draws", MainActivity.gameSettings.draws);
                editor.apply();
                // A draw from a start board already stored as a non-win earns neither credits nor
                // rating.
                if (BKSIsStoredGame(playBoard.startBoardIndex, playBoard.myColor.toInt(), false))
                    playBoard.repeatedDraw = true;
                if (!playBoard.repeatedDraw) {
                    MainActivity.gameSettings.credits += MainActivity.gameSettings.playLevel / 2;
                    editor.putInt("credits", MainActivity.gameSettings.credits);
                    editor.apply();
                    // Only draws of at most 3 moves are added to the store that the repeated-draw
                    // check reads.
                    if (BKSGetNumberOfMoves(playBoard.myColor.toInt()) <= 3)
                        StoreGame(playBoard.startBoardIndex, playBoard.myColor, false);
                    // Half of the win reward: multiplier 0 gives 5, multiplier 4 gives 25.
                    ratingChange += (playBoard.multiplier * 10 + 10) / 2;
                    if (ratingChange <= 0)
                        ratingChange = 5;
                }
                break;
            case backGroundTask.WIN: // user win
                MainActivity.gameSettings.wins++;
                editor.putInt("wins", MainActivity.gameSettings.wins);
                editor.apply();
                if (BKSIsStoredGame(playBoard.startBoardIndex, playBoard.myColor.toInt(), true))
                    playBoard.repeatedWin = true;
                if (BKSIsForcedWinBoard(playBoard.startBoardIndex, playBoard.myColor.toInt(), MainActivity.gameSettings.playLevel))
                    playBoard.forcedWin = true;
                // Only a win from a board not stored before, and not a forced win at this level,
                // earns credits equal to the play level, a rating gain and a higher multiplier.
                if (!playBoard.repeatedWin && !playBoard.forcedWin) {
                    MainActivity.gameSettings.credits += MainActivity.gameSettings.playLevel;
                    editor.putInt("credits", MainActivity.gameSettings.credits);
                    editor.apply();
                    StoreGame(playBoard.startBoardIndex, playBoard.myColor, true);
                    // The reward is 10 per multiplier point plus 10, taken before the multiplier
                    // is raised. Multiplier 0 gives 10 and becomes 2; multiplier 4 gives 50 and
                    // becomes 6; 8 stays 8. A game of at least LONG_PLAY moves adds 20.
                    ratingChange = playBoard.multiplier * 10 + 10;
                    if (ratingChange == 0)
                        ratingChange = 1;
                    if (playBoard.multiplier < 8)
                        playBoard.multiplier += 2;
                    if (BKSGetNumberOfMoves(playBoard.myColor.toInt()) >= gameSettings.LONG_PLAY)
                        ratingChange += 20;
                }
                break;
        }
        oldRating = MainActivity.gameSettings.rating;
        MainActivity.gameSettings.rating += ratingChange;
        // Caps the rating at the current level's maximum. With max 1000, 990 plus 50 becomes 1000.
        // A rating that was already at or above the max keeps its old value on a gain, while a
        // loss still applies. The floor is 1.
        if (MainActivity.gameSettings.rating > gameSettings.levelMax[MainActivity.gameSettings.playLevel]) {
            if (oldRating < gameSettings.levelMax[MainActivity.gameSettings.playLevel]) {
                MainActivity.gameSettings.rating = gameSettings.levelMax[MainActivity.gameSettings.playLevel];
            } else {
                if (ratingChange > 0)
                    MainActivity.gameSettings.rating = oldRating;
            }
        }
        if (MainActivity.gameSettings.rating < 1)
            MainActivity.gameSettings.rating = 1;
        editor.putInt("rating", MainActivity.gameSettings.rating);
        editor.apply();
        UpdateRatingBoardText();

    }

    /**
     * Each Set…ButtonState pairs the enabled flag with an icon: the MainActivity resource id when
     * enabled, a gray drawable when disabled.
     */
    public void SetBackButtonState(boolean enable) {
        backButton.setEnabled(enable);
        if (enable)
            backButton.setImageResource(MainActivity.backRId);
        else
            backButton.setImageResource(R.drawable.back_gray);
    }

    public void SetHintButtonState(boolean enable) {
        hintButton.setEnabled(enable);
        if (enable)
            hintButton.setImageResource(MainActivity.hintRId);
        else
            hintButton.setImageResource(R.drawable.hint_gray);
    }

    public void SetResetButtonState(boolean enable) {
        resetButton.setEnabled(enable);
        if (enable)
            resetButton.setImageResource(MainActivity.resetRId);
        else
            resetButton.setImageResource(R.drawable.reset_gray);
    }

    public void SetPlayButtonState(boolean enable) {
        playButton.setEnabled(enable);
        if (enable)
            playButton.setImageResource(MainActivity.playRId);
        else
            playButton.setImageResource(R.drawable.play_gray);
    }

    /**
     * Derives every control's state from waitingForBGT, playBoard.playing and the play type. While
     * a task is pending, every control is turned off.
     */
    public void SetButtonState() {
        int iOpponentColor;

        if (waitingForBGT) {
            playWhite.setEnabled(false);
            playBlack.setEnabled(false);
            playPuzzles.setEnabled(false);
            SetBackButtonState(false);
            SetHintButtonState(false);
            SetResetButtonState(false);
            SetPlayButtonState(false);
            return;
        }
        /* enable reset button all the time */
        SetResetButtonState(true);
        /* check if there is a previous move to take back */
        if (playBoard.myColor == playColor.WHITE)
            iOpponentColor = playColor.BLACK.toInt();
        else
            iOpponentColor = playColor.WHITE.toInt();
        // Whether a move can be taken back is asked for the opponent's color, the same color
        // HandleBackButton passes to BKSMoveBack.
        boolean bCanMoveBack = BKSHasMoveBack(iOpponentColor);
        if (playBoard.playing) {
            playWhite.setEnabled(false);
            playBlack.setEnabled(false);
            playPuzzles.setEnabled(false);
            SetBackButtonState(bCanMoveBack);
            SetPlayButtonState(false);
            // In puzzles the hint button stays off during play; in other modes it follows
            // hintEnabled.
            if (playBoard.typeOfPlay == gameSettings.PLAY_PUZZLES)
                SetHintButtonState(false);
            else
                SetHintButtonState(playBoard.hintEnabled);
        } else {
            playWhite.setEnabled(true);
            playBlack.setEnabled(true);
            playPuzzles.setEnabled(true);
            // Between games, Play is enabled for an unfinished puzzle, or otherwise only when the
            // set-up board text is one of the engine's start boards.
            if (playBoard.typeOfPlay == gameSettings.PLAY_PUZZLES)
                SetPlayButtonState(!puzzle.finished);
            else
                SetPlayButtonState(BKSIsStartBoard(BKSGetBoardIndex(playBoard.boardText)));
            SetBackButtonState(bCanMoveBack);
            SetHintButtonState(false);
        }
    }

    /**
     * Must run once before the view is drawn or touched. With screen width 1080 and side margins
     * of 60 each, a square is 320 pixels. The outline spans the full width, and its height is both
     * vertical margins plus three squares. border is the outline minus the margins.
     */
    public void Init(@NonNull ActivityMainBinding binding, int scrWidth, int ofsTop, int ofsLeft, int ofsRight, int ofsBottom) {

        this.topSpace = ofsTop;
        this.leftSpace = ofsLeft;
        this.rightSpace = ofsRight;
        this.bottomSpace = ofsBottom;

        this.width = this.height = (scrWidth - ofsLeft - ofsRight) / 3;
        int l, t, x;
        playBoard.outline.top = 0;
        playBoard.outline.left = 0;
        playBoard.outline.right = scrWidth;
        playBoard.outline.bottom = playBoard.outline.top + this.topSpace + (this.height * 3) + this.bottomSpace;
        playBoard.border.top = playBoard.outline.top + this.topSpace;
        playBoard.border.left = playBoard.outline.left + this.leftSpace;
        playBoard.border.right = playBoard.outline.right - this.rightSpace;
        playBoard.border.bottom = playBoard.outline.bottom - this.bottomSpace;

        binding.playBoardLayout.setLayoutParams(new LinearLayout.LayoutParams(scrWidth, this.bottomSpace + (3 * this.height)));

        // Squares are numbered row by row from the top left: index 5 is column 2, row 1.
        for (x = 0; x < MAX_SQUARES; x++) {
            l = x % 3;
            t = x / 3;
            playBoard.square[x] = new Rect();
            playBoard.square[x].left = playBoard.border.left + (l * this.width);
            playBoard.square[x].top = playBoard.border.top + (t * this.height);
            playBoard.square[x].right = playBoard.square[x].left + this.width;
            playBoard.square[x].bottom = playBoard.square[x].top + this.height;
        }

        for (int i = 0; i < MAX_CHESS_PIECES; i++) {
            this.chessPiece[i] = new chessPiece();
        }
        this.chessPiece[0].letter = WHITE_QUEEN;
        this.chessPiece[0].color = playColor.WHITE;
        this.chessPiece[1].letter = WHITE_ROOK;
        this.chessPiece[1].color = playColor.WHITE;
        this.chessPiece[2].letter = WHITE_KNIGHT;
        this.chessPiece[2].color = playColor.WHITE;
        this.chessPiece[3].letter = BLACK_QUEEN;
        this.chessPiece[3].color = playColor.BLACK;
        this.chessPiece[4].letter = BLACK_ROOK;
        this.chessPiece[4].color = playColor.BLACK;
        this.chessPiece[5].letter = BLACK_KNIGHT;
        this.chessPiece[5].color = playColor.BLACK;

        TableLayout playTableLayout = binding.playBoardLayout;
        // Vertical offsets inside a square, scaled by height/150. With 320-pixel squares, y1 is 42
        // and y2 is 106. Queens start at y1, rooks and knights at y2, and every piece rectangle
        // ends 42 pixels above the square's bottom. A queen is therefore 236 pixels tall, and a
        // rook or knight 172.
        int y1 = 20 * this.height / 150;
        int y2 = 50 * this.height / 150;

        for (x = 0; x < MAX_CHESS_PIECES; x++) {
            int y = y1;

            chessPiece[x].theImage = new ImageView(getContext());
            switch (x) {
                case WHITE_QUEEN_INDEX:
                    chessPiece[x].theImage.setImageResource(R.drawable.queen_whiteonwhite);
                    break;
                case WHITE_ROOK_INDEX:
                    y = y2;
                    chessPiece[x].theImage.setImageResource(R.drawable.rook_whiteonwhite);
                    break;
                case WHITE_KNIGHT_INDEX:
                    y = y2;
                    chessPiece[x].theImage.setImageResource(R.drawable.knight_whiteonwhite);
                    break;
                case BLACK_QUEEN_INDEX:
                    chessPiece[x].theImage.setImageResource(R.drawable.queen_blackonblack);
                    break;
                case BLACK_ROOK_INDEX:
                    y = y2;
                    chessPiece[x].theImage.setImageResource(R.drawable.rook_blackonblack);
                    break;
                case BLACK_KNIGHT_INDEX:
                    y = y2;
                    chessPiece[x].theImage.setImageResource(R.drawable.knight_blackonblack);
                    break;
            }
            chessPiece[x].theImage.setAdjustViewBounds(true);
            playTableLayout.addView(chessPiece[x].theImage);
            // theRect is the piece's offset and size within any square; UpdateChessPieces adds it
            // to a square's top-left corner to get moveRect.
            chessPiece[x].theRect.left = 0;
            chessPiece[x].theRect.top = y;
            chessPiece[x].theRect.right = this.width;
            chessPiece[x].theRect.bottom = this.height - (20 * this.height / 150);

            chessPiece[x].theImage.setLayoutParams(new LinearLayout.LayoutParams(chessPiece[x].theRect.width(), chessPiece[x].theRect.height()));
            chessPiece[x].theImage.setZ(0);
            chessPiece[x].imageX = 0;
            chessPiece[x].imageY = 0;
        }

        // Board indices of -1 mean no board has been chosen yet. boardText starts as nine blank
        // characters, one per square.
        playBoard.currentBoardIndex = -1;
        playBoard.startBoardIndex = -1;
        playBoard.autoNextBoardIndex = -1;
        playBoard.boardText = "         ";
        playBoard.animateColor = playColor.NONE;
        playBoard.winColor = playColor.NONE;
        playBoard.gameResult = backGroundTask.NONE;
        waitingForBGT = false;
        playBoard.playLevel = 1;
        playBoard.puzzleLevel = 1;
        playWhite = binding.playWhite;
        playBlack = binding.playBlack;
        playPuzzles = binding.playPuzzles;
        backButton = binding.backButton;
        hintButton = binding.hintButton;
        resetButton = binding.resetButton;
        playButton = binding.playButton;
        textBoard = binding.textBoard;
        ratingLeft = binding.ratingLeft;
        ratingBar = binding.ratingBar;
        ratingRight = binding.ratingRight;

        // A throwaway TextView supplies the default text size for the board labels.
        TextView tv = new TextView(getContext());
        sourceTextSize = tv.getTextSize();
    }

    /**
     * Chooses which board to show. During play it uses the given move board when that is 0 or
     * more, and the current board otherwise; between games it uses the edited set-up text. Each
     * piece found on that board is then placed on its square.
     */
    public void UpdateChessPieces(int currentMoveBoard) {
        String boardText;

        if (playBoard.playing) {
            if (currentMoveBoard >= 0)
                boardText = BKSGetBoardText(currentMoveBoard);
            else
                boardText = BKSGetBoardText(playBoard.currentBoardIndex);
        } else
            boardText = playBoard.boardText;

        for (int i = 0; i < MAX_SQUARES; i++) {
            // Character i of the board text describes square i in the row-by-row numbering set up
            // in Init.
            char boardSquare = boardText.charAt(i);
            int iBKSIndex = BKSChessLetterToIndex(boardSquare);
            if ((iBKSIndex >= 0) && (iBKSIndex != EMPTY_SQUARE_INDEX)) {
                // The engine's letter index is used directly as a slot in chessPiece, so the order
                // set up in Init (D, T, P, d, t, p) must match the indices BKSChessLetterToIndex
                // returns. A negative index or the empty-square index leaves every piece
                // untouched. A piece that is not on the board keeps its previous moveRect.
                chessPiece[iBKSIndex].square = i;

                int x = playBoard.square[i].left + chessPiece[iBKSIndex].theRect.left;
                int y = playBoard.square[i].top + chessPiece[iBKSIndex].theRect.top;

                int w = chessPiece[iBKSIndex].theRect.width();
                int h = chessPiece[iBKSIndex].theRect.height();

                chessPiece[iBKSIndex].moveRect.left = x;
                chessPiece[iBKSIndex].moveRect.top = y;
                chessPiece[iBKSIndex].moveRect.right = chessPiece[iBKSIndex].moveRect.left + w;
                chessPiece[iBKSIndex].moveRect.bottom = chessPiece[iBKSIndex].moveRect.top + h;
            }
        }
    }

    private void DrawPlayBoard(Canvas canvas) {

        // The paints are rebuilt on every draw, so changes to MainActivity.fillColor and lineColor
        // show on the next frame.
        Paint paintLine = new Paint();
        Paint paintFill = new Paint();
        Paint paintText = new Paint();
        Paint paintBlack = new Paint();
        Paint paintWhite = new Paint();
        Paint paintGray = new Paint();

        paintFill.setStyle(Paint.Style.FILL);
        paintFill.setColor(MainActivity.fillColor);
        paintFill.setAntiAlias(true);

        paintText.setStyle(Paint.Style.FILL);
        paintText.setColor(MainActivity.lineColor);
        paintText.setTextSize(sourceTextSize);
        paintText.setAntiAlias(true);

        paintBlack.setStyle(Paint.Style.FILL);
        paintBlack.setColor(Color.BLACK);
        paintBlack.setAntiAlias(true);

        paintWhite.setStyle(Paint.Style.FILL);
        paintWhite.setColor(Color.WHITE);
        paintWhite.setAntiAlias(true);

        paintGray.setStyle(Paint.Style.FILL);
        paintGray.setColor(Color.LTGRAY);
        paintGray.setAntiAlias(true);

        paintLine.setStyle(Paint.Style.STROKE);
        paintLine.setColor(MainActivity.lineColor);
        paintLine.setStrokeWidth(2);
        paintLine.setAntiAlias(true);

        canvas.drawRect(playBoard.outline, paintFill);

        Paint.FontMetrics textProp = paintText.getFontMetrics();
        float fontHeight = textProp.descent - textProp.ascent;

        String boardText;
        if (playBoard.playing) boardText = BKSGetBoardText(playBoard.currentBoardIndex);
        else boardText = playBoard.boardText;

        // Radius of the win and loss discs, 85 percent of a square halved: 320-pixel squares give
        // 85 * 320 / 100 / 2 = 136.
        int circleRadius = 85 * height / 100 / 2;

        for (int x = 0; x < MAX_SQUARES; x++) {
            int w = x % 3;
            int h = x / 3;
            if (w == 0) {
                // Rows are labeled from 3 at the top down to 1, centered in the left margin.
                // Columns a to c are centered under the bottom row, in the bottom margin.
                String rowNumber = String.format("%c", (char) ('3' - h));
                float fontWidth = paintText.measureText(rowNumber);
                float fCenter = (leftSpace - fontWidth) / 2;
                canvas.drawText(rowNumber, fCenter, playBoard.border.top + 5 + (h * this.height) + (this.height / 2), paintText);
            }
            if (h == 2) {
                String columnLetter = String.format("%c", (char) ('a' + w));
                float fontWidth = paintText.measureText(columnLetter);
                float fCenter = playBoard.border.left + (w * this.width) + ((this.width - fontWidth) / 2);
                canvas.drawText(columnLetter, fCenter, playBoard.border.bottom + ((fontHeight + bottomSpace) / 2), paintText);
            }
            // Even indices are dark. On a grid three squares wide, this gives a checkerboard with
            // dark corners and a dark center.
            if ((x % 2) == 0) {
                canvas.drawRect(playBoard.square[x], paintBlack);
            } else {
                canvas.drawRect(playBoard.square[x], paintWhite);
            }
            canvas.drawRect(playBoard.square[x], paintLine);

            // Result marks are hidden while a task is pending or an animation runs. After a
            // result, squares whose letter counts toward winColor's win get a gray disc for a win
            // or loss, and a thick gray diagonal for a draw.
            if (!waitingForBGT && !animating) {
                if (playBoard.gameResult != backGroundTask.NONE)
                    if (BKSIsWinBoardSquare(playBoard.winColor.toInt(), boardText.charAt(x)))
                        switch (playBoard.gameResult) {
                            case backGroundTask.WIN: // user win
                            case backGroundTask.LOSS: // computer win
                                canvas.drawCircle(playBoard.square[x].centerX(), playBoard.square[x].centerY(), circleRadius, paintGray);
                                break;
                            case backGroundTask.DRAW: // draw
                                paintGray.setStrokeWidth(50);
                                paintGray.setStrokeCap(Paint.Cap.ROUND);
                                canvas.drawLine(playBoard.square[x].left + 50, playBoard.square[x].bottom - 50, playBoard.square[x].right - 50, playBoard.square[x].top + 50, paintGray);
                                break;
                        }
            }
        }
        Rect rc = new Rect();
        rc.top = playBoard.border.top;
        // Compound assignment casts back to int, so adding 1.5 moves a non-negative top edge down
        // by one pixel.
        rc.top += 1.5;
        rc.bottom = playBoard.border.bottom;
        rc.left = playBoard.border.left;
        rc.right = playBoard.border.right;
        paintLine.setStrokeWidth(3);
        canvas.drawRect(rc, paintLine);

        paintLine.setStrokeWidth(2);
        // Two status markers sit centered in the right margin: white's beside the first row,
        // black's beside the third. Each is outlined, and filled green on STATE_WIN or red on
        // STATE_LOSS.
        int x = playBoard.border.right + this.rightSpace / 2;
        int y = playBoard.border.top + this.height / 2;
        if ((playBoard.whiteState == playState.STATE_WIN) || (playBoard.whiteState == playState.STATE_LOSS)) {
            int resultColor;
            if (playBoard.whiteState == playState.STATE_WIN)
                resultColor = Color.GREEN;
            else
                resultColor = Color.RED;
            paintFill.setColor(resultColor);
            canvas.drawCircle(x, y, 15, paintFill);
        }
        canvas.drawCircle(x, y, 15, paintLine);
        y += (this.height * 2);
        if ((playBoard.blackState == playState.STATE_WIN) || (playBoard.blackState == playState.STATE_LOSS)) {
            int resultColor;
            if (playBoard.blackState == playState.STATE_WIN)
                resultColor = Color.GREEN;
            else
                resultColor = Color.RED;
            paintFill.setColor(resultColor);
            canvas.drawCircle(x, y, 15, paintFill);
        }
        canvas.drawCircle(x, y, 15, paintLine);
    }

    /**
     * Returns a copy with the character at iPos replaced: ("abc", 1, 'x') gives "axc". An iPos
     * outside the string returns an unchanged copy.
     */
    private String SetBoardTextChar(String sBoard, int iPos, char cChar) {
        String sOut = "";

        for (int i = 0; i < sBoard.length(); i++) {
            if (i == iPos) {
                sOut += cChar;
            } else {
                sOut += sBoard.charAt(i);
            }
        }
        return (sOut);
    }

    /**
     * Handles a drop while no game is running. After a result, or when a knight is dropped on the
     * center square, the board stays as it is and a message is shown. Otherwise the two squares
     * swap contents: the dragged letter goes to the target, and the target's old character goes to
     * the piece's square, so dropping on another piece exchanges the two.
     */
    private void CheckAndSetBoardText(int iStartPos, int iStopPos) {

        if (playBoard.winColor != playColor.NONE) {
            if (playBoard.typeOfPlay == gameSettings.PLAY_PUZZLES)
                PopUpMessage(getContext().getString(R.string.error_reset_new_puzzle));
            else
                PopUpMessage(getContext().getString(R.string.error_reset_new_game));
        } else if ((iStopPos == 4) && ((moveIndex == WHITE_KNIGHT_INDEX) || (moveIndex == BLACK_KNIGHT_INDEX))) {
            // a knight may not be placed on the middle square
            PopUpMessage(getContext().getString(R.string.error_horse_middle_field));
        } else {

            char cToChar = playBoard.boardText.charAt(iStopPos);
            String sNewBoard = SetBoardTextChar(playBoard.boardText, iStopPos, chessPiece[moveIndex].letter);
            sNewBoard = SetBoardTextChar(sNewBoard, chessPiece[moveIndex].square, cToChar);
            int nextBoardIndex = BKSGetBoardIndex(sNewBoard);

            // A known start board is accepted as the new set-up. Any other known board can be the
            // white player's first move: if the engine has a move from the current board to it,
            // the game starts from the current board with the move already made. Unknown boards,
            // and moves that do not qualify, only show a message outside puzzles.
            if (nextBoardIndex >= 0) {
                if (BKSIsStartBoard(nextBoardIndex)) {
                    playBoard.boardText = sNewBoard;
                } else {
                    int currentBoardIndex = BKSGetBoardIndex(playBoard.boardText);
                    if ((playBoard.myColor == playColor.WHITE) && ((chessPiece[moveIndex].letter == WHITE_QUEEN) || (chessPiece[moveIndex].letter == WHITE_KNIGHT) || (chessPiece[moveIndex].letter == WHITE_ROOK))) {
                        if ((playBoard.autoNextBoardIndex = BKSGetNextBoard(playBoard.myColor.toInt(), currentBoardIndex, iStartPos, iStopPos, true)) >= 0) {
                            playBoard.startBoardIndex = currentBoardIndex;
                            HandlePlayButton(true, sNewBoard);
                        }
                    } else {
                        if (playBoard.typeOfPlay != gameSettings.PLAY_PUZZLES)
                            PopUpMessage(getContext().getString(R.string.error_piece_middle_row));
                    }
                }
            } else {
                if (playBoard.typeOfPlay != gameSettings.PLAY_PUZZLES)
                    PopUpMessage(getContext().getString(R.string.error_piece_middle_row));
            }
        }
    }

    /**
     * Finds the square under the release point. During play the drag must be a forward move the
     * engine knows; a move that exists only in reverse gets a message, and any other illegal drop
     * is silently undone. Between games the drop edits the set-up board, and a release outside
     * every square changes nothing. The final UpdateChessPieces snaps every piece to the board
     * text, which places an accepted move's piece on its new square.
     */
    private void HandleButtonUp(int curX, int curY, int iMovedIndex) {
        int iW, iX, NextIndex;
        for (iW = 0; iW < MAX_SQUARES; iW++) {
            if (playBoard.square[iW].contains(curX, curY)) {
                if (playBoard.playing) {
                    // only check for allowed moves if we are playing
                    iX = chessPiece[iMovedIndex].square;
                    NextIndex = BKSGetNextBoard(playBoard.myColor.toInt(), playBoard.currentBoardIndex, iX, iW, true);
                    if (NextIndex < 0) {
                        // A second lookup with the last argument false tells a reversed move apart
                        // from an impossible one.
                        int NextIndex2 = BKSGetNextBoard(playBoard.myColor.toInt(), playBoard.currentBoardIndex, iX, iW, false);
                        if (NextIndex2 >= 0) {
                            // Move from iX to iW is wrong.
                            // BKSGetNextBoard has no move from currentIndex to NextIndex, but a move going back
                            PopUpMessage(getContext().getString(R.string.reverse_move_not_allowed));
                            break;
                        }
                    } else {
                        // Move is OK, we found the index of chessboard after move
                        String toReport = backGroundTask.MkNotation(getContext(), playBoard.myColor, playBoard.currentBoardIndex, NextIndex, true);
                        WriteGameReport(toReport, toReport);
                        // The move is stored before the board index advances. PLAY_NEXT_MOVE then
                        // runs on the new position.
                        BKSStoreMove(playBoard.myColor.toInt(), NextIndex, playBoard.whiteState.toInt(), playBoard.blackState.toInt());
                        playBoard.currentBoardIndex = NextIndex;
                        // Any automatic next board left over from set-up is dropped once the user
                        // moves.
                        playBoard.autoNextBoardIndex = -1;
                        StartBackgroundTask(backGroundTask.PLAY_NEXT_MOVE);
                    }
                } else {
                    CheckAndSetBoardText(chessPiece[iMovedIndex].square, iW);
                }
                SetButtonState();
                break;
            }
        }
        UpdateChessPieces(-1);
    }

    /**
     * In puzzles, Back restarts the same puzzle. Otherwise it costs playLevel credits, so with 3
     * credits at level 4 it is refused. On success the engine takes moves back through BKSMoveBack
     * with the opponent's color, both states are restored from the engine, play is reopened even
     * after a finished game, and the multiplier is cleared.
     */
    private void HandleBackButton () {
        if (playBoard.typeOfPlay == gameSettings.PLAY_PUZZLES) {
            HandleResetButton(true);
        } else {
            if ((MainActivity.gameSettings.credits - playBoard.playLevel) < 0)
                PopUpMessage(getContext().getString(R.string.credits_no_back));
            else {
                playBoard.whiteState = playState.STATE_UNDETERMINED;
                playBoard.blackState = playState.STATE_UNDETERMINED;
                // Records whether the game had ended before winColor is cleared.
                boolean bIsEndMove = playBoard.winColor != playColor.NONE;
                playBoard.winColor = playColor.NONE;
                playBoard.playing = true;

                int iPlayerColor = (playBoard.myColor == playColor.WHITE ? playColor.BLACK : playColor.WHITE).toInt();
                int prevBoardIndex = BKSMoveBack(iPlayerColor);
                if (prevBoardIndex >= 0) {
                    playBoard.animateColor = playColor.NONE;
                    int iState = BKSGetLastState(playColor.WHITE.toInt());
                    playBoard.whiteState = playState.intToPlayState(iState);
                    iState = BKSGetLastState(playColor.BLACK.toInt());
                    playBoard.blackState = playState.intToPlayState(iState);
                    playBoard.currentBoardIndex = prevBoardIndex;
                    // After a finished game, a blank line separates the result text from the
                    // take-back note.
                    if (bIsEndMove)
                        WriteGameReport("\n\n", "\n\n");
                    String toDisplay = getContext().getString(R.string.move_back) + "\n";
                    WriteGameReport(toDisplay, toDisplay);
                    playBoard.hintEnabled = true;
                    puzzle.finished = false;
                    playBoard.usedBack = true;
                    ResetMultiplier(true);
                    UpdateCredits(MainActivity.gameSettings.credits - playBoard.playLevel);
                    // The cost is shown as a signed number, for example "-2 credits".
                    PopUpMessage(String.format("%+d ", 0 - playBoard.playLevel) + (playBoard.playLevel == 1 ? "credit" : "credits"));
                }
            }
        }
    }

    /**
     * Shown only, never stored. Black first gets the play_to_start text, and both colors then get
     * play_restart.
     */
    public void ShowStartText () {
        String toDisplay = "";
        if (playBoard.myColor == playColor.BLACK)
            toDisplay += getContext().getString(R.string.play_to_start) + ", ";
        toDisplay += getContext().getString(R.string.play_restart) + "\n";
        WriteGameReport(toDisplay, "");
    }

    /**
     * Ends any running game and prepares a new start position. An abort outside puzzles is scored
     * as NONE and announced only when the rating changed. With retry, a puzzle restarts from its
     * current board; otherwise the next puzzle is fetched, or for games the engine's start board
     * for the player's color and level. The visible report is cleared but the kept one is not, and
     * boardText is reloaded from the new index.
     */
    public void HandleResetButton(boolean retry) {
        String strWin, toDisplay;
        int prevRating;

        if (playBoard.playing) {
            if (playBoard.typeOfPlay != gameSettings.PLAY_PUZZLES) {
                prevRating = MainActivity.gameSettings.rating;
                UpdateScores(backGroundTask.NONE);
                if (prevRating != MainActivity.gameSettings.rating) {
                    strWin = getContext().getString(R.string.me_aborting) + ". ";
                    strWin += getContext().getString(R.string.menu_sr_rating) + String.format(" %+d", MainActivity.gameSettings.rating - prevRating);
                    PopUpMessage(strWin);
                }
            }
            ResetMultiplier(true);
        }
        BKSResetGame();
        Log.d("BKSLog", "called reset");
        playBoard.whiteState = playState.STATE_UNDETERMINED;
        playBoard.blackState = playState.STATE_UNDETERMINED;
        playBoard.winColor = playColor.NONE;
        playBoard.animateColor = playColor.NONE;
        playBoard.hintEnabled = false;
        playBoard.playing = false;
        ClearGameReport(true, false);
        if (playBoard.typeOfPlay == gameSettings.PLAY_PUZZLES) {
            if (retry) {
                // Retry keeps puzzle.boardIndex and its parameters; only finished is cleared.
                playBoard.currentBoardIndex = puzzle.boardIndex;
                puzzle.finished = false;
            } else
                playBoard.currentBoardIndex = SelectNextPuzzle();
            toDisplay = getContext().getString(R.string.puzzle_challenge) + String.format(" %s %s %d ", puzzle.colorToWin == playColor.WHITE ? getContext().getString(R.string.white) : getContext().getString(R.string.black), getContext().getString(R.string.puzzle_wins_in), puzzle.movesToWin) + getContext().getString(R.string.moves) + "\n";
            WriteGameReport(toDisplay, "");
            toDisplay = "";
            if (playBoard.myColor == playColor.BLACK)
                toDisplay += getContext().getString(R.string.play_to_start) + ", ";
            toDisplay += getContext().getString(R.string.puzzle_restart) + "\n";
            WriteGameReport(toDisplay, "");
        } else {
            playBoard.currentBoardIndex = BKSGetStartBoard(playBoard.myColor.toInt(), playBoard.playLevel);
            ShowStartText();
        }
        playBoard.boardText = BKSGetBoardText(playBoard.currentBoardIndex);
        SetButtonState();
    }

    /**
     * Starts a game unless one is already running. A free game is consumed first; if none is left,
     * the purchase dialog is shown. continueMaintainingMouseDown marks a start made by dragging
     * the first move in set-up: the new board text is taken, and the startBoardIndex and
     * autoNextBoardIndex set by the caller are kept. A plain Play starts only for puzzles or a
     * start board.
     */
    private void HandlePlayButton(boolean continueMaintainingMouseDown, String sNewBoard) {
        int iBoardIndex;

        if (playBoard.playing) return;

        MainActivity.CheckPurchase(getContext());
        if (!GetFreeGame()) {
            MainActivity.ShowDialogPurchase(getContext());
        } else {

            if (continueMaintainingMouseDown)
                playBoard.boardText = sNewBoard;

            iBoardIndex = BKSGetBoardIndex(playBoard.boardText);

            if ((playBoard.typeOfPlay == gameSettings.PLAY_PUZZLES) || BKSIsStartBoard(iBoardIndex) || continueMaintainingMouseDown) {
                if (!continueMaintainingMouseDown) {
                    playBoard.startBoardIndex = iBoardIndex;
                    playBoard.autoNextBoardIndex = -1;
                }
                playBoard.currentBoardIndex = iBoardIndex;
                playBoard.playing = true;
                playBoard.usedBack = false;
                playBoard.usedHints = false;
                StartBackgroundTask(backGroundTask.START_NEW_GAME);
            }
        }
    }

    /**
     * Only one task runs at a time: a call while waitingForBGT is set does nothing. The flag is
     * set and the buttons are disabled before the task starts. The action code is passed both to
     * setParameters and, as text, to execute.
     */
    public void StartBackgroundTask(int action) {

        if (waitingForBGT)
            // cannot do anything
            return;

        waitingForBGT = true;
        SetButtonState();

        backGroundTask b = new backGroundTask();
        b.setParameters(action, this);
        b.execute(String.valueOf(action));

    }

    /**
     * Dispatches the four image buttons by view id. Back and Reset also re-place the pieces and
     * redraw. Hint needs playLevel credits, like Back, but spends none here. Every click ends with
     * SetButtonState.
     */
    public void onClickButton(View view) {
        if (view.getId() == R.id.back_button) {
            if (!waitingForBGT) {
                HandleBackButton();
                UpdateChessPieces(-1);
                postInvalidate();
            }
        } else if (view.getId() == R.id.hint_button) {
            if (playBoard.playing) {
                if ((MainActivity.gameSettings.credits - playBoard.playLevel) < 0)
                    PopUpMessage(getContext().getString(R.string.credits_no_hint));
                else
                    StartBackgroundTask(backGroundTask.GET_HINT_MOVE);
            }
        } else if (view.getId() == R.id.reset_button) {
            if (!waitingForBGT) {
                HandleResetButton(false);
                UpdateChessPieces(-1);
                postInvalidate();
            }
        } else if (view.getId() == R.id.play_button) {
            if (!waitingForBGT) {
                HandlePlayButton(false, "");
            }
        }
        SetButtonState();
    }
}
