/*
 * A music folder stored through LitePal with an ID, a note count, a creation timestamp, a title
 * and a path. The constructor calls insertfolder, which stamps the current date and time and then
 * calls clearfolder, so the folder starts with no content.
 */
package com.cyrivio.administrator.QuickNote.master;

import java.io.Serializable;
import java.util.Calendar;

import org.litepal.crud.LitePalSupport;

public class Cnmusicfolder extends LitePalSupport implements Serializable {

    public int
            note_ID = 0,
            note_num = 0,//收纳在该文件夹的笔记数量
            planyear=0,
        planmonth=0,
        planday=0,
        planhour=0,
        planminute=0,
        plansecond=0;
    private static final long serialVersionUID = 818863141474740564L;
    public String
            note_text = "",
            note_musicpath = "";//文件路径
    public boolean
            isedit = false,
            isdel = false,
            isupdate = false;


    public Cnmusicfolder(int IDs) {
        insertfolder(IDs);
    }

    //初始化
    public boolean insertfolder(int IDs) {
        note_ID = IDs;
        Calendar calendar = Calendar.getInstance();
        planyear = calendar.get(Calendar.YEAR);
        // Calendar months are zero-based, so one is added to get 1 to 12.
        planmonth = calendar.get(Calendar.MONTH) + 1;
        planday = calendar.get(Calendar.DAY_OF_MONTH);
        planhour = calendar.get(Calendar.HOUR_OF_DAY);// 24 时制
        planminute = calendar.get(Calendar.MINUTE);// 分钟数 0 – 59
        plansecond = calendar.get(Calendar.SECOND);// 秒数  0 – 59

        clearfolder();
        return true;
    }
    /**
     * Resets the content and flags only; note_ID and the timestamp stay as they were.
     */
    public void clearfolder() {
        note_num = 0;
        note_text = "";
        note_musicpath = "";
        isedit = false;
        isdel = false;
        isupdate = false;
    }
}
