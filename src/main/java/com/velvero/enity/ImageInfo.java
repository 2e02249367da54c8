/*
 * Holds one restaurant image's URL, and has no accessor.
 */
package com.velvero.enity;

/**
 * 餐厅图片
 */
public class ImageInfo {
    private String url;
}
