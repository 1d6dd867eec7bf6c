package com.cyrivio.administrator.QuickNote.master;

import java.io.Serializable;

import org.litepal.crud.LitePalSupport;

/**
 * A song entry of a music folder. clearfolder keeps note_ID and empties the path and flags.
 */
public class Dnmusicfolder extends LitePalSupport implements Serializable {

    /**
     * The 0 default is always overwritten, because the only constructor sets note_ID.
     */
    public int
            note_ID = 0;
    /**
     * Keep this value fixed: changing it stops entries serialized under the old value from
     * deserializing.
     */
    private static final long serialVersionUID = 3390716423545028811L;
    public String
            note_musicpath = "";//音乐文件路径
    public boolean
            isedit = false,
            isdel = false,
            isupdate = false,
            issavebit = false;//路径已写入收纳夹

    public Dnmusicfolder(int IDs) {
        note_ID = IDs;
    }

    /**
     * Unlike the image and video entries, clearing leaves note_ID as it is.
     */
    public void clearfolder() {
        note_musicpath = "";
        isedit = false;
        isdel = false;
        isupdate = false;
        issavebit = false;
    }
}
