/*
 * Static helpers for an Android app: turning a Bundle or Intent into readable text, totalling an
 * animation's frame durations, copying a stream into a file, deleting a file tree, starting Main
 * in a fresh task, turning a Drawable into a Bitmap capped at a requested size and saving it
 * compressed, and reading the advertising ID. The methods keep no shared state. intentToString
 * builds on bundleToString, drawableToBitmap uses scaleBitmap, and the PNG and JPEG savers pass
 * through to saveBitmap. Several methods report failure through a returned false, null or
 * exception object rather than by throwing.
 */
package com.privolor.keyboard.theme.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.util.Pair;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.privolor.keyboard.theme.supercolor.Main;
import com.privolor.keyboard.theme.supercolor.WaveApp;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collection;

public class Utils {
	
	public static String bundleToString(Bundle b) {
	    StringBuilder sb = new StringBuilder("Bundle[");

	    if (b == null) {
	      sb.append("null");
	    } else {
	      boolean first = true;

	      for (String key : b.keySet()) {
	        if (!first) {
	          sb.append(", ");
	        }

	        sb.append(key).append('=');

	        // Arrays are printed element by element, since an array's own toString shows only type
	        // and hash; an int[] {1, 2} under key "ids" prints as "ids=[1, 2]". Nested Bundles
	        // recurse, so nesting depth is unbounded.
	        Object value = b.get(key);
	        if (value instanceof int[]) {
	          sb.append(Arrays.toString((int[]) value));
	        } else if (value instanceof byte[]) {
	          sb.append(Arrays.toString((byte[]) value));
	        } else if (value instanceof boolean[]) {
	          sb.append(Arrays.toString((boolean[]) value));
	        } else if (value instanceof short[]) {
	          sb.append(Arrays.toString((short[]) value));
	        } else if (value instanceof long[]) {
	          sb.append(Arrays.toString((long[]) value));
	        } else if (value instanceof float[]) {
	          sb.append(Arrays.toString((float[]) value));
	        } else if (value instanceof double[]) {
	          sb.append(Arrays.toString((double[]) value));
	        } else if (value instanceof String[]) {
	          sb.append(Arrays.toString((String[]) value));
	        } else if (value instanceof CharSequence[]) {
	          sb.append(Arrays.toString((CharSequence[]) value));
	        } else if (value instanceof Parcelable[]) {
	          sb.append(Arrays.toString((Parcelable[]) value));
	        } else if (value instanceof Bundle) {
	          sb.append(bundleToString((Bundle) value));
	        } else {
	          sb.append(value);
	        }

	        first = false;
	      }
	    }

	    sb.append("]");
	    return sb.toString();
	  }

	  public static int getAnimationDuration(AnimationDrawable animationDrawable) {
		  int res = 0;
		  for (int i=0; i<animationDrawable.getNumberOfFrames(); i++) {
			  res += animationDrawable.getDuration(i);
		  }
		  return res;
	  }
	  
	  /**
	   * Returns null on success, or the exception that stopped the copy; on success both streams
	   * are closed, including the caller's source.
	   */
	  public static Exception copyStreamToFile(InputStream src, File dstFile) {
		  OutputStream out;
	      try {
			  out = new FileOutputStream(dstFile);
		  } catch (Exception e) {
			  return e;
		  }
	      
	      byte[] buf = new byte[1024];
	      int len;

	      try {
	    	  // Copies in 1024-byte chunks and stops as soon as read returns zero or less.
	    	  while((len = src.read(buf)) > 0) {
	    		  out.write(buf, 0, len);
	    	  }
	    	  src.close();
	    	  out.close();
	      } catch (Exception e) {
	    	  return e;
	      }
	      return null;
	  }
	  
	  /**
	   * Children go first so the directory is empty by the time it is deleted; the result reflects
	   * only this top-level delete, not failures among the children.
	   */
	  public static boolean deleteRecursively(File file) {
	    if (file.isDirectory()) {
	      for (File f : file.listFiles())
	        deleteRecursively(f);
	    }
	    return file.delete();
	  }

	public static void launchMainActivity(Context context) {
		Intent i = new Intent(context, Main.class);
		// NEW_TASK lets a non-Activity context start the activity; CLEAR_TASK clears the task
		// first, leaving Main alone in it.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(i);	
	}
  
