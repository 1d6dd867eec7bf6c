/*
 * A record stored through LitePal that holds app-wide settings and counters. It keeps the note,
 * plan and media counts, the maximum video seconds and voice minutes, login tracking, background
 * and media state, and permission flags. Building an instance stamps loginTimeInMillis with the
 * current time.
 */
package com.cyrivio.administrator.QuickNote.master;

import java.io.Serializable;

import org.litepal.crud.LitePalSupport;

public class CMastermenu extends LitePalSupport implements Serializable {
    /**
     * A fixed serialVersionUID keeps the serialized form compatible as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = -3855404385032497419L;
    public int
            petsprite_level = 1;//精灵等级
    public long loginTimeInMillis = 0;
    public int
            loginTimes = 1;
    public int
            videosecondmax = 60;//视频最大时间
    public int
            voiseminutemax = 30;//语音最大时间
    public int
            m_state = 1,//软件系统当前准备状态
            notenum = 0,//笔记数量
            plansnum = 0,//计划数量
            imagenum = 0,//收纳的图片数量
            videonum = 0,//收纳的视频数量
            musicnum = 0,//收纳的音乐数量
            templatenum = 0,//收纳的模板数量

            main_backgroudID = 1,//当前背景图ID
            wlmediastate = 1,//当前网络下媒体的开启状态

            template_alpha_ID = 0;

    public boolean
            isleveluptoday = false,//今天是否已经升级
            isLoginSameDay = false;//是否当前日期登录

    public String
            tempfilename = "";
    public boolean
            isPermissions = false,//权限使用情况
            isbeiyong1 = false,
            isbeiyong2 = false,
            isbeiyong3 = false;
    public int
            beiyong1 = 0,
            beiyong2 = 0,
            beiyong3 = 0;
    public boolean
            isRECORD_AUDIOed = false,//录音权限
            isREAD_WRITE_EXTERNAL_STORAGEed = false,//读写权限
            isACCESS_COARSE_LOCATIONed = false,//位置权限
            isREAD_PHONE_STATEed = false;//电话状态权限
    public CMastermenu() {
        initCMastermenu();

    }

    //初始化
    public boolean initCMastermenu() {
        // Milliseconds since the epoch at construction; this method always returns true.
        loginTimeInMillis = System.currentTimeMillis();
        return true;
    }
}
