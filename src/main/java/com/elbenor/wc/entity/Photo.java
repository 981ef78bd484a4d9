package com.elbenor.wc.entity;

/**
 * A picked image or video: its file path, MIME type and, for videos, duration in milliseconds.
 * Two photos are the same when their paths are.
 */
public class Photo {

    private String path;
    private String type = "image/jpeg";
    private long duration;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Photo && path != null && path.equals(((Photo) o).path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
