// Stands in for androidx.emoji2.text.FontRequestEmojiCompatConfig (an EmojiCompat.Config), under the name the
// app's code uses for it; field b is its metadata loader.
package androidx.emoji2.text;

public class g {

    public final j_2 b;

    public g(j_2 metadataLoader) {
        this.b = metadataLoader;
    }
}
