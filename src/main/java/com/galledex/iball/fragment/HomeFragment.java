/*
 * Builds the community home screen inside one pull-to-refresh frame: an auto-scrolling banner with
 * one dot per image, a row of block shortcuts, and a paged list of hot posts. A header button
 * shows either a login label or a message icon. onViewCreated and every refresh request the
 * banner, block list and first hot-posts page from the shared CommandController, and
 * onCommandSuccess applies results only for SYNC commands. The unread message count is requested
 * on resume and whenever the fragment is shown again, and onCommandEnd redraws the header button
 * from it.
 */
package com.galledex.iball.fragment;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galledex.iball.R;
import com.galledex.iball.account.AppConfig;
import com.galledex.iball.activity.ClassifyActivity;
import com.galledex.iball.activity.LoginActivity;
import com.galledex.iball.activity.MySelfActivity;
import com.galledex.iball.activity.PostDetailsActivity;
import com.galledex.iball.adapter.GalleryAdapter;
import com.galledex.iball.adapter.MainListAdapter;
import com.galledex.iball.control.Command;
import com.galledex.iball.control.MException;
import com.galledex.iball.entity.BlockInfo;
import com.galledex.iball.entity.GalleryItem;
import com.galledex.iball.entity.PostInfo;
import com.galledex.iball.view.AutoScrollViewPager;
import com.galledex.iball.view.ScrollToLastLoadingListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Description：社区Fragment
 */
