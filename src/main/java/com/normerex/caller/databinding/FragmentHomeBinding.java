/*
 * Turns an inflated home-screen layout into one object holding a typed reference to each of its 34
 * named child views, so callers avoid repeated lookups by ID. Both inflate overloads end in bind,
 * which looks up every child, fails fast on the first one absent, and only then calls the private
 * constructor. The resulting object is immutable: each public field is final and is set once from
 * the views bind found. The layout's root must be a ScrollView, which getRoot hands back for use
 * as the screen's content view.
 */
package com.normerex.caller.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.normerex.caller.R;

/**
 * View binding for fragment_home.xml.
 */
public final class FragmentHomeBinding implements androidx.viewbinding.ViewBinding {

    /**
     * The same view object that was passed to bind, kept so getRoot can return it; it is cast to
     * ScrollView in bind, never looked up by ID.
     */
    @NonNull private final ScrollView rootView;

    /**
     * Every public field below is set only by the private constructor, which only bind calls after
     * a null check on each value, so none of them is ever null on a built instance.
     */
    public final LinearLayout autoHistoryContainer;
    public final LinearLayout autoPanel;
    public final LinearLayout btnAddManual;
    public final LinearLayout btnCancelManual;
    public final FrameLayout btnRecord;
    public final LinearLayout btnSaveManual;
    public final LinearLayout btnSearchDevices;
    public final LinearLayout btnSend;
    public final LinearLayout cardText;
    public final LinearLayout cardVoice;
    public final LinearLayout chipContainer;
    public final EditText etCounter;
    public final EditText etCustom;
    public final EditText etManualIp;
    public final EditText etManualPort;
    public final EditText etNumber;
    public final EditText etVoiceCounter;
    public final EditText etVoiceNumber;
    public final ListView lvHistory;
    public final LinearLayout manualDeviceContainer;
    public final LinearLayout manualInputPanel;
    public final LinearLayout manualPanel;
    public final LinearLayout manualSavedPanel;
    public final RadioButton radioAuto;
    public final RadioButton radioManual;
    public final LinearLayout rowAuto;
    public final LinearLayout rowManual;
    public final Spinner spinnerDevices;
    public final TextView tabText;
    public final TextView tabVoice;
    public final TextView tvAutoHistoryTitle;
    public final TextView tvDeviceHint;
    public final TextView tvEmpty;
    public final TextView tvRecord;

    /**
     * Private so the null checks in bind cannot be skipped; it only stores its arguments, with no
     * further checks or side effects.
     */
    private FragmentHomeBinding(
            @NonNull ScrollView rootView,
            LinearLayout autoHistoryContainer,
            LinearLayout autoPanel,
            LinearLayout btnAddManual,
            LinearLayout btnCancelManual,
            FrameLayout btnRecord,
            LinearLayout btnSaveManual,
            LinearLayout btnSearchDevices,
            LinearLayout btnSend,
            LinearLayout cardText,
            LinearLayout cardVoice,
            LinearLayout chipContainer,
            EditText etCounter,
            EditText etCustom,
            EditText etManualIp,
            EditText etManualPort,
            EditText etNumber,
            EditText etVoiceCounter,
            EditText etVoiceNumber,
            ListView lvHistory,
            LinearLayout manualDeviceContainer,
            LinearLayout manualInputPanel,
            LinearLayout manualPanel,
            LinearLayout manualSavedPanel,
            RadioButton radioAuto,
            RadioButton radioManual,
            LinearLayout rowAuto,
            LinearLayout rowManual,
            Spinner spinnerDevices,
            TextView tabText,
            TextView tabVoice,
            TextView tvAutoHistoryTitle,
            TextView tvDeviceHint,
            TextView tvEmpty,
            TextView tvRecord) {
        this.rootView = rootView;
        this.autoHistoryContainer = autoHistoryContainer;
        this.autoPanel = autoPanel;
        this.btnAddManual = btnAddManual;
        this.btnCancelManual = btnCancelManual;
        this.btnRecord = btnRecord;
        this.btnSaveManual = btnSaveManual;
        this.btnSearchDevices = btnSearchDevices;
        this.btnSend = btnSend;
        this.cardText = cardText;
        this.cardVoice = cardVoice;
        this.chipContainer = chipContainer;
        this.etCounter = etCounter;
        this.etCustom = etCustom;
        this.etManualIp = etManualIp;
        this.etManualPort = etManualPort;
        this.etNumber = etNumber;
        this.etVoiceCounter = etVoiceCounter;
        this.etVoiceNumber = etVoiceNumber;
        this.lvHistory = lvHistory;
        this.manualDeviceContainer = manualDeviceContainer;
        this.manualInputPanel = manualInputPanel;
        this.manualPanel = manualPanel;
        this.manualSavedPanel = manualSavedPanel;
        this.radioAuto = radioAuto;
        this.radioManual = radioManual;
        this.rowAuto = rowAuto;
        this.rowManual = rowManual;
        this.spinnerDevices = spinnerDevices;
        this.tabText = tabText;
        this.tabVoice = tabVoice;
        this.tvAutoHistoryTitle = tvAutoHistoryTitle;
        this.tvDeviceHint = tvDeviceHint;
        this.tvEmpty = tvEmpty;
        this.tvRecord = tvRecord;
    }

