/*
 * A board as the server describes it, filled through setters. Every field is kept as the string
 * that was sent, the post count included, so nothing here checks it or converts it to a number.
 */
package com.galledex.iball.entity;

/**
 * 版块信息
 */
public class BlockInfo {

    private String id;
    private String name;
    // 版块图标
    private String bimg;
    private String desc;
    // 版主
    private String moderator;
    // 帖子数
    private String postsnum;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBimg() {
        return bimg;
    }

    public void setBimg(String bimg) {
        this.bimg = bimg;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getModerator() {
        return moderator;
    }

    public void setModerator(String moderator) {
        this.moderator = moderator;
    }

    /**
     * Null when no count was set, since nothing here gives it a default.
     */
    public String getPostsnum() {
        return postsnum;
    }

    public void setPostsnum(String postsnum) {
        this.postsnum = postsnum;
    }
}
