package com.elbenor.wc.entity;

/**
 * A row of the search results. Types 2 to 5 are a group, a user, group messages and person
 * messages; count is the number of matching messages in that chat, time the matched message's, content its text.
 */
public class QDSearchEntity {

    private int type;
    private String id;
    private String name;
    private String icon;
    private int count;
    private long time;
    private String content;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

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

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
