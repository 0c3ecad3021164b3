/*
 * Runs one game step off the UI thread: starting a game, finding a hint for the human, or letting
 * the engine reply. onPreExecute copies the shared playBoard state into this task's fields,
 * doInBackground works mostly on those copies through BKSEngine calls, and onPostExecute writes
 * them back. It then refreshes the view, scores a finished game and plays a sound. After a new
 * game with a queued human move, it stores that move and starts a PLAY_NEXT_MOVE task.
 * setParameters must run before execute, since every callback reads playBoard and pbv.
 */
package nl.ixvidex.BKS;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.AsyncTask;

public class backGroundTask extends AsyncTask<String, String, String> {
    /**
     * Which step to run, one of the action codes below; -1 until setParameters is called, and
     * doInBackground then does nothing.
     */
    private int action = -1;

    private String boardText;
    private playState whiteState;
    private playState blackState;
    private playColor myColor;
    private boolean playing;
    private playColor animateColor;
    private boolean hintEnabled;
    /**
     * Board node chosen by the hint search; negative when the engine found no move, which makes
     * onPostExecute skip the hint display and charge.
     */
    private int hintBoardIndex;
    /**
     * When zero or more, a human move queued for right after the new game starts; it makes the
     * task begin from startBoardIndex and chain a PLAY_NEXT_MOVE.
     */
    private int autoNextBoardIndex;
    private int currentBoardIndex;
    private playColor winColor;
    private int gameResult;
    private String msg;
    private String popupMsg;

    private playBoardView pbv;
    private playBoard playBoard;
    private int typeOfPlay;
    private int level;

    /**
     * Action codes for setParameters. GET_HINT_MOVE shares the value 0 with NONE below, but the
     * two sets never mix: these go in action, the result codes go in gameResult.
     */
    static final int START_NEW_GAME = 1;
    static final int GET_HINT_MOVE = 0;
    static final int PLAY_NEXT_MOVE = 2;
    /**
     * Result codes kept in gameResult, always seen from the human side (myColor).
     */
    public static final int NONE = 0;
    public static final int WIN = 1;
    public static final int LOSS = 2;
    public static final int DRAW = 3;

    @Override
    protected String doInBackground(String... params) {
        if (action == GET_HINT_MOVE) GetHintMove();
        else if (action == START_NEW_GAME) StartNewGame();
        else if (action == PLAY_NEXT_MOVE) {
            // The engine always plays the color opposite the human, so the side to move after the
            // human's move is derived from myColor.
            playColor nextPlayColor = (myColor == playColor.WHITE ? playColor.BLACK : playColor.WHITE);
            // erase move animation
            animateColor = playColor.NONE;
            // The human's last move may already have ended the game; IsGameEnd checks the current
            // board before the engine is asked for a reply.
            if (!IsGameEnd(nextPlayColor))
                PlayNextMove(nextPlayColor);
        }
        return "";
    }

