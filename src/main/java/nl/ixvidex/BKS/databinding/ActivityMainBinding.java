/*
 * Binds the main activity layout to typed view references. Each inflate overload loads
 * R.layout.activity_main and hands the root to bind. bind looks up every required child by id and
 * either returns one holder with all references set, or throws naming the first id it could not
 * find. The fields are final and set once by the private constructor, so an instance exists only
 * after every lookup has succeeded. getRoot returns the LinearLayout root, which the layout must
 * have because bind casts to it.
 */
package nl.ixvidex.BKS.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import nl.ixvidex.BKS.R;
import nl.ixvidex.BKS.playBoardView;

/**
 * No public field can be null on a returned instance, because bind throws before construction if
 * any lookup fails.
 */
public final class ActivityMainBinding implements ViewBinding {
  /**
   * Held privately and exposed only through getRoot, as the ViewBinding interface requires.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final TableLayout buttonGroup;

  @NonNull
  public final TableRow buttonRow2;

  @NonNull
  public final ImageButton hintButton;

  @NonNull
  public final RadioButton playBlack;

  /**
   * The lookup result is assigned to this app's own view class, so a view with this id of any
   * other class fails with a ClassCastException in bind rather than the missing-view error.
   */
  @NonNull
  public final playBoardView playBoard;

  @NonNull
  public final TableLayout playBoardLayout;

  @NonNull
  public final ImageButton playButton;

  @NonNull
  public final RadioButton playPuzzles;

  @NonNull
  public final RadioButton playWhite;

  @NonNull
  public final RadioGroup radioGroup;

  @NonNull
  public final RatingBar ratingBar;

  @NonNull
  public final LinearLayout ratingBoard;

  @NonNull
  public final LinearLayout ratingBoard2;

  @NonNull
  public final TextView ratingLeft;

  @NonNull
  public final TextView ratingRight;

  @NonNull
  public final ImageButton resetButton;

  @NonNull
  public final TextView textBoard;

