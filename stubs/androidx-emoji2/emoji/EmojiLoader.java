// Stands in for androidx.emoji2.text.EmojiCompatInitializer.BackgroundDefaultLoader: holds the context the
// emoji font config is looked up with.
package emoji;

import android.content.Context;

public class EmojiLoader {

    public final Context context;

    public EmojiLoader(Context context) {
        this.context = context.getApplicationContext();
    }
}
