/*
 * Shows a list of Cnote records as catalog cards in a RecyclerView and lets the user clear or
 * delete a note after a confirmation dialog. onCreateViewHolder attaches the click handlers. A
 * card tap sets the note's isedit flag. A delete tap outside main mode opens showDelDialog, whose
 * confirm button calls removeData. removeData deletes the attachment files through deleteFileData,
 * saves or deletes the note records, updates the adapter and rewrites a total-count TextView in
 * the activity. onBindViewHolder fills each card from the note's fields, then sizes it from the
 * screen width through setTemplateSize. mismain selects between a main mode without deletion
 * (cards sized by 2.35) and an editing mode (cards sized by 3).
 */
package com.cyrivio.administrator.QuickNote.master;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrivio.administrator.QuickNote.R;
import com.cyrivio.administrator.QuickNote.assist.DisplayUtil;

import java.io.File;
import java.util.List;

public class Adapter_Cnotecatalog extends RecyclerView.Adapter<Adapter_Cnotecatalog.ViewHolder> {
    /**
     * Holds the list reference passed to the constructor, not a copy, so removeData's removals
     * also change the caller's list. Adapter positions index it directly.
     */
    private List<Cnote> mCnoteList;

    private Activity mainActivity;
    /**
     * When true, the card sizing uses 2.35 instead of 3, the delete button is hidden on filled
     * cards, and delete taps are ignored.
     */
    public boolean  mismain;
    public float mscale;

    /**
     * Caches every view looked up in the inflated row so binding avoids repeated findViewById
     * calls; menuView keeps the row root for setTemplateSize.
     */
    static class ViewHolder extends RecyclerView.ViewHolder{

        View menuView;
        TextView notexuhao,noteweek,notedate,notetext,noteimage,notevideo,notemusic;
        Button   menudelbt;
        RelativeLayout menubt;
        LinearLayout menulayout,menubk1,menubk2,menubk3;
        ImageView menuimage1,menuimage2,menuimage3;


        public ViewHolder(View view){
            super(view);
            menuView        =  view;
            notexuhao       =  view.findViewById(R.id.catalog_view_recycler_text1);
            noteweek        =  view.findViewById(R.id.catalog_view_recycler_text2);
            notedate        =  view.findViewById(R.id.catalog_view_recycler_text3);
            notetext        =  view.findViewById(R.id.catalog_view_recycler_text4);
            noteimage       =  view.findViewById(R.id.catalog_view_recycler_text5);
            notevideo       =  view.findViewById(R.id.catalog_view_recycler_text5a);
            notemusic       =  view.findViewById(R.id.catalog_view_recycler_text5b);
            menudelbt       =  view.findViewById(R.id.notecatalog_view_del_button);
            menubt          =  view.findViewById(R.id.catalog_recycler_layout);
            menulayout      =  view.findViewById(R.id.recycler_layout);
            menuimage1      =  view.findViewById(R.id.imagefolder_image1);
            menuimage2      =  view.findViewById(R.id.imagefolder_image2);
            menuimage3      =  view.findViewById(R.id.imagefolder_image3);
            menubk1         =  view.findViewById(R.id.imagefolder_bk1);
            menubk2         =  view.findViewById(R.id.imagefolder_bk2);
            menubk3         =  view.findViewById(R.id.imagefolder_bk3);
        }
    }
    public Adapter_Cnotecatalog(List<Cnote> cnoteList, Activity activity, float scale, boolean ismain){
        mCnoteList          =    cnoteList;
        mainActivity        =    activity;
        mscale              =    scale;
        mismain             =    ismain;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.notez_catalog_view_recycler, parent, false);

        final ViewHolder holder = new ViewHolder(view);

