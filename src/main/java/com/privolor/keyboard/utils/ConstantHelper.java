package com.privolor.keyboard.utils;

/**
 * Package names used to recognise this app and related packages.
 */
public class ConstantHelper {
	
	public static String keyboardPackage = "live.wallpaper.widgets3d";
	public static String wallpaperPackage = "com.privolor.livewallpaper";

	public static String goKeyboardThemePackage = "com.jb.gokeyboard.theme";

	public static String waveThemePackage = "com.privolor.keyboard.theme";
	
	public class Timing {
		
	}
}
