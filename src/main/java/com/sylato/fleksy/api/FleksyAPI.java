package com.sylato.fleksy.api;

import com.sylato.fleksy.api.shared.FileDescriptorData;
import com.sylato.fleksy.api.shared.JetFileMetaData;

import java.io.FileDescriptor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Java-side wrapper around the native engine. Nearly every method is native, and nativeHandle ties
 * this object to its native counterpart.
 */
public class FleksyAPI {

	private String TAG = FleksyAPI.class.getSimpleName();

	// This pointer to native objects is used by the C++ side.
	@SuppressWarnings("unused")
	private long nativeHandle;

    /**
	 * The central Fleksy initializer, using file paths.
	 * @param listener A {@link FleksyListenerInterface} derivative: Entry point for suggestions
	 * @param userManager A {@link FLUserWordManager} derivative
	 * @param flkFilePath Main Fleksy resource file path
	 * @param resourcePath
	 * @param emojiPath
	 * @param swypePath
	 */
	public FleksyAPI(FleksyListenerInterface listener, FLUserWordManager userManager, String flkFilePath, String resourcePath, String emojiPath, String swypePath) {
		// Initialization runs inside the constructor, so the native engine is set up before the
		// caller gets the object back.
		super();
		// The listener receives the engine's callbacks and the userManager is passed on for user
		// words. Both are handed to native code together with the resource paths.
		InitWithPath(listener, userManager, flkFilePath, resourcePath, emojiPath, swypePath);
	}

	/**
	 * Initializer reading the resources from a file descriptor.
	 */
	public FleksyAPI(FleksyListenerInterface listener, FLUserWordManager userManager, FileDescriptor descriptor, long offset, long length, String resourcePath, String emojiPath, String swypePath) {
		// The result of valid() is discarded. The call still dereferences descriptor, so a null
		// descriptor throws NullPointerException before any native initialization runs.
		descriptor.valid();
		// The offset and length select the region of the descriptor holding the main resource, so
		// one descriptor can point into a larger file.
		InitWithFileDescriptor(listener, userManager, descriptor, offset, length, resourcePath, emojiPath, swypePath);
	}

	/**
	 * Initializer reading the resources from a file descriptor, with an empty last path.
	 */
	public FleksyAPI(FleksyListenerInterface listener, FLUserWordManager userManager, FileDescriptor descriptor, long offset, long length, String resourcePath, String emojiPath) {
		// Same null check as the eight-argument descriptor constructor: a null descriptor fails
		// here, before native code is reached.
		descriptor.valid();
		// The swipe path is passed as an empty string, not null, so the native side always
		// receives a String for that argument.
		InitWithFileDescriptor(listener, userManager, descriptor, offset, length, resourcePath, emojiPath, "");
	}

	/**
	 * Personalized initializer using file paths.
	 */
	public FleksyAPI(FleksyListenerInterface listener, FLUserWordManager userManager, String flkFilePath, String resourcePath, String emojiPath, String swypePath, String personalizationPath) {
		// Unlike the descriptor constructors, the path constructors do no Java-side checks. A null
		// path reaches native code as it is.
		InitWithPathPersonalized(listener, userManager, flkFilePath, resourcePath, emojiPath, swypePath, personalizationPath);
	}

	/**
	 * Personalized initializer reading the resources from a file descriptor.
	 */
	public FleksyAPI(FleksyListenerInterface listener, FLUserWordManager userManager, FileDescriptor descriptor, long offset, long length, String resourcePath, String emojiPath, String swypePath, String personalizationPath) {
		// Dereferences descriptor so a null one fails before the personalized native initializer
		// is called.
		descriptor.valid();
		InitWithFileDescriptorPersonalized(listener, userManager, descriptor, offset, length, resourcePath, emojiPath, swypePath, personalizationPath);
	}

	/**
	 * Native initializer behind both non-personalized descriptor constructors. The seven-argument
	 * form passes "" as swypePath.
	 */
	public native void InitWithFileDescriptor(FleksyListenerInterface listener, FLUserWordManager userManager, FileDescriptor descriptor, long offset, long length, String resourcePath, String emojiPath, String swypePath);

	public native void InitWithFileDescriptorPersonalized(FleksyListenerInterface listener, FLUserWordManager userManager, FileDescriptor descriptor, long offset, long length, String resourcePath, String emojiPath, String swypePath, String personalizationPath);

