// Stand-in for the support library's LinearLayoutManager (android.support.v7.widget.LinearLayoutManager): the orientation RecyclerView lays its rows out in.
package android.support.v7.widget;

import android.content.Context;
import android.widget.LinearLayout;

public class LinearLayoutManager {
    public static final int VERTICAL = LinearLayout.VERTICAL;
    /** A flag the code sets; the stand-in list does not read it. */
    public boolean u;
    int orientation = VERTICAL;

    public LinearLayoutManager(Context context) {
    }

    public void a(int orientation) {
        this.orientation = orientation;
    }
}
