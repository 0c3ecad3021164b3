package nl.ixvidex.BKS;

public final class R {
    private R() {}

    public static final class color {
        public static final int black = 2131034145;
        public static final int blue = 2131034146;
        public static final int colorAccent = 2131034159;
        public static final int colorGold = 2131034160;
        public static final int darkColorPrimary = 2131034172;
        public static final int darkColorPrimaryDark = 2131034173;
        public static final int lightColorPrimary = 2131034222;
        public static final int lightColorPrimaryDark = 2131034223;
        public static final int light_gray = 2131034224;
        public static final int purple_200 = 2131034860;
        public static final int purple_500 = 2131034861;
        public static final int purple_700 = 2131034862;
        public static final int teal_200 = 2131034875;
        public static final int teal_700 = 2131034876;
        public static final int white = 2131034879;

        private color() {}
    }

    public static final class drawable {
        public static final int back = 2131165305;
        public static final int back_gray = 2131165306;
        public static final int back_white = 2131165307;
        public static final int bks_icon = 2131165308;
        public static final int black_rect = 2131165309;
        public static final int board = 2131165310;
        public static final int customratingstars = 2131165338;
        public static final int empty_divider = 2131165344;
        public static final int gray_rect = 2131165347;
        public static final int hint = 2131165348;
        public static final int hint_gray = 2131165349;
        public static final int hint_white = 2131165350;
        public static final int knight_blackonblack = 2131165364;
        public static final int knight_whiteonwhite = 2131165365;
        public static final int play = 2131165438;
        public static final int play_gray = 2131165439;
        public static final int play_white = 2131165440;
        public static final int queen_blackonblack = 2131165442;
        public static final int queen_whiteonwhite = 2131165443;
        public static final int reset = 2131165444;
        public static final int reset_gray = 2131165445;
        public static final int reset_white = 2131165446;
        public static final int rook_blackonblack = 2131165447;
        public static final int rook_whiteonwhite = 2131165448;
        public static final int star_empty = 2131165449;
        public static final int star_filled = 2131165450;
        public static final int white_rect = 2131165454;

        private drawable() {}
    }

    public static final class id {
        public static final int back_button = 2131230810;
        public static final int button_group = 2131230823;
        public static final int button_row2 = 2131230824;
        public static final int dialog_purchase = 2131230877;
        public static final int dialog_text = 2131230878;
        public static final int dialog_text_layout = 2131230879;
        public static final int hint_button = 2131230938;
        public static final int level_layout = 2131230966;
        public static final int level_text_left = 2131230967;
        public static final int level_text_right = 2131230968;
        public static final int menu_about = 2131231003;
        public static final int menu_last_play = 2131231004;
        public static final int menu_rules = 2131231005;
        public static final int menu_scores_credits = 2131231006;
        public static final int menu_settings = 2131231007;
        public static final int nightmode = 2131231052;
        public static final int play_black = 2131231093;
        public static final int play_board = 2131231094;
        public static final int play_board_layout = 2131231095;
        public static final int play_button = 2131231096;
        public static final int play_puzzles = 2131231097;
        public static final int play_white = 2131231098;
        public static final int purchase_text = 2131231107;
        public static final int puzzle_layout = 2131231108;
        public static final int puzzle_text_left = 2131231109;
        public static final int puzzle_text_right = 2131231110;
        public static final int radio_group = 2131231112;
        public static final int ratingBar = 2131231113;
        public static final int rating_board = 2131231114;
        public static final int rating_board_2 = 2131231115;
        public static final int rating_left = 2131231116;
        public static final int rating_right = 2131231117;
        public static final int reset_button = 2131231122;
        public static final int score_board = 2131231135;
        public static final int score_left = 2131231136;
        public static final int score_right = 2131231137;
        public static final int score_row = 2131231138;
        public static final int slider_play = 2131231170;
        public static final int slider_play_text = 2131231171;
        public static final int slider_puzzle = 2131231172;
        public static final int slider_puzzle_text = 2131231173;
        public static final int snackbar_text = 2131231175;
        public static final int sound_on_off = 2131231178;
        public static final int text_board = 2131231226;

        private id() {}
    }

    public static final class layout {
        public static final int activity_main = 2131427356;
        public static final int dialog_purchase = 2131427373;
        public static final int dialog_settings = 2131427374;
        public static final int dialog_text = 2131427375;

        private layout() {}
    }

    public static final class menu {
        public static final int options_menu = 2131558400;

        private menu() {}
    }

    public static final class raw {
        public static final int draw = 2131689472;
        public static final int loss = 2131689473;
        public static final int win = 2131689474;

        private raw() {}
    }

