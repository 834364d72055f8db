/*
 * Stand-in for com.imageselect.bean.ImageFolder (the image picker library's folder entry, not
 * served): a folder of images with its path, name, first image and image count.
 */
package com.imageselect.bean;

public class ImageFolder {

    private String dir;
    private String name;
    private String firstImage;
    private int count;

    public String getDir() {
        return dir;
    }

    /** Also names the folder after the last part of its path. */
    public void setDir(String dir) {
        this.dir = dir;
        this.name = dir.substring(dir.lastIndexOf('/') + 1);
    }

    public String getName() {
        return name;
    }

    public String getFirstImage() {
        return firstImage;
    }

    public void setFirstImage(String firstImage) {
        this.firstImage = firstImage;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