	public native void InitWithPath(FleksyListenerInterface listener, FLUserWordManager userManager, String flkFilePath, String resourcePath, String emojiPath, String swypePath);

	public native void InitWithPathPersonalized(FleksyListenerInterface listener, FLUserWordManager userManager, String flkFilePath, String resourcePath, String emojiPath, String swypePath, String personalizationPath);

	/**
	 * Releases the native engine when this object is collected.
	 */
	@Override
	protected void finalize() throws Throwable {
		// Native resources are released first, then the superclass finalizer runs. dispose is also
		// public, so if it was called explicitly it runs a second time here at collection.
		dispose();
		super.finalize();
	}

	/**
	 * Releases the resources of the native engine.
	 */
	public native void dispose();

	/**
	 * Returns a boolean from the native engine. The shown code does not use it.
	 */
	public native boolean updateIfTextIsCrazy();

	/**
	 * Adds words to the dictionary.
	 * @param wordsString words to be added
	 */
	public native void addWordsToDictionary(String wordsString);

	/**
	 * Method for removing words from the dictionary.
	 * @see #addWordsToDictionary
	 * @param wordsToRemove words to be removed
	 */
	public native void removeWordsFromDictionary(String wordsToRemove);

	/**
	 * Adds word shortcuts.
	 * @param newShortcuts Array of Shortcut objects.
	 */
	public native void addWordShortcuts(Shortcut[] newShortcuts);

	/**
	 * Removes word shortcuts.
	 * @param shortcuts Array of Shortcut objects.
	 */
	public native void removeWordShortcuts(Shortcut[] shortcuts);

	/**
	 * Updates the engine with the current size of the keyboard.
	 * @param keyboardWidth
	 * @param keyboardHeight
	 */
	public native void setPlatformKeyboardSize(float keyboardWidth, float keyboardHeight);

	/**
	 * Creates a temporary keyboard of the given size.
	 * @param keyboardWidth
	 * @param keyboardHeight
	 * @param fieldAction
	 * @param fieldVariation
	 */
	public native boolean createTemporaryKeyboard(float keyboardWidth, float keyboardHeight, String[] fieldAction, TempKeyboardOptions fieldVariation);

	/**
	 * Notifies the end of a keyboard typing session.
	 */
	public native void endTypingSession();

	/**
	 * Notifies the start of a keyboard typing session.
	 */
	public native void startTypingSession(boolean arg);

	/**
	 * Notifies the start of a keyboard typing session with extra parameters.
	 */
	public native void startTypingSessionWithExtra(boolean arg, int thumbtype, int badCornerExampleThreshold, int bounceHandRasterThreshold, int squirrelHandRasterSampleAdditionalThreshold);

	/**
	 * Method for setting the active keyboard in the Jet engine.
	 * @param activeKeyboard
	 * @param hasChangedFlags
	 */
	public native boolean setActiveKeyboard(int activeKeyboard, boolean hasChangedFlags);
	
	/**
	 * Returns the active keyboard identifier.
	 * @return The active keyboard identifier.
	 */
	public native int getActiveKeyboardID();

	/**
	 * Returns the number of keyboards in the current shifting group.
	 * @return Number of keyboards in the current shifting group
     */
	public native int getNumShiftKeyboards();

	/**
	 * Returns the number of rows for a keyboard ID.
	 * @param keyboardID Keyboard ID to return the number of rows for
	 * @return Number of rows for keyboard ID
     */
	public native int getRowCount(int keyboardID);

	/**
	 * Returns the keys on a specific keyboard
	 * @param keyboardID Keyboard ID to return the keys for
	 * @return Array of keyboard buttons
     */
	public native FLKey[] getButtonsForKeyboard(int keyboardID);

	/**
	 * Returns the nearest key to the supplied X, Y coordinates on the supplied keyboard ID.
	 * @param x X-Coordinate of screen position
	 * @param y Y-Coordinate of screen position
	 * @param keyboardID
	 * @return Nearest FLKey at supplied location on supplied keyboard ID
     */
	public native FLKey getNearestKey(float x, float y, int keyboardID);

	/**
	 * Sets the punctuation space mode.
	 * @param punSpaceMode
	 */
	public native void setPunctuationSpaceMode(int punSpaceMode);

