// Stands in for androidx.emoji2.text.EmojiCompat.MetadataRepoLoaderCallback. Without emoji2's MetadataRepo,
// a successful load hands over the downloaded emoji font as a Typeface.
package loading;

import android.graphics.Typeface;

public abstract class LoaderCallback {

    public abstract void onLoaded(Typeface typeface);

    public abstract void onFailed(Throwable throwable);
}
