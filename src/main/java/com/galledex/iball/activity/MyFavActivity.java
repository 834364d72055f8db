/*
 * Lists the user's favorite posts with pull-to-refresh, a swipe menu on each row and an edit mode
 * for removing several favorites at once. The list is loaded on create and on each pull, and a
 * FAV_LIST result replaces the adapter's items, updates the title count and switches between the
 * list and the empty view. In edit mode a tap toggles a post's check, and the unfav button sends
 * the checked ids; those posts are removed from the list only when UNFAV succeeds. Outside edit
 * mode a tap opens the post's details.
 */
package com.galledex.iball.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.galledex.iball.R;
import com.galledex.iball.adapter.FavoriteAdapter;
import com.galledex.iball.control.Command;
import com.galledex.iball.control.MException;
import com.galledex.iball.entity.PostInfo;
import com.galledex.iball.view.ToastUtil;
import com.swipemenulistview.SwipeMenuListView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MyFavActivity extends BaseHeaderActivity implements AdapterView.OnItemClickListener,
        in.srain.cube.views.ptr.PtrHandler {

    private PtrClassicFrameLayout refreshLayout;
    private SwipeMenuListView favList;
    FavoriteAdapter favAdapter;
    private SpannableString titleSpan;
    private Button unFavButton;
    private View contentLayout;
    private View emptyLayout;
    private UnFavClickListener unFavListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_fav);
        super.onCreate(savedInstanceState);

        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.ptr_refresh);
        // Horizontal drags do not start a refresh, so swiping a row to reveal its menu is not
        // taken as a pull.
        refreshLayout.disableWhenHorizontalMove(true);
        refreshLayout.setPtrHandler(this);

        contentLayout = findViewById(R.id.layout_content);
        emptyLayout = findViewById(R.id.layout_noContent);
        unFavListener = new UnFavClickListener();

        headerRight.setText(R.string.my_fav_edit);
        favList = (SwipeMenuListView) findViewById(R.id.lv_fav);

        setupSwipeMenu();

        favAdapter = new FavoriteAdapter(this);
        favList.setOnItemClickListener(this);
        favList.setAdapter(favAdapter);
        unFavButton = (Button) findViewById(R.id.btn_unFav);
        unFavButton.setOnClickListener(unFavListener);
        // Same request as onRefreshBegin, so opening the screen and pulling load the list the same
        // way.
        controller.loadFavList(Command.Type.SYNC, true);
    }

    @Override
    public void onCommandSuccess(Command cmd, Object result) {
        super.onCommandSuccess(cmd, result);
        switch (cmd.action) {
            case FAV_LIST:
                List<PostInfo> list = (List<PostInfo>) result;
                // A null result leaves the list as it was; refreshComplete still runs from
                // onCommandEnd.
                if (list != null) {
                    favAdapter.replaceItems(list);
                    refreshLayout.refreshComplete();
                    // Runs after replaceItems so the title shows the new count.
                    bindHeader();
                    // An empty list hides the content and the edit button and shows the empty view
                    // instead.
                    if (list.size() == 0) {
                        contentLayout.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                        headerRight.setVisibility(View.GONE);
                    } else {
                        contentLayout.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                        headerRight.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case UNFAV:
                // args[0] is the list of ids that was passed to unfav.
                List<String> selectedList = (List<String>) cmd.args[0];
                for (String id : selectedList) {
                    List<PostInfo> items = favAdapter.getItems();
                    int i = 0;
                    // Each id is found by position and removed from the adapter's list; an id
                    // the list no longer holds is skipped. The adapter is notified once, after
                    // all removals.
                    for (PostInfo post : items) {
                        if (post.getId().equals(id)) {
                            break;
                        }
                        i++;
                    }
                    // Example: with items a, b, c, id b stops the loop at i = 1 and is removed; id
                    // z runs i up to 3, equal to the size, so nothing is removed.
                    if (i < items.size()) {
                        items.remove(i);
                    }
                }
                favAdapter.notifyDataSetChanged();
                if (favAdapter.getCount() == 0) {
                    contentLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    headerRight.setVisibility(View.GONE);
                } else {
                    contentLayout.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                    headerRight.setVisibility(View.VISIBLE);
                }
                // bindHeader comes after the removals so the count in the title matches what is
                // left.
                bindHeader();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCommandEnd(Command cmd, MException e) {
        super.onCommandEnd(cmd, e);
        switch (cmd.action) {
            case FAV_LIST:
                // Ends the refresh animation whether the load failed or not; errors are also
                // toasted.
                refreshLayout.refreshComplete();
                if (e != null) {
                    e.toastException(this, cmd.action);
                }
                break;
        }
    }

    @Override
    protected void onHeaderRightClick() {
        super.onHeaderRightClick();
        // The header button switches edit mode on and off, and the unfav button is shown only
        // while edit mode is on.
        favAdapter.toggleEditMode();
        if (favAdapter.isEditMode()) {
            unFavButton.setVisibility(View.VISIBLE);
        } else {
            unFavButton.setVisibility(View.GONE);
        }
    }

    private class UnFavClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v == unFavButton) {
                List<PostInfo> posts = favAdapter.getItems();
                List<String> list = new ArrayList<>();
                for (PostInfo post : posts) {
                    // Only posts checked in edit mode through onItemClick are collected.
                    if (post.isChecked()) {
                        list.add(post.getId());
                    }
                }
                if (list.size() == 0) {

                    ToastUtil.showText(MyFavActivity.this,
                            MyFavActivity.this.getString(R.string.no_select_post));

                } else {
                    // Posts stay in the list until UNFAV succeeds; leaving edit mode here hides
                    // the button right away.
                    controller.unfav(list);
                    favAdapter.toggleEditMode();
                    unFavButton.setVisibility(View.GONE);
                }
            }
        }
    }

    private void setupSwipeMenu() {
        // Swipe menu items and their click handling come from MyFavMenuCreator and
        // MyFavMenuItemListener, both given this activity.
        MyFavMenuCreator creator = new MyFavMenuCreator(this);
        favList.setMenuCreator(creator);
        favList.setOnMenuItemClickListener(new MyFavMenuItemListener(this));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (this.favAdapter.isEditMode()) {
            // In edit mode a tap flips the row's checked flag and redraws; outside it, the post id
            // is passed to PostDetailsActivity under "id".
            Boolean isChecked = this.favAdapter.getItems().get(position).isChecked();
            this.favAdapter.getItems().get(position).setChecked(!isChecked);
            this.favAdapter.notifyDataSetChanged();
        } else {
            String postId = this.favAdapter.getItems().get(position).getId();
            Intent intent = new Intent(this, PostDetailsActivity.class);
            intent.putExtra("id", postId);
            startActivity(intent);
        }
    }

    private void bindHeader() {
        int favCount = favAdapter.getItems().size();
        if (favCount > 0) {
            // With 3 favorites the title becomes the title string followed by "(3)".
            String title = getResources().getText(R.string.title_activity_my_fav_activity)
                    + "(" + favCount + ")";
            //绑定副标题
            titleSpan = new SpannableString(title);
            // Text from character index 2 to the end, which includes the "(n)" suffix, is drawn at
            // 0.8 size in dim gray.
            titleSpan.setSpan(new RelativeSizeSpan(0.8f),
                    2, title.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.dimGray)),
                    2, title.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            headerTitle.setText(titleSpan);
        } else {
            // With no favorites the plain title is shown, with no count and no spans.
            String title = getResources().getText(R.string.title_activity_my_fav_activity).toString();
            headerTitle.setText(title);
        }
    }

    @Override
    public boolean checkCanDoRefresh(in.srain.cube.views.ptr.PtrFrameLayout frame, View content, View header) {
        // Refresh starts only when the list cannot scroll further up.
        return in.srain.cube.views.ptr.PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }

    @Override
    public void onRefreshBegin(in.srain.cube.views.ptr.PtrFrameLayout frame) {
        controller.loadFavList(Command.Type.SYNC, true);
    }

}
