// Stand-in for the support library's ContextCompat colour lookup (obfuscated name android.support.v4.c.a).
package android.support.v4.c;

import android.content.Context;

public class a {
    public static int b(Context context, int colorRes) {
        return context.getColor(colorRes);
    }
}
