/*
 * Chat adapter that shows feedback messages with two row layouts: one for messages typed "1" and
 * one for all others. Each row shows a timestamp, the sender's avatar through the image loader,
 * the first rich content item as text or image, and an error icon when sending failed. Rows are
 * read from messages, which is aliased to the base items list on the first notifyDataSetChanged. A
 * merge call must therefore happen before the list asks for views.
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
import com.galledex.iball.entity.FeedbackMessage;
import com.galledex.iball.entity.RichItem;
import com.galledex.iball.view.AutoFitImageView;
import com.galledex.iball.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.text.SimpleDateFormat;
import java.util.List;

public class ChatListAdapter extends BaseListAdapter<FeedbackMessage> {

    private List<FeedbackMessage> messages;

    private static final int VIEW_TYPE_COUNT = 2;
    /**
     * 服务器
     */
    private static final int TYPE_SERVER = 0;
    /**
     * 用户
     */
    private static final int TYPE_USER = 1;

    /**
     * 消息时间的显示格式
     */
    private String timePattern = "yyyy-MM-dd HH:mm:ss";
    /**
     * Formats with the device's default locale and time zone.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat(timePattern);


    public ChatListAdapter(Context context) {
        super(context);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Only the first notify aliases. After that, messages keeps pointing at the same list
        // object, which the merge methods mutate in place.
        if (messages == null) {
            messages = items;
        }
    }

    /**
     * 聊天界面的Item按消息类型使用不同的布局
     */
    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        int itemViewType = getItemViewType(position);

        ChatViewHolder chatViewHolder;

        if (convertView == null) {
            switch (itemViewType) {
                case TYPE_SERVER :
                    // ListView only hands back a convertView that was produced for the same view
                    // type, so a recycled view already has the right layout and a holder in its
                    // tag.
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_list_s, parent, false);
                    break;
                case TYPE_USER :
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_list_u, parent, false);
                    break;
            }

            chatViewHolder = new ChatViewHolder(convertView);
        } else {
            chatViewHolder = (ChatViewHolder) convertView.getTag();
        }

        // getTime is treated as seconds: 1500000000 becomes 1500000000000 milliseconds before
        // formatting.
        chatViewHolder.timeText.setText(dateFormat.format(messages.get(position).getTime() * 1000L));
        String avatarUrl = messages.get(position).getAvatar();
        ImageLoader.getInstance().displayImage(avatarUrl, chatViewHolder.avatarView, //
                Forum.getInstance().getDisplayOptions(R.drawable.ic_default_avatar));
        // Only the first content item is displayed; any further items are ignored.
        RichItem richItem = messages.get(position).getContentList().get(0);

        // 显示内容
        if (RichItem.Type.TEXT == richItem.getType()) {
            // 显示文字
            chatViewHolder.contentImage.setVisibility(View.GONE);
            chatViewHolder.contentText.setVisibility(View.VISIBLE);
            chatViewHolder.contentText.setText(richItem.getData());
        } else {
            chatViewHolder.contentImage.setVisibility(View.VISIBLE);
            chatViewHolder.contentText.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(richItem.getData(), chatViewHolder.contentImage);
        }

        // 上传成功与否
        if (messages.get(position).isSendSuccess()) {
            // INVISIBLE rather than GONE keeps the icon's space in the layout whether the message
            // was sent or failed.
            chatViewHolder.uploadErrorIcon.setVisibility(View.INVISIBLE);
        } else {
            // 上传失败时显示错误图标
            chatViewHolder.uploadErrorIcon.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // Any type other than "1", including null, maps to TYPE_USER. Both values stay below
        // VIEW_TYPE_COUNT, as ListView requires.
        return "1".equals(messages.get(position).getType()) ? TYPE_SERVER : TYPE_USER;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    private class ChatViewHolder {

        public ChatViewHolder(View view) {
            timeText = (TextView) view.findViewById(R.id.tv_time);
            avatarView = (CircleImageView) view.findViewById(R.id.iv_avatar);
            uploadErrorIcon = (ImageView) view.findViewById(R.id.iv_uploadError);
            contentImage = (AutoFitImageView) view.findViewById(R.id.iv_content);
            contentText = (EmojiconTextView) view.findViewById(R.id.tv_content);
            // Stores the holder on the view so that recycled rows skip the findViewById lookups.
            view.setTag(this);
        }

        TextView timeText;
        CircleImageView avatarView;
        ImageView uploadErrorIcon;
        AutoFitImageView contentImage;
        EmojiconTextView contentText;
    }
}
