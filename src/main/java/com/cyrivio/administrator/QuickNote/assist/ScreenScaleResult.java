/*
 * Pair of scale factors filled by ScreenScaleUtil.calScale; the only constructor always overwrites
 * the 1.0 defaults.
 */
package com.cyrivio.administrator.QuickNote.assist;

/**
 * 屏幕相对 1080x1920 的缩放比例
 */
public class ScreenScaleResult {
    public float
            lucX = 1.0f,//宽缩放
            lucY = 1.0f;//高缩放

    public ScreenScaleResult(float lucX, float lucY) {
        this.lucX = lucX;
        this.lucY = lucY;
    }
}
