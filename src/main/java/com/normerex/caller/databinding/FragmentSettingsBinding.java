/*
 * Binds the settings layout: after inflation, bind finds 15 child views by ID and stores each in a
 * final public field, throwing if any is absent. A ScrollView root is required, since bind casts
 * the view it is given, and getRoot returns it. Both inflate overloads go through bind, so a built
 * instance always holds a non-null reference for every field.
 */
package com.normerex.caller.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.normerex.caller.R;

/**
 * View binding for fragment_settings.xml.
 */
public final class FragmentSettingsBinding implements androidx.viewbinding.ViewBinding {

    /**
     * Set only through bind's cast of the passed view; getRoot returns this exact object on each
     * call.
     */
    @NonNull private final ScrollView rootView;

    /**
     * Only the private constructor assigns these fields, and bind has already rejected null for
     * each value it passes in.
     */
    public final LinearLayout btnLogin;
    public final LinearLayout btnSave;
    public final LinearLayout cardConnStatus;
    public final View connDot;
    public final EditText etDuration;
    public final EditText etRepeat;
    public final LinearLayout rateContainer;
    public final SwitchCompat swSpeak;
    public final TextView tvAbout;
    public final TextView tvConnDevice;
    public final TextView tvConnIp;
    public final TextView tvConnStatus;
    public final TextView tvLoginBtnText;
    public final TextView tvLoginHint;
    public final TextView tvLoginName;

    /**
     * Stores the arguments unchanged; private so that every instance comes from bind and its
     * checks.
     */
    private FragmentSettingsBinding(
            @NonNull ScrollView rootView,
            LinearLayout btnLogin,
            LinearLayout btnSave,
            LinearLayout cardConnStatus,
            View connDot,
            EditText etDuration,
            EditText etRepeat,
            LinearLayout rateContainer,
            SwitchCompat swSpeak,
            TextView tvAbout,
            TextView tvConnDevice,
            TextView tvConnIp,
            TextView tvConnStatus,
            TextView tvLoginBtnText,
            TextView tvLoginHint,
            TextView tvLoginName) {
        this.rootView = rootView;
        this.btnLogin = btnLogin;
        this.btnSave = btnSave;
        this.cardConnStatus = cardConnStatus;
        this.connDot = connDot;
        this.etDuration = etDuration;
        this.etRepeat = etRepeat;
        this.rateContainer = rateContainer;
        this.swSpeak = swSpeak;
        this.tvAbout = tvAbout;
        this.tvConnDevice = tvConnDevice;
        this.tvConnIp = tvConnIp;
        this.tvConnStatus = tvConnStatus;
        this.tvLoginBtnText = tvLoginBtnText;
        this.tvLoginHint = tvLoginHint;
        this.tvLoginName = tvLoginName;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent is marked Nullable, but attachToParent true with a null parent throws
     * NullPointerException at addView, so a null parent is only usable with false.
     */
    @NonNull
    public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater,
                                                  @Nullable ViewGroup parent,
                                                  boolean attachToParent) {
        // Passing false keeps the inflater from attaching; parent is still used to derive
        // LayoutParams for the root, and the root is added manually below only when requested.
        View root = inflater.inflate(R.layout.fragment_settings, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks up the views in the listed order and throws on the first absent one, reporting only
     * that ID.
     */
    @NonNull
    public static FragmentSettingsBinding bind(@NonNull View view) {
        int id;
        LinearLayout btnLogin = ViewBindings.findChildViewById(view, id = R.id.btnLogin);
        if (btnLogin == null) throw missing(view, id);

        LinearLayout btnSave = ViewBindings.findChildViewById(view, id = R.id.btnSave);
        if (btnSave == null) throw missing(view, id);

        LinearLayout cardConnStatus = ViewBindings.findChildViewById(view, id = R.id.cardConnStatus);
        if (cardConnStatus == null) throw missing(view, id);

        // Typed as plain View, so any view class under this ID is accepted; every other lookup
        // here also requires its declared class.
        View connDot = ViewBindings.findChildViewById(view, id = R.id.connDot);
        if (connDot == null) throw missing(view, id);

        EditText etDuration = ViewBindings.findChildViewById(view, id = R.id.etDuration);
        if (etDuration == null) throw missing(view, id);

        EditText etRepeat = ViewBindings.findChildViewById(view, id = R.id.etRepeat);
        if (etRepeat == null) throw missing(view, id);

        LinearLayout rateContainer = ViewBindings.findChildViewById(view, id = R.id.rateContainer);
        if (rateContainer == null) throw missing(view, id);

        // Requires the AppCompat switch class; a framework Switch under this ID would fail with
        // ClassCastException at this assignment.
        SwitchCompat swSpeak = ViewBindings.findChildViewById(view, id = R.id.swSpeak);
        if (swSpeak == null) throw missing(view, id);

        TextView tvAbout = ViewBindings.findChildViewById(view, id = R.id.tvAbout);
        if (tvAbout == null) throw missing(view, id);

        TextView tvConnDevice = ViewBindings.findChildViewById(view, id = R.id.tvConnDevice);
        if (tvConnDevice == null) throw missing(view, id);

        TextView tvConnIp = ViewBindings.findChildViewById(view, id = R.id.tvConnIp);
        if (tvConnIp == null) throw missing(view, id);

        TextView tvConnStatus = ViewBindings.findChildViewById(view, id = R.id.tvConnStatus);
        if (tvConnStatus == null) throw missing(view, id);

        TextView tvLoginBtnText = ViewBindings.findChildViewById(view, id = R.id.tvLoginBtnText);
        if (tvLoginBtnText == null) throw missing(view, id);

        TextView tvLoginHint = ViewBindings.findChildViewById(view, id = R.id.tvLoginHint);
        if (tvLoginHint == null) throw missing(view, id);

        TextView tvLoginName = ViewBindings.findChildViewById(view, id = R.id.tvLoginName);
        if (tvLoginName == null) throw missing(view, id);

        // Even if all the lookups above succeed, a root that is not a ScrollView throws
        // ClassCastException here.
        return new FragmentSettingsBinding((ScrollView) view,
                btnLogin, btnSave, cardConnStatus, connDot, etDuration, etRepeat,
                rateContainer, swSpeak, tvAbout, tvConnDevice, tvConnIp, tvConnStatus,
                tvLoginBtnText, tvLoginHint, tvLoginName);
    }

    /**
     * Returned rather than thrown so each call site reads throw missing(...); the message carries
     * the resource name of the ID, not its number.
     */
    private static NullPointerException missing(View view, int id) {
        return new NullPointerException(
                "Missing required view with ID: " + view.getResources().getResourceName(id));
    }
}
