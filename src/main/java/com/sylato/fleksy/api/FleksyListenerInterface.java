package com.sylato.fleksy.api;

import com.sylato.fleksy.api.shared.DataCaptureEventPayload;

/**
 * Base class for engine callbacks. Subclasses must implement the editor methods declared abstract.
 * Other callbacks default to doing nothing or returning their given default.
 */
public abstract class FleksyListenerInterface {
	
	// This pointer to native objects is used by the C++ side.
	@SuppressWarnings("unused")
	private long nativeHandle;

	/**
	 * Set only after Init() returns without error. Callers check it through isFleksyLibLoaded.
	 */
	private boolean isFleksyLibraryLoaded;

	/**
	 * @param libPath Path of the library to load (if it is null the "Fleksy" library is loaded by name)
	* @param loadLibFromCode If we want to load the library from code call with true
	 **/
	public FleksyListenerInterface(String libPath, boolean loadLibFromCode) {
		// Starts false so that any failure below leaves the object reporting the library as not
		// loaded.
		isFleksyLibraryLoaded = false;
		try {
			// With loadLibFromCode false, the library must already be loaded by the caller.
			// Otherwise Init() below throws UnsatisfiedLinkError and the flag stays false.
			if (loadLibFromCode) {
				if (libPath == null) {
					// A null libPath loads by name through the platform library path. A non-null
					// one must be an absolute file path for System.load.
					System.loadLibrary("Fleksy");
				} else {
					System.load(libPath);
				}
			}
			// Init() must follow loading, because its native body only exists once the library is
			// linked.
			Init();
			// Reached only if loading and Init() both succeeded.
			isFleksyLibraryLoaded = true;
		} catch (UnsatisfiedLinkError e) {
			// Only UnsatisfiedLinkError is caught, so construction still completes. Other errors,
			// such as a SecurityException from loading, propagate out of the constructor.
			isFleksyLibraryLoaded = false;
		}
	}

	public native void Init();

	@Override
	protected void finalize() throws Throwable {
		// Native state is released before the superclass finalizer. This runs even when the
		// library never loaded.
		dispose();
		super.finalize();
	}

	/**
	 * Lets callers avoid native calls when loading or Init() failed, since those calls would throw
	 * UnsatisfiedLinkError.
	 */
	public boolean isFleksyLibLoaded() {
		return isFleksyLibraryLoaded;
	}

	public native void dispose();
	
	/**
	 * Default callbacks do nothing, so subclasses override only the events they handle.
	 */
	public void onReceiveSuggestions(String[] suggestions, int numRelevantElemsInCatAutocomp, int correctionMode) {}

	public void onReceiveSuggestions2D(String[][] suggestions) {}
	public void onReceiveEmojiSuggestions(String[] suggestions) {}
	public void onReceiveHighlightsSuggestions(String wordsFromOffset1, String wordsFromOffset2) {}
	public void onReportNoiseEstimation(String label, double noiseX, double noiseY) {}
	public void onReportCorrectionCounts(String label, int firstCount, int secondCount, int thirdCount, int fourthCount, int fifthCount, int sixthCount, int seventhCount) {}

	/** Called when the selected suggestion changed. */
	public void onSelectedSuggestionChanged(int index) {}
	
	public void onUpdateKeyboardUI() {}

	public void onChangeKeyboardLayout(int targetLayout) {}

	/**
	 * Called when a message is received from the engine.
	 * @param aMessageId Integer specifying the message type.
	 * @param data String with the message
     */
	public void onMessageReceived(int aMessageId, String data) {}
	
	// FLEditorState related methods.

	/** Sets the composing text. */
	public abstract void onSetComposingText(String wordText, int cursorPosition);

	/** Sets the composing region. */
	public abstract void onSetComposingRegion(int start, int end);
	
	/** Returns the current editor state. */
	public abstract FLEditorState onRequestEditorState();
	
	/** Called when the dictionary was modified. */
	public void onDictionaryModified(int aTypeModified, String aModifiedWord) {}
	
	/** Called when a button is pressed. */
	public boolean onButtonPressed(int aButtonType, int aButtonId) { return false; }
	
	/** Receives the current word predictions. */
	public void onReceiveCurrentWordPredictions(String aArray[], int aFlags[]) {}

