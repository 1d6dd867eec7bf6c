/*
 * Shows a legal document in two web views. extra_data 1 selects the user agreement and 2 the
 * privacy policy: first from a bundled asset file in webView, then from a remote copy in webView1
 * once a background thread asks for it. Neither the thread nor the page-finished callback touches
 * the views directly. Each posts message 0 or 1 to MyHandler, which is bound to the looper of the
 * thread that ran onCreate and so performs the load and the visibility change there. Back returns
 * RESULT_OK with data_return 10.
 */
package com.cyrivio.administrator.QuickNote.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyrivio.administrator.QuickNote.R;
import com.cyrivio.administrator.QuickNote.init.ConstantEngine;

import java.lang.ref.WeakReference;

public class NoteExplainWebView extends Activity {
    public WebView webView,webView1;
    /**
     * Must exist before ThreadRun starts and before webView1 finishes a page, because both send
     * messages through it.
     */
    public MyHandler handler;
    public int extra_data = 1;
    /**
     * Written only by the background thread in ThreadRun.
     */
    public int logincount=0;
    public boolean isloaded=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.note_explain_yinsi_webview);
        getActivityData();
        // Runs before ThreadRun so the thread never finds handler null.
        initHandler();
        webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView1 = findViewById(R.id.web_view1);
        webView1.getSettings().setJavaScriptEnabled(true);
        // Each time a page finishes loading in webView1, this posts message 1, which makes that
        // view visible.
        webView1.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                handler.sendEmptyMessage(1);
            }

        });
        // Any extra_data other than 1 or 2 loads nothing in either view.
        switch (extra_data){
            case 1:
                webView.loadUrl("file:///android_asset/useragreementindex.html");
                break;
            case 2:
                webView.loadUrl("file:///android_asset/privacypolicyindex.html");
                break;
        }
        ThreadRun();
    }
    /**
     * Times the remote load from a worker thread, while the loadUrl call itself runs on the main
     * thread through the handler.
     */
    public void ThreadRun(){
        new Thread(){

            @Override
            public void run() {
                // Runs until the shared thread flag is cleared or this screen is destroyed. The
                // counter goes 0 to 1 and then fires message 0 exactly once, about 40 ms after
                // start, and is parked at 100 so it never fires again.
                while (ConstantEngine.threadFlag && !isDestroyed()){
                    if(logincount<1) {
                        logincount++;
                    } else if (logincount==1) {
                        logincount=100;
                        handler.sendEmptyMessage(0);
                    }
                    try {
                        Thread.sleep(40);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * Returns RESULT_OK with data_return 10 instead of the default cancelled result.
     */
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("data_return", 10);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void getActivityData(){
        Intent intent = getIntent();
        // Keeps the default 1 when the launching intent has no "extra_data".
        extra_data=intent.getIntExtra("extra_data",extra_data);
    };
    public void initHandler(){
        // Called from onCreate on the UI thread, so Looper.myLooper() is the main looper and
        // handleMessage may touch views.
        handler = new MyHandler(Looper.myLooper(), this);
    }

    static class MyHandler extends Handler {

        /**
         * Weak reference so queued messages do not keep a finished activity alive; handleMessage
         * drops a message once the reference is cleared.
         */
        WeakReference<NoteExplainWebView> mactivity;
        public MyHandler(Looper looper, NoteExplainWebView activity){
            super(looper);
            mactivity = new WeakReference<NoteExplainWebView>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            NoteExplainWebView activity = mactivity.get();
            if( activity == null ){
                return;
            }

            // Message 0 loads the remote page matching extra_data into webView1, and 1 shows
            // webView1 after a page finished; other codes are ignored.
            switch (msg.what) {
                case 0:
                    switch (activity.extra_data){
                        case 1:
                            activity.webView1.loadUrl("https://notes-vendor.example/app/useragreementindex.html");
                            break;
                        case 2:
                            activity.webView1.loadUrl("https://notes-vendor.example/app/privacypolicyindex.html");
                            break;
                    }
                    break;
                case 1:
                    activity.webView1.setVisibility(View.VISIBLE);
                    break;
            }
        }}
}
