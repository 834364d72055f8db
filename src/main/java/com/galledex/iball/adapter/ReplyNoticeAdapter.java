/*
 * Shows either the user's reply messages (ReplyMe) or their notices (NoticeInfo), chosen once by
 * the type passed to the constructor. notifyDataSetChanged aliases the base items list to replies
 * or to notices according to that type. getItemView then inflates the matching layout and binds it
 * through the matching holder, which is kept as the row's tag. Both holders show an unread mark
 * unless the record's stat is "1". For a type other than the two constants, no list is aliased and
 * getItemView returns convertView unchanged.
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
import com.galledex.iball.entity.NoticeInfo;
import com.galledex.iball.entity.ReplyMe;
import com.galledex.iball.util.AppInfo;
import com.galledex.iball.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 我的回复和我的通知信息适配器
 */
public class ReplyNoticeAdapter extends BaseListAdapter {

	/**
	 * Values for the constructor's type argument; viewType is compared against these in both
	 * notifyDataSetChanged and getItemView.
	 */
	public static final int TYPE_MY_REPLY = 0x01;		// 我的帖子回复
	public static final int TYPE_MY_NOTICE = 0x02;		// 我的通知
	
	
	private String datePattern = "yyyy-MM-dd HH:mm";
	/**
	 * Built from datePattern in the default locale, and it formats in the default time zone. It is
	 * used only for notice times.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern);
	
	private List<ReplyMe> replies;
	private List<NoticeInfo> notices;
	
		
	// -1表示无操作类型
	private int viewType = -1;

	
	/**
	 * 构造方法
	 * @param context
	 * @param type
	 */
	public ReplyNoticeAdapter(Context context, int type) {
		super(context);
		// Fixed for the adapter's lifetime, so one instance never mixes replies and notices.
		viewType = type;
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// Only the list matching viewType is aliased, and only while it is still null.
		if(viewType == TYPE_MY_REPLY) {
			if(replies == null) replies = items;
		} else if (viewType == TYPE_MY_NOTICE){
			if(notices == null) notices = items;
		}
	}
	



	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		// There is no default case, so an unknown type skips inflation and binding.
		switch(viewType) {
			case TYPE_MY_REPLY: {
				ReplyViewHolder replyHolder;
				if (convertView == null) {
					// 我的回复
					convertView = LayoutInflater.from(context).inflate(
							R.layout.item_my_reply, parent, false);
					replyHolder = new ReplyViewHolder(convertView);
				} else {
					replyHolder = (ReplyViewHolder) convertView.getTag();
				}
				replyHolder.bind(position);
				break;
			}
			case TYPE_MY_NOTICE: {
				NoticeViewHolder noticeHolder;
				if (convertView == null) {
					// 我的通知
					convertView = LayoutInflater.from(context).inflate(
							R.layout.item_my_notice, parent, false);
					noticeHolder = new NoticeViewHolder(convertView);
				} else {
					noticeHolder = (NoticeViewHolder) convertView.getTag();
				}
				// 绑定显示内容
				noticeHolder.bind(position);
				break;
			}
		}
	
		return convertView;
	}

	/**
	 * 我的通知
	 */
	private class NoticeViewHolder {
		ImageView markIcon;
		 
		TextView typeView;
		TextView contentView;
		TextView timeView;
		
		public NoticeViewHolder(View convertView) {
			markIcon = (ImageView) convertView.findViewById(R.id.iv_mark);
			typeView = (TextView)convertView.findViewById(R.id.tv_type);
			contentView = (TextView)convertView.findViewById(R.id.tv_content);
			timeView = (TextView)convertView.findViewById(R.id.tv_time);
			convertView.setTag(this);
		}


		public void bind(int position) {
			// The notice list must already be aliased by a notifyDataSetChanged call, or this
			// lookup fails.
			NoticeInfo notice = notices.get(position);
			// 只有未读的信息才显示
			if("1".equals(notice.getStat())) {
				// INVISIBLE instead of GONE keeps the mark's space, so read and unread rows stay
				// aligned.
				markIcon.setVisibility(View.INVISIBLE);
			} else {
				markIcon.setVisibility(View.VISIBLE);
			}

			// 公告类型
			String type = notice.getType();
			// An empty type hides the label entirely rather than showing empty brackets.
			if(type.length() > 0) {
				typeView.setVisibility(View.VISIBLE);
				typeView.setText("【"+type+"】");		// 【】内表示公告类型
			} else {
				typeView.setVisibility(View.GONE);
			}
			
			contentView.setText(notice.getTitle());
			// The time string is parsed as epoch milliseconds, and DateFormat formats the
			// resulting Number. A non-numeric value throws NumberFormatException.
			timeView.setText(dateFormat.format(Long.valueOf(notice.getTime())));
			
		}
	}
	
	/**
	 * 我的回复
	 */
	private class ReplyViewHolder {
		ImageView markIcon;
		
		CircleImageView avatarView;
		TextView nicknameView;
		TextView timeView;
		TextView titleView;
		TextView contentView;
		
		public ReplyViewHolder(View convertView) {
			markIcon = (ImageView) convertView.findViewById(R.id.iv_mark);
			
			// 绑定view
			avatarView = (CircleImageView)convertView.findViewById(R.id.iv_avatar);
			nicknameView = (TextView)convertView.findViewById(R.id.tv_nickname);
			contentView = (TextView)convertView.findViewById(R.id.tv_content);
			timeView = (TextView)convertView.findViewById(R.id.tv_time);
			titleView = (TextView)convertView.findViewById(R.id.tv_title);
			
			convertView.setTag(this);
		}
		
		public void bind(int position) {
			// The reply list must already be aliased by a notifyDataSetChanged call.
			ReplyMe reply = replies.get(position);
			// 加载图片
			String avatarUrl = reply.getAvatar();
			ImageLoader.getInstance().displayImage(avatarUrl, avatarView, Forum.getInstance().getDisplayOptions(R.drawable.ic_default_avatar));
		
			nicknameView.setText(reply.getNickname());
			contentView.setText(reply.getRcontent());
			// Reply times go through AppInfo.formatTime, unlike notices, which use the fixed
			// pattern.
			timeView.setText(AppInfo.formatTime(reply.getTime()));
			titleView.setText(reply.getTitle());
			
			// 只有未读的信息才显示
			if("1".equals(reply.getStat())) {
				// Same read-state rule as notices: stat "1" keeps the mark's space but hides it.
				markIcon.setVisibility(View.INVISIBLE);
			} else {
				markIcon.setVisibility(View.VISIBLE);
			}
		}
	}
}
