/*
 * Binds the text dialog layout, whose root is a ScrollView, unlike the LinearLayout roots of the
 * other dialog bindings. It holds the dialog's text and its layout, plus a score table with one
 * row and left and right score texts. inflate loads R.layout.dialog_text and passes the root to
 * bind, which looks up all six children in order and either builds the holder or throws naming the
 * first missing id.
 */
package nl.ixvidex.BKS.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import nl.ixvidex.BKS.R;

public final class DialogTextBinding implements ViewBinding {
  /**
   * Typed as ScrollView, so getRoot returns a ScrollView, and bind requires the layout root to be
   * one.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView dialogText;

  @NonNull
  public final LinearLayout dialogTextLayout;

  /**
   * The score table and its row and texts are all required, so the layout must always contain
   * them, even where a dialog leaves them unused.
   */
  @NonNull
  public final TableLayout scoreBoard;

  @NonNull
  public final TextView scoreLeft;

  @NonNull
  public final TextView scoreRight;

  @NonNull
  public final TableRow scoreRow;

  /**
   * Private, so bind is the only caller, after all six lookups have succeeded.
   */
  private DialogTextBinding(@NonNull ScrollView rootView, @NonNull TextView dialogText,
      @NonNull LinearLayout dialogTextLayout, @NonNull TableLayout scoreBoard,
      @NonNull TextView scoreLeft, @NonNull TextView scoreRight, @NonNull TableRow scoreRow) {
    this.rootView = rootView;
    this.dialogText = dialogText;
    this.dialogTextLayout = dialogTextLayout;
    this.scoreBoard = scoreBoard;
    this.scoreLeft = scoreLeft;
    this.scoreRight = scoreRight;
    this.scoreRow = scoreRow;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching and attaches by hand, so bind always receives the ScrollView
    // root; attachToParent with a null parent throws a NullPointerException.
    View root = inflater.inflate(R.layout.dialog_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTextBinding bind(@NonNull View rootView) {
    // Looks up each required child view; throws naming the first one that is missing.
    int id;
    // A failed lookup breaks out with id holding the failed id; the final return means the code
    // after the block runs only through a break.
    missingId: {
      // Lookup order decides what is reported: if dialog_text and score_row are both missing, the
      // message names dialog_text.
      id = R.id.dialog_text;
      TextView dialogText = ViewBindings.findChildViewById(rootView, id);
      if (dialogText == null) {
        break missingId;
      }

      id = R.id.dialog_text_layout;
      LinearLayout dialogTextLayout = ViewBindings.findChildViewById(rootView, id);
      if (dialogTextLayout == null) {
        break missingId;
      }

      id = R.id.score_board;
      TableLayout scoreBoard = ViewBindings.findChildViewById(rootView, id);
      if (scoreBoard == null) {
        break missingId;
      }

      id = R.id.score_left;
      TextView scoreLeft = ViewBindings.findChildViewById(rootView, id);
      if (scoreLeft == null) {
        break missingId;
      }

      id = R.id.score_right;
      TextView scoreRight = ViewBindings.findChildViewById(rootView, id);
      if (scoreRight == null) {
        break missingId;
      }

      id = R.id.score_row;
      TableRow scoreRow = ViewBindings.findChildViewById(rootView, id);
      if (scoreRow == null) {
        break missingId;
      }

      // The cast throws a ClassCastException if the layout root is not a ScrollView, after every
      // child has been found.
      return new DialogTextBinding((ScrollView) rootView, dialogText, dialogTextLayout, scoreBoard,
          scoreLeft, scoreRight, scoreRow);
    }
    // Turns the numeric id into its package:type/entry name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
