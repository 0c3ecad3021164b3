/*
 * Holds the player's options, statistics, credits, rating and free-game counters, plus the shared
 * constants other classes compare against. The settings_* and other string constants pair a name
 * with each instance field. backGroundTask reads soundOn, credits and rating through
 * MainActivity.gameSettings and compares play types against PLAY_PUZZLES.
 */
package nl.ixvidex.BKS;

public class gameSettings {
    // number of moves for long play bonus credits
    public static final int LONG_PLAY = 10;

    // initial free games when starting to play
    public static final int MAX_FREE_START_GAMES = 30;
    // daily free games
    public static final int MAX_FREE_DAY_GAMES = 5;

    public static final String settings_sound = "soundOn";
    public static final String settings_nightmode = "nightMode";
    public static final String settings_playtype = "playType";
    public static final String settings_play_level = "playLevel";
    public static final String settings_puzzle_level = "puzzleLevel";
    public static final String settings_lastgame = "lastGameReport";
    public static final String settings_last_billing_connection = "lastBillingConnection";
    public static final String settings_credits = "credits";
    public static final String settings_rating = "rating";
    public static final String settings_subscription = "subscription";
    public static final String white_win = "whiteWin";
    public static final String white_draw = "whiteDraw";
    public static final String black_win = "blackWin";
    public static final String black_draw = "blackDraw";
    public static final String settings_wins = "wins";
    public static final String settings_draws = "draws";
    public static final String settings_losses = "losses";
    public static final String settings_aborts = "aborts";
    public static final String free_start_games_used = "freeStartGamesUsed";
    public static final String free_day_games_used = "freeDayGamesUsed";
    public static final String free_day_games_date = "freeDayGamesDate";

    /**
     * Play type codes; backGroundTask only tells PLAY_PUZZLES apart from the other two.
     */
    public static final int PLAY_WHITE = 0;
    public static final int PLAY_BLACK = 1;
    public static final int PLAY_PUZZLES = 2;

    /**
     * Subscription codes, each paired with a token string below.
     */
    public static final int SUB_FREE = 0;
    public static final int SUB_YEAR = 1;
    public static final int SUB_MONTH = 2;

    public static final String SUB_FREE_TOKEN = "free";
    public static final String SUB_YEAR_TOKEN = "year_normal_play";
    public static final String SUB_MONTH_TOKEN = "month_normal_play";
    /**
     * Rating cap per play level, indexed by level, so index 0 is unused: it rises by 360 per
     * level, e.g. level 2 caps at 720. backGroundTask shows a note when the rating equals the cap
     * for the current level.
     */
    public static final int[] levelMax = { 0, 360, 720, 1080, 1440, 1800, 2160, 2520, 2880 };

    public boolean nightMode;
    public boolean soundOn;
    public int playType;
    public int playLevel;
    public int puzzleLevel;
    public String lastGameReport;
    public long lastBillingConnection;
    public int wins;
    public int losses;
    public int draws;
    public int aborts;
    public int credits;
    public int rating;
    public int subscription;
    public int freeStartGamesUsed;
    public int freeDayGamesUsed;
    public String freeDayGamesDate;
}
