package com.cyrivio.administrator.QuickNote;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;

import androidx.core.content.FileProvider;

import com.cyrivio.administrator.QuickNote.init.ConstantEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.Map;

/** Runs the app's screens as the host does: polling threads, a paused main looper, results. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {

    /**
     * The flag is set before any screen is built. stopThreads clears it again so the screens'
     * polling threads can end.
     */
    @Before
    public void startThreads() throws ReflectiveOperationException {
        ConstantEngine.threadFlag = true;
        // FileProvider keeps its roots in a static cache, but each test has its own files dir
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // sCache is private. If FileProvider renames it, getDeclaredField throws and every test
        // fails here.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void stopThreads() throws InterruptedException {
        ConstantEngine.threadFlag = false;
        Thread.sleep(400); // the list screens' threads tick every 200 ms: let them end before the next test
    }

    /** Lets the screens' polling threads post, then runs what they posted. */
    public static void settle() throws InterruptedException {
        // Twelve rounds of 20 ms take about 240 ms, which is more than one 200 ms tick. The last
        // idle runs whatever was posted during the final sleep.
        for (int i = 0; i < 12; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) throws InterruptedException {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /**
     * Opens the activity started last, as the system would, with a copy of its intent. A polling thread that ticked again
     * while the paused looper held its first message may have asked twice: the last one counts.
     */
    public static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        ShadowActivity.IntentForResult started = null;
        // This drains every start still queued, so a later call never sees a stale one.
        for (ShadowActivity.IntentForResult each; (each = shadowOf(from).getNextStartedActivityForResult()) != null; ) {
            if (each.intent.getComponent() != null) { // a permission request is no screen of ours
                started = each;
            }
        }
        org.junit.Assert.assertNotNull("nothing was started", started);
        org.junit.Assert.assertEquals(type.getName(), started.intent.getComponent().getClassName());
        Parcel parcel = Parcel.obtain(); // the system hands a copy over, not the sender's extras
        started.intent.writeToParcel(parcel, 0);
        // Rewind before reading, because createFromParcel reads from the current position.
        parcel.setDataPosition(0);
        return start(type, Intent.CREATOR.createFromParcel(parcel));
    }

    /** Opens {@code type}, has the system destroy it (back, or a rotation) and counts the threads it left running. */
    public static long threadsLeftAfterDestroy(Class<? extends Activity> type, Intent intent) throws InterruptedException {
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
        settle();
        screen.pause().stop().destroy();
        Thread.sleep(400); // the slowest polling thread ticks every 200 ms
        // Only threads whose class is nested in the activity are counted, those named type + "$",
        // as in Foo$1.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.isAlive() && t.getClass().getName().startsWith(type.getName() + "$")).count();
    }

    /** Finishes {@code child} and hands its result to {@code parent} under the request code it was started with. */
    public static void returnTo(Activity parent, int requestCode, Activity child) throws InterruptedException {
        ShadowActivity shadow = shadowOf(child);
        // A result is handed over only once the child has finished, as the system would do.
        org.junit.Assert.assertTrue("the screen did not finish", child.isFinishing());
        shadowOf(parent).receiveResult(new Intent(parent, child.getClass()), shadow.getResultCode(),
                shadow.getResultIntent());
        settle();
    }
}
