/*
 * Drives the game's main screen: it loads saved settings and stored games from the default shared
 * preferences, applies day or night colours, connects the play-type radio group and the menu
 * dialogs to the board view, and runs the in-app subscription flow. Settings live in the static
 * gameSettings object, which the handlers read and write and which is saved back to preferences as
 * each value changes. onCreate must read settings before choosing colours, and choose colours
 * before the radio group is styled, because those steps read the static colour fields. Billing
 * runs asynchronously: the connection callback stamps the connection time and queries purchases
 * and product details, and their callbacks fill the static product arrays and the subscription
 * level that the About and purchase dialogs read later.
 */
package nl.ixvidex.BKS;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.TabStopSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.material.slider.LabelFormatter;
import com.google.android.material.slider.Slider;
import com.google.common.collect.ImmutableList;

import java.time.LocalDate;
import java.util.Calendar;
import java.util.List;

import nl.ixvidex.BKS.databinding.ActivityMainBinding;

public class MainActivity extends AppCompatActivity {

    /**
     * Log tag used when the billing setup reports an error.
     */
    static final String TAG = "BKSLogInAppPurchase";

    /**
     * Single shared settings object; it is static, so it is shared by every instance of this
     * activity and by the static billing helpers below.
     */
    public static gameSettings gameSettings = new gameSettings();

    /**
     * Current text and line colour, set by SetColors: white in night mode, black otherwise.
     */
    public static int lineColor;
    /**
     * Current fill colour, always the opposite of lineColor.
     */
    public static int fillColor;
    /**
     * Drawable used as the background of the buttons, text board, rating board and radio group; it
     * is white_rect or black_rect to match the mode.
     */
    public static int backgroundDrawable;
    /**
     * Image resource for the back button in the current mode; this and the next three fields are
     * chosen together in SetColors.
     */
    public static int backRId;
    public static int hintRId;
    public static int resetRId;
    public static int playRId;

    private ActivityMainBinding binding;

    /**
     * Left margin in pixels, applied to the button table, text board, rating board and radio group
     * so that they line up.
     */
    private static final int leftSpace = 50;
    private static final int rightSpace = 50;
    private static final int bottomSpace = 50;

    /**
     * Static so that the static query and purchase helpers can reach it; onCreate replaces it each
     * time the activity is created.
     */
    private static BillingClient billingClient;
    /**
     * Product details copied from the last successful product query, in the order the billing
     * library returned them.
     */
    private static ProductDetails[] productDetails = new ProductDetails[10];
    /**
     * Number of valid entries in productDetails; it stays 0 until a product query succeeds.
     */
    private static int productCount = 0;
    /**
     * True between a successful setup callback and a disconnect; MakePurchase and CheckPurchase
     * branch on it.
     */
    static boolean billingConnected = false;

    private playBoardView pbv;

