/*
 * Shows a search box with clear and back buttons, and launches a web search when a SendIntent
 * event arrives on the bus. The EditText is held in the static searchEdit so it can be reached
 * without this instance. initViews fills it and posts it inside a LatinIME.EditTextEvent.
 * onDetachedFromWindow clears its text, resets the keyboard state and sets it back to null. The
 * layout is subscribed to the bus only between attach and detach, which is when openSearch can
 * rely on searchEdit being set.
 */
package com.privolor.keyboard.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.otto.Subscribe;
import com.privolor.keyboard.inputmethod.latin.LatinIME;
import com.privolor.keyboard.theme.GlobalEventBus;
import com.privolor.keyboard.theme.utils.FirebaseHelper;

import live.wallpaper.widgets3d.R;

public class WebSearchLayout extends RelativeLayout implements View.OnClickListener {

	public static EditText searchEdit;

	ImageView backButton, closeButton;
	Context context;
	
	public WebSearchLayout(Context context) {
		super(context);
		this.context = context;
		setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		inflate(context, R.layout.web_search, this);

		initViews();
	}

	@Override
	public void onClick(View v) {
		
	}

	private void initViews() {
		searchEdit = findViewById(R.id.editSearch);

		String search = getResources().getString(R.string.qob_type_to_search);
		// The small and i tags make the hint render smaller and in italics once parsed by
		// Html.fromHtml.
		String html = "<small><i>"+search+"</i></small>";
		searchEdit.setHint(Html.fromHtml(html));

		searchEdit.setVisibility(VISIBLE);
		searchEdit.requestFocus();
		closeButton = findViewById(R.id.btnClose);
		backButton = findViewById(R.id.btnBack);

		GlobalEventBus.getBus().post(new LatinIME.EditTextEvent(searchEdit));
		setupListeners();
	}

	private void setupListeners() {
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				// The clear button is visible only while the box holds text.
				if(arg0.length() > 0) {
					closeButton.setVisibility(VISIBLE);
				} else {
					closeButton.setVisibility(INVISIBLE);
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {	}
			
			@Override
			public void afterTextChanged(Editable s) {	}
		});
		
		closeButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Text and keyboard state are reset only when there is something to clear; the
				// button is hidden either way.
				if(searchEdit.getText().toString().length() > 0) {
					searchEdit.getText().clear();
					LatinIME.instance.resetInputState();
					LatinIME.instance.refreshKeyboard();
				}
				closeButton.setVisibility(INVISIBLE);				
			}
		});
		
		backButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GlobalEventBus.getBus().post(new QuickAppsLayout.QuickOptionsSelected(4));
			}
		});
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		initViews();
		GlobalEventBus.register(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Unregistering before searchEdit is nulled stops openSearch events from reaching a
		// cleared field.
		GlobalEventBus.unregister(this);
		if(searchEdit!= null) {
			searchEdit.getText().clear();
			LatinIME.instance.resetInputState();
			LatinIME.instance.refreshKeyboard();
			searchEdit = null;
		}
	}

	@Subscribe
	public void openSearch(SendIntent send) {
		// An empty query or a hidden layout ignores the event.
		if (searchEdit.getText().toString().length() > 0 && getVisibility() == VISIBLE) {
			LatinIME.instance.resetInputState();
			LatinIME.instance.refreshKeyboard();
			try {
				Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
				String query = searchEdit.getText().toString();
				// FLAG_ACTIVITY_NEW_TASK is needed because the stored context need not be an
				// Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(android.app.SearchManager.QUERY, query);

				context.startActivity(intent);
			} catch (Exception e) {
				// Any failure to launch, such as no app handling ACTION_WEB_SEARCH, goes to
				// FirebaseHelper.logException instead of propagating.
				FirebaseHelper.logException(e);
			}
		}
	}

	/**
	 * Carries no data; only its type matters for dispatch to openSearch.
	 */
	public static class SendIntent {

	}
}