  /**
   * resolution holds Integer (maxWidth, maxHeight); if either side is larger, the bitmap is scaled
   * to exactly those sizes without keeping the aspect ratio, so 200x100 with (100, 100) becomes
   * 100x100.
   */
  private static Bitmap scaleBitmap(Bitmap source, Pair resolution)
  {	 
    	if (resolution != null && (source.getWidth() > (Integer)resolution.first || source.getHeight() > (Integer)resolution.second)) {
    		Bitmap scaledBmp = Bitmap.createScaledBitmap(source, (Integer)resolution.first, (Integer)resolution.second, false);
    		return scaledBmp;
    	}
    	else return source;
  }
  
  /**
   * Returns null if an exception is thrown before a bitmap is allocated; a later failure returns
   * the partly drawn bitmap.
   */
  public static Bitmap drawableToBitmap(Drawable drawable, Pair resolution) {
	      Bitmap bitmap = null;
	      try {
		      if (drawable instanceof BitmapDrawable) {
		          BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
		          if(bitmapDrawable.getBitmap() != null) {
		              return scaleBitmap(bitmapDrawable.getBitmap(), resolution);
		          }
		      }
		      
		      int rw = 0;
		      int rh = 0;
		      // A drawable with no intrinsic size gets a fixed 54x83 bitmap, and resolution is not
		      // applied to it.
		      if(drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
		        	rh = 83;
		          	rw = 54;
		          bitmap = Bitmap.createBitmap(rw, rh, Bitmap.Config.ARGB_8888);
		      } else {
		    	  rw = drawable.getIntrinsicWidth();
		          rh = drawable.getIntrinsicHeight();
		    	  // Same capping rule as scaleBitmap: 300x50 with (100, 100) becomes 100x100.
		    	  if (resolution != null && (rw > (Integer)resolution.first || rh > (Integer)resolution.second)) {
		    		  rw = (Integer)resolution.first;
		    		  rh = (Integer)resolution.second;    	  
		    	  }
		          bitmap = Bitmap.createBitmap(rw, rh, Bitmap.Config.ARGB_8888);
		      }
		
		      Canvas canvas = new Canvas(bitmap);
		      // Bounds match the canvas, so the drawable is stretched to fill the whole bitmap.
		      drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		      drawable.draw(canvas);
	      }
	      catch (Exception e) {
	      }
	      return bitmap;
  }

    public static boolean saveBitmapAsPng(Bitmap bmp, File file) {
        return saveBitmap(bmp, file, Bitmap.CompressFormat.PNG, 100);
    }

    public static boolean saveBitmapAsJpeg(Bitmap bmp, File file)
    {
      return saveBitmap(bmp, file, Bitmap.CompressFormat.JPEG, 75);
    }
	  
  /**
   * Overwrites the file; quality is on the 0 to 100 scale of Bitmap.compress, and the PNG format
   * ignores it.
   */
  public static boolean saveBitmap(Bitmap bmp, File file, Bitmap.CompressFormat fmt, int quality) {
    OutputStream os;
    try
    {
      os = new BufferedOutputStream(new FileOutputStream(file));
      bmp.compress(fmt, quality, os);
      os.close();
    }
    catch (IOException e)
    {
      Log.e("Utils", "failed to save frame", e);
      return false;
    }
    return true;
  }

  /**
   * The Play services lookup blocks and throws on the main thread; any failure is caught here and
   * yields null.
   */
  public static String getAdvertisingId() {
	  AdvertisingIdClient.Info adInfo = null;
		try {
			adInfo = AdvertisingIdClient.getAdvertisingIdInfo(WaveApp.getAppContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (adInfo != null) {
			return adInfo.getId();
		}
		return null;
  }

  /**
   * Returns null for a null intent, otherwise the intent's own text followed by its extras.
   */
  public static String intentToString(final Intent i) {
    if (i == null) return null;
    return i.toString() + ' ' + bundleToString(i.getExtras());
  }

  /**
   * A null collection counts as empty.
   */
  public static boolean isCollectionEmpty(final Collection collection) {
    return collection == null || collection.isEmpty();
  }

}
