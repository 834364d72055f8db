/*
 * Shows the opening post and its replies, one row per PostInfo. Each row has an avatar, nickname,
 * time, support and reply counts, a floor number, and a nested DragSortListView that renders the
 * post's rich content through its own RichEditAdapter. The posts field is aliased to the base
 * items list on the first notifyDataSetChanged call. The support and reply buttons share this
 * adapter as their click listener, and each view's tag picks the OnItemActionListener callback: a
 * String id means support, a PostInfo means reply. findPositionById maps an id back to a row
 * index.
 */
package com.galledex.iball.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galledex.iball.Forum;
import com.galledex.iball.R;
import com.galledex.iball.entity.PostInfo;
import com.galledex.iball.entity.RichItem;
import com.galledex.iball.util.AppInfo;
import com.galledex.iball.view.AnimUtil;
import com.galledex.iball.view.CircleImageView;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 楼主和回复列表显示适配器
 */
public class PostReplyAdapter extends BaseListAdapter implements OnClickListener{

	// 回复列表
	private List<PostInfo> posts = null;
	
	/**
	 * Passed to each nested RichEditAdapter and to the support animation.
	 */
	private Activity activity;
	/**
	 * While null, onClick returns early and button taps do nothing.
	 */
	private OnItemActionListener actionListener;
	
	
	public PostReplyAdapter(Context context, Activity activity) {
		super(context);
		this.activity = activity;
	}
	
	/**
	 * 监听器
	 * @param l
	 */
	public void setActionListener(OnItemActionListener l) {
		actionListener = l;
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		if(posts == null) posts = items;
	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		
		ReplyViewHolder viewHolder = null;
		
		// On first creation the holder is filled once and a nested content adapter is built.
		// Recycled rows reuse both through their tags.
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_post_details_reply, parent, false);
			viewHolder = new ReplyViewHolder();
			
			viewHolder.supportTipView = (TextView) convertView.findViewById(R.id.tv_support_1);
			viewHolder.avatarView = (CircleImageView) convertView.findViewById(R.id.iv_userPhoto);
			viewHolder.nicknameView = (TextView) convertView.findViewById(R.id.tv_nickname);
			viewHolder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.supportView = (TextView) convertView.findViewById(R.id.tv_support);
			viewHolder.replyView = (TextView) convertView.findViewById(R.id.tv_reply);
			viewHolder.floorView = (TextView) convertView.findViewById(R.id.tv_floor);
			viewHolder.contentList = (DragSortListView) convertView.findViewById(R.id.lv_content);
			viewHolder.landlordView = (TextView) convertView.findViewById(R.id.tv_isLandlord);
			
