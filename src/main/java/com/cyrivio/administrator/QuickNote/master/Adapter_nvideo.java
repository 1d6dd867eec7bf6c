/*
 * Binds a list of Dnvideofolder items to a RecyclerView grid, where each cell shows the item's
 * number and either its stored thumbnail bitmap or a default background. As with the music list,
 * each cell's size comes from the display width, and whether it shows follows the first item's
 * isupdate flag. The delete button opens a confirmation dialog whose confirm action calls
 * removeData. removeData removes the thumbnail file, renumbers or clears items, notifies the
 * adapter and updates a count label in the activity. removeData never takes the list below one
 * entry: the last item is cleared and saved instead.
 */
package com.cyrivio.administrator.QuickNote.master;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import java.util.List;

public class Adapter_nvideo extends RecyclerView.Adapter<Adapter_nvideo.ViewHolder>{
    /**
     * The caller's list, held by reference: removeData changes it in place, and element 0's
     * isupdate controls every cell's visibility.
     */
    private List<Dnvideofolder> mCnoteList;
    /**
     * Supplies the display width and finds R.id.video_text3 in its content view, so it must be the
     * activity holding that label.
     */
    private Activity mainActivity;
    private Uri imageUri = Uri.EMPTY;
    public Adapter_nvideo(List<Dnvideofolder> cnoteList, Activity activity){
        mCnoteList = cnoteList;
        mainActivity =activity;
    }
    static class ViewHolder extends RecyclerView.ViewHolder{
        View menuView;
        ImageView imageView;
        TextView imageID;
        Button menudelbt;
        public ViewHolder(View view){
            super(view);
            menuView = view;
            menudelbt =view.findViewById(R.id.video_edit_del_button);
            imageView  = view.findViewById(R.id.video_edit_recycler_image1);
            imageID =view.findViewById(R.id.video_recycler_textID);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.notez_view_nvideofolder_view_vvideo_recycler,parent,false);
        ViewHolder holder = new ViewHolder(view);
        // Attached once per holder, so each tap reads the holder's current position rather than
        // one captured at bind time.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NO_POSITION (-1) is returned during pending layout changes; the tap is then
                // ignored.
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                Dnvideofolder note_folder = mCnoteList.get(position);
                switch(v.getId())
                {
                    // Only imageView carries this listener, so this case always matches; the tap
                    // just flags the item with isedit, without rebinding or notifying.
                    case R.id.video_edit_recycler_image1:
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
                Dnvideofolder note_folder = mCnoteList.get(position);
                switch(v.getId())
                {
                    case R.id.video_edit_del_button:
                        // The position read at this tap is the one removeData later receives on
                        // confirm.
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
    public void onBindViewHolder(@NonNull Adapter_nvideo.ViewHolder holder, int position) {
    Dnvideofolder note_folder = mCnoteList.get(position);
    // The label is the item's note_ID plus a dot; removeData keeps later IDs contiguous by
    // decrementing them.
    holder.imageID.setText(Integer.toString(note_folder.note_ID)+".");
    // The stored bitmap is shown only when the item has an image path, its own isupdate is true
    // and the bitmap is non-null. Any other case falls back to the videobk drawable.
    if(!note_folder.note_imagepath.equals("") && note_folder.isupdate && note_folder.bitmap != null)
    {
        holder.imageView.setImageBitmap(note_folder.bitmap);
    }
    else{
        holder.imageView.setImageResource(R.drawable.videobk);
    }
    setTemplateSize(holder, mainActivity, holder.menuView, 1.25f);
    }
    //设置界面布局大小
    private void setTemplateSize(ViewHolder holder, Context context, View v, float scale) {
        ViewGroup.LayoutParams lp;
        RelativeLayout relativeLayout;

        relativeLayout = v.findViewById(R.id.vclip_nvideofolder_view_vvideo_recycler);
        lp = relativeLayout.getLayoutParams();
        // Width is a third of the display width less 20 dp, and height is width times 1.3334. A
        // 380 dp display gives 120 dp wide and about 160 dp tall.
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

    //删除子项
    public void removeData(Context context,int position) {
        if(mCnoteList.size()==1){
            // In both branches the thumbnail file named by note_imagemini is deleted first. The
            // single remaining item is then cleared and saved rather than removed, and the label
            // reads 0.
            delbitfile(mCnoteList.get(position).note_imagemini);
            mCnoteList.get(position).clearfolder();
            mCnoteList.get(position).save();
            notifyDataSetChanged();
            TextView textView3 = mainActivity.findViewById(android.R.id.content).findViewById(R.id.video_text3);
            textView3.setText("视频收纳：" + "0" + "/" + Integer.toString(ConstantEngine.CREATNUMAX)+"条");
        }
        else {
            // Later items move up one slot, so each note_ID drops by one and is saved; removing
            // position 0 of three renumbers positions 1 and 2.
            for(int i=position+1;i<mCnoteList.size();i++){
                mCnoteList.get(i).note_ID--;
                mCnoteList.get(i).save();
            }
            delbitfile(mCnoteList.get(position).note_imagemini);
            // delete() runs while get(position) still returns the item, before it leaves the list.
            mCnoteList.get(position).delete();
            mCnoteList.remove(position);
            mCnoteList.get(0).isupdate=true;
            notifyItemRemoved(position);
            // The moved rows show new numbers, so they are rebound: removing position 0 of three
            // leaves size 2, and the range covers positions 0 to 1.
            notifyItemRangeChanged(position, mCnoteList.size()-position);
            TextView textView3 = mainActivity.findViewById(android.R.id.content).findViewById(R.id.video_text3);
            if(mCnoteList.size()>0) {
                // The label shows the remaining count against ConstantEngine.CREATNUMAX.
                textView3.setText("视频收纳：" + Integer.toString(mCnoteList.size()) + "/" + Integer.toString(ConstantEngine.CREATNUMAX)+"条");
            }else{
                textView3.setText("视频收纳：" + "0" + "/" + Integer.toString(ConstantEngine.CREATNUMAX)+"条");
            }
        }
    }

    //删除SD卡外部文件图片
    private void delbitfile(String imagename) {
        // The file is looked up in the app-specific external files directory. Absent files are
        // skipped, and exceptions are printed, not rethrown.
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
    public void showDelDialog(Context context,Dnvideofolder note_folder, int position) {
        // The button width comes from a dp value, converted to pixels for setWidth.
        float dimension = getScreenWidthDp(context)*9/20;
        int dimensionpixel = DisplayUtil.dp2px(dimension);
        AlertDialog.Builder normalDialog = new AlertDialog.Builder(context, R.style.NoBackGroundDialog); // 创建对话框构建器
        normalDialog.setIcon(R.mipmap.main_icon); // 设置标题的图片
        // The title matches removeData's branches: clearing when one item remains, deleting
        // otherwise.
        if(getItemCount()==1) {
            normalDialog.setTitle("清空视频内容");
            normalDialog.setMessage("您确定要清空吗？");
        }else{
            normalDialog.setTitle("删除该视频");
            normalDialog.setMessage("您确定要删除吗？");
        }
        normalDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            // 显示确定按钮
            @Override
            public void onClick(DialogInterface dialog, int which) {
                    // Only confirm calls removeData; the empty cancel handler just lets the dialog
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
        // getButton is called only after show() because the dialog's buttons are not created until
        // then.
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

        // The cast assumes the buttons sit in a LinearLayout. Equal weights of 10 split its width
        // evenly between confirm and cancel.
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
        // Subtracting 10 px before dividing by density: 720 px at density 2.0 gives 355 dp, so
        // each dialog button is 159.75 dp.
        float screenWidthDp = (screenWidth - 10) / density;
        return screenWidthDp;
    }

}
