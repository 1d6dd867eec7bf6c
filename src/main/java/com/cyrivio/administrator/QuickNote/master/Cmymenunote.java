/*
 * An in-memory note header. insertnotetop sets the ID and stamps the current date and time, and
 * selectnote records which note is selected. Only note_text is initialised among the vectors;
 * vectortest, vectortop and vectorbell start as null.
 */
package com.cyrivio.administrator.QuickNote.master;

import java.util.Calendar;
import java.util.Vector;

public class Cmymenunote {

    public int
            note_ID = 0,
            note_select_ID = 0,
            note_week = 0,//星期
            note_year = 0,
            note_month = 0,
            note_day = 0,
            note_hour = 0,
            note_minute = 0;
    public Vector<String>
            note_text = new Vector<>();
    public Vector<Vector<String>>
            vectortest;


    public Vector<Vector<Integer>>
            vectortop,
            vectorbell;
    public int
            m_state = 0;//软件系统当前准备状态

    //初始化
    public boolean insertnotetop(int IDs) {
        note_ID = IDs;
        Calendar calendar = Calendar.getInstance();
        note_year = calendar.get(Calendar.YEAR);
        // Calendar months are zero-based, so one is added to get 1 to 12.
        note_month = calendar.get(Calendar.MONTH) + 1;
        note_day = calendar.get(Calendar.DAY_OF_MONTH);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so minus one gives 0 for Sunday.
        // Sunday is then remapped to 7, which gives Monday 1 through Sunday 7.
        note_week = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (note_week == 0) {
            note_week = 7;
        }
        note_hour = calendar.get(Calendar.HOUR_OF_DAY) ;// 24 时制
        note_minute = calendar.get(Calendar.MINUTE);// 分钟数 0 – 59
        return true;
    }

    public void selectnote(int IDs) {
        note_select_ID = IDs;
    }

}
