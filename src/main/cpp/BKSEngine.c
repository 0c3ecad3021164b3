/*
 * The BKS engine behind BKSEngine.java: queen, rook and knight a side on a 3x3 board.
 * Squares 0..8 run row by row from a3 to c1. Pieces 0..5 are D T P d t p, 6 is an empty square.
 */
#include <jni.h>
#include <string.h>
#include <time.h>

#define BOARDS      60480           // 9*8*7*6*5*4 placements of the six pieces
#define EMPTY       6
#define WHITE       0
#define BLACK       1
#define MAX_MOVES   9               // three empty squares for each of three pieces
#define MAX_RECORDS (2 * BOARDS + 1)
#define WIN_SCORE   1000            // a win in n plies scores WIN_SCORE - n
#define INF         10000
#define PUZZLE_PLIES 5              // the longest puzzle

// playState ints
#define STATE_WIN          0
#define STATE_LOSS         1
#define STATE_DRAW         2
#define STATE_UNDETERMINED 3
#define STATE_LOOP         4

static const char Letters[] = "DTPdtp ";
// the lines that win: middle row, columns, diagonals (not the back rows)
static const int WinLines[6] = { 0x038, 0x049, 0x092, 0x124, 0x111, 0x054 };

// tables built once
static int tablesBuilt;
static unsigned short succ[BOARDS][2][MAX_MOVES];  // boards after each legal move of a side
static unsigned char moveCount[BOARDS][2];
static signed char winner[BOARDS];                 // WHITE, BLACK or -1
static short pureValue[2][BOARDS];                 // score by position alone, up to PUZZLE_PLIES

// game history
typedef struct {
    unsigned short board;
    unsigned char color, whiteState, blackState;
} Record;
static Record history[MAX_RECORDS];
static int recordCount;

// stored games, a list per colour
static unsigned short storedBoard[2][2 * BOARDS];
static unsigned char storedWon[2][2 * BOARDS];
static unsigned char storedMark[2][BOARDS];        // bit 1 won, bit 2 drawn
static int storedCount[2];

static unsigned char seen[2][BOARDS];              // boards reached after a move of each side
static int lastState[2];
static int puzzleParams[3];
static unsigned int randomState;

static unsigned int Random(unsigned int n)
{
    // xorshift32
    randomState ^= randomState << 13;
    randomState ^= randomState >> 17;
    randomState ^= randomState << 5;
    return randomState % n;
}

static int ValidBoard(int board)
{
    return board >= 0 && board < BOARDS;
}

static int ValidColor(int color)
{
    return color == WHITE || color == BLACK;
}

// index: each piece's square ranked among the squares still free, mixed radix 9,8,..,4
static int Encode(const int pos[6])
{
    int i, s, index = 0, used = 0;
    for (i = 0; i < 6; i++) {
        int rank = 0;
        for (s = 0; s < pos[i]; s++)
            if (!(used & (1 << s)))
                rank++;
        index = index * (9 - i) + rank;
        used |= 1 << pos[i];
    }
    return index;
}

// fills the squares of each piece and the piece (or EMPTY) on each square
static void Decode(int index, int pos[6], int sq[9])
{
    int rank[6], i, s, used = 0;
    for (i = 5; i >= 0; i--) {
        rank[i] = index % (9 - i);
        index /= 9 - i;
    }
    for (s = 0; s < 9; s++)
        sq[s] = EMPTY;
    for (i = 0; i < 6; i++) {
        for (s = 0; s < 9; s++)
            if (!(used & (1 << s)) && rank[i]-- == 0)
                break;
        pos[i] = s;
        sq[s] = i;
        used |= 1 << s;
    }
}

// D T P d t p give 0..5, ' ' gives EMPTY, any other letter -1
static int LetterIndex(jchar letter)
{
    int i;
    for (i = 0; i <= EMPTY; i++)
        if (letter == (jchar)Letters[i])
            return i;
    return -1;
}

static int Abs(int x)
{
    return x < 0 ? -x : x;
}

// can the piece move from one square to the other (an empty one)?
static int CanReach(int piece, const int sq[9], int from, int to)
{
    int dr = Abs(to / 3 - from / 3), dc = Abs(to % 3 - from % 3);
    int type = piece % 3;

    if (type == 2)
        return (dr == 1 && dc == 2) || (dr == 2 && dc == 1);
    if (!(dr == 0 || dc == 0 || (type == 0 && dr == dc)))
        return 0;
    // a two-square slide passes over the middle square
    return (dr < 2 && dc < 2) || sq[(from + to) / 2] == EMPTY;
}