	/**
	 * Set the value of the accelerometer data.
	 * @param accelerometerX Accelerometer X-Axis float value
	 * @param accelerometerY Accelerometer Y-Axis float value
	 * @param accelerometerZ Accelerometer Z-Axis float value
	 * @param ts Time stamp
	 */
	public native void setAccelerometer(float accelerometerX, float accelerometerY, float accelerometerZ, long ts);

	/**
	 * Sends a tap action to the engine.
	 */
	public native void sendTapAction(String arg1, int i1, int i2, float f1, float f2, float f3, float f4, float f5, float f6, float f7, float f8 );

	/**
	 * Sends a tap to the engine.
	 */
	public native void sendTap(float f1,float f2,float f3,float f4, long timestamp);

	/**
	 * Sets the field action.
	 * @param fieldAction
	 */
	public native void setFieldAction(int fieldAction);

	/**
	 * Getter paired with setFieldAction.
	 */
	public native int getFieldAction();

	/**
	 * Sets the delete mode.
	 * @param deleteMode
	 */
	public native void setDeleteMode(int deleteMode);

	/**
	 * Enables or disables auto learning.
	 * @param enabled
	 */
	public native void setAutoLearning(boolean enabled);

	/**
	 * Notifies the engine that the cursor selection changed.
	 */
	public native void cursorSelectionChanged(int selectionStart, int selectionEnd);

	/**
	 * Sets whether data is being collected.
	 * @param isCollectingData
	 */
	public native void setIsCollectingData(boolean isCollectingData);

	/**
	 * Tells the engine whether the microphone is enabled.
	 */
	public native void setIsMicEnabled(boolean isMicEnabled);

	/**
	 * Returns the current session id.
	 */
	public native String getCurrentSessionId();

	/**
	 * Sets whether generic data is being stored.
	 * @param  isStoringGenericData
	 * @param  optionalEventString
	 */
	public native boolean setIsStoringGenericData(boolean isStoringGenericData, String optionalEventString);

	/**
	 * Starts the data collection stream.
	 */
	public native void startDataCollectionStream();

	/**
	 * Ends the current data collection stream.
	 * @param streamId id of data collection stream
	 */
	public native void endCurrentDataCollectionStream(String streamId);

	/**
	 * Sets whether the noise estimation is updated.
	 * @param update
	 */
	public native void setUpdateNoiseEstimation(boolean update);

	/**
	 * Returns the dictionary word type of the given word.
	 * @param word Word to be checked.
	 */
	public native int getDictionaryWordType(String word);

	/**
	 * Ends the current session.
	 */
	public native String endSession();

	/**
	 * Checks whether the given package name and signature match.
	 * @param pkgName App package name.
	 * @param signatureSha1Base64Encoded Signature sha1 base 64 encoded.
	 * @param flags
	 */
	public native boolean certificateSignatureMatch(String pkgName, String signatureSha1Base64Encoded, int flags);

	/**
	 * This method can be used to notify the engine that the user has started a new session
	 * @param title
	 */
	public native void startSession(String title);

	/**
	 * Returns whether the swipe model is available.
	 */
	public native boolean swipeModelAvailable(String modelAbsoluteFile);

	/**
	 * Updates the flagged words file.
	 */
	public native void updateFlaggedWordsFile(String arg1, String arg2);

	/**
	 * Sets a resource file from a file descriptor.
	 */
	public native void setResourceFLFile(FileDescriptor arg1, long arg2, long arg3, String arg4);

	/**
	 * Sends a swipe right on punctuation.
	 */
	public native void hackSwipeRightOnPunc();

	/**
	 * Sends a swipe left on punctuation.
	 */
	public native void hackSwipeLeftOnPunc();

	/**
	 * Sets a resource file.
	 */
	public native void setResourceFile(String arg1, String arg2);

	/**
	 * Invalidates the current layout.
	 */
	public native void invalidateLayout();

	/**
	 * Clears the typing dictionaries.
	 */
	public native void clearTypingDictionaries();

    /**
     * Sends event data to the engine.
     */
    public native void processEventData(String event);

	/**
	 * Sets whether tracking is enabled.
	 */
	public native void setIsTracking(boolean isTrack);

	/** Sets the voice feedback. */
	public native void setVoiceFeedback(boolean usesVoice);

	/**
	* Sends a character to the engine with extra touch parameters.
	*/
	public native void sendCharacterWithParams(String arg1,int keyboardID,float keycolumn,float keyx,float keyy,float sourceType,float length,float pressure,float major, float minor);

