/*
 * Adapter for a post list built on the raw BaseListAdapter. Each row shows the author, title,
 * excerpt, time and counters, plus pinned, elite, praise and favourite markers. Unlike the other
 * list adapters, notifyDataSetChanged re-aliases posts to items on every call, so a list swapped
 * in with setItems is picked up at the next notify. getItemView reuses a tagged holder and binds
 * only when posts is non-empty.
 */
package com.galledex.iball.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galledex.iball.Forum;
import com.galledex.iball.R;
import com.galledex.iball.entity.PostInfo;
import com.galledex.iball.util.AppInfo;
import com.galledex.iball.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.List;

public class ClassifyListAdapter extends BaseListAdapter {

    private List<PostInfo> posts;

    public ClassifyListAdapter(Context context) {
        super(context);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Reassigned on every notify, so posts follows whatever list object items currently holds.
        posts = items;
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        ClassifyViewHolder classifyViewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_classify_fra_listview,
                    parent, false);
            classifyViewHolder = new ClassifyViewHolder(convertView);
        } else {
            classifyViewHolder = (ClassifyViewHolder) convertView.getTag();
        }

        // posts is null until the first notify, so in that case the row is returned unbound.
        if (posts != null && posts.size() > 0) {
            classifyViewHolder.bind(position);
        }

        return convertView;
    }

    private class ClassifyViewHolder {

        /**
         * Looks up the row's views once and tags the view with this holder for reuse.
         */
        public ClassifyViewHolder(View view) {
            dividerImage = (ImageView) view.findViewById(R.id.divider_img);
            topRightIcon = (ImageView) view.findViewById(R.id.iv_topRightIcon);
            authorAvatar = (CircleImageView) view.findViewById(R.id.iv_authorPhoto);
            nicknameText = (TextView) view.findViewById(R.id.tv_nickname);
            titleText = (EmojiconTextView) view.findViewById(R.id.tv_title);
            bestText = (TextView) view.findViewById(R.id.tv_best);
            outlineText = (EmojiconTextView) view.findViewById(R.id.tv_outline);
            timeText = (TextView) view.findViewById(R.id.tv_time);
            clicksText = (TextView) view.findViewById(R.id.tv_clicks);
            favoriteText = (TextView) view.findViewById(R.id.tv_favorite);
            supportText = (TextView) view.findViewById(R.id.tv_support);
            reviewsText = (TextView) view.findViewById(R.id.tv_reviews);
            view.setTag(this);
        }

        public void bind(int position) {
            // The last row hides its divider: with 3 posts, position 2 gets INVISIBLE while
            // positions 0 and 1 get VISIBLE.
            if ((posts.size() - 1) == (position)) {
                dividerImage.setVisibility(View.INVISIBLE);
            } else {
                dividerImage.setVisibility(View.VISIBLE);
            }

            // Each flag sets both the shown and hidden state, because a recycled row keeps
            // whatever the previous post left. "1" means set; any other value, including null,
            // means not set.
            if ("1".equals(posts.get(position).getIstop())) {
                topRightIcon.setVisibility(View.VISIBLE);
            } else {
                topRightIcon.setVisibility(View.INVISIBLE);
            }

            if ("1".equals(posts.get(position).getIselite())) {
                bestText.setVisibility(View.VISIBLE);
            } else {
                bestText.setVisibility(View.INVISIBLE);
            }

            String avatarUrl = posts.get(position).getAvatar();
            // A null or empty URL skips the image loader and shows the default avatar directly.
            // Otherwise the default avatar also serves as the loading, empty and failure
            // placeholder.
            if (avatarUrl == null || avatarUrl.length() == 0) {
                authorAvatar.setImageResource(R.drawable.ic_default_avatar);
            } else {
                ImageLoader.getInstance().displayImage(avatarUrl, authorAvatar,
                        Forum.getInstance().getDisplayOptions(R.drawable.ic_default_avatar));
            }

            nicknameText.setText(posts.get(position).getNickname());
            titleText.setText(posts.get(position).getTitle());
            outlineText.setText(posts.get(position).getContent());
            timeText.setText(AppInfo.formatTime(posts.get(position).getTime()));
            clicksText.setText(posts.get(position).getBrowse());
            favoriteText.setText(posts.get(position).getCollect());
            supportText.setText(posts.get(position).getPraise());
            reviewsText.setText(posts.get(position).getRposts());

            // Praise state is the string "1", while favourite state comes from the boolean isFav.
            // Both branches set an icon so recycled rows never keep a stale one.
            if ("1".equals(posts.get(position).getIspraise())) {
                setLeftIcon(supportText, R.drawable.ic_support_select);
            } else {
                setLeftIcon(supportText, R.drawable.ic_support);
            }

            if (posts.get(position).isFav()) {
                setLeftIcon(favoriteText, R.drawable.ic_favorite_select);
            } else {
                setLeftIcon(favoriteText, R.drawable.ic_favorite);
            }
        }

        ImageView dividerImage;
        ImageView topRightIcon;
        CircleImageView authorAvatar;
        TextView nicknameText;
        EmojiconTextView titleText;
        TextView bestText;
        EmojiconTextView outlineText;
        TextView timeText;
        TextView clicksText;
        TextView favoriteText;
        TextView supportText;
        TextView reviewsText;
    }
}
