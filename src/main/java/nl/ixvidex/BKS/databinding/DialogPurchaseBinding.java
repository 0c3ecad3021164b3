/*
 * Binds the purchase dialog layout. The root LinearLayout is exposed twice, through getRoot and as
 * dialogPurchase, and purchase_text is the only child looked up by id. As in the other bindings,
 * inflate loads the layout and passes the root to bind, which either builds the holder or throws
 * naming the missing id.
 */
package nl.ixvidex.BKS.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import nl.ixvidex.BKS.R;

public final class DialogPurchaseBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout dialogPurchase;

  @NonNull
  public final TextView purchaseText;

  private DialogPurchaseBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout dialogPurchase, @NonNull TextView purchaseText) {
    this.rootView = rootView;
    this.dialogPurchase = dialogPurchase;
    this.purchaseText = purchaseText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPurchaseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPurchaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false and attaches by hand, so bind always receives the layout root itself.
    View root = inflater.inflate(R.layout.dialog_purchase, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPurchaseBinding bind(@NonNull View rootView) {
    // The root view itself is the purchase dialog layout; the text view is required.
    int id;
    missingId: {
      // A root that is not a LinearLayout fails here with a ClassCastException, before any id
      // lookup.
      LinearLayout dialogPurchase = (LinearLayout) rootView;

      id = R.id.purchase_text;
      TextView purchaseText = ViewBindings.findChildViewById(rootView, id);
      if (purchaseText == null) {
        break missingId;
      }

      return new DialogPurchaseBinding((LinearLayout) rootView, dialogPurchase, purchaseText);
    }
    // Only a missing purchase_text can reach this point, since the root cast never breaks out of
    // the block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
