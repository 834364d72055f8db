/*
 * Shows the user's profile screen: a pull-to-zoom header holding the avatar, plus rows for news,
 * favourites, posts and a chat screen. onCreate sizes the header, finds the views and gives them
 * all one shared click listener. onResume asks the controller for the user info each time and
 * shows a loading dialog. onCommandSuccess stores the result and binds it to the views, and
 * onCommandEnd dismisses the dialog and closes the screen on an invalid-token error.
 */
package com.galledex.iball.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galledex.iball.Forum;
import com.galledex.iball.R;
import com.galledex.iball.control.Action;
import com.galledex.iball.control.Command;
import com.galledex.iball.control.MException;
import com.galledex.iball.entity.UserInfo;
import com.ecloud.pulltozoomview.PullToZoomScrollViewEx;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MySelfActivity extends BaseHeaderActivity {
	protected PullToZoomScrollViewEx pullToZoomView;
	private RelativeLayout newsRow,favRow,postRow,serviceRow;
	private ImageView avatarView;
	private TextView newsBadge, nicknameView, newsCountView, favCountView, postCountView;

	private UserInfo userInfo;
    private MySelfClickListener clickListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_my_self);
		super.onCreate(savedInstanceState);
		headerTitle.setText(R.string.title_activity_my_self);
		pullToZoomView = (PullToZoomScrollViewEx) findViewById(R.id.scroll_view);
		bindHeader();
		clickListener = new MySelfClickListener();

		// The avatar lives in the zoom view's header, the rows in its pull root view, and the text
		// views below are looked up from the activity itself.
		avatarView = (ImageView) pullToZoomView.getHeaderView().findViewById(
				R.id.iv_userIcon);
		avatarView.setOnClickListener(clickListener);

		newsRow = (RelativeLayout) pullToZoomView.getPullRootView()
				.findViewById(R.id.rl_news);
        favRow = (RelativeLayout) pullToZoomView.getPullRootView().findViewById(R.id.rl_fav);
        postRow = (RelativeLayout) pullToZoomView.getPullRootView().findViewById(R.id.rl_post);
        serviceRow = (RelativeLayout) pullToZoomView.getPullRootView().findViewById(R.id.rl_service);

        newsRow.setOnClickListener(clickListener);
        favRow.setOnClickListener(clickListener);
        postRow.setOnClickListener(clickListener);
        serviceRow.setOnClickListener(clickListener);

		newsBadge = (TextView) findViewById(R.id.mark_news);
		nicknameView = (TextView) findViewById(R.id.tv_nickname);
		newsCountView = (TextView) findViewById(R.id.tv_myNews);
		favCountView = (TextView) findViewById(R.id.tv_myFav);
		postCountView = (TextView) findViewById(R.id.tv_myPost);

		
	}


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the profile is fetched again after returning from any screen
        // opened here; the dialog is dismissed in onCommandEnd.
        controller.loadUserInfo();
        loadingDialog.show();
    }

    @Override
	public void onCommandSuccess(Command cmd, Object obj) {
		super.onCommandSuccess(cmd, obj);
		switch (cmd.action) {
			case USER_INFO:
				// A null result still replaces the stored userInfo but leaves the views as they
				// were; the click listener then passes null to MyInfoActivity and skips the avatar
				// extra.
				this.userInfo = (UserInfo) obj;
				if (this.userInfo != null) {
					bindUserInfo();
				}
				break;
		}
	}

	@Override
	public void onCommandEnd(Command cmd, MException exception) {
		super.onCommandEnd(cmd, exception);
		if (cmd.action == Action.USER_INFO) {
			this.loadingDialog.dismiss();
			if (exception != null) {
				exception.toastException(this, cmd.action);
				// The toast is shown first, then an invalid token closes this screen.
				if (exception.getType() == MException.TYPE_INVALID_TOKEN) {
					this.finish();
				}
			}
		}
	}

	private void bindUserInfo() {
        nicknameView.setText(userInfo.getNickname());
		// A null or empty avatar URL uses the bundled default drawable; otherwise ImageLoader
		// loads the URL with display options built around that same drawable.
		if(TextUtils.isEmpty(userInfo.getAvatar()))
			avatarView.setImageResource(R.drawable.ic_default_avatar);
		else
			ImageLoader.getInstance().displayImage(userInfo.getAvatar(),avatarView, Forum.getInstance().getDisplayOptions(R.drawable.ic_default_avatar));
		String newStr = userInfo.getNews();
        String collectStr = userInfo.getCollect();
        String postStr = userInfo.getPosts();
		
		int news =0;
		int collect =0;
		int posts = 0;
		// counters are only shown when all three values are present
		if(newStr != null & collectStr != null & postStr != null){
			news= Integer.parseInt(newStr);
			collect=Integer.parseInt(collectStr);
			posts= Integer.parseInt(postStr);
			// For example news "3" shows the badge with "3", while "0" makes it INVISIBLE, which
			// still keeps its space in the layout.
			if (news>0) {
				newsBadge.setVisibility(View.VISIBLE);
				newsBadge.setText(newStr);
			} else {
				newsBadge.setVisibility(View.INVISIBLE);
			}
			
			newsCountView.setText(String.format(getString(R.string.my_self_news), news));
			favCountView.setText(String.format(getString(R.string.my_self_fav), collect));
			postCountView.setText(String.format(getString(R.string.my_self_post), posts));
		}
	}

	private class MySelfClickListener implements View.OnClickListener{

		@Override
		public void onClick(View view) {
			 // Views are matched by identity against the fields set in onCreate.
			 if (view == avatarView) {
				 MyInfoActivity.start(MySelfActivity.this,userInfo);
			} else if (view == newsRow) {
				openActivity(MyNewsActivity.class);
			} else if (view == favRow) {
				openActivity(MyFavActivity.class);
			} else if (view == postRow) {
				openActivity(MyPostActivity.class);
			} else if (view == serviceRow) {
				//快速客服
				Intent intent = new Intent(MySelfActivity.this, MyChatActivity.class);
                if(userInfo !=null && userInfo.getAvatar()!=null)
                    intent.putExtra("avatar", userInfo.getAvatar());
                launchIntent(intent);
			} 
	
			
		}
		
	}

	private void bindHeader() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The header height is nine sixteenths of the width: a width of 1080 gives 9 * 67.5 =
		// 607.5, truncated to 607.
		int mScreenWidth = metrics.widthPixels;
		// header keeps a 16:9 ratio to the screen width
		LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(
				mScreenWidth, (int) (9.0F * (mScreenWidth / 16.0F)));
		pullToZoomView.setHeaderLayoutParams(headerParams);
	}

	public static int dpToPx(final Context context, final float dp) {
		// Adding 0.5 before the int cast rounds positive results to the nearest pixel: 10dp at
		// density 1.5 gives 15.5, cast to 15; at density 2.75 it gives 28.0, cast to 28.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

}
