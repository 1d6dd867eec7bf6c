package com.cyrivio.administrator.QuickNote.master;

import java.io.Serializable;
import java.util.Calendar;

import org.litepal.crud.LitePalSupport;

/**
 * 行程
 */
public class Cplan extends LitePalSupport implements Serializable {

    /**
     * A plan: the time it is due (plan...) and the time it was made (creat...). Unlike Cnote, the
     * months are 0-11, as Calendar and DatePicker give them. planweek runs from 1 (Monday) to 7
     * (Sunday).
     */
    public int
            planID = 0,
            planweek = 0,//星期
            planyear = 0,
            planmonth = 0,
            planday = 0,
            planhour = 0,
            planminute = 0,
            plansecond = 0,
            creatyear = 0,
            creatmonth = 0,
            creatday = 0,
            creathour = 0,
            creatminute = 0,
            creatsecond = 0;
    /**
     * Plans pass through bundles as Serializable, so this value is kept fixed.
     */
    private static final long serialVersionUID = -5302698217453016687L;
    //状态：0 已过期，1 最近将出行，2 未出行，3 今日行程：未出行，4 今日行程：已提醒
    public int
            m_state = 0;
    public String
            weektext = "",
            plantext = "";//行程说明
    public boolean
            isedit = false,
            isdel = false,
            isclear = false,
            isupdate = false;


    public Cplan(int IDs) {
        insertplan(IDs);
    }

    //初始化：创建时间与行程时间都取当前时间
    public boolean insertplan(int IDs) {

        planID = IDs;
        Calendar calendar = Calendar.getInstance();
        creatyear = calendar.get(Calendar.YEAR);
        // No plus 1 here: the month stays 0-11, as MyPlanService.getplantime passes it straight to
        // Calendar.set.
        creatmonth = calendar.get(Calendar.MONTH);
        creatday = calendar.get(Calendar.DAY_OF_MONTH);
        creathour = calendar.get(Calendar.HOUR_OF_DAY);// 24 时制
        creatminute = calendar.get(Calendar.MINUTE);
        creatsecond = calendar.get(Calendar.SECOND);
        // The plan time starts equal to the creation time, so a new plan left unedited is already
        // due.
        planyear = creatyear;
        planmonth = creatmonth;
        planday = creatday;
        planhour = creathour;
        planminute = creatminute;
        plansecond = creatsecond;
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). Subtracting 1 gives Monday 1 and
        // Sunday 0, and Sunday is then remapped to 7.
        planweek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (planweek == 0) {//日
            planweek = 7;
        }
        // planweek 1-7 selects one of the seven characters; for example, 3 uses index 2.
        weektext = "星期" + "一二三四五六日".charAt(planweek - 1);

        // The ID and the times are kept; the text, state and flags are reset.
        clearplan();
        // Always returns true.
        return true;
    }
    /**
     * Leaves planID, all times, planweek and weektext untouched.
     */
    public void clearplan() {
        m_state = 0;
        plantext = "";
        isedit = false;
        isdel = false;
        isclear = false;
        isupdate = false;
    }

    public void setPlantext(String plantext) {
        this.plantext = plantext;
    }

    /**
     * No range check. These setters also leave planweek and weektext as they were.
     */
    public void setPlanyear(int planyear) {
        this.planyear = planyear;
    }

    /**
     * Expects 0-11, as Calendar and DatePicker use.
     */
    public void setPlanmonth(int planmonth) {
        this.planmonth = planmonth;
    }

    public void setPlanday(int planday) {
        this.planday = planday;
    }

    public void setPlanhour(int planhour) {
        this.planhour = planhour;
    }

    public void setPlanminute(int planminute) {
        this.planminute = planminute;
    }
}
