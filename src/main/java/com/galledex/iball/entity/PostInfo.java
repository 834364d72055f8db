/*
 * A post or reply as the server sends it, plus two local flags. The raw content string and its
 * parsed form are kept together: setContent drops the parsed list, and getContentList parses again
 * on first use, so a read after setContent always reflects the new content. Every other field is a
 * plain getter and setter.
 */
package com.galledex.iball.entity;

import java.util.List;

/**
 * 帖子或回复。计数和标记按服务器的字符串给出，标记以 "1" 为真；fav 和 checked 只在本地使用。
 */
public class PostInfo {

    private String id;
    private String bid;
    // 版块名
    private String bname;
    private String title;
    private String content;
    // 被引用回复的内容，接在回复内容之后显示
    private String rcontent;
    private String avatar;
    private String nickname;
    // 发布时间，秒
    private String time;
    // 浏览数
    private String browse;
    // 收藏数
    private String collect;
    // 赞数
    private String praise;
    // 回复数
    private String rposts;
    private String ispraise;
    private String istop;
    private String iselite;
    // 是否楼主
    private String islandlord;
    // 分享地址
    private String url;

    private boolean fav;
    private boolean checked;

    // 由 content 解析出的图文段落
    private List<RichItem> contentList;

    /**
     * ReplyQuoteAnimationListener copies this id into the reply target's replyId.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBid() {
        return bid;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public String getBname() {
        return bname;
    }

    public void setBname(String bname) {
        this.bname = bname;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the raw string; getContentList returns the parsed form.
     */
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
        // Clearing the cache is what makes getContentList parse the new content; without it the
        // old paragraphs would be returned.
        this.contentList = null;
    }

    public List<RichItem> getContentList() {
        // Parsed once and reused: the first call after setContent runs RichItem.parse, and later
        // calls return the same list. A null parse result is parsed again on the next call,
        // because null also marks the list as not yet parsed.
        if (contentList == null) {
            contentList = RichItem.parse(content);
        }
        return contentList;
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

    /**
     * ReplyQuoteAnimationListener builds the "//@" mention from this name.
     */
    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * The counts stay as the strings that were sent; none is converted to a number here.
     */
    public String getBrowse() {
        return browse;
    }

    public void setBrowse(String browse) {
        this.browse = browse;
    }

    public String getCollect() {
        return collect;
    }

    public void setCollect(String collect) {
        this.collect = collect;
    }

    public String getPraise() {
        return praise;
    }

    public void setPraise(String praise) {
        this.praise = praise;
    }

    public String getRposts() {
        return rposts;
    }

    public void setRposts(String rposts) {
        this.rposts = rposts;
    }

    public String getIspraise() {
        return ispraise;
    }

    public void setIspraise(String ispraise) {
        this.ispraise = ispraise;
    }

    public String getIstop() {
        return istop;
    }

    public void setIstop(String istop) {
        this.istop = istop;
    }

    public String getIselite() {
        return iselite;
    }

    public void setIselite(String iselite) {
        this.iselite = iselite;
    }

    public String getIslandlord() {
        return islandlord;
    }

    public void setIslandlord(String islandlord) {
        this.islandlord = islandlord;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isFav() {
        return fav;
    }

    public void setFav(boolean fav) {
        this.fav = fav;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
