/*
 * A borderless, transparent dialog shown as a system alert window, holding six menu buttons. Any
 * button click dismisses it, and the feedback button first opens an email chooser. While attached
 * to its window, it is registered on the global event bus and hides itself when a Dialog.Hide
 * event is posted. show and cancel also toggle the soft keyboard through SoftKeyboardManager.
 */
package com.privolor.keyboard.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.squareup.otto.Subscribe;
import com.privolor.keyboard.theme.GlobalEventBus;

import live.wallpaper.widgets3d.R;

/**
 * Dialog dismissable by clicking any of its buttons
 */
public class QuickMenuDialog extends android.app.Dialog implements View.OnClickListener {
    private Context context;
    private Button themeEditorButton;
    private Button languagesButton;
    private Button fontsButton;
    private Button soundsButton;
    private Button advancedSettingsButton;
    private Button feedbackButton;

    /**
     * @param skipSetup true if you don't want to call setContentView() and bind click listeners
     */
    public QuickMenuDialog(Context context, boolean skipSetup) {
        super(context);
        this.context = context;
        // The window type must be set before the dialog is shown. TYPE_SYSTEM_ALERT lets it appear
        // without an activity but needs the system alert window permission.
        getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(getContext().getResources().getColor(android.R.color.transparent)));

        // With skipSetup true no layout is set and every button field stays null.
        if (!skipSetup) {
            setCanceledOnTouchOutside(true);
            setContentView(R.layout.dialog_quick_menu);
            initViews();
            bindClickListeners();
        }
    }

    private void initViews() {
        themeEditorButton = findViewById(R.id.buttonThemeEditor);
        languagesButton = findViewById(R.id.buttonLanguages);
        fontsButton = findViewById(R.id.buttonFonts);
        soundsButton = findViewById(R.id.buttonSounds);
        advancedSettingsButton = findViewById(R.id.buttonAdvancedSettings);
        feedbackButton = findViewById(R.id.buttonFeedback);
    }

    private void sendFeedbackEmail() {
        // ACTION_SENDTO with a mailto Uri limits the candidates to email apps; the address comes
        // from a string resource.
        Intent gmail = new Intent(android.content.Intent.ACTION_SENDTO,
                Uri.fromParts("mailto",context.getResources().getString(R.string.mailTo), null));
        gmail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); //whenever you launch an activity from outside an Activity you have to set this flag
        Intent chooserIntent = Intent.createChooser(gmail, "Send email...");
        // The chooser is what actually gets started from this non-activity context, so it needs
        // NEW_TASK as well.
        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooserIntent);
    }

    private void bindClickListeners() {
        themeEditorButton.setOnClickListener(this);
        languagesButton.setOnClickListener(this);
        fontsButton.setOnClickListener(this);
        soundsButton.setOnClickListener(this);
        advancedSettingsButton.setOnClickListener(this);
        feedbackButton.setOnClickListener(this);
    }

    @Override
    public void cancel() {
        super.cancel();
        // Button clicks call dismiss, which does not go through cancel. Only cancelling, such as a
        // touch outside, toggles the keyboard here.
        SoftKeyboardManager.showImplicitHideNotAlways(context);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Any exception from registering is ignored, so a repeated or failed registration does not
        // crash the dialog.
        try {
            GlobalEventBus.getInstance().register(this);
        } catch (Exception ex) {

        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.buttonFeedback) {
            sendFeedbackEmail();
        }

        dismiss();
    }


    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            GlobalEventBus.getInstance().unregister(this);
        } catch (Exception ex) {

        }
    }


    /**
     * Hides rather than dismisses, so the window stays attached and the dialog can be shown again;
     * the isShowing check skips dialogs already hidden.
     */
    @Subscribe
    public void onDialog(Dialog.Hide hide) {
        try {
            if (QuickMenuDialog.this.isShowing()) {
                QuickMenuDialog.this.hide();
            }
        } catch (Exception ex) {

        }

    }

    @Override
    public void show() {
        super.show();
        // toggleSoftInput flips the keyboard between shown and hidden rather than forcing one
        // state.
        SoftKeyboardManager.showImplicitHideNotAlways(context);
    }

    public static class Dialog {
        public static class Show {
        }

        public static class Hide {
        }
    }

}
