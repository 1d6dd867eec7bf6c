/*
 * A single image entry stored through LitePal with an ID, degree, image and thumbnail paths, state
 * flags and one in-memory bitmap. The constructor sets only the ID. clearfolder resets everything,
 * setting the ID back to 1.
 */
package com.cyrivio.administrator.QuickNote.master;

import android.graphics.Bitmap;

import java.io.Serializable;

import org.litepal.crud.LitePalSupport;

public class Dnimagefolder  extends LitePalSupport implements Serializable {

    public int
            note_ID,
            degree = 0;
    private static final long serialVersionUID = 6412260795804073160L;


    public String
            note_imagepath = "",
            note_imagemini = "";//文件路径

    public boolean
            isedit = false,
            isdel = false,
            isupdate = false,
            issavebit = false;
    public Bitmap
            bitmap = null;

    public Dnimagefolder(int IDs) {
        note_ID=IDs;
    }

    public void clearfolder() {

        note_ID = 1;
        degree = 0;
        note_imagepath = "";
        note_imagemini = "";
        isedit = false;
        isdel = false;
        isupdate = false;
        issavebit = false;
        bitmap = null;
    }
}
