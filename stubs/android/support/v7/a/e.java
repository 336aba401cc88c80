// Stand-in for the support library's AlertDialog (obfuscated name android.support.v7.a.e): its builder e.a hands on to android.app.AlertDialog.Builder.
package android.support.v7.a;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class e {
    /** Builder settings the code sets directly; applied when the dialog is built. */
    public static final class Params {
        public int c;
        public boolean o = true;
        public CharSequence k;
        public DialogInterface.OnClickListener l;
    }

    public static class a {
        public final Params a = new Params();
        private final AlertDialog.Builder builder;

        public a(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        public a a(CharSequence title) {
            builder.setTitle(title);
            return this;
        }

        public a b(CharSequence message) {
            builder.setMessage(message);
            return this;
        }

        public a a(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        public a b(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(text, listener);
            return this;
        }

        public AlertDialog a() {
            return builder.setIcon(a.c).setNeutralButton(a.k, a.l).setCancelable(a.o).create();
        }
    }
}