    @Override
    protected void onPostExecute(String result) {

        // read back
        playBoard.boardText = boardText;
        playBoard.whiteState = whiteState;
        playBoard.blackState = blackState;
        playBoard.playing = playing;
        playBoard.animateColor = animateColor;
        playBoard.hintEnabled = hintEnabled;
        // With a queued move the background work started from startBoardIndex, so that index is
        // not copied back here; the queued board is set further down instead.
        if (autoNextBoardIndex < 0)
            playBoard.currentBoardIndex = currentBoardIndex;
        playBoard.winColor = winColor;
        playBoard.gameResult = gameResult;

        // In the queued-move case the flag is cleared only just before the follow-up task starts,
        // below.
        if (autoNextBoardIndex < 0)
            pbv.waitingForBGT = false;

        if (action == START_NEW_GAME) {
            pbv.ClearGameReport(true, true);
            pbv.WriteGameReport(msg, msg);
            pbv.UpdateChessPieces(-1);
            pbv.invalidate();
        } else if (action == GET_HINT_MOVE) {
            pbv.WriteGameReport(msg, msg);
            playBoard.hintEnabled = false;
            // Only a found hint is shown and paid for, and it marks the game as using hints, which
            // keeps it out of rating below.
            if (hintBoardIndex >= 0) {
                // a pseudo move, the real move is played by human
                playBoard.usedHints = true;
                pbv.ResetMultiplier(true);
                // The hint costs as many credits as the play level, matching the negative amount
                // GetHintMove put in popupMsg.
                pbv.UpdateCredits(MainActivity.gameSettings.credits - playBoard.playLevel);
                pbv.UpdateChessPieces(hintBoardIndex);
                pbv.invalidate();
            }
        } else if (action == PLAY_NEXT_MOVE) {
            pbv.WriteGameReport(msg, msg);
            pbv.UpdateChessPieces(-1);
            pbv.invalidate();
        }

        // Only finished, non-puzzle games played without taking moves back and without hints
        // change the scores.
        if (gameResult != NONE && typeOfPlay != gameSettings.PLAY_PUZZLES &&
                !playBoard.usedBack && !playBoard.usedHints) {
            int prevRating = MainActivity.gameSettings.rating;
            int prevCredits = MainActivity.gameSettings.credits;

            // UpdateScores may change rating and credits; the values saved just above let the
            // popup report each change as a signed difference.
            pbv.UpdateScores(gameResult);

            // These flags replace the rating popup with a report note; forcedWin is checked first,
            // then repeatedDraw, then repeatedWin.
            if (playBoard.repeatedWin || playBoard.forcedWin || playBoard.repeatedDraw) {
                msg = "\n\n";
                if (playBoard.forcedWin)
                    msg += pbv.getContext().getString(R.string.forced_win);
                else if (playBoard.repeatedDraw)
                    msg += pbv.getContext().getString(R.string.repeated_draw);
                else
                    msg += pbv.getContext().getString(R.string.repeated_win);

                pbv.WriteGameReport(msg, "");
            } else {
                if (prevRating != MainActivity.gameSettings.rating) {
                    // " %+d" always prints a sign, e.g. a rating going from 700 to 688 appends ".
                    // <rating label> -12".
                    popupMsg += ". " + pbv.getContext().getString(R.string.menu_sr_rating) + String.format(" %+d", MainActivity.gameSettings.rating - prevRating);
                    if (gameResult == WIN && (BKSEngine.BKSGetNumberOfMoves(myColor.toInt()) >= gameSettings.LONG_PLAY))
                        popupMsg += " (" + pbv.getContext().getString(R.string.bonus_long_play) + ")";
                }

                if (prevCredits != MainActivity.gameSettings.credits) {
                    // The credits part joins the rating part with a comma, or starts its own
                    // sentence when the rating did not change.
                    if (prevRating != MainActivity.gameSettings.rating) popupMsg += ", credits";
                    else popupMsg += ". Credits";
                    popupMsg += String.format(" %+d", MainActivity.gameSettings.credits - prevCredits);
                }

                // levelMax holds one rating cap per play level, e.g. level 3 caps at 1080;
                // reaching it exactly adds a note, which differs at the highest level.
                if (MainActivity.gameSettings.rating == gameSettings.levelMax[playBoard.playLevel]) {
                    msg = "\n\n";
                    if (playBoard.playLevel == BKSEngine.MAX_PLAY_LEVEL)
                        msg += pbv.getContext().getString(R.string.max_rating_for_game);
                    else
                        msg += pbv.getContext().getString(R.string.max_rating_for_level);
                    pbv.WriteGameReport(msg, "");
                }
            }
        }

        if (popupMsg.length() > 0) {
            pbv.PopUpMessage(popupMsg);
        }

        // end of game
        switch (gameResult) {
            case WIN:
                playSound(R.raw.win);
                break;
            case LOSS:
                playSound(R.raw.loss);
                break;
            case DRAW:
                playSound(R.raw.draw);
                break;
        }

        // The new game has been set up on the start board; the queued human move is now written to
        // the report and stored in the engine as if played. Clearing autoNextBoardIndex makes the
        // next task take the normal path in onPreExecute, and the engine's reply runs in that new
        // task.
        if (action == START_NEW_GAME && autoNextBoardIndex >= 0) {
            msg = backGroundTask.MkNotation(pbv.getContext(), myColor, currentBoardIndex, autoNextBoardIndex, true);
            pbv.WriteGameReport(msg, msg);
            BKSEngine.BKSStoreMove(myColor.toInt(), autoNextBoardIndex,
                    whiteState.toInt(), blackState.toInt());
            playBoard.currentBoardIndex = autoNextBoardIndex;
            playBoard.autoNextBoardIndex = -1;
            pbv.waitingForBGT = false;
            pbv.StartBackgroundTask(PLAY_NEXT_MOVE);
        }

        pbv.SetButtonState();
    }

