package com.privolor.keyboard;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.Log;

import com.privolor.keyboard.inputmethod.dictionarypack.CommonPreferences;
import com.privolor.keyboard.inputmethod.dictionarypack.DictionaryListInterfaceState;
import com.privolor.keyboard.inputmethod.dictionarypack.WordListPreference;
import com.privolor.keyboard.inputmethod.latin.settings.Settings;
import com.privolor.keyboard.inputmethod.latin.utils.CollectionUtils;
import com.privolor.keyboard.inputmethod.latin.utils.LocaleUtils;
import com.privolor.keyboard.model.Theme;
import com.privolor.keyboard.theme.GlobalEventBus;
import com.privolor.keyboard.theme.utils.FirebaseHelper;
import com.privolor.keyboard.theme.utils.StringUtils;
import com.privolor.keyboard.themeeditor.CustomThemeWrapper;
import com.privolor.keyboard.ui.Font;
import com.privolor.keyboard.ui.FontData;
import com.privolor.keyboard.utils.ConstantHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import live.wallpaper.widgets3d.R;

public class AppManager {
	/**
	 * Replaced by getInstance whenever it switches into or out of an editor context.
	 */
	private static AppManager instance;
	private Theme currentTheme = null;
	
	private SharedPreferences prefs;
	private Context appContext;

	// dictionary preferences
	private TreeMap preferenceMap = new TreeMap();
	/**
	 * Appended as the path segment after the client id in the word-list query URI.
	 */
	private final String listType = "list";
	/**
	 * Shared by every WordListPreference that queryWordLists creates.
	 */
	private DictionaryListInterfaceState dictionaryListState = new DictionaryListInterfaceState();

	/**
	 * Keeps only installed word lists in the shared CommonPreferences.wordLists, clearing
	 * it first.
	 */
	private void loadDictionaryPreferences(){
		// On failure, the query returns a single disabled placeholder Preference. That placeholder
		// fails the instanceof check below, so wordLists ends up empty.
		Collection preferences = queryWordLists(appContext.getString(R.string.dictionary_pack_client_id), appContext);

		List prefList = CollectionUtils.newArrayList(preferences);
		// Cleared before refilling, so the list only ever holds the latest query's installed
		// entries.
		CommonPreferences.wordLists.clear();
		if (prefList != null) {
			for (int i = 0 ; i < prefList.size() ; ++i) {
				if (prefList.get(i) instanceof WordListPreference) {
					WordListPreference pref = (WordListPreference)prefList.get(i);
					if (pref.status == WordListPreference.STATUS_INSTALLED)
						CommonPreferences.wordLists.add(pref);
				}
			}
		}
	}

	/**
	 * Builds a greyed-out row that shows an error message in place of the word lists.
	 */
	private Preference createDisabledPreference(final Context context,
												final int titleId) {
		final Preference errorMessage = new Preference(context);
		errorMessage.setTitle(titleId);
		errorMessage.setEnabled(false);
		return errorMessage;
	}


