/*
 * Runs MainActivityTask off the main thread and watches the results from the test thread. In kind
 * 0 the task posts label changes to the main looper, which the test lets run one post at a time.
 * In kind 2 the task reports a failure through the EmojiCompat callback and shuts its executor
 * down.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fenbevio.android.fenbevio.MainActivity;
import com.fenbevio.android.fenbevio.R;

import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.text.EmojiCompatInitializer;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTaskTest {

    /** Waits until a message is due on the main looper and returns the real time it was seen. */
    private static long awaitPost(ShadowLooper main) throws InterruptedException {
        // Polls every 2 ms and gives up after 500 tries, about one second, after which the assert
        // fails if nothing was posted. The time is converted from nanoTime to milliseconds so the
        // gaps between posts can be compared.
        for (int i = 0; i < 500 && main.isIdle(); i++) Thread.sleep(2);
        assertFalse(main.isIdle());
        return System.nanoTime() / 1_000_000;
    }

    @Test
    public void kind0BlinksTheLabelFromABackgroundThread() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        TextView label = new TextView(activity);
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // as getTimetableFixed starts it: on its own thread, so the UI thread stays free
        Thread worker = new Thread(new MainActivityTask(activity, label, activity, 0));
        worker.start();

        // The first post hides the label. The next one arrives at least 190 ms later and shows it
        // again in the light-mode text color.
        long hidden = awaitPost(main);
        main.idle();
        assertEquals(View.INVISIBLE, label.getVisibility());
        long shown = awaitPost(main);
        assertTrue(shown - hidden >= 190);
        main.idle();
        assertEquals(View.VISIBLE, label.getVisibility());
        assertEquals(activity.getColor(R.color.text_light_mode), label.getCurrentTextColor());
        // Bounded so that a task that never returns cannot hang the test.
        worker.join(1000);
    }

    @Test
    public void defaultReportsAMissingEmojiConfigAndShutsTheExecutorDown() throws Exception {
        LinkedBlockingQueue<Throwable> failures = new LinkedBlockingQueue<>();
        EmojiCompat.MetadataRepoLoaderCallback callback = new EmojiCompat.MetadataRepoLoaderCallback() {
            @Override
            public void onLoaded(Typeface typeface) {
            }

            @Override
            public void onFailed(Throwable throwable) {
                failures.add(throwable);
            }
        };
        // No core threads and at most one thread. awaitTermination below can only return true if
        // the task itself shuts this executor down, since the test never does.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 15, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        // as EmojiCompat's background loader runs its load on its own executor
        EmojiCompatInitializer.BackgroundDefaultLoader loader =
                new EmojiCompatInitializer.BackgroundDefaultLoader(RuntimeEnvironment.getApplication());
        executor.execute(new MainActivityTask(loader, callback, executor, 2));
        assertTrue(executor.awaitTermination(5, TimeUnit.SECONDS));
        // poll() returns null if nothing was reported, so a missing failure shows up as a
        // NullPointerException here.
        assertEquals("EmojiCompat font provider not available on this device.", failures.poll().getMessage());
    }
}
