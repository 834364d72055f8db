/*
 * Holds one reply to the signed-in user as plain strings, with nothing checked or converted. The
 * post id, reply id and comment page locate the reply. The title, content, avatar and nickname are
 * shown with it, and time and stat say when it came and whether it was read.
 */
package com.galledex.iball.entity;

/**
 * 回复我的消息：id 为帖子 id，rid 为这条回复的 id，page 为回复所在的评论页
 */
public class ReplyMe {

    private String id;
    private String rid;
    private String page;
    // 帖子标题
    private String title;
    // 回复内容
    private String rcontent;
    private String avatar;
    private String nickname;
    // 回复时间，秒
    private String time;
    // "1" 为已读
    private String stat;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRcontent() {
        return rcontent;
    }

    public void setRcontent(String rcontent) {
        this.rcontent = rcontent;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * Returned as stored, a count of seconds; AppInfo.formatTime turns such a string into
     * "yyyy-MM-dd HH:mm".
     */
    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * Any value other than "1", null included, means the reply has not been read.
     */
    public String getStat() {
        return stat;
    }

    public void setStat(String stat) {
        this.stat = stat;
    }
}
