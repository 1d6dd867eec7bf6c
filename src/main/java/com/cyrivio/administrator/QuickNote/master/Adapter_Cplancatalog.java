/*
 * Shows the trip plans held in a list of Cplan items as RecyclerView rows, colouring each row by
 * its state code and formatting its number, description and date. Each row also lets the user flag
 * a plan for editing or delete it after a confirmation dialog. A delete tap goes to showDelDialog,
 * and confirming it calls removeData, which changes the caller's list in place, saves the plans
 * whose numbers change and updates a total counter looked up in the host Activity's content view.
 * When only one plan is left, it is cleared and saved instead of removed, and the list view is
 * hidden.
 */
package com.cyrivio.administrator.QuickNote.master;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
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
import com.cyrivio.administrator.QuickNote.main.NotePlanView;

import java.util.List;

/**
 * Keeps no copy of the data: every read and every removal goes straight to the list passed to the
 * constructor, so the caller sees the same changes.
 */
public class Adapter_Cplancatalog extends RecyclerView.Adapter<Adapter_Cplancatalog.ViewHolder>{

    /**
     * Rows map one to one onto this list by index, and planID is the number shown at the start of
     * each row.
     */
    private List<Cplan> mCnoteList;
    /**
     * Used to find the counter and list views when a plan is deleted; in the one-plan branch of
     * removeData it is cast to NotePlanView, so it must be that type whenever that branch can run.
     */
    private Activity mainActivity;