	/**
	 * Called when a button changes type.
	 * @param type
	 * @param key
     */
	public void onChangeButtonType(int type, int key) {}

	/**
	 * Both methods must be implemented by every subclass, like the other abstract editor
	 * callbacks.
	 */
	public abstract void onSetInputtingText(String text, int cursorPosition);
	public abstract void onSetConvertingText(String text, int cursorPosition);

	/**
	 * Called when the language button is pressed.
	 */
	public void onLanguageButtonPress(boolean isShortPress) {}

	/**
	 * Method to ignore correction.
	 */
	public void ignoreCorrection(String word) {}
	
	/** Asks for changing the selection. */
	public abstract void onChangeSelection(int newStart, int newEnd);
	
	// Editor state batch edit methods.
	
	/** Function for starting an edition process in the native platform. */
	public void onBeginBatchEdit() {}
	
	/**
	 * Function to end an edition process in the native platform.
     */
	public void onEndBatchEdit() {}
		
	/**
	 * Method to start an edition process in the native platform.
	 */
	public void onBeginPreferenceEdit() {}
	
	/** Function to end edition process in the native platform */
	public void onEndPreferenceEdit() {}

	/**
	 * Commits the given text.
	 * @param wordsText text to commit.
     */
	public abstract void onCommitText(String wordsText);

	// General preferences methods.

	/**
	 * Put an integer value in the preferences.
	 * @param key The name of the preference to modify.
	 * @param value The new value for the preference.
	 */
	public void putInt(String key, int value) {}

	/**
	 * Method that adds a string-typed key-value pair to the internal preference dictionary.
	 * @param key The name of the preference to modify.
	 * @param value The new value for the preference.
	 */
	public void putString(String key, String value) {}

	/**
	 * Put a boolean value in the preferences.
	 */
	public void putBoolean(String key, boolean value) {}

	/**
	 * Removes a key from the preferences.
	 */
	public void removeKey(String key) {}

	/**
	 * Returns a string preference, or the given default.
	 */
	public String getString(String key, String value) { return value; }

	/**
	 * Put a float value in the preferences.
	 */
	public void putFloat(String key, float value) {}

	/**
	 * Put a long value in the preferences.
	 */
	public void putLong(String key, long value) {}

	/**
	 * Returns an integer preference, or the given default.
	 */
	public int getInt(String key, int value) { return value; }

	/**
	 * Returns a boolean preference, or the given default.
	 */
	public boolean getBoolean(String key, boolean value) { return value; }

	/**
	 * Returns a float preference, or the given default.
	 */
	public float getFloat(String key, float value) { return value; }

	/**
	 * Returns a long preference, or the given default.
	 */
	public long getLong(String key, long value) { return value; }

	/**
	 * Returns whether the preferences contain the key.
	 */
	public boolean containsKey(String key) { return false; }

	/**
	 * Called when a data capture event occurred.
	 * @param eventType type of the data capture event
     */
	public void onDataCaptureEventOccurred(int eventType, DataCaptureEventPayload data) {}

	// External AC
	public void updateExternalCandidates(FLExternalACState externalACState) {}
	/**
	 * The default hands back the same object it was given, unchanged.
	 */
	public FLExternalACState getExternalAC(FLExternalACState externalAC) { return externalAC; }

	/**
	 * Called before a data collection stream begins.
     */
	public long onWillBeginDataCollectionStream()
	{
		// 0 is the value returned when a subclass does not override this.
		return 0;
	}

	/**
	 * Called when text should be spoken.
	 * @param text text to speak
	 * @param queueSpeack whether the text is queued
     */
	public void onSpeak(String text, boolean queueSpeack)
	{
	}

	/**
	 * Called when bytes are added to a data collection stream.
     */
	public void onAddBytesToDataCollectionStream(long canBeSent, byte[] serializedBytes)
	{
	}

	/**
	 * Called when a data collection stream ends.
	 * @param cousinId Parameter indicating the data collection session
    */
	public void onEndDataCollectionStream(long cousinId, boolean sucess, byte[] arrayData, String dataResultMsg)
	{
	}

	/**
	 * Called after a data collection stream began.
     */
	public String onDidBeginDataCollectionStream (long timeSent)
	{
		// The default returns an empty string rather than null.
		return "";
	}
}
