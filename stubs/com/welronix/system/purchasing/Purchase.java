// Stand-in for the maker's billing service: it answers that billing is unsupported and nothing is paid.
package com.welronix.system.purchasing;

/** In-app billing as seen by the game. There is no store here, so nothing can be bought. */
public class Purchase {
    private static final Purchase SHARED = new Purchase();

    private Purchase() {
    }

    public static Purchase sharedInstance() {
        return SHARED;
    }

    public boolean isBillingSupported() {
        return false;
    }

    /** Whether earlier purchases were restored: never, as nothing was paid. */
    public boolean restoreTransactions() {
        return false;
    }
}