  /**
   * Private, so bind is the only caller, and it calls this only after all eighteen child lookups
   * have returned non-null views.
   */
  private ActivityMainBinding(@NonNull LinearLayout rootView, @NonNull ImageButton backButton,
      @NonNull TableLayout buttonGroup, @NonNull TableRow buttonRow2,
      @NonNull ImageButton hintButton, @NonNull RadioButton playBlack,
      @NonNull playBoardView playBoard, @NonNull TableLayout playBoardLayout,
      @NonNull ImageButton playButton, @NonNull RadioButton playPuzzles,
      @NonNull RadioButton playWhite, @NonNull RadioGroup radioGroup, @NonNull RatingBar ratingBar,
      @NonNull LinearLayout ratingBoard, @NonNull LinearLayout ratingBoard2,
      @NonNull TextView ratingLeft, @NonNull TextView ratingRight, @NonNull ImageButton resetButton,
      @NonNull TextView textBoard) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.buttonGroup = buttonGroup;
    this.buttonRow2 = buttonRow2;
    this.hintButton = hintButton;
    this.playBlack = playBlack;
    this.playBoard = playBoard;
    this.playBoardLayout = playBoardLayout;
    this.playButton = playButton;
    this.playPuzzles = playPuzzles;
    this.playWhite = playWhite;
    this.radioGroup = radioGroup;
    this.ratingBar = ratingBar;
    this.ratingBoard = ratingBoard;
    this.ratingBoard2 = ratingBoard2;
    this.ratingLeft = ratingLeft;
    this.ratingRight = ratingRight;
    this.resetButton = resetButton;
    this.textBoard = textBoard;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is not attached to any container, and its layout
    // attributes get no parent-specific LayoutParams until it is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false so the inflater returns the layout's own root rather than the parent;
    // attaching is then done by hand, which lets bind receive the root in both cases.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null, or this call throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Looks up each required child view; throws naming the first one that is missing.
    int id;
    // Every failed lookup breaks out of this block with id still holding the id that failed; the
    // block ends in a return, so the code after it runs only through a break.
    missingId: {
      // The lookups run in this fixed order, which decides what is reported when several views are
      // missing: if both back_button and text_board are absent, the message names back_button.
      id = R.id.back_button;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.button_group;
      TableLayout buttonGroup = ViewBindings.findChildViewById(rootView, id);
      if (buttonGroup == null) {
        break missingId;
      }

      id = R.id.button_row2;
      TableRow buttonRow2 = ViewBindings.findChildViewById(rootView, id);
      if (buttonRow2 == null) {
        break missingId;
      }

      id = R.id.hint_button;
      ImageButton hintButton = ViewBindings.findChildViewById(rootView, id);
      if (hintButton == null) {
        break missingId;
      }

      id = R.id.play_black;
      RadioButton playBlack = ViewBindings.findChildViewById(rootView, id);
      if (playBlack == null) {
        break missingId;
      }

      id = R.id.play_board;
      playBoardView playBoard = ViewBindings.findChildViewById(rootView, id);
      if (playBoard == null) {
        break missingId;
      }

      id = R.id.play_board_layout;
      TableLayout playBoardLayout = ViewBindings.findChildViewById(rootView, id);
      if (playBoardLayout == null) {
        break missingId;
      }

      id = R.id.play_button;
      ImageButton playButton = ViewBindings.findChildViewById(rootView, id);
      if (playButton == null) {
        break missingId;
      }

      id = R.id.play_puzzles;
      RadioButton playPuzzles = ViewBindings.findChildViewById(rootView, id);
      if (playPuzzles == null) {
        break missingId;
      }

      id = R.id.play_white;
      RadioButton playWhite = ViewBindings.findChildViewById(rootView, id);
      if (playWhite == null) {
        break missingId;
      }

      id = R.id.radio_group;
      RadioGroup radioGroup = ViewBindings.findChildViewById(rootView, id);
      if (radioGroup == null) {
        break missingId;
      }

      id = R.id.ratingBar;
      RatingBar ratingBar = ViewBindings.findChildViewById(rootView, id);
      if (ratingBar == null) {
        break missingId;
      }

      id = R.id.rating_board;
      LinearLayout ratingBoard = ViewBindings.findChildViewById(rootView, id);
      if (ratingBoard == null) {
        break missingId;
      }

      id = R.id.rating_board_2;
      LinearLayout ratingBoard2 = ViewBindings.findChildViewById(rootView, id);
      if (ratingBoard2 == null) {
        break missingId;
      }

      id = R.id.rating_left;
      TextView ratingLeft = ViewBindings.findChildViewById(rootView, id);
      if (ratingLeft == null) {
        break missingId;
      }

      id = R.id.rating_right;
      TextView ratingRight = ViewBindings.findChildViewById(rootView, id);
      if (ratingRight == null) {
        break missingId;
      }

      id = R.id.reset_button;
      ImageButton resetButton = ViewBindings.findChildViewById(rootView, id);
      if (resetButton == null) {
        break missingId;
      }

      id = R.id.text_board;
      TextView textBoard = ViewBindings.findChildViewById(rootView, id);
      if (textBoard == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout; any other root class throws a
      // ClassCastException here, after all lookups have passed.
      return new ActivityMainBinding((LinearLayout) rootView, backButton, buttonGroup, buttonRow2,
          hintButton, playBlack, playBoard, playBoardLayout, playButton, playPuzzles, playWhite,
          radioGroup, ratingBar, ratingBoard, ratingBoard2, ratingLeft, ratingRight, resetButton,
          textBoard);
    }
    // getResourceName turns the numeric id into its package:type/entry form, so a missing
    // hint_button is reported with an ending of id/hint_button rather than as a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing required view is signalled as a NullPointerException carrying the resolved
    // resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