	public Collection queryWordLists(final String clientId, Context context) {
		final Uri uri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
				.authority(context.getString(R.string.authority))
				.appendPath(clientId).appendPath(listType)
				.appendQueryParameter("protocol", "2")
				.build();
		// The query returns null if the dictionary service is unavailable
		final Context localContext = appContext;
		final Cursor cursor;
		// A null appContext is treated like an unreachable provider.
		if (null == localContext) {
			cursor = null;
		} else {
			cursor = localContext.getContentResolver().query(uri, null, null, null, null);
		}
		// Returns one disabled "cannot connect" row instead of throwing.
		if (null == cursor) {
			final ArrayList<Preference> errorMessage = new ArrayList<Preference>();
			errorMessage.add(createDisabledPreference(context,
					R.string.cannot_connect_to_dict_service));
			return errorMessage;
		}
		// An empty cursor gives one disabled "no dictionaries" row. The cursor is closed before
		// returning.
		if (!cursor.moveToFirst()) {
			final ArrayList<Preference> errorMessage = new ArrayList<Preference>();
			errorMessage.add(createDisabledPreference(context,
					R.string.no_dictionaries_available));
			cursor.close();
			return errorMessage;
		}

		final String systemLocale = Locale.getDefault().toString();
		final TreeMap<String, WordListPreference> newPrefs = new TreeMap<String, WordListPreference>();
		final int indexOfId = cursor.getColumnIndex("id");
		final int indexOfVersion = cursor.getColumnIndex("version");
		final int indexOfLocale = cursor.getColumnIndex("locale");
		final int indexOfDescription = cursor.getColumnIndex("description");
		final int indexOfStatus = cursor.getColumnIndex("status");
		final int indexOfFileSize = cursor.getColumnIndex("filesize");
		do {
			final String id = cursor.getString(indexOfId);
			final int version = cursor.getInt(indexOfVersion);
			final String locale = cursor.getString(indexOfLocale);
			final Locale wordListLocale = new Locale(locale);
			final String description = cursor.getString(indexOfDescription);
			final int status = cursor.getInt(indexOfStatus);
			final String matchLevel = LocaleUtils.matchLevelToString(LocaleUtils
					.getMatchLevel(systemLocale, locale));
			final int fileSize = cursor.getInt(indexOfFileSize);
			// The TreeMap sorts by match level against the system locale first, then by
			// description and id. For example, description "English" and id "main_en" give the key
			// "<level>.English.main_en".
			final String key = matchLevel + "." + description + "." + id;
			final WordListPreference existingPref = newPrefs.get(key);
			// When two rows share a key, the stored one is replaced only if
			// hasPriorityOver(status) says so.
			if (null == existingPref || existingPref.hasPriorityOver(status)) {
				WordListPreference newPref = (WordListPreference) preferenceMap.get(key);
				// The previous object is reused, with only its status updated, when version and
				// locale are unchanged. Otherwise a new preference is built.
				if (newPref == null || newPref.version != version
						|| !newPref.locale.equals(wordListLocale)) {
					newPref = new WordListPreference(context, dictionaryListState,
							clientId, id, version, wordListLocale, description,
							status, fileSize);
				} else {
					newPref.setStatus(status);
				}

				newPrefs.put(key, newPref);
			}
		} while (cursor.moveToNext());
		cursor.close();
		// Replacing the whole map drops any entry that this query no longer returned.
		preferenceMap = newPrefs;
		return preferenceMap.values();

	}

	/**
	 * Returns the shared instance, recreating it when none exists or when switching to or from the theme editor context.
	 * @param context
	 */
	public static AppManager getInstance(Context context){
		// Recreates the instance when there is none, or when a non-null context differs from the
		// held one and either of the two contexts is an editor context. A different ordinary
		// context keeps the old instance and its context.
		if (instance == null || (context != null && instance.appContext != context && (Theme.isEditorContext(context) || Theme.isEditorContext(instance.appContext)))){
			if (instance == null)
				Log.d("ThemeManager", "init because instance is null");
			else if (context != null && instance.appContext != context)
				Log.d("ThemeManager", "init because context is different ");
			Log.d("ThemeManager", "old context = " + (instance != null ? instance.appContext : null) + " new context = " + context);
			AppManager.createInstance(context);
		}
		return instance;
	}

	public static void createInstance(Context context){
		instance = new AppManager(context);
	}

	/**
	 * currentTheme is null on a new object, so the constructor always resolves the selected theme
	 * immediately.
	 */
	public AppManager(Context appContext){
		this.appContext = appContext;
		prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
		// fetch the selected theme
		if(getCurrentTheme() == null){
			findSelectedTheme();
		}
	}

	public void selectTheme(Theme selectedTheme) {
		// The theme's fromFile flag is stored as the "isinternal" preference, and
		// findSelectedTheme matches against it.
		saveSelectedTheme(selectedTheme.packageName, selectedTheme.shortName, selectedTheme.fromFile());
	}

