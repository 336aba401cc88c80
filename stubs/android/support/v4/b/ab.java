// Stand-in for the support library's NotificationCompat (obfuscated name android.support.v4.b.ab): its builder ab.d hands on to android.app.Notification.Builder.
package android.support.v4.b;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

public class ab {
    public static class d {
        /** Content intent, applied when built. */
        public PendingIntent d;
        /** Large icon, applied when built. */
        public Bitmap g;
        private final Notification.Builder builder;

        public d(Context context) {
            builder = new Notification.Builder(context);
        }

        public d a(int smallIcon) {
            builder.setSmallIcon(smallIcon);
            return this;
        }

        public d a(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public d b(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        /**
         * Takes no flag and always makes the notification ongoing, where the support library's
         * setOngoing takes a boolean.
         */
        public d a() {
            builder.setOngoing(true);
            return this;
        }

        public d a(long[] pattern) {
            builder.setVibrate(pattern);
            return this;
        }

        public d a(int icon, CharSequence title, PendingIntent intent) {
            builder.addAction(icon, title, intent);
            return this;
        }

        public Notification b() {
            return builder.setLargeIcon(g).setContentIntent(d).build();
        }
    }
}