    /**
     * Returns the root captured at bind time; repeated calls give the same instance rather than
     * inflating again.
     */
    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so nothing is attached and the root's layout_ attributes from the
     * XML get no parent LayoutParams; the caller must add getRoot() to a container itself.
     */
    @NonNull
    public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Separates inflation from attaching so the view is always fully bound before anything else
     * holds it as a child.
     */
    @NonNull
    public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
                                              ViewGroup parent,
                                              boolean attachToParent) {
        // Passing parent while forcing attachToRoot to false lets LayoutInflater build
        // LayoutParams suited to parent without adding the view yet, and makes inflate return the
        // layout's own root instead of parent.
        View root = inflater.inflate(R.layout.fragment_home, parent, false);
        // A true attachToParent with a null parent fails here with a NullPointerException, so
        // callers that attach must supply a parent.
        if (attachToParent) {
            parent.addView(root);
        }
        // Attaching happens before binding, so if a required child is absent the root has already
        // been added to parent when bind throws.
        return bind(root);
    }

    /**
     * Checks the views in a fixed order and throws for the first one not found, so a layout
     * lacking several IDs reports only the earliest of them in this list.
     */
    @NonNull
    public static FragmentHomeBinding bind(@NonNull View view) {
        // Holds the ID of the lookup in progress; assigning it inside each call means a throw
        // reports the exact ID that failed rather than a later or earlier one.
        int id;
        // findChildViewById is generic, so the declared variable type picks the return type; if
        // the view with this ID is of another class, the assignment throws ClassCastException
        // rather than returning null.
        LinearLayout autoHistoryContainer = ViewBindings.findChildViewById(view, id = R.id.autoHistoryContainer);
        // The same lookup-then-check pair repeats for each field below; the exception comes from
        // missing, so only its message varies.
        if (autoHistoryContainer == null) throw missing(view, id);

        LinearLayout autoPanel = ViewBindings.findChildViewById(view, id = R.id.autoPanel);
        if (autoPanel == null) throw missing(view, id);

        LinearLayout btnAddManual = ViewBindings.findChildViewById(view, id = R.id.btnAddManual);
        if (btnAddManual == null) throw missing(view, id);

        LinearLayout btnCancelManual = ViewBindings.findChildViewById(view, id = R.id.btnCancelManual);
        if (btnCancelManual == null) throw missing(view, id);

        FrameLayout btnRecord = ViewBindings.findChildViewById(view, id = R.id.btnRecord);
        if (btnRecord == null) throw missing(view, id);

        LinearLayout btnSaveManual = ViewBindings.findChildViewById(view, id = R.id.btnSaveManual);
        if (btnSaveManual == null) throw missing(view, id);

        LinearLayout btnSearchDevices = ViewBindings.findChildViewById(view, id = R.id.btnSearchDevices);
        if (btnSearchDevices == null) throw missing(view, id);

        LinearLayout btnSend = ViewBindings.findChildViewById(view, id = R.id.btnSend);
        if (btnSend == null) throw missing(view, id);

        LinearLayout cardText = ViewBindings.findChildViewById(view, id = R.id.cardText);
        if (cardText == null) throw missing(view, id);

        LinearLayout cardVoice = ViewBindings.findChildViewById(view, id = R.id.cardVoice);
        if (cardVoice == null) throw missing(view, id);

        LinearLayout chipContainer = ViewBindings.findChildViewById(view, id = R.id.chipContainer);
        if (chipContainer == null) throw missing(view, id);

        EditText etCounter = ViewBindings.findChildViewById(view, id = R.id.etCounter);
        if (etCounter == null) throw missing(view, id);

        EditText etCustom = ViewBindings.findChildViewById(view, id = R.id.etCustom);
        if (etCustom == null) throw missing(view, id);

        EditText etManualIp = ViewBindings.findChildViewById(view, id = R.id.etManualIp);
        if (etManualIp == null) throw missing(view, id);

        EditText etManualPort = ViewBindings.findChildViewById(view, id = R.id.etManualPort);
        if (etManualPort == null) throw missing(view, id);

        EditText etNumber = ViewBindings.findChildViewById(view, id = R.id.etNumber);
        if (etNumber == null) throw missing(view, id);

        EditText etVoiceCounter = ViewBindings.findChildViewById(view, id = R.id.etVoiceCounter);
        if (etVoiceCounter == null) throw missing(view, id);

        EditText etVoiceNumber = ViewBindings.findChildViewById(view, id = R.id.etVoiceNumber);
        if (etVoiceNumber == null) throw missing(view, id);

        ListView lvHistory = ViewBindings.findChildViewById(view, id = R.id.lvHistory);
        if (lvHistory == null) throw missing(view, id);

        LinearLayout manualDeviceContainer = ViewBindings.findChildViewById(view, id = R.id.manualDeviceContainer);
        if (manualDeviceContainer == null) throw missing(view, id);

        LinearLayout manualInputPanel = ViewBindings.findChildViewById(view, id = R.id.manualInputPanel);
        if (manualInputPanel == null) throw missing(view, id);

        LinearLayout manualPanel = ViewBindings.findChildViewById(view, id = R.id.manualPanel);
        if (manualPanel == null) throw missing(view, id);

        LinearLayout manualSavedPanel = ViewBindings.findChildViewById(view, id = R.id.manualSavedPanel);
        if (manualSavedPanel == null) throw missing(view, id);

        RadioButton radioAuto = ViewBindings.findChildViewById(view, id = R.id.radioAuto);
        if (radioAuto == null) throw missing(view, id);

        RadioButton radioManual = ViewBindings.findChildViewById(view, id = R.id.radioManual);
        if (radioManual == null) throw missing(view, id);

        LinearLayout rowAuto = ViewBindings.findChildViewById(view, id = R.id.rowAuto);
        if (rowAuto == null) throw missing(view, id);

        LinearLayout rowManual = ViewBindings.findChildViewById(view, id = R.id.rowManual);
        if (rowManual == null) throw missing(view, id);

        Spinner spinnerDevices = ViewBindings.findChildViewById(view, id = R.id.spinnerDevices);
        if (spinnerDevices == null) throw missing(view, id);

        TextView tabText = ViewBindings.findChildViewById(view, id = R.id.tabText);
        if (tabText == null) throw missing(view, id);

        TextView tabVoice = ViewBindings.findChildViewById(view, id = R.id.tabVoice);
        if (tabVoice == null) throw missing(view, id);

        TextView tvAutoHistoryTitle = ViewBindings.findChildViewById(view, id = R.id.tvAutoHistoryTitle);
        if (tvAutoHistoryTitle == null) throw missing(view, id);

        TextView tvDeviceHint = ViewBindings.findChildViewById(view, id = R.id.tvDeviceHint);
        if (tvDeviceHint == null) throw missing(view, id);

        TextView tvEmpty = ViewBindings.findChildViewById(view, id = R.id.tvEmpty);
        if (tvEmpty == null) throw missing(view, id);

        TextView tvRecord = ViewBindings.findChildViewById(view, id = R.id.tvRecord);
        if (tvRecord == null) throw missing(view, id);

        // The view passed in must itself be a ScrollView, otherwise this cast throws
        // ClassCastException, even after every child lookup above has succeeded.
        return new FragmentHomeBinding((ScrollView) view,
                autoHistoryContainer, autoPanel, btnAddManual, btnCancelManual, btnRecord,
                btnSaveManual, btnSearchDevices, btnSend, cardText, cardVoice, chipContainer,
                etCounter, etCustom, etManualIp, etManualPort, etNumber, etVoiceCounter,
                etVoiceNumber, lvHistory, manualDeviceContainer, manualInputPanel, manualPanel,
                manualSavedPanel, radioAuto, radioManual, rowAuto, rowManual, spinnerDevices,
                tabText, tabVoice, tvAutoHistoryTitle, tvDeviceHint, tvEmpty, tvRecord);
    }

    /**
     * Builds rather than throws the exception so that callers can write throw missing(...), which
     * lets the compiler see each failing branch end; getResourceName turns the numeric ID into its
     * package:type/entry name for the message.
     */
    private static NullPointerException missing(View view, int id) {
        return new NullPointerException(
                "Missing required view with ID: " + view.getResources().getResourceName(id));
    }
}
