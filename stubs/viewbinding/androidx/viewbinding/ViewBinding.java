// Stand-in for androidx.viewbinding.ViewBinding (Android's view-binding runtime), which no registry
// here serves: the type that the generated classes in databinding/ implement.
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

public interface ViewBinding {
  /** The root view of the bound layout. */
  @NonNull
  View getRoot();
}
