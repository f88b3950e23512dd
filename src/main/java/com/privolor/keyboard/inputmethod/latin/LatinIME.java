/*
 * Runs the keyboard as an InputMethodService. onCreate sets up settings, feedback, theme and
 * switcher; onCreateInputView inflates the views and wires the keyboard panels to this listener;
 * onStartInputView reloads settings and the keyboard for each editor. Key codes arrive through the
 * KeyboardActionListener callbacks, become commits, deletions or editor actions, and then go to
 * the keyboard switcher so the shift and symbols state follows. getCurrentInputConnection is
 * overridden so that a panel's own text field, set through an EditTextEvent on the bus, gets the
 * keys while it is on screen. GIF content and URLs always clear that field first, so they reach
 * the editor.
 */
package com.privolor.keyboard.inputmethod.latin;

import android.content.ClipDescription;
import android.inputmethodservice.InputMethodService;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import androidx.core.view.inputmethod.EditorInfoCompat;
import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;

import com.squareup.otto.Subscribe;

import com.privolor.keyboard.AppManager;
import com.privolor.keyboard.InstalledAppRepository;
import com.privolor.keyboard.giphy.EmojiAndGiphyView;
import com.privolor.keyboard.giphy.GiphyEditText;
import com.privolor.keyboard.giphy.GiphyShare;
import com.privolor.keyboard.inputmethod.accessibility.AccessibilityUtils;
import com.privolor.keyboard.inputmethod.accessibility.AccessibleKeyboardViewProxy;
import com.privolor.keyboard.inputmethod.keyboard.EmojiPalettesView;
import com.privolor.keyboard.inputmethod.keyboard.Key;
import com.privolor.keyboard.inputmethod.keyboard.KeyboardActionListener;
import com.privolor.keyboard.inputmethod.keyboard.KeyboardContract;
import com.privolor.keyboard.inputmethod.keyboard.KeyboardSwitcher;
import com.privolor.keyboard.inputmethod.latin.settings.Settings;
import com.privolor.keyboard.inputmethod.latin.settings.SettingsValues;
import com.privolor.keyboard.model.Theme;
import com.privolor.keyboard.theme.GlobalEventBus;
import com.privolor.keyboard.ui.widget.WebSearchLayout;
import com.privolor.keyboard.woke.WokeKeyboardView;
import com.privolor.keyboard.woke.WokeResources;

import live.wallpaper.widgets3d.R;

/**
 * The input method service: it shows the input view with the keyboard and sends the keys the
 * keyboard view reports to the editor through the input connection.
 */
public class LatinIME extends InputMethodService implements KeyboardActionListener {
    /**
     * Set in onCreate and cleared in onDestroy only if it still points here, so an older
     * instance's destroy does not wipe a newer one.
     */
    public static LatinIME instance;

    /**
     * Replaced with freshly loaded values on every onStartInputView.
     */
    public SettingsValues settingsValues;
    public final InputHelper inputHelper = new InputHelper();

    /** Reads the editor's text. */
    public class InputHelper {
        /** The whole text of the editor, or "" without one. */
        public String getCurrentText() {
            // Goes through the overridden getCurrentInputConnection, so while a panel field takes
            // the keys, this returns that field's text.
            final InputConnection ic = getCurrentInputConnection();
            if (ic == null) {
                return "";
            }
            // Half of Integer.MAX_VALUE asks for all text on each side of the cursor. The
            // selection is read separately, so before, selected and after together rebuild the
            // text; for example, ab, then cd selected, then ef gives abcdef.
            final CharSequence before = ic.getTextBeforeCursor(Integer.MAX_VALUE / 2, 0);
            final CharSequence selected = ic.getSelectedText(0);
            final CharSequence after = ic.getTextAfterCursor(Integer.MAX_VALUE / 2, 0);
            return (before == null ? "" : before.toString()) + (selected == null ? "" : selected)
                    + (after == null ? "" : after);
        }
    }

    public final InputController inputController = new InputController();

    /** Points the keys at a panel's own text field (a search or text box) instead of the editor. */
    public static class InputController {
        /**
         * Replaced together with connection in setActiveEditText, so the connection always belongs
         * to the current field.
         */
        private EditText activeEditText;
        private InputConnection connection;

        /** null gives the keys back to the editor. */
        public void setActiveEditText(final EditText editText) {
            activeEditText = editText;
            // The connection is made once per field with a blank EditorInfo, not taken from the
            // editor.
            connection = editText == null ? null : editText.onCreateInputConnection(new EditorInfo());
        }