static int Winner(const int pos[6])
{
    int color, i;
    for (color = WHITE; color <= BLACK; color++) {
        int mask = 0;
        for (i = 0; i < 3; i++)
            mask |= 1 << pos[3 * color + i];
        for (i = 0; i < 6; i++)
            if (mask == WinLines[i])
                return color;
    }
    return -1;
}

// scores by position alone (no repetition), resolved up to PUZZLE_PLIES plies
static void BuildPureValues(void)
{
    int b, s, i, ply;
    for (s = 0; s < 2; s++)
        for (b = 0; b < BOARDS; b++)
            pureValue[s][b] = (winner[b] == 1 - s) ? -WIN_SCORE : 0;
    for (ply = 1; ply <= PUZZLE_PLIES; ply++)
        for (s = 0; s < 2; s++)
            for (b = 0; b < BOARDS; b++) {
                int n = moveCount[b][s], wins = 0, found = 0;
                if (winner[b] >= 0 || pureValue[s][b] != 0 || n == 0)
                    continue;
                for (i = 0; i < n; i++) {
                    int v = pureValue[1 - s][succ[b][s][i]];
                    if (v == -(WIN_SCORE - (ply - 1)))
                        found = 1;
                    if (v > 0)
                        wins++;
                }
                // odd plies: a move to a loss; even plies: every move to a win
                if (ply % 2 == 1 && found)
                    pureValue[s][b] = WIN_SCORE - ply;
                else if (ply % 2 == 0 && wins == n)
                    pureValue[s][b] = -(WIN_SCORE - ply);
            }
}

static void BuildTables(void)
{
    int b, s, p, to, pos[6], sq[9];
    for (b = 0; b < BOARDS; b++) {
        Decode(b, pos, sq);
        winner[b] = Winner(pos);
        for (s = 0; s < 2; s++) {
            int n = 0;
            for (p = 3 * s; p < 3 * s + 3; p++)
                for (to = 0; to < 9; to++)
                    if (sq[to] == EMPTY && CanReach(p, sq, pos[p], to)) {
                        int from = pos[p];
                        pos[p] = to;
                        succ[b][s][n++] = Encode(pos);
                        pos[p] = from;
                    }
            moveCount[b][s] = n;
        }
    }
    BuildPureValues();
    tablesBuilt = 1;
}

// has color already reached this board after one of its moves in this game?
static int Repeats(int color, int board)
{
    int i;
    for (i = 0; i < recordCount; i++)
        if (history[i].color == color && history[i].board == board)
            return 1;
    return 0;
}

static void LoadSeen(int withHistory)
{
    int i;
    memset(seen, 0, sizeof(seen));
    if (withHistory)
        for (i = 0; i < recordCount; i++)
            seen[history[i].color][history[i].board] = 1;
}

/*
 * Negamax with alpha-beta over depth plies; ply counts the plies from the root. The side to
 * move may not reach a board it reached before. Sets *draw when the line ends in a draw.
 */
static int Search(int board, int side, int depth, int alpha, int beta, int ply, int *draw)
{
    const unsigned short *moves = succ[board][side];
    int n = moveCount[board][side], i, allowed = 0, best = -INF, d;

    for (i = 0; i < n; i++)
        if (!seen[side][moves[i]])
            allowed++;
    *draw = 1;
    if (allowed == 0)
        return 0;                   // blocked or every move repeats
    *draw = 0;
    if (depth <= 0)
        return 0;                   // undetermined
    for (i = 0; i < n; i++)
        if (!seen[side][moves[i]] && winner[moves[i]] == side)
            return WIN_SCORE - ply - 1;
    for (i = 0; i < n; i++) {
        int child = moves[i], v;
        if (seen[side][child])
            continue;
        seen[side][child] = 1;
        v = -Search(child, 1 - side, depth - 1, -beta, -alpha, ply + 1, &d);
        seen[side][child] = 0;
        if (v > best) {
            best = v;
            *draw = d;
            if (v > alpha)
                alpha = v;
            if (alpha >= beta)
                break;
        }
    }
    return best;
}

