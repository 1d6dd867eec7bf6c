/*
 * Binds a list of Dnmusicfolder items to a RecyclerView grid, where each cell shows the item's
 * number and either an add prompt or the music file name. Each cell's size comes from the display
 * width, and whether it shows follows the isupdate flag of the list's first item. The delete
 * button opens a confirmation dialog whose confirm action calls removeData. removeData renumbers
 * later items, saves or deletes them, notifies the adapter and rewrites a count label in the
 * hosting activity. removeData never takes the list below one entry: the last item is cleared and
 * saved instead of removed.
 */
package com.cyrivio.administrator.QuickNote.master;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrivio.administrator.QuickNote.R;
import com.cyrivio.administrator.QuickNote.assist.DisplayUtil;
import com.cyrivio.administrator.QuickNote.init.ConstantEngine;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

public class Adapter_nmusicr extends RecyclerView.Adapter<Adapter_nmusicr.ViewHolder>{
    /**
     * The caller's list, held by reference: removeData changes it in place, and element 0 carries
     * the isupdate flag that setTemplateSize reads for every cell.
     */
    private List<Dnmusicfolder> mCnoteList;
    /**
     * Used for display-width lookups and the content resolver, and to find R.id.music_text3, so it
     * must be the activity whose content view holds that label.
     */
    private Activity mainActivity;
    private Uri imageUri = Uri.EMPTY;
    public Adapter_nmusicr(List<Dnmusicfolder> cnoteList, Activity activity){
        mCnoteList = cnoteList;
        mainActivity =activity;
    }
    /**
     * Holds the views looked up once per inflated cell, so binding doesn't repeat findViewById.
     */
    static class ViewHolder extends RecyclerView.ViewHolder{
        View menuView;
        ImageView imageView;
        TextView imagename,imageID;
        Button menudelbt;
        public ViewHolder(View view){
            super(view);
            menuView = view;
            menudelbt =view.findViewById(R.id.music_edit_del_button);
            imageView  = view.findViewById(R.id.music_edit_recycler_image1);
            imagename = view.findViewById(R.id.music_text);
            imageID =view.findViewById(R.id.music_recycler_textID);
        }
    }

