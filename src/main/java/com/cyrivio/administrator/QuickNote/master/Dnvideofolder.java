package com.cyrivio.administrator.QuickNote.master;

import android.graphics.Bitmap;

import java.io.Serializable;

import org.litepal.crud.LitePalSupport;

/**
 * A video entry of a video folder: the video file and its thumbnail. Like Dnimagefolder, plus
 * isloadbmp, set once the thumbnail bitmap is in place.
 */
public class Dnvideofolder  extends LitePalSupport implements Serializable {

    public int
            note_ID,
            degree = 0;
    /**
     * Keep this value fixed: changing it stops entries serialized under the old value from
     * deserializing.
     */
    private static final long serialVersionUID = -2954017353786620419L;


    public String
            note_imagepath = "",//视频文件路径
            note_imagemini = "";//缩略图文件

    /**
     * isloadbmp and bitmap are cleared together, so a cleared entry never claims a loaded
     * thumbnail while bitmap is null.
     */
    public boolean
            isedit = false,
            isdel = false,
            isupdate = false,
            issavebit = false,
            isloadbmp = false;//缩略图已载入
    public Bitmap
            bitmap = null;

    public Dnvideofolder(int IDs) {
        note_ID=IDs;
    }

    /**
     * Returns every field to its starting value, including isloadbmp, with note_ID set as noted
     * below.
     */
    public void clearfolder() {

        // Clearing resets note_ID to 1, like Dnimagefolder.
        note_ID = 1;
        degree = 0;
        note_imagepath = "";
        note_imagemini = "";
        isedit = false;
        isdel = false;
        isupdate = false;
        issavebit = false;
        isloadbmp = false;
        bitmap = null;
    }
}