    /**
     * Receives purchase results from the billing flow that MakePurchase starts.
     */
    private final PurchasesUpdatedListener purchasesUpdatedListener =
            new PurchasesUpdatedListener() {
                @Override
                public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                    // Only a successful result with a non-null list is handled, so a cancelled or
                    // failed flow changes nothing.
                    if ((billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) && (purchases != null)) {
                        for (int i = 0; i < purchases.size(); i++) {
                            // Only completed purchases are acknowledged; the subscription level
                            // changes only when that acknowledgement succeeds.
                            if (purchases.get(i).getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                AcknowlegdePurchase(purchases.get(i));
                            } else if (purchases.get(i).getPurchaseState() == Purchase.PurchaseState.PENDING) {
                            }
                        }
                    }
                }
            };

    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // If engine setup fails, the dialog is shown but onCreate keeps running; the process exits
        // only when the user presses OK.
        if (!BKSEngine.BKSInit()) {
            AlertDialog warnDialog = new AlertDialog.Builder(MainActivity.this).create();
            warnDialog.setTitle("Fatal error");
            warnDialog.setMessage("Initialization failed");
            warnDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    System.exit(1);
                }
            });
            warnDialog.show();
        }

        // Makes the hardware volume keys control the music stream, which is the stream the game
        // sound uses.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Must come before SetColors, which reads gameSettings.nightMode; it also feeds the saved
        // games back into the engine.
        ReadSettings();

        // Takes the system's day or night mode first; an undefined mode leaves the value read from
        // preferences in place.
        switch (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) {
            case Configuration.UI_MODE_NIGHT_NO:
                gameSettings.nightMode = false;
                break;
            case Configuration.UI_MODE_NIGHT_YES:
                gameSettings.nightMode = true;
                break;
        }
        // a night mode chosen in the settings wins over the system's
        gameSettings.nightMode = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).getBoolean("nightMode", gameSettings.nightMode);
        // Sets the static colour and drawable fields that InitRadioGroup and the board rely on, so
        // it must run before them.
        SetColors();

        // The builder registers purchasesUpdatedListener, so every purchase result from
        // launchBillingFlow arrives there.
        billingClient = BillingClient.newBuilder(this)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();
        // Connects asynchronously; billingConnected stays false until the setup callback succeeds.
        StartBillingConnection();

        pbv = binding.playBoard;
        // Styles the radio group, checks the saved play type and sets the board's type of play and
        // colour.
        InitRadioGroup(this.getApplicationContext(), displayMetrics.widthPixels);
        pbv.Init(binding, displayMetrics.widthPixels, 0, 70, 70, 50);
        // Copies the saved levels onto the board so that the first game uses them.
        pbv.playBoard.playLevel = gameSettings.playLevel;
        pbv.playBoard.puzzleLevel = gameSettings.puzzleLevel;
        // Restores the saved report of the last game so the Last game menu can show it after a
        // restart.
        pbv.lastGameText.append(gameSettings.lastGameReport);

        SetPlayBoardColors();

        TableLayout tLayout = binding.buttonGroup;
        ViewGroup.MarginLayoutParams mLayoutParams = (ViewGroup.MarginLayoutParams) tLayout.getLayoutParams();
        mLayoutParams.setMargins(leftSpace, 0, rightSpace, 0);
        tLayout.setLayoutParams(mLayoutParams);

        TextView textBoard = binding.textBoard;
        mLayoutParams = (ViewGroup.MarginLayoutParams) textBoard.getLayoutParams();
        mLayoutParams.setMargins(leftSpace, 0, rightSpace, 0);
        textBoard.setLayoutParams(mLayoutParams);
        // Lets the text board scroll when its text is longer than the view.
        textBoard.setMovementMethod(new ScrollingMovementMethod());

        LinearLayout ratingBoard = binding.ratingBoard;
        mLayoutParams = (ViewGroup.MarginLayoutParams) ratingBoard.getLayoutParams();
        mLayoutParams.setMargins(leftSpace, 0, rightSpace, 0);
        ratingBoard.setLayoutParams(mLayoutParams);

        RatingBar ratingBar = binding.ratingBar;
        // Indicator mode shows the rating without letting the user change it.
        ratingBar.setIsIndicator(true);
        pbv.UpdateRatingBoardText();

        // Puts the board into a fresh game state at start-up; the same three calls are used after
        // any change of level or play type.
        pbv.HandleResetButton(false);
        pbv.UpdateChessPieces(-1);

        // Requests a redraw on the UI thread once layout is set up.
        pbv.postInvalidate();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.options_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        String gradeString;
        String creditsTitleString;
        String creditsString;
        SpannableStringBuilder strBuilder = new SpannableStringBuilder();

        switch (item.getItemId()) {
            case R.id.menu_about:
                // Refreshes the subscription state first, so the version line reflects the latest
                // stored value.
                CheckPurchase(this);
                // A subscription level of 0 shows the limited version with the free games left,
                // taken from the board view, and level 1 or 2 shows the unlimited line.
                if (gameSettings.subscription == 0) {
                    gradeString = String.format("%s: %d %s (%d %s), %d %s (%d %s).",
                            getString(R.string.limited_version),
                            30, getString(R.string.free_start_games),
                            pbv.FreeStartGamesLeft(), getString(R.string.free_games_left),
                            5, getString(R.string.free_day_games),
                            pbv.FreeDayGamesLeft(), getString(R.string.free_games_left));
                } else {
                    gradeString = getString(R.string.unlimited_version) + ".";
                }
                strBuilder.append(getString(R.string.about_text) + " 1.0.2 (48) \u00a9 2023, Example Games BV.\n\n" + gradeString, null, 0);
                ShowDialogText(R.id.menu_about, getString(R.string.menu_about), null, null, strBuilder);
                return true;
            case R.id.menu_last_play:
                ShowDialogText(R.id.menu_last_play, getString(R.string.menu_last_game), null, null, pbv.lastGameText);
                return true;
            case R.id.menu_rules:
                SpannableString spnStr = new SpannableString(getString(R.string.game_rules_text));
                // Sets one 80-pixel tab stop over the whole rules text so that tab-separated
                // columns line up.
                spnStr.setSpan(new TabStopSpan.Standard(80), 0, spnStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                strBuilder.append(spnStr, null, 0);
                ShowDialogText(R.id.menu_rules, getString(R.string.menu_game_rules), null, null, strBuilder);
                return true;
            case R.id.menu_scores_credits:
                // Builds two parallel columns, labels here and values below, with the same line
                // breaks, so each value sits beside its label in the two score views of the
                // dialog.
                creditsTitleString = String.format("%s\n\n", getString(R.string.menu_sr_rating)) +
                        String.format("%s\n", getString(R.string.menu_sr_wins)) +
                        String.format("%s\n", getString(R.string.menu_sr_losses)) +
                        String.format("%s\n", getString(R.string.menu_sr_draws)) +
                        String.format("%s\n\n", getString(R.string.menu_sr_aborts)) +
                        String.format("%s", getString(R.string.menu_sr_credits));
                // Each value starts with ": " so the right column reads as "label: value"; the
                // rating also shows its grade text from the board view.
                creditsString = String.format(": %d (", gameSettings.rating) + pbv.GetRatingGradeText(gameSettings.rating) + ")\n\n" +
                        String.format(": %d\n", gameSettings.wins) +
                        String.format(": %d\n", gameSettings.losses) +
                        String.format(": %d\n", gameSettings.draws) +
                        String.format(": %d\n\n", gameSettings.aborts) +
                        String.format(": %d", gameSettings.credits);
                strBuilder.append(getString(R.string.menu_sr_explanation), null, 0);
                ShowDialogText(R.id.menu_scores_credits, getString(R.string.menu_scores_credits), creditsTitleString, creditsString, strBuilder);
                return true;
            case R.id.menu_settings:
                strBuilder.append(getString(R.string.settings_play_level_text), null, 0);
                ShowDialogSettings(getString(R.string.menu_settings));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Chooses every colour and icon for day or night mode from gameSettings.nightMode and applies
     * them to the root view, the four image buttons, the text board and the rating board.
     */
    private void SetColors() {
        if (gameSettings.nightMode) {
            lineColor = Color.WHITE;
            fillColor = Color.BLACK;
            backgroundDrawable = R.drawable.black_rect;
            // Also sets the app-wide default night mode so AppCompat themes and dialogs follow the
            // same choice.
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            lineColor = Color.BLACK;
            fillColor = Color.WHITE;
            backgroundDrawable = R.drawable.white_rect;
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }

        binding.getRoot().setBackgroundColor(fillColor);

        ImageButton backButton = binding.backButton;
        ImageButton hintButton = binding.hintButton;
        ImageButton resetButton = binding.resetButton;
        ImageButton playButton = binding.playButton;

        if (gameSettings.nightMode) {
            backRId = R.drawable.back_white;
            hintRId = R.drawable.hint_white;
            resetRId = R.drawable.reset_white;
            playRId = R.drawable.play_white;
        } else {
            backRId = R.drawable.back;
            hintRId = R.drawable.hint;
            resetRId = R.drawable.reset;
            playRId = R.drawable.play;
        }

        backButton.setImageResource(backRId);
        hintButton.setImageResource(hintRId);
        resetButton.setImageResource(resetRId);
        playButton.setImageResource(playRId);

        backButton.setBackgroundResource(backgroundDrawable);
        hintButton.setBackgroundResource(backgroundDrawable);
        resetButton.setBackgroundResource(backgroundDrawable);
        playButton.setBackgroundResource(backgroundDrawable);

        TextView textView = binding.textBoard;
        textView.setTextColor(lineColor);
        textView.setBackgroundResource(backgroundDrawable);

        LinearLayout ratingBoard = binding.ratingBoard;
        ratingBoard.setBackgroundResource(backgroundDrawable);

        textView = binding.ratingLeft;
        textView.setTextColor(lineColor);

        textView = binding.ratingRight;
        textView.setTextColor(lineColor);
    }

    /**
     * Styles the radio group with the current colours; it reads lineColor and backgroundDrawable,
     * so SetColors must have run first.
     */
    private void SetRadioGroupColors() {
        RadioGroup radioGroup = binding.radioGroup;

        radioGroup.setBackgroundResource(backgroundDrawable);
        radioGroup.setPadding(2, 0, 2, 0);

        RadioButton play_white = binding.playWhite;
        play_white.setTextColor(lineColor);

        RadioButton play_black = binding.playBlack;
        play_black.setTextColor(lineColor);

        RadioButton play_puzzles = binding.playPuzzles;
        play_puzzles.setTextColor(lineColor);

        // ColorStateList takes the first row that matches, and a negative attribute means that
        // state is absent; enabled buttons use lineColor whether checked or not, and disabled ones
        // turn light grey.
        final int[][] states = new int[][]{
                new int[]{android.R.attr.state_enabled, -android.R.attr.state_checked}, // unchecked
                new int[]{android.R.attr.state_enabled, android.R.attr.state_checked}, // checked
                new int[]{-android.R.attr.state_enabled},  // disabled
        };

        final int[] colors = new int[]{
                lineColor,
                lineColor,
                Color.LTGRAY
        };

        ColorStateList colorStateList = new ColorStateList(states, colors);

        play_white.setButtonTintList(colorStateList);
        play_black.setButtonTintList(colorStateList);
        play_puzzles.setButtonTintList(colorStateList);
    }

    /**
     * Only requests a redraw, so the board paints itself again after a colour change.
     */
    private void SetPlayBoardColors() {
        pbv.postInvalidate();
    }

    /**
     * Maps a radio button view id to the board's type of play and the player's colour; puzzles
     * play as black, and an unknown id leaves the board unchanged.
     */
    private void SetRadioGroupChecked(int id) {
        switch (id) {
            case R.id.play_white:
                pbv.playBoard.typeOfPlay = gameSettings.PLAY_WHITE;
                pbv.playBoard.myColor = playColor.WHITE;
                break;
            case R.id.play_black:
                pbv.playBoard.typeOfPlay = gameSettings.PLAY_BLACK;
                pbv.playBoard.myColor = playColor.BLACK;
                break;
            case R.id.play_puzzles:
                pbv.playBoard.typeOfPlay = gameSettings.PLAY_PUZZLES;
                pbv.playBoard.myColor = playColor.BLACK;
                break;
        }
    }

    @SuppressLint("SetTextI18n")
    private void InitRadioGroup(Context context, int width) {
        RadioGroup radioGroup = binding.radioGroup;

        ViewGroup.MarginLayoutParams mLayoutParams = (ViewGroup.MarginLayoutParams) radioGroup.getLayoutParams();
        mLayoutParams.setMargins(leftSpace, 0, rightSpace, 0);
        radioGroup.setLayoutParams(mLayoutParams);

        SetRadioGroupColors();

        // The saved play type is the radio button's view id itself, which ReadSettings has already
        // limited to one of the three buttons.
        radioGroup.check(gameSettings.playType);
        SetRadioGroupChecked(gameSettings.playType);

        // The listener is attached after the initial check, so restoring the saved choice does not
        // save it again or reset the board.
        radioGroup.setOnCheckedChangeListener((group, selectedId) -> {
                    // The old type is kept so the code can tell whether the switch enters or
                    // leaves puzzle mode.
                    int oldTypeOfPlay = pbv.playBoard.typeOfPlay;
                    SetRadioGroupChecked(selectedId);

                    SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                    gameSettings.playType = selectedId;
                    prefsEditor.putInt("playType", gameSettings.playType);
                    prefsEditor.apply();

                    // Entering or leaving puzzles starts a fresh board; switching between white
                    // and black keeps the board and only clears the game report and shows the
                    // start text.
                    if ((oldTypeOfPlay == gameSettings.PLAY_PUZZLES) || (pbv.playBoard.typeOfPlay == gameSettings.PLAY_PUZZLES)) {
                        pbv.ResetMultiplier(true);
                        pbv.HandleResetButton(false);
                        pbv.UpdateChessPieces(-1);
                        pbv.postInvalidate();
                    } else {
                        pbv.ClearGameReport(true, false);
                        pbv.ShowStartText();
                    }
                }
        );
    }

    /**
     * Forwards every button click to the board view, which handles the game buttons.
     */
    public void onClickButton(View view) {
        pbv.onClickButton(view);
    }

    /**
     * Builds the preference key for stored games; a negative num gives the key that holds the
     * count, and a number from 0 upward gives the key of one game, for example (WHITE, true, -1)
     * gives "whiteWin" and (BLACK, false, 3) gives "blackDraw3".
     */
    public static String MkWinKey(playColor winColor, Boolean didWin, int num) {
        String key;

        // didWin false selects the draw keys, so the colour alone picks between whiteDraw and
        // blackDraw.
        if (didWin) {
            if (winColor == playColor.WHITE) {
                key = "whiteWin";
            } else {
                key = "blackWin";
            }
        } else if (winColor == playColor.WHITE) {
            key = "whiteDraw";
        } else {
            key = "blackDraw";
        }
        if (num < 0) {
            return key;
        }
        return key + String.format("%d", num);
    }

    /**
     * Loads every persisted setting into gameSettings with defaults for missing keys, and replaces
     * out-of-range levels or play types with the defaults, so that later code can rely on valid
     * values.
     */
    private void ReadSettings() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());

        int gameNr;

        gameSettings.playLevel = prefs.getInt("playLevel", 2);
        // A saved level outside the engine's range falls back to 2, the same value as the default.
        if ((gameSettings.playLevel < BKSEngine.MIN_PLAY_LEVEL) || (gameSettings.playLevel > BKSEngine.MAX_PLAY_LEVEL)) {
            gameSettings.playLevel = 2;
        }
        gameSettings.puzzleLevel = prefs.getInt("puzzleLevel", 1);
        if ((gameSettings.puzzleLevel < 1) || (gameSettings.puzzleLevel > BKSEngine.MAX_PUZZLE_LEVELS)) {
            gameSettings.puzzleLevel = 1;
        }
        gameSettings.soundOn = prefs.getBoolean("soundOn", true);
        // This value is later overwritten in onCreate by the system mode and then by the saved
        // preference again.
        gameSettings.nightMode = prefs.getBoolean("nightMode", false);
        gameSettings.lastGameReport = prefs.getString("lastGameReport", "");
        gameSettings.playType = prefs.getInt("playType", R.id.play_black);
        // Any value that is not one of the three button ids, such as an id left from an older
        // layout, falls back to playing black.
        if ((gameSettings.playType != R.id.play_white) && (gameSettings.playType != R.id.play_black) && (gameSettings.playType != R.id.play_puzzles)) {
            gameSettings.playType = R.id.play_black;
        }

        gameSettings.credits = prefs.getInt("credits", 50);
        gameSettings.rating = prefs.getInt("rating", 100);
        gameSettings.wins = prefs.getInt("wins", 0);
        gameSettings.losses = prefs.getInt("losses", 0);
        gameSettings.draws = prefs.getInt("draws", 0);
        gameSettings.aborts = prefs.getInt("aborts", 0);

        // For each of the four colour and result groups, reads the count key, then passes each
        // indexed stored value to the engine with its colour and a won or drawn flag.
        int whiteWinGames = prefs.getInt(MkWinKey(playColor.WHITE, true, -1), 0);
        for (gameNr = 0; gameNr < whiteWinGames; gameNr++) {
            BKSEngine.BKSStoreGame(prefs.getInt(MkWinKey(playColor.WHITE, true, gameNr), 0), playColor.WHITE.toInt(), true);
        }
        int blackWinGames = prefs.getInt(MkWinKey(playColor.BLACK, true, -1), 0);
        for (gameNr = 0; gameNr < blackWinGames; gameNr++) {
            BKSEngine.BKSStoreGame(prefs.getInt(MkWinKey(playColor.BLACK, true, gameNr), 0), playColor.BLACK.toInt(), true);
        }
        int whiteDrawGames = prefs.getInt(MkWinKey(playColor.WHITE, false, -1), 0);
        for (gameNr = 0; gameNr < whiteDrawGames; gameNr++) {
            BKSEngine.BKSStoreGame(prefs.getInt(MkWinKey(playColor.WHITE, false, gameNr), 0), playColor.WHITE.toInt(), false);
        }
        int blackDrawGames = prefs.getInt(MkWinKey(playColor.BLACK, false, -1), 0);
        for (gameNr = 0; gameNr < blackDrawGames; gameNr++) {
            BKSEngine.BKSStoreGame(prefs.getInt(MkWinKey(playColor.BLACK, false, gameNr), 0), playColor.BLACK.toInt(), false);
        }

        gameSettings.freeStartGamesUsed = prefs.getInt("freeStartGamesUsed", 0);
        gameSettings.freeDayGamesUsed = prefs.getInt("freeDayGamesUsed", 0);
        // Kept as a string, with an empty default when no free day games have been recorded.
        gameSettings.freeDayGamesDate = prefs.getString("freeDayGamesDate", "");
        gameSettings.subscription = prefs.getInt("subscription", 0);
        // Midnight timestamp in seconds of the last successful billing connection; CheckPurchase
        // measures the offline grace period from it.
        gameSettings.lastBillingConnection = prefs.getLong("lastBillingConnection", 0);
    }

    /**
     * Shows a text dialog; when scoreLeft is non-null it also shows the two score columns, and the
     * About dialog gets a manage-subscription button and a policy link.
     */
    private void ShowDialogText(int id, String title, String scoreLeft, String scoreRight, SpannableStringBuilder strBuilder) {
        View dialogView = LayoutInflater.from(MainActivity.this).inflate(R.layout.dialog_text, null);
        TextView tvLeft = dialogView.findViewById(R.id.score_left);
        TextView tvRight = dialogView.findViewById(R.id.score_right);
        TextView tvText = dialogView.findViewById(R.id.dialog_text);

        // The left view's paddings are reused for the main text so every variant keeps the same
        // margins.
        int padLeft = tvLeft.getPaddingLeft();
        int padTop = tvLeft.getPaddingTop();
        int padBottom = tvLeft.getPaddingBottom();

        if (scoreLeft != null) {
            tvLeft.setVisibility(View.VISIBLE);
            tvRight.setVisibility(View.VISIBLE);
            tvLeft.setText(scoreLeft);
            tvRight.setText(scoreRight);
            // With the score columns shown, the text's top padding uses the bottom padding, a
            // smaller gap below the scores than the top gap used when they are hidden.
            tvText.setPadding(padLeft, padBottom, padLeft, padBottom);
        } else {
            tvLeft.setVisibility(View.GONE);
            tvRight.setVisibility(View.GONE);
            tvText.setPadding(padLeft, padTop, padLeft, padBottom);
        }
        tvText.setText(strBuilder);

        // Created before the buttons so the click handlers can capture myDialog and close it.
        AlertDialog myDialog = new AlertDialog.Builder(MainActivity.this).create();

        if (id == R.id.menu_about) {
            Button buttonManageSubscription = new Button(this);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            params.setMarginStart(padLeft);
            params.setMarginEnd(padLeft);
            buttonManageSubscription.setLayoutParams(params);

            buttonManageSubscription.setText(R.string.manage_subscription);
            buttonManageSubscription.setAllCaps(false);
            // Opens the store's subscription management page in a browser or store app, then
            // closes the dialog.
            buttonManageSubscription.setOnClickListener(v -> {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/account/subscriptions"));
                startActivity(intent);
                myDialog.dismiss();
            });

            LinearLayout linearL = dialogView.findViewById(R.id.dialog_text_layout);
            linearL.addView(buttonManageSubscription);

            TextView tVPolicyTC = new TextView(this);
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(padLeft, padBottom, padLeft, 0);
            tVPolicyTC.setLayoutParams(params);
            tVPolicyTC.setClickable(true);
            // LinkMovementMethod makes the HTML link in this text view respond to taps.
            tVPolicyTC.setMovementMethod(LinkMovementMethod.getInstance());

            String privacyPolicy = "<a href='https://studio.example/tic-tac-chess'>Privacy Policy / Terms & Conditions</a>";
            tVPolicyTC.setText(Html.fromHtml(privacyPolicy, Html.FROM_HTML_MODE_COMPACT));
            tVPolicyTC.setTextColor(ContextCompat.getColor(this, R.color.blue));
            tVPolicyTC.setGravity(Gravity.CENTER_HORIZONTAL);

            linearL.addView(tVPolicyTC);
        }

        myDialog.setTitle(title);
        myDialog.setView(dialogView);
        myDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.dialog_ok), (dialog, which) -> {
            myDialog.dismiss();
        });
        myDialog.show();
    }

    /**
     * Turns puzzle level 1, 2 or 3 into its localized name; any other value returns an error text
     * that shows up in the dialog.
     */
    private String GetPuzzleLevelText(int level) {
        String retStr = "ERROR: unknown value";

        switch (level) {
            case 1:
                retStr = getString(R.string.puzzle_easy);
                break;
            case 2:
                retStr = getString(R.string.puzzle_medium);
                break;
            case 3:
                retStr = getString(R.string.puzzle_hard);
                break;
        }
        return retStr;
    }

    /**
     * Shows the settings dialog; each switch or slider change is stored in gameSettings and saved
     * to preferences at once, and the OK button compares against the values captured on opening to
     * decide what to reset or repaint.
     */
    private void ShowDialogSettings(String title) {
        View dialogView = LayoutInflater.from(MainActivity.this).inflate(R.layout.dialog_settings, null);

        Switch nightmode_switch = dialogView.findViewById(R.id.nightmode);
        Switch sound_switch = dialogView.findViewById(R.id.sound_on_off);

        TextView textPlay = dialogView.findViewById(R.id.slider_play_text);
        Slider sliderPlay = dialogView.findViewById(R.id.slider_play);
        TextView textPuzzle = dialogView.findViewById(R.id.slider_puzzle_text);
        Slider sliderPuzzle = dialogView.findViewById(R.id.slider_puzzle);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());

        // Starting values, captured before any listener can change them, let the OK handler tell
        // whether a level changed.
        int startPlayLevel = gameSettings.playLevel;
        int startPuzzleLevel = gameSettings.puzzleLevel;
        final int left = sliderPlay.getLeft();

        int color = textPlay.getCurrentTextColor();
        textPlay.setLeft(left);
        textPuzzle.setLeft(left);

        nightmode_switch.setChecked(gameSettings.nightMode);
        nightmode_switch.setTextColor(color);
        nightmode_switch.setLeft(left);
        // Captured as the original night mode so the colours are applied again only if it differs
        // when OK is pressed.
        final Boolean startNightMode = gameSettings.nightMode;
        nightmode_switch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            gameSettings.nightMode = isChecked;
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putBoolean("nightMode", gameSettings.nightMode);
            prefsEditor.apply();
        });

        sound_switch.setChecked(gameSettings.soundOn);
        sound_switch.setTextColor(color);
        sound_switch.setLeft(left);
        sound_switch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            gameSettings.soundOn = isChecked;
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putBoolean("soundOn", gameSettings.soundOn);
            prefsEditor.apply();
        });

        textPlay.setText(getApplicationContext().getString(R.string.settings_play_level_text) + " " + String.format("%d", gameSettings.playLevel));
        sliderPlay.setLabelBehavior(LabelFormatter.LABEL_WITHIN_BOUNDS);
        sliderPlay.setTickVisible(true);
        sliderPlay.setValue(gameSettings.playLevel);
        // The slider reports a float; the cast truncates it to the integer level, for example 3.0
        // becomes 3.
        sliderPlay.addOnChangeListener((slider, value, fromUser) -> {
            pbv.playBoard.playLevel = (int) value;
            SharedPreferences.Editor prefsEditor = prefs.edit();
            gameSettings.playLevel = pbv.playBoard.playLevel;
            prefsEditor.putInt("playLevel", pbv.playBoard.playLevel);
            prefsEditor.apply();
            textPlay.setText(getApplicationContext().getString(R.string.settings_play_level_text) + " " + String.format("%d", gameSettings.playLevel));
        });

        textPuzzle.setText(getApplicationContext().getString(R.string.settings_puzzle_level_text) + " " + GetPuzzleLevelText(gameSettings.puzzleLevel));
        sliderPuzzle.setLabelBehavior(LabelFormatter.LABEL_WITHIN_BOUNDS);
        sliderPuzzle.setTickVisible(true);
        sliderPuzzle.setValue(gameSettings.puzzleLevel);
        sliderPuzzle.addOnChangeListener((slider, value, fromUser) -> {
            pbv.playBoard.puzzleLevel = (int) value;
            SharedPreferences.Editor prefsEditor = prefs.edit();
            gameSettings.puzzleLevel = pbv.playBoard.puzzleLevel;
            prefsEditor.putInt("puzzleLevel", pbv.playBoard.puzzleLevel);
            prefsEditor.apply();
            textPuzzle.setText(getApplicationContext().getString(R.string.settings_puzzle_level_text) + " " + GetPuzzleLevelText(gameSettings.puzzleLevel));
        });
        // Shows the puzzle level's name, not its number, in the slider's label.
        sliderPuzzle.setLabelFormatter(value -> GetPuzzleLevelText((int) value));

        AlertDialog myDialog = new AlertDialog.Builder(MainActivity.this).create();
        myDialog.setTitle(title);
        myDialog.setView(dialogView);
        myDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.dialog_ok), (dialog, which) -> {
            // Only the level that belongs to the current play type resets the board; changing the
            // other level takes effect later without a reset.
            if (gameSettings.playType == R.id.play_puzzles) {
                if (startPuzzleLevel != gameSettings.puzzleLevel) {
                    pbv.ResetMultiplier(false);
                    pbv.HandleResetButton(false);
                    pbv.UpdateChessPieces(-1);
                    pbv.invalidate();
                }
            } else {
                if (startPlayLevel != gameSettings.playLevel) {
                    pbv.ResetMultiplier(false);
                    pbv.HandleResetButton(false);
                    pbv.UpdateChessPieces(-1);
                    pbv.invalidate();
                }
            }
            // A night mode change repaints the colours in order: SetColors first, because the
            // radio group and board read the fields it sets.
            if (startNightMode != gameSettings.nightMode) {
                SetColors();
                SetRadioGroupColors();
                SetPlayBoardColors();
                pbv.invalidate();
            }
            // Always refreshes the rating text, even if nothing changed.
            pbv.UpdateRatingBoardText();
            myDialog.dismiss();
        });
        myDialog.show();
    }

    /**
     * Shows the subscription offers from the last successful product query; QueryProductDetails is
     * started here too, but its result arrives asynchronously and only fills the arrays for a
     * later opening.
     */
    static void ShowDialogPurchase(Context context) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_purchase, null);

        LinearLayout linearL = dialogView.findViewById(R.id.dialog_purchase);
        QueryProductDetails();

        TextView purchTextTV = (TextView) dialogView.findViewById(R.id.purchase_text);
        int padMargin = purchTextTV.getPaddingLeft();

        AlertDialog myDialog = new AlertDialog.Builder(context).create();

        // Buttons are built only when at least two products are known; otherwise the dialog shows
        // the no-subscription message.
        if (productCount >= 2) {
            Button[] buttonByP = new Button[productCount];

            for (int p = 0; p < productCount; p++) {
                buttonByP[p] = new Button(context);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                params.setMarginStart(padMargin);
                params.setMarginEnd(padMargin);
                buttonByP[p].setLayoutParams(params);

                // The view id is the product index, so each button's id matches its entry in
                // productDetails.
                buttonByP[p].setId(p);

                // The price is taken from the first pricing phase of the first offer of each
                // product.
                String pricePerText = ((ProductDetails.PricingPhase) productDetails[p].getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0)).getFormattedPrice();
                // Moves any bracketed part of the product name onto its own line of the button.
                String productNameText = productDetails[p].getName().replace(" (", "\n(");
                String priceText = "<font><b>" + pricePerText + "</b></font> / ";
                buttonByP[p].setText(Html.fromHtml(priceText, Html.FROM_HTML_MODE_COMPACT) + productNameText);
                buttonByP[p].setAllCaps(false);
                // A copy of the loop index is needed because the lambda can capture only an
                // effectively final variable.
                int productIndex = p;
                buttonByP[p].setOnClickListener(v -> {
                    MakePurchase(context, productIndex);
                    myDialog.dismiss();
                });

                linearL.addView(buttonByP[p]);
            }
        } else {
            purchTextTV.setVisibility(View.GONE);

            TextView noPurchTV = new TextView(context);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            params.setMarginStart(padMargin);
            params.setMarginEnd(padMargin);

            noPurchTV.setLayoutParams(params);
            noPurchTV.setText("\n" + context.getString(R.string.purchase_no_subs));

            linearL.addView(noPurchTV);
        }

        myDialog.setTitle(context.getString(R.string.purchase_title));
        myDialog.setView(dialogView);
        myDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.purchase_cancel), (dialog, which) -> {
            myDialog.dismiss();
        });
        myDialog.show();
    }

    /**
     * Returns local midnight of today in seconds since 1970, so values taken on the same day are
     * equal and differences between days are multiples of 86400.
     */
    private static long secondsSince1970() {
        LocalDate date = java.time.LocalDate.now();
        Calendar c = Calendar.getInstance();

        // Calendar months start at 0, hence the minus one; the time of day is set to 00:00:00.000
        // in the default time zone.
        c.set(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth(), 0, 0, 0);
        c.set(Calendar.MILLISECOND, 0);

        return (c.getTimeInMillis() / 1000);
    }

    /**
     * Starts the billing connection; on success it records today's midnight as the last connection
     * and refreshes purchases and product details.
     */
    private void StartBillingConnection() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    billingConnected = true;

                    SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                    // Saved so that CheckPurchase can still honour a subscription for a while when
                    // billing cannot connect.
                    gameSettings.lastBillingConnection = secondsSince1970();
                    prefsEditor.putLong("lastBillingConnection", gameSettings.lastBillingConnection);
                    prefsEditor.apply();

                    QueryPurchases(getApplicationContext());
                    QueryProductDetails();
                } else {
                    Log.e(TAG, billingResult.getDebugMessage());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Marks billing as offline and reconnects straight away by calling this method
                // again.
                billingConnected = false;
                StartBillingConnection();
            }
        });
    }

    /**
     * Asks for the monthly and yearly subscription products; on success the callback copies the
     * returned list into productDetails and sets productCount, and on failure the previous values
     * stay.
     */
    private static void QueryProductDetails() {
        ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId("month_normal_play")
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build(),
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId("year_normal_play")
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build());

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        billingClient.queryProductDetailsAsync(queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    public void onProductDetailsResponse(@NonNull BillingResult billingResult,
                                                         List<ProductDetails> productDetailsList) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            productCount = productDetailsList.size();
                            for (int p = 0; p < productCount; p++) {
                                productDetails[p] = productDetailsList.get(p);
                            }
                        }
                    }
                }
        );
    }

    /**
     * Fetches the user's active subscriptions asynchronously and stores the resulting level in
     * gameSettings and preferences; a failed query leaves the stored level unchanged.
     */
    private static void QueryPurchases(Context context) {
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS)
                .build();

        billingClient.queryPurchasesAsync(
                queryPurchasesParams,
                new PurchasesResponseListener() {
                    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchases) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                            // No active subscription resets the level to 0.
                            if (purchases.size() == 0) {
                                gameSettings.subscription = 0;
                                prefsEditor.putInt("subscription", gameSettings.subscription);
                                prefsEditor.apply();
                            } else {
                                // The monthly product gives 2, the yearly gives 1, and any other
                                // product keeps the value so far; a later purchase in the list
                                // wins, so [month, year] ends at 1.
                                gameSettings.subscription = 0;
                                for (int p = 0; p < purchases.size(); p++) {
                                    if (purchases.get(p).getProducts().get(0).toString().equals("month_normal_play")) {
                                        gameSettings.subscription = 2;
                                    } else {
                                        if (purchases.get(p).getProducts().get(0).toString().equals("year_normal_play")) {
                                            gameSettings.subscription = 1;
                                        }
                                    }
                                    prefsEditor.putInt("subscription", gameSettings.subscription);
                                    prefsEditor.apply();
                                }
                            }
                        }
                    }
                }
        );
    }

    /**
     * Refreshes the subscription level: online it requeries purchases, and product details too if
     * none are known; offline it expires the stored level once its grace period since the last
     * connection has passed.
     */
    static void CheckPurchase(Context context) {
        if (billingConnected) {
            // Asynchronous: the level is updated only when the callback runs, not before this
            // method returns.
            QueryPurchases(context);
            if (productCount <= 0) {
                QueryProductDetails();
            }
        } else {
            long maxTime = 0;

            if (gameSettings.subscription == 2) {
                // 31 days
                maxTime = 2678400L;
            } else if (gameSettings.subscription == 1) {
                // 365 days
                maxTime = 31536000L;
            }

            // Both sides are midnight-based, so a monthly level lasts until 31 days after the last
            // connection; after 32 days today exceeds the last connection plus 2678400 (31 ×
            // 86400) and the level drops to 0.
            if ((maxTime > 0) && (secondsSince1970() > gameSettings.lastBillingConnection + maxTime)) {
                SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                gameSettings.subscription = 0;
                prefsEditor.putInt("subscription", gameSettings.subscription);
                prefsEditor.apply();
            }
        }
    }

    /**
     * Starts the purchase flow for the product at index p; it needs a connected client and an
     * Activity context, and returns silently when billing is offline.
     */
    private static void MakePurchase(Context context, int p) {
        if (!billingConnected)
            return;

        // Uses the first offer's token, the same offer whose price ShowDialogPurchase shows on the
        // button.
        String offerToken = productDetails[p].getSubscriptionOfferDetails().get(0).getOfferToken();

        ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                ImmutableList.of(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetails[p])
                                .setOfferToken(offerToken)
                                .build()
                );

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();

        // The result arrives in purchasesUpdatedListener, not here.
        billingClient.launchBillingFlow((Activity) context, billingFlowParams);
    }

    /**
     * Acknowledges a completed purchase; only when that succeeds is the subscription level set
     * from the purchase's first product and saved.
     */
    private void AcknowlegdePurchase(Purchase purchase) {
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                // On a failed acknowledgement the stored subscription level is left as it was.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Starts at 0 so that a purchase of a product other than the two known ones
                    // sets no subscription.
                    gameSettings.subscription = 0;
                    if (purchase.getProducts().get(0).toString().equals("month_normal_play")) {
                        gameSettings.subscription = 2;
                    } else {
                        if (purchase.getProducts().get(0).toString().equals("year_normal_play")) {
                            gameSettings.subscription = 1;
                        }
                    }
                    prefsEditor.putInt("subscription", gameSettings.subscription);
                    prefsEditor.apply();
                }
            }
        };

        billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
    }
}