			// The controller is installed as float-view manager and touch listener, but sorting
			// and dragging are both turned off, so the content list only displays items.
			DragSortController mController = new DragSortController(viewHolder.contentList);
			mController.setSortEnabled(false);
			viewHolder.contentList.setFloatViewManager(mController);
			viewHolder.contentList.setOnTouchListener(mController);
			viewHolder.contentList.setDragEnabled(false);
			final RichEditAdapter adapter = new RichEditAdapter(activity, false);
			viewHolder.contentList.setAdapter(adapter);
			// The nested adapter is kept as the list's tag so each later bind can refill it
			// without creating a new one.
			viewHolder.contentList.setTag(adapter);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ReplyViewHolder) convertView.getTag();
		}
		
		// 设置头像
		String imgUrl = posts.get(position).getAvatar();
		// The default avatar drawable is used in the display options.
		ImageLoader.getInstance().displayImage(imgUrl, viewHolder.avatarView, Forum.getInstance().getDisplayOptions(R.drawable.ic_default_avatar));

		viewHolder.nicknameView.setText(posts.get(position).getNickname());
		
		viewHolder.timeView.setText(AppInfo.formatTime(posts.get(position).getTime()));
		
		// supportTipView's tag records the support state this row last showed. Example: a row
		// shows a post with tag "0"; after a refresh reports ispraise "1", the branch sees "0",
		// plays the animation and stores "1". A brand-new row with a null tag just records "1" and
		// plays no animation.
		if("1".equals(posts.get(position).getIspraise())) {
			setLeftIcon(viewHolder.supportView, R.drawable.ic_support_select);
			
			// 已支持时tag赋值“1”
			Object tag = viewHolder.supportTipView.getTag();
			
			if(tag == null) {
				viewHolder.supportTipView.setTag("1");
			} else if("0".equals(tag.toString())) {
				// 由“0”变为“1”有动画提示
				AnimUtil.showSupportAnim(activity, viewHolder.supportTipView);
				viewHolder.supportTipView.setTag("1");
			}
		} else {
			setLeftIcon(viewHolder.supportView, R.drawable.ic_support);
			viewHolder.supportTipView.setTag("0");
		}
		
		if("1".equals(posts.get(position).getIslandlord())) {
			viewHolder.landlordView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.landlordView.setVisibility(View.GONE);
		}
		
		viewHolder.supportView.setText(posts.get(position).getPraise());
		// A String tag, the post id, is what onClick uses to route the tap to onSupportClick.
		viewHolder.supportView.setTag(posts.get(position).getId());
		
		viewHolder.replyView.setText(posts.get(position).getRposts());
		// A PostInfo tag routes the tap to onReplyClick.
		viewHolder.replyView.setTag(posts.get(position));
		
		viewHolder.supportView.setOnClickListener(PostReplyAdapter.this);
		viewHolder.replyView.setOnClickListener(PostReplyAdapter.this);
		
		// Evaluated left to right as integer addition and then concatenation: position 0 shows
		// "1F", position 4 shows "5F".
		viewHolder.floorView.setText(position + 1+ "F");

		// 加载帖子内容
		final RichEditAdapter reAdapter = (RichEditAdapter) viewHolder.contentList.getTag();
		// getItems returns the nested adapter's own backing list, so clearing and refilling it
		// here changes what that adapter renders, and the notify call redraws it.
		List<RichItem> richItems = reAdapter.getItems();
		richItems.clear();
		richItems.addAll(posts.get(position).getContentList());
		reAdapter.notifyDataSetChanged();
		return convertView;
	}
	
	/**
	 * 支持和回复按钮点击事件
	 * tag为String 类型表示支持按钮tag为id
	 * tag为PostInfo 类型表示回复按钮，tag表示回复的回复
	 */
	@Override
	public void onClick(View v) {
		if(actionListener == null) return;
		
		Object tag = v.getTag();
		// The tag's type alone decides the callback. A view with any other tag is ignored.
		if(tag instanceof String) {
			actionListener.onSupportClick(v, (String)tag);
		} else if(tag instanceof PostInfo){
			actionListener.onReplyClick(v, (PostInfo)tag);
		}
	}
	
	
	/**
	 * Stored as the row view's tag and fetched again when the row is recycled.
	 */
	static class ReplyViewHolder{
		DragSortListView contentList;
		
		/**
		 * Besides showing the animation, this view's tag holds the "0" or "1" support state used
		 * to detect a change.
		 */
		TextView supportTipView;
		
		CircleImageView avatarView;
		TextView nicknameView;
		TextView timeView;
		TextView supportView;
		TextView replyView;
		TextView floorView;
		
		TextView landlordView;
	}
	
	
	/**
	 * 通过id查找posts中PostInfo的位置
	 * @param id
	 * @return
	 */
	public int findPositionById(String id) {
		// Linear scan that returns the first index whose id matches. If nothing matches it returns
		// posts.size(); for example, 3 posts and an unknown id give 3. id must be non-null because
		// equals is called on it.
		int res = 0;
		int total = posts.size();
		while(res < total) {
			if(id.equals(posts.get(res).getId())) {
				break;
			}
			res++;
		}
		return res;
	}
	
	/**
	 * 支持和回复按钮点击回调
	 *
	 */
	public interface OnItemActionListener {
		/**
		 * tag is the post id taken from the support view's tag.
		 */
		void onSupportClick(View view, String tag);
		void onReplyClick(View view, PostInfo post);
	}
}
