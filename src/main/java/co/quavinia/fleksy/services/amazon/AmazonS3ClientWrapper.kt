/*
 * Builds the object URL from the current endpoint setting and returns the open response stream
 * with its length; an answer other than 200 closes the connection and throws.
 */
package co.quavinia.fleksy.services.amazon

import android.content.Context
import com.privolor.keyboard.theme.supercolor.callscreen.MultiprocessPreferences
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * Reads the objects of an S3 bucket over plain HTTP, path-style: <endpoint><bucket>/<key>. The
 * endpoint is the setting "pref_key_s3_endpoint" (MultiprocessPreferences), so a run can point it
 * at another host; by default it is Amazon's.
 */
class AmazonS3ClientWrapper(private val context: Context) {

    /**
     * Read from preferences on every access, so a changed setting applies to the next getObject. A
     * trailing slash is added when missing, so the bucket name always follows a slash.
     */
    private val endpoint: String
        get() = MultiprocessPreferences.getDefaultSharedPreferences(context)
            .getString(ENDPOINT_KEY, DEFAULT_ENDPOINT)
            .orEmpty()
            .let { if (it.endsWith("/")) it else "$it/" }

    /**
     * Opens the object's content; the caller closes the connection's stream. Gives the stream with
     * the object's length (-1 when the server does not say), or throws IOException for an answer
     * other than 200.
     */
    @Throws(IOException::class)
    fun getObject(bucket: String, key: String): Pair<InputStream, Long> {
        val connection = URL("$endpoint$bucket/$key").openConnection() as HttpURLConnection
        // Reading responseCode sends the request, so every answer other than 200, such as 403 or
        // 404, becomes an IOException.
        val code = connection.responseCode
        if (code != HttpURLConnection.HTTP_OK) {
            connection.disconnect()
            throw IOException("S3 object $bucket/$key: HTTP $code")
        }
        return connection.inputStream to connection.contentLengthLong
    }

    companion object {
        const val ENDPOINT_KEY = "pref_key_s3_endpoint"
        private const val DEFAULT_ENDPOINT = "https://s3.amazonaws.com/"
    }
}
