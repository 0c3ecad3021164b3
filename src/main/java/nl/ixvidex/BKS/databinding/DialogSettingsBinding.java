/*
 * Binds the settings dialog layout to typed references for its two sliders with their labels, two
 * switches, and the level and puzzle rows with left and right texts. inflate loads
 * R.layout.dialog_settings and passes the root to bind, which looks up all twelve children in a
 * fixed order. bind either returns a holder with every field set or throws a NullPointerException
 * naming the first id it could not find. The private constructor is reached only from bind, after
 * every lookup has succeeded. The root must be a LinearLayout, since bind casts to it.
 */
package nl.ixvidex.BKS.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.slider.Slider;

import nl.ixvidex.BKS.R;

public final class DialogSettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout levelLayout;

  @NonNull
  public final TextView levelTextLeft;

  @NonNull
  public final TextView levelTextRight;

  /**
   * This is the framework android.widget.Switch, so the view with this id must be that class or a
   * subclass, or the assignment in bind fails.
   */
  @NonNull
  public final Switch nightmode;

  @NonNull
  public final LinearLayout puzzleLayout;

  @NonNull
  public final TextView puzzleTextLeft;

  @NonNull
  public final TextView puzzleTextRight;

  /**
   * A Material Components Slider; the layout must use that class for slider_play, because the
   * lookup result is assigned to this type.
   */
  @NonNull
  public final Slider sliderPlay;

  @NonNull
  public final TextView sliderPlayText;

  /**
   * Same class requirement as sliderPlay, for the puzzle slider.
   */
  @NonNull
  public final Slider sliderPuzzle;

  @NonNull
  public final TextView sliderPuzzleText;

  @NonNull
  public final Switch soundOnOff;

  /**
   * Private, so instances come only from bind once all twelve lookups have returned non-null
   * views.
   */
  private DialogSettingsBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout levelLayout,
      @NonNull TextView levelTextLeft, @NonNull TextView levelTextRight, @NonNull Switch nightmode,
      @NonNull LinearLayout puzzleLayout, @NonNull TextView puzzleTextLeft,
      @NonNull TextView puzzleTextRight, @NonNull Slider sliderPlay,
      @NonNull TextView sliderPlayText, @NonNull Slider sliderPuzzle,
      @NonNull TextView sliderPuzzleText, @NonNull Switch soundOnOff) {
    this.rootView = rootView;
    this.levelLayout = levelLayout;
    this.levelTextLeft = levelTextLeft;
    this.levelTextRight = levelTextRight;
    this.nightmode = nightmode;
    this.puzzleLayout = puzzleLayout;
    this.puzzleTextLeft = puzzleTextLeft;
    this.puzzleTextRight = puzzleTextRight;
    this.sliderPlay = sliderPlay;
    this.sliderPlayText = sliderPlayText;
    this.sliderPuzzle = sliderPuzzle;
    this.sliderPuzzleText = sliderPuzzleText;
    this.soundOnOff = soundOnOff;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, leaving the root unattached for use as dialog content.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false and attaches by hand, so bind gets the layout root rather than the parent.
    View root = inflater.inflate(R.layout.dialog_settings, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true, or this throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSettingsBinding bind(@NonNull View rootView) {
    // Looks up each required child view; throws naming the first one that is missing.
    int id;
    // Each failed lookup breaks out with id holding that lookup's id; the block ends in a return,
    // so falling out happens only through a break.
    missingId: {
      // The order of these lookups decides which id is reported: if level_layout and sound_on_off
      // are both absent, the message names level_layout.
      id = R.id.level_layout;
      LinearLayout levelLayout = ViewBindings.findChildViewById(rootView, id);
      if (levelLayout == null) {
        break missingId;
      }

      id = R.id.level_text_left;
      TextView levelTextLeft = ViewBindings.findChildViewById(rootView, id);
      if (levelTextLeft == null) {
        break missingId;
      }

      id = R.id.level_text_right;
      TextView levelTextRight = ViewBindings.findChildViewById(rootView, id);
      if (levelTextRight == null) {
        break missingId;
      }

      id = R.id.nightmode;
      Switch nightmode = ViewBindings.findChildViewById(rootView, id);
      if (nightmode == null) {
        break missingId;
      }

      id = R.id.puzzle_layout;
      LinearLayout puzzleLayout = ViewBindings.findChildViewById(rootView, id);
      if (puzzleLayout == null) {
        break missingId;
      }

      id = R.id.puzzle_text_left;
      TextView puzzleTextLeft = ViewBindings.findChildViewById(rootView, id);
      if (puzzleTextLeft == null) {
        break missingId;
      }

      id = R.id.puzzle_text_right;
      TextView puzzleTextRight = ViewBindings.findChildViewById(rootView, id);
      if (puzzleTextRight == null) {
        break missingId;
      }

      id = R.id.slider_play;
      Slider sliderPlay = ViewBindings.findChildViewById(rootView, id);
      if (sliderPlay == null) {
        break missingId;
      }

      id = R.id.slider_play_text;
      TextView sliderPlayText = ViewBindings.findChildViewById(rootView, id);
      if (sliderPlayText == null) {
        break missingId;
      }

      id = R.id.slider_puzzle;
      Slider sliderPuzzle = ViewBindings.findChildViewById(rootView, id);
      if (sliderPuzzle == null) {
        break missingId;
      }

      id = R.id.slider_puzzle_text;
      TextView sliderPuzzleText = ViewBindings.findChildViewById(rootView, id);
      if (sliderPuzzleText == null) {
        break missingId;
      }

      id = R.id.sound_on_off;
      Switch soundOnOff = ViewBindings.findChildViewById(rootView, id);
      if (soundOnOff == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout; otherwise it throws a
      // ClassCastException after all lookups have passed.
      return new DialogSettingsBinding((LinearLayout) rootView, levelLayout, levelTextLeft,
          levelTextRight, nightmode, puzzleLayout, puzzleTextLeft, puzzleTextRight, sliderPlay,
          sliderPlayText, sliderPuzzle, sliderPuzzleText, soundOnOff);
    }
    // Resolves the numeric id to its package:type/entry name, so a missing nightmode switch is
    // reported with an ending of id/nightmode.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