        // The listener is only attached to menubt, so the switch matches the card's own id. A tap
        // only flags the note for editing and does not rebind the row.
        holder.menubt.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // getAdapterPosition returns NO_POSITION while the row is being removed or relaid
                // out; returning early avoids calling mCnoteList.get(-1).
                int position  =     holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                Cnote mpnote   =     mCnoteList.get(position);
                switch (v.getId()) {
                    case R.id.catalog_recycler_layout:
                        mpnote.isedit =  true;
                        break;
                    default:
                }
            }
        });

        holder.menudelbt.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                int position  =     holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                Cnote mpnote   =    mCnoteList.get(position);
                switch (v.getId()){
                    case R.id.notecatalog_view_del_button:
                        // Deletion is only offered outside main mode. The position captured here
                        // is the one later passed to removeData when the user confirms.
                        if(!mismain){
                            showDelDialog(v.getContext(), mpnote, position);
                        }
                        break;
                }
            }
        });
        return holder;

    }
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Cnote mpnote                 =    mCnoteList.get(position);
        // Shows the stored note_ID rather than the adapter position. removeData keeps the two in
        // step by decrementing the IDs of later notes.
        holder.notexuhao.setText(Integer.toString(mpnote.note_ID));   //位置

        // A note that is not marked isupdate is drawn as empty. All labels and the three thumbnail
        // panels become INVISIBLE, so they still keep their layout space, and placeholder text is
        // shown.
        if(!mpnote.isupdate){     //空内容
            holder.noteimage.setVisibility(View.INVISIBLE);
            holder.notevideo.setVisibility(View.INVISIBLE);
            holder.notemusic.setVisibility(View.INVISIBLE);
            holder.noteweek.setVisibility(View.INVISIBLE);
            holder.notedate.setVisibility(View.INVISIBLE);
            holder.menubk1.setVisibility(View.INVISIBLE);
            holder.menubk2.setVisibility(View.INVISIBLE);
            holder.menubk3.setVisibility(View.INVISIBLE);
            holder.notetext.setTextColor(Color.parseColor("#770703BC"));
            holder.notetext.setText("空笔记！");
        }else{
            holder.noteimage.setVisibility(View.VISIBLE);
            holder.notevideo.setVisibility(View.VISIBLE);
            holder.notemusic.setVisibility(View.VISIBLE);
            holder.noteweek.setVisibility(View.VISIBLE);
            holder.notedate.setVisibility(View.VISIBLE);

            // A filled note with zero-length text gets the same faded color as an empty note plus
            // a placeholder; otherwise its text is shown in the darker color.
            if (mpnote.note_text.length()==0) {
                holder.notetext.setTextColor(Color.parseColor("#770703BC"));
                holder.notetext.setText("笔记文本为空！");
            }else{
                holder.notetext.setTextColor(Color.parseColor("#CC023f5a"));
                holder.notetext.setText(mpnote.note_text);
            }
            // calnum runs before imagenum, videonum and voisenum are read, so the three count
            // labels show whatever it sets on this bind.
            mpnote.calnum();

            holder.noteimage.setText("笔记图片" + Integer.toString(mpnote.imagenum) + "张");
            holder.notevideo.setText("笔记视频" + Integer.toString(mpnote.videonum) + "条");
            holder.notemusic.setText("笔记录音" + Integer.toString(mpnote.voisenum) + "条");
            holder.noteweek.setText(mpnote.textweek);
            holder.notedate.setText(Integer.toString(mpnote.note_year)+"年"+
                                    Integer.toString(mpnote.note_month)+"月"+
                                    Integer.toString(mpnote.note_day)+"日");
            // A non-negative position mod 2 is 0 or 1, so even rows get letterbg1 and odd rows
            // letterbg4. For example, position 3 gives 1 and so letterbg4.
            switch (position%2){
                case 1:
                    holder.menulayout.setBackgroundResource(R.drawable.letterbg4);
                    break;
                case 2:
                    holder.menulayout.setBackgroundResource(R.drawable.letterbg1);
                    break;
                case 3:
                    holder.menulayout.setBackgroundResource(R.drawable.letterbg4);
                    break;
                case 4:
                    holder.menulayout.setBackgroundResource(R.drawable.letterbg5);
                    break;
                case 0:
                    holder.menulayout.setBackgroundResource(R.drawable.letterbg1);
                    break;
                default:
                    holder.menulayout.setBackgroundResource(R.drawable.letterbg1);
                    break;
            }

            // Applies only to filled notes; the button is set invisible here and is not made
            // visible again anywhere in this adapter.
            if(mismain){
                holder.menudelbt.setVisibility(View.INVISIBLE);
            }

            // Each of the three thumbnail slots follows the same order: a bitmap if present, else
            // the music icon if the matching ismusic flag is set, else the slot is hidden.
            if (mpnote.bitmap1!=null){
                holder.menubk1.setVisibility(View.VISIBLE);
                holder.menuimage1.setImageBitmap(mpnote.bitmap1);
            }else{
                if(mpnote.ismusic1){
                    holder.menuimage1.setImageResource(R.drawable.musictubiao);
                    holder.menubk1.setVisibility(View.VISIBLE);
                }else{
                    holder.menubk1.setVisibility(View.INVISIBLE);
                }
            }

            if (mpnote.bitmap2!=null){
                holder.menubk2.setVisibility(View.VISIBLE);
                holder.menuimage2.setImageBitmap(mpnote.bitmap2);
            }else{
                if(mpnote.ismusic2){
                    holder.menubk2.setVisibility(View.VISIBLE);
                    holder.menuimage2.setImageResource(R.drawable.musictubiao);
                }else{
                    holder.menubk2.setVisibility(View.INVISIBLE);
                }
            }

            if (mpnote.bitmap3!=null){
                holder.menubk3.setVisibility(View.VISIBLE);
                holder.menuimage3.setImageBitmap(mpnote.bitmap3);
            }else{
                if(mpnote.ismusic3){
                    holder.menubk3.setVisibility(View.VISIBLE);
                    holder.menuimage3.setImageResource(R.drawable.musictubiao);
                }else{
                    holder.menubk3.setVisibility(View.INVISIBLE);
                }
            }

            // A Typeface is created from the asset file on every bind of a filled note and applied
            // to all seven text labels.
            Typeface mfont       =  Typeface.createFromAsset(mainActivity.getAssets(), "fonts/typeface3.TTF");
            holder.notexuhao.setTypeface(mfont);
            holder.noteweek.setTypeface(mfont);
            holder.notedate.setTypeface(mfont);
            holder.notetext.setTypeface(mfont);
            holder.noteimage.setTypeface(mfont);
            holder.notevideo.setTypeface(mfont);
            holder.notemusic.setTypeface(mfont);
        }

        // The divisor sets how many cards fit across the screen width. Outside main mode it is
        // 3.0; main mode uses 2.35, which gives wider cards.
        if (!mismain) {
            setTemplateSize(holder, mainActivity,
                    holder.menuView, 3.0f);
        }else{
            setTemplateSize(holder, mainActivity,
                    holder.menuView, 2.35f);
        }
    }

    /**
     * Sets the card's width from (screen width in dp minus 20) divided by num1, passed through
     * DisplayUtil.dp2px, and its height to 1.6 times that result, truncated to int. For example, a
     * 360dp-wide screen with num1 = 3 gives (360 − 20) / 3 ≈ 113.3 handed to dp2px.
     */
    private void setTemplateSize(ViewHolder holder,
                                 Context context,
                                 View root,
                                 float num1){

        RelativeLayout root1;
        root1           =    root.findViewById(R.id.catalog_recycler_layout);

        // 宽度按屏幕宽度均分，高度为宽度的1.6倍
        ViewGroup.LayoutParams rlp =  root1.getLayoutParams();
        rlp.width                  =  DisplayUtil.dp2px((DisplayUtil.getDisplayWidthDp(mainActivity)-20)/num1);
        rlp.height                 =  (int) (1.6f*(DisplayUtil.dp2px((DisplayUtil.getDisplayWidthDp(mainActivity)-20)/num1)));
        root1.setLayoutParams(rlp);
        root1.setGravity(Gravity.CENTER_HORIZONTAL);

    }

    @Override
    public int getItemCount(){
        return mCnoteList.size();
    }

    /**
     * Has two paths. When only one note exists it is cleared and kept, so the list never becomes
     * empty. Otherwise the note is removed and later IDs are shifted down. Both paths delete the
     * note's attachment files first.
     */
    public void removeData(Context amycontext ,int position) {
        //删除数据项更新UI
        String[] mf1,mf2,mf3;
        // The filename, type and mini-filename strings are split on the literal "|#" (the pipe is
        // escaped for the regex) into parallel arrays indexed together. An empty note_IVMtype
        // means no attachments, so the loops run zero times.
        mf1             =   mCnoteList.get(position).note_IVMtype.equals("") ? new String[0] //没有附件
                                : mCnoteList.get(position).note_IVMfilename.split("\\|#");
        mf2             =   mCnoteList.get(position).note_IVMtype.split("\\|#");
        mf3             =   mCnoteList.get(position).note_IVMfilemini.split("\\|#");

        if (mCnoteList.size() == 1) {
            mCnoteList.get(position).setNote_text("");
            // mf2 and mf3 need at least as many entries as mf1, or indexing throws. A type entry
            // that is not an integer makes parseInt throw NumberFormatException.
            for(int i=0;i<mf1.length;i++){
                int m1;
                m1  = Integer.parseInt(mf2[i]);
                // Types 1, 3 and 5 delete both the main file and the mini file. Every other type,
                // including unknown ones, deletes only the mini file. Each deleteFileData call
                // also removes the "mini"-prefixed copy of the name it is given.
                switch(m1){
                    case 1:
                        deleteFileData(amycontext,mf1[i]);
                        deleteFileData(amycontext,mf3[i]);
                        break;
                    case 3:
                        deleteFileData(amycontext,mf1[i]);
                        deleteFileData(amycontext,mf3[i]);
                        break;
                    case 5:
                        deleteFileData(amycontext,mf1[i]);
                        deleteFileData(amycontext,mf3[i]);
                        break;
                    case 0:
                        deleteFileData(amycontext,mf3[i]);
                        break;
                    case 2:
                        deleteFileData(amycontext,mf3[i]);
                        break;
                    case 4:
                        deleteFileData(amycontext,mf3[i]);
                        break;
                    default:
                        deleteFileData(amycontext,mf3[i]);
                        break;
                }
            }
            // The single note is reset and saved rather than deleted, and the full refresh redraws
            // it as an empty card.
            mCnoteList.get(position).clearnote();
            mCnoteList.get(position).save();
            notifyDataSetChanged();
            // Requires the activity layout to contain catalog_grid_text5; if it is missing,
            // findViewById returns null and setText throws.
            TextView textnum         =    mainActivity.findViewById(android.R.id.content).findViewById(R.id.catalog_grid_text5);
            textnum.setText("合计："+Integer.toString(0)+"条");
        }else{
            int i;
            /*****更新 ID**********************************/
            for (i = position+1; i < mCnoteList.size(); i++) {
                mCnoteList.get(i).note_ID--;
                mCnoteList.get(i).save();
            }
            for(i=0;i<mf1.length;i++){
                int m1;
                m1  = Integer.parseInt(mf2[i]);
                switch(m1){
                    case 1:
                        deleteFileData(amycontext,mf1[i]);
                        deleteFileData(amycontext,mf3[i]);
                        break;
                    case 3:
                        deleteFileData(amycontext,mf1[i]);
                        deleteFileData(amycontext,mf3[i]);
                        break;
                    case 5:
                        deleteFileData(amycontext,mf1[i]);
                        deleteFileData(amycontext,mf3[i]);
                        break;
                    case 0:
                        deleteFileData(amycontext,mf3[i]);
                        break;
                    case 2:
                        deleteFileData(amycontext,mf3[i]);
                        break;
                    case 4:
                        deleteFileData(amycontext,mf3[i]);
                        break;
                    default:
                        deleteFileData(amycontext,mf3[i]);
                        break;
                }
            }

            // The stored record is deleted while the index still points at it; after
            // remove(position), the same index would refer to the following note.
            mCnoteList.get(position).delete();
            mCnoteList.remove(position);
            notifyItemRemoved(position);
            // Rebinds every row after the removed one so their shown IDs and alternating
            // backgrounds update. For example, removing position 1 from four notes leaves three,
            // so positions 1 and 2 are rebound.
            notifyItemRangeChanged(position,mCnoteList.size()-position);

            TextView textnum         =    mainActivity.findViewById(android.R.id.content).findViewById(R.id.catalog_grid_text5);
            textnum.setText("合计："+Integer.toString(mCnoteList.size())+"条");
        }
    }

    /**
     * Resolves the name inside the app's external files directory and deletes that file and a
     * "mini"-prefixed file of the same name if they exist. The delete results are not checked, and
     * any exception is only printed.
     */
    public void deleteFileData(Context context, String fileName) {
        try{
            File file              =    new File(context.getExternalFilesDir(null), fileName);
            if(file.exists()){
                file.delete();
            }
            String mfileName1      =    "mini"+fileName;
            File file1             =    new File(context.getExternalFilesDir(null),mfileName1);
            if(file1.exists()){
                file1.delete();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * The dialog wording follows the same count test as removeData. The confirm button calls
     * removeData with the position captured when delete was tapped; cancel does nothing.
     */
    public void showDelDialog(final Context context, Cnote mnote, final int position){
        // Each button is 9/20 of the screen width in dp, set in pixels. On a 1080px screen at
        // density 3: (1080 - 10) / 3 ≈ 356.7dp, so each button is about 160dp (482px).
        int bwidth                  =     DisplayUtil.dp2px(9.0f*getScreenWidthDp(context)/20);
        AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.NoBackGroundDialog);
        builder.setIcon(R.mipmap.main_icon);
        // With a single note, removeData clears it instead of deleting it, so the title and
        // message ask about clearing.
        if(getItemCount()==1){
            builder.setTitle("清空笔记内容");
            builder.setMessage("您确定要清空吗？");
        }else{
            builder.setTitle("删除该笔记");
            builder.setMessage("您确定要删除吗？");
        }

        //"确定"按钮及相关信息
        builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeData(context,position);
                    }
                });

        //取消按钮
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 点击“取消”后不做处理
                            }
                });

        AlertDialog dialog =    builder.create();
                    dialog.setInverseBackgroundForced(false);
                    // AlertDialog creates its buttons only once shown, so show() must run before
                    // getButton, or the styling below would hit null buttons.
                    dialog.show();
        Button btnPositive          =    dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button btnNegative          =    dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        btnPositive.setGravity(Gravity.CENTER);
        btnPositive.setBackgroundResource(R.drawable.bt_background);
        btnPositive.setWidth(bwidth);
        btnNegative.setGravity(Gravity.CENTER);
        btnNegative.setBackgroundResource(R.drawable.bt_background);
        btnNegative.setWidth(bwidth);

        // 使用LinearLayout.LayoutParams设置按钮的权重、对齐和边距
        LinearLayout.LayoutParams llp1       =    (LinearLayout.LayoutParams)btnPositive.getLayoutParams();
        llp1.weight                          =    10;
        llp1.gravity                         =    Gravity.CENTER;
        llp1.leftMargin                      =    20;    //左
        llp1.rightMargin                     =    20;    //右
        llp1.topMargin                       =    40;    //上
        llp1.bottomMargin                    =    40;    //下
        btnPositive.setLayoutParams(llp1);

        // 使用LinearLayout.LayoutParams设置按钮的权重、对齐和边距
        LinearLayout.LayoutParams llp2 =     (LinearLayout.LayoutParams)btnNegative.getLayoutParams();
        llp2.weight                    =     10;
        llp2.gravity                   =     Gravity.CENTER;
        llp2.leftMargin                =     20;    //左
        llp2.rightMargin               =     20;    //右
        llp2.topMargin                 =     40;    //上
        llp2.bottomMargin              =     40;    //下
        btnNegative.setLayoutParams(llp2);
    }

    /**
     * Returns the screen width minus 10 pixels, converted to dp by dividing by the density.
     */
    public float getScreenWidthDp( Context context) {
        WindowManager wmManager         =   (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dmMetrics        =   new DisplayMetrics();
        wmManager.getDefaultDisplay().getMetrics(dmMetrics);
        //获得宽度
        int width   =   dmMetrics.widthPixels;
        //获取屏幕密度
        float density =   dmMetrics.density;
        return   (width-10)/density;
    }
}
