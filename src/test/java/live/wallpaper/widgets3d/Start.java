/*
 * Runs the app or its keyboard once under Robolectric's native graphics and dumps what appears.
 * start() picks an activity, prepares the content server or the dictionary provider for the
 * screens that read them, builds the activity and runs its looper; keyboard() drives LatinIME by
 * hand through its input method interface. Both end in the same two helpers: print walks the view
 * tree depth first to standard output, and write draws the root into a bitmap saved as PNG. The
 * activity and the service are loaded by name with Class.forName, so a wrong -Dactivity name fails
 * at run time with ClassNotFoundException.
 */
package live.wallpaper.widgets3d;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.inputmethodservice.InputMethodService;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start with Robolectric as its host (README): creates the Application that the manifest
 * names, launches the launcher activity (or -Dactivity=...), prints its view tree and writes
 * target/start.png. For Main, LanguageActivity and CallscreensCarouselActivity it first starts the
 * content server stand-in and points the app's API and CDN settings at it. Left out of the plain test run; `mvn test -Dtest=Start`
 * runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // -Dactivity takes a fully qualified class name; unset or empty falls back to the launcher
        // activity.
        String name = System.getProperty("activity");
        if (name == null || name.isEmpty()) {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
            // The first match is taken; if the package declares no launcher activity, found is
            // empty and get(0) throws IndexOutOfBoundsException.
            name = found.get(0).activityInfo.name;
        }
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        // Suffix checks, so a Main of any package matches; only these three screens get the
        // content server and the longer wait below.
        boolean content = name.endsWith(".Main") || name.endsWith(".LanguageActivity") || name.endsWith(".CallscreensCarouselActivity");
        if (content) {
            System.out.println("Content server: " + server.ContentServerSetup.start(RuntimeEnvironment.getApplication()));
        }
        if (name.endsWith(".DictionarySettingsActivity")) {
            // The dictionary pack is a separate program: its stand-in provider answers the word lists.
            Robolectric.setupContentProvider(dictionarypack.DictionaryPackProvider.class,
                    RuntimeEnvironment.getApplication().getString(R.string.authority));
        }
        // setClassName with a Context takes the application's package name as the component's
        // package, whatever package the class itself is in.
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), name);
        if (name.endsWith(".KeyboardPreviewActivity")) {
            // The preview shows the theme its caller names: the default one, of the app's own package.
            intent.putExtra("packageName", RuntimeEnvironment.getApplication().getPackageName());
        }
        @SuppressWarnings("unchecked")
        Activity activity = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name), intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Lets the content server's answers and the preview images arrive.
        for (int i = 0; content && i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(25);
        }
        System.out.println("Activity: " + name);
        // The decor view is used so the dump and the image include the whole window, not only the
        // content view.
        View root = activity.getWindow().getDecorView();
        print(root, "");
        write(root, "target/start.png");
    }

    /**
     * The keyboard's start (README): creates LatinIME through Robolectric's service controller,
     * binds it to an EditText's input connection, shows the input view, prints its view tree and
     * writes target/keyboard.png. The content server stand-in answers the panels' requests.
     */
    @Test
    public void keyboard() throws Exception {
        // A bare Activity, only there to host the EditText and the keyboard view.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        System.out.println("Content server: " + server.ContentServerSetup.start(activity));
        EditText field = new EditText(activity);
        activity.setContentView(field);
        @SuppressWarnings("unchecked")
        InputMethodService ime = Robolectric.buildService((Class<? extends InputMethodService>)
                Class.forName("com.privolor.keyboard.inputmethod.latin.LatinIME")).create().get();
        EditorInfo editorInfo = new EditorInfo();
        // startInput binds the field's input connection before the input view is created and
        // started, so the keyboard starts with a connection to the EditText.
        InputMethod im = (InputMethod) ime.onCreateInputMethodInterface();
        im.startInput(field.onCreateInputConnection(editorInfo), editorInfo);
        View input = ime.onCreateInputView();
        ime.onStartInputView(editorInfo, false);
        // Added next to the field at full width and its own height, so the view is laid out and
        // has a size when write draws it.
        activity.addContentView(input, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Input method: " + ime.getClass().getName());
        print(input, "");
        write(input, "target/keyboard.png");
    }

    private static void write(View root, String path) throws Exception {
        // Each side falls back on its own: a view not laid out has width 0 and height 0 and gives
        // a 480 by 800 image, while a 1080 by 0 view gives 1080 by 800.
        int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is resolved against the working directory, and FileOutputStream throws
        // FileNotFoundException if the target folder does not exist.
        File png = new File(path);
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath());
    }

    /**
     * One line per view, indented two spaces per depth, e.g. a hidden text view inside the root
     * prints as "  TextView #title "Hello" (gone)".
     */
    static void print(View v, String indent) {
        StringBuilder line = new StringBuilder(indent).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                // getResourceEntryName throws Resources.NotFoundException, a RuntimeException, for
                // ids that are not resources, such as ids from View.generateViewId, so the raw
                // number is printed instead.
                line.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException ignored) {
                line.append(" #").append(v.getId());
            }
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) line.append(" \"").append(((TextView) v).getText()).append('"');
        // Visibility has three values, so anything that is neither VISIBLE nor GONE is INVISIBLE.
        if (v.getVisibility() != View.VISIBLE) line.append(v.getVisibility() == View.GONE ? " (gone)" : " (invisible)");
        System.out.println(line);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i), indent + "  ");
        }
    }
}
