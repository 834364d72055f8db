/*
 * Adapter for favourite posts with an edit mode that shows a checkbox on each row. Check state
 * lives in each PostInfo through setChecked and isChecked, so it survives view recycling. Each
 * holder listens to its checkbox and writes changes back to the post at the position tagged on it.
 * toggleEditMode flips the mode and rebinds the rows through notifyDataSetChanged, which also
 * aliases posts to items the first time it runs.
 */
package com.galledex.iball.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.galledex.iball.Forum;
import com.galledex.iball.R;
import com.galledex.iball.entity.PostInfo;
import com.galledex.iball.util.AppInfo;
import com.galledex.iball.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class FavoriteAdapter extends BaseListAdapter<PostInfo> {

    private List<PostInfo> posts;

    private boolean editMode;

    /**
     * Notifying forces the visible rows to rebind, so their checkboxes appear or disappear.
     */
    public void toggleEditMode() {
        editMode = !editMode;
        notifyDataSetChanged();
    }

    public boolean isEditMode() {
        return editMode;
    }

    public FavoriteAdapter(Context context) {
        super(context);
    }

    /**
     * posts stays null until notifyDataSetChanged runs, because only that method copies the items
     * reference.
     */
    public FavoriteAdapter(List posts, Context context) {
        super(posts, context);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (posts == null) {
            posts = items;
        }
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        FavoriteViewHolder favoriteViewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_fav_post, parent,
                    false);
            favoriteViewHolder = new FavoriteViewHolder(convertView);
        } else {
            favoriteViewHolder = (FavoriteViewHolder) convertView.getTag();
        }

        String avatarUrl = posts.get(position).getAvatar();
        ImageLoader.getInstance().displayImage(avatarUrl, favoriteViewHolder.avatar,
                Forum.getInstance().getDisplayOptions(R.drawable.ic_default_avatar));

        favoriteViewHolder.titleText.setText(posts.get(position).getTitle());
        favoriteViewHolder.nicknameText.setText(posts.get(position).getNickname());
        favoriteViewHolder.groupNameText.setText(posts.get(position).getBname());
        favoriteViewHolder.timeText.setText(AppInfo.formatTime(posts.get(position).getTime()));
        favoriteViewHolder.browseText.setText(posts.get(position).getBrowse());
        favoriteViewHolder.favoriteText.setText(posts.get(position).getCollect());
        favoriteViewHolder.supportText.setText(posts.get(position).getPraise());
        favoriteViewHolder.replyText.setText(posts.get(position).getRposts());

        // The favourite icon is always the selected one, unlike the praise icon below, which
        // depends on the post's state.
        setLeftIcon(favoriteViewHolder.favoriteText, R.drawable.ic_favorite_select);

        if ("1".equals(posts.get(position).getIspraise())) {
            setLeftIcon(favoriteViewHolder.supportText, R.drawable.ic_support_select);
        } else {
            setLeftIcon(favoriteViewHolder.supportText, R.drawable.ic_support);
        }

        if (editMode) {
            favoriteViewHolder.checkBox.setVisibility(View.VISIBLE);
        } else {
            favoriteViewHolder.checkBox.setVisibility(View.GONE);
        }

        // The tag must be updated before setChecked. setChecked fires onCheckedChanged on a
        // recycled box, and if the old position were still tagged, this row's state would be
        // written into a different post.
        favoriteViewHolder.checkBox.setTag(position);
        // Because the tag is already current, the listener writes back the value that was just
        // read, so rebinding leaves the posts unchanged.
        favoriteViewHolder.checkBox.setChecked(posts.get(position).isChecked());

        return convertView;
    }

    private class FavoriteViewHolder implements CheckBox.OnCheckedChangeListener {

        CircleImageView avatar;
        TextView titleText;
        TextView nicknameText;
        TextView groupNameText;
        TextView timeText;
        TextView browseText;
        TextView favoriteText;
        TextView supportText;
        TextView replyText;
        TextView extraText;
        CheckBox checkBox;

        public FavoriteViewHolder(View view) {
            avatar = (CircleImageView) view.findViewById(R.id.iv_avatar);
            titleText = (TextView) view.findViewById(R.id.tv_title);
            nicknameText = (TextView) view.findViewById(R.id.tv_nickname);
            groupNameText = (TextView) view.findViewById(R.id.tv_groupName);
            timeText = (TextView) view.findViewById(R.id.tv_time);
            browseText = (TextView) view.findViewById(R.id.tv_browse);
            favoriteText = (TextView) view.findViewById(R.id.tv_favorite);
            supportText = (TextView) view.findViewById(R.id.tv_support);
            replyText = (TextView) view.findViewById(R.id.iv_reply);
            checkBox = (CheckBox) view.findViewById(R.id.checked);

            // One listener per holder, registered once when the row view is created.
            checkBox.setOnCheckedChangeListener(this);

            view.setTag(this);
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Takes the position from the tag set in getItemView rather than from a field, because
            // one holder serves many positions as rows are recycled.
            int position = (Integer) buttonView.getTag();

            posts.get(position).setChecked(isChecked);
        }
    }
}
