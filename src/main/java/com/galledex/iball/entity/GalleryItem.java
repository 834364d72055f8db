/*
 * Plain holder, filled by setters, with no checks on either field.
 */
package com.galledex.iball.entity;

/**
 * 首页轮播图：图片地址和点击打开的帖子 id
 */
public class GalleryItem {

    private String img;
    private String fid;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }
}
