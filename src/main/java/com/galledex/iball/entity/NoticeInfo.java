/*
 * A system notice as sent by the server, with every field kept as a string.
 */
package com.galledex.iball.entity;

/**
 * 系统通知
 */
public class NoticeInfo {

    private String id;
    private String title;
    // 公告类型，可为空串
    private String type;
    // 发布时间，毫秒
    private String time;
    // "1" 为已读
    private String stat;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * This time is in milliseconds, while PostInfo and FeedbackMessage times are in seconds.
     */
    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getStat() {
        return stat;
    }

    public void setStat(String stat) {
        this.stat = stat;
    }
}
