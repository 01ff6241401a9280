/*
 * Binds the dialog_login layout. bind resolves seven views by id: the two input fields, the two
 * button rows with their labels, and the error text. It hands them with the root to the private
 * constructor, so a binding exists only when all seven were found. inflate builds the tree and
 * then calls bind, and getRoot gives the view to show in a dialog.
 */
package com.normerex.caller.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.normerex.caller.R;

public final class DialogLoginBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The login and register buttons are LinearLayout rows, and their labels are held separately in
   * tvBtnLogin and tvBtnRegister.
   */
  @NonNull
  public final LinearLayout btnLoginOk;

  @NonNull
  public final LinearLayout btnLoginRegister;

  @NonNull
  public final EditText etLoginPwd;

  @NonNull
  public final EditText etLoginUser;

  @NonNull
  public final TextView tvBtnLogin;

  @NonNull
  public final TextView tvBtnRegister;

  @NonNull
  public final TextView tvLoginError;

  /**
   * Called only from bind, after every lookup has returned a view.
   */
  private DialogLoginBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout btnLoginOk,
      @NonNull LinearLayout btnLoginRegister, @NonNull EditText etLoginPwd,
      @NonNull EditText etLoginUser, @NonNull TextView tvBtnLogin, @NonNull TextView tvBtnRegister,
      @NonNull TextView tvLoginError) {
    this.rootView = rootView;
    this.btnLoginOk = btnLoginOk;
    this.btnLoginRegister = btnLoginRegister;
    this.etLoginPwd = etLoginPwd;
    this.etLoginUser = etLoginUser;
    this.tvBtnLogin = tvBtnLogin;
    this.tvBtnRegister = tvBtnRegister;
    this.tvLoginError = tvLoginError;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as passing a null parent and false, so the returned root has no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Supplying parent lets the inflater derive layout parameters from it, even though attaching
    // is deferred to the next step.
    View root = inflater.inflate(R.layout.dialog_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLoginBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error below.
    int id;
    missingId: {
      // Lookups run in a fixed order, so when several views are absent the error names the first
      // one in this sequence, starting with btnLoginOk.
      id = R.id.btnLoginOk;
      LinearLayout btnLoginOk = ViewBindings.findChildViewById(rootView, id);
      if (btnLoginOk == null) {
        break missingId;
      }

      id = R.id.btnLoginRegister;
      LinearLayout btnLoginRegister = ViewBindings.findChildViewById(rootView, id);
      if (btnLoginRegister == null) {
        break missingId;
      }

      id = R.id.etLoginPwd;
      EditText etLoginPwd = ViewBindings.findChildViewById(rootView, id);
      if (etLoginPwd == null) {
        break missingId;
      }

      id = R.id.etLoginUser;
      EditText etLoginUser = ViewBindings.findChildViewById(rootView, id);
      if (etLoginUser == null) {
        break missingId;
      }

      id = R.id.tvBtnLogin;
      TextView tvBtnLogin = ViewBindings.findChildViewById(rootView, id);
      if (tvBtnLogin == null) {
        break missingId;
      }

      id = R.id.tvBtnRegister;
      TextView tvBtnRegister = ViewBindings.findChildViewById(rootView, id);
      if (tvBtnRegister == null) {
        break missingId;
      }

      id = R.id.tvLoginError;
      TextView tvLoginError = ViewBindings.findChildViewById(rootView, id);
      if (tvLoginError == null) {
        break missingId;
      }

      // rootView must be a LinearLayout or this cast throws.
      return new DialogLoginBinding((LinearLayout) rootView, btnLoginOk, btnLoginRegister,
          etLoginPwd, etLoginUser, tvBtnLogin, tvBtnRegister, tvLoginError);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Missing views surface as a NullPointerException carrying the full resource name, not as a
    // null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