	/**
	 * Posted by updateSelectedTheme after every selection, whether or not the theme changed.
	 */
	public static class SelectedThemeChanged {
		Theme theme;
		public SelectedThemeChanged(Theme theme) {
			this.theme = theme;
		}

		public Theme getTheme(){
			return theme;
		}
	}

	public static class Config {
	}

	public static class ThemeSwitch {
		public static class Start {
			public Theme theme;
		}
		public static class End {
			public Theme theme;
		}
	}
	
	/**
	 * Resolves the theme again only when package, short name or the file flag differ from the
	 * current theme. The fallback in findSelectedTheme re-enters here with the theme it just made
	 * current, and this comparison decides whether findSelectedTheme runs again.
	 */
	private void updateSelectedTheme(String selectedThemePackageName, String shortName, boolean validShortName){
        boolean changed = true;
        if (currentTheme != null) {
            if (currentTheme.hasPackageNameAndShortnameEqualTo(selectedThemePackageName, shortName) && currentTheme.fromFile() == validShortName)
                changed = false;
        }
        if (changed)
            this.findSelectedTheme();
		SelectedThemeChanged message = new SelectedThemeChanged(currentTheme);
		GlobalEventBus.post(message);
	}

	public SharedPreferences getThemePrefs(){
		// Without a current theme, this falls back to the preferences file named after the app's
		// package.
		return this.currentTheme == null?this.appContext.getSharedPreferences(this.appContext.getPackageName(), Context.MODE_PRIVATE):this.currentTheme.getPrefs();
	}

	/**
	 * Resolves the selected theme from preferences.
	 * @return The installed theme matching the selected package and short name, or else the default theme.
	 */
	public Theme findSelectedTheme(){
		// Inside the theme editor, the editor's working theme is used and the stored selection is
		// ignored.
		if (Theme.isEditorContext(appContext)){
			currentTheme = CustomThemeWrapper.getInstance().getTheme(appContext);
			return currentTheme;
		}
		String selectedPackage = getSelectedPackage();
		String selectedTheme = getSelectedShortName();  // wave.keyboard.green
		boolean internalTheme = isInternalTheme(); // false

		// Fills the repository on demand when nothing has been fetched yet.
		if (InstalledAppRepository.getInstance().getInstalledApps().isEmpty())
			InstalledAppRepository.getInstance().fetchInstalledApps("findSelectedTheme");
		Log.d("ThemeManager", "getDefaultApp " + currentTheme + " slectedThemeShortName " + selectedTheme + " selectedThemePackageName " + selectedPackage);
		// Iterates over a copy, so later changes to the repository list do not affect this loop.
		List<Theme> installedApps = new ArrayList<Theme>(InstalledAppRepository.getInstance().getInstalledApps());
		for(Theme potentialTheme: installedApps){
			if (potentialTheme.hasPackageNameAndShortnameEqualTo(selectedPackage, selectedTheme) && potentialTheme.fromFile() == internalTheme){
				// Reuse the loaded theme, otherwise release it before loading the new one
				if (currentTheme != null && currentTheme.equals(potentialTheme)){
					loadDictionaryPreferences();
					return currentTheme;
				}

				// The old theme is released before the new one is loaded.
				if (currentTheme != null)
					currentTheme.release();
				potentialTheme.load(appContext);
				loadDictionaryPreferences();
				currentTheme = potentialTheme;
				return potentialTheme;
			}
		}

		// didn't find the matching theme, lets default to the Green theme in preferences
		Log.d("ThemeManager", "defaulting to Green Theme ");
		// Fallback path: the default theme is loaded and then saved as the selection, so the next
		// lookup finds it directly.
		currentTheme = InstalledAppRepository.getInstance().getDefaultTheme();
		currentTheme.load(appContext);
		loadDictionaryPreferences();
		selectTheme(currentTheme);
		if (currentTheme != null)
			FirebaseHelper.setUserProperty("selected.theme.package",currentTheme.packageName);
		return currentTheme;
	}

	public Context getContext() {
		return appContext;
	}

