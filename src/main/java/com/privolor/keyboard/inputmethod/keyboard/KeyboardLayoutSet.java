/*
 * Builds the keyboards of one editor, subtype and size from XML resources and caches them in a
 * static map shared by every layout set, so a new layout set with the same size and subtype reuses
 * keyboards already made. The Builder only gathers Params; the work happens in getKeyboard. On a
 * cache miss, build reads rows and keys in one pass through the XML with readKey, holding
 * percentages in each key's x and width, and a second pass turns them into pixel positions. Any
 * failure while building comes out wrapped in KeyboardLayoutSetException, together with the id
 * that failed.
 */
package com.privolor.keyboard.inputmethod.keyboard;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodSubtype;

import com.privolor.keyboard.inputmethod.keyboard.internal.KeyVisualAttributes;
import com.privolor.keyboard.inputmethod.keyboard.internal.KeyboardIconsSet;
import com.privolor.keyboard.inputmethod.keyboard.internal.KeyboardParams;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import live.wallpaper.widgets3d.R;

/**
 * The keyboards of one subtype and editor: the alphabet (res/xml/kbd_qwerty.xml) in its shift
 * states and the symbols (res/xml/kbd_symbols.xml), built from their XML on first use and cached.
 *
 * The XML holds {@code <Row>} elements of {@code <Key>} elements with the attributes code, label,
 * hint, text (output text of a -4 key), moreKeys (comma separated), width and gap (both in
 * percent of the keyboard width). The rows share the keyboard height equally.
 */
public class KeyboardLayoutSet {
    /**
     * Static, so it outlives every layout set; callers clear it when the size or resources change.
     */
    private static final HashMap<String, Keyboard> sKeyboardCache = new HashMap<>();

    private final Context mContext;
    private final Params mParams;

    public static class KeyboardLayoutSetException extends RuntimeException {
        public final KeyboardId mKeyboardId;

        /**
         * Carries the id so the catcher can tell which keyboard failed.
         */
        public KeyboardLayoutSetException(final Throwable cause, final KeyboardId keyboardId) {
            super(cause);
            mKeyboardId = keyboardId;
        }
    }

    /**
     * Filled by the Builder and read for the id and cache key of every keyboard.
     */
    static class Params {
        EditorInfo mEditorInfo;
        InputMethodSubtype mSubtype;
        int mWidth;
        int mHeight;
        boolean mVoiceKeyEnabled;
        boolean mNoSettingsKey;
        boolean mLanguageSwitchKeyEnabled;
    }

    KeyboardLayoutSet(final Context context, final Params params) {
        mContext = context;
        mParams = params;
    }

    public static void clearKeyboardCache() {
        sKeyboardCache.clear();
    }

    public Keyboard getKeyboard(final int elementId) {
        final KeyboardId id = new KeyboardId(elementId, mParams.mSubtype, mParams.mEditorInfo, mParams.mWidth, mParams.mHeight);
        // The editor is not part of the key, so a keyboard is reused for any editor with the same
        // element, size and subtype; the subtype enters through its string form, e.g.
        // "5/1080x600/" followed by it.
        final String cacheKey = elementId + "/" + mParams.mWidth + "x" + mParams.mHeight + "/" + mParams.mSubtype;
        Keyboard keyboard = sKeyboardCache.get(cacheKey);
        if (keyboard == null) {
            try {
                keyboard = build(id);
            } catch (final Exception e) {
                // Parse and resource errors all surface as this unchecked exception; nothing is
                // cached, so the next call tries again.
                throw new KeyboardLayoutSetException(e, id);
            }
            sKeyboardCache.put(cacheKey, keyboard);
        }
        return keyboard;
    }

