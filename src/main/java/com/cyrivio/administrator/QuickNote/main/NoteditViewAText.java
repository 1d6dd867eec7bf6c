/*
 * Edits the text of one note. The Cnote arrives serialized in the intent, and the screen shows its
 * creation date and text. On back, the text is written to every stored Cnote with the same
 * note_ID, each marked isupdate. The result returned is data_return 10 plus the note's zero-based
 * index.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cyrivio.administrator.QuickNote.R;
import com.cyrivio.administrator.QuickNote.assist.DisplayUtil;
import com.cyrivio.administrator.QuickNote.init.ConstantEngine;
import com.cyrivio.administrator.QuickNote.master.CMastermenu;
import com.cyrivio.administrator.QuickNote.master.Cnote;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

/**
 * 笔记文字编辑：返回时把文字存回note_ID相同的记录
 */
public class NoteditViewAText extends Activity implements View.OnClickListener {

    public List<CMastermenu> masternotes = new ArrayList<>();
    /**
     * A copy from the intent, not a row read from the database. The save therefore goes through
     * rows fetched by note_ID.
     */
    public Cnote extra_note = null;
    private EditText notedit_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.note_edit_view_atext);
        setHalfTransparent();
        getActivityData();
        initNoteDits();
        setViewOnClickListener();
    }

    @Override
    public void onBackPressed() {
        // The save runs on every back press or title-button tap, before the result is set.
        checkCnoteUpdate();
        Intent intent10 = new Intent();
        intent10.putExtra("data_return", 10);
        // 笔记序号从1开始，列表下标从0开始
        intent10.putExtra("data_returnID", extra_note.note_ID - 1);
        setResult(RESULT_OK, intent10);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tileButton:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    private void initNoteDits() {
        LitePal.getDatabase();
        masternotes.clear();
        masternotes = LitePal.findAll(CMastermenu.class);
        // Relies on the CMastermenu row that MyMainView saves on first use.
        DisplayUtil.setmainbackground(masternotes.get(0).main_backgroudID, this);

        TextView tile1 = findViewById(R.id.menu_tile_text1);
        tile1.setText("精灵记事本");
        TextView tile2 = findViewById(R.id.menu_tile_text2);
        tile2.setText("首页->笔记目录->编辑笔记");

        // Cnote的月份是1-12
        TextView notedit_date = findViewById(R.id.note_edit_date);
        // Built from the stored fields as they are, with textweek appended.
        notedit_date.setText("创建日期:" + Integer.toString(extra_note.note_year) +
                "年" + Integer.toString(extra_note.note_month) + "月" +
                Integer.toString(extra_note.note_day) + "日" +
                Integer.toString(extra_note.note_hour) + "点" +
                Integer.toString(extra_note.note_minute) + "分 " + extra_note.textweek);
        notedit_text = findViewById(R.id.note_edit_input_text1);
        // ARGB hex: FF is full opacity and 046e7b is the color.
        notedit_text.setTextColor(Color.parseColor("#FF046e7b"));
        notedit_text.setText(extra_note.note_text);

        LinearLayout linearLayout = findViewById(R.id.vclip_layout);
        LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) linearLayout.getLayoutParams();
        llp.topMargin = ConstantEngine.TOPMARGIN;
        linearLayout.setLayoutParams(llp);
    }

    private void setViewOnClickListener() {
        Button tile = findViewById(R.id.tileButton);
        tile.setBackgroundResource(R.drawable.bt_background_tile_back);
        tile.setOnClickListener(this);
    }

    //把编辑的文字写回数据库中同一note_ID的笔记
    private void checkCnoteUpdate() {
        // The copy is updated first, so the database rows below take their text from it.
        extra_note.note_text = notedit_text.getText().toString();
        LitePal.getDatabase();
        // If no row matches, nothing is saved and the edit is lost. If several rows match, all of
        // them receive the same text.
        List<Cnote> list = LitePal.where("note_ID = ?", String.valueOf(extra_note.note_ID)).find(Cnote.class);
        for (Cnote cnote : list) {
            cnote.note_text = extra_note.note_text;
            cnote.isupdate = true;
            // Each row was loaded from the database, so save() updates it in place.
            cnote.save();
        }
    }

    private void getActivityData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("bundle");
        extra_note = (Cnote) bundle.getSerializable("extra_note");
    }

    protected void setHalfTransparent() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorStatusBar));
        window.setNavigationBarColor(ContextCompat.getColor(this, R.color.colorAppBar));
    }
}
