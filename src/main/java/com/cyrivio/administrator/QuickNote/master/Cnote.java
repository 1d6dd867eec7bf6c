/*
 * A note stored through LitePal with an ID, its creation date, time and weekday text, and a body
 * text. Four parallel "|#"-separated strings describe the attached media, and three in-memory
 * bitmaps go with it. Construction stamps the current time and derives the image, video and voice
 * counts from note_IVMtype through calnum. updatenote copies another note's fields onto this one.
 * clearnote resets the note to ID 1 with no media and recycles its bitmaps.
 */
package com.cyrivio.administrator.QuickNote.master;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.Calendar;

import org.litepal.crud.LitePalSupport;

/**
 * 笔记
 */
public class Cnote extends LitePalSupport implements Serializable {

    public int
            note_ID = 0,
            note_week = 0,//星期
            note_year = 0,
            note_month = 0,
            note_day = 0,
            note_hour = 0,
            note_minute = 0,
            note_second = 0;
    private static final long serialVersionUID = 8205932754895746371L;
    public String
            note_text = "",
            textweek = "",
    //以下各字段均以|#分隔
    //note_IVMtype-类型索引：1、2 图片，3、4 视频，5、6 音频
            note_IVMfilename = "",
            note_IVMfilemini = "",
            note_IVMdegree = "",
            note_IVMtype = "";
    public boolean
            isedit = false,
            isdel = false,
            isupdate = false;
    //{图片数量、音频数量、视频数量}
    public int
            imagenum = 0,
            voisenum = 0,
            videonum = 0;
    public Bitmap
            bitmap1 = null,
            bitmap2 = null,
            bitmap3 = null;
    public boolean
            ismusic1 = false,
            ismusic2 = false,
            ismusic3 = false;


    public Cnote(int IDs) {
        insertnotetop(IDs);
    }

    /**
     * Counts are rebuilt from scratch. For example, "1|#3|#5|#2" gives imagenum 2, videonum 1 and
     * voisenum 1, and codes outside 1 to 6 are ignored. Integer.parseInt throws
     * NumberFormatException on any piece that is not a number.
     */
    public void calnum() {
        imagenum = 0;
        voisenum = 0;
        videonum = 0;
        if (!note_IVMtype.equals("")) {
            String[] diliver = note_IVMtype.split("\\|#");
            // A string made only of separators, such as "|#", splits into an empty array because
            // trailing empty strings are dropped, so nothing is counted.
            if (diliver.length > 0) {
                for (int i = 0; i < diliver.length; i++) {
                    switch (Integer.parseInt(diliver[i])) {
                        case 1:
                        case 2:
                            imagenum++;
                            break;
                        case 3:
                        case 4:
                            videonum++;
                            break;
                        case 5:
                        case 6:
                            voisenum++;
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }
    /**
     * Copies every field except note_ID and the bitmaps. The counts are copied as they are rather
     * than recomputed, and the method always returns true.
     */
    public boolean updatenote(Cnote cnoteN) {

        note_week = cnoteN.note_week;
        note_year = cnoteN.note_year;
        note_month = cnoteN.note_month;
        note_day = cnoteN.note_day;
        note_hour = cnoteN.note_hour;
        note_minute = cnoteN.note_minute;
        note_second = cnoteN.note_second;
        note_text = cnoteN.note_text;
        textweek = cnoteN.textweek;
        note_IVMfilename = cnoteN.note_IVMfilename;
        note_IVMfilemini = cnoteN.note_IVMfilemini;
        note_IVMdegree = cnoteN.note_IVMdegree;
        note_IVMtype = cnoteN.note_IVMtype;
        isedit = cnoteN.isedit;
        isdel = cnoteN.isdel;
        isupdate = cnoteN.isupdate;
        imagenum = cnoteN.imagenum;
        voisenum = cnoteN.voisenum;
        videonum = cnoteN.videonum;
        ismusic1 = cnoteN.ismusic1;
        ismusic2 = cnoteN.ismusic2;
        ismusic3 = cnoteN.ismusic3;
        return true;

    }

    //初始化
    public boolean insertnotetop(int IDs) {

        note_ID = IDs;
        Calendar calendar = Calendar.getInstance();
        note_year = calendar.get(Calendar.YEAR);
        note_month = calendar.get(Calendar.MONTH) + 1;
        note_day = calendar.get(Calendar.DAY_OF_MONTH);
        // DAY_OF_WEEK has Sunday as 1, so minus one gives Sunday 0, which is remapped to 7. That
        // gives Monday 1 through Sunday 7, matching the cases below.
        note_week = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (note_week == 0) {//日
            note_week = 7;
        }

        switch (note_week) {
            case 1:
                textweek = "星期一";
                break;
            case 2:
                textweek = "星期二";
                break;
            case 3:
                textweek = "星期三";
                break;
            case 4:
                textweek = "星期四";
                break;
            case 5:
                textweek = "星期五";
                break;
            case 6:
                textweek = "星期六";
                break;
            case 7:
                textweek = "星期日";
                break;
            default:
                break;
        }
        note_hour = calendar.get(Calendar.HOUR_OF_DAY);// 24 时制
        note_minute = calendar.get(Calendar.MINUTE);// 分钟数 0 – 59
        note_second = calendar.get(Calendar.SECOND);// 秒数  0 – 59

        // On a new note the type string is empty, so all three counts start at zero.
        calnum();
        return true;
    }
    /**
     * insertnotetop runs before the type string is cleared, so the counts are computed again once
     * it is empty, which sets them to zero.
     */
    public void clearnote() {
        clearbitmap();
        // Also resets the ID to 1 and stamps the current time again.
        insertnotetop(1);
        isedit = false;
        isdel = false;
        isupdate = false;
        note_text = "";
        note_IVMfilename = "";
        note_IVMfilemini = "";
        note_IVMdegree = "";
        note_IVMtype = "";
        ismusic1 = false;
        ismusic2 = false;
        ismusic3 = false;
        calnum();
    }
    public void clearbitmap() {
        // recycle frees the pixel memory, after which the bitmap can no longer be drawn. The
        // isRecycled check keeps a bitmap from being recycled twice.
        if (bitmap1 != null&& !bitmap1.isRecycled()) bitmap1.recycle();//回收
        if (bitmap2 != null&& !bitmap2.isRecycled()) bitmap2.recycle();//回收
        if (bitmap3 != null&& !bitmap3.isRecycled()) bitmap3.recycle();//回收
        bitmap1 = null;
        bitmap2 = null;
        bitmap3 = null;
    }
    public int getNote_ID() {
        return note_ID;
    }

    public String getNote_text() {
        return note_text;
    }

    public void setNote_ID(int note_ID) {
        this.note_ID = note_ID;
    }

    public void setNote_text(String note_text) {
        this.note_text = note_text;
    }
}
