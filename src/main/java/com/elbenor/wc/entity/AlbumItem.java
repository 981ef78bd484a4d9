package com.elbenor.wc.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of the device's media (an album) with its photos and videos.
 */
public class AlbumItem {

    private final String name;
    private final List<Photo> photoList = new ArrayList<>();

    public AlbumItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<Photo> getPhotoList() {
        return photoList;
    }
}
