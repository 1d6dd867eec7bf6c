/*
 * Shows the saved travel plans as a list with a live countdown to the next one, and opens an
 * editor screen for a new or selected plan. onCreate loads settings and plans through LitePal,
 * sorts plans by time and gives each a state. It then starts a background loop that every 200 ms
 * asks MyHandler, on the main thread, to recompute states and redraw the countdown. Opening the
 * editor, pressing back or finishing sets isclosethread so the loop idles; a returned edit clears
 * it, reloads that plan from the database, re-sorts and restarts MyPlanService. Creating a plan
 * needs the storage flag recorded in the first settings row.
 */
package com.cyrivio.administrator.QuickNote.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrivio.administrator.QuickNote.MyPlanService;
import com.cyrivio.administrator.QuickNote.R;
import com.cyrivio.administrator.QuickNote.assist.DisplayUtil;
import com.cyrivio.administrator.QuickNote.assist.SpaceItemDecoration;
import com.cyrivio.administrator.QuickNote.demo.DemoUtil;
import com.cyrivio.administrator.QuickNote.init.ConstantEngine;
import com.cyrivio.administrator.QuickNote.master.Adapter_Cplancatalog;
import com.cyrivio.administrator.QuickNote.master.CMastermenu;
import com.cyrivio.administrator.QuickNote.master.Cplan;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.litepal.LitePal;

public class NotePlanView extends Activity implements View.OnClickListener,UnifiedBannerADListener {

    /**
     * Overlay shown while the storage permission request is pending; it is hidden once that
     * request's result arrives.
     */
    public LinearLayout permission;

    /**
     * Settings rows from the database; every use reads index 0, so at least one row must exist.
     */
    public List<CMastermenu> masternotes = new ArrayList<>();

    public MyHandler handler;

    public RecyclerView recyclerView;

    private Adapter_Cplancatalog adapter;

    private TextView textzuijinplan;

    /**
     * This same list object is handed to the adapter in setRecyclerView, so after that it must be
     * changed in place, never reassigned; initPlanMenu reassigns it only before the adapter
     * exists.
     */
    private List<Cplan> cnoteList = new ArrayList<>();

    public Cplan extra_note = null;

    private int extra_data = 1;

    /**
     * Pause flag for the polling loop: when true the loop sends no messages, and a tick message
     * already queued is ignored.
     */
    private boolean isclosethread = false;

    public boolean isfirstlogin = false;

    /**
     * Count shown in the total; 0 when the list holds only the unedited placeholder plan, which
     * tells the create button to reuse that plan rather than add one.
     */
    public int plannum = 0;

    /**
     * Set when the permission check fails; makes the loop show the hint for about ten ticks.
     */
    public boolean isPermission = false;

    /**
     * Ticks since the hint cycle began; 0 means the show message is still to be sent, and 10 or
     * more sends the hide message.
     */
    public int countPermission = 0;

    String posId;

    ViewGroup bannerContainer;

    /**
     * Current banner view, reused by getBanner while the position ID is unchanged; null before the
     * first load and after doCloseBanner.
     */
    UnifiedBannerView bv;

    /**
     * Order matters: plans must be loaded before setRecyclerView binds the list, and the handler
     * must exist before ThreadRun starts sending to it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.note_plan_view);

        permission = findViewById(R.id.Permission);
        setHalfTransparent();
        initBase();
        initPlanMenu();
        setViewOnClickListener();
        setRecyclerView();
        initHandler();
        ThreadRun();
        if(ConstantEngine.Isfirstlogin){
            isfirstlogin = true;
        }

    }

    /**
     * Replaces the list rather than filling it; getDatabase makes sure the database exists before
     * the query.
     */
    public void initBase() {
        LitePal.getDatabase();
        masternotes.clear();
        masternotes = LitePal.findAll(CMastermenu.class);
    }

