/*
 * One message of a feedback conversation. Its content is kept only in parsed form, as RichItem
 * paragraphs.
 */
package com.galledex.iball.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 意见反馈的一条消息。type 为 "1" 是客服消息，其余是用户消息。
 */
public class FeedbackMessage {

    private String type;
    private String avatar;
    // 发送时间，秒
    private long time;
    /**
     * Defaults to true; setSendSuccess(false) marks a message that failed to send.
     */
    private boolean sendSuccess = true;
    /**
     * Starts as an empty list, so getContentList gives an empty list rather than null before
     * setContent runs.
     */
    private List<RichItem> contentList = new ArrayList<RichItem>();

    /**
     * 解析内容为图文段落
     */
    public void setContent(String content) {
        contentList = RichItem.parse(content);
    }

    public List<RichItem> getContentList() {
        return contentList;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isSendSuccess() {
        return sendSuccess;
    }

    public void setSendSuccess(boolean sendSuccess) {
        this.sendSuccess = sendSuccess;
    }
}
