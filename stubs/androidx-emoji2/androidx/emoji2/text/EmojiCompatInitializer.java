// Stands in for androidx.emoji2.text.EmojiCompatInitializer.BackgroundDefaultLoader, which holds the context the
// emoji font config is looked up with.
package androidx.emoji2.text;

import android.content.Context;
import android.graphics.Typeface;

import java.util.concurrent.ThreadPoolExecutor;

public class EmojiCompatInitializer {

    public static class BackgroundDefaultLoader {

        public final Context mContext;

        public BackgroundDefaultLoader(Context context) {
            this.mContext = context.getApplicationContext();
        }

        // Stands in for the anonymous MetadataRepoLoaderCallback that BackgroundDefaultLoader.doLoad creates;
        // the class name is this stand-in's own. Passes the result on, then shuts the executor down.
        public static class ShutdownExecutorCallback extends EmojiCompat.MetadataRepoLoaderCallback {

            private final EmojiCompat.MetadataRepoLoaderCallback callback;
            private final ThreadPoolExecutor executor;

            public ShutdownExecutorCallback(EmojiCompat.MetadataRepoLoaderCallback callback,
                    ThreadPoolExecutor executor) {
                this.callback = callback;
                this.executor = executor;
            }

            @Override
            public void onLoaded(Typeface typeface) {
                try {
                    callback.onLoaded(typeface);
                } finally {
                    executor.shutdown();
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                try {
                    callback.onFailed(throwable);
                } finally {
                    executor.shutdown();
                }
            }
        }
    }
}
