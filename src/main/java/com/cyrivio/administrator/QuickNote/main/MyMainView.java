/*
 * Main menu screen. A button click only records a request code in menuID. A background thread
 * polls every 50 ms, and when it sees a code it blocks further sends and posts the code to
 * MyHandler on the main thread. The handler launches the matching screen for a result.
 * onActivityResult clears the code and the block, so polling can launch again. On first run the
 * screen also saves the single CMastermenu record whose first row the other screens read for their
 * background.
 */
package com.cyrivio.administrator.QuickNote.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cyrivio.administrator.QuickNote.R;
import com.cyrivio.administrator.QuickNote.assist.DisplayUtil;
import com.cyrivio.administrator.QuickNote.init.ConstantEngine;
import com.cyrivio.administrator.QuickNote.master.CMastermenu;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

/**
 * 主菜单：六个入口分别打开笔记、行程、照片、视频、音乐收纳和说明书
 */
public class MyMainView extends Activity implements View.OnClickListener {

    /**
     * Rows of the CMastermenu table; the background ID is taken from index 0.
     */
    public List<CMastermenu> masternotes = new ArrayList<>();
    public MyHandler handler;
    /**
     * True while a launch is pending, while a child screen is open, or after back is pressed;
     * while it is true the thread sends nothing.
     */
    private boolean isclosethread = false;
    public boolean isfirstlogin = false;
    // 被点击的菜单请求码，0表示没有
    private int menuID = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_main_view);
        setHalfTransparent();
        getActivityData();
        // The handler must exist before ThreadRun, because the thread calls
        // handler.sendEmptyMessage. initBase comes after setContentView because the background
        // goes on the layout root.
        initHandler();
        initBase();
        initMainMenutiles();
        setViewOnClickListener();
        ThreadRun();
    }

    //第一次使用时建立主记录，其他界面都读取masternotes.get(0)
    public void initBase() {
        LitePal.getDatabase();
        masternotes.clear();
        masternotes = LitePal.findAll(CMastermenu.class);
        // An empty table means first use: one default record is saved, so get(0) here and in other
        // screens finds a row.
        if (masternotes.size() <= 0) {
            CMastermenu cmastermenu = new CMastermenu();
            cmastermenu.save();
            masternotes.add(cmastermenu);
        }
        DisplayUtil.setmainbackground(masternotes.get(0).main_backgroudID, this);
    }

    private void initMainMenutiles() {
        TextView tile1 = findViewById(R.id.menu_tile_text1);
        tile1.setText("精灵记事本");
        TextView tile2 = findViewById(R.id.menu_tile_text2);
        tile2.setText("首页");
        LinearLayout vcliplayout = findViewById(R.id.vclip_layout);
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) vcliplayout.getLayoutParams();
        linearParams.topMargin = ConstantEngine.TOPMARGIN;
        vcliplayout.setLayoutParams(linearParams);
    }

    private void setViewOnClickListener() {
        Button tile = findViewById(R.id.tileButton);
        tile.setBackgroundResource(R.drawable.bt_background_tile_back);
        tile.setOnClickListener(this);
        findViewById(R.id.main_view_button1).setOnClickListener(this);
        findViewById(R.id.main_view_button2).setOnClickListener(this);
        findViewById(R.id.main_view_button3).setOnClickListener(this);
        findViewById(R.id.main_view_button4).setOnClickListener(this);
        findViewById(R.id.main_view_button5).setOnClickListener(this);
        findViewById(R.id.main_view_button6).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks only record a request code. A click made after the thread has sent a code is
        // dropped, because sendActivityData and onActivityResult reset menuID to 0.
        switch (v.getId()) {
            case R.id.tileButton:
                onBackPressed();
                break;
            case R.id.main_view_button1:
                menuID = ConstantEngine.REQUEST_CODE_NOTECATALOGVIEW;
                break;
            case R.id.main_view_button2:
                menuID = ConstantEngine.REQUEST_CODE_NOTEPLANVIEW;
                break;
            case R.id.main_view_button3:
                menuID = ConstantEngine.REQUEST_CODE_IMAGEFOLDER;
                break;
            case R.id.main_view_button4:
                menuID = ConstantEngine.REQUEST_CODE_VIDEOFOLDER;
                break;
            case R.id.main_view_button5:
                menuID = ConstantEngine.REQUEST_CODE_MUSICFOLDER;
                break;
            case R.id.main_view_button6:
                menuID = ConstantEngine.REQUEST_CODE_EXPLAIN;
                break;
            default:
                break;
        }
    }

    /**
     * 轮询线程：发现被点击的菜单就停下并通知handler打开对应界面，
     * 子界面返回后onActivityResult再放开
     */
    public void ThreadRun() {
        new Thread() {
            public void run() {
                // Polling stops when the activity is destroyed or when the shared
                // ConstantEngine.threadFlag is cleared.
                while (ConstantEngine.threadFlag && !isDestroyed()) {
                    // Setting isclosethread before sending means the 50 ms loop posts only one
                    // message per click.
                    if (!isclosethread && menuID != 0) {
                        isclosethread = true;
                        // The request code is sent as the message what. The codes must therefore
                        // be non-zero for the check above, and distinct for the handler switch.
                        handler.sendEmptyMessage(menuID);
                    }
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    public void initHandler() {
        // Looper.myLooper() in onCreate is the main looper, so handleMessage and the activity
        // launch run on the main thread.
        handler = new MyHandler(Looper.myLooper(), this);
    }

    static class MyHandler extends Handler {
        /**
         * With a weak reference, a pending message does not keep a finished activity alive, and
         * such a message is then dropped.
         */
        WeakReference<MyMainView> mactivity;

        public MyHandler(Looper looper, MyMainView activity) {
            super(looper);
            mactivity = new WeakReference<MyMainView>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MyMainView activity = mactivity.get();
            if (activity == null) {
                return;
            }
            // 消息号就是请求码
            switch (msg.what) {
                case ConstantEngine.REQUEST_CODE_NOTECATALOGVIEW:
                    activity.sendActivityData(NoteCatalogView.class, msg.what);
                    break;
                case ConstantEngine.REQUEST_CODE_NOTEPLANVIEW:
                    activity.sendActivityData(NotePlanView.class, msg.what);
                    break;
                case ConstantEngine.REQUEST_CODE_IMAGEFOLDER:
                    activity.sendActivityData(NoteImagefolderView.class, msg.what);
                    break;
                case ConstantEngine.REQUEST_CODE_VIDEOFOLDER:
                    activity.sendActivityData(NoteVideofolderView.class, msg.what);
                    break;
                case ConstantEngine.REQUEST_CODE_MUSICFOLDER:
                    activity.sendActivityData(NoteMusicfolderView.class, msg.what);
                    break;
                case ConstantEngine.REQUEST_CODE_EXPLAIN:
                    activity.sendActivityData(NoteExplainView.class, msg.what);
                    break;
                default:
                    break;
            }
        }
    }

    public void sendActivityData(Class<?> cls, int requestCode) {
        // Cleared before the launch, so the code is not seen again once isclosethread is reset.
        menuID = 0;
        Intent intent = new Intent(this, cls);
        // REORDER_TO_FRONT brings an existing instance of the target screen forward instead of
        // creating another.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("extra_data", 1);
        startActivityForResult(intent, requestCode);
    }

    //各界面都返回data_return 10，回来后重新开始轮询
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both fields are reset whatever the request code, result code or data, so any return
        // re-enables the menu.
        menuID = 0;
        isclosethread = false;
    }

    @Override
    public void onBackPressed() {
        // Keeps the thread from launching another screen between finish and destruction.
        isclosethread = true;
        Intent intent = new Intent();
        // Same result contract as the child screens: data_return 10 with RESULT_OK.
        intent.putExtra("data_return", 10);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void getActivityData() {
        Intent intent = getIntent();
        // MainActivity传来的islogin：同意隐私协议后第一次进入时为true
        isfirstlogin = intent.getBooleanExtra("extra_data", false);
        // Stored in a static field so it can be read without this activity's intent; false when
        // the extra is absent.
        ConstantEngine.Isfirstlogin = isfirstlogin;
    }

    protected void setHalfTransparent() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The layout extends under the status and navigation bars, with stable insets. Content
        // sits below the status bar only through the top margin applied to vclip_layout.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // This flag is needed for the bar colors set below to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorStatusBar));
        window.setNavigationBarColor(ContextCompat.getColor(this, R.color.colorAppBar));
    }
}