	/**
	 * Looks in the cache first, then in the theme's font file when the theme comes from a file,
	 * then in the fonts/ assets of the theme's package, or of this app when the theme is local.
	 * Returns Typeface.DEFAULT when every step fails. A failing font file falls through to the
	 * asset lookup.
	 */
	public Typeface getCustomFontTypeface() {
		Log.d("ThemeManager", "getCustomFontTypeface themeFont " + currentTheme.getRes().themeFont.value);
		// check that the typeface isn't already loaded
		if (currentTheme.typefaceCache.containsKey("fonts/"+ currentTheme.getRes().themeFont.value))
			return currentTheme.typefaceCache.get("fonts/"+ currentTheme.getRes().themeFont.value);
		Context packageContext = null;
		Typeface tf = Typeface.DEFAULT;
		// A theme package that is not installed leaves packageContext null, which skips the asset
		// lookup.
		try {
			if (this.currentTheme.isLocal(appContext))
				packageContext = this.appContext;
			else
				packageContext = this.appContext.createPackageContext(currentTheme.packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {	}
      	if (this.currentTheme.fromFile()) {
      		try {
				Log.d("ThemeManager", "font file " + this.currentTheme.getFontFile().getAbsolutePath());
      			tf = Typeface.createFromFile(this.currentTheme.getFontFile());
				if (tf != null)
					this.currentTheme.typefaceCache.put("fonts/"+ this.currentTheme.getRes().themeFont.value, tf);
				Log.d("ThemeManager", "font file generated " + tf);
      			return tf;
      		}catch (Exception e) {
			}
      	}
		if (packageContext != null)
			try {
				tf = Typeface.createFromAsset(packageContext.getAssets(), "fonts/" + currentTheme.getRes().themeFont.value);
				if (tf != null)
					currentTheme.typefaceCache.put("fonts/" + currentTheme.getRes().themeFont.value, tf);
			}catch (RuntimeException e) {

			}
		return tf;
	}

	public Theme getCurrentTheme() {
		return currentTheme;
	}

	/**
	 * Returns the theme's own font, when it has one, followed by 16 bundled fonts. At most one
	 * font is marked enabled.
	 */
	public List getFontList(){
		List<Font> fonts = new ArrayList<Font>();
		String defaultFontName = null;
		String filename = currentTheme.getRes().themeFont.value;
		if (filename != null) {
			// Turns the file name into a display name, e.g. "My_Font-Bold.ttf" becomes "My Font
			// Bold" plus a newline, before buildDescription formats it.
			defaultFontName = filename.replace('_', ' ').replace('-', ' ');
			defaultFontName = defaultFontName.substring(0, defaultFontName.indexOf('.')) + "\n";
			defaultFontName = FontData.buildDescription(appContext, defaultFontName, false).toString();
			Font defaultTheme = new Font(defaultFontName, defaultFontName).setSource(Font.Source.theme);
			fonts.add(defaultTheme);
		}
		fonts.addAll(Arrays.asList(new Font(R.string.font_roboto, "Roboto-Light.ttf"),
								   new Font(R.string.font_comic, "Comic_Sans_MS.ttf"), 
								   new Font(R.string.font_fanwood, "Fanwood_Italic.otf"),
								   new Font("BalooBhaina","BalooBhaina-Regular.ttf"),
								   new Font("DavidLibre","DavidLibre-Regular.ttf"),
								   new Font("Inconsolata","Inconsolata-Regular.ttf"),
								   new Font("IndieFlower","IndieFlower.ttf"),
								   new Font("Lato","Lato-Regular.ttf"),
								   new Font("Lobster","Lobster-Regular.ttf"),
								   new Font("Lora","Lora-Regular.ttf"),
								   new Font("Montserrat","Montserrat-Regular.ttf"),
								   new Font("Modak","Modak-Regular.ttf"),
								   new Font("OpenSans","OpenSans-Regular.ttf"),
								   new Font("Pacifico","Pacifico-Regular.ttf"),
								   new Font("SourceSansPro","SourceSansPro-Regular.ttf"),
								   new Font("YatraOne","YatraOne-Regular.ttf")));

		// The saved key has the form "<source>/<name>", as written by saveDefaultFont.
		String customFontKey = getThemePrefs().getString("default.font.key.name", "");

		// The first font whose name appears in the saved key is enabled. With no saved key, the
		// theme font is matched against its own display name instead.
		for (Font font:fonts) {
			if (!customFontKey.isEmpty() && customFontKey.contains(font.getName())) {
				font.setEnabled(true);
				break;
			} else if (customFontKey.isEmpty() && defaultFontName != null && defaultFontName.contains(font.getName())) {
				font.setEnabled(true);
				break;
			}
		}
		return fonts;
	}



	public Typeface getDefaultTypeface(){
		//load local items
		Log.d("ThemeManager", "getDefaultTypeFace IN ");

		if (currentTheme == null) {
			FirebaseHelper.log("no theme loaded when requesting default typeface!");
			return Typeface.DEFAULT;
		}
		SharedPreferences appPrefs = null;
		// look to see if the theme app's custom selections exist
		Context packageContext = null;
		try {
			// Fails when the theme package is not installed, which leaves both packageContext and
			// appPrefs null.
			packageContext = this.getContext().createPackageContext(currentTheme.packageName, 0);
			appPrefs = packageContext.getSharedPreferences("pref_custom_selections", Context.MODE_PRIVATE);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("ThemeManager", "getDefaultTypeface - Could not read theme app prefs", e);
		}

		String fontName = "";
		// Per-theme config preferences are named "config.<theme package>".
		SharedPreferences configPrefs = currentTheme.getContext().getSharedPreferences("config." + currentTheme.packageName, Context.MODE_PRIVATE);

		if(getContext() != null && StringUtils.isNotEmpty(configPrefs.getString("font", ""))){
			try{
				fontName = configPrefs.getString("font", "");
				Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontName);
				if (tf != null)
					currentTheme.typefaceCache.put("fonts/" + fontName, tf);
				return tf;
			}catch (Exception ex){
				Log.e("ThemeManager", "getDefaultTypeface - Could not read from keyboard assets", ex);
			}
		}
		// The condition matches the branch above, so this runs only when loading the font from
		// this app's assets threw.
		if(packageContext != null && !configPrefs.getString("font", "").isEmpty()) {
			try {
				fontName = configPrefs.getString("font", "");
				Log.d("ThemeManager", "getDefaultTypeface() config.fontName " + fontName);
				Typeface tf = Typeface.createFromAsset(packageContext.getAssets(), "fonts/" + fontName);
                if (tf != null)
                    currentTheme.typefaceCache.put("fonts/"+fontName,tf);
                return tf;
            } catch(Exception ex){
				Log.e("ThemeManager", "getDefaultTypeface - Could not read from external theme app", ex);
			}
        } else if(packageContext != null && appPrefs != null && !appPrefs.getString("font.settings.custom.selection", "").isEmpty()) {
            String customFontName = appPrefs.getString("font.settings.custom.selection", "");
            Log.d("ThemeManager", "getDefaultTypeface() customFontName " + customFontName);
            try {
                Typeface tf = Typeface.createFromAsset(packageContext.getAssets(),"fonts/" + customFontName);
                if (tf != null)
                    currentTheme.typefaceCache.put("fonts/"+customFontName,tf);
                return tf;
            } catch(Exception ex){
                Log.e("ThemeManager", "getDefaultTypeface - Could not read custom selection from theme app", ex);
            }
	 	} else if ( currentTheme.getPrefs().getBoolean("font.settings.custom.activation", false) ) {
			String customFontKey = getThemePrefs().getString("default.font.key.name", "");
			Log.d("ThemeManager", "getDefaultTypeface() fontName " + customFontKey);
			if( !customFontKey.isEmpty() ) {
				// For example, "theme/X" splits into source "theme" and name "X". A key without
				// exactly one slash skips both lookups and reaches the fallback.
				String[] customFontKeys = customFontKey.split("/");
				if( customFontKeys.length == 2 ) {
					String fontSource = customFontKeys[0];
					String fontName2 = customFontKeys[1];

					if( fontSource.equals(Font.Source.local.name()) ) {
						return getLocalTypeface(fontName2);
					} else if( fontSource.equals(Font.Source.theme.name()) && currentTheme != null && currentTheme.getRes().themeFont.value != null ) {
						return getCustomFontTypeface();
					}
				}
			}
		}

		// fall back to the theme font
		return getCustomFontTypeface();
	}

	public String getSelectedPackage() {
		// Without a stored selection, this defaults to the keyboard package, paired with the
		// "wave.keyboard.green" short name below.
		return prefs.getString("selected.theme.package", ConstantHelper.keyboardPackage);
	}

	public String getSelectedShortName() {
		return prefs.getString("selected.theme.shortname", "wave.keyboard.green");
	}

	/**
	 * The default sound is the theme's own sounds when it has custom sounds, otherwise
	 * SoundDefault. A stored "sound_tag" overrides it, and an unknown stored name reverts to the
	 * default.
	 */
	public SoundPoolManager.SoundDef getSoundDef() {
		SoundPoolManager.SoundDef defaultSound = SoundPoolManager.SoundDef.SoundDefault;
		Theme theme = getCurrentTheme();
		if (theme == null)
			return SoundPoolManager.SoundDef.SoundDefault;
		String defaultSoundName = (theme.hasCustomSounds(appContext) ? SoundPoolManager.SoundDef.SoundCurrentTheme : SoundPoolManager.SoundDef.SoundDefault).name();
		String soundName = currentTheme.getPrefs().getString("sound_tag",defaultSoundName);
		try{
			defaultSound = SoundPoolManager.SoundDef.valueOf(soundName);
		}catch(Exception e){
			Log.e("ThemeManager", "Sound name probably changed " + defaultSoundName);
			defaultSound = SoundPoolManager.SoundDef.valueOf(defaultSoundName);
		}
		return defaultSound;
	}

	/**
	 * Loads from this app's assets and caches the result. Unlike getCustomFontTypeface, this
	 * returns null rather than DEFAULT when the font is missing.
	 */
	public Typeface getLocalTypeface(String fontName) {
		if (currentTheme.typefaceCache.containsKey("fonts/"+fontName)) {
			Typeface tf = currentTheme.typefaceCache.get("fonts/"+fontName);
			return tf;
		}

		Typeface tf =null;
		try {
			tf = Typeface.createFromAsset(appContext.getAssets(), "fonts/" + fontName);
		}catch (RuntimeException e){}
		if (tf != null)
			currentTheme.typefaceCache.put("fonts/"+fontName,tf);
		return tf;
	}


	public boolean isInternalTheme() {
		return prefs.getBoolean("selected.theme.isinternal", false);
	}

	public void saveDefaultFont(Font font){
		// Writes the "<source>/<name>" key that getFontList and getDefaultTypeface read.
		getThemePrefs().edit().putString("default.font.key.name", font.getSource()+"/"+font.getName()).apply();
	}

	public void saveSelectedTheme(final String selectedThemePackageName,final String shortName,boolean isInternal){
		// apply updates the in-memory preferences at once, so findSelectedTheme, reached through
		// updateSelectedTheme, already reads the new values.
		prefs.edit().putString("selected.theme.package", selectedThemePackageName)
					.putString("selected.theme.shortname", shortName)
					.putBoolean("selected.theme.isinternal", isInternal)
					.apply();
		updateSelectedTheme(selectedThemePackageName, shortName, isInternal);
	}

	/**
	 * Loads keyboard settings from the current theme's preferences off the main thread. The
	 * appManager field must be set before the task is executed.
	 */
	private class ToggleInput extends AsyncTask<Void, Void, Void> {

		AppManager appManager;
		@Override
		protected Void doInBackground(Void... arg0) {
			Settings.loadPreferences(appManager.getThemePrefs(), AppManager.contextOf(appManager).getResources());
			return null;
		}
	}

	static Context contextOf(AppManager appManager) { return appManager.appContext; }

}
