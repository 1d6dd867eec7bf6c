/*
 * Gives every RecyclerView item the same bottom gap of space pixels, reserved below the item view.
 */
package com.cyrivio.administrator.QuickNote.assist;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表子项间距：每项下方留 space 像素
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int space;

    public SpaceItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom is set, so the first item has no gap above it and the last still gets
        // one below.
        outRect.bottom = space;
    }
}
