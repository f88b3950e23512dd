/*
 * File and asset helpers that copy, delete and read files, reporting failure as false or null
 * rather than throwing. The exception is copyFile, which can still throw while creating or closing
 * files. copyAssetDirectory and copyRecursively walk trees by calling themselves and stop at the
 * first failed entry. The read methods funnel through readStreamAsString and close their own
 * streams.
 */
package com.privolor.keyboard.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

public class IOUtils {
	
	public static boolean copyFile(File src, File dst) throws IOException {

		FileChannel inChannel = null;
		FileChannel outChannel = null;
		// Missing parent folders and the target are created first so the output stream can open;
		// an existing target is truncated and rewritten.
		if(!dst.getParentFile().exists()) {
			dst.getParentFile().mkdirs();
		}
		if(!dst.exists()) {
			dst.createNewFile();
		}
		try {
			inChannel = new FileInputStream(src).getChannel();
			outChannel = new FileOutputStream(dst).getChannel();

	    	outChannel.transferFrom(inChannel, 0, inChannel.size());
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		finally {
		    if (inChannel != null)
		        inChannel.close();
		    if (outChannel != null)
		        outChannel.close();
		}
		return true;
	}
	
	public static boolean writeStreamToFile(InputStream inputStream, File outputFile) {
		try {
			OutputStream output = new FileOutputStream(outputFile);

			byte buffer[] = new byte[1024];
			int r;
			while ((r = inputStream.read(buffer)) != -1) {
				output.write(buffer, 0, r);
			}
			// The input stream is closed here on success, so callers cannot read from it
			// afterwards.
			inputStream.close();

			output.flush();
			output.close();
			return true;

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

	}

	public static boolean copyAssetToFile(Context context, String inputFile, String outputFile) {

		AssetManager assetManager = context.getAssets();
		boolean success = false;
		try {
			InputStream inputStream = assetManager.open(inputFile);
			success = writeStreamToFile(inputStream, new File(outputFile));
			
			inputStream.close();

		}
		catch (IOException e) {
			e.printStackTrace();
		}
		
		return success;
	}
	
	public static boolean copyAssetDirectory(Context context, String sourceDir, String destDir) {
		AssetManager assetManager = context.getAssets();
		try {
			String nestedDirs[] = assetManager.list(sourceDir);
			// AssetManager.list returns no entries for a plain file, so an empty listing is copied
			// as a file; an empty asset folder is taken the same way.
			if (nestedDirs.length == 0) {//if file
			    // The asset path is appended to destDir as is, and destDir stays fixed while
			    // recursing, so copying "themes" into "/data/x" writes "themes/a.png" to
			    // "/data/x/themes/a.png".
			    if (!copyAssetToFile(context, sourceDir, destDir + "/" + sourceDir)) {
			    	return false;
			    }
			} else {//if folder
				String newDestDir = destDir + "/" + sourceDir;
			    File newDestFile = new File(newDestDir);
			    if (!newDestFile.exists()) {
			    	newDestFile.mkdir();
			    }
			    for(int i = 0; i < nestedDirs.length; i++) {
					if (!copyAssetDirectory(context, sourceDir + "/" + nestedDirs[i], destDir)) {
						return false;
					}
				}
			}
			
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	public static boolean copyRecursively(String sourcePath, String destinationPath) {
		try {
			File source = new File(sourcePath);
			// The source's own name is appended, so copyRecursively("/a/b", "/c") copies "/a/b/x"
			// to "/c/b/x"; a directory with no files creates nothing, since only copyFile makes
			// folders.
			File destination = new File(destinationPath, source.getName());
			if(source.isDirectory()) {
				for(String each : source.list()) {
					if(!copyRecursively(new File(source, each).getPath(), destination.getPath())) {
						return false;
					}
				}
			} else if (!copyFile(source, destination)) {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public static boolean deleteRecursively(File file) {
		if(!file.exists()) {
			return true;
		}
		if(file.isDirectory()) {
			// Children go first because File.delete fails on a non-empty directory; the first
			// failure stops the walk.
			for(File each : file.listFiles()) {
				if(!deleteRecursively(each)) {
					return false;
				}
			}
		}
		return file.delete();
	}

	public static String readAssetAsString(Context context, String fileName) {
		String string = null;
		AssetManager assetManager = context.getAssets();
		try {
			InputStream inputStream = assetManager.open(fileName);
			string = readStreamAsString(inputStream);
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return string;
	}

	public static String readFileAsString(File file) {
		if(!file.exists()) {
			return null;
		}
		String string = null;
		try {
			InputStream inputStream = new FileInputStream(file);
			string = readStreamAsString(inputStream);
			inputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return string;
	}

	public static String readStreamAsString(InputStream stream) {
		StringBuilder result = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(stream));

		try {
			String line;
			while ((line = reader.readLine()) != null) {
				// Lines are rejoined with '\n' and the result trimmed, so "a\r\nb\n" becomes
				// "a\nb"; the reader uses the default charset.
				result.append(line).append('\n');
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		return result.toString().trim();
	}
	
}
