/*
 * Shows a static disclaimer screen: it sets the title bar text, makes the back control close the
 * activity, and fills a bold-rendered title and a body from string resources.
 */
package com.seldenia.mmhatchforimg6486;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * @description 免责声明界面
 */
public class StatementActivty extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.statement);

		((TextView) findViewById(R.id.title_str)).setText("免责声明");

		findViewById(R.id.title_act).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatementActivty.this.finish();
			}
		});
		
		TextView txt = (TextView) findViewById(R.id.statement_title);
		// Fake bold thickens the strokes through the title's paint instead of switching to a bold
		// typeface.
		txt.getPaint().setFakeBoldText(true);
		txt.setText(R.string.statement_title);
		
		txt = (TextView) findViewById(R.id.statement_content);
		txt.setText(R.string.statement_content);

	}

}
