/*
 * Adapter for the main post feed, built on the raw BaseListAdapter. Each row shows the bname
 * value, the time, the author's avatar and nickname, the title, an excerpt and four counters. The
 * praise and favourite icons switch according to the post's state. posts is captured from items
 * lazily on the first getItemView call rather than in notifyDataSetChanged, and that same list
 * object is used for every later row.
 */
package com.galledex.iball.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galledex.iball.Forum;
import com.galledex.iball.R;
import com.galledex.iball.entity.PostInfo;
import com.galledex.iball.util.AppInfo;
import com.galledex.iball.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.List;

public class MainListAdapter extends BaseListAdapter {

    private List<PostInfo> posts = null;

    private Activity activity;

    public MainListAdapter(Context context, Activity activity) {
        super(context);
        this.activity = activity;
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        // Aliases the list rather than copying it, so later in-place merges through addPage or
        // replaceItems are seen. A list swapped in with setItems after the first row is not seen.
        if (posts == null) {
            posts = items;
        }

        MainViewHolder mainViewHolder;

        // A new row inflates the layout and caches every child view in a holder tagged on the row,
        // so recycled rows skip the lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_main_list, parent,
                    false);
            mainViewHolder = new MainViewHolder();
            mainViewHolder.groupTitleText = (TextView) convertView.findViewById(R.id.tv_groupTitle);
            mainViewHolder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            mainViewHolder.avatarImage = (CircleImageView) convertView
                    .findViewById(R.id.iv_authorPhoto);
            mainViewHolder.nicknameText = (TextView) convertView.findViewById(R.id.tv_nickname);
            mainViewHolder.titleText = (EmojiconTextView) convertView.findViewById(R.id.tv_title);
            mainViewHolder.outlineText = (EmojiconTextView) convertView
                    .findViewById(R.id.tv_outline);
            mainViewHolder.favoriteText = (TextView) convertView.findViewById(R.id.tv_favorite);
            mainViewHolder.supportText = (TextView) convertView.findViewById(R.id.tv_support);
            mainViewHolder.reviewsText = (TextView) convertView.findViewById(R.id.tv_reviews);
            mainViewHolder.clicksText = (TextView) convertView.findViewById(R.id.tv_clicks);
            convertView.setTag(mainViewHolder);
        } else {
            mainViewHolder = (MainViewHolder) convertView.getTag();
        }

        String avatarUrl = posts.get(position).getAvatar();
        // Only a non-empty URL goes to the image loader, which then uses the default avatar as the
        // loading, empty and failure placeholder. Otherwise the default avatar is set directly.
        if (avatarUrl != null && avatarUrl.length() != 0) {
            ImageLoader.getInstance().displayImage(avatarUrl, mainViewHolder.avatarImage,
                    Forum.getInstance().getDisplayOptions(R.drawable.ic_default_avatar));
        } else {
            mainViewHolder.avatarImage.setImageResource(R.drawable.ic_default_avatar);
        }

        mainViewHolder.groupTitleText.setText(posts.get(position).getBname());
        mainViewHolder.timeText.setText(AppInfo.formatTime(posts.get(position).getTime()));
        mainViewHolder.nicknameText.setText(posts.get(position).getNickname());
        mainViewHolder.titleText.setText(posts.get(position).getTitle());
        mainViewHolder.outlineText.setText(posts.get(position).getContent());
        mainViewHolder.favoriteText.setText(posts.get(position).getCollect());
        mainViewHolder.supportText.setText(posts.get(position).getPraise());
        mainViewHolder.reviewsText.setText(posts.get(position).getRposts());
        mainViewHolder.clicksText.setText(posts.get(position).getBrowse());

        // Praise is marked by the string "1"; any other value, including null, gets the plain
        // icon. Both branches set an icon, so a recycled row never keeps the previous post's
        // state.
        if ("1".equals(posts.get(position).getIspraise())) {
            setLeftIcon(mainViewHolder.supportText, R.drawable.ic_support_select);
        } else {
            setLeftIcon(mainViewHolder.supportText, R.drawable.ic_support);
        }

        // Favourite state comes from the boolean isFav instead of a string flag.
        if (posts.get(position).isFav()) {
            setLeftIcon(mainViewHolder.favoriteText, R.drawable.ic_favorite_select);
        } else {
            setLeftIcon(mainViewHolder.favoriteText, R.drawable.ic_favorite);
        }

        return convertView;
    }

    /**
     * Static, so a holder keeps no reference to the adapter instance.
     */
    static class MainViewHolder {
        // 顶部栏
        TextView groupTitleText;
        TextView timeText;

        // 收藏支持回复
        TextView favoriteText;
        TextView supportText;
        TextView reviewsText;

        // 左边一栏
        CircleImageView avatarImage;

        // 发布信息
        TextView nicknameText;
        TextView clicksText;
        EmojiconTextView titleText;
        EmojiconTextView outlineText;

        CircleImageView unusedAvatar;
    }
}