    /**
     * Looks up each row view once per inflated row, so binding a recycled row only sets values and
     * does not search the view tree again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        View menuView;
        TextView menuxuhao;
        TextView menuplan;
        TextView menuplandate;
        TextView menuplanstate;
        RelativeLayout menueditbt;//编辑
        Button menudelbt;//删除
        LinearLayout menulayout;
        ImageView jiange;
        public ViewHolder(View menuView)
        {
            super(menuView);
            this.menuView = menuView;
            menuxuhao = menuView.findViewById(R.id.menu_recycler_text1);
            menuplan = menuView.findViewById(R.id.main_menu_text1);
            menuplandate = menuView.findViewById(R.id.main_menu_text2);
            menuplanstate = menuView.findViewById(R.id.main_menu_text3);
            menueditbt = menuView.findViewById(R.id.noteplan_recycler_layout);
            menudelbt = menuView.findViewById(R.id.noteplan_view_del_button);
            menulayout = menuView.findViewById(R.id.recycler_layout);
            jiange = menuView.findViewById(R.id.main_note_image4);
        }
    }

    public Adapter_Cplancatalog(List<Cplan> noteList, Activity Activity)
    {
        mCnoteList = noteList;
        mainActivity = Activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {//加载子项
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notez_plan_view_recycler,parent,false);
        // Listeners are attached once per holder here, not in onBindViewHolder, so rebinding never
        // stacks extra listeners; they find their item through the holder's current position.
        final ViewHolder holder = new ViewHolder(view);
        holder.menueditbt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is read at click time, so it reflects removals since the
                // holder was bound. It is -1 (NO_POSITION) while the item is being removed or the
                // adapter is being refreshed; such a tap is ignored.
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                // The tap only sets the item's isedit flag and notifies nothing, so the row is not
                // redrawn here.
                Cplan cplan = mCnoteList.get(position);
                switch(v.getId())
                {
                    case R.id.noteplan_recycler_layout:
                        cplan.isedit = true;
                        break;
                }
            }
        });
        holder.menudelbt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                Cplan cplan = mCnoteList.get(position);
                switch(v.getId())
                {
                    case R.id.noteplan_view_del_button:
                        // The position read now is captured by the dialog and used later when the
                        // user confirms.
                        showDelDialog(v.getContext(),cplan,position);
                        break;
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Cplan cplan = mCnoteList.get(position);
        // Starts as the expired label because the default branch below does not assign plan, so an
        // unknown state code such as 7 gets the grey expired styling and this same label.
        String plan = "——已过期";
        // Every branch sets all four text colours, the background and the divider image, because
        // holders are recycled and any property left unset would keep the previous row's look.
        switch(cplan.m_state)
        {
            //最近将出行
            case 1:
                holder.menuxuhao.setTextColor(Color.parseColor("#FFFF1A1A"));
                holder.menuplan.setTextColor(Color.parseColor("#FF023f5a"));
                holder.menuplandate.setTextColor(Color.parseColor("#FF023f5a"));
                holder.menuplanstate.setTextColor(Color.parseColor("#FFFF1A1A"));
                holder.menulayout.setBackgroundResource(R.drawable.main_recycler_bk7);
                holder.jiange.setImageResource(R.drawable.jiange3);
                plan = "——最近将出行";
                break;
            //未出行
            case 2:
                holder.menuxuhao.setTextColor(Color.parseColor("#CC023f5a"));
                holder.menuplan.setTextColor(Color.parseColor("#CC023f5a"));
                holder.menuplandate.setTextColor(Color.parseColor("#CC023f5a"));
                holder.menuplanstate.setTextColor(Color.parseColor("#CC023f5a"));
                holder.menulayout.setBackgroundResource(R.drawable.main_recycler_bk1);
                holder.jiange.setImageResource(R.drawable.jiange4);
                plan = "——未出行";
                break;
            //今日行程：未出行
            case 3:
                holder.menuxuhao.setTextColor(Color.parseColor("#FF023f5a"));
                holder.menuplan.setTextColor(Color.parseColor("#FF023f5a"));
                holder.menuplandate.setTextColor(Color.parseColor("#FF023f5a"));
                holder.menuplanstate.setTextColor(Color.parseColor("#FFFF1A1A"));
                holder.menulayout.setBackgroundResource(R.drawable.main_recycler_bk1);
                holder.jiange.setImageResource(R.drawable.jiange3);
                plan = "——今日行程：未出行";
                break;
            //今日行程：已提醒
            case 4:
                holder.menuxuhao.setTextColor(Color.parseColor("#FF023f5a"));
                holder.menuplan.setTextColor(Color.parseColor("#FF023f5a"));
                holder.menuplandate.setTextColor(Color.parseColor("#FF023f5a"));
                holder.menuplanstate.setTextColor(Color.parseColor("#FFFF1A1A"));
                holder.menulayout.setBackgroundResource(R.drawable.main_recycler_bk2);
                holder.jiange.setImageResource(R.drawable.jiange3);
                plan = "——今日行程：已提醒";
                break;
            //已过期
            case 0:
                holder.menuxuhao.setTextColor(Color.parseColor("#DD5a5b5a"));
                holder.menuplan.setTextColor(Color.parseColor("#DD5a5b5a"));
                holder.menuplandate.setTextColor(Color.parseColor("#DD5a5b5a"));
                holder.menuplanstate.setTextColor(Color.parseColor("#FF5a5b5a"));
                holder.menulayout.setBackgroundResource(R.drawable.main_recycler_bk5);
                holder.jiange.setImageResource(R.drawable.jiange5);
                plan = "——已过期";
                break;
            default:
                holder.menuxuhao.setTextColor(Color.parseColor("#DD5a5b5a"));
                holder.menuplan.setTextColor(Color.parseColor("#DD5a5b5a"));
                holder.menuplandate.setTextColor(Color.parseColor("#DD5a5b5a"));
                holder.menuplanstate.setTextColor(Color.parseColor("#FF5a5b5a"));
                holder.menulayout.setBackgroundResource(R.drawable.main_recycler_bk5);
                holder.jiange.setImageResource(R.drawable.jiange5);
                break;
        }
        // planID 3 is shown as "3.".
        holder.menuxuhao.setText(Integer.toString(cplan.planID) + ".");

        // plantext must not be null; an empty description shows a placeholder instead of a bare
        // label.
        if(cplan.plantext.length() == 0)
        {
            holder.menuplan.setText("行程说明:空！");
        }
        else
        {
            holder.menuplan.setText("行程说明:" + cplan.plantext);
        }
        // planmonth is zero-based, so 0 is shown as 1月; hour and minute are not zero-padded, so
        // 9:05 reads 9点5分.
        holder.menuplandate.setText("行程日期:" + Integer.toString(cplan.planyear) + "年"
                + Integer.toString(cplan.planmonth+1) + "月"
                + Integer.toString(cplan.planday) + "日"
                + Integer.toString(cplan.planhour) + "点"
                + Integer.toString(cplan.planminute) + "分"
        );
        holder.menuplanstate.setText(plan);
    }


    @Override
    public int getItemCount() {
        return mCnoteList.size();
    }

    /**
     * Removes the plan at position from storage and from the list, or clears it when it is the
     * last one, then refreshes the rows and the total counter.
     */
    public void removeData(Context context,int position){
        // With one plan left, the item stays in the list so the list is never empty; only its
        // content is cleared and saved.
        if(mCnoteList.size() == 1)
        {
            mCnoteList.get(position).clearplan();
            mCnoteList.get(position).save();
            // A full refresh is used because no item was removed and only the content of the
            // remaining row changed.
            notifyDataSetChanged();

            View view = this.mainActivity.findViewById(android.R.id.content);
            RecyclerView recyclerView = view.findViewById(R.id.noteplan_recycler);
            recyclerView.setVisibility(View.INVISIBLE);
            // 综合信息栏相应信息更新
            TextView catalog = view.findViewById(R.id.catalog_grid_text3);
            // The total is set to 0 and the list is hidden even though one cleared item remains in
            // the list.
            catalog.setText("合计：" + Integer.toString(0) + "条");
            ((NotePlanView) mainActivity).plannum = 0;
        }
        else {
            // Later plans each lose one from planID and are saved before the removal. For example,
            // removing position 1 from IDs 1,2,3,4 turns IDs 3 and 4 into 2 and 3.
            for(int i=position+1;i < mCnoteList.size();i++)
            {
                mCnoteList.get(i).planID--;
                mCnoteList.get(i).save();
            }
            // The item is deleted from storage while it is still in the list, and only then
            // removed from the list, so the index still points at it.
            mCnoteList.get(position).delete();
            mCnoteList.remove(position);
            // notifyItemRemoved animates the removal. The range change then rebinds every row
            // after it, because their planID text changed. With 3 items left after removing
            // position 1, positions 1 and 2 are rebound.
            notifyItemRemoved(position);//刷新布局
            notifyItemRangeChanged(position,mCnoteList.size() - position);//更新位置
            // 综合信息栏相应信息更新
            View view = this.mainActivity.findViewById(android.R.id.content);
            TextView catalog = view.findViewById(R.id.catalog_grid_text3);
            // The counter shows the new list size, for example 合计：3条 after deleting one of four
            // plans.
            catalog.setText("合计：" + Integer.toString(mCnoteList.size()) + "条");
        }
    }

