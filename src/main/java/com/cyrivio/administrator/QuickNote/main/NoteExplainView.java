/*
 * Shows a static instructions screen. On creation it colours the system bars, reads the optional
 * "extra_data" int from the launching intent, loads the stored CMastermenu rows through LitePal to
 * apply the saved main background, then fills the title bar, resets the scroll position and wires
 * two buttons. Both buttons end the screen the same way as the system back key. setContentView
 * must run first in onCreate because initNoteDits and setViewOnClickListener look up views from
 * that layout.
 */
package com.cyrivio.administrator.QuickNote.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cyrivio.administrator.QuickNote.R;
import com.cyrivio.administrator.QuickNote.assist.DisplayUtil;
import com.cyrivio.administrator.QuickNote.init.ConstantEngine;
import com.cyrivio.administrator.QuickNote.master.CMastermenu;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class NoteExplainView extends Activity implements View.OnClickListener{
    /**
     * Only the first row's main_backgroudID is read, so the table must hold at least one
     * CMastermenu row or initNoteDits throws on get(0).
     */
    public List<CMastermenu> masternotes = new ArrayList<>();

    private Button notexit_text_button;
    /**
     * Stays 1 when the launching intent carries no "extra_data" extra.
     */
    public int extra_data = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.note_explain_view);

        setHalfTransparent();
        getActivityData();
        initNoteDits();
        setViewOnClickListener();

    }
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("data_return", 10);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == ConstantEngine.REQUEST_CODE_NOTEDITVIEW && resultCode == Activity.RESULT_OK) {
            int returnCode = data.getIntExtra("data_return", -1);
        }
    }
    @Override
    public void onClick(View v) {
        // Both handled ids close the screen through onBackPressed, so they return the same result
        // as the back key; any other view id is ignored.
        switch (v.getId()) {
            case R.id.tileButton:
                onBackPressed();
                break;
            case R.id.edit_view_edit_button1:
                onBackPressed();
                break;

            default:
                break;
        }
    }

    private void initNoteDits(){
        // Opens the LitePal database, creating it if needed, before the query below.
        LitePal.getDatabase();
        masternotes.clear();
        masternotes=LitePal.findAll(CMastermenu.class);
        DisplayUtil.setmainbackground(masternotes.get(0).main_backgroudID, this);

        TextView mtext1=findViewById(R.id.menu_tile_text1);
        mtext1.setText("精灵记事本");
        TextView mtext2=findViewById(R.id.menu_tile_text2);
        mtext2.setText("首页->说明书");
        ScrollView scrollView = findViewById(R.id.explain_scroll);
        // Starts the instructions at the top.
        scrollView.smoothScrollTo(0, 0);
        LinearLayout linearLayout = findViewById(R.id.vclip_layout);
        LinearLayout.LayoutParams ll=(LinearLayout.LayoutParams)linearLayout.getLayoutParams();
        // Pushes the content down by a fixed margin, because setHalfTransparent lets the layout
        // draw under the status bar.
        ll.topMargin= ConstantEngine.TOPMARGIN;
        linearLayout.setLayoutParams(ll);
    }

    private void setViewOnClickListener(){
        // 顶部菜单的设置
        Button tile_button=findViewById(R.id.tileButton);
        tile_button.setBackgroundResource(R.drawable.bt_background_tile_back);
        tile_button.setOnClickListener(this);

        notexit_text_button=findViewById(R.id.edit_view_edit_button1);
        notexit_text_button.setOnClickListener(this);
    }

    private void getActivityData(){
        Intent intent = getIntent();
        // Passing the field as the default keeps 1 when the extra is absent.
        extra_data=intent.getIntExtra("extra_data",extra_data);
    };

    /**
     * Same as setHalfTransparent except that the status bar becomes fully transparent instead of
     * taking colorStatusBar.
     */
    protected void setStatusBarFullTransparent() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //两个 flag 要结合使用，表示让应用的主体内容占用系统状态栏的空间
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        //设置状态栏颜色为透明
        window.setStatusBarColor(Color.TRANSPARENT);
        //设置导航栏颜色
        window.setNavigationBarColor(ContextCompat.getColor(this, R.color.colorAppBar));
    }
    /**
     * The two layout flags let content extend under the status bar, and
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for the status and navigation bar colour calls
     * to take effect.
     */
    protected void setHalfTransparent() {
        Window window = getWindow();

        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //两个 flag 要结合使用，表示让应用的主体内容占用系统状态栏的空间
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        //设置状态栏颜色
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorStatusBar));
        //设置导航栏颜色
        window.setNavigationBarColor(ContextCompat.getColor(this, R.color.colorAppBar));
    }

}
