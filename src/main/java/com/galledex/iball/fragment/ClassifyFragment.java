/*
 * Shows one forum block's posts in one of two modes picked by the "checkedId" argument. The all
 * mode puts a header above the paged post list, holding the block's icon, name, description,
 * moderator, post count and pinned posts. The best mode shows only the paged best posts. Loads go
 * through the shared CommandController, and results return through onCommandSuccess and
 * onCommandEnd, which check the mode before touching views. The page field is the next page to
 * fetch: pull-to-refresh resets it to 1, and scrolling to the end requests it.
 */
package com.galledex.iball.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.galledex.iball.R;
import com.galledex.iball.activity.PostDetailsActivity;
import com.galledex.iball.adapter.ClassifyListAdapter;
import com.galledex.iball.control.Command;
import com.galledex.iball.control.MException;
import com.galledex.iball.entity.BlockDetail;
import com.galledex.iball.entity.BlockInfo;
import com.galledex.iball.entity.PostInfo;
import com.galledex.iball.view.CircleImageView;
import com.galledex.iball.view.NoScrollListView;
import com.galledex.iball.view.ScrollToLastLoadingListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

/**
 * Description：版块Fragment
 */
public class ClassifyFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        ScrollToLastLoadingListView.OnScrollToLastListener, PtrHandler {
    /**
     * A result of exactly this many posts means more may follow. Anything shorter ends paging.
     */
    private static final int PAGE_SIZE = 5;

    private ClassifyListAdapter essenceAdapter;
    private ScrollToLastLoadingListView essenceList;
    private NoScrollListView topList;
    private ClassifyListAdapter topAdapter;

    /**
     * Next page to request. It starts at 1 and moves on only after a page's results arrive.
     */
    private int page = 1;
    private String blockId;
    /**
     * Holds the radio button id, R.id.rb_option_all or R.id.rb_option_best, that selects the mode.
     * The value -1 matches neither case, so no lists are set up and nothing is loaded.
     */
    private int checkedId = -1;

    // 刷新控件
    private PtrClassicFrameLayout ptrFrame;
    // header content
    private View headerView;
    private View dividerView;
    private CircleImageView blockIcon;
    private TextView titleView, infoView, moderatorView, postCountView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        blockId = getArguments().getString("bid");
        // The argument must be present and stored as an int, since its value is cast straight to
        // int.
        checkedId = (int) getArguments().get("checkedId");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // Ends the list's load-more state so it is not left running while the fragment is
            // hidden.
            essenceList.stopLoading();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates with the inflater made in BaseFragment.onCreate, not the one passed in.
        View view = layoutInflater.inflate(R.layout.fragment_classify, container, false);

        // Inflated without a parent. Only the all mode attaches it, as a list header in
        // onViewCreated.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_classify_header, null);

        dividerView = headerView.findViewById(R.id.dividerView);

        ptrFrame = (PtrClassicFrameLayout) view.findViewById(R.id.ptr_refresh);
        ptrFrame.setPtrHandler(this);

        // Only the all mode needs the header's block fields. The best mode just hides the divider.
        switch (checkedId) {
            case R.id.rb_option_all:
                blockIcon = (CircleImageView) headerView.findViewById(R.id.iv_avatar);
                titleView = (TextView) headerView.findViewById(R.id.tv_title);
                infoView = (TextView) headerView.findViewById(R.id.tv_info);
                moderatorView = (TextView) headerView.findViewById(R.id.tv_moderator);
                postCountView = (TextView) headerView.findViewById(R.id.iv_count);
                break;
            case R.id.rb_option_best:
                dividerView.setVisibility(View.GONE);
                break;
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        switch (checkedId) {
            case R.id.rb_option_all:
                topList = (NoScrollListView) headerView.findViewById(R.id.lv_topList);
                topList.setOnItemClickListener(this);
                topAdapter = new ClassifyListAdapter(activity);
                topList.setAdapter(topAdapter);

                essenceList = (ScrollToLastLoadingListView) view.findViewById(R.id.lv_essenceList);
                essenceList.registerListener(this);
                essenceAdapter = new ClassifyListAdapter(activity);
                essenceList.setOnItemClickListener(this);
                // Added before setAdapter and marked not selectable. Positions passed to
                // onItemClick then count the header as row 0.
                essenceList.addHeaderView(headerView, null, false);
                essenceList.setAdapter(essenceAdapter);
                essenceList.init(getActivity());

                // With no block id nothing is requested and the list stays empty.
                if (blockId != null) {
                    loadingDialog.show();
                    // Detail and first page are requested together. The dialog closes as soon as
                    // either of them ends.
                    commandManager.loadBlockDetail(blockId);
                    commandManager.loadBlockPosts(blockId, page);
                }
                break;
            case R.id.rb_option_best:
                essenceList = (ScrollToLastLoadingListView) view.findViewById(R.id.lv_essenceList);
                essenceList.registerListener(this);
                essenceList.setOnItemClickListener(this);
                essenceAdapter = new ClassifyListAdapter(activity);
                essenceList.setAdapter(essenceAdapter);
                essenceList.init(getActivity());

                if (blockId != null) {
                    loadingDialog.show();
                    commandManager.loadBlockBestPosts(blockId, page);
                }

                break;
        }
    }

