/*
 * Record of a video folder that LitePal persists and that is Serializable, so it can travel in
 * intent bundles. The constructor stores the ID and stamps the creation time from the current
 * clock. It then calls clearfolder, which resets the count, texts, paths, flags and bitmaps but
 * keeps the ID and the time.
 */
package com.cyrivio.administrator.QuickNote.master;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.Calendar;

import org.litepal.crud.LitePalSupport;

/**
 * A persisted video folder. The planyear through plansecond fields record when it was created.
 * note_imagepath holds the video files and note_imagemini their thumbnails, each "|#"-joined.
 */
public class Cnvideofolder  extends LitePalSupport implements Serializable {

    public int
            note_ID = 0,
            note_num = 0,//收纳在该文件夹的笔记数量
            planyear=0,
        planmonth=0,
        planday=0,
        planhour=0,
        planminute=0,
        plansecond=0;
    /**
     * A fixed value, so Java serialization compares against it instead of computing one from the
     * class shape.
     */
    private static final long serialVersionUID = 4719385526016230187L;
    public String
            degree = "",
            note_text = "",
            note_imagepath = "",
            note_imagemini = "",
            note_imageaudio = "";//文件路径
    public boolean
            isedit = false,
            iselected = false,
            isdel = false,
            isupdate = false;

    public Bitmap
            bitmap1 = null,
            bitmap2 = null,
            bitmap3 = null;


    public Cnvideofolder(int IDs) {
        insertfolder(IDs);
    }

    //初始化
    public boolean insertfolder(int IDs) {

        note_ID = IDs;
        Calendar calendar = Calendar.getInstance();
        planyear = calendar.get(Calendar.YEAR);
        // Calendar months are 0-11, so +1 stores 1-12 here; January is 1, unlike Cplan, which
        // keeps 0-11.
        planmonth = calendar.get(Calendar.MONTH) + 1;
        planday = calendar.get(Calendar.DAY_OF_MONTH);
        planhour = calendar.get(Calendar.HOUR_OF_DAY) ;// 24 时制
        planminute = calendar.get(Calendar.MINUTE);// 分钟数 0 – 59
        plansecond = calendar.get(Calendar.SECOND);// 秒数  0 – 59

        // Can also be called on its own to empty a folder while keeping its note_ID and creation
        // time.
        clearfolder();
        return true;
    }
    public void clearfolder() {

        note_num = 0;
        degree="";
        note_text = "";
        note_imagepath = "";
        note_imagemini = "";
        note_imageaudio = "";

        isedit = false;
        iselected = false;
        isdel = false;
        isupdate = false;
        bitmap1 = null;
        bitmap2 = null;
        bitmap3 = null;
    }
}
