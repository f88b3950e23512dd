/*
 * Fills the unlock dialog's text from its arguments, wires the positive, negative and close
 * buttons, and reports the first choice through a single-use subject. The positive button locks
 * the dialog: its button is disabled, back and outside taps stop cancelling, and a loading view
 * appears. Cancel dismisses the dialog. The request consumer is subscribed in onResume and dropped
 * in onPause, and a PublishSubject does not replay, so a choice emitted while no consumer is
 * attached does not reach it.
 */
package app.wallpaper;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.privolor.livewallpaper.helper.SimpleDialog;

import io.reactivex.subjects.PublishSubject;

import live.wallpaper.widgets3d.R;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Consumer;

/**
 * Dialog offering to unlock content by watching a video. The click result is published once on
 * resultSubject and handed to the request while the fragment is resumed.
 */
public class UnlockWithVideoDialog extends DialogFragment {

    /**
     * Set only by newInstance and not kept in the arguments, so a fragment re-created from its
     * arguments alone has it null, and onResume then subscribes nothing.
     */
    private Consumer request;

    /**
     * Emits at most one Result, because each click handler calls onComplete right after onNext and
     * a completed subject ignores any later onNext.
     */
    private final PublishSubject<SimpleDialog.Result> resultSubject = PublishSubject.create();
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Becomes true on the positive click and is never reset, so it stays true for the life of this
     * dialog.
     */
    private boolean unlocking;
    private ViewGroup loadingParent;
    /**
     * One listener shared by the negative and close buttons, so both report BUTTON_NEGATIVE.
     */
    private View.OnClickListener cancelClickListener = this::onCancelClicked;

    private void hideLoading() {
        // The layout may lack the loading view, and both loading helpers then do nothing.
        if (loadingParent == null) return;
        loadingParent.setVisibility(View.GONE);
    }

    private void onCancelClicked(View view) {
        resultSubject.onNext(SimpleDialog.Result.BUTTON_NEGATIVE);
        resultSubject.onComplete();
        // When the fragment is embedded instead of shown as a dialog, there is no dialog to
        // dismiss.
        if (getShowsDialog()) dismiss();
    }

    private static void logError(Throwable e) {
        Log.e("UnlockWithVideoDialog", "Result", e);
    }

    private void onUnlockClicked(TextView btn, View v) {
        btn.setEnabled(false);
        unlocking = true;
        // Undoes the outside-tap cancel that onCreateView turned on, so the unlock cannot be
        // cancelled by touch.
        if (getShowsDialog()) getDialog().setCanceledOnTouchOutside(false);
        showLoading();
        resultSubject.onNext(SimpleDialog.Result.BUTTON_POSITIVE);
        resultSubject.onComplete();
    }

    public static UnlockWithVideoDialog newInstance(int messageId, Consumer request) {
        Bundle args = new Bundle();
        // Only the message id is stored here, so a fragment made by this factory reads the empty
        // string as its short name.
        args.putInt(ARG_MESSAGE, messageId);

        UnlockWithVideoDialog fragment = new UnlockWithVideoDialog();
        fragment.setArguments(args);
        fragment.request = request;
        return fragment;
    }

    private static final String ARG_MESSAGE = "arg_message_id";
    private static final String ARG_SHORT_NAME = "arg_shortname";

    private int getMessageId() {
        Bundle args = getArguments();
        // -1 means no message id, and bindViews treats any value of 0 or below the same way.
        if (args == null) return -1;
        return args.getInt(ARG_MESSAGE, -1);
    }

    private String getShortName() {
        Bundle args = getArguments();
        if (args == null) return "";
        return args.getString(ARG_SHORT_NAME, "");
    }

    private void bindViews(View dialog) {
        TextView txtMessage = dialog.findViewById(R.id.txtMessage);
        TextView btnPositive = dialog.findViewById(R.id.btnPositive);
        TextView btnNegative = dialog.findViewById(R.id.btnNegative);
        ImageView btnClose = dialog.findViewById(R.id.btnClose);
        loadingParent = dialog.findViewById(R.id.unlock_video_loading_parent);
        hideLoading();

        String shortname = getShortName();
        int messageId = getMessageId();
        // With no message id, the text is detail_unlock_message with the short name filled in; a
        // positive id replaces it with that string resource.
        String defaultMsg = String.format(getString(R.string.detail_unlock_message), shortname);
        txtMessage.setText(messageId > 0 ? getString(messageId) : defaultMsg);

        // Each button is checked for null, so a layout without one still binds the rest.
        if (btnPositive != null) {
            btnPositive.setOnClickListener(v -> onUnlockClicked(btnPositive, v));
        }
        if (btnNegative != null) {
            btnNegative.setOnClickListener(cancelClickListener);
        }
        if (btnClose != null) {
            btnClose.setOnClickListener(cancelClickListener);
        }
    }

    private void showLoading() {
        if (loadingParent == null) return;
        loadingParent.setVisibility(View.VISIBLE);
    }

    @Override
    public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog uses the fragment's theme and is subclassed only so that back presses can
        // consult unlocking.
        return new android.app.Dialog(requireActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                // Back is ignored once the unlock has started.
                if (!unlocking) super.onBackPressed();
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_unlock_with_video, container, false);

        if (getShowsDialog()) {
            // requestFeature has to come before the window's content is set, which is why the
            // window is styled here.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().setCanceledOnTouchOutside(true);
        }

        return v;
    }

    @Override
    public void onPause() {
        // clear disposes the current subscription but leaves the container usable for the next
        // onResume.
        disposables.clear();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (request == null) return;

        // Errors are sent to logError so a failing stream is logged rather than left unhandled.
        Disposable disposable = resultSubject.subscribe(
                request,
                UnlockWithVideoDialog::logError);
        disposables.add(disposable);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound only after inflation, so the findViewById lookups can see the layout.
        bindViews(view);
    }
}