    /**
     * For each request code, the matching flag on the first settings row is set and saved as soon
     * as a result arrives. grantResults is not read; for storage, checkPermissionResult then
     * decides whether to go on to the editor.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults){
        int noteID = 0;
        switch (requestCode){
            case ConstantEngine.REQUEST_READ_PHONE_STATE:
                masternotes.get(0).isREAD_PHONE_STATEed = true;
                masternotes.get(0).save();
                break;
            case ConstantEngine.REQUEST_ACCESS_COARSE_LOCATION:
                masternotes.get(0).isACCESS_COARSE_LOCATIONed = true;
                masternotes.get(0).save();
                break;
            case ConstantEngine.REQUEST_RECORD_AUDIO:
                masternotes.get(0).isRECORD_AUDIOed = true;
                masternotes.get(0).save();
                break;
            case ConstantEngine.REQUEST_READ_WRITE_EXTERNAL_STORAGE:
                permission.setVisibility(View.INVISIBLE);
                masternotes.get(0).isREAD_WRITE_EXTERNAL_STORAGEed = true;
                masternotes.get(0).save();
                if(ConstantEngine.checkPermissionResult(this,2)){
                    // With plannum 0 the single placeholder plan is filled in and reused at index
                    // 0, and the whole list is refreshed; otherwise a new plan is appended, its
                    // insert announced, and all rows rebound so positions stay current.
                    if(plannum == 0){
                        noteID = noncreatnote();
                        setTextnum();
                        adapter.notifyDataSetChanged();

                    }else {
                        noteID = creatnote();
                        adapter.notifyItemInserted(noteID);
                        adapter.notifyItemRangeChanged(0, cnoteList.size());
                    }
                    sendActivityData(noteID);
                }else {
                    // Starts the hint cycle in ThreadRun: temp_Permission appears on the next tick
                    // and is hidden about ten ticks, roughly two seconds, later.
                    isPermission = true;
                    countPermission = 0;
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.plan_view_edit_button1:
                // Without the recorded storage flag, the overlay is shown and a request made; the
                // plan is then created in onRequestPermissionsResult. The other branch runs that
                // same creation path directly.
                if(!masternotes.get(0).isREAD_WRITE_EXTERNAL_STORAGEed){
                    permission.setVisibility(View.VISIBLE);
                    ConstantEngine.verifyPermissions(this,2);
                }else {
                    int noteID = 0;
                    if(ConstantEngine.checkPermissionResult(this,2)){
                        if(plannum == 0){
                            noteID = noncreatnote();
                            setTextnum();
                            adapter.notifyDataSetChanged();

                        }else {
                            noteID = creatnote();
                            adapter.notifyItemInserted(noteID);
                            adapter.notifyItemRangeChanged(0, cnoteList.size());
                        }
                        sendActivityData(noteID);
                    }else {
                        isPermission = true;
                        countPermission = 0;
                    }
                }
                break;
            case R.id.plan_view_edit_button2:
                // Returns 10, the same value onBackPressed returns.
                backActivityData(10);
                break;
            case R.id.tileButton:
                NotePlanView.this.onBackPressed();
                break;
        }
    }

    /**
     * Holds the activity weakly so queued messages don't keep a finished activity alive; messages
     * arriving after it is collected are dropped. 87 shows the permission hint, 88 hides it and
     * ends the hint cycle, and 0 is the polling tick.
     */
    static class MyHandler extends Handler {
        WeakReference<NotePlanView> mactivity;
        public MyHandler(Looper mainLooper, NotePlanView noteplanview)
        {
            super(mainLooper);
            mactivity = new WeakReference<>(noteplanview);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            NotePlanView activity = mactivity.get();
            if (activity == null) {
                return;
            }

            long diff;
            long days;
            long hours;
            long minutes;
            long seconds;
            String endTime;

            switch (msg.what){
                case 87:
                    activity.renderPermission(1);
                    break;
                case 88:
                    activity.renderPermission(0);
                    activity.isPermission = false;
                    activity.countPermission =0;
                    break;
                // Runs every polling tick while the list is open (a tick handled after isclosethread
                // was set does nothing): recomputes plan states, then shows a countdown for each
                // plan in state 1; after checkplan at most one plan has that state, the earliest
                // upcoming one.
                case 0:
                    if(activity.isclosethread)
                        break;
                    TextView textzuijin = activity.findViewById(R.id.catalog_grid_text4);
                    activity.checkplan();
                    textzuijin.setText("没有需要出行的行程");
                    for(int i=0; i < activity.cnoteList.size(); i++) {
                        if(activity.cnoteList.get(i).m_state == 1){
                            // Milliseconds from now until the plan time, split below into day,
                            // hour, minute and second parts; leading parts are left out while they
                            // are zero.
                            diff = activity.getplancurrentime(activity.cnoteList.get(i)) - System.currentTimeMillis();
                            if(diff == 0) {
                                textzuijin.setText("没有需要出行的行程");
                            }else {
                                // For diff 90061000: days = 1, leaving 3661000; hours = 1, leaving
                                // 61000; minutes = 1; seconds = 1. The text reads 1天1小时1分钟1秒.
                                days = diff / (1000 * 60 * 60 * 24);
                                hours = (diff - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
                                minutes = (diff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60)) / (1000 * 60);
                                seconds = (diff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60) - minutes * (1000 * 60)) / (1000);
                                if (days == 0) {
                                    if (hours == 0) {
                                        if (minutes == 0)
                                            endTime = Long.toString(seconds) + "秒";
                                        else
                                            endTime = Long.toString(minutes) + "分钟" + Long.toString(seconds) + "秒";
                                    } else
                                        endTime = Long.toString(hours) + "小时" + Long.toString(minutes) + "分钟" + Long.toString(seconds) + "秒";
                                } else
                                    endTime = Long.toString(days) + "天" + Long.toString(hours) + "小时" + Long.toString(minutes) + "分钟" + Long.toString(seconds) + "秒";
                                textzuijin.setText(endTime);
                                // Also refreshes the heading with the sequence number of that
                                // plan.
                                activity.checkzuijinplan();
                            }
                        }
                    }
                    break;
                default:
                    break;
            };
        }
    }

    /**
     * Bound to the looper of the calling thread, which is the main thread when called from
     * onCreate, so handleMessage can touch views.
     */
    public void initHandler(){
        handler = new MyHandler(Looper.myLooper(),this);
    }

    /**
     * 0 hides and 1 shows the permission hint; other values change nothing.
     */
    public void renderPermission(int count){
        TextView textView = findViewById(R.id.temp_Permission);
        switch (count){
            case 0:
                textView.setVisibility(View.INVISIBLE);
                break;
            case 1:
                textView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Background loop that runs while ConstantEngine.threadFlag is set and this activity is not
     * destroyed, ticking every 200 ms. It
     * does nothing while isclosethread is true, which is set whenever another screen is opened or
     * this one closes.
     */
    public void ThreadRun(){
        new Thread(){
            public void run(){
                // Also stops once the activity is destroyed, or when ConstantEngine.threadFlag is
                // false.
                while(ConstantEngine.threadFlag && !isDestroyed()){

                    if(!isclosethread){
                        // The show message goes out only on the tick where the count is still 0.
                        // From a count of 10 on, the hide message is sent each tick until handling
                        // message 88 clears isPermission.
                        if(isPermission){
                            if(countPermission == 0)
                                handler.sendEmptyMessage(87);

                            countPermission ++;

                            if(countPermission >= 10)
                                handler.sendEmptyMessage(88);
                        }
                        // Runs on this background thread. If a plan asks to be edited, this opens
                        // the editor, which sets isclosethread and pauses later ticks.
                        checkCnoteList();
                        handler.sendEmptyMessage(0);
                    }
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * Reports data_return 10 to the caller and pauses polling before finishing.
     */
    @Override
    public void onBackPressed() {  //重写onBackPressed()函数

        isclosethread = true;
        Intent intentback = new Intent();
        intentback.putExtra("data_return",10);
        this.setResult(RESULT_OK,intentback);
        finish();
    }

    /**
     * Only a RESULT_OK reply to the editor request with data_return 10 is acted on; any other
     * reply leaves the pause flag set. data_returnID is the list index of the edited plan, whose
     * row is looked up again by its planID.
     */
    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data){

        switch (requestCode){
            case ConstantEngine.REQUEST_CODE_NOTEPLANVIEWEDIT:
                if(resultCode == RESULT_OK) {
                    int mess;
                    int ID;
                    mess = data.getIntExtra("data_return", -1);
                    ID = data.getIntExtra("data_returnID", 0);
                    switch(mess){
                        case 10:
                            isclosethread = false;
                            TextView red = findViewById(R.id.catalog_grid_text3);
                            red.setText("合计：" + Integer.toString(cnoteList.size()) + "条");
                            List<Cplan> results = new ArrayList<>();
                            LitePal.getDatabase();
                            results.clear();
                            results = LitePal.where("planID=" + Integer.toString(cnoteList.get(ID).planID)).find(Cplan.class);
                            // Copies the saved fields into the existing list object instead of
                            // replacing it, so the adapter keeps the same list; results.get(0)
                            // expects the row to exist.
                            updatenote(cnoteList.get(ID),results.get(0));
                            checkplansort();
                            checkplan();
                            adapter.notifyDataSetChanged();
                            // Stop then start, so MyPlanService is started again after the plan
                            // change.
                            stopservice();
                            startservice();
                            break;
                    }
                }
        }

    }

    private void setViewOnClickListener(){
        Button modify1 = findViewById(R.id.plan_view_edit_button1);
        modify1.setOnClickListener(this);
        Button modify2 = findViewById(R.id.plan_view_edit_button2);
        modify2.setOnClickListener(this);
        Button tile;
        tile = findViewById(R.id.tileButton);
        tile.setBackgroundResource(R.drawable.bt_background_tile_back);
        tile.setOnClickListener(this);
    }

    /**
     * Items are spaced by SpaceItemDecoration(10); the adapter shares cnoteList with this
     * activity.
     */
    private void setRecyclerView(){
        RecyclerView plan_recyView = findViewById(R.id.noteplan_recycler);
        LinearLayoutManager plan_linearlayout = new LinearLayoutManager(this);
        plan_linearlayout.setOrientation(RecyclerView.VERTICAL);
        plan_recyView.setLayoutManager(plan_linearlayout);
        adapter = new Adapter_Cplancatalog(cnoteList,this);
        SpaceItemDecoration decoration = new SpaceItemDecoration(10);
        plan_recyView.addItemDecoration(decoration);
        plan_recyView.setAdapter(adapter);
    }

    /**
     * The new plan is built with one more than the current count and appended only if LitePal
     * reports it saved. Returns its list index, size-1; if saving fails, that is the index of the
     * previous last plan.
     */
    private int creatnote(){
        int num = cnoteList.size();
        Cplan cnot = new Cplan(num+1);
        cnot.save();
        if(cnot.isSaved()){
            cnoteList.add(cnot);
        }
        return  cnoteList.size() - 1;
    }

    /**
     * Turns the placeholder at index 0 into a real plan: it is cleared, insertplan(1) is applied,
     * and isupdate is set so setTextnum counts it. With only the placeholder in the list, the
     * returned index is 0.
     */
    private int noncreatnote(){
        cnoteList.get(0).clearplan();
        cnoteList.get(0).insertplan(1);
        cnoteList.get(0).isupdate = true;
        cnoteList.get(0).save();

        return  cnoteList.size() - 1;
    }
    //初始化行程目录
    private void initPlanMenu(){
        LitePal.getDatabase();
        cnoteList.clear();
        cnoteList = LitePal.findAll(Cplan.class);
        // The background choice is read from the first settings row.
        DisplayUtil.setmainbackground(masternotes.get(0).main_backgroudID,this);
        // Guarantees at least one plan. checkzuijinplan, checkCnoteList and the click handler rely
        // on this, since they index into the list without checking its size.
        if(cnoteList.size()<=0)
            creatnote();
        checkplansort();
        checkplan();
        initPlanMenutiles();
    }

    //初始化行程目录标题
    private void initPlanMenutiles(){
        TextView tile1;
        tile1 = findViewById(R.id.menu_tile_text1);
        tile1.setText("精灵记事本");
        tile1 = findViewById(R.id.menu_tile_text2);
        tile1.setText("首页->行程表目录");
        LinearLayout vcliplayout = findViewById(R.id.vclip_layout);
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams)vcliplayout.getLayoutParams();
        linearParams.topMargin = ConstantEngine.TOPMARGIN;
        vcliplayout.setLayoutParams(linearParams);
        setTextnum();
        textzuijinplan  = findViewById(R.id.catalog_grid_text2);
        checkzuijinplan();
    }

    /**
     * A single plan that was never updated is the placeholder, so it counts as 0 and the list is
     * hidden; any other size is shown as is.
     */
    private void setTextnum(){
        TextView red = findViewById(R.id.catalog_grid_text3);
        plannum = cnoteList.size();
        if(cnoteList.size() == 1 &&  !cnoteList.get(0).isupdate)
            plannum = 0;
        red.setText("合计：" + Integer.toString(plannum) + "条");
        recyclerView = findViewById(R.id.noteplan_recycler);
        if(plannum == 0)
            recyclerView.setVisibility(View.INVISIBLE);
        else
            recyclerView.setVisibility(View.VISIBLE);
    }
    //“距离行程”显示文字
    private void checkzuijinplan(){
        // Finds the first plan in state 1, which after checkplan is the earliest upcoming one; its
        // label uses k+1, so index 0 shows sequence 1. The do-while reads index 0 before checking
        // size, so the list must not be empty.
        TextView red = findViewById(R.id.catalog_grid_text2);
        int k = -1;
        int i = 0;
        boolean bool = false;
        do{
            if(cnoteList.get(i).m_state == 1) {
                k = i;
                bool = true;
            }
            i++;
        }while(!bool&&(i<cnoteList.size()));

        if(k >= 0){
            red.setText("距最近行程(序号" + Integer.toString(k+1) + ")还有");
        }else{
            red.setText("新建一个行程吧！");
        }
    }
    //有行程请求编辑时打开编辑页面
    private void checkCnoteList(){
        int i = 0;
        boolean bool = false;
        do{
            if(cnoteList.get(i).isedit){
                cnoteList.get(i).isedit = false;
                sendActivityData(i);
                bool = true;
            }
            i++;
        }while(i<cnoteList.size() && !bool);
    }

    /**
     * Pauses polling, then passes the plan at noteID to NotePlanViewEdit as a serializable extra;
     * the reply arrives in onActivityResult under REQUEST_CODE_NOTEPLANVIEWEDIT. REORDER_TO_FRONT
     * brings an existing editor instance forward instead of stacking a new one.
     */
    public void sendActivityData(int noteID){

        isclosethread = true;
        Intent intent2 = new Intent(NotePlanView.this, NotePlanViewEdit.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_note",cnoteList.get(noteID));
        intent2.putExtra("bundle",bundle);
        intent2.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivityForResult(intent2, ConstantEngine.REQUEST_CODE_NOTEPLANVIEWEDIT);
    }

    public void backActivityData(int mess){
        isclosethread = true;
        Intent intentback = new Intent();
        intentback.putExtra("data_return",mess);
        this.setResult(RESULT_OK,intentback);
        finish();
    }

    /**
     * Copies every plan field, planID and state flags included, from m2 into m1 without saving.
     * Used to swap list contents in checkplansort and to refresh a plan after editing.
     */
    public void updatenote(Cplan m1 ,Cplan m2){
        m1.planID = m2.planID;
        m1.planweek = m2.planweek;
        m1.planyear = m2.planyear;
        m1.planmonth = m2.planmonth;
        m1.planday = m2.planday;
        m1.planhour = m2.planhour;
        m1.planminute = m2.planminute;
        m1.plansecond = m2.plansecond;
        m1.creatyear = m2.creatyear;
        m1.creatmonth = m2.creatmonth;
        m1.creatday = m2.creatday;
        m1.creathour = m2.creathour;
        m1.creatminute = m2.creatminute;
        m1.creatsecond = m2.creatsecond;

        m1.m_state = m2.m_state;
        m1.weektext = m2.weektext;
        m1.plantext= m2.plantext;
        m1.isedit= m2.isedit;
        m1.isdel= m2.isdel;
        m1.isclear= m2.isclear;
        m1.isupdate= m2.isupdate;
    }

    /**
     * Exchange sort by plan time that swaps field contents through a scratch Cplan, so each object
     * keeps its list position and the adapter's list is never reordered by reference. For times
     * 300, 100, 200 the passes give 100, 300, 200, then 100, 200, 300. Afterwards planIDs are
     * renumbered 1..count and each plan is saved.
     */
    private void checkplansort(){
        int i,j,count;
        if(cnoteList.size()>1){
            Cplan temp = new Cplan(0);
            count = cnoteList.size();
            for(i = 0; i < count-1; i++){
                for(j = i + 1; j<count; j++){
                    if(getplancurrentime(cnoteList.get(i)) > getplancurrentime(cnoteList.get(j))){
                        updatenote(temp,cnoteList.get(i));
                        updatenote(cnoteList.get(i),cnoteList.get(j));
                        updatenote(cnoteList.get(j),temp);
                    }
                }
            }
            for(i = 0; i < count; i++){
                cnoteList.get(i).planID = i + 1;
                cnoteList.get(i).save();
            }
        }
    }

    /**
     * planmonth goes straight into Calendar, so it is zero-based, with 0 meaning January.
     */
    private long getplancurrentime(Cplan m){

        Calendar gc = Calendar.getInstance();
        gc.set(m.planyear, m.planmonth, m.planday, m.planhour,m.planminute,m.plansecond);
        return gc.getTimeInMillis();
    }

    /**
     * True when the plan falls on today's date by year, month and day of month; time of day is
     * ignored.
     */
    private boolean checkplanTodaytime(Cplan m){

        boolean bool = false;
        int y,mon,d;
        Calendar gc = Calendar.getInstance();
        y = gc.get(Calendar.YEAR);
        mon = gc.get(Calendar.MONTH);
        d = gc.get(Calendar.DAY_OF_MONTH);
        if((m.planyear == y) && (m.planmonth == mon) && (m.planday == d)){
            bool = true;}

        return bool;
    }

    //检查行程表提醒
    private void checkplan(){

        long currenttime = System.currentTimeMillis();
        int k = 0;
        Calendar gc;
        long planlongtime = 0;
        int count = cnoteList.size();
        if(count >0){
            for(int i = 0; i < count; i++) {
                gc = Calendar.getInstance();
                gc.set(cnoteList.get(i).planyear, cnoteList.get(i).planmonth, cnoteList.get(i).planday, cnoteList.get(i).planhour, cnoteList.get(i).planminute, cnoteList.get(i).plansecond);
                // Milliseconds are zeroed so the plan time is compared from the start of its
                // second.
                gc.set(Calendar.MILLISECOND, 0);
                planlongtime = gc.getTimeInMillis();
                cnoteList.get(i).m_state = 0;
                if(planlongtime >= currenttime){
                    cnoteList.get(i).m_state = 2;
                }
            }
            // Sorting after setting states carries each state along with its plan, because the
            // sort swaps field contents; the search below relies on the resulting ascending order.
            checkplansort();
            k = 0;
            boolean bool = false;
            // Only the first state-2 plan becomes 1, so at most one plan is marked as next.
            do{
                if(cnoteList.get(k).m_state == 2){
                    bool = true;
                    cnoteList.get(k).m_state = 1;}
                k++;
            }while(!bool&&(k<cnoteList.size()));

            // Today's plans other than the next one get their own states: upcoming 2 becomes 3,
            // and past 0 becomes 4.
            for(int i = 0; i<cnoteList.size(); i++){
                if((cnoteList.get(i).m_state != 1) && checkplanTodaytime(cnoteList.get(i))){
                    if(cnoteList.get(i).m_state == 2){
                        cnoteList.get(i).m_state = 3;

                    }else if((cnoteList.get(i).m_state == 0)){
                        cnoteList.get(i).m_state = 4;
                    }

                }
            }
        }
    }

    private void startservice(){
        Intent intent = new Intent(this, MyPlanService.class);
        startService(intent);
    }

    private void stopservice(){
        Intent intent = new Intent(this, MyPlanService.class);
        stopService(intent);
    }

    /**
     * Lays content under a fully transparent status bar; onCreate uses setHalfTransparent instead,
     * which differs only in tinting the status bar with colorStatusBar.
     */
    protected void setStatusBarFullTransparent() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);//使状态栏透明
        window.setNavigationBarColor(ContextCompat.getColor(this,R.color.colorAppBar));
    }

    protected void setHalfTransparent() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this,R.color.colorStatusBar));
        window.setNavigationBarColor(ContextCompat.getColor(this,R.color.colorAppBar));
    }

    /**
     * Initialises the ad SDK, then loads a banner into bannerContainer, creating the banner view
     * through getBanner.
     */
    public void initADBanner(){
        GDTAdSdk.init(this, "YOUR_GDT_APP_ID");
        bannerContainer = this.findViewById(R.id.bannerContainer);
        getBanner().loadAD();
    }

    /**
     * Releases the banner. isDestroyed then returns true, which ends the polling loop on its next
     * check.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (bv != null) {
            bv.destroy();
        }
    }

    /**
     *
     * @return Banner 联盟广告控件
     */
    protected UnifiedBannerView getBanner() {
        // The posId comparison runs only when a banner exists, so the null posId before the first
        // load is never compared. A changed ID removes and destroys the old view before a new one,
        // with this activity as listener, is added.
        String posID = getPosID();
        if (this.bv != null && posId.equals(posID)) {
            return this.bv;
        }
        if (this.bv != null) {
            bannerContainer.removeView(this.bv);
            this.bv.destroy();
        }
        posId = posID;
        this.bv = new UnifiedBannerView(this, posID, this);
        bannerContainer.addView(this.bv, getUnifiedBannerLayoutParams());
        return this.bv;
    }

    private FrameLayout.LayoutParams getUnifiedBannerLayoutParams() {
        Point screenSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(screenSize);
        // Width is the screen width less 10 px, and height is the screen width divided by 6.4; a
        // 1080 px screen gives 1070 by 169 (168.75 rounded).
        return new FrameLayout.LayoutParams(screenSize.x-10, Math.round(screenSize.x / 6.4f));
    }

    /**
     * Hides the soft keyboard before reloading the banner.
     */
    private void doRefreshBanner() {
        DemoUtil.hideSoftInput(this);
        getBanner().loadAD();
    }

    /**
     * Clears bv so the next getBanner call builds a fresh view.
     */
    private void doCloseBanner() {
        bannerContainer.removeAllViews();
        if (bv != null) {
            bv.destroy();
            bv = null;
        }
    }

    private String getPosID() {
        // The position ID is entry 1 of ConstantEngine.ADID.
        return ConstantEngine.ADID[1];
    }

    @Override
    public void onADReceive() {
        // The container is shown when an ad arrives or is exposed, and hidden when it is closed or
        // none is available.
        bannerContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onADExposure() {
        bannerContainer.setVisibility(View.VISIBLE);

    }

    @Override
    public void onADClosed(){
        bannerContainer.setVisibility(View.GONE);
    }

    @Override
    public void onADClicked() {

    }

    @Override
    public void onADLeftApplication() {

    }

    @Override
    public void onNoAD(AdError adError) {
        bannerContainer.setVisibility(View.GONE);
    }

}
