// Stand-in for the mobile ads NativeExpressAdView (com.google.android.gms.ads.NativeExpressAdView): loads nothing, shows an "Ad" placeholder; a tap on it is an ad click.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class NativeExpressAdView extends FrameLayout {
    private AdListener listener;

    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextView placeholder = new TextView(context);
        placeholder.setText("Ad");
        placeholder.setGravity(Gravity.CENTER);
        addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setClickable(true);
    }

    public void loadAd(AdRequest adRequest) {}

    public void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    // A tap on the placeholder is an ad click.
    @Override
    public boolean performClick() {
        super.performClick();
        if (listener != null) {
            listener.d();
        }
        return true;
    }

    // resume, pause and destroy: nothing to refresh, stop or free, the stand-in loads nothing.
    public void a() {}

    public void b() {}

    public void c() {}
}