    @Override
    protected void onPreExecute() {
        // transfer
        boardText = playBoard.boardText;
        whiteState = playBoard.whiteState;
        blackState = playBoard.blackState;
        myColor = playBoard.myColor;
        typeOfPlay = playBoard.typeOfPlay;
        playing = playBoard.playing;
        autoNextBoardIndex = playBoard.autoNextBoardIndex;
        // A queued move replays the previous game's opening, so the work starts from its start
        // board and not from where the last game ended.
        if (autoNextBoardIndex >= 0)
            // keep parts from previous game and only replace board
            currentBoardIndex = playBoard.startBoardIndex;
        else
            currentBoardIndex = playBoard.currentBoardIndex;

        msg = "";
        popupMsg = "";

        if (typeOfPlay == gameSettings.PLAY_PUZZLES) {
            // IsGameEnd runs only while a puzzle is being played. If the puzzle has not ended but
            // the human has already used all its allowed moves, it counts as not solved.
            if (playing && !IsGameEnd(myColor == playColor.WHITE ? playColor.BLACK : playColor.WHITE) &&
                    BKSEngine.BKSGetNumberOfMoves(myColor.toInt()) == this.pbv.puzzle.movesToWin) {
                pbv.PopUpMessage(pbv.getContext().getString(R.string.puzzle_not_solved));
                playSound(R.raw.loss);
            }
            // puzzles are played at the highest level
            level = BKSEngine.MAX_PLAY_LEVEL;
        } else {
            level = playBoard.playLevel;
        }

        // IsGameEnd above may have written gameResult, msg and popupMsg, so they and winColor are
        // reset again after it.
        winColor = playBoard.winColor;
        gameResult = NONE;
        msg = "";
        popupMsg = "";
    }

    public void playSound(int sound) {
        // play effect?
        if (MainActivity.gameSettings.soundOn) {
            // Each sound gets its own player, released by the completion listener once playback
            // ends.
            MediaPlayer mp = MediaPlayer.create(pbv.getContext(), sound);
            mp.setOnCompletionListener(MediaPlayer::release);
            mp.start();
        }
    }

    /**
     * Must be called before the task runs; playBoard is taken from the view so that both always
     * refer to the same board.
     */
    public void setParameters(int action, playBoardView pbv) {
        this.action = action;
        this.pbv = pbv;
        playBoard = pbv.playBoard;
    }

    /**
     * Builds move text by comparing the board texts of two nodes square by square. A square that
     * was occupied and changed gives the moving piece and its start (loc1). A square that was
     * empty and changed gives the destination (loc2). Returns an error text when both nodes are
     * the same or when the piece found is not a rook, queen or knight, including when no square
     * changed.
     */
    public static String MkNotation(Context context, playColor pColor, int currentnode, int betterMove, boolean withCrLf) {
        if (currentnode == betterMove)
            return "ERROR: old and new board the same\r\n";

        String s = BKSEngine.BKSGetBoardText(currentnode);
        String m = BKSEngine.BKSGetBoardText(betterMove);

        char c = BKSEngine.EMPTY_SQUARE;
        int loc1 = 0;
        int loc2 = 0;
        for (int loop = 0; loop < BKSEngine.MAX_SQUARES; loop++) {
            if (s.charAt(loop) != BKSEngine.EMPTY_SQUARE && s.charAt(loop) != m.charAt(loop)) {
                c = s.charAt(loop);
                loc1 = loop;
            }
            if (s.charAt(loop) == BKSEngine.EMPTY_SQUARE && s.charAt(loop) != m.charAt(loop)) {
                c = m.charAt(loop);
                loc2 = loop;
            }
        }

        String notation = "";
        switch (c) {
            case BKSEngine.BLACK_ROOK:
            case BKSEngine.WHITE_ROOK:
                notation = context.getString(R.string.notation_rook);
                break;
            case BKSEngine.BLACK_QUEEN:
            case BKSEngine.WHITE_QUEEN:
                notation = context.getString(R.string.notation_queen);
                break;
            case BKSEngine.BLACK_KNIGHT:
            case BKSEngine.WHITE_KNIGHT:
                notation = context.getString(R.string.notation_knight);
                break;
            default:
                return "ERROR\r\n";
        }

        // The board has three columns, and row 0 prints as rank 3. For example a knight from
        // square 0 to square 7 gives "a3-b1" after the knight letter.
        notation += String.format("%c", 'a' + loc1 % 3);
        notation += String.format("%c", '3' - loc1 / 3);
        notation += "-";
        notation += String.format("%c", 'a' + loc2 % 3);
        notation += String.format("%c", '3' - loc2 / 3);

        // A black move ends its report line, while a white move is followed by spaces, so a white
        // move and Black's reply share one line.
        if (pColor == playColor.BLACK) {
            if (withCrLf) notation += "\n";
        } else {
            if (withCrLf) notation += "   ";
        }
        return notation;
    }

