/*
 * Tests the keyboard languages screen against HTTP servers. The first test uses
 * ContentServerSetup, waits for three packs in sorted order, taps one, and compares the saved file
 * byte for byte with the served stub. The other two set the endpoint preference to a local
 * HttpServer whose checksum never matches, or to a port with nothing listening, to cover the
 * failed download and the empty list. Every wait goes through waitFor, which idles the main looper
 * and sleeps until a view condition holds.
 */
package com.privolor.keyboard.theme.supercolor.language;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.privolor.keyboard.theme.supercolor.callscreen.MultiprocessPreferences;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.function.BooleanSupplier;

import live.wallpaper.widgets3d.R;
import server.ContentServerSetup;

/**
 * The keyboard languages screen: LanguageActivity lists the language server's packs
 * (LanguagesHelper through the S3 stand-in of the content server) and a tap downloads one into the
 * folder LanguageResourceProvider reads, checked against the manifest's MD5.
 */
@RunWith(RobolectricTestRunner.class)
public class LanguageActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void listsTheServersLanguagesAndATapDownloadsTheNewestPack() throws Exception {
        ContentServerSetup.start(context);
        LanguageActivity activity = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.language_list);
        TextView status = activity.findViewById(R.id.language_status);
        // The list fills from a background fetch, so the count is polled instead of read once.
        waitFor(() -> list.getCount() == 3);
        assertTrue(String.valueOf(list.getItemAtPosition(0)).startsWith("de-DE"));
        assertTrue(String.valueOf(list.getItemAtPosition(1)).startsWith("en-US"));
        assertTrue(String.valueOf(list.getItemAtPosition(2)).startsWith("fr-FR"));

        tap(list, 1);
        // The status line is the only outward sign that the download and checksum check have
        // finished.
        waitFor(() -> status.getText().toString().equals("en-US downloaded"));
        File pack = resourceFile("en-US");
        // The stub path is relative to the test's working directory; the saved file must equal it
        // exactly.
        assertArrayEquals(Files.readAllBytes(new File("stubs/content/s3/languages/v2/dictionary/en-US/1.1.0/resourceArchive-en-US.jet").toPath()),
                Files.readAllBytes(pack.toPath()));
        // A successful download must leave no temporary file next to the pack.
        assertFalse(new File(pack.getParentFile(), "temp_resourceArchive-en-US.jet").exists());
    }

    @Test
    public void aPackFailingItsChecksumIsRemovedAndReportedAsFailed() throws Exception {
        // The served body differs from "the pack", whose MD5 becomes the manifest checksum, so the
        // check always fails.
        byte[] served = "corrupted pack".getBytes(StandardCharsets.UTF_8);
        StringBuilder checksum = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest("the pack".getBytes(StandardCharsets.UTF_8))) {
            // Each digest byte becomes two lowercase hex digits, giving the 32-character form
            // placed in the manifest.
            checksum.append(String.format("%02x", b));
        }
        // A manifest holding a single it-IT dictionary at v2/it.jet, which is why the list below
        // waits for one row.
        String manifest = "{\"schema_version\":2,\"last_modified\":1,\"channels\":[\"release\"],\"resources\":[{"
                + "\"urn\":\"dictionary:it-IT:1.0.0\",\"path\":\"v2/it.jet\",\"type\":\"dictionary\",\"language\":\"it-IT\","
                + "\"version\":[1,0,0],\"version_name\":\"1.0.0\",\"size\":8,\"last_modified\":1,\"checksum\":\"" + checksum + "\"}]}";
        // Port 0 on the loopback address makes the system pick a free port, read back on the line
        // that builds the endpoint.
        HttpServer bucket = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        bucket.createContext("/languages/v2/manifest.json", exchange -> send(exchange, manifest.getBytes(StandardCharsets.UTF_8)));
        bucket.createContext("/languages/v2/it.jet", exchange -> send(exchange, served));
        bucket.start();
        try {
            // The endpoint has to be stored before the activity is built, since the fetch starts
            // during setup.
            setEndpoint("http://localhost:" + bucket.getAddress().getPort() + "/");
            LanguageActivity activity = Robolectric.buildActivity(LanguageActivity.class).setup().get();
            ListView list = activity.findViewById(R.id.language_list);
            TextView status = activity.findViewById(R.id.language_status);
            waitFor(() -> list.getCount() == 1);

            tap(list, 0);
            waitFor(() -> status.getText().toString().equals("Download of it-IT failed"));
            File pack = resourceFile("it-IT");
            assertFalse(pack.exists());
            // A failed check must delete both the final file and its temporary file.
            assertFalse(new File(pack.getParentFile(), "temp_resourceArchive-it-IT.jet").exists());
        } finally {
            // In finally so that the server is stopped even when an assertion fails.
            bucket.stop(0);
        }
    }

    @Test
    public void anUnreachableManifestGivesAnEmptyList() throws Exception {
        int port;
        // Binds a free port and closes it at once, so connections to that port are refused and the
        // manifest cannot be fetched.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = closed.getLocalPort();
        }
        setEndpoint("http://localhost:" + port + "/");
        LanguageActivity activity = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        TextView status = activity.findViewById(R.id.language_status);
        waitFor(() -> status.getText().toString().equals("No languages available"));
        assertEquals(0, ((ListView) activity.findViewById(R.id.language_list)).getCount());
    }

    private void setEndpoint(String url) {
        // commit rather than apply, so the value is written before the next line reads it.
        MultiprocessPreferences.getDefaultSharedPreferences(context).edit().putString("pref_key_s3_endpoint", url).commit();
    }

    private File resourceFile(String language) {
        return new File(new File(context.getFilesDir(), "Resources"), "resourceArchive-" + language + ".jet");
    }

    private static void tap(ListView list, int position) {
        // Passes a freshly bound row view, the position and its id, the same arguments a real tap
        // would give the item listener.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
    }

    private static void send(com.sun.net.httpserver.HttpExchange exchange, byte[] body) throws java.io.IOException {
        // The exact body length is sent as the content length, so the client reads the whole body
        // and no more.
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Up to 500 rounds of idling and a 20 ms sleep, about ten seconds, then one last check so a
     * timeout fails with "timed out".
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