    /**
     * 展示对话框
     */
    public void showDelDialog(final Context context, Cplan cplan, final int position){

        // The button width is 9/20 of the screen width in dp, turned into pixels for setWidth. For
        // example, a 1080 px wide screen at density 3 gives (1080-10)/3 ≈ 356.7 dp, and 356.7*9/20
        // ≈ 160 dp (482 px).
        int width = DisplayUtil.dp2px(getScreenWidthDp(context) * 9 / 20);

        // The dialog uses the app's NoBackGroundDialog style; its button sizes and margins are set
        // after show below.
        AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.NoBackGroundDialog);
        builder.setIcon(R.mipmap.delplanicon);
        // The wording follows removeData: with a single item the action is a clear, not a delete.
        if(getItemCount() == 1)
        {
            builder.setTitle("清空行程内容");
            builder.setMessage("您确定要清空吗？");
        }
        else
        {
            builder.setTitle("删除该行程");
            builder.setMessage("您确定要删除吗？");
        }
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming runs removeData with the position captured when the delete button was
                // tapped; the negative button does nothing beyond the dialog closing.
                removeData(context,position);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setInverseBackgroundForced( false );//不反色
        // show must come before getButton, because AlertDialog creates its buttons only when it is
        // shown and getButton returns null before that.
        dialog.show();

        Button btnPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button btnNegative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

        btnPositive.setGravity(Gravity.CENTER);
        btnPositive.setBackgroundResource(R.drawable.bt_background);
        btnPositive.setWidth(width);
        btnNegative.setGravity(Gravity.CENTER);
        btnNegative.setBackgroundResource(R.drawable.bt_background);
        btnNegative.setWidth(width);

        // The cast relies on the dialog's button bar being a LinearLayout; margins here are raw
        // pixels, not dp.
        LinearLayout.LayoutParams positiveButton = (LinearLayout.LayoutParams)btnPositive.getLayoutParams();
        // Both buttons get the same weight of 10, so they split the bar's spare width equally.
        positiveButton.weight = 10;//设置权重
        positiveButton.gravity = Gravity.CENTER;//居中
        positiveButton.leftMargin = 20;
        positiveButton.rightMargin = 20;
        positiveButton.topMargin = 40;
        positiveButton.bottomMargin = 40;
        btnPositive.setLayoutParams(positiveButton);

        LinearLayout.LayoutParams negativeButton = (LinearLayout.LayoutParams)btnNegative.getLayoutParams();
        negativeButton.weight = 10;//设置权重
        negativeButton.gravity = Gravity.CENTER;//居中
        negativeButton.leftMargin = 20;
        negativeButton.rightMargin = 20;
        negativeButton.topMargin = 40;
        negativeButton.bottomMargin = 40;
        btnNegative.setLayoutParams(negativeButton);

    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public float getScreenWidthDp(Context context) {
        // Reads the real-time metrics of the default display through WindowManager and divides
        // pixels by density to get dp.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        float density = outMetrics.density;
        // Returns the screen width minus 10 px, in dp, despite the doc comment above.
        return (width - 10) / density;
    }
}