    /**
     * For normal play, lists the piece letters in square order, leaving empty squares out. "
     * versus " goes after square 2, so the first row's pieces stand against the rest. For puzzles
     * the text states which color wins and in how many moves.
     */
    private String MkStartBoardText(int boardIndex) {
        String result;
        if (typeOfPlay != gameSettings.PLAY_PUZZLES) {
            result = this.pbv.getContext().getString(R.string.board_text_new_game) + " ";
            String s = BKSEngine.BKSGetBoardText(boardIndex);
            for (int loop = 0; loop < BKSEngine.MAX_SQUARES; loop++) {
                switch (s.charAt(loop)) {
                    case BKSEngine.BLACK_QUEEN:
                    case BKSEngine.WHITE_QUEEN:
                        result += this.pbv.getContext().getString(R.string.notation_queen);
                        break;
                    case BKSEngine.BLACK_KNIGHT:
                    case BKSEngine.WHITE_KNIGHT:
                        result += this.pbv.getContext().getString(R.string.notation_knight);
                        break;
                    case BKSEngine.BLACK_ROOK:
                    case BKSEngine.WHITE_ROOK:
                        result += this.pbv.getContext().getString(R.string.notation_rook);
                        break;
                }
                if (loop == 2) {
                    result += " ";
                    result += pbv.getContext().getString(R.string.board_text_versus);
                    result += " ";
                }
            }
        } else {
            // puzzle
            result = pbv.getContext().getString(R.string.puzzle_challenge) +
                    String.format(" %s %s %d ",
                            (pbv.puzzle.colorToWin == playColor.WHITE ? pbv.getContext().getString(R.string.white) : pbv.getContext().getString(R.string.black)),
                            pbv.getContext().getString(R.string.puzzle_wins_in),
                            pbv.puzzle.movesToWin) + pbv.getContext().getString(R.string.moves);
        }

        return result;
    }

    /**
     * The hint search looks one level deeper than the play level, at least 3 and at most
     * MAX_PLAY_LEVEL: level 1 or 2 gives 3, level 3 gives 4. The popup shows the cost as minus the
     * level, e.g. level 1 gives "-1 credit".
     */
    private void GetHintMove() {
        int levelRoot = level;
        if (levelRoot < 3)
            levelRoot = 3;
        else {
            levelRoot++;
            if (levelRoot > BKSEngine.MAX_PLAY_LEVEL)
                levelRoot = BKSEngine.MAX_PLAY_LEVEL;
        }
        hintBoardIndex = BKSEngine.BKSGetBestMove(myColor.toInt(), currentBoardIndex, levelRoot);
        if (hintBoardIndex >= 0) {
            msg += "(" + pbv.getContext().getString(R.string.move_hint) + " ";
            msg += MkNotation(pbv.getContext(), myColor, currentBoardIndex, hintBoardIndex, false);
            msg += ")  ";
            animateColor = myColor;
            popupMsg = String.format("%+d ", 0 - level) + (level == 1 ? "credit" : "credits");
        } else
            msg += "ERROR: no move\n";

        hintEnabled = false;
    }

