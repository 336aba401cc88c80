// Stand-in for the support library's ActionBarDrawerToggle (obfuscated name android.support.v7.a.b): drives the toolbar's navigation button for the drawer.
package android.support.v7.a;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.Toolbar;

public class b implements DrawerLayout.c {
    /** Runs on a navigation tap while the drawer indicator is off (e.g. go back). */
    public View.OnClickListener c_3;
    private final DrawerLayout drawer;
    private final Toolbar toolbar;
    private boolean indicator = true;

    public b(Activity activity, DrawerLayout drawer, Toolbar toolbar) {
        this.drawer = drawer;
        this.toolbar = toolbar;
    }

    public void a(boolean enabled) {
        indicator = enabled;
    }

    /** Sets the navigation button's icon and tap action for the current indicator state. */
    public void c() {
        toolbar.setNavigationIcon(indicator ? android.R.drawable.ic_menu_sort_by_size : android.R.drawable.ic_menu_revert);
        toolbar.setNavigationContentDescription(!indicator ? "Navigate up"
                : drawer.b() ? "Close navigation drawer" : "Open navigation drawer");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!indicator) {
                    if (c_3 != null) {
                        c_3.onClick(v);
                    }
                } else if (drawer.b()) {
                    drawer.a();
                } else {
                    drawer.c();
                }
            }
        });
    }

    @Override
    public void a(View drawerView) {
        c();
    }

    @Override
    public void b(View drawerView) {
        c();
    }
}
