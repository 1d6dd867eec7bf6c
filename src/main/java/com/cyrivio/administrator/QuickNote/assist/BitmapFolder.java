package com.cyrivio.administrator.QuickNote.assist;

import android.graphics.Bitmap;

/**
 * Holds the full-size original that NoteImagefolderViewEditBig decodes on its loader thread.
 * bitID is the index of the image it belongs to; isLoaded is set even when the file gave no
 * bitmap (null), so the viewer can report the missing original.
 */
public class BitmapFolder {

    public volatile boolean isLoaded = false;
    public volatile int bitID = -1;
    public volatile Bitmap bitmap = null;
    // Set when clearbitmap runs while a decode is under way: that decode was started for the
    // image shown before the swipe, so its result is dropped and the loader decodes again.
    private boolean isstale = false;

    //载入原图
    public synchronized void loadbitmap(Bitmap bit, int ID) {
        // The bitmap was decoded for an image that is no longer shown and nothing will draw it, so
        // it is recycled here.
        if (isstale) {
            isstale = false;
            if (bit != null && !bit.isRecycled()) bit.recycle();
            return;
        }
        bitmap = bit;
        bitID = ID;
        isLoaded = true;
    }

    //清空，等待载入下一张
    public synchronized void clearbitmap() {
        // Only a clear that lands while a decode is pending marks the next load as stale.
        if (!isLoaded) {
            isstale = true;
        }
        // The viewer shows the mini image before it clears, so the original is no longer drawn.
        if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();//回收
        bitmap = null;
        // -1 matches no image index.
        bitID = -1;
        isLoaded = false;
    }
}
