/*
 * Shows two paged lists, replies to the user and notices, switched by radio buttons, with one
 * pull-to-refresh layout over both. Each tab keeps its own next-page counter: a refresh resets the
 * visible tab's counter to 1, while scrolling to the end or switching tabs loads the page the
 * counter holds. In onCommandSuccess, a full page of 5 enables loading more and advances the
 * counter, page 1 replaces the adapter's items, and later pages are added. onCommandEnd stops the
 * refresh indicator and toasts any error, and a tap opens the post or notice detail.
 */
package com.galledex.iball.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.galledex.iball.R;
import com.galledex.iball.adapter.ReplyNoticeAdapter;
import com.galledex.iball.control.Command;
import com.galledex.iball.control.MException;
import com.galledex.iball.entity.NoticeInfo;
import com.galledex.iball.entity.ReplyMe;
import com.galledex.iball.view.ScrollToLastLoadingListView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

public class MyNewsActivity extends BaseHeaderActivity implements AdapterView.OnItemClickListener,
		CompoundButton.OnCheckedChangeListener,
		com.galledex.iball.view.ScrollToLastLoadingListView.OnScrollToLastListener, PtrHandler {

	private View replyLayout;
	private View noticeLayout;
	private View noReplyView;
	private View noNoticeView;
	private PtrClassicFrameLayout refreshLayout;

	private RadioButton replyOptionButton;
	private RadioButton noticeOptionButton;

	private ScrollToLastLoadingListView replyListView;
	private ScrollToLastLoadingListView noticeListView;
	private ReplyNoticeAdapter replyAdapter;
	private ReplyNoticeAdapter noticeAdapter;

	/**
	 * The next page to request for each tab. Each starts at 1 and moves forward only after a full
	 * page.
	 */
	private int noticePage = 1;
	private int replyPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_my_news);
		super.onCreate(savedInstanceState);

		replyLayout = findViewById(R.id.layout_reply);
		noticeLayout = findViewById(R.id.layout_notice);
		noReplyView = findViewById(R.id.layout_noReply);
		noNoticeView = findViewById(R.id.layout_noNotice);

		refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.ptr_refresh);
		refreshLayout.setPtrHandler(this);

		replyOptionButton = (RadioButton) findViewById(R.id.rb_replyOption);
		noticeOptionButton = (RadioButton) findViewById(R.id.rb_noticeOption);

		replyOptionButton.setOnCheckedChangeListener(this);
		noticeOptionButton.setOnCheckedChangeListener(this);

		replyListView = (ScrollToLastLoadingListView) findViewById(R.id.replyListView);
		noticeListView = (ScrollToLastLoadingListView) findViewById(R.id.noticeListView);

		// Both lists report reaching their end to this activity, and onScrollToLast loads only for
		// the checked tab.
		replyListView.registerListener(this);
		noticeListView.registerListener(this);
		replyListView.init(this);
		noticeListView.init(this);
		replyListView.setOnItemClickListener(this);
		noticeListView.setOnItemClickListener(this);

		replyAdapter = new ReplyNoticeAdapter(this, ReplyNoticeAdapter.TYPE_MY_REPLY);
		noticeAdapter = new ReplyNoticeAdapter(this, ReplyNoticeAdapter.TYPE_MY_NOTICE);
		
		replyListView.setAdapter(replyAdapter);
		noticeListView.setAdapter(noticeAdapter);

		// 初始化默认选择“回复”
		this.replyLayout.setVisibility(View.VISIBLE);
		this.noticeLayout.setVisibility(View.GONE);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	
		// Each time the screen comes to the front, autoRefresh starts a pull refresh, which
		// reaches onRefreshBegin and reloads page 1 of the visible tab.
		refreshLayout.autoRefresh();
	}

	@Override
	public void onCommandSuccess(Command cmd, Object retObj) {
		super.onCommandSuccess(cmd, retObj);

		switch (cmd.action) {
		case REPLY_ME:
			List<ReplyMe> replyMe = (List<ReplyMe>) retObj;
			// args[0] is the page that was requested. For example, if page 2 returns 5 items,
			// loading more stays on, replyPage becomes 3 and the items are added as page 2; with 3
			// items, loading more turns off and the counter stays.
			int replyPage = (Integer) cmd.args[0];
			if (replyMe != null) {
				if (replyMe.size() == 5) {
					replyListView.setBeyondEnable(true);
					this.replyPage = replyPage + 1;
				} else {
					replyListView.setBeyondEnable(false);
				}
				if (replyPage == 1 ) {
					replyAdapter.replaceItems(replyMe);
				} else {
					replyAdapter.addPage(replyPage, replyMe);
				}
			}
			// The empty view follows the adapter's total, so it is updated even when retObj is
			// null.
			if (replyAdapter.getCount() == 0) {
				noReplyView.setVisibility(View.VISIBLE);
			} else {
				noReplyView.setVisibility(View.GONE);
			}
			break;
			
		case NOTICE_LIST:
			List<NoticeInfo> notices = (List<NoticeInfo>) retObj;
			if (notices != null) {
				// Same paging rule as for replies, applied to the notice counter and the notice
				// list.
				int noticePage = (Integer) cmd.args[0];
				if (notices.size() == 5) {
					noticeListView.setBeyondEnable(true);
					this.noticePage = noticePage + 1;
				} else {
					noticeListView.setBeyondEnable(false);
				}
				if (notices != null) {
					if (noticePage == 1 ) {
						noticeAdapter.replaceItems(notices);
					} else {
						noticeAdapter.addPage(noticePage, notices);
					}
				}
			}
			if (noticeAdapter.getCount() == 0) {
				noNoticeView.setVisibility(View.VISIBLE);
			} else {
				noNoticeView.setVisibility(View.GONE);
			}
			break;
			
		}
	}

	@Override
	public void onCommandEnd(Command cmd, MException e) {
		super.onCommandEnd(cmd, e);

		switch (cmd.action) {
		case REPLY_ME:
		case NOTICE_LIST:
			// Runs on success or failure, so the refresh indicator stops for both list actions.
			refreshLayout.refreshComplete();
			if (e != null) {
				e.toastException(this, cmd.action);
			}
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			if (buttonView == replyOptionButton) {
				replyLayout.setVisibility(View.VISIBLE);
				noticeLayout.setVisibility(View.GONE);

				// Loads the stored counter, which after a full page already points at the next
				// page, so switching back can add a page rather than reload page 1.
				controller.loadReplyMe(replyPage);
			} else if (buttonView == noticeOptionButton) {
				replyLayout.setVisibility(View.GONE);
				noticeLayout.setVisibility(View.VISIBLE);
				
				controller.loadNoticeList(noticePage);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent == replyListView) {
			List<ReplyMe> items = replyAdapter.getItems();
			// Each reply carries a reply id, a post id and a page, and the post detail screen
			// opens only when all three are present.
			String rid = items.get(position).getRid();
			String pid = items.get(position).getId();
			String page = items.get(position).getPage();
			
			if (page != null && pid != null && rid != null) {
				Intent intent = new Intent(this, PostDetailsActivity.class);
				intent.putExtra("replyId", rid);
				intent.putExtra("id", pid);
				intent.putExtra("page", page);
				startActivity(intent);
			}
		} else if (parent == noticeListView) {
			List<NoticeInfo> items = noticeAdapter.getItems();
			String nid = items.get(position).getId();
			// 进入详情
			WebWrapActivity.launchNotice(this, nid);
		}
	}

	@Override
	public void onLoadingChanged(boolean on) {

	}

	@Override
	public void onScrollToLast() {
		// 只加载当前选中列表的下一页
		if (noticeOptionButton.isChecked()) {
			controller.loadNoticeList(noticePage);
		} else if (replyOptionButton.isChecked()) {
			controller.loadReplyMe(replyPage);
		}
	}

	/**
	 * A pull is allowed only when the visible tab's list is at its top; if neither button is
	 * checked, it is always allowed.
	 */
	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
		// 默认可以刷新
		boolean result = true;
		
		if (noticeOptionButton.isChecked()) {
			result = PtrDefaultHandler.checkContentCanBePulledDown(frame, noticeListView, header); 
		} else if (replyOptionButton.isChecked()) {
			result = PtrDefaultHandler.checkContentCanBePulledDown(frame, replyListView, header); 
		}
		
		return result;
	}

	@Override
	public void onRefreshBegin(PtrFrameLayout frame) {
		// Resetting to 1 makes onCommandSuccess replace the list's items instead of adding a page.
		if (noticeOptionButton.isChecked()) {
			noticePage = 1;
			controller.loadNoticeList(noticePage);
		} else if (replyOptionButton.isChecked()) {
			replyPage = 1;
			controller.loadReplyMe(replyPage);
		}
	}

}
