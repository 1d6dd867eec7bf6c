/*
 * Mutable holder of three floats, set by the constructor and read directly.
 */
package com.cyrivio.administrator.QuickNote.assist;

/**
 * 三维坐标 / 方向
 */
public class VertCoord {
    public float x, y, z;

    public VertCoord(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
