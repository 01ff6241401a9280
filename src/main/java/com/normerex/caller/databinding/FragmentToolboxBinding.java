/*
 * Gives typed access to the views of the fragment_toolbox layout so callers can use them without
 * repeated lookups. Both inflate overloads build the layout and hand its root to bind. bind looks
 * up thirteen child views by ID and creates the binding only when every one is found. If any view
 * is absent, the labeled block is exited early and a NullPointerException names the missing
 * resource. getRoot then exposes the ScrollView that holds the whole layout.
 */
package com.normerex.caller.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.normerex.caller.R;

// viewbinding: fragment_toolbox.xml

public final class FragmentToolboxBinding implements ViewBinding {
  /**
   * Typed as ScrollView because bind casts the root it receives, so getRoot can return the
   * concrete type with no cast by callers.
   */
  @NonNull private final android.widget.ScrollView rootView;

  @NonNull public final android.widget.LinearLayout btnOpenFolder;

  @NonNull public final android.widget.LinearLayout btnPickFile;

  @NonNull public final android.widget.LinearLayout btnReload;

  /**
   * Held as a plain View, so only View methods are available on it without a cast.
   */
  @NonNull public final android.view.View myDot;

  @NonNull public final android.widget.ProgressBar pbDownload;

  @NonNull public final android.widget.ProgressBar pbUpload;

  @NonNull public final android.widget.LinearLayout remoteList;

  @NonNull public final android.widget.TextView tvDownStatus;

  @NonNull public final android.widget.TextView tvMyDeviceIp;

  @NonNull public final android.widget.TextView tvMyDeviceName;

  @NonNull public final android.widget.TextView tvMyStatus;

  @NonNull public final android.widget.TextView tvRemoteEmpty;

  @NonNull public final android.widget.TextView tvUpStatus;

  /**
   * Private, so instances come only from bind, after every lookup has succeeded; this is what lets
   * each field be marked non-null.
   */
  private FragmentToolboxBinding(@NonNull android.widget.ScrollView rootView,
      @NonNull android.widget.LinearLayout btnOpenFolder,
      @NonNull android.widget.LinearLayout btnPickFile, @NonNull android.widget.LinearLayout btnReload,
      @NonNull android.view.View myDot, @NonNull android.widget.ProgressBar pbDownload,
      @NonNull android.widget.ProgressBar pbUpload, @NonNull android.widget.LinearLayout remoteList,
      @NonNull android.widget.TextView tvDownStatus, @NonNull android.widget.TextView tvMyDeviceIp,
      @NonNull android.widget.TextView tvMyDeviceName, @NonNull android.widget.TextView tvMyStatus,
      @NonNull android.widget.TextView tvRemoteEmpty, @NonNull android.widget.TextView tvUpStatus) {
    this.rootView = rootView;
    this.btnOpenFolder = btnOpenFolder;
    this.btnPickFile = btnPickFile;
    this.btnReload = btnReload;
    this.myDot = myDot;
    this.pbDownload = pbDownload;
    this.pbUpload = pbUpload;
    this.remoteList = remoteList;
    this.tvDownStatus = tvDownStatus;
    this.tvMyDeviceIp = tvMyDeviceIp;
    this.tvMyDeviceName = tvMyDeviceName;
    this.tvMyStatus = tvMyStatus;
    this.tvRemoteEmpty = tvRemoteEmpty;
    this.tvUpStatus = tvUpStatus;
  }

  @Override
  @NonNull
  public android.widget.ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentToolboxBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the root is returned detached and its layout parameters
    // are not resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentToolboxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToParent false and adds the view by hand afterwards, because
    // inflating with true would return the parent rather than the layout's own root. When
    // attachToParent is true, parent must be non-null or addView throws a NullPointerException.
    View root = inflater.inflate(com.normerex.caller.R.layout.fragment_toolbox, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentToolboxBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so a missing view can be reported after the block.
    int id;
    missingId: {
      id = R.id.btnOpenFolder;
      // Lookups run in field order and stop at the first miss, so only the earliest missing ID is
      // ever reported, even if several are absent.
      android.widget.LinearLayout btnOpenFolder = ViewBindings.findChildViewById(rootView, id);
      if (btnOpenFolder == null) {
        break missingId;
      }

      id = R.id.btnPickFile;
      android.widget.LinearLayout btnPickFile = ViewBindings.findChildViewById(rootView, id);
      if (btnPickFile == null) {
        break missingId;
      }

      id = R.id.btnReload;
      android.widget.LinearLayout btnReload = ViewBindings.findChildViewById(rootView, id);
      if (btnReload == null) {
        break missingId;
      }

      id = R.id.myDot;
      // Looked up without a narrower type, so any view class carrying this ID satisfies the check.
      View myDot = ViewBindings.findChildViewById(rootView, id);
      if (myDot == null) {
        break missingId;
      }

      id = R.id.pbDownload;
      android.widget.ProgressBar pbDownload = ViewBindings.findChildViewById(rootView, id);
      if (pbDownload == null) {
        break missingId;
      }

      id = R.id.pbUpload;
      android.widget.ProgressBar pbUpload = ViewBindings.findChildViewById(rootView, id);
      if (pbUpload == null) {
        break missingId;
      }

      id = R.id.remoteList;
      android.widget.LinearLayout remoteList = ViewBindings.findChildViewById(rootView, id);
      if (remoteList == null) {
        break missingId;
      }

      id = R.id.tvDownStatus;
      android.widget.TextView tvDownStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvDownStatus == null) {
        break missingId;
      }

      id = R.id.tvMyDeviceIp;
      android.widget.TextView tvMyDeviceIp = ViewBindings.findChildViewById(rootView, id);
      if (tvMyDeviceIp == null) {
        break missingId;
      }

      id = R.id.tvMyDeviceName;
      android.widget.TextView tvMyDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (tvMyDeviceName == null) {
        break missingId;
      }

      id = R.id.tvMyStatus;
      android.widget.TextView tvMyStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvMyStatus == null) {
        break missingId;
      }

      id = R.id.tvRemoteEmpty;
      android.widget.TextView tvRemoteEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvRemoteEmpty == null) {
        break missingId;
      }

      id = R.id.tvUpStatus;
      android.widget.TextView tvUpStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvUpStatus == null) {
        break missingId;
      }

      // The cast requires the root to be a ScrollView; a different root type passes all thirteen
      // lookups and then fails here with a ClassCastException rather than the missing-view error.
      return new FragmentToolboxBinding((android.widget.ScrollView) rootView, btnOpenFolder,
          btnPickFile, btnReload, myDot, pbDownload, pbUpload, remoteList, tvDownStatus,
          tvMyDeviceIp, tvMyDeviceName, tvMyStatus, tvRemoteEmpty, tvUpStatus);
    }
    // Reached only through a break, so id still holds the ID that failed. getResourceName returns
    // the full "package:type/entry" form, for example "com.normerex.caller:id/btnReload" when
    // btnReload is the first missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
