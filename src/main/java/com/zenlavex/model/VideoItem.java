/*
 * A plain mutable holder for one list row. Apart from the type and the selection flag, every value
 * is a String, so numbers such as size and duration are kept as text and readers must parse them.
 */
package com.zenlavex.model;

/**
 * One row of a list: a video (type 1) or a folder with its video count. Name and title are one
 * value, and so are folder and folderName.
 */
public class VideoItem {
    private String id;
    private String title;
    private String path;
    private String folderName;
    private String date;
    private String duration;
    private String resolution;
    private String size;
    /**
     * Null unless setVideoCount is called; the video rows built in HiddenVideoActivity leave it
     * null.
     */
    private String videoCount;
    private int type;
    /**
     * Selection mark for the row; the rows in HiddenVideoActivity start false because each load
     * creates new items.
     */
    private boolean selected;

    public VideoItem() {
    }

    /**
     * Leaves videoCount null, type 0 and selected false, so an item built here is not type 1 until
     * setType is called.
     */
    public VideoItem(String id, String title, String path, String folderName, String date, String duration, String resolution, String size) {
        this.id = id;
        this.title = title;
        this.path = path;
        this.folderName = folderName;
        this.date = date;
        this.duration = duration;
        this.resolution = resolution;
        this.size = size;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return title;
    }

    public void setName(String name) {
        this.title = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFolder() {
        return folderName;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getVideoCount() {
        return videoCount;
    }

    public void setVideoCount(String videoCount) {
        this.videoCount = videoCount;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