static jboolean Bool(int x)
{
    return x ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_nl_ixvidex_BKS_BKSEngine_BKSInit(JNIEnv *env, jclass cls)
{
    if (!tablesBuilt)
        BuildTables();
    recordCount = 0;
    memset(storedMark, 0, sizeof(storedMark));
    storedCount[WHITE] = storedCount[BLACK] = 0;
    lastState[WHITE] = lastState[BLACK] = STATE_UNDETERMINED;
    memset(puzzleParams, 0, sizeof(puzzleParams));
    randomState = (unsigned int)time(NULL) | 1;
    return JNI_TRUE;
}

JNIEXPORT jstring JNICALL Java_nl_ixvidex_BKS_BKSEngine_BKSGetBoardText(JNIEnv *env, jclass cls, jint board)
{
    char text[10] = "         ";
    int pos[6], sq[9], s;
    if (ValidBoard(board)) {
        Decode(board, pos, sq);
        for (s = 0; s < 9; s++)
            text[s] = Letters[sq[s]];
    }
    return (*env)->NewStringUTF(env, text);
}

JNIEXPORT jint JNICALL Java_nl_ixvidex_BKS_BKSEngine_BKSChessLetterToIndex(JNIEnv *env, jclass cls, jchar letter)
{
    return LetterIndex(letter);
}

JNIEXPORT jint JNICALL Java_nl_ixvidex_BKS_BKSEngine_BKSGetBoardIndex(JNIEnv *env, jclass cls, jstring text)
{
    jchar c[9];
    int pos[6] = { -1, -1, -1, -1, -1, -1 }, s, i;
    if (text == NULL || (*env)->GetStringLength(env, text) != 9)
        return -1;
    (*env)->GetStringRegion(env, text, 0, 9, c);
    for (s = 0; s < 9; s++) {
        i = LetterIndex(c[s]);
        if (i < 0 || (i < EMPTY && pos[i] >= 0))
            return -1;              // bad letter or a piece twice
        if (i < EMPTY)
            pos[i] = s;
    }
    for (i = 0; i < 6; i++)
        if (pos[i] < 0)
            return -1;              // a piece missing
    return Encode(pos);
}

JNIEXPORT jboolean JNICALL Java_nl_ixvidex_BKS_BKSEngine_BKSIsWinBoard(JNIEnv *env, jclass cls, jint board, jint color)
{
    return Bool(ValidBoard(board) && ValidColor(color) && winner[board] == color);
}

JNIEXPORT jboolean JNICALL Java_nl_ixvidex_BKS_BKSEngine_BKSIsDrawBoard(JNIEnv *env, jclass cls, jint board, jint color)
{
    return Bool(ValidBoard(board) && ValidColor(color) && moveCount[board][color] == 0);
}

JNIEXPORT jboolean JNICALL Java_nl_ixvidex_BKS_BKSEngine_BKSIsWinBoardSquare(JNIEnv *env, jclass cls, jint color, jchar letter)
{
    int i = LetterIndex(letter);
    return Bool(ValidColor(color) && i >= 0 && i < EMPTY && i / 3 == color);
}

JNIEXPORT jboolean JNICALL Java_nl_ixvidex_BKS_BKSEngine_BKSIsStartBoard(JNIEnv *env, jclass cls, jint board)
{
    int pos[6], sq[9], i, whiteRow, blackRow;
    if (!ValidBoard(board))
        return JNI_FALSE;
    Decode(board, pos, sq);
    // each side fills one row, and neither is the middle row
    whiteRow = pos[0] / 3;
    blackRow = pos[3] / 3;
    for (i = 0; i < 6; i++)
        if (pos[i] / 3 != (i < 3 ? whiteRow : blackRow))
            return JNI_FALSE;
    return Bool(whiteRow != 1 && blackRow != 1);
}

JNIEXPORT jint JNICALL Java_nl_ixvidex_BKS_BKSEngine_BKSGetStartBoard(JNIEnv *env, jclass cls, jint color, jint level)
{
    int pos[6], side, i;
    if (!ValidColor(color))
        return -1;
    // color (the user's) on row 2, the other side on row 0, each in a random order
    for (side = WHITE; side <= BLACK; side++) {
        int row = (side == color) ? 6 : 0;
        for (i = 0; i < 3; i++)
            pos[3 * side + i] = row + i;
        for (i = 2; i > 0; i--) {
            int j = Random(i + 1), t = pos[3 * side + i];
            pos[3 * side + i] = pos[3 * side + j];
            pos[3 * side + j] = t;
        }
    }
    return Encode(pos);
}

JNIEXPORT jint JNICALL Java_nl_ixvidex_BKS_BKSEngine_BKSGetNextBoard(JNIEnv *env, jclass cls, jint color, jint board, jint from, jint to, jboolean noRepeat)
{
    int pos[6], sq[9], piece, next;
    if (!ValidBoard(board) || !ValidColor(color) || from < 0 || from > 8 || to < 0 || to > 8)
        return -1;
    Decode(board, pos, sq);
    piece = sq[from];
    if (piece == EMPTY || piece / 3 != color || sq[to] != EMPTY || !CanReach(piece, sq, from, to))
        return -1;
    pos[piece] = to;
    next = Encode(pos);
    if (noRepeat && Repeats(color, next))
        return -1;
    return next;
}

JNIEXPORT jint JNICALL Java_nl_ixvidex_BKS_BKSEngine_BKSGetBestMove(JNIEnv *env, jclass cls, jint color, jint board, jint level)
{
    int best = -INF, count = 0, i, n, pick, v, d;
    int candidates[MAX_MOVES], draws[MAX_MOVES];
    const unsigned short *moves;

    if (!ValidBoard(board) || !ValidColor(color))
        return -1;
    moves = succ[board][color];
    n = moveCount[board][color];
    LoadSeen(1);
    for (i = 0; i < n; i++) {
        int child = moves[i];
        if (seen[color][child])
            continue;
        if (winner[child] == color) {
            v = WIN_SCORE - 1;
            d = 0;
        } else {
            // search each move with a window that still gives ties their exact score
            seen[color][child] = 1;
            v = -Search(child, 1 - color, level - 1, -INF, (best == -INF) ? INF : 1 - best, 1, &d);
            seen[color][child] = 0;
        }
        if (v > best) {
            best = v;
            count = 0;
        }
        if (v == best) {
            candidates[count] = child;
            draws[count++] = d;
        }
    }
    if (count == 0) {
        lastState[color] = (n == 0) ? STATE_DRAW : STATE_LOOP;
        return -1;
    }
    pick = Random(count);
    if (best > 0)
        lastState[color] = STATE_WIN;
    else if (best < 0)
        lastState[color] = STATE_LOSS;
    else
        lastState[color] = draws[pick] ? STATE_DRAW : STATE_UNDETERMINED;
    return candidates[pick];
}

JNIEXPORT jint JNICALL Java_nl_ixvidex_BKS_BKSEngine_BKSGetLastState(JNIEnv *env, jclass cls, jint color)
{
    return ValidColor(color) ? lastState[color] : STATE_UNDETERMINED;
}

JNIEXPORT jboolean JNICALL Java_nl_ixvidex_BKS_BKSEngine_BKSIsForcedWinBoard(JNIEnv *env, jclass cls, jint board, jint color, jint level)
{
    int v, d;
    if (!ValidBoard(board) || !ValidColor(color))
        return JNI_FALSE;
    // a fresh game: the start board stored under black, white to move
    LoadSeen(0);
    seen[BLACK][board] = 1;
    v = Search(board, WHITE, level, -INF, INF, 0, &d);
    return Bool(color == WHITE ? v > 0 : v < 0);
}

JNIEXPORT void JNICALL Java_nl_ixvidex_BKS_BKSEngine_BKSResetGame(JNIEnv *env, jclass cls)
{
    recordCount = 0;
}

JNIEXPORT void JNICALL Java_nl_ixvidex_BKS_BKSEngine_BKSStoreMove(JNIEnv *env, jclass cls, jint color, jint board, jint whiteState, jint blackState)
{
    Record *r;
    if (!ValidColor(color) || !ValidBoard(board) || recordCount == MAX_RECORDS)
        return;
    r = &history[recordCount];
    r->color = color;
    r->board = board;
    r->whiteState = whiteState;
    r->blackState = blackState;
    recordCount++;
}

JNIEXPORT jint JNICALL Java_nl_ixvidex_BKS_BKSEngine_BKSGetNumberOfMoves(JNIEnv *env, jclass cls, jint color)
{
    int i, count = 0;
    // record 0 is the start board
    for (i = 1; i < recordCount; i++)
        if (history[i].color == color)
            count++;
    return count;
}

// the record of the user's last move (the user plays against engineColor), or 0 when none
static int LastUserRecord(int engineColor)
{
    int i;
    for (i = recordCount - 1; i > 0; i--)
        if (history[i].color == 1 - engineColor)
            return i;
    return 0;
}

JNIEXPORT jboolean JNICALL Java_nl_ixvidex_BKS_BKSEngine_BKSHasMoveBack(JNIEnv *env, jclass cls, jint engineColor)
{
    return Bool(ValidColor(engineColor) && LastUserRecord(engineColor) > 0);
}

JNIEXPORT jint JNICALL Java_nl_ixvidex_BKS_BKSEngine_BKSMoveBack(JNIEnv *env, jclass cls, jint engineColor)
{
    int i;
    Record *r;
    if (!ValidColor(engineColor) || (i = LastUserRecord(engineColor)) == 0)
        return -1;
    recordCount = i;
    r = &history[i - 1];
    lastState[WHITE] = r->whiteState;
    lastState[BLACK] = r->blackState;
    return r->board;
}

JNIEXPORT void JNICALL Java_nl_ixvidex_BKS_BKSEngine_BKSStoreGame(JNIEnv *env, jclass cls, jint board, jint color, jboolean won)
{
    int mark = won ? 1 : 2;
    if (!ValidBoard(board) || !ValidColor(color) || (storedMark[color][board] & mark))
        return;
    storedMark[color][board] |= mark;
    storedBoard[color][storedCount[color]] = board;
    storedWon[color][storedCount[color]++] = won ? 1 : 0;
}

JNIEXPORT jint JNICALL Java_nl_ixvidex_BKS_BKSEngine_BKSGetStoredGameCount(JNIEnv *env, jclass cls, jint color, jboolean won)
{
    int i, count = 0;
    if (!ValidColor(color))
        return 0;
    for (i = 0; i < storedCount[color]; i++)
        if (storedWon[color][i] == (won ? 1 : 0))
            count++;
    return count;
}

JNIEXPORT jboolean JNICALL Java_nl_ixvidex_BKS_BKSEngine_BKSIsStoredGame(JNIEnv *env, jclass cls, jint board, jint color, jboolean won)
{
    return Bool(ValidBoard(board) && ValidColor(color) && (storedMark[color][board] & (won ? 1 : 2)));
}

JNIEXPORT jint JNICALL Java_nl_ixvidex_BKS_BKSEngine_BKSGetStoredGame(JNIEnv *env, jclass cls, jint color, jint slot, jboolean won)
{
    if (!ValidColor(color) || slot < 0 || slot >= storedCount[color] || storedWon[color][slot] != (won ? 1 : 0))
        return -1;
    return storedBoard[color][slot];
}

JNIEXPORT void JNICALL Java_nl_ixvidex_BKS_BKSEngine_BKSResetGameStore(JNIEnv *env, jclass cls, jint color)
{
    if (!ValidColor(color))
        return;
    memset(storedMark[color], 0, sizeof(storedMark[color]));
    storedCount[color] = 0;
}

JNIEXPORT jint JNICALL Java_nl_ixvidex_BKS_BKSEngine_BKSGetNextPuzzle(JNIEnv *env, jclass cls, jint level0)
{
    int plies = 2 * level0 + 1, count = 0, pick, s, b;
    if (level0 < 0 || plies > PUZZLE_PLIES)
        return -1;
    // a random board where the side to move wins in exactly plies plies
    for (s = 0; s < 2; s++)
        for (b = 0; b < BOARDS; b++)
            if (winner[b] < 0 && pureValue[s][b] == WIN_SCORE - plies)
                count++;
    if (count == 0)
        return -1;
    pick = Random(count);
    for (s = 0; s < 2; s++)
        for (b = 0; b < BOARDS; b++)
            if (winner[b] < 0 && pureValue[s][b] == WIN_SCORE - plies && pick-- == 0) {
                puzzleParams[0] = puzzleParams[1] = s;
                puzzleParams[2] = plies;
                return b;
            }
    return -1;
}

JNIEXPORT jint JNICALL Java_nl_ixvidex_BKS_BKSEngine_BKSGetLastPuzzleParameters(JNIEnv *env, jclass cls, jint which)
{
    return (which >= 0 && which < 3) ? puzzleParams[which] : -1;
}
