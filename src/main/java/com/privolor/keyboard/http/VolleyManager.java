/*
 * Wraps Volley with two request queues: a lazily built default queue for raw byte downloads, and a
 * singleton-owned queue with a 1 MB disk cache for string GETs. requestString first looks in that
 * disk cache by URL and treats entries whose server date is 60 or more minutes old as expired. On
 * a miss it sends a single-attempt GET guarded by an 8-second Timer, which reports a timeout
 * through the same error listener. The singleton, its context and both queues are static state
 * shared by every caller.
 */
package com.privolor.keyboard.http;

import android.content.Context;
import android.util.Log;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class VolleyManager {

    /**
     * Set by the constructor and read by getRequestQueue to find the cache directory.
     */
    private static Context appContext= null;
    private static VolleyManager instance;
    /**
     * Numbers string requests in order, starting at 0; each request takes the current value and
     * then increments it.
     */
    private static int requestCounter = 0;
    private RequestQueue requestQueue;
    private static RequestQueue bytesRequestQueue;

    /**
     * Built from the application context of the first caller, and then reused for every byte
     * request.
     */
    private static synchronized RequestQueue getBytesRequestQueue(Context context) {
        if (bytesRequestQueue == null) {
            bytesRequestQueue = Volley.newRequestQueue(context.getApplicationContext(), new HurlStack());
        }
        return bytesRequestQueue;
    }


    /**
     * Byte requests skip the cache check and the timeout timer; the listener receives the response
     * body unchanged.
     */
    public static void requestBytes(String url, Context context, Response.Listener<byte[]> listener,  Response.ErrorListener errorListener) {
        GiphyObjectRequest jsObjRequest = new GiphyObjectRequest(url, listener, errorListener);
        RequestQueue mRequestQueue = getBytesRequestQueue(context);
        mRequestQueue.add(jsObjRequest);
    }

    public static void requestString(String url, Context context, Response.Listener<String> callback, Response.ErrorListener errorCallback, String requestTag) {

        Log.d("VolleyManager", "doStringRequest " + url);
        // A non-empty cached body is delivered synchronously on the calling thread, and no network
        // request is made.
        String response = getCache(context, url);
        if (response != null && !response.isEmpty()){
            Log.d("VolleyManager", "doStringRequest found response in cache " + response);
            if (callback!=null) callback.onResponse(response);
            return;
        }

        // One Timer per request; both wrapping listeners cancel it, so the timeout task cannot
        // fire after a reply or error has been delivered.
        final Timer timer = new Timer();

        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("VolleyManager", "onResponse  " + response);
                if (callback!=null) callback.onResponse(response);
                timer.cancel();
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("VolleyManager", "onErrorResponse " + error);
                if (errorCallback !=null) errorCallback.onErrorResponse(error);
                timer.cancel();
            }
        };

        MyStringRequest myStringRequest = new MyStringRequest(Request.Method.GET, url, listener, errorListener, timer);
        // 1500 ms socket timeout, zero retries, backoff multiplier 1, so the request makes exactly
        // one attempt.
        myStringRequest.setRetryPolicy(new DefaultRetryPolicy(1500, 0, 1));
        myStringRequest.setSequence(requestCounter++);
        myStringRequest.setTag(requestTag);
        myStringRequest.executeWithTimeout(VolleyManager.getInstance(context).getRequestQueue(), errorListener);
    }

    /**
     * GET request whose result is the raw body; parsing the cache headers lets Volley store the
     * response in its cache.
     */
    public static class GiphyObjectRequest extends Request<byte[]> {
        private final Response.Listener listener;

        public GiphyObjectRequest(String url, Response.Listener<byte[]> listener, Response.ErrorListener errorListener) {
            super(Request.Method.GET, url, errorListener);
            this.listener = listener;
        }

        @Override
        protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
            return Response.success(
                    response.data,
                    HttpHeaderParser.parseCacheHeaders(response));
        }

        @Override
        protected void deliverResponse(byte[] response){
            listener.onResponse(response);
        }
    }

    /**
     * String request that records the HTTP status, sends fixed headers and carries the timeout
     * Timer owned by requestString.
     */
    public static class MyStringRequest extends StringRequest {
        int statusCode;
        Timer timer;

        public MyStringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, Timer timer) {
            super(method, url, listener, errorListener);
            this.timer = timer;
        }

        @Override
        protected Response parseNetworkResponse(NetworkResponse response) {
            statusCode = response.statusCode;
            return super.parseNetworkResponse(response);
        }

        /**
         * Enqueues the request, then schedules a task 8000 ms later. If the timer was not
         * cancelled first, the task reports VolleyError("time out") on the Timer's thread and
         * cancels this exact request in the queue, so Volley does not deliver a late reply.
         */
        public void executeWithTimeout(final RequestQueue queue, final Response.ErrorListener errorListener) {
            queue.add(this);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (errorListener != null) errorListener.onErrorResponse(new VolleyError("time out"));
                    this.cancel();
                    queue.cancelAll(new RequestQueue.RequestFilter() {
                        @Override
                        public boolean apply(Request<?> request) {
                            return request.equals(MyStringRequest.this);
                        }
                    });
                }
            }, 8000);
        }

        @Override
        public Map getHeaders() {
            Map params = new HashMap();
            params.put("api-version", String.valueOf(896));
            params.put("api-package", "live.wallpaper.widgets3d");
            params.put("unity-ver", String.valueOf(3));
            return params;
        }
    }

    private VolleyManager(Context context) {
        appContext = context;
        // appContext must already be assigned here, because getRequestQueue reads it.
        requestQueue = getRequestQueue();
    }

    /**
     * Only the first caller's context is kept; contexts passed on later calls are ignored.
     */
    public static synchronized VolleyManager getInstance(Context context) {
        if (instance == null) {
            instance = new VolleyManager(context);
        }
        return instance;
    }

    /**
     * Integer division truncates, e.g. 119,999 ms gives 1 minute; the result is negative when
     * time2 is earlier than time1.
     */
    public static long minutesBetween(long time1, long time2){
        return ( time2 - time1 ) / (60*1000);
    }

    /**
     * Returns "" on a miss, on expiry or on a decoding failure, and otherwise returns the cached
     * body as UTF-8. Example: an entry with a serverDate 60 minutes old gives 60, so it is
     * invalidated and "" is returned; at 59.9 minutes it gives 59 and the data is returned. A
     * serverDate of 0 makes the entry look decades old, so it expires.
     */
    public static String getCache(Context context, String cacheKey) {
        RequestQueue mRequestQueue = VolleyManager.getInstance(context).getRequestQueue();
        Cache.Entry entry = mRequestQueue.getCache().get(cacheKey);
        Calendar calendar = Calendar.getInstance();
        if(entry!=null){
            long timeInMillis = minutesBetween(entry.serverDate,calendar.getTimeInMillis());
            if(timeInMillis>=60) {
                // fullExpire is true, so the entry is marked fully expired rather than removed.
                mRequestQueue.getCache().invalidate(cacheKey, true);
                Log.d("VolleyManager", "getCache() expired " + cacheKey);
                return "";
            }
            try {
                return new String(entry.data, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Built lazily: a 1 MB disk cache in the app cache directory plus a HurlStack network, and the
     * queue is started before it is returned.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // 1 MB cap
            Cache cache = new DiskBasedCache(appContext.getApplicationContext().getCacheDir(), 1024 * 1024);
            Network network = new BasicNetwork(new HurlStack());
            requestQueue = new RequestQueue(cache, network);
            // Start the queue
            requestQueue.start();
        }
        return requestQueue;
    }

}
