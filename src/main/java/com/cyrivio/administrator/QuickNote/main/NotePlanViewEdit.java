/*
 * Shows one plan entry passed in through the launching intent and lets the user edit its text and
 * its date and time. onCreate unpacks the entry into extra_note, fills the text field and the date
 * and time pickers from it, and starts a background thread that every 200 ms asks MyHandler to
 * copy the picker values back into extra_note and refresh the date label. On back or the exit
 * button, the edited entry is written onto the stored Cplan row with the same planID. The result
 * sent back carries that planID minus one.
 */
package com.cyrivio.administrator.QuickNote.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.content.ContextCompat;

import com.cyrivio.administrator.QuickNote.R;
import com.cyrivio.administrator.QuickNote.assist.DisplayUtil;
import com.cyrivio.administrator.QuickNote.init.ConstantEngine;
import com.cyrivio.administrator.QuickNote.master.CMastermenu;
import com.cyrivio.administrator.QuickNote.master.Cplan;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;
import org.litepal.LitePalApplication;

public class NotePlanViewEdit extends Activity implements View.OnClickListener {
    /**
     * Built in onCreate on that thread's looper, so setdatetimetext runs there even though the
     * polling thread is what sends the messages.
     */
    public MyHandler handler;
    private EditText notedit_text;
    private Button notexit_text_button;
    private Button notedit_text_button;
    private TextView notedit_xuhao;
    private TextView notedit_creatdate;
    private TextView notedit_date;
    private DatePicker notedit_datapicker;
    private TimePicker notedit_timepicker;
    /**
     * Only the first stored CMastermenu row is read, and only for its background ID.
     */
    public List<CMastermenu> masternotes = new ArrayList<>();
    private List<Cplan> results = new ArrayList<>();
    /**
     * The plan being edited, deserialized from the intent bundle; every later step reads or writes
     * this object rather than the stored row.
     */
    public Cplan extra_note = null;
    /**
     * Once true, the polling thread stops sending refresh messages but keeps looping.
     */
    private boolean isclosethread = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.note_plan_view_edit);
        setHalfTransparent();

        // Must run first, because the setup steps after it dereference extra_note.
        getActivityData();
        // Must come before ThreadRun, whose thread calls handler.sendEmptyMessage on every tick.
        initHandler();
        initNoteDits();
        setViewOnClickListener();
        ThreadRun();
    }

    @Override
    public void onBackPressed() {
        // Saves before the flag is set and the activity finishes; checkCnoteUpdate re-reads the
        // pickers itself, so a change made since the last 200 ms tick is still kept.
        checkCnoteUpdate();
        isclosethread = true;
        Intent intent10 = new Intent();
        intent10.putExtra("data_return", 10);
        // The caller receives planID minus one, e.g. planID 5 returns 4.
        intent10.putExtra("data_returnID", extra_note.planID - 1);
        setResult(RESULT_OK, intent10);
        NotePlanViewEdit.this.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.plan_view_edit_button: {
                //显示或隐藏键盘
                Context context = LitePalApplication.getContext();
                LitePalApplication.getContext();
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Toggles the keyboard. When the input method is active for the text field, the
                // field is made unfocusable and the keyboard is hidden. Otherwise the field is
                // made focusable, given focus and the keyboard is shown.
                if (imm.isActive(notedit_text)) {
                    notedit_text.setFocusable(false);
                    notedit_text.setFocusableInTouchMode(false);
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                } else {
                    notedit_text.setFocusable(true);
                    notedit_text.setFocusableInTouchMode(true);
                    notedit_text.requestFocus();
                    imm.showSoftInput(notedit_text, InputMethodManager.SHOW_IMPLICIT);
                }
            }
            break;
            case R.id.plan_view_exit_button: {
                onBackPressed();
            }
            break;
            default:
                break;
        }

    }

    public void initHandler() {
        handler = new MyHandler(Looper.myLooper(), this);
    }

    private void initNoteDits() {
        // Opens or creates the database before any query runs.
        LitePal.getDatabase();//创建数据库
        masternotes.clear();
        masternotes = LitePal.findAll(CMastermenu.class);
        // Throws if the CMastermenu table is empty, so at least one row must exist before this
        // screen opens.
        CMastermenu cmastermenu = masternotes.get(0);
        DisplayUtil.setmainbackground(cmastermenu.main_backgroudID, NotePlanViewEdit.this);
        notedit_text = findViewById(R.id.plan_view_edit_input_text1);
        notedit_text.setTextColor(Color.parseColor("#FF046e7b"));
        notedit_text.setText(extra_note.plantext);//数据更新显示--------------------------------------plantext
        notedit_xuhao = findViewById(R.id.plan_view_set_text0);
        String planID = "";
        // Pads the plan number to three digits: 7 gives "007", 42 gives "042", and 123 or more is
        // left as is.
        if (extra_note.planID < 10) {
            planID = "00" + Integer.toString(extra_note.planID);
        } else if (extra_note.planID >= 10 && extra_note.planID < 100) {
            planID = "0" + Integer.toString(extra_note.planID);
        } else {
            planID = Integer.toString(extra_note.planID);
        }
        notedit_xuhao.setText("行程序号:" + planID);
        notedit_creatdate = findViewById(R.id.plan_view_set_text01);
        // The creation month is shown plus one, like the picker month, so 0 is displayed as 1月.
        notedit_creatdate.setText("创建日期:" + Integer.toString(extra_note.creatyear) +
                "年" + Integer.toString(extra_note.creatmonth + 1) + "月" +
                Integer.toString(extra_note.creatday) + "日" +
                Integer.toString(extra_note.creathour) + "点" +
                Integer.toString(extra_note.creatminute) + "分");

        //数据更新显示-----------------------------------------------planyear, planmonth, planday, planhour, planminute,
        notedit_datapicker = findViewById(R.id.datePicker1);
        // No change listener is passed; picker edits reach extra_note only through the polling
        // refresh or the save on exit.
        notedit_datapicker.init(extra_note.planyear, extra_note.planmonth, extra_note.planday, null);
        notedit_timepicker = findViewById(R.id.timePicker1);
        notedit_timepicker.setCurrentHour(extra_note.planhour);
        notedit_timepicker.setCurrentMinute(extra_note.planminute);
        notedit_date = findViewById(R.id.plan_view_set_text1);
        // Flag 0 only displays the stored values; it does not read the pickers.
        setdatetimetext(0);

        //tabe layout
        LinearLayout linearLayout = findViewById(R.id.vclip_layout);
        LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
        // Pushes the content down by a fixed top margin from ConstantEngine.
        llp.topMargin = ConstantEngine.TOPMARGIN;
        linearLayout.setLayoutParams(llp);
    }

    private void setViewOnClickListener() {
        notedit_text_button = findViewById(R.id.plan_view_edit_button);
        notexit_text_button = findViewById(R.id.plan_view_exit_button);
        notedit_text_button.setOnClickListener(this);//设置监听
        notexit_text_button.setOnClickListener(this);//设置监听
    }

    /**
     * Starts a background thread that asks the handler to refresh every 200 ms while
     * ConstantEngine.threadFlag is true. Each tick reads the pickers back into extra_note, so the
     * stored plan time follows the pickers live. Setting isclosethread only stops the messages;
     * the thread itself keeps looping until threadFlag goes false or this activity is destroyed.
     */
    public void ThreadRun() {
        Thread th = new Thread() {
            @Override
            public void run() {
                // The loop ends only when the shared ConstantEngine.threadFlag is cleared or this
                // activity is destroyed; closing the screen by itself does not clear threadFlag.
                while (ConstantEngine.threadFlag && !isDestroyed()) {
                    if (!isclosethread) {
                        handler.sendEmptyMessage(0);
                    }
                    try {
                        sleep(200);//休眠200毫秒
                    } catch (InterruptedException e) {
                        // An interrupt is only printed, and the loop goes on with the next check.
                        e.printStackTrace();
                    }
                }
            }
        };
        th.start();
    }

    /**
     * Copies the edited text and the current picker values into extra_note, then writes them onto
     * the stored row with the same planID. If no row matches, results.get(0) throws, so a row for
     * this planID has to exist already.
     */
    private void checkCnoteUpdate() {
        // isupdate is set on the in-memory copy, and updatenote then carries it onto the stored
        // row.
        extra_note.setPlantext(notedit_text.getText().toString());
        extra_note.isupdate = true;
        setdatetimetext(1);
        LitePal.getDatabase();//创建数据库
        results.clear();
        //更新数据
        this.results = LitePal.where("planID=" + Integer.toString(extra_note.planID)).find(Cplan.class);
        updatenote(results.get(0), extra_note);
        // Only this matched row is saved; extra_note itself is never saved.
        results.get(0).save();
    }

    private void getActivityData() {
        Intent it = getIntent();
        Bundle bundle = it.getBundleExtra("bundle");
        // Throws if the intent has no "bundle" extra, so callers must put the entry in a Bundle
        // under "bundle" with the key "extra_note".
        extra_note = (Cplan) bundle.getSerializable("extra_note");
    }

    static class MyHandler extends Handler {
        /**
         * Held weakly so queued refresh messages do not keep a finished activity in memory; once
         * it has been collected, messages are dropped.
         */
        WeakReference<NotePlanViewEdit> mactivity;

        public MyHandler(Looper looper, NotePlanViewEdit activity) {
            super(looper);
            mactivity = new WeakReference<NotePlanViewEdit>(activity);

        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            NotePlanViewEdit activity = mactivity.get();
            if (activity == null) {
                return;
            }
            // Only what 0, the code the polling thread sends, triggers a refresh; other codes are
            // ignored.
            if (msg.what == 0) {
                activity.setdatetimetext(1);
            }
        }
    }


    /**
     * Copies every plan, creation and status field from extra_cplan2 onto cplan, overwriting the
     * stored values field by field, including planID, which already matches after the lookup.
     */
    public void updatenote(Cplan cplan, Cplan extra_cplan2) {
        cplan.planID = extra_cplan2.planID;
        cplan.planweek = extra_cplan2.planweek;
        cplan.planyear = extra_cplan2.planyear;
        cplan.planmonth = extra_cplan2.planmonth;
        cplan.planday = extra_cplan2.planday;
        cplan.planhour = extra_cplan2.planhour;
        cplan.planminute = extra_cplan2.planminute;
        cplan.plansecond = extra_cplan2.plansecond;
        cplan.creatyear = extra_cplan2.creatyear;
        cplan.creatmonth = extra_cplan2.creatmonth;
        cplan.creatday = extra_cplan2.creatday;
        cplan.creathour = extra_cplan2.creathour;
        cplan.creatminute = extra_cplan2.creatminute;
        cplan.creatsecond = extra_cplan2.creatsecond;
        cplan.m_state = extra_cplan2.m_state;
        cplan.weektext = extra_cplan2.weektext;
        cplan.plantext = extra_cplan2.plantext;
        cplan.isedit = extra_cplan2.isedit;
        cplan.isdel = extra_cplan2.isdel;
        cplan.isclear = extra_cplan2.isclear;
        cplan.isupdate = extra_cplan2.isupdate;
    }

    /**
     * Flag 0 renders the stored plan time and sets picker modes; flag 1 first pulls year, month,
     * day, hour and minute from the pickers into extra_note, then renders. Any other flag does
     * nothing.
     */
    public void setdatetimetext(int FLAG) {
        if (FLAG == 0) {
            // The picker uses a 24-hour view, and its child fields are blocked from taking focus.
            notedit_timepicker.setIs24HourView(true);
            notedit_timepicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
            // The month is stored zero-based, as the DatePicker returns it, so it is shown plus
            // one: 0 becomes 1月.
            notedit_date.setText("行程日期:" + Integer.toString(extra_note.planyear) + "年" +
                    Integer.toString(extra_note.planmonth + 1) + "月" +
                    Integer.toString(extra_note.planday) + "日" +
                    Integer.toString(extra_note.planhour) + "点" +
                    Integer.toString(extra_note.planminute) + "分");
        } else if (FLAG == 1) {
            extra_note.setPlanyear(notedit_datapicker.getYear());
            extra_note.setPlanmonth(notedit_datapicker.getMonth());
            extra_note.setPlanday(notedit_datapicker.getDayOfMonth());
            // Seconds, week and weektext are not taken from the pickers and keep the values passed
            // in.
            extra_note.setPlanhour(notedit_timepicker.getHour());
            extra_note.setPlanminute(notedit_timepicker.getMinute());
            notedit_date.setText("行程日期:" + Integer.toString(extra_note.planyear) + "年" +
                    Integer.toString(extra_note.planmonth + 1) + "月" +
                    Integer.toString(extra_note.planday) + "日" +
                    Integer.toString(extra_note.planhour) + "点" +
                    Integer.toString(extra_note.planminute) + "分");
        }
    }

    /**
     * 设置全透明状态栏
     */
    protected void setStatusBarFullTransparent() {
        // Lays content out behind the status bar, which is made fully transparent, while the
        // navigation bar gets the app bar colour.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View decorView = getWindow().getDecorView();
        int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        decorView.setSystemUiVisibility(option);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(Color.TRANSPARENT);//设置透明
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.colorAppBar));
    }

    /**
     * 设置状态栏和导航栏半透明
     */
    protected void setHalfTransparent() {
        // Same layout flags as the fully transparent variant, but the status bar gets the
        // colorStatusBar colour instead of being cleared.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View decorView = getWindow().getDecorView();
        int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        decorView.setSystemUiVisibility(option);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorStatusBar));
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.colorAppBar));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