    public static final class string {
        public static final int about_text = 2131755035;
        public static final int app_name = 2131755037;
        public static final int black = 2131755039;
        public static final int board_text_new_game = 2131755040;
        public static final int board_text_versus = 2131755041;
        public static final int bonus_long_play = 2131755042;
        public static final int credits_no_back = 2131755072;
        public static final int credits_no_hint = 2131755073;
        public static final int dialog_ok = 2131755074;
        public static final int error_horse_middle_field = 2131755076;
        public static final int error_piece_middle_row = 2131755078;
        public static final int error_reset_new_game = 2131755079;
        public static final int error_reset_new_puzzle = 2131755080;
        public static final int forced_win = 2131755085;
        public static final int free_day_games = 2131755086;
        public static final int free_games_left = 2131755087;
        public static final int free_start_games = 2131755088;
        public static final int game_end_undetermined = 2131755089;
        public static final int game_rules_text = 2131755090;
        public static final int limited_version = 2131755094;
        public static final int manage_subscription = 2131755111;
        public static final int max_for_game = 2131755134;
        public static final int max_for_level = 2131755135;
        public static final int max_rating_for_game = 2131755136;
        public static final int max_rating_for_level = 2131755137;
        public static final int me_aborting = 2131755138;
        public static final int me_loosing = 2131755139;
        public static final int me_winning = 2131755140;
        public static final int menu_about = 2131755141;
        public static final int menu_game_rules = 2131755142;
        public static final int menu_last_game = 2131755143;
        public static final int menu_scores_credits = 2131755144;
        public static final int menu_settings = 2131755145;
        public static final int menu_sr_aborts = 2131755146;
        public static final int menu_sr_credits = 2131755147;
        public static final int menu_sr_draws = 2131755148;
        public static final int menu_sr_explanation = 2131755149;
        public static final int menu_sr_losses = 2131755150;
        public static final int menu_sr_rating = 2131755151;
        public static final int menu_sr_wins = 2131755152;
        public static final int move = 2131755153;
        public static final int move_back = 2131755154;
        public static final int move_hint = 2131755155;
        public static final int moves = 2131755156;
        public static final int notation_knight = 2131755220;
        public static final int notation_queen = 2131755221;
        public static final int notation_rook = 2131755222;
        public static final int phone_playing = 2131755228;
        public static final int play_first_move = 2131755229;
        public static final int play_level = 2131755230;
        public static final int play_restart = 2131755231;
        public static final int play_to_start = 2131755232;
        public static final int playing_black = 2131755233;
        public static final int playing_phone = 2131755234;
        public static final int playing_puzzles = 2131755235;
        public static final int playing_white = 2131755236;
        public static final int purchase_cancel = 2131755238;
        public static final int purchase_month_first = 2131755239;
        public static final int purchase_month_second = 2131755240;
        public static final int purchase_no_subs = 2131755241;
        public static final int purchase_text = 2131755242;
        public static final int purchase_title = 2131755243;
        public static final int purchase_year_first = 2131755244;
        public static final int purchase_year_second = 2131755245;
        public static final int puzzle_challenge = 2131755246;
        public static final int puzzle_easy = 2131755247;
        public static final int puzzle_hard = 2131755248;
        public static final int puzzle_lost_not_solved = 2131755249;
        public static final int puzzle_medium = 2131755250;
        public static final int puzzle_not_solved = 2131755251;
        public static final int puzzle_not_solved_msg = 2131755252;
        public static final int puzzle_restart = 2131755253;
        public static final int puzzle_solved = 2131755254;
        public static final int puzzle_solved_better = 2131755255;
        public static final int puzzle_solved_better_msg = 2131755256;
        public static final int puzzle_solved_msg = 2131755257;
        public static final int puzzle_win_not_solved = 2131755258;
        public static final int puzzle_wins_in = 2131755259;
        public static final int rating_grade_1 = 2131755260;
        public static final int rating_grade_2 = 2131755261;
        public static final int rating_grade_3 = 2131755262;
        public static final int rating_grade_4 = 2131755263;
        public static final int rating_grade_5 = 2131755264;
        public static final int rating_grade_6 = 2131755265;
        public static final int rating_grade_7 = 2131755266;
        public static final int rating_grade_8 = 2131755267;
        public static final int repeated_draw = 2131755268;
        public static final int repeated_win = 2131755269;
        public static final int reverse_move_not_allowed = 2131755270;
        public static final int settings_nightmode_text = 2131755275;
        public static final int settings_play_level_text = 2131755276;
        public static final int settings_puzzle_level_text = 2131755277;
        public static final int settings_sound_off = 2131755278;
        public static final int settings_sound_on = 2131755279;
        public static final int settings_sound_text = 2131755280;
        public static final int unlimited_version = 2131755285;
        public static final int white = 2131755288;
        public static final int win_black = 2131755289;
        public static final int win_draw = 2131755290;
        public static final int win_draw_popup = 2131755291;
        public static final int win_repeating = 2131755292;
        public static final int win_white = 2131755293;

        private string() {}
    }

    public static final class style {
        public static final int My_Tooltip = 2131820855;
        public static final int Myslider = 2131820856;
        public static final int Theme_BKS = 2131821123;
        public static final int customRatingBar = 2131821694;

        private style() {}
    }

    public static final class xml {
        public static final int backup_rules = 2131951616;
        public static final int data_extraction_rules = 2131951617;

        private xml() {}
    }
}