public class HomeFragment extends BaseFragment implements ViewPager.OnPageChangeListener,
        AdapterView.OnItemClickListener, GalleryAdapter.OnImageClickListener,
        ScrollToLastLoadingListView.OnScrollToLastListener, PtrHandler {

    private MainListAdapter postAdapter;
    private GalleryAdapter bannerAdapter;
    private LinearLayout indicatorLayout,menuLayout;
    private TextView titleView;
    private TextView rightButton;
    private AutoScrollViewPager bannerPager;
    private ScrollToLastLoadingListView listView;
    private PtrClassicFrameLayout ptrFrame;

    /**
     * One instance handles both the header button and every block shortcut. It tells them apart by
     * view identity and tag.
     */
    private MainClickListener clickListener;

    /**
     * Next hot-posts page that load-more will request. A refresh resets it to 1.
     */
    private int page = 1;

    private Drawable messageIcon = null;
    private AnimationDrawable messageAnim = null;

    /**
     * Latest unread message count. It is set on success and reset to 0 when the request fails.
     */
    private int unreadCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_main, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // The three loads are sent together. The loading dialog shown below closes when the
        // hot-posts load ends, not when the banner or block loads do.
        commandManager.loadHomeGallery(Command.Type.SYNC);
        commandManager.loadBlockList(Command.Type.SYNC);
        commandManager.loadHomeHotPosts(1, Command.Type.SYNC);
        titleView.setText(getText(R.string.title_community));

        //主动显示加载框
        loadingDialog.show();
    }

    private void initViews(View view) {
        clickListener = new MainClickListener();
        titleView = (TextView) view.findViewById(R.id.tv_header_content);
        rightButton = (TextView) view.findViewById(R.id.tv_header_right);
        rightButton.setOnClickListener(clickListener);

        messageIcon = getResources().getDrawable(R.drawable.ic_message1);
        // Bounds must be set here because setCompoundDrawables, used in updateMessageIcon, only
        // draws a drawable within bounds already set on it.
        messageIcon.setBounds(0, 0, messageIcon.getMinimumWidth(), messageIcon.getMinimumHeight());
        // The resource is cast to AnimationDrawable, so ani_message must be an animation list.
        messageAnim = (AnimationDrawable) getResources().getDrawable(R.drawable.ani_message);
        messageAnim.setBounds(0, 0, messageAnim.getMinimumWidth(), messageAnim.getMinimumHeight());

        ptrFrame = (PtrClassicFrameLayout) view.findViewById(R.id.ptr_refresh);
        ptrFrame.setPtrHandler(this);

        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_main_header, null);
        View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_footer_loading,null);

        listView = (ScrollToLastLoadingListView) view.findViewById(R.id.lv_listView);
        listView.registerListener(this);
        listView.setOnItemClickListener(this);
        postAdapter = new MainListAdapter(getActivity(), getActivity());
        // The header carries the banner and block menu, and the footer holds a loading view. Both
        // scroll with the posts.
        listView.addHeaderView(headerView);
        listView.addFooterView(footerView);
        listView.init(getActivity());
        listView.setAdapter(postAdapter);

        bannerPager = (AutoScrollViewPager) headerView.findViewById(R.id.vp_HeadView_banner);
        // Page changes move the highlighted indicator dot through onPageSelected.
        bannerPager.setOnPageChangeListener(this);

        bannerAdapter = new GalleryAdapter(getActivity());
        bannerAdapter.setOnImageClickListener(this);
        bannerPager.setAdapter(bannerAdapter);

        indicatorLayout = (LinearLayout) headerView.findViewById(R.id.layout_viewPagerPoint);
        menuLayout = (LinearLayout) headerView.findViewById(R.id.layout_menuLayout);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks for the count on every resume so the header button reflects new messages.
        commandManager.loadMyMessagesCount();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When shown again the count is reloaded. When hidden, any load-more state in the list is
        // ended.
        if (!hidden) {
            commandManager.loadMyMessagesCount();
        } else {
            listView.stopLoading();
        }
    }

    @Override
    public void onCommandSuccess(Command command, Object result) {
        switch (command.action) {
            case HOME_GALLERY:
                if (command.type == Command.Type.SYNC) {
                    List<GalleryItem> homeImge = (List<GalleryItem>) result;
                    //先设置缓存数量，再替换Adapter中的数据
                    bannerPager.setOffscreenPageLimit(homeImge.size());
                    bannerAdapter.replaceItems(homeImge);
                    // Auto-scroll starts only after the items are in place. The dots are rebuilt
                    // from the same list, so their count matches the page count.
                    bannerPager.startAutoScroll();
                    renderIndicators(homeImge);
                }
                break;
            case BLOCK_LIST:
                if (command.type == Command.Type.SYNC) {
                    ArrayList<BlockInfo> blockList = (ArrayList<BlockInfo>) result;
                    renderMenu(blockList);
                }
                break;
            case HOME_HOT_POSTS:
                ArrayList<PostInfo> hotPosts = (ArrayList<PostInfo>) result;
                if (command.type == Command.Type.SYNC) {
                    // args[0] is the page number that was passed to loadHomeHotPosts.
                    int page = (int) command.args[0];
                    if (hotPosts != null) {
                        // The first page replaces the list and keeps load-more on only when
                        // exactly 5 posts came back, moving page to 2. If it returns 3 posts, they
                        // are shown and load-more turns off.
                        if (page == 1) {
                            this.postAdapter.replaceItems(hotPosts);
                            if(hotPosts.size() != 5){
                                listView.setBeyondEnable(false);
                            }else{
                                listView.setBeyondEnable(true);
                                this.page = page + 1;
                            }
                        } else {
                            // Later pages append any non-empty result and move on: page 2 with 2
                            // posts makes the next request page 3. Only an empty page turns
                            // load-more off.
                            if (hotPosts != null && hotPosts.size() != 0) {
                                this.postAdapter.addPage(page, hotPosts);
                                this.page = page + 1;
                            }else{
                                listView.setBeyondEnable(false);
                            }
                        }
                    }
                }
                break;
            case MY_MESSAGES_COUNT:
                unreadCount = (int) result;
                break;
        }
        // The base callback is empty, so calling it last changes nothing here.
        super.onCommandSuccess(command, result);
    }

    @Override
    public void onCommandEnd(Command command, MException ex) {
        super.onCommandEnd(command, ex);
        switch (command.action) {
            case HOME_HOT_POSTS:
                // Ends the refresh animation and closes the dialog opened in onViewCreated,
                // whether the load worked or failed. Failures are also toasted.
                ptrFrame.refreshComplete();
                loadingDialog.dismiss();
                if (ex != null) {
                    ex.toastException(getActivity(), command.action);
                }
                break;
            case MY_MESSAGES_COUNT:
                // A failed count request drops the count to 0, so the static icon shows instead of
                // the animation.
                if (ex != null) unreadCount = 0;
                updateMessageIcon();
                break;
        }
    }

    /**
     * 显示菜单
     *
     * @param data 菜单数据
     */
    private void renderMenu(List<BlockInfo> data) {
        if (data != null) {
            // Cleared first so a refresh replaces the shortcuts instead of adding a second set.
            this.menuLayout.removeAllViews();
            int count = data.size();
            for (int i = 0; i < count; i++) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_menu_scrollview, null);
                final ImageView iconView = (ImageView) view.findViewById(R.id.iv_item_icon);
                ImageLoader.getInstance().displayImage(data.get(i).getBimg(), iconView);

                TextView textView = (TextView) view.findViewById(R.id.tv_item_text);
                textView.setText(data.get(i).getName());

                // MainClickListener reads this BlockInfo tag to open that block.
                view.setTag(data.get(i));
                view.setOnClickListener(clickListener);
                this.menuLayout.addView(view);
            }
        }
    }

    /**
     * 控制ViewPager底部圆点指示
     *
     * @param data 指示点数据
     */
    private void renderIndicators(List<GalleryItem> data) {
        if (data != null) {
            indicatorLayout.removeAllViews();
            int count = data.size();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Margins are given in pixels.
            params.setMargins(5, 5, 5, 5);

            for (int i = 0; i < count; i++) {
                ImageView icon = new ImageView(getActivity());
                icon.setLayoutParams(params);
                icon.setImageResource(R.drawable.ic_indicator);
                indicatorLayout.addView(icon);
                // The first dot starts highlighted, matching banner page 0.
                if (i == 0) {
                    icon.setImageResource(R.drawable.ic_indicator_1);
                }
            }
        }
    }

    /**
     * 刷新检测
     */
    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }

    /**
     * 刷新开始
     */
    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // Resets paging so the page-1 result replaces the list.
        this.page = 1;
        commandManager.loadHomeGallery(Command.Type.SYNC);
        commandManager.loadBlockList(Command.Type.SYNC);
        commandManager.loadHomeHotPosts(1, Command.Type.SYNC);
    }

    /**
     * 滑动状态改变
     */
    @Override
    public void onLoadingChanged(boolean loading) {
    }

    /**
     * 加载更多
     */
    @Override
    public void onScrollToLast() {
        // Requests the page set by the last successful hot-posts result.
        commandManager.loadHomeHotPosts(this.page, Command.Type.SYNC);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Banner页切换
     *
     * @param position 索引
     */
    @Override
    public void onPageSelected(int position) {
        // Clears every dot, then highlights the one at the new position. This relies on
        // renderIndicators having made one dot per banner page.
        final int indexCount = indicatorLayout.getChildCount();
        for (int x = 0; x < indexCount; x++) {
            final ImageView icon = (ImageView) indicatorLayout.getChildAt(x);
            icon.setImageResource(R.drawable.ic_indicator);
        }
        final ImageView selectedIcon = (ImageView) indicatorLayout.getChildAt(position);
        selectedIcon.setImageResource(R.drawable.ic_indicator_1);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * 列表项点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        PostInfo post = (PostInfo) adapterView.getAdapter().getItem(position);
        // 头部和底部加载视图没有对应的帖子
        if (post != null) {
            Intent intent = new Intent(getActivity(), PostDetailsActivity.class);
            intent.putExtra("id", post.getId());
            startActivity(intent);
        }
    }

    @Override
    public void onImageClick(View view, String postId) {
        if (postId != null) {
            Intent intent = new Intent(getActivity(), PostDetailsActivity.class);
            intent.putExtra("id", postId);
            startActivity(intent);
        }
    }

    /**
     * 顶部Item点击监听
     */
    private class MainClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The header button opens the user's own page when a token is stored, and the login
            // page otherwise.
            if (view == HomeFragment.this.rightButton) {
                if (AppConfig.getInstance().isLoggedIn()) {
                    openActivity(MySelfActivity.class);
                } else {
                    //进入登录页
                    openActivity(LoginActivity.class);
                }
            } else {
                // Any other view is a block shortcut. Its BlockInfo tag supplies the id and name,
                // passed to ClassifyActivity as "bid" and "bName".
                if (view.getTag() != null) {
                    Intent intent = new Intent(HomeFragment.this.getActivity(), ClassifyActivity.class);
                    BlockInfo block = (BlockInfo) view.getTag();
                    if (block != null) {
                        intent.putExtra("bid", block.getId());
                        intent.putExtra("bName", block.getName());
                        startActivity(intent);
                    }
                }
            }
        }
    }

    /**
     * 更新消息图标
     */
    private void updateMessageIcon() {
        // Moves focus onto the banner pager before the button is redrawn.
        bannerPager.setFocusable(true);
        bannerPager.setFocusableInTouchMode(true);
        bannerPager.requestFocus();

        // Logged in: no label, the static icon for 0 unread and the running animation otherwise.
        // Logged out: the login label, no icon, and the animation stopped.
        if (AppConfig.getInstance().isLoggedIn()) {
            rightButton.setText("");
            if (unreadCount == 0) {
                rightButton.setCompoundDrawables(null, null, messageIcon, null);
                messageAnim.stop();
            } else {
                rightButton.setCompoundDrawables(null, null, messageAnim, null);
                messageAnim.start();
            }
            rightButton.setPadding(0, 0, 0, 20);
        } else {
            rightButton.setCompoundDrawables(null, null, null, null);
            rightButton.setText(R.string.login);
            rightButton.setPadding(0, 0, 20, 0);
            messageAnim.stop();
        }
    }
}