    @Override
    public void onCommandSuccess(Command command, Object result) {
        super.onCommandSuccess(command, result);
        switch (command.action) {
            case BLOCK_DETAIL:
                // Each result is checked against the mode, so a fragment only applies data for its
                // own kind of list.
                if (checkedId == R.id.rb_option_all) {
                    BlockDetail blockDetail = (BlockDetail) result;
                    if (blockDetail != null) {
                        BlockInfo block = blockDetail.getBlock();
                        ImageLoader.getInstance().displayImage(block.getBimg(), blockIcon);
                        titleView.setText(block.getName());
                        infoView.setText(block.getDesc());
                        moderatorView.setText(getText(R.string.classify_moderator)
                                + block.getModerator());
                        postCountView.setText(block.getPostsnum());

                        topAdapter.replaceItems(blockDetail.getTops());

                        // The divider under the header shows only when there is at least one
                        // pinned post.
                        if (topAdapter.getCount() == 0) {
                            dividerView.setVisibility(View.GONE);
                        } else {
                            dividerView.setVisibility(View.VISIBLE);
                        }
                    }

                }
                break;
            case BLOCK_POSTS:
                loadingDialog.dismiss();
                if (checkedId == R.id.rb_option_all) {
                    List<PostInfo> blockPosts = (List<PostInfo>) result;
                    // args[1] is the page number that was requested, the second argument given to
                    // loadBlockPosts.
                    int page = (int) command.args[1];
                    if (blockPosts != null) {
                        // A non-empty first page replaces the list, as after a refresh. Any later
                        // page, or an empty first page, is appended with addPage.
                        if (page == 1 && blockPosts.size() > 0) {
                            essenceAdapter.replaceItems(blockPosts);
                        } else {
                            essenceAdapter.addPage(page, blockPosts);
                        }
                    }
                    // Paging continues only after a full page. If page 2 returns 5 posts,
                    // load-more stays on and the next request is page 3. If it returns 3,
                    // load-more turns off and page stays 2.
                    if (blockPosts == null || blockPosts.size() != PAGE_SIZE) {
                        essenceList.setBeyondEnable(false);
                    } else {
                        essenceList.setBeyondEnable(true);
                        this.page = page + 1;
                    }

                    // Here the divider follows the whole post list, so an empty list hides it
                    // whenever this result arrives.
                    if (essenceAdapter.getCount() == 0) {
                        dividerView.setVisibility(View.GONE);
                    } else {
                        dividerView.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case BLOCK_BEST_POSTS:
                loadingDialog.dismiss();

                if (checkedId == R.id.rb_option_best) {
                    List<PostInfo> blockPosts = (List<PostInfo>) result;
                    int page = (int) command.args[1];
                    // Here the page advances after any non-empty result, but load-more stays on
                    // only when exactly PAGE_SIZE posts came back. For example, 3 posts on page 1
                    // are shown, page becomes 2, and load-more turns off.
                    if (blockPosts != null && blockPosts.size() > 0) {
                        if (page == 1) {
                            essenceAdapter.replaceItems(blockPosts);
                        } else {
                            essenceAdapter.addPage(page, blockPosts);
                        }
                        this.page = page + 1;
                    }
                    essenceList.setBeyondEnable(blockPosts != null && blockPosts.size() == PAGE_SIZE);

                    // In this mode the divider is only ever hidden, never shown again.
                    if (essenceAdapter.getCount() == 0) {
                        dividerView.setVisibility(View.GONE);
                    }
                }
                break;
        }
    }

    @Override
    public void onCommandEnd(Command command, MException ex) {
        super.onCommandEnd(command, ex);
        switch (command.action) {
            case BLOCK_DETAIL:
            case BLOCK_POSTS:
            case BLOCK_BEST_POSTS:
                // Ends the pull-to-refresh animation and the dialog whether the load worked or
                // failed. A failure is also shown as a toast.
                ptrFrame.refreshComplete();
                loadingDialog.dismiss();
                if (ex != null) {
                    ex.toastException(getActivity(), command.action);
                }
                break;
        }
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // A refresh always starts again from page 1, so the page-1 result replaces the list
        // instead of adding to it.
        this.page = 1;
        if (checkedId == R.id.rb_option_all) {
            commandManager.loadBlockDetail(blockId);
            commandManager.loadBlockPosts(blockId, page);
        } else {
            commandManager.loadBlockBestPosts(blockId, page);
        }
    }

    @Override
    public void onLoadingChanged(boolean loading) {

    }

    @Override
    public void onScrollToLast() {
        if (checkedId == R.id.rb_option_all) {
            // Requests the page set by the last full result, in the list that matches the mode.
            commandManager.loadBlockPosts(blockId, page);
        } else {
            commandManager.loadBlockBestPosts(blockId, page);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Items come from the list's own adapter, which in the all mode includes the header, so
        // the position maps to the right post. A null item opens nothing.
        PostInfo postInfo = (PostInfo) parent.getAdapter().getItem(position);
        if (postInfo != null) {
            String postId = postInfo.getId();
            Intent intent = new Intent(getActivity(), PostDetailsActivity.class);
            intent.putExtra("id", postId);
            startActivity(intent);
        }
    }

    /**
     * 刷新
     */
    public void refresh() {
        // Starts the refresh animation, which calls onRefreshBegin through the handler set in
        // onCreateView. A refresh started from code therefore reloads the same way as a pull.
        ptrFrame.autoRefresh();
    }
}