    /**
     * Checks in order whether the human has won, the engine has won, or the board is a draw with
     * pColor to move. It sets gameResult, winColor and the report and popup texts. It returns
     * false and leaves the game running when none applies.
     */
    private boolean IsGameEnd(playColor pColor) {
        gameResult = NONE;
        playColor otherColor = (myColor == playColor.WHITE ? playColor.BLACK : playColor.WHITE);

        // board updated?
        if (BKSEngine.BKSIsWinBoard(currentBoardIndex, myColor.toInt()) == true) {
            // won
            gameResult = WIN;
            winColor = myColor;
        } else if (BKSEngine.BKSIsWinBoard(currentBoardIndex, otherColor.toInt()) == true) {
            // lost
            gameResult = LOSS;
            winColor = otherColor;
        } else if (BKSEngine.BKSIsDrawBoard(currentBoardIndex, pColor.toInt()) == true) {
            // drawn
            gameResult = DRAW;
            winColor = pColor;
            // If Black is to move, White moved last and its report line ends in spaces, so an
            // extra newline closes it first.
            if (pColor == playColor.BLACK)
                msg += "\n";
            msg += "\n" + pbv.getContext().getString(R.string.win_draw) + ".";
        }

        if (gameResult == NONE) return false;

        // game ended
        int numberOfMoves = BKSEngine.BKSGetNumberOfMoves(myColor.toInt());
        // A White win adds two newlines but a Black win only one, since a black move already ends
        // its own report line.
        if (gameResult != DRAW) {
            if (winColor == playColor.WHITE)
                msg += "\n\n" + pbv.getContext().getString(R.string.win_white) +
                        String.format(" in %d ", numberOfMoves) + (numberOfMoves == 1 ? pbv.getContext().getString(R.string.move) : pbv.getContext().getString(R.string.moves));
            else
                msg += "\n" + pbv.getContext().getString(R.string.win_black) +
                        String.format(" in %d ", numberOfMoves) + (numberOfMoves == 1 ? pbv.getContext().getString(R.string.move) : pbv.getContext().getString(R.string.moves));
            msg += ".";
        }

        switch (gameResult) {
            case WIN:
                if (typeOfPlay != gameSettings.PLAY_PUZZLES)
                    popupMsg = pbv.getContext().getString(R.string.me_winning);
                else {
                    // A puzzle win counts only within movesToWin. For example, with movesToWin 3,
                    // a win in 2 is better than asked, a win in 3 solves it, and a win in 4 is
                    // turned into a LOSS.
                    if (numberOfMoves == pbv.puzzle.movesToWin) {
                        // well done
                        popupMsg = pbv.getContext().getString(R.string.puzzle_solved);
                        msg += " " + pbv.getContext().getString(R.string.puzzle_solved_msg) + ".";
                    } else if (numberOfMoves < pbv.puzzle.movesToWin) {
                        // really well done
                        popupMsg = pbv.getContext().getString(R.string.puzzle_solved_better);
                        msg += " " + pbv.getContext().getString(R.string.puzzle_solved_better_msg) + ".";
                    } else {
                        // no good
                        popupMsg = pbv.getContext().getString(R.string.puzzle_win_not_solved) + String.format(" %d ", pbv.puzzle.movesToWin) + pbv.getContext().getString(R.string.moves);
                        msg += " " + pbv.getContext().getString(R.string.puzzle_not_solved_msg) + ".";
                        gameResult = LOSS;
                    }
                }
                break;
            case LOSS:
                if (typeOfPlay != gameSettings.PLAY_PUZZLES)
                    popupMsg = pbv.getContext().getString(R.string.me_loosing) + ". " +
                            (myColor == playColor.WHITE ? pbv.getContext().getString(R.string.win_black) : pbv.getContext().getString(R.string.win_white));
                else {
                    popupMsg = pbv.getContext().getString(R.string.puzzle_lost_not_solved);
                    msg += " " + pbv.getContext().getString(R.string.puzzle_not_solved_msg) + ".";
                }
                break;
            case DRAW:
                // draw
                if (typeOfPlay != gameSettings.PLAY_PUZZLES)
                    popupMsg = pbv.getContext().getString(R.string.win_draw_popup);
                else {
                    popupMsg = pbv.getContext().getString(R.string.puzzle_not_solved);
                    msg += " " + pbv.getContext().getString(R.string.puzzle_not_solved_msg) + ".";
                }
                break;
            default:
                return false;
        }
        // Ending the game freezes the final board text and stops play. The puzzle is flagged
        // finished whatever the play type.
        boardText = BKSEngine.BKSGetBoardText(currentBoardIndex);
        playing = false;
        pbv.puzzle.finished = true;
        return true;
    }

