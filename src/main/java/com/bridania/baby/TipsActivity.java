package com.bridania.baby;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.bridania.baby.trial.R;

import unnamed.AppSetup;
import unnamed.TipsWebViewClient;
import unnamed.WebViewSetup;

/**
 * Shows an HTML tips page in a web view. The "title" and "html" extras
 * replace the default title and page; the "hideNext" extra hides the bottom
 * layout with the Next button, which otherwise opens {@link Main4}.
 */
public class TipsActivity extends MyActivity implements View.OnClickListener {
	/** The web view showing tips */
	private WebView webView;
	/** The Next button */
	private Button nextButton;

	@Override
	public void onCreate(Bundle savedState) {
		super.setupBase(savedState, false);
		Bundle extras = getIntent().getExtras();
		int titleResourceId = R.string.tips_title;
		int htmlResourceId = R.raw.tips;
		boolean hideNextButton = false;
		if (extras != null) {
			// The "title" and "html" extras are resource ids read with getInt.
			if (extras.containsKey("title"))
				titleResourceId = extras.getInt("title");
			if (extras.containsKey("html"))
				htmlResourceId = extras.getInt("html");
			// Only the key's presence counts; its value is ignored.
			if (extras.containsKey("hideNext"))
				hideNextButton = true;
		}
		setContentView(R.layout.tips);
		webView = (WebView) findViewById(R.id.webview);

		TextView title = (TextView) findViewById(R.id.title_big);
		title.setText(titleResourceId);
		WebSettings settings = webView.getSettings();
		settings.setSavePassword(false);
		settings.setSaveFormData(false);
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(false);
		WebViewSetup.apply(webView);

		webView.setWebViewClient(new TipsWebViewClient());
		// The page is the raw resource text, loaded as HTML.
		webView.loadData(AppSetup.readRawResource(getResources(),
				htmlResourceId), "text/html",
				"UTF-8");
		nextButton = (Button) findViewById(R.id.nextButton);
		if (hideNextButton) {
			findViewById(R.id.bottomLayout).setVisibility(
					View.GONE);
		} else {
			nextButton.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == nextButton) {
			Intent intent = new Intent(this, Main4.class);
			startActivity(intent);
			// Finished so that Back from Main4 does not return to the tips.
			finish();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
