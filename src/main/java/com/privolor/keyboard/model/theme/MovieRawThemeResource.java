/*
 * Handles a theme's animated background video stored as a raw resource. readUri builds an
 * android.resource URI from the resource id and stores it in uri. copyMovieLocal reads that URI
 * into outDir/anim.mp4, then takes thumbnails of the copied file and writes them to
 * preview_img.png and background.png. The preview is scaled and has a watermark drawn over it.
 * copy instead writes the raw resource straight to anim.mp4 without making images.
 */
package com.privolor.keyboard.model.theme;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.privolor.keyboard.theme.utils.Assert;
import com.privolor.keyboard.theme.utils.FirebaseHelper;
import com.privolor.keyboard.theme.utils.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

public class MovieRawThemeResource extends BaseThemeResource {

	private static final String TAG = "MovieResource";
	/**
	 * Filled in by readUri; copyMovieLocal returns false while it is null.
	 */
	public Uri uri;

	public MovieRawThemeResource(String resourceName) {
		super(resourceName);
	}

	@Override public boolean applyValue(HashMap<String, BaseThemeResource> map) {
		return false;
	}

	/**
	 * Works on a mutable ARGB_8888 copy, so bmp1 itself is not drawn on. SRC_ATOP paints the
	 * scaled bmp2 only where the copy already has alpha, and the base's transparency is kept.
	 */
	public static Bitmap overlay(Bitmap bmp1, Bitmap bmp2) {
		Bitmap bmOverlay = bmp1.copy(Bitmap.Config.ARGB_8888, true);
		// scale the overlay to the size of the base image
		bmp2 = Bitmap.createScaledBitmap(bmp2, bmp1.getWidth(), bmp1.getHeight(), true);
		Canvas canvas = new Canvas(bmOverlay);
		Paint paint = new Paint();
		PorterDuffXfermode porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);
		paint.setXfermode(porterDuffXfermode);
		canvas.drawBitmap(bmp2, 0, 0, paint);
		return bmOverlay;
	}

	/**
	 * Always produces a 540x394 bitmap whatever the source aspect ratio. The source is recycled,
	 * so callers must not use it after this call.
	 */
	private Bitmap scaleMovieThumbnailToPreviewSize(Bitmap source) {
		int newWidth = 540;
		int newHeight = 394;
		Bitmap scaled = Bitmap.createScaledBitmap(source, newWidth, newHeight, true);
		source.recycle();
		return scaled;
	}

	/**
	 * Returns false only when copyStreamToFile reports an exception; the elapsed time is logged on
	 * success.
	 */
	public boolean copy(Resources themePackageResources, File outDir) {
		long t = System.currentTimeMillis();
		File moviePath = new File(outDir, "anim.mp4");
		Exception e = Utils.copyStreamToFile(themePackageResources.openRawResource(resourceId),
				moviePath);
		if (e != null) {
			return false;
		}
		Log.d(TAG, "finished copying movie in " + (System.currentTimeMillis() - t) + "ms");
		return true;
	}

	public boolean copyMovieLocal(File outDir, Context context, Bitmap watermarkBmp) {
		if (uri == null) return false;
		Assert.check( uri != null, "Can't copy movie if uri is not SET ");
		InputStream in = null;
		OutputStream out = null;
		String videoAbsolutePath = outDir.getAbsolutePath() + "/anim.mp4";

		// A copy failure is only printed. The method still goes on to take thumbnails and still
		// returns true.
		try {
			in = new BufferedInputStream(context.getContentResolver().openInputStream(uri));
			out = new BufferedOutputStream(new FileOutputStream(videoAbsolutePath, false));
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null) out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		File previewImgFile = new File(outDir.getAbsolutePath() + "/preview_img.png");
		String moviePath = outDir.getAbsolutePath() + "/anim.mp4";
		// ThumbnailUtils returns null when it cannot decode the file, for example after a failed
		// copy; in that case no preview image is written.
		Bitmap preview = ThumbnailUtils.createVideoThumbnail(moviePath, MediaStore.Video.Thumbnails.MINI_KIND);
		if (preview != null) {
			Bitmap previewScaled = scaleMovieThumbnailToPreviewSize(preview);
			Bitmap previewWithOverlay = overlay(previewScaled, watermarkBmp);

			Utils.saveBitmapAsPng(previewWithOverlay, previewImgFile);
		}

		// Guarded because the full-screen thumbnail can be null or saving can fail. Such errors
		// are reported to Firebase and do not change the result.
		try {
			File backgroundFile = new File(outDir.getAbsolutePath() + "/background.png");
			Bitmap background = ThumbnailUtils.createVideoThumbnail(moviePath, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
			Utils.saveBitmapAsPng(background, backgroundFile);
		} catch (Exception e) {
			FirebaseHelper.logException(e);
		}

		return true;
	}



	@Override
	public String getResourceType() {
		return "raw";
	}

	public Uri readUri(Resources themePackageResources, String packageName) {
		try {
			int resid = readResourceId(themePackageResources, packageName);
			if (resid==0) {
				uri = null;
			} else {
				// For these two package names the URI authority is replaced, so the resource id is
				// resolved against a different package.
				if (packageName.equals("wave.keyboard.green") ||
						packageName.equals("wave.keyboard.white"))
					packageName = "live.wallpaper.widgets3d";
				uri = new Uri.Builder().scheme(ContentResolver.SCHEME_ANDROID_RESOURCE).authority(packageName).path(Integer.toString(resid)).build();
			}
			Log.d(TAG, "movieUri " + uri + " movieId " + resid);

		} catch (Resources.NotFoundException e) {
		}
		// On NotFoundException uri keeps its previous value, and that value is returned.
		return uri;
	}

}