	/** Sends a character to the engine. */ 
	public native void sendCharacter(String arg1);

	/**
	* Sends an emoji character to the engine with extra touch parameters.
	*/
	public native void sendCharacterEmojiWithParams(String arg1,int keyboardID,float keycolumn,float keyx,float keyy,float sourceType,float length,float pressure,float major,float minor,float extraX,float extraY);
	
	/** Sends an emoji character to the engine. */ 
	public native void sendCharacterEmoji(String arg1);

	/** Sends a character rotation to the engine. */
	public native void sendCharacterRotation(String arg1);
	/**
	 * Paired with sendCharacterRotation and sent as a separate call.
	 */
	public native void sendCharacterRotationCommit(String arg1);

	/** Method to send external (japanese) ac candidate to the engine associated to a certain reading.*/
	public native void sendJapaneseCandidate(String candidate,String reading);

	/** Method to send external ac candidate to the engine */
	public native void sendExternalSwipeCandidate(String candidate);
	
	/**
	 * Replaces text in the engine.
	 */
	public native void replaceText(String text1, String text2, int start, int end, boolean checkSpacesInWords);
	
	/**
	 * Returns the name of the current keyboard layout.
	 */
	public native String getCurrentKeyboardLayoutName();

	/**
	 * Returns the capitalization mode.
     */
	public native int getCapitalizationMode();

	/**
	 * Sets the capitalization mode.
	 * @param setting Capitalization Mode
     */
	public native void setCapitalizationMode(int setting);

	/**
	 * Returns whether the keyboard is shifted.
	 */
	public native boolean isShifted();

	/**
	 * Notifies the engine that the keyboard is opening.
	 */
	public native void startOpenKeyboard(String arg1);

	/**
	 * Notifies the engine that the keyboard has closed.
	 */	
	public native void finishCloseKeyboard();

	/**
	 * Tracks the emoji layout.
	 */	
	public native void trackEmojiLayout(Object[] a1, float[] a2, float[] a3, float W, float H);

	/**
	 * Returns the long press options for a button.
	 * @param id Button identifier.
	 */	
	public native String[] getLongPressOptsForButton(int id);

	/**
	 * Tracks a prediction.
	 */	
	public native void trackPrediction(String txt, float tapx, float tapy, float normalTapSizeX, float normalTapSizeY, float guessRank, float predictionSource, float yMargin, float isReplacementForSwipe, int isEmoji);

	/**
	 *  Adds a point to the current swipe typing stream.
	 */
	public native void onSwipeTypePoint(float arg1, float arg2);

	/**
	 *  This method notifies the gesture typing session start.
	 */
	public native void startSwipe();

	/**
	 *  This method notifies the gesture typing session end.
	 */
	public native void onEndSwipeTypeStream();

	/**
	 *  Sends a backspace to the engine.
	 */
	public native void backspace(float isRespected);

	/**
	 * Returns whether the engine knows the word.
	 * @param word Word to be checked
	 */
	public native boolean knowsWord(String word);

	/**
	 * Selects the previous suggestion.
	 */
	public native void previousSuggestion();

	/**
	 * Selects the next suggestion.
	 */
	public native void nextSuggestion();

	/**
	 * Returns the space bar state.
	 */
	public native int getSpaceBarState();

	/**
	 * Returns the correction mode.
	 */
	public native int getCorrectionMode();

	/**
	 * Sets the correction mode.
	 * @param correctionMode
	 */
	public native void setCorrectionMode(int correctionMode);

	/**
	 * Changes the henkan size.
	 * @param isPressed
     */
	public native void changeHenkanSize(boolean isPressed);
	
	/**
	 * Sends an enter to the engine.
	 */
	public native void enter();

	/**
	 * Sends a swipe right to the engine.
	 */
	public native void swipeRight();	

