/*
 * Binds the dialog_notice layout. bind finds the title and message texts and the OK button row
 * with its label, then builds the binding around the root LinearLayout. inflate creates the view
 * tree from the layout before calling bind, and a binding is returned only if all four views
 * exist.
 */
package com.normerex.caller.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.normerex.caller.R;

public final class DialogNoticeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The OK button is a LinearLayout row whose visible text lives in btnDialogOkText.
   */
  @NonNull
  public final LinearLayout btnDialogOk;

  @NonNull
  public final TextView btnDialogOkText;

  @NonNull
  public final TextView dialogMessage;

  @NonNull
  public final TextView dialogTitle;

  private DialogNoticeBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout btnDialogOk,
      @NonNull TextView btnDialogOkText, @NonNull TextView dialogMessage,
      @NonNull TextView dialogTitle) {
    this.rootView = rootView;
    this.btnDialogOk = btnDialogOk;
    this.btnDialogOkText = btnDialogOkText;
    this.dialogMessage = dialogMessage;
    this.dialogTitle = dialogTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogNoticeBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent, so the view is not attached anywhere and the caller places it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogNoticeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_notice, parent, false);
    if (attachToParent) {
      // A true attachToParent needs a non-null parent here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogNoticeBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error below.
    int id;
    missingId: {
      // Checks run in field order, starting with btnDialogOk. Each check assigns id before its
      // lookup, so a failed check leaves the right id for the message.
      id = R.id.btnDialogOk;
      LinearLayout btnDialogOk = ViewBindings.findChildViewById(rootView, id);
      if (btnDialogOk == null) {
        break missingId;
      }

      id = R.id.btnDialogOkText;
      TextView btnDialogOkText = ViewBindings.findChildViewById(rootView, id);
      if (btnDialogOkText == null) {
        break missingId;
      }

      id = R.id.dialogMessage;
      TextView dialogMessage = ViewBindings.findChildViewById(rootView, id);
      if (dialogMessage == null) {
        break missingId;
      }

      id = R.id.dialogTitle;
      TextView dialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogTitle == null) {
        break missingId;
      }

      return new DialogNoticeBinding((LinearLayout) rootView, btnDialogOk, btnDialogOkText,
          dialogMessage, dialogTitle);
    }
    // For example, a missing dialogTitle makes getResourceName return its full name, which is
    // appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
