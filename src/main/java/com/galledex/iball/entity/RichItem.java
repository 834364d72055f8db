/*
 * Splits post content into an ordered run of text and image pieces for an editor or viewer. parse
 * scans the content for image tags and cuts the text around them, and each piece keeps its kind,
 * its text or image address, and an optional tag object.
 */
package com.galledex.iball.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 图文内容的一段：文字或图片。equals 保持对象同一性，编辑器把它作为上传的 key。
 */
public class RichItem {

    public enum Type {
        TEXT, IMAGE
    }

    // 内容中的图片标记，与 CommandController.buildContent 生成的一致
    private static final Pattern IMAGE_TAG = Pattern.compile("<img\\s+src=['\"]([^'\"]*)['\"]\\s*/?>");

    private Type type;
    // 文字内容，或图片的 uri/url
    private String data;
    /**
     * Set only through the three-argument constructor; there is no setter, so it stays with the
     * piece for its whole life.
     */
    private Object tag;

    public RichItem() {
    }

    public RichItem(Type type, String data) {
        this.type = type;
        this.data = data;
    }

    public RichItem(Type type, String data, Object tag) {
        this.type = type;
        this.data = data;
        this.tag = tag;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public Object getTag() {
        return tag;
    }

    /**
     * 把 "文字<img src='url'/>文字" 形式的内容拆成段落；null 得到空列表。
     */
    static List<RichItem> parse(String content) {
        // Example: "a<img src='u'/>b" gives TEXT "a", IMAGE "u", TEXT "b". An empty string gives
        // an empty list, as null does.
        List<RichItem> list = new ArrayList<RichItem>();
        if (content == null) {
            return list;
        }
        Matcher matcher = IMAGE_TAG.matcher(content);
        int start = 0;
        while (matcher.find()) {
            // Text is added only when characters lie between the previous tag and this one, so
            // adjacent tags, or a tag at the very start, add no empty TEXT piece.
            if (matcher.start() > start) {
                list.add(new RichItem(Type.TEXT, content.substring(start, matcher.start())));
            }
            list.add(new RichItem(Type.IMAGE, matcher.group(1)));
            start = matcher.end();
        }
        // Text after the last tag, or the whole content when it holds no tag, becomes the final
        // TEXT piece.
        if (start < content.length()) {
            list.add(new RichItem(Type.TEXT, content.substring(start)));
        }
        return list;
    }
}
