/*
 * One house of the main list, filled by Gson from the house-list reply and read by
 * HouseListViewAdapter. Every field is a string except tags, which is a list of label texts. With
 * no setters, every value comes from the JSON.
 */
package com.selberel.entity;

import java.util.List;

/**
 * 新房楼盘
 */
public class NewHouse {
    private String houseName;
    private String price;
    private String houseSite;
    private String state;
    private String preferential;
    private List<String> tags;
    private String photoUrl;

    public String getHouseName() {
        return houseName;
    }

    public String getPrice() {
        return price;
    }

    public String getHouseSite() {
        return houseSite;
    }

    public String getState() {
        return state;
    }

    public String getPreferential() {
        return preferential;
    }

    public List<String> getTags() {
        return tags;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }
}
