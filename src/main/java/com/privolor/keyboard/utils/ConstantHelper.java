package com.privolor.keyboard.utils;

/**
 * Package names used to recognise this app and related packages.
 */
public class ConstantHelper {
	
	public static String keyboardPackage = "live.wallpaper.widgets3d";
	public static String wallpaperPackage = "com.privolor.livewallpaper";

	public static String goKeyboardThemePackage = "com.jb.gokeyboard.theme";

	public static String waveThemePackage = "com.privolor.keyboard.theme";

	/** A theme package whose name holds this plays no video background. */
	public static final String NO_VIDEO_PACKAGE_MARKER = "novideo";
	
	public class Timing {
		
	}
}
