/*
 * Carries a user's profile and counters between the server, the local cache and the screens. The
 * counters and flags are kept as strings. Only birthtime is numeric, and it has two setters: one
 * scales seconds to milliseconds and one stores a value as given. Getters and setters are
 * otherwise plain.
 */
package com.galledex.iball.entity;

import java.io.Serializable;

/**
 * 用户信息。服务器和本地缓存的 birthtime 为秒，对象内为毫秒：setBirthtime 换算，setBirthtimeDirect 原样保存。
 */
public class UserInfo implements Serializable {

    /**
     * Fixed id for Java serialization; serialized objects stay readable only while this value and
     * the field layout stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String avatar;
    private String nickname;
    private String age;
    // 是否已有宝宝，"0"/"1"
    private String isbirth;
    /**
     * Milliseconds since the epoch once set through either setter, so getBirthtime can go straight
     * into a java.util.Date.
     */
    private long birthtime;
    // 生产方式，"0"/"1"
    private String birthway;
    // 未读消息数、收藏数、帖子数
    private String news;
    private String collect;
    private String posts;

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

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getIsbirth() {
        return isbirth;
    }

    public void setIsbirth(String isbirth) {
        this.isbirth = isbirth;
    }

    public long getBirthtime() {
        return birthtime;
    }

    /**
     * @param birthtime 秒
     */
    public void setBirthtime(long birthtime) {
        // Scales seconds to milliseconds in long arithmetic: 1700000000 is stored as
        // 1700000000000.
        this.birthtime = birthtime * 1000;
    }

    /**
     * Stores a value that is already in milliseconds, such as getBirthtime's own result,
     * unchanged. A seconds value passed here ends up 1000 times too small.
     */
    public void setBirthtimeDirect(long birthtime) {
        this.birthtime = birthtime;
    }

    public String getBirthway() {
        return birthway;
    }

    public void setBirthway(String birthway) {
        this.birthway = birthway;
    }

    public String getNews() {
        return news;
    }

    public void setNews(String news) {
        this.news = news;
    }

    public String getCollect() {
        return collect;
    }

    public void setCollect(String collect) {
        this.collect = collect;
    }

    public String getPosts() {
        return posts;
    }

    public void setPosts(String posts) {
        this.posts = posts;
    }
}
