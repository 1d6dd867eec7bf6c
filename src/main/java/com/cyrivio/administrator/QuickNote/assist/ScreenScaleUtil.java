/*
 * Each dimension is divided by its reference. For example, 720x1280 gives about 0.667 for both.
 */
package com.cyrivio.administrator.QuickNote.assist;

/**
 * 计算屏幕缩放比例
 */
public class ScreenScaleUtil {

    //以 1080x1920 为标准
    public static ScreenScaleResult calScale(int w, int h) {
        return new ScreenScaleResult(w / 1080f, h / 1920f);
    }
}
