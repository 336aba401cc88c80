// Stand-in for the support library's DrawerLayout (android.support.v4.widget.DrawerLayout): the first child is the content, every later child a drawer shown on top only while open.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {
    /** Told when a drawer opens or closes. */
    public interface c {
        void a(View drawerView);
        void b(View drawerView);
    }

    private c listener;

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (indexOfChild(child) > 0) {
            child.setVisibility(GONE);
        }
    }

    public void setDrawerListener(c listener) {
        this.listener = listener;
    }

    /** Opens the drawers. */
    public void c() {
        for (int i = 1; i < getChildCount(); i++) {
            View drawer = getChildAt(i);
            if (drawer.getVisibility() != VISIBLE) {
                drawer.setVisibility(VISIBLE);
                if (listener != null) {
                    listener.a(drawer);
                }
            }
        }
    }

    /** Closes the drawers. */
    public void a() {
        for (int i = 1; i < getChildCount(); i++) {
            View drawer = getChildAt(i);
            if (drawer.getVisibility() == VISIBLE) {
                drawer.setVisibility(GONE);
                if (listener != null) {
                    listener.b(drawer);
                }
            }
        }
    }

    /** Whether a drawer is open. */
    public boolean b() {
        for (int i = 1; i < getChildCount(); i++) {
            if (getChildAt(i).getVisibility() == VISIBLE) {
                return true;
            }
        }
        return false;
    }
}