    /**
     * Lets the engine move for pColor at the play level, then records the search state it reports
     * for that color.
     */
    private void PlayNextMove(playColor pColor) {
        animateColor = myColor.opposite(myColor);
        hintEnabled = false;

        int betterMove = BKSEngine.BKSGetBestMove(pColor.toInt(), currentBoardIndex, level);
        int currentState = BKSEngine.BKSGetLastState(pColor.toInt());
        if (pColor == playColor.WHITE)
            whiteState = playState.intToPlayState(currentState);
        else
            blackState = playState.intToPlayState(currentState);

        if (betterMove >= 0) {
            msg += MkNotation(pbv.getContext(), pColor, currentBoardIndex, betterMove, true);

            currentBoardIndex = betterMove;
            playColor otherColor;
            if (pColor == playColor.WHITE)
                otherColor = playColor.BLACK;
            else
                otherColor = playColor.WHITE;
            // If the engine's move did not end the game, a full-depth search for the side now to
            // move is run only to refresh that side's state; its chosen move is discarded.
            if (!IsGameEnd(otherColor)) {
                BKSEngine.BKSGetBestMove(otherColor.toInt(), currentBoardIndex, BKSEngine.MAX_PLAY_LEVEL);
                currentState = BKSEngine.BKSGetLastState(otherColor.toInt());
                if (otherColor == playColor.WHITE)
                    whiteState = playState.intToPlayState(currentState);
                else
                    blackState = playState.intToPlayState(currentState);

                if (typeOfPlay != gameSettings.PLAY_PUZZLES)
                    hintEnabled = true;
            }
            // The move is stored with both colors' states, including the one just refreshed,
            // whether or not the game ended.
            BKSEngine.BKSStoreMove(pColor.toInt(), betterMove,
                    whiteState.toInt(),
                    blackState.toInt());
        } else {
            // No move found: when either side's state is STATE_LOOP, the game counts as drawn by
            // repetition; otherwise only an error is reported. Play stops in both cases.
            if (whiteState != playState.STATE_LOOP && blackState != playState.STATE_LOOP) {
                msg += "\nERROR: no move\n";
            } else {
                gameResult = DRAW;
                winColor = pColor;
                if (pColor == playColor.BLACK) msg += "\n";
                msg += "\n" + pbv.getContext().getString(R.string.win_repeating);
                if (typeOfPlay != gameSettings.PLAY_PUZZLES)
                    popupMsg = pbv.getContext().getString(R.string.win_draw_popup);
                else {
                    popupMsg = pbv.getContext().getString(R.string.puzzle_not_solved);
                    msg += " " + pbv.getContext().getString(R.string.puzzle_not_solved_msg) + ".";
                }
                boardText = BKSEngine.BKSGetBoardText(currentBoardIndex);
            }
            playing = false;
            pbv.puzzle.finished = true;
        }
    }

    /**
     * Resets the engine and both search states, writes the game header and stores the start board
     * under Black. Outside puzzles White moves first; in a puzzle the human moves first. When the
     * engine has the first move it plays at once through PlayNextMove.
     */
    private void StartNewGame() {
        whiteState = playState.STATE_UNDETERMINED;
        blackState = playState.STATE_UNDETERMINED;

        winColor = playColor.NONE;

        animateColor = playColor.NONE;
        hintEnabled = false;

        BKSEngine.BKSResetGame();

        msg = pbv.getContext().getString(R.string.playing_phone) + " ";
        msg += (myColor == playColor.WHITE ? pbv.getContext().getString(R.string.black) : pbv.getContext().getString(R.string.white));
        if (typeOfPlay != gameSettings.PLAY_PUZZLES)
            msg += String.format(" (%s %d)\n", pbv.getContext().getString(R.string.play_level), level);
        else
            // puzzle
            msg += "\n";
        msg += "\n";
        msg += MkStartBoardText(currentBoardIndex);
        msg += "\n";

        playing = true;

        playColor firstMove;
        if (typeOfPlay != gameSettings.PLAY_PUZZLES) {
            hintEnabled = true;
            firstMove = playColor.WHITE;
        } else {
            hintEnabled = false;
            firstMove = myColor;
        }

        playColor secondMove;
        if (myColor == playColor.WHITE)
            secondMove = playColor.BLACK;
        else
            secondMove = playColor.WHITE;

        BKSEngine.BKSStoreMove(playColor.BLACK.toInt(), currentBoardIndex,
                whiteState.toInt(), blackState.toInt());
        msg += "\n";

        animateColor = secondMove;
        // The "play your move" popup is skipped when a queued human move will be played right
        // after this task.
        if (firstMove == myColor) {
            if (autoNextBoardIndex < 0)
                // I can move
                popupMsg = pbv.getContext().getString(R.string.play_first_move);
        } else PlayNextMove(secondMove);
    }


    @Override
    protected void onProgressUpdate(String... text) {
    }
}
