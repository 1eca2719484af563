// Stand-in for the maker's ad service: a place for ads, which never receives one.
package com.welronix.marketingsauron.ads;

/** A named place in the game where ads would show. */
public class AdPoint {
    /** The kind of ad shown: always "none", as no ad is ever received. */
    public String getCurrentAdType() {
        return "none";
    }
}
