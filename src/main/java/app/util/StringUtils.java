package app.util;

public final class StringUtils {

    /**
     * Appends the four strings to sb in order.
     */
    public static void appendAll(StringBuilder sb, String a, String b, String c, String d) {
        sb.append(a);
        sb.append(b);
        sb.append(c);
        sb.append(d);
    }
}
