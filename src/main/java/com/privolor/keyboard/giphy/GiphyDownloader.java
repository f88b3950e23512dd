/*
 * Fetches trending or searched GIFs and stickers from a JSON web API and hands the parsed list to
 * a GiphyResponse callback. Each load or search method builds a URL from apiUrl with a fixed
 * result limit and calls request. Both of request's listeners end in onResult, so a failed request
 * and a failed parse both reach the callback as null rather than as an exception.
 */
package com.privolor.keyboard.giphy;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.privolor.keyboard.http.VolleyManager;
import com.privolor.keyboard.theme.supercolor.callscreen.MultiprocessPreferences;
import com.privolor.keyboard.theme.utils.FirebaseHelper;

import java.util.ArrayList;
import java.util.List;

public class GiphyDownloader {
	Context context;
	GiphyResponse callback;

	Gson gson= new Gson();
	/**
	 * Result count appended to every URL as the limit parameter.
	 */
	int limit=35;
	/** The GIF API's base URL: a setting of the multiprocess store, so a run can point it at another host. */
	String apiUrl;

	public GiphyDownloader (Context context, GiphyResponse callback)
	{
		this.context=context;
		this.callback=callback;
		this.apiUrl=MultiprocessPreferences.getDefaultSharedPreferences(context).getString("pref_key_giphy_api", "https://api.giphy.com/");
	}


	private void request(String url)
	{
		 VolleyManager.requestString(url, context, new Response.Listener<String>() {
			 @Override
			 public void onResponse(final String results) {

				 onResult(results);

			 	}}, new Response.ErrorListener() {
			 @Override public void onErrorResponse(final VolleyError error) {
			 		// Failures reach onResult as the text "error", which it maps to a null
			 		// callback.
			 		onResult("error");
			 }},"");
	}

	interface GiphyResponse {
		void onResults(List<GiphyModel.GifElement> results);
	}

	public void loadTrendingGifs() {
		String url=apiUrl+"v1/gifs/trending?&limit="+limit;
		request(url);
	}

	public void loadTrendingStickers() {
		String url=apiUrl+"v1/stickers/trending?&limit="+limit;
		request(url);
	}


	public List<GiphyModel.GifElement> parseResponse(String response)
	{
		// Returns null instead of throwing: a parse failure, or an empty body (Gson then yields
		// null and getData throws), is caught and logged, and onResult passes that null on to the
		// callback.
		List<GiphyModel.GifElement> list=null;
		try {
			GiphyModel model = gson.fromJson(response, GiphyModel.class);
			list = model.getData();
		}catch(Exception w)
		{
			FirebaseHelper.logException(w);
		}
		return list;
	}

	public void searchGifs(String word)
	{
		List<GiphyModel.GifElement> list=new ArrayList<>();
		// The word enters the query string as given, with no URL encoding done here.
		String url=apiUrl+"v1/gifs/search?q="+word+"&&limit="+limit;
		request(url);
	}

	public void searchStickers(String word)
	{
		String url=apiUrl+"v1/stickers/search?q="+word+"&&limit="+limit;
		request(url);
	}

	protected void onResult(String result) {

		if (result.equals("error")) {
			callback.onResults(null);
		} else {
			try {
				List<GiphyModel.GifElement> list = parseResponse(result);
				callback.onResults(list);
			} catch (Exception e) {
				FirebaseHelper.logException(e);
			}
		}
	}




}
