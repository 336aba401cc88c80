// Stand-in for the support library's FragmentManager (obfuscated name android.support.v4.b.o): wraps the activity's framework FragmentManager.
package android.support.v4.b;

import android.app.FragmentManager;
import android.app.FragmentTransaction;

public class o {
    private final FragmentManager manager;

    public o(FragmentManager manager) {
        this.manager = manager;
    }

    public Transaction a() {
        return new Transaction(manager.beginTransaction());
    }

    public int c() {
        return manager.getBackStackEntryCount();
    }

    /** A transaction on the activity's fragment container (R.id.container). */
    public final class Transaction {
        private final FragmentTransaction transaction;

        Transaction(FragmentTransaction transaction) {
            this.transaction = transaction;
        }

        public Transaction b(j fragment, String tag) {
            transaction.replace(net.garvilia.app.gpscheater.R.id.container, fragment, tag);
            return this;
        }

        public Transaction a() {
            transaction.addToBackStack(null);
            return this;
        }

        public void b() {
            // Runs the transaction before returning, unlike a plain commit, which only schedules
            // it.
            transaction.commit();
            manager.executePendingTransactions();
        }
    }
}
