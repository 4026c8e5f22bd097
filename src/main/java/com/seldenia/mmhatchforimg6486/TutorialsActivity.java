/*
 * Shows four tutorial images in a TutorialsScrollView and then hands control to MainActivity.
 * Opened with the from_help extra, it hides the go button and registers no scroll listener, so the
 * images are only browsed. Otherwise the button appears on the last image, and leaving by the
 * button or by a pause opens MainActivity.
 */
package com.seldenia.mmhatchforimg6486;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.seldenia.mmhatchforimg6486.ui.view.TutorialsScrollView;
import com.seldenia.mmhatchforimg6486.util.SharedPreUtil;

public class TutorialsActivity extends BaseActivity implements TutorialsScrollView.ScrollStateListener{
	private TutorialsScrollView tutorialsScrollView;
	private ImageView tutorialsGo;
	
	private boolean mIsFromHelp = false;
	// Set once the go button has opened MainActivity, so the pause that follows does not open it again.
	private boolean mIsMainStarted = false;
	
	private int[] tutorialsImg={
			R.drawable.tutorials1,
			R.drawable.tutorials2,
			R.drawable.tutorials3,
			R.drawable.tutorials4
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tutorials);
		tutorialsScrollView=(TutorialsScrollView) findViewById(R.id.tutorials_container);
		tutorialsScrollView.addTutorials(tutorialsImg);
		tutorialsGo=(ImageView) findViewById(R.id.tutorials_go);
		
		mIsFromHelp = getIntent().getBooleanExtra("from_help", false);
		if(mIsFromHelp){
			tutorialsGo.setVisibility(View.GONE);
		}else{
			tutorialsScrollView.setOnScrollStateListener(this);	
		}
		// The tutorial is recorded as shown as soon as it is created, so it counts even if the
		// user never reaches the last image.
		SharedPreUtil.saveShowTutorials(this, true);
	}
	
	public void onClick(View v) {
		mIsMainStarted = true;
		startActivity(new Intent(TutorialsActivity.this,MainActivity.class));
		finish();
	}
	@Override
	public void onScrollState(int position) {
		// With four images, positions 0 to 2 hide the go button and position 3 shows it.
		if(position < tutorialsImg.length-1){
			tutorialsGo.setVisibility(View.GONE);
		}else{
			tutorialsGo.setVisibility(View.VISIBLE);
		}
	}
	@Override
	protected void onPause() {
		
		// From help, a pause leaves the back stack as it is and opens nothing.
		if(!mIsFromHelp && !mIsMainStarted){
			startActivity(new Intent(TutorialsActivity.this,MainActivity.class));
			finish();
		}
		super.onPause();
	}
	@Override
	protected void onDestroy(){
		super.onDestroy();
		if(tutorialsScrollView != null){
			tutorialsScrollView.clean();
		}
		
	}
}
