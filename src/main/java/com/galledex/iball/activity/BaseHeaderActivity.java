/*
 * Base for screens with a three-part header. onCreate binds the left, title and right text views
 * and then creates the loading dialog. Clicks on the left or right view go through one shared
 * listener to two hooks that subclasses can override: the left hook finishes the activity by
 * default, and the right hook does nothing. The header ids must already be in the view hierarchy
 * when this onCreate runs, because the listeners are set on the views found there right away.
 */
package com.galledex.iball.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galledex.iball.R;
import com.galledex.iball.view.LoadingDialog;

public abstract class BaseHeaderActivity extends BaseActivity {
	protected TextView headerLeft;
	protected TextView headerTitle;
	protected TextView headerRight;
	/**
	 * One listener instance serves both clickable header views.
	 */
	private HeaderClickListener clickListener = new HeaderClickListener();
	
	protected LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bindHeader();
		initLoadingDialog();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialog is created in onCreate, so it exists here whenever onCreate completed.
		loadingDialog.dismiss();
	}
	
	private void initLoadingDialog() {
		loadingDialog = new LoadingDialog(this, R.layout.dialog_loading,
				0, R.style.custom_loading_dialog);
	}
	
	private void bindHeader(){
		headerLeft = (TextView) findViewById(R.id.tv_header_left);
		headerLeft.setOnClickListener(clickListener);
		headerTitle = (TextView) findViewById(R.id.tv_header_content);
		headerRight = (TextView) findViewById(R.id.tv_header_right);
		headerRight.setOnClickListener(clickListener);
	}
	
	/**
	 * By default the left header button acts as back and closes this screen.
	 */
	protected void onHeaderLeftClick() {
		finish();
	}

	protected void onHeaderRightClick() {
		// subclasses override this to handle the right header button
	}

	/**
	 * Starts the given activity class with an explicit intent that carries no extras or flags.
	 */
	@Override
	public void openActivity(Class<?> activity) {
		Intent intent = new Intent();
		intent.setClass(this, activity);
		this.startActivity(intent);
	}

	public void launchIntent(Intent intent) {
		this.startActivity(intent);
	}

	/**
	 * Tells the two header views apart by view id. A click coming from any other view falls
	 * through the switch and does nothing.
	 */
	private class HeaderClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_header_left:
				onHeaderLeftClick();
				break;
			case R.id.tv_header_right:
				onHeaderRightClick();
				break;
			}
		}
	}
}