	/**
	 * Returns the settings for the given keys.
	 */
	public native String getSettings(String[] keys);
	/**
	 * Sets the settings from a JSON string.
	 * @param settings JSON object with the settings.
     */
	private native void setSettings(String settings);
    /**
     * A null object is ignored and nothing reaches the engine. Otherwise the whole object is
     * serialized and sent in one native call.
     */
    public void setSettings(JSONObject settings) {
        if (settings != null) {
            setSettings(settings.toString());
        }
    }
	public void setSettings(String key, Object value) {
		// The non-short-circuit | evaluates both sides. If either key or value is null the method
		// returns without calling the engine.
		if (key == null | value == null) {
			return;
		}
		// A fresh one-entry object is built on every call, so each call sends only this key and
		// leaves no state behind in Java.
		JSONObject mSettings = new JSONObject();
		try {
			// A JSONException here is swallowed. The call still sends the object, which may then
			// be "{}" without the key.
			mSettings.put(key, value);
		} catch (JSONException e) {
		}
		setSettings(mSettings.toString());
	}
	public void setSettings(String keys[], Object values[]) {
		// Both arrays must be non-null and of equal length; otherwise nothing is sent. For
		// example, 3 keys with 2 values is dropped entirely rather than partly applied.
		if (keys == null || values == null || keys.length != values.length) {
			return;
		}
		JSONObject mSettings = new JSONObject();
		// Entries are added in array order. A repeated key keeps the value from its last position.
		for (int i = 0; i < keys.length; i++) {
			try {
				Object valueForKey = values[i];
				String key = keys[i];
				// A null element in keys throws NullPointerException here, which the JSONException
				// catch does not handle. A null value is only dereferenced when its key is
				// "externalKeyboardSize".
				if (key.equals("externalKeyboardSize") && valueForKey.getClass().isArray()) {
					// For "externalKeyboardSize", any array value is cast to double[]. An array of
					// another element type, such as float[] or int[], throws ClassCastException,
					// which is not caught.
					double[] doubleValue = (double []) valueForKey;
					// Only a two-element size becomes a JSON array, e.g. {1080, 640} is sent as
					// [1080,640]. Any other length silently leaves the key out.
					if (doubleValue.length == 2) {
						JSONArray tempArray = new JSONArray();
						tempArray.put(doubleValue[0]);
						tempArray.put(doubleValue[1]);
						mSettings.put(key, tempArray);
					}
				} else {
					// All other values go to org.json unchanged. Under its rules a null value
					// removes the key instead of storing null.
					mSettings.put(key, valueForKey);
				}
			} catch (JSONException e) {
			}
		}
		// All accepted entries go to the engine in a single native call. If every entry failed,
		// "{}" is sent.
		setSettings(mSettings.toString());
	}

	private native void pushDataCollectionEvent(String event);

	/**
	 * Unlike setSettings(JSONObject), there is no null check, so a null event throws
	 * NullPointerException.
	 */
	public void pushDataCollectionEvent(JSONObject event) {
		pushDataCollectionEvent(event.toString());
	}

	/**
	 * Sends a swipe to the engine.
	 */
	public native boolean onSwipe(float p0, float p1, float p2, float p3, float sL);

	/**
	 * Sends a next word prediction candidate.
	 */
	public native void sendNextWordPredictionCandidate(String arg1,float arg2, float arg3, float arg4, float arg5, float arg6, float arg7, float arg8,float arg9, int arg10);

	/**
	 * This method notifies current text field to engine.
	 * @param type Text type
	 */
	public native void setTextFieldType(int type);

	/**
	 * Returns the Jet settings for the given keys.
	 */
	public native String getJetSettings(String[] keys);

	/**
	 * Migrates the platform managed user dictionary.
	 */
	public native boolean migratePlatformManagedUserDictionary(String arg1);

	/**
	 * Returns the build tag of the engine.
	 */
	public native String getBuildTag();

	/**
	 * Clears the user dictionary.
	 */
	public native void clearUserDictionary();

	/** Returns the metadata of a Jet file. */
	public static native JetFileMetaData getJetFileMetaData(FileDescriptorData fdd);

	/** Returns the words before the cursor. */
	public native String[] getWordsBeforeCursor(int numberOfwords);

	/** Check a language pack to see if it's valid. */
	public static native boolean isValidLanguagePack(String expanded_lp_file_path);

	/**
	* This method returns the current temporary dictionary. 
	* @return current temporary dictionary array
	*/
	public native String[] getWordsInTemporaryDictionary();
	
	/**
	* This method sets the current temporary dictionary.
	*/
	public native void setWordsInTemporaryDictionary(String[] wordArray);

	/** Get current language pack version. */
	public native String getLoadedLanguagePackVersion();

	/**
	 * Searches emoji for the given keywords.
	 * @param emojiKeywords String to emojiSearch.
	 * @return String array with found emoji for the given string.
	 */
	public native String[] emojiSearch(String emojiKeywords);
}
