package com.cyrivio.administrator.QuickNote;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.cyrivio.administrator.QuickNote.init.ConstantEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Runs the app's screens as the host does: polling threads, a paused main looper, results. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {

    @Before
    public void startThreads() {
        ConstantEngine.threadFlag = true;
    }

    @After
    public void stopThreads() throws InterruptedException {
        ConstantEngine.threadFlag = false;
        Thread.sleep(400); // the list screens' threads tick every 200 ms: let them end before the next test
    }

    /** Lets the screens' polling threads post, then runs what they posted. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 6; i++) {
            Thread.sleep(40);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) throws InterruptedException {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** Opens the activity that {@code from} started last, as the system would. */
    public static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        org.junit.Assert.assertNotNull("nothing was started", started);
        org.junit.Assert.assertEquals(type.getName(), started.intent.getComponent().getClassName());
        return start(type, started.intent);
    }

    /** Finishes {@code child} and hands its result to {@code parent} under the request code it was started with. */
    public static void returnTo(Activity parent, int requestCode, Activity child) throws InterruptedException {
        ShadowActivity shadow = shadowOf(child);
        org.junit.Assert.assertTrue("the screen did not finish", child.isFinishing());
        shadowOf(parent).receiveResult(new Intent(parent, child.getClass()), shadow.getResultCode(),
                shadow.getResultIntent());
        settle();
    }
}