    @Override
    public Adapter_nmusicr.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.notez_view_nmusicfolder_view_vmusic_recycler,parent,false);
        ViewHolder holder = new ViewHolder(view);
        // Listeners are attached once per holder rather than on each bind, so they read the
        // holder's current position at tap time instead of keeping a stale bind position.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition returns NO_POSITION (-1) during a pending layout change; the
                // tap is then ignored.
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                Dnmusicfolder note_folder = mCnoteList.get(position);
                // Only imageView carries this listener, so v.getId() always matches this case. The
                // tap just sets isedit on the item; nothing here rebinds or notifies.
                switch(v.getId())
                {
                    case R.id.music_edit_recycler_image1:
                        note_folder.isedit=true;
                        break;

                    default:
                        break;
                }
            }
        });
        holder.menudelbt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                Dnmusicfolder note_folder = mCnoteList.get(position);
                switch(v.getId())
                {
                    case R.id.music_edit_del_button:
                        // The position read at this tap is handed unchanged to the dialog, which
                        // passes it to removeData on confirm.
                        showDelDialog(v.getContext(),note_folder,position);
                        break;

                    default:
                        break;
                }
            }
        });
        return  holder;
    }

    //显示数据
    @Override
    public void onBindViewHolder(@NonNull Adapter_nmusicr.ViewHolder holder, int position) {
        Dnmusicfolder note_folder = mCnoteList.get(position);
        // The number shown is the item's note_ID plus a dot, not the adapter position; removeData
        // decrements later IDs so the numbering closes the gap after a delete.
        holder.imageID.setText(Integer.toString(note_folder.note_ID)+".");
        // An empty path marks a slot with no music yet, shown with the placeholder icon and the
        // add prompt.
        if(note_folder.note_musicpath.equals(""))
        {
            holder.imageView.setImageResource(R.drawable.musictubiao0);
            holder.imagename.setText("点击添加音乐");
        }
        else{
            // Only the text after the last '/' is shown, e.g. "/sdcard/Music/a.mp3" gives "a.mp3";
            // a path with no '/' has lastIndexOf -1 and shows whole.
            String tmp = note_folder.note_musicpath.substring(note_folder.note_musicpath.lastIndexOf("/") + 1);
            holder.imagename.setText(tmp);
            holder.imageView.setImageResource(R.drawable.musictubiao);
        }
        setTemplateSize(holder, mainActivity, holder.menuView, 1.25f);
    }
    //设置界面布局大小
    private void setTemplateSize(ViewHolder holder, Context context, View v, float scale) {
        ViewGroup.LayoutParams lp;
        RelativeLayout relativeLayout;

        relativeLayout = v.findViewById(R.id.music_edit_recycler_layout);
        lp = relativeLayout.getLayoutParams();
        // Three cells share the display width less 20 dp, and height is width times 1.3334 (about
        // 3:4). A 380 dp display gives (380-20)/3 = 120 dp wide, and the height is that width's
        // pixel value times 1.3334.
        lp.width = DisplayUtil.dp2px((DisplayUtil.getDisplayWidthDp(mainActivity)-20)/3);
        lp.height = (int)(DisplayUtil.dp2px((DisplayUtil.getDisplayWidthDp(mainActivity)-20)/3) * 1.3334f);
        relativeLayout.setLayoutParams(lp);
        relativeLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        //设置编辑标志
        if(mCnoteList.get(0).isupdate == false)
        {
            relativeLayout.setVisibility(View.INVISIBLE);
        }
        else{
            relativeLayout.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public int getItemCount() {
        return mCnoteList.size();
    }

    //适配图片大小
    private Bitmap decodeUriAsBitmap(Uri uri){
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(mainActivity.getContentResolver().openInputStream(uri));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        int nWidth = bitmap.getWidth();
        int nHeight = bitmap.getHeight();
        int newWidth=0,newHeight=0;
        // Each axis is scaled to a fixed 320x240 for landscape, or 240x320 otherwise (square
        // included), with its own factor. A 1280x960 image scales by 0.25 on both axes; a 1000x500
        // image scales by 0.32 by 0.48.
        if(nWidth>nHeight){
            newWidth = 320;
            newHeight = 240;
        }
        else{
            newWidth = 240;
            newHeight = 320;
        }
        float scaleWidth = ((float)newWidth) / nWidth;
        float scaleHeight = ((float)newHeight) / nHeight;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap newbm = Bitmap.createBitmap(bitmap, 0, 0, nWidth, nHeight, matrix, true);
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return newbm;
    }

    //删除子项
    public void removeData(Context context,int position) {
        // With one item left, it is cleared and saved instead of deleted, so the grid keeps one
        // row to add into. notifyDataSetChanged rebinds that row to the placeholder, and the label
        // reads 0.
        if(mCnoteList.size()==1){
            mCnoteList.get(position).clearfolder();
            mCnoteList.get(position).save();
            notifyDataSetChanged();
            TextView textView3 = mainActivity.findViewById(android.R.id.content).findViewById(R.id.music_text3);
            textView3.setText("音乐收纳：" + "0" + "/" + Integer.toString(ConstantEngine.CREATNUMAX)+"首");
        }
        else {
            // Each item after the removed one moves up a slot, so its note_ID drops by one and is
            // saved; removing position 1 of five renumbers positions 2 to 4.
            for(int i=position+1;i<mCnoteList.size();i++){
                mCnoteList.get(i).note_ID--;
                mCnoteList.get(i).save();
            }
            // delete() runs before the list removal, while get(position) still returns the item
            // being dropped.
            mCnoteList.get(position).delete();
            mCnoteList.remove(position);
            // Marking element 0 makes setTemplateSize show every cell on the next bind.
            mCnoteList.get(0).isupdate=true;
            notifyItemRemoved(position);
            // The shifted rows carry new numbers, so they are rebound too: after removing position
            // 1 of five, the size is 4 and the range covers positions 1 to 3.
            notifyItemRangeChanged(position, mCnoteList.size()-position);
            TextView textView3 = mainActivity.findViewById(android.R.id.content).findViewById(R.id.music_text3);
            if(mCnoteList.size()>0) {
                // The label shows the remaining count against ConstantEngine.CREATNUMAX.
                textView3.setText("音乐收纳：" + Integer.toString(mCnoteList.size()) + "/" + Integer.toString(ConstantEngine.CREATNUMAX)+"首");
            }else{
                textView3.setText("音乐收纳：" + "0" + "/" + Integer.toString(ConstantEngine.CREATNUMAX)+"首");
            }
        }
    }

    //删除SD卡外部文件图片
    private void delbitfile(String imagename) {
        // The name is resolved inside the app-specific external files directory. A missing file is
        // skipped, and any exception is printed rather than thrown.
        File photoFile = new File(mainActivity.getExternalFilesDir(null), imagename);
        try {
            if(photoFile.exists()) {
                photoFile.delete();
            }
        }
        catch(Exception err){
            err.printStackTrace();
        }
    }
    //删除弹窗模块
    @SuppressLint("ResourceAsColor")
    public void showDelDialog(Context context,Dnmusicfolder note_folder, int position) {
        // Each dialog button gets 9/20 of the screen width value. getScreenWidthDp returns dp, so
        // it is converted to the pixels setWidth takes.
        float dimension = getScreenWidthDp(context)*9/20;
        int dimensionpixel = DisplayUtil.dp2px(dimension);
        AlertDialog.Builder normalDialog = new AlertDialog.Builder(context, R.style.NoBackGroundDialog); // 创建对话框构建器
        normalDialog.setIcon(R.mipmap.main_icon); // 设置标题的图片
        // The wording follows removeData's branches: a single item is cleared, otherwise the row
        // is deleted.
        if(getItemCount()==1) {
            normalDialog.setTitle("清空音乐内容");
            normalDialog.setMessage("您确定要清空吗？");
        }else{
            normalDialog.setTitle("删除该音乐");
            normalDialog.setMessage("您确定要删除吗？");
        }
        normalDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            // 显示确定按钮
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only confirm changes data; the cancel handler is empty and just lets the dialog
                // close.
                removeData(context,position);
            }
        });
        normalDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            // 显示取消按钮
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog dialog = normalDialog.create();
        dialog.setInverseBackgroundForced(false); // 强制关闭白色背景
        // The buttons are fetched after show() because AlertDialog creates them when shown; before
        // that, getButton returns null.
        dialog.show(); // 显示弹出窗口
        //更改显示

        android.widget.Button confirm = dialog.getButton(AlertDialog.BUTTON_POSITIVE); //获取确定按钮
        android.widget.Button cancel = dialog.getButton(AlertDialog.BUTTON_NEGATIVE); //获取取消按钮

        confirm.setGravity(Gravity.CENTER); //按钮居中
        confirm.setBackgroundResource(R.drawable.bt_background); //设置背景色
        confirm.setWidth(dimensionpixel);//设置按钮的宽度
        cancel.setGravity(Gravity.CENTER); //按钮居中
        cancel.setBackgroundResource(R.drawable.bt_background); //设置背景色
        cancel.setWidth(dimensionpixel);//设置按钮的宽度

        // The cast relies on the dialog's button bar being a LinearLayout. Equal weights of 10
        // give both buttons the same share of it, with fixed pixel margins.
        LinearLayout.LayoutParams positivegroup = (LinearLayout.LayoutParams) confirm.getLayoutParams(); //析构获取确定按钮的属性
        positivegroup.weight = 10;  //设置显示比例
        positivegroup.gravity = Gravity.CENTER; //按钮居中
        positivegroup.leftMargin = 20 ; //设置按钮距离左边屏幕边距
        positivegroup.rightMargin = 20; //设置按钮距离右边屏幕边距
        positivegroup.topMargin = 40;  //设置按钮上部位置
        positivegroup.bottomMargin = 40; //设置按钮下部位置
        confirm.setLayoutParams(positivegroup); //重置属性

        LinearLayout.LayoutParams negativeGroup = (LinearLayout.LayoutParams) cancel.getLayoutParams(); //析构获取取消按钮的属性
        negativeGroup.weight = 10; //设置显示比例
        negativeGroup.gravity = Gravity.CENTER; //按钮居中
        negativeGroup.leftMargin = 20 ; //设置按钮距离左边屏幕边距
        negativeGroup.rightMargin = 20; //设置按钮距离右边屏幕边距
        negativeGroup.topMargin = 40;  //设置按钮上部位置
        negativeGroup.bottomMargin = 40; //设置按钮下部位置
        cancel.setLayoutParams(negativeGroup); //重置属性
    }
    //获取屏幕(宽度/高度)(像素pixel ，密度dpi ，比例)
    public float getScreenWidthDp(Context c) {
        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        float density = dm.density;
        // 10 px are taken off before dividing by density: 1080 px at density 3.0 gives (1080-10)/3
        // ≈ 356.7 dp, so each dialog button gets about 160.5 dp.
        float screenWidthDp = (screenWidth - 10) / density;
        return screenWidthDp;
    }
}
