/*
 * Shows a full-screen dialog that lists third-party libraries with their repository links.
 * onCreate picks a full-screen theme. onCreateView inflates the layout and, when shown as a
 * dialog, makes the window full size, untitled and transparent. It then fills the RecyclerView
 * through CreditsAdapter from buildCreditsList and wires three views that each dismiss the dialog.
 * Dismissal uses dismissAllowingStateLoss, so a tap after state has been saved still closes the
 * dialog instead of throwing.
 */
package com.privolor.keyboard.theme.supercolor.about;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privolor.keyboard.theme.supercolor.R;

import java.util.ArrayList;
import java.util.List;

public class CreditsDialog extends DialogFragment {

    /**
     * Builds a new list of 20 title and URL pairs on every call, in display order. Both values are
     * Strings, which matches the CharSequence casts in CreditsAdapter.
     */
    private List buildCreditsList() {
        List results = new ArrayList();
        results.add(new Pair("Android Jetpack", "https://github.com/androidx/androidx"));
        results.add(new Pair("Material Components", "https://github.com/material-components/material-components-android"));
        results.add(new Pair("GSON", "https://github.com/google/gson"));
        results.add(new Pair("Volley", "https://github.com/google/volley"));
        results.add(new Pair("Retrofit", "https://github.com/square/retrofit"));
        results.add(new Pair("OkHttp", "https://github.com/square/okhttp"));
        results.add(new Pair("Kohii", "https://github.com/eneim/kohii"));
        results.add(new Pair("ExoPlayer", "https://github.com/google/ExoPlayer"));
        results.add(new Pair("LibGDX", "https://github.com/libgdx/libgdx"));
        results.add(new Pair("Joda Time", "https://github.com/JodaOrg/joda-time"));
        results.add(new Pair("Otto Event Bus", "https://github.com/square/otto"));
        results.add(new Pair("Picasso", "https://github.com/square/picasso"));
        results.add(new Pair("Lottie", "https://github.com/airbnb/lottie-android"));
        results.add(new Pair("RxBinding", "https://github.com/JakeWharton/RxBinding"));
        results.add(new Pair("Discrete Scroll View", "https://github.com/yarolegovich/DiscreteScrollView"));
        results.add(new Pair("Google AutoValue", "https://github.com/google/auto/tree/master/value"));
        results.add(new Pair("EasingInterpolator", "https://github.com/MasayukiSuda/EasingInterpolator"));
        results.add(new Pair("RxJava", "https://github.com/ReactiveX/RxJava"));
        results.add(new Pair("RxAndroid", "https://github.com/ReactiveX/RxAndroid"));
        results.add(new Pair("Uber AutoDispose", "https://github.com/uber/AutoDispose"));

        return results;
    }

    /**
     * dismissAllowingStateLoss skips the check that would throw once the fragment state has been
     * saved.
     */
    private void onRootClick(View v) { dismissAllowingStateLoss(); }
    private void onCloseClick(View v) { dismissAllowingStateLoss(); }
    private void onPosButtonClick(View v) { dismissAllowingStateLoss(); }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set before the dialog is created, since it decides the dialog's theme.
        setStyle(STYLE_NORMAL, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false; the fragment manager attaches it when container is non-null.
        View v = inflater.inflate(R.layout.dialog_credits, container, false);

        // getDialog and its window are null when the fragment is embedded rather than shown as a
        // dialog.
        if (getShowsDialog() && getDialog() != null && getDialog().getWindow() != null) {
            // Forces the window to fill the screen in both directions, whatever size the theme or
            // layout asks for.
            getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            // requestFeature has to come before the dialog receives its content view, which
            // happens after onCreateView returns.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            // transparent window background
            Drawable d = new ColorDrawable(Color.TRANSPARENT);
            getDialog().getWindow().setBackgroundDrawable(d);
        }

        View root = v.findViewById(R.id.root);
        View close = v.findViewById(R.id.close);
        RecyclerView recyclerView = v.findViewById(R.id.libraries);
        View posView = v.findViewById(R.id.pos_btn);

        // requireContext throws when the fragment is detached, but it is attached while
        // onCreateView runs.
        CreditsAdapter adapter = new CreditsAdapter(requireContext(), buildCreditsList());
        recyclerView.setAdapter(adapter);
        // The vertical LinearLayoutManager lays out the rows, and without a layout manager
        // RecyclerView shows nothing.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // A tap on the root view, the close view or the positive button each dismisses the dialog
        // the same way.
        root.setOnClickListener(this::onRootClick);
        close.setOnClickListener(this::onCloseClick);
        posView.setOnClickListener(this::onPosButtonClick);

        return v;
    }

}
