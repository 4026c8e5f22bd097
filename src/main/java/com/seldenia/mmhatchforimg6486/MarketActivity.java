/*
 * Shows the app market page in a WebView, loading the URL from MainApplication.appInfo. A progress
 * dialog stays up until loading reaches 100 percent or the user cancels it, and the title-bar
 * action finishes the activity.
 */
package com.seldenia.mmhatchforimg6486;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

public class MarketActivity extends Activity {

	private WebView webView;

	private ProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.market);
		TextView title_str = (TextView) this.findViewById(R.id.title_str);
		title_str.setText("应用市场");
		View act = this.findViewById(R.id.title_act);
		act.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
		webView = ((WebView) this.findViewById(R.id.webView));
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Progress can reach 100 more than once; dismiss nulls the field after the first
				// call, so later calls do nothing.
				if (newProgress == 100) {
					dismiss();
				}
			}
		});
		this.showProgress("提示", "正在加载...");
		webView.loadUrl(MainApplication.appInfo.getMarketurl());
	}

	protected void showProgress(String title, String msg) {
		progress = ProgressDialog.show(this, title, msg, true, false);
		// Making it cancelable after show overrides the false passed to show, so Back can close
		// the dialog.
		progress.setCancelable(true);
	}

	protected void dismiss() {
		if (progress != null)
			progress.dismiss();
		progress = null;
	}
}
