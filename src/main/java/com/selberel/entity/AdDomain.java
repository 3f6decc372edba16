/*
 * One carousel ad as Gson fills it from JSON; only its image address is read.
 */
package com.selberel.entity;

/**
 * 首页广告
 */
public class AdDomain {
    private String imgUrl;

    public String getImgUrl() {
        return imgUrl;
    }
}
