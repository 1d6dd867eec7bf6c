/*
 * Starts MainActivity under Robolectric with a launcher intent and, if it asked for another
 * screen, builds that screen from the recorded intent. It then prints every visible non-empty text
 * of the showing dialog, or of the screen when no dialog is up, and draws the same view into
 * target/start.png. The app's polling threads are let run only between setting threadFlag at the
 * start and clearing it at the end.
 */
package com.cyrivio.administrator.QuickNote;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrivio.administrator.QuickNote.init.ConstantEngine;
import com.cyrivio.administrator.QuickNote.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric as the launcher would (mvn -q test -Dtest=StartApp): opens
 * MainActivity, lets its first navigation happen, prints the screen and writes target/start.png.
 * It only plays the host's part; the app's own classes do the rest.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Set before the activity is built, so the threads that onCreate starts see it true from
        // their first tick.
        ConstantEngine.threadFlag = true;
        Activity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        settle();
        Activity screen = main;
        // Only the first recorded start is taken; it is null when MainActivity stayed on its own
        // screen.
        Intent next = shadowOf(main).getNextStartedActivity();
        if (next != null) { // 已同意过：进入主菜单
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            settle();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that was shown and then dismissed is still the latest one, so it is used only
        // while it is showing.
        View root = dialog != null && dialog.isShowing()
                ? dialog.getWindow().getDecorView() : screen.getWindow().getDecorView();
        System.out.println("screen: " + screen.getClass().getName()
                + (root == screen.getWindow().getDecorView() ? "" : " (dialog shown)"));
        printTexts(root);
        File png = new File("target/start.png");
        // Bitmap.createBitmap throws on a zero width or height, so a view that was never laid out
        // still gets a 1×1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("png: " + png.getAbsolutePath());
        ConstantEngine.threadFlag = false;
    }

    /**
     * Sleeping before each idle lets the background threads post first; ten rounds give them about
     * half a second.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Depth-first walk: a view that is not VISIBLE hides its whole subtree, and a ViewGroup that
     * is also a TextView would be printed and then descended into.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
