/*
 * Binds a list of PostInfo records to rows of the item_my_post layout and can show a check box on
 * each row for multi-select. The rows read from the posts field. That field is pointed at the base
 * adapter's items list the first time notifyDataSetChanged runs, so that call has to happen before
 * rows are drawn. getItemView inflates a row once, keeps its child views in a PostViewHolder
 * stored as the row's tag, and rebinds that holder each time the row is reused. toggleCheckMode
 * flips one shared flag and redraws, so the check box appears or disappears on all visible rows
 * together.
 */
package com.galledex.iball.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galledex.iball.R;
import com.galledex.iball.entity.PostInfo;
import com.galledex.iball.util.AppInfo;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.List;

/**
 * 我的帖子信息适配器
 */
public class PostListAdapter extends BaseListAdapter<PostInfo>{

	/**
	 * Assigned only while still null, so it keeps pointing at whatever list items held at the
	 * first notifyDataSetChanged call.
	 */
	private List<PostInfo> posts;
	
	/**
	 * Read by every row during bind, so one flag controls the check box visibility of the whole
	 * list.
	 */
	private boolean checkMode;
	
	/**
	 * 切换多选模式
	 */
	public void toggleCheckMode() {
		// The redraw that follows rebinds all rows, which applies the new check box visibility.
		checkMode = !checkMode;
		notifyDataSetChanged();
	}
	
	/**
	 * 是否是多选模式
	 * @return
	 */
	public boolean isCheckMode() {
		return checkMode;
	}
	
	public PostListAdapter(Context context) {
		super(context);
	}
	
	public PostListAdapter(List list, Context context) {
		super(list, context);
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// Runs after the base call and assigns only once, while posts is still null.
		if(posts == null) posts = items;
		
	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {

		PostViewHolder viewHolder = null;
		// A null convertView means there is no recycled row: inflate one and let the new holder
		// look up its children a single time.
		if(convertView == null) {
			// 创建view布局
			convertView = LayoutInflater.from(context).inflate(R.layout.item_my_post, parent, false);
			viewHolder = new PostViewHolder(convertView);
		} else {
			viewHolder = (PostViewHolder) convertView.getTag();
		}
		// 实现绑定
		viewHolder.bind(position);
		return convertView;
	}
	
	private class PostViewHolder {
		TextView groupTitleView;
		EmojiconTextView titleView;
		TextView browseView;
		TextView collectView;
		TextView supportView;
		TextView reviewsView;
		TextView timeView;
		
		CheckBox checkBox;
		
		public PostViewHolder(View convertView) {
			groupTitleView = (TextView)convertView.findViewById(R.id.tv_groupTitle);
			titleView = (EmojiconTextView)convertView.findViewById(R.id.tv_title);
			browseView = (TextView)convertView.findViewById(R.id.tv_browse);
			collectView = (TextView)convertView.findViewById(R.id.tv_favorite);
			supportView = (TextView)convertView.findViewById(R.id.tv_support);
			reviewsView = (TextView)convertView.findViewById(R.id.tv_reviews);
			timeView = (TextView)convertView.findViewById(R.id.tv_time);
			
			checkBox = (CheckBox)convertView.findViewById(R.id.checked);
			
			// Storing the holder as the tag lets getItemView fetch it again when this row is
			// recycled.
			convertView.setTag(this);
		}
		
		public void bind(int position) {
			// 实现数据绑定
			groupTitleView.setText(posts.get(position).getBname());
			titleView.setText(posts.get(position).getTitle());
			browseView.setText(posts.get(position).getBrowse());
			collectView.setText(posts.get(position).getCollect());
			supportView.setText(posts.get(position).getPraise());
			reviewsView.setText(posts.get(position).getRposts());
			timeView.setText(AppInfo.formatTime(posts.get(position).getTime()));
			
			// 根据是否已选择更换支持和收藏的icon
			// Both branches set an icon because recycled rows keep the previous post's drawable.
			// Ispraise must be exactly "1" to show the selected icon.
			if("1".equals(posts.get(position).getIspraise())) {
				setLeftIcon(supportView, R.drawable.ic_support_select);
			} else {
				setLeftIcon(supportView, R.drawable.ic_support);
			}
			if(posts.get(position).isFav()) {
				setLeftIcon(collectView, R.drawable.ic_favorite_select);
			} else {
				setLeftIcon(collectView, R.drawable.ic_favorite);
			}
			
			// Visibility is set in both branches because a recycled row keeps whatever visibility
			// it had before.
			if(checkMode) {
				checkBox.setVisibility(View.VISIBLE);
			} else {
				checkBox.setVisibility(View.GONE);
			}
			
			// The box mirrors the model's isChecked and is overwritten on every bind, so a
			// selection only persists if it is written to the PostInfo.
			checkBox.setChecked(posts.get(position).isChecked());
		}
	}

}
