// Stands in for androidx.emoji2.text.EmojiCompat.MetadataRepoLoader, under the name the app's code uses for it;
// b(callback) is load(callback).
package androidx.emoji2.text;

import loading.LoaderCallback;

public interface j_2 {

    void b(LoaderCallback callback);
}
