/*
 * Lists the user's own posts in pages of PAGE_SIZE, with pull-to-refresh, more loading at the list
 * end and a swipe menu on each row. The header button toggles the adapter's check mode, in which
 * taps tick rows and the delete button sends the ticked ids; outside check mode a tap opens the
 * post. onCommandSuccess merges each loaded page and removes deleted posts, then
 * updateTitleAndEmptyState shows the count in the title and switches between the list and the
 * empty view. pageIndex holds the next page to request and is reset to 1 on refresh.
 */
package com.galledex.iball.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.galledex.iball.R;
import com.galledex.iball.adapter.PostListAdapter;
import com.galledex.iball.control.Command;
import com.galledex.iball.control.MException;
import com.galledex.iball.entity.PostInfo;
import com.galledex.iball.view.ScrollToLastLoadingSwipeMenuListView;
import com.galledex.iball.view.ToastUtil;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

public class MyPostActivity extends BaseHeaderActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, ScrollToLastLoadingSwipeMenuListView.OnScrollToLastListener, PtrHandler {

	// 每页的条目数量
	private static final int PAGE_SIZE = 5;
	private PtrClassicFrameLayout refreshLayout;
	private View contentLayout;
	private View emptyLayout;
	private ScrollToLastLoadingSwipeMenuListView postListView;
	PostListAdapter postAdapter;
	private SpannableString titleSpan;
	private Button deleteButton;
	/**
	 * The next page to request; it moves forward only after a full page.
	 */
	private int pageIndex = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_my_post);
		super.onCreate(savedInstanceState);

		refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.ptr_refresh);
		// Horizontal drags are left to the swipe menu rather than starting a pull refresh.
		refreshLayout.disableWhenHorizontalMove(true);
		refreshLayout.setPtrHandler(this);

		contentLayout = findViewById(R.id.layout_content);
		emptyLayout = findViewById(R.id.layout_noContent);

		deleteButton = (Button) findViewById(R.id.btn_delete);
		deleteButton.setOnClickListener(this);

		postListView = (ScrollToLastLoadingSwipeMenuListView) findViewById(R.id.lv_my_post);
		postListView.setScrollToLastLodingListViewListener(this);
		postListView.setOnItemClickListener(this);

		setupSwipeMenu();

		postAdapter = new PostListAdapter(this);
		postListView.setAdapter(postAdapter);

		// The first page is loaded once here; later loads come from refresh or scrolling to the
		// end.
		controller.loadMyPosts(pageIndex);

		headerRight.setText(R.string.my_post_edit);
	}

	private void setupSwipeMenu() {
		// The menu creator and the menu item click listener both receive this activity.
		MyPostMenuCreator creator = new MyPostMenuCreator(this);

		postListView.setMenuCreator(creator);

		postListView.setOnMenuItemClickListener(new MyPostMenuItemListener(this));
	}

	@Override
	protected void onHeaderRightClick() {
		super.onHeaderRightClick();

		// The delete button is visible exactly while check mode is on.
		postAdapter.toggleCheckMode();
		if (postAdapter.isCheckMode()) {
			deleteButton.setVisibility(View.VISIBLE);
		} else {
			deleteButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCommandSuccess(Command cmd, Object retObj) {
		super.onCommandSuccess(cmd, retObj);

		switch (cmd.action) {
		case MY_POST:
			List<PostInfo> listInfo = (List<PostInfo>) retObj;
			if (listInfo != null) {
				// 第几页
				int page = (Integer) cmd.args[0];
				if (page == 1) {
					postAdapter.replaceItems(listInfo);
				} else {
					postAdapter.addPage(page, listInfo);
				}
				// 下次递增的页码
				if (listInfo.size() == PAGE_SIZE) {
					pageIndex = page + 1;
					postListView.setBeyondEnable(true);
				} else {
					postListView.setBeyondEnable(false);
				}
			}
			updateTitleAndEmptyState();

			break;
		case DELETE_POST:
			// These are the ids sent with the delete command. Each is found by linear search and
			// removed from the adapter's list in place, unless the list no longer holds it, and
			// the adapter is notified once at the end.
			List<String> postIds = (List<String>) cmd.args[0];
			for (String pid : postIds) {
				List<PostInfo> items = postAdapter.getItems();
				// 从列表中删除
				int index = 0;
				for (PostInfo info : items) {
					if (info.getId().equals(pid)) {
						break;
					}
					index++;
				}
				if (index < items.size()) {
					items.remove(index);
				}
			}
			postAdapter.notifyDataSetChanged();
			updateTitleAndEmptyState();
			break;
		}
	}

	@Override
	public void onCommandEnd(Command cmd, MException e) {
		super.onCommandEnd(cmd, e);

		switch (cmd.action) {
		case MY_POST:
			refreshLayout.refreshComplete();
			
			if (e != null) {
				e.toastException(this, cmd.action);
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Clicks at positions at or past the adapter's count are ignored.
		if (position < postAdapter.getCount()) {
			if (postAdapter.isCheckMode()) {
				// In check mode a tap flips the row's checked flag instead of opening the post.
				Boolean isChecked = postAdapter.getItems().get(position).isChecked();
				postAdapter.getItems().get(position).setChecked(!isChecked);
				postAdapter.notifyDataSetChanged();
			} else {

				String postId = postAdapter.getItems().get(position).getId();
				Intent intent = new Intent(MyPostActivity.this, PostDetailsActivity.class);
				intent.putExtra("id", postId);
				startActivity(intent);
			}
		}
	}

	private void updateTitleAndEmptyState() {
		int size = postAdapter.getItems().size();
		if (size > 0) {
			// The title becomes the resource text plus the count, such as "(12)". The span from
			// index 4 to the end draws that tail at 0.8 size, which lines up with the count when
			// the title text is four characters long.
			String title = getResources().getText(R.string.title_activity_my_post) + "(" + size + ")";
			titleSpan = new SpannableString(title);
			titleSpan.setSpan(new RelativeSizeSpan((float) 0.8), 4, title.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			headerTitle.setText(titleSpan);
		} else {
			String title = getResources().getText(R.string.title_activity_my_post).toString();
			headerTitle.setText(title);
		}
		// An empty list also hides the header button, so check mode cannot be entered with nothing
		// to tick.
		if (postAdapter.getCount() == 0) {
			contentLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
			headerRight.setVisibility(View.GONE);
		} else {
			headerRight.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View view) {
		if (view == deleteButton) {
			List<PostInfo> items = postAdapter.getItems();
			List<String> postIds = new ArrayList<String>();
			for (PostInfo postInfo : items) {
				if (postInfo.isChecked()) {
					postIds.add(postInfo.getId());
				}
			}
			// With nothing ticked, a toast is shown and check mode stays on.
			if (postIds.size() == 0) {
				ToastUtil.show(this, getString(R.string.no_select_post));
			} else {
				// The request is sent and check mode ends at once, but rows are removed only when
				// DELETE_POST succeeds, so the count shown here still includes them.
				controller.deletePosts(postIds);
				// 变更为非选择模式
				postAdapter.toggleCheckMode();
				// 删除之后隐藏按钮
				deleteButton.setVisibility(View.GONE);
				// 更新页面的显示（有零）
				updateTitleAndEmptyState();
			}
		}
	}

	@Override
	public void onLoadingChanged(boolean on) {

	}

	@Override
	public void onScrollToLast() {
		// Requests the page after the last full one.
		controller.loadMyPosts(pageIndex);
	}

	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
		return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
	}

	@Override
	public void onRefreshBegin(PtrFrameLayout frame) {
		// Resetting to 1 makes the result replace the list's items instead of adding a page.
		pageIndex = 1;
		controller.loadMyPosts(pageIndex);
	}

}
