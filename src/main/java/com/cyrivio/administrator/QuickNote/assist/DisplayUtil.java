/*
 * Screen helpers. One sets a background drawable, chosen from a theme ID, on the current layout's
 * root. Another gives the screen width in dp, and a third converts dp to px.
 */
package com.cyrivio.administrator.QuickNote.assist;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.cyrivio.administrator.QuickNote.R;

/**
 * 屏幕相关：主题背景、宽度(dp)、dp 转 px
 */
public class DisplayUtil {

    /**
     * 按 CMastermenu.main_backgroudID 设置当前界面的背景，未知的 ID 用默认背景。
     * Call after setContentView: the background goes on the root of the screen's layout.
     */
    public static void setmainbackground(int id, Activity activity) {
        int resid;
        switch (id) {
            case 2:
                resid = R.drawable.letterbg1;
                break;
            case 3:
                resid = R.drawable.letterbg4;
                break;
            case 1:
            default://默认背景
                resid = R.drawable.letterbg5;
                break;
        }
        // android.R.id.content holds the inflated layout. Its first child is the layout root, and
        // the content frame itself is used only when it has no child yet.
        ViewGroup content = activity.findViewById(android.R.id.content);
        View root = content.getChildCount() > 0 ? content.getChildAt(0) : content;
        root.setBackgroundResource(resid);
    }

    //屏幕宽度，单位 dp
    public static int getDisplayWidthDp(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // Pixels divided by density, then truncated. For example, 1080 px at density 3.0 gives 360
        // dp.
        return (int) (dm.widthPixels / dm.density);
    }

    //dp 转 px，按屏幕密度
    public static int dp2px(float dp) {
        // System resources need no Context. Adding 0.5 rounds to nearest: 10 dp at density 2.75
        // gives 27.5 + 0.5, so 28 px.
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
