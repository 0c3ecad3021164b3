package nl.ixvidex.BKS;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.android.billingclient.api.BillingClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

/** Starts MainActivity as Android does and works it as a user: taps, drags on the board, menus. */
@RunWith(BKSTestRunner.class)
public abstract class ActivityTestBase {
    MainActivity activity;
    playBoardView pbv;
    private PausedExecutorService tasks;
    private final StringBuilder shown = new StringBuilder();

    @Before
    public void setUpHost() {
        // the host's part: media it can play and background tasks run on demand
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
        tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
    }

    @After
    public void resetHost() {
        // the popup manager outlives the test: let the last popup go
        if (activity != null)
            settle();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        BillingClient.products.clear();
        BillingClient.purchases.clear();
    }

    void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        pbv = activity.findViewById(R.id.play_board);
    }

    /** Runs the engine's background tasks and what they chain, as Android would. */
    void runTasks() {
        do {
            shadowOf(Looper.getMainLooper()).idle();
            look();
        } while (tasks.runAll() > 0);
    }

    void tap(int id) {
        settle();
        activity.findViewById(id).performClick();
        runTasks();
    }

    void drag(int from, int to) {
        settle();
        touch(MotionEvent.ACTION_DOWN, from);
        touch(MotionEvent.ACTION_MOVE, to);
        touch(MotionEvent.ACTION_UP, to);
        runTasks();
    }

    private void touch(int action, int square) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action,
                pbv.playBoard.square[square].centerX(), pbv.playBoard.square[square].centerY(), 0);
        pbv.dispatchTouchEvent(e);
        e.recycle();
    }

    void menu(int id) {
        settle();
        shadowOf(activity).clickMenuItem(id);
        runTasks();
    }

    String board() {
        return BKSEngine.BKSGetBoardText(pbv.playBoard.currentBoardIndex);
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts of the popups (Snackbars) shown since the last call. */
    String popups() {
        settle();
        String texts = shown.toString();
        shown.setLength(0);
        return texts;
    }

    /**
     * Lets the popup on the screen time out before the next action, as a user's pace would: a
     * popup queued behind another is only weakly held and may never show.
     */
    private void settle() {
        for (int i = 0; i < 6; i++) {
            look();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }

    private void look() {
        collect(activity.getWindow().getDecorView(), R.id.snackbar_text, shown);
    }

    /** Every text of the dialog shown last. */
    String dialogText() {
        StringBuilder sb = new StringBuilder();
        Dialog d = ShadowDialog.getLatestDialog();
        collect(d.getWindow().getDecorView(), View.NO_ID, sb);
        return sb.toString();
    }

    private static void collect(View v, int id, StringBuilder sb) {
        if (v instanceof TextView && (id == View.NO_ID || v.getId() == id) && v.getVisibility() == View.VISIBLE)
            sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), id, sb);
    }
}