        /** Whether the panel field with that id takes the keys. */
        boolean takesKeys(final int editTextId) {
            // A non-null connection already proves activeEditText is set, so getId cannot hit
            // null. A detached field never takes the keys.
            return getInputConnection() != null && activeEditText.getId() == editTextId;
        }

        /** The panel field's connection while that field is on screen, else null. */
        InputConnection getInputConnection() {
            // A field that leaves the window stops taking keys without being cleared, and takes
            // them again if it is attached once more.
            return activeEditText != null && activeEditText.isAttachedToWindow() ? connection : null;
        }
    }

    /** Posted on the bus by a panel whose text field should take the typed keys. */
    public static class EditTextEvent {
        public final EditText editText;

        public EditTextEvent(final EditText editText) {
            this.editText = editText;
        }
    }

    private final KeyboardSwitcher mKeyboardSwitcher = KeyboardSwitcher.getInstance();
    /** The emoji, GIF and sticker panel over the keys, and the GIF search field above them. */
    private EmojiAndGiphyView emojiAndGiphyView;
    private GiphyEditText giphySearchField;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Settings.init(this);
        SubtypeSwitcher.init(this);
        AudioAndHapticFeedbackManager.init(this);
        AccessibilityUtils.init(this);
        settingsValues = Settings.getInstance().getCurrent();
        // Finds the selected theme (the default one when none is selected) and loads it.
        AppManager.getInstance(this);
        KeyboardSwitcher.init(this);
        GlobalEventBus.register(this);
    }

    @Subscribe
    public void onEditTextEvent(final EditTextEvent event) {
        // Delivered by the bus after the register in onCreate; a null editText gives the keys back
        // to the editor.
        inputController.setActiveEditText(event.editText);
    }

    @Override
    public InputConnection getCurrentInputConnection() {
        // Every key path in this class reads its connection here, so an attached panel field
        // always wins; only sendContentUri calls the super method directly.
        final InputConnection panelConnection = inputController.getInputConnection();
        return panelConnection != null ? panelConnection : super.getCurrentInputConnection();
    }

    /** Content is about to be sent to the editor: the keys go back to it. */
    public void prepareForSend() {
        inputController.setActiveEditText(null);
    }

    /** Sends an image (e.g. a GIF the panel made) to the editor as rich content. */
    public void sendContentUri(final Uri uri) {
        // Goes straight to the editor's connection and skips any panel field.
        final InputConnection ic = super.getCurrentInputConnection();
        if (ic == null) {
            return;
        }
        // The clip label is the URI's last path segment and the MIME type is always GIF; the grant
        // flag lets the editor read the URI.
        final InputContentInfoCompat content = new InputContentInfoCompat(uri, new ClipDescription(uri.getLastPathSegment(), new String[]{"image/gif"}), null);
        InputConnectionCompat.commitContent(ic, getCurrentInputEditorInfo(), content, InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION, null);
    }

    @Override
    public void onDestroy() {
        GlobalEventBus.unregister(this);
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public View onCreateInputView() {
        final View inputView = getLayoutInflater().inflate(R.layout.input_view, null);
        final WokeKeyboardView keyboardView = inputView.findViewById(R.id.woke_keyboard_view);
        WokeResources.startLoading(this);
        keyboardView.setKbdHolderV(inputView.findViewById(R.id.keyboardViewHolder));
        keyboardView.reloadTheme(this);
        mKeyboardSwitcher.setKeyboardView(keyboardView);
        keyboardView.refreshTheme();
        AccessibleKeyboardViewProxy.getInstance().setView(mKeyboardSwitcher.getKeyboardWrapper());
        emojiAndGiphyView = inputView.findViewById(R.id.emojiAndGiphyView);
        // Both the emoji-and-GIF panel and the emoji palette send their keys to this service as
        // their listener.
        emojiAndGiphyView.setKeyboardActionListener(this);
        ((EmojiPalettesView) inputView.findViewById(R.id.emoji_keyboard_view)).setKeyboardActionListener(this);
        giphySearchField = inputView.findViewById(R.id.giphySearchField);
        return inputView;
    }

    @Override
    public void onStartInputView(final EditorInfo editorInfo, final boolean restarting) {
        super.onStartInputView(editorInfo, restarting);
        // Settings are reloaded each time input starts, so changes made while the keyboard was
        // hidden apply here.
        settingsValues = Settings.getInstance().loadSettings();
        // Decided per editor from the content types it accepts, and kept in a static flag for the
        // GIF code.
        GiphyShare.downloadEnabled = acceptsGif(editorInfo);
        // A search field left open for the previous editor is closed, so the keys go to the new
        // editor.
        closeSearchInput();
        mKeyboardSwitcher.loadKeyboard(editorInfo);
    }

    /** Whether the editor takes GIF images as rich content; else a GIF goes to it as its URL. */
    private static boolean acceptsGif(final EditorInfo editorInfo) {
        for (final String type : EditorInfoCompat.getContentMimeTypes(editorInfo)) {
            if (ClipDescription.compareMimeTypes("image/gif", type)) {
                return true;
            }
        }
        return false;
    }

    /** Shows the emoji, GIF and sticker panel over the keys. */
    public void showGiphyPanel() {
        if (emojiAndGiphyView != null) {
            emojiAndGiphyView.setVisibility(View.VISIBLE);
        }
    }

    /** Hides the panel: the keys show again. */
    public void closeGiphyPanel() {
        if (emojiAndGiphyView != null) {
            emojiAndGiphyView.setVisibility(View.GONE);
        }
    }

    /** Opens the panel on the GIFs, as its GIF button does. */
    public void showGifs() {
        closeSearchInput();
        showGiphyPanel();
        if (emojiAndGiphyView != null) {
            // Clicks the panel's GIF tab view, so whatever that tab's click handler does happens
            // here too.
            emojiAndGiphyView.findViewById(R.id.emoji_keyboard_giphy).performClick();
        }
    }

    /** The GIF (or, from the stickers, the sticker) search field opens above the keys and takes them. */
    public void openSearchInput() {
        if (giphySearchField == null) {
            return;
        }
        // The visible tab is read before the panel hides, and it decides which label the search
        // field gets.
        final boolean stickers = emojiAndGiphyView.isStickersVisible();
        closeGiphyPanel();
        giphySearchField.setVisibility(View.VISIBLE);
        giphySearchField.setEditText(stickers ? "STICKERS" : "GIPHY");
    }

    /** Closes the search field; the keys go to the editor again. */
    public void closeSearchInput() {
        // Only an open field is closed, so calling this when none shows leaves a panel field set
        // by an EditTextEvent as it is.
        if (giphySearchField != null && giphySearchField.getVisibility() == View.VISIBLE) {
            giphySearchField.setVisibility(View.GONE);
            inputController.setActiveEditText(null);
        }
    }

    public void clearSearchEditText() {
        if (giphySearchField != null) {
            giphySearchField.clearText();
        }
    }

    /** Sends a GIF the panel downloaded to the editor as rich content. */
    public void commitGifContent(final Uri uri) {
        // The panel field is dropped first, so keys typed after the GIF go to the editor.
        prepareForSend();
        sendContentUri(uri);
    }

    /** Types a GIF's URL into the editor, which takes no GIF content. */
    public void commitGifUrl(final String url) {
        // The panel field must be dropped first: onTextInput commits through
        // getCurrentInputConnection, which would otherwise write the URL into the search field.
        prepareForSend();
        onTextInput(url);
    }

    /** Loads the keyboard for the current editor again. */
    public void loadKeyboard() {
        mKeyboardSwitcher.loadKeyboard(getCurrentInputEditorInfo());
    }

    /** Builds the keyboards again, e.g. after the layout or size changed. */
    public void refreshKeyboard() {
        mKeyboardSwitcher.resetKeyboard(true);
    }

    /** Redraws the keyboard view for the current theme. */
    public void refreshKeyboardView() {
        final View view = mKeyboardSwitcher.getKeyboardWrapper().getKeyboard();
        // Only a view that implements KeyboardContract is set up again; a null or other view is
        // skipped.
        if (view instanceof KeyboardContract) {
            ((KeyboardContract) view).reinit();
        }
    }

    /**
     * An installed theme package is used through its downloaded copy: when that copy is listed,
     * it becomes the selected theme.
     */
    public void switchToLocalTheme(final String packageName) {
        // Only copies loaded from a file count; if none matches the package, nothing changes.
        for (final Theme theme : InstalledAppRepository.getInstance().getInstalledApps()) {
            if (theme.fromFile() && packageName.equals(theme.packageName)) {
                AppManager.getInstance(this).selectTheme(theme);
                return;
            }
        }
    }

    /** Ends any composing text in the editor. */
    public void clearInputState() {
        final InputConnection ic = getCurrentInputConnection();
        if (ic != null) {
            ic.finishComposingText();
        }
    }

    /** Ends composing and starts again from the unshifted alphabet. */
    public void resetInputState() {
        clearInputState();
        loadKeyboard();
    }

    @Override
    public void onCodeInput(final int primaryCode, final int x, final int y, final boolean isRepeat) {
        // Each branch checks for a connection itself, because the switcher must still get the code
        // at the end even when nothing could be written.
        final InputConnection ic = getCurrentInputConnection();
        switch (primaryCode) {
            case Key.CODE_DELETE:
                if (ic != null) {
                    handleDelete(ic);
                }
                break;
            case Key.CODE_ENTER:
                // For the field with id editSearch, enter is used up as a search request and
                // nothing is committed to either connection.
                if (inputController.takesKeys(R.id.editSearch)) {
                    // Enter in the web search field runs the search (WebSearchLayout.openSearch).
                    GlobalEventBus.getBus().post(new WebSearchLayout.SendIntent());
                } else if (ic != null) {
                    handleEnter(ic);
                }
                break;
            case Key.CODE_SHIFT_ENTER:
                if (ic != null) {
                    // Shift enter always commits a plain newline, never the editor action.
                    ic.commitText("\n", 1);
                }
                break;
            default:
                // Positive codes are code points, and Character.toChars turns one above 0xFFFF
                // into two chars. Negative codes not handled above commit nothing but still reach
                // the switcher.
                if (primaryCode > 0 && ic != null) {
                    ic.commitText(new String(Character.toChars(primaryCode)), 1);
                }
                break;
        }
        // Runs after the text change, so the shift and symbols state updates for every code,
        // including codes that wrote nothing.
        mKeyboardSwitcher.onCodeInput(primaryCode);
    }

    /** A selection is deleted whole; otherwise the character (code point) before the cursor. */
    private static void handleDelete(final InputConnection ic) {
        final CharSequence selected = ic.getSelectedText(0);
        if (!TextUtils.isEmpty(selected)) {
            // Committing an empty string replaces the selection, deleting all of it in one step.
            ic.commitText("", 1);
            return;
        }
        final CharSequence before = ic.getTextBeforeCursor(2, 0);
        // Two chars are deleted only when the two before the cursor form a surrogate pair, so a
        // character above 0xFFFF goes in one press. For example, a followed by a pair deletes 2,
        // and ab deletes 1.
        final int length = before != null && before.length() == 2 && Character.isSurrogatePair(before.charAt(0), before.charAt(1)) ? 2 : 1;
        ic.deleteSurroundingText(length, 0);
    }

    /** Enter runs the editor's action when it has one and allows it; else it types a new line. */
    private void handleEnter(final InputConnection ic) {
        final EditorInfo editorInfo = getCurrentInputEditorInfo();
        final int action = editorInfo == null ? EditorInfo.IME_ACTION_NONE : editorInfo.imeOptions & EditorInfo.IME_MASK_ACTION;
        // NONE and UNSPECIFIED count as no action, and IME_FLAG_NO_ENTER_ACTION forces a newline
        // even when an action is set. For example, a field with IME_ACTION_SEARCH and no flag runs
        // its search.
        if (editorInfo != null && (editorInfo.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) == 0
                && action != EditorInfo.IME_ACTION_NONE && action != EditorInfo.IME_ACTION_UNSPECIFIED) {
            ic.performEditorAction(action);
        } else {
            ic.commitText("\n", 1);
        }
    }

    @Override
    public void onTextInput(final String text) {
        final InputConnection ic = getCurrentInputConnection();
        if (ic != null && text != null) {
            ic.commitText(text, 1);
        }
    }

    @Override
    public void onPressKey(final int primaryCode, final int repeatCount, final boolean isSinglePointer) {
        // Feedback happens on press, before the key is typed on release.
        AudioAndHapticFeedbackManager.getInstance().performHapticAndAudioFeedback(primaryCode);
    }

    @Override
    public void onReleaseKey(final int primaryCode, final boolean withSliding) {
    }

    @Override
    public void onStartBatchInput() {
    }

    @Override
    public void onUpdateBatchInput(final InputPointers batchPointers) {
    }

    @Override
    public void onEndBatchInput(final InputPointers batchPointers) {
    }

    @Override
    public void onCancelBatchInput() {
    }

    @Override
    public void onCancelInput() {
    }

    @Override
    public void onFinishSlidingInput() {
    }

    @Override
    public void onUpWithDeletePointerActive() {
    }

    @Override
    public boolean onCustomRequest(final int requestCode) {
        // false tells the caller that no custom request was handled.
        return false;
    }

    @Override
    public void pickSuggestionManually(final int index, final SuggestedWords.SuggestedWordInfo suggestionInfo) {
        // A picked suggestion is committed as its word through the same path as typed text.
        onTextInput(suggestionInfo.mWord);
    }

    @Override
    public void addWordToUserDictionary(final String word) {
    }
}
