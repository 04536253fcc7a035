/*
 * Receives the cropped image's file path, or null when cropping did not succeed.
 */
package com.lorberix.uikit.crop;

/**
 * 获取到图片
 */
public interface CropCallback {

    public void onReceiveImagePath(String imgPath);
}
