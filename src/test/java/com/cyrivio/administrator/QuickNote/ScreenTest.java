package com.cyrivio.administrator.QuickNote;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.cyrivio.administrator.QuickNote.init.ConstantEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.Map;

/** Runs the app's screens as the host does: polling threads, a paused main looper, results. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {

    @Before
    public void startThreads() throws ReflectiveOperationException {
        ConstantEngine.threadFlag = true;
        // FileProvider keeps its roots in a static cache, but each test has its own files dir
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void stopThreads() throws InterruptedException {
        ConstantEngine.threadFlag = false;
        Thread.sleep(120);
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
