/*
 * Launch screen that sets up the full-screen window and screen metrics, opens the LitePal database
 * and then forwards to MyMainView after a short countdown run by a background polling thread.
 * onCreate must run initScreen before setContentView, must create the handler before ThreadRun
 * starts, and must call initBase before it decides whether to show the agreement dialog. The
 * polling thread and the UI thread share the flags isclosethread, isfirstlogin and islogin and the
 * counter bgstate. The thread never touches views; it posts message codes to MyHandler, which
 * starts activities or finishes on the main thread. When no CMastermenu rows exist, a dialog that
 * cannot be cancelled holds the countdown until the user agrees or declines.
 */
package com.cyrivio.administrator.QuickNote.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.cyrivio.administrator.QuickNote.R;
import com.cyrivio.administrator.QuickNote.init.ConstantEngine;
import com.cyrivio.administrator.QuickNote.master.CMastermenu;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class MainActivity extends Activity {

    public int returnedData = -1;
    public MyHandler handler;
    /**
     * Countdown state for the polling thread: it climbs from 0 to 3 in 10 ms ticks when not logged
     * in, then is set to 100 once message 0 is sent so the launch is not repeated; 3 is also the
     * value it takes once islogin triggers the launch.
     */
    public int bgstate = 0;
    public List<CMastermenu> masternotes = new ArrayList<>();
    /**
     * Written on the UI thread and read by the polling thread, hence volatile; true pauses the
     * countdown while another screen is in front.
     */
    private volatile boolean isclosethread=false;

    /**
     * Both login flags are set by initBase and the dialog buttons on the UI thread and read by the
     * polling thread; while isfirstlogin is true the thread does nothing but sleep.
     */
    public volatile boolean isfirstlogin=false;
    public volatile boolean islogin=false;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        //去掉Activity上面的状态栏  
        initScreen();
        setContentView(R.layout.activity_main);
        // The handler must exist before ThreadRun starts, because the thread calls
        // handler.sendEmptyMessage.
        initHandler();

        initBase();

        // initBase sets isfirstlogin when the database holds no CMastermenu rows, and the dialog
        // then blocks the countdown.
        if(isfirstlogin){
            alertDialog(this);
        }

        bgstate=0;
        ThreadRun();
    }

    protected void onResume(){
        super.onResume();
        // Returning here, for example after closing NoteExplainWebView, restarts the countdown
        // from zero; if the dialog is still open, isfirstlogin keeps the thread idle anyway.
        isclosethread=false;
        bgstate=0;
    }

    protected void onPause(){
        super.onPause();

    }

    protected void onDestroy(){
        super.onDestroy();
    }

    public void ThreadRun(){
        Thread thread = new Thread()
        {
            public void run()
            {
                 //启动定时器
                while (ConstantEngine.threadFlag && !isDestroyed())
                {
                    if(!isclosethread && !isfirstlogin){
                        if(islogin){
                            // After Agree sets islogin, the next tick moves bgstate to 3 and sends
                            // message 0 once; while it stays 3 nothing more is sent.
                            if(bgstate!=3){
                                bgstate=3;
                                handler.sendEmptyMessage(0);
                            }
                        }else{
                            // Without login the counter goes 0, 1, 2, 3 over three ticks and on
                            // the fourth becomes 100 with a single message 0, about 40 ms after
                            // start; 100 matches neither branch, so the thread stays idle until
                            // onResume resets it.
                            if(bgstate<3){
                                bgstate=bgstate+1;
                            }else if(bgstate==3){
                                bgstate = 100;
                                handler.sendEmptyMessage(0);
                            }
                        }
                    }

                    try {
                        Thread.sleep(10);
                    }
                    catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        thread.start();
    }

    public void initBase(){
        masternotes.clear();
        // getDatabase opens or creates the LitePal database before the first query.
        LitePal.getDatabase();

        masternotes = LitePal.findAll(CMastermenu.class);
        // An empty table is taken as a first start and leads to the agreement dialog.
        if(masternotes.size()<=0){
            isfirstlogin=true;
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode,
                                              Intent data) {
        switch (requestCode){
            // Coming back from MyMainView with any result code ends this screen too, passing
            // data_return 10 to the caller.
            case ConstantEngine.REQUEST_CODE_MAINVIEW:
                isclosethread=true;
                Intent intent = new Intent();
                intent.putExtra("data_return",10);
                this.setResult(RESULT_OK,intent);
                MainActivity.this.finish();
                break;
            // After an agreement page the countdown stays paused here; onResume, which runs next,
            // clears the flag again.
            case ConstantEngine.REQUEST_CODE_EXPLAIN_WEBVIEW:
                isclosethread=true;
                break;
            default:

                break;
        }
    }

    public void initHandler(){
        // Looper.myLooper() called from onCreate is the main looper, so messages sent by the
        // polling thread are handled on the UI thread.
        handler = new MyHandler(Looper.myLooper(),this);
    }

    static class MyHandler extends Handler {

        /**
         * Held weakly so queued messages do not keep a finished activity alive; handleMessage
         * drops messages once the reference is cleared.
         */
        WeakReference<MainActivity> mactivity;

        public MyHandler(Looper myLooper, MainActivity activity) {
            super(myLooper);
            mactivity = new WeakReference<MainActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MainActivity activity = mactivity.get();
            if(activity==null){
                return;
            }

            // Codes: 0 opens MyMainView with islogin, 1 and 2 open NoteExplainWebView for the two
            // agreement links, and 10 finishes with data_return 10.
            switch (msg.what) {
                case 0:
                    // Also pauses the countdown while MyMainView is in front, on top of the
                    // bgstate value that already blocks a second launch.
                    activity.isclosethread = true;
                    Intent intent0 = new Intent(activity, MyMainView.class);
                    // REORDER_TO_FRONT brings an existing instance of the target activity forward
                    // instead of stacking a new one.
                    intent0.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent0.putExtra("extra_data", activity.islogin);
                    activity.startActivityForResult(intent0,ConstantEngine.REQUEST_CODE_MAINVIEW);
                    break;
                case 1:
                    Intent intent1 = new Intent(activity, NoteExplainWebView.class);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent1.putExtra("extra_data", 1);
                    activity.startActivityForResult(intent1,ConstantEngine.REQUEST_CODE_EXPLAIN_WEBVIEW);
                    break;
                case 2:
                    Intent intent2 = new Intent(activity, NoteExplainWebView.class);
                    intent2.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent2.putExtra("extra_data", 2);
                    activity.startActivityForResult(intent2,ConstantEngine.REQUEST_CODE_EXPLAIN_WEBVIEW);
                    break;
                case 10:
                    Intent intent_finish = new Intent();
                    intent_finish.putExtra("data_return",10);
                    activity.setResult(RESULT_OK,intent_finish);
                    activity.finish();
                    break;
                default:

                    break;
            }
        }
    }

    public void initScreen(){
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //1.去除标题栏
        Window mywindow = getWindow();
        mywindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //2.不限定屏幕方向
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        //3.获取屏幕宽高并存储
        DisplayMetrics mymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mymetrics);
        int screenHeight = mymetrics.heightPixels;
        int screenWidth = mymetrics.widthPixels;

        ConstantEngine.SCREEN_HEIGHT = screenHeight;
        ConstantEngine.SCREEN_WIDTH = screenWidth;
        if(ConstantEngine.SCREEN_HEIGHT / ConstantEngine.SCREEN_WIDTH> 1 )
            ConstantEngine.TOPMARGIN = 110;
        ConstantEngine.ScaleSR();

        //初始化缩放比例
        ConstantEngine.ratio_width = ConstantEngine.SCREEN_WIDTH / mymetrics.density /ConstantEngine.screenWidthStandard;
        ConstantEngine.ratio_height = ConstantEngine.SCREEN_HEIGHT / mymetrics.density /ConstantEngine.screenHeightStandard;
    }

    @SuppressLint("WrongConstant")
    private void alertDialog(Context context){
        AlertDialog mydialog = new AlertDialog.Builder(this).create();
        // Not cancelable, so back presses and outside touches cannot dismiss it; only the two
        // buttons close it.
        mydialog.setCancelable(false);
        mydialog.show();
        Window window = mydialog.getWindow();
        // The custom layout is set on the window after show(), replacing the default dialog
        // content, and the views below are looked up inside it.
        window.setContentView(R.layout.main_view_dialog_yinsi);

        //查找View控件
        TextView textView = window.findViewById(R.id.bit_image_textID);
        String text_String = "为了更好的为您提供服务，请您务必阅读、充分理解《用户协议》和《隐私政策》各条款。如您同意《用户协议》和《隐私政策》，请点击“同意”开始使用我们的产品和服务。";

        SpannableString textspan = generateSp(text_String);
        textView.setText(textspan);
        textView.setMovementMethod(new LinkMovementMethod());   //只有这句话，不然点击没反应，高亮不显示

        Button positiveButton = window.findViewById(R.id.login_button2);
        Button nagetiveButton = window.findViewById(R.id.login_button1);

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Agree closes the dialog and lets the polling thread send message 0, which starts
                // MyMainView.
                mydialog.dismiss();
                isfirstlogin=false;
                islogin=true;
            }
        });
        nagetiveButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Disagree closes the dialog and finishes the activity through message 10, using
                // the same result that a return from MyMainView gives.
                mydialog.dismiss();
                handler.sendEmptyMessage(10);
            }
        });
    }

    public SpannableString generateSp(String text_String) {
        SpannableString sp = new SpannableString(text_String);
        // Each loop marks every occurrence of its bracketed title. A title is 6 characters long,
        // so the span covers index to index+6 and the next search starts just after it. In the
        // shown text each title appears twice, which gives four clickable spans in all.
        for (int j = 0 ; ;){
            int index=text_String.indexOf("《用户协议》",j);
            if(index>-1){
                sp.setSpan(new QMUITouchableSpan(getResources().getColor(R.color.colorFont_0098FA),getResources().getColor(R.color.colorFont_0098FA), getResources().getColor(R.color.colorWhite0), getResources().getColor(R.color.colorWhite0)){
                    @Override
                    public void onSpanClick(View widget) {
                        handler.sendEmptyMessage(1);
                    }
                }, index, index+6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                j=index+6;
            }
            else {
                break;
            }
        }
        // Same scan for the privacy-policy title, whose spans send message 2 instead of 1.
        for (int j = 0 ; ;){
            int index=text_String.indexOf("《隐私政策》",j);
            if(index>-1){
                sp.setSpan(new QMUITouchableSpan(getResources().getColor(R.color.colorFont_0098FA),getResources().getColor(R.color.colorFont_0098FA), getResources().getColor(R.color.colorWhite0), getResources().getColor(R.color.colorWhite0)){
                    @Override
                    public void onSpanClick(View widget) {
                        handler.sendEmptyMessage(2);
                    }
                }, index, index+6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                j=index+6;
            }
            else {
                break;
            }
        }
        return sp;
    }


    /**
     * Clickable span with its own text and background colors. The constructor turns on underline
     * and the pressed state, so updateDrawState uses the pressed colors unless setPressed(false)
     * is called later. Here the normal and pressed colors are passed equal, so the look does not
     * change either way.
     */
    public abstract class QMUITouchableSpan extends ClickableSpan {
        private boolean mIsPressed;
        private int mNormalTextColor;
        private int mPressedTextColor;
        private int mNormalBackgroundColor;
        private int mPressedBackgroundColor;
        private boolean mIsNeedUnderline = false;

        public QMUITouchableSpan(int mNormalTextColor, int mPressedTextColor, int mNormalBackgroundColor, int mPressedBackgroundColor) {
            this.mNormalTextColor = mNormalTextColor;
            this.mPressedTextColor = mPressedTextColor;
            this.mNormalBackgroundColor = mNormalBackgroundColor;
            this.mPressedBackgroundColor = mPressedBackgroundColor;
            this.setIsNeedUnderline(true);
            this.setPressed(true);
        }

        public abstract void onSpanClick(View widget);

        public final void onClick(View widget) {
            // Clicks reach onSpanClick only while the widget is attached, so a tap that arrives
            // after the dialog view is detached is ignored.
            if (ViewCompat.isAttachedToWindow(widget)) {
                this.onSpanClick(widget);
            }

        }

        public int getNormalBackgroundColor() {
            return this.mNormalBackgroundColor;
        }

        public void setNormalTextColor(int mNormalTextColor) {
            this.mNormalTextColor = mNormalTextColor;
        }

        public void setPressedTextColor(int mPressedTextColor) {
            this.mPressedTextColor = mPressedTextColor;
        }

        public int getNormalTextColor() {
            return this.mNormalTextColor;
        }

        public int getPressedBackgroundColor() {
            return this.mPressedBackgroundColor;
        }

        public int getPressedTextColor() {
            return this.mPressedTextColor;
        }

        public void setPressed(boolean isSelected) {
            this.mIsPressed = isSelected;
        }

        public boolean isPressed() {
            return this.mIsPressed;
        }

        public void setIsNeedUnderline(boolean mIsNeedUnderline) {
            this.mIsNeedUnderline = mIsNeedUnderline;
        }

        /**
         * Called when the span is drawn; it picks the text and background colors from mIsPressed
         * and applies the underline flag.
         */
        public void updateDrawState(TextPaint ds) {
            ds.setColor(this.mIsPressed ? this.getPressedTextColor() : this.getNormalTextColor());
            ds.bgColor = this.mIsPressed ? this.getPressedBackgroundColor() : this.getNormalBackgroundColor();
            ds.setUnderlineText(this.mIsNeedUnderline);
        }
    }





}
