/*
 * Stamps a user's text onto an image or an animated GIF and hands the result to the keyboard
 * service as a content URI. startDownload runs on a new thread: it saves a remote file into the
 * app's files directory, decodes it as a GIF, redraws every frame with the text, and re-encodes
 * the frames into a temporary GIF that is shared through FileProvider. startAddTextToImage does a
 * similar job for a still image: it loads the image with Picasso on a new thread, sizes it to
 * 680x340 and draws the text, and addTextToBitmap does the same for a bitmap already in memory, on
 * the caller's thread. Both still-image paths insert the result into MediaStore. Successful paths
 * end in deliverResult, and the caught-error branches switch off the view's loading indicator.
 */
package com.privolor.keyboard.ui.boomtext;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.squareup.picasso.Picasso;
import com.privolor.keyboard.inputmethod.latin.LatinIME;
import com.waynejo.androidndkgif.GifDecoder;
import com.waynejo.androidndkgif.GifEncoder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class SendProcessing {
    private String logTag = "SendProcessing";
    private Uri contentUri;

    private String defaultText = "";
    private Context context;
    private BoomMainView boomView;

    SendProcessing(Context context, BoomMainView boomView) {
        this.context = context;
        this.boomView = boomView;
    }

    /**
     * Returns a mutable copy of the bitmap with the text drawn as a centered, wrapped block, or
     * null if any step throws. For example, at density 2.0 the text size is 64 px, and on a
     * 680-wide bitmap the layout is 630 px wide, shifted 25 px right, leaving a 25 px margin on
     * each side.
     */
    private Bitmap drawTextOnBitmap(Bitmap bitmap, String text, Typeface tf) {

        try {
            Resources resources = context.getResources();
            float scale = resources.getDisplayMetrics().density;
            Bitmap.Config bitmapConfig = bitmap.getConfig();
            // Bitmap.getConfig can return null when the format has no public config, so ARGB_8888
            // is used as the fallback to keep the copy from failing.
            if (bitmapConfig == null) {
                bitmapConfig = Bitmap.Config.ARGB_8888;
            }

            Bitmap extendedBitmap;

            // The copy is mutable because a Canvas can only draw into a mutable bitmap, and the
            // caller's bitmap is left unchanged.
            extendedBitmap = bitmap.copy(bitmapConfig, true);

            Canvas canvas = new Canvas(extendedBitmap);


            TextPaint paint = new TextPaint();
            paint.setTypeface(tf);
            // The leading CC byte is the alpha, so the text is white at about 80% opacity.
            paint.setColor(Color.parseColor("#CCFFFFFF"));
            int textSize = ((int) (32 * scale));
            paint.setTextSize(textSize);


            // The 50 px subtracted from the width matches the 25 px translate below, so the
            // wrapped text stays inside equal side margins.
            StaticLayout layout = new StaticLayout(text, paint, canvas.getWidth() - 50, Layout.Alignment.ALIGN_CENTER,
                    1.0f, 0, false);


            // The save and restore keep the translate from affecting anything drawn on this canvas
            // afterwards.
            canvas.save();
            Rect textBounds = new Rect();
            canvas.getClipBounds(textBounds);

            // Center the text block vertically within the clip bounds
            float y = textBounds.centerY() - (layout.getHeight() / 2f);

            canvas.translate(25, y);

            layout.draw(canvas);
            canvas.restore();

            return extendedBitmap;
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Streams the URL into a file whose name is "hitext" plus everything from the URL's last '.',
     * so ".../anim.gif" becomes hitext.gif, and then passes that file to processGif. Only an
     * IOException is caught here, and both streams are closed in finally, after processing has
     * finished.
     */
    private void downloadToFile(String imageUrl, String str) {
        InputStream is = null;
        BufferedOutputStream output = null;
        try {
            String filename = "hitext" + imageUrl.substring(imageUrl.lastIndexOf('.'), imageUrl.length());
            Log.d(logTag, "filename " + filename);
            URL url = new URL(imageUrl);
            is = new BufferedInputStream(FirebasePerfUrlConnection.openStream(url));
            File directory = context.getFilesDir();
            if (!directory.exists()) {
                directory.mkdirs();
            }
            File output_file = new File(directory, filename);
            // An older download with the same name is removed, so each run starts from an empty
            // file.
            if (output_file.exists()) {
                output_file.delete();
            }

            output_file.createNewFile();
            output = new BufferedOutputStream(new FileOutputStream(output_file));
            byte[] data = new byte[1024];
            int count = 0;
            // Bytes are copied in 1 KB chunks until read returns -1 at the end of the stream.
            while ((count = is.read(data)) != -1) {
                output.write(data, 0, count);
            }
            // The flush is needed because the output stream stays open until finally; it makes
            // sure every buffered byte is in the file before the decoder reads it.
            output.flush();
            Uri fileUri = Uri.fromFile(output_file);
            Log.d(logTag, "fileUri  " + fileUri);
            // The decoder reads uri.getPath(): the file just written.
            processGif(fileUri, str);

        } catch (IOException e) {
            Log.d(logTag, "UNABLE TO WRITE FILE" + e.getMessage());
            boomView.setLoadingOn(false);
        } finally {
            try {
                if (is != null) is.close();
            } catch (IOException ioe) {
            }
            try {
                if (output != null) output.close();
            } catch (IOException ioe) {
            }
        }

    }

    /**
     * This runs on a background thread because Picasso's synchronous get() does network and decode
     * work and refuses to run on the main thread. Any failure, including a failed download, is
     * logged and turns the loading indicator off.
     */
    private void addTextToImage(String link, Context context, String text) {

        try {
            Bitmap bitmap = drawTextOnBitmap(Picasso.get().load(link).
                            resize(680, 340).
                            get(),
                    text, Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Bold.ttf"));
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            // insertImage adds the bitmap to the shared image store and returns the new entry's
            // URI as a string, which is parsed back into a Uri.
            Uri publicUri = Uri.parse(MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "Title", null));

            deliverResult(publicUri);
        } catch (Exception e) {
            Log.e(logTag, "addTextToImage", e);
            boomView.setLoadingOn(false);
        }

    }

    /**
     * Re-encodes every decoded frame into tmpr.gif in the files directory at 680x340, which
     * replaces the previous output, and then shares that file through FileProvider. If the file or
     * the encoder cannot be set up, the method turns loading off and returns before any frame is
     * encoded.
     */
    private void addTextToGif(GifDecoder gifDecoder, String text) {


        Typeface boldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Bold.ttf");

        GifEncoder gifEncoder = new GifEncoder();

        File directory = context.getFilesDir();
        final File outputFile = new File(directory, "tmpr.gif");
        if (outputFile.exists()) {
            outputFile.delete();
        }
        try {
            outputFile.createNewFile();
            gifEncoder.init(680, 340, outputFile.getPath(), GifEncoder.EncodingType.ENCODING_TYPE_SIMPLE_FAST);
        } catch (Exception e) {
            Log.d(logTag, "Error creating file");
            boomView.setLoadingOn(false);
            return;
        }

        for (int j = 0; j < gifDecoder.frameNum(); ++j) {

            Bitmap bmp = gifDecoder.frame(j);
            bmp = drawTextOnBitmap(bmp, text, boldTypeface);
            // Each frame is encoded with a delay of 0.
            gifEncoder.encodeFrame(bmp, 0/*delay*/);
        }


        gifEncoder.close();

        // This is the only place the contentUri field is assigned.
        contentUri = FileProvider.getUriForFile(context, "live.wallpaper.widgets3d.fileprovider", outputFile);

        deliverResult(contentUri);

    }

    /**
     * The loading indicator is turned off before the URI is handed to the static LatinIME
     * instance.
     */
    private void deliverResult(Uri uri) {
        boomView.setLoadingOn(false);
        LatinIME.instance.sendContentUri(uri);
    }

    private void processGif(Uri uri, String text) {
        try {

            GifDecoder gifDecoder = new GifDecoder();
            // load returns false when the file cannot be decoded; in that case processing stops
            // and the indicator is reset.
            if (!gifDecoder.load(uri.getPath())) {
                Log.w(logTag, "startProcessing - error loading gif");
                boomView.setLoadingOn(false);
                return;
            }
            addTextToGif(gifDecoder, text);
        } catch (Exception e) {
            Log.e(logTag, "startProcessing", e);
            boomView.setLoadingOn(false);
        }
    }

    void startDownload(final String imageUrl, final String text) {
        // Each call starts a new thread, so the download and the GIF work stay off the caller's
        // thread.
        new Thread(() -> downloadToFile(imageUrl, text)).start();
    }

    void startAddTextToImage(final String text, final String link, final Context context) {
        new Thread(() -> addTextToImage(link, context, text)).start();
    }

    void addTextToBitmap(Bitmap bmp, String text) {
        // The bitmap is scaled to the same 680x340 size as the other paths, with filtering off.
        Bitmap bitmap = Bitmap.createScaledBitmap(bmp, 680, 340, false);
        Typeface boldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Bold.ttf");
        // Unlike the other entry points, there is no try/catch here, so any exception reaches the
        // caller and the loading indicator is not reset.
        bmp = drawTextOnBitmap(bitmap, text, boldTypeface);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        Uri publicUri = Uri.parse(MediaStore.Images.Media.insertImage(context.getContentResolver(), bmp, "Title", null));

        deliverResult(publicUri);
    }
}