    private Keyboard build(final KeyboardId id) throws Exception {
        // Every alphabet element, shifted or not, reads the same XML; the shift state is applied
        // when the keys are placed.
        final int xmlId = id.isAlphabetKeyboard() ? R.xml.kbd_qwerty : R.xml.kbd_symbols;
        final List<List<Key>> rows = new ArrayList<>();
        final KeyVisualAttributes attrs = new KeyVisualAttributes(0.5f, 0.3f, 0.25f);
        try (XmlResourceParser parser = mContext.getResources().getXml(xmlId)) {
            List<Key> row = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // Only start tags matter: text and end tags are skipped, and a Row ends when the
                // next Row starts.
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("Row".equals(parser.getName())) {
                    row = new ArrayList<>();
                    rows.add(row);
                } else if ("Key".equals(parser.getName()) && row != null) {
                    row.add(readKey(parser));
                }
            }
        }
        // Second pass: place the keys now that the row count is known.
        final int rowHeight = id.mHeight / Math.max(1, rows.size());
        final KeyboardParams params = new KeyboardParams();
        // One sixteenth of the row height, at least 1: a row of 150 gives 9, and the horizontal
        // gap is twice that, 18.
        params.mVerticalGap = Math.max(1, rowHeight / 16);
        params.mHorizontalGap = params.mVerticalGap * 2;
        params.mKeyVisualAttributes = attrs;
        final List<Key> keys = new ArrayList<>();
        int y = 0;
        for (final List<Key> row : rows) {
            float x = 0;
            for (final Key k : row) {
                // The gap percentage moves x before the key: at width 1080, a gap of 5 adds 54 px
                // and a width of 10 gives 108 px, so the next key starts at 162. x stays a float,
                // so rounding errors do not pile up across a row.
                x += k.getX() * id.mWidth / 100f;
                final int width = Math.round(k.getWidth() * id.mWidth / 100f);
                // The shifted alphabet has its letters in upper case.
                final boolean upper = id.isAlphabetShifted() && Character.isLetter(k.getCode());
                // Hint, output text and more keys carry over unchanged, and every key gets the row
                // height, so the keys of a row line up.
                final Key placed = new Key(params, upper ? k.getLabel().toUpperCase() : k.getLabel(), k.getHintLabel(), 0,
                        upper ? Character.toUpperCase(k.getCode()) : k.getCode(), k.getOutputText(), Math.round(x), y,
                        width, rowHeight, 0, 0);
                // Set after construction, since the constructor call here passes no more keys.
                placed.mMoreKeys = k.getMoreKeys();
                keys.add(placed);
                x += width;
            }
            y += rowHeight;
        }
        // Occupied height is rows times row height and can fall short of the requested height; the
        // row height also serves as the most common key height.
        return new Keyboard(id, keys, id.mWidth, y, 0, params.mVerticalGap, rowHeight, attrs, KeyboardIconsSet.instance);
    }

    /** A key with its width and leading gap (in percent) held in its width and x for now. */
    private static Key readKey(final XmlResourceParser parser) {
        // The code comes from the code attribute as a decimal integer, else from the label's first
        // code point, else it is 0.
        final String label = parser.getAttributeValue(null, "label");
        final String codeValue = parser.getAttributeValue(null, "code");
        final int code = codeValue != null ? Integer.parseInt(codeValue)
                : label != null ? label.codePointAt(0) : 0;
        final String moreKeysValue = parser.getAttributeValue(null, "moreKeys");
        Key.MoreKeySpec[] moreKeys = null;
        if (moreKeysValue != null) {
            // Each comma-separated entry becomes a more key whose label is the whole entry and
            // whose code is its first code point; "á,à" gives two keys with the codes of á and à.
            final String[] specs = moreKeysValue.split(",");
            moreKeys = new Key.MoreKeySpec[specs.length];
            for (int i = 0; i < specs.length; i++) {
                moreKeys[i] = new Key.MoreKeySpec(specs[i].codePointAt(0), specs[i]);
            }
        }
        final String width = parser.getAttributeValue(null, "width");
        final String gap = parser.getAttributeValue(null, "gap");
        final KeyboardParams raw = new KeyboardParams();
        final Key key = new Key(raw, label, parser.getAttributeValue(null, "hint"), 0, code,
                parser.getAttributeValue(null, "text"), gap != null ? Integer.parseInt(gap) : 0, 0,
                width != null ? Integer.parseInt(width) : 10, 0, 0, 0);
        key.mMoreKeys = moreKeys;
        return key;
    }

    public static class Builder {
        private final Context mContext;
        private final Params mParams = new Params();

        public Builder(final Context context, final EditorInfo editorInfo) {
            mContext = context;
            // A null editor becomes an empty EditorInfo, so ids never hold null.
            mParams.mEditorInfo = editorInfo != null ? editorInfo : new EditorInfo();
        }

        public Builder setKeyboardGeometry(final int width, final int height) {
            mParams.mWidth = width;
            mParams.mHeight = height;
            return this;
        }

        public Builder setSubtype(final InputMethodSubtype subtype) {
            mParams.mSubtype = subtype;
            return this;
        }

        public Builder setOptions(final boolean voiceKeyEnabled, final boolean noSettingsKey,
                final boolean languageSwitchKeyEnabled) {
            mParams.mVoiceKeyEnabled = voiceKeyEnabled;
            mParams.mNoSettingsKey = noSettingsKey;
            mParams.mLanguageSwitchKeyEnabled = languageSwitchKeyEnabled;
            return this;
        }

        public KeyboardLayoutSet build() {
            return new KeyboardLayoutSet(mContext, mParams);
        }
    }

    /** Number and phone editors open on the symbols keyboard. */
    public static int getStartElement(final EditorInfo editorInfo) {
        // Only the class bits of the input type count; a null editor is treated as class 0 and
        // opens on the alphabet.
        final int cls = editorInfo == null ? 0 : editorInfo.inputType & InputType.TYPE_MASK_CLASS;
        return cls == InputType.TYPE_CLASS_NUMBER || cls == InputType.TYPE_CLASS_PHONE
                ? KeyboardId.ELEMENT_SYMBOLS : KeyboardId.ELEMENT_ALPHABET;
    }
}
