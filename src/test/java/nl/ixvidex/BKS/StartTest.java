/*
 * Builds MainActivity through Robolectric's full setup from create to visible, prints the text
 * board and checks the opening state. That state is billing connected, a start board, the rating
 * line at 100 with the first grade, back and hint disabled and play enabled. It then draws the
 * window's root view into a bitmap and saves it as a PNG.
 */
package nl.ixvidex.BKS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** The start, as the README runs it: MainActivity set up as Android does, its text printed and its screen saved. */
@RunWith(BKSTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @Test
    public void appStartsWithStartBoard() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        playBoardView pbv = activity.findViewById(R.id.play_board);
        String text = ((TextView) activity.findViewById(R.id.text_board)).getText().toString();
        System.out.println(text);

        // This holds because the BillingClient stub answers startConnection at once with OK.
        assertTrue(MainActivity.billingConnected);
        assertTrue(BKSEngine.BKSIsStartBoard(BKSEngine.BKSGetBoardIndex(pbv.playBoard.boardText)));
        assertTrue(text.startsWith(activity.getString(R.string.play_to_start)));
        assertEquals("Rating: 100", ((TextView) activity.findViewById(R.id.rating_left)).getText().toString());
        assertEquals(" (" + activity.getString(R.string.rating_grade_1) + ")", ((TextView) activity.findViewById(R.id.rating_right)).getText().toString());
        assertFalse(activity.findViewById(R.id.back_button).isEnabled());
        assertFalse(activity.findViewById(R.id.hint_button).isEnabled());
        assertTrue(activity.findViewById(R.id.play_button).isEnabled());

        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the stream throws if the target
        // folder does not exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
