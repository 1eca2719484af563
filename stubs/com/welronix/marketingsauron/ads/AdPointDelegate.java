// Stand-in for the maker's ad service: the callbacks of an ad point (never called: no ad arrives).
package com.welronix.marketingsauron.ads;

/** What the game hears from an ad point. */
public interface AdPointDelegate {
    void adWillShowModalView(AdPoint adPoint);

    void adWillHideModalView(AdPoint adPoint);

    void adDidShowModalView(AdPoint adPoint);

    void adDidHideModalView(AdPoint adPoint);

    void adClicked(AdPoint adPoint);

    void adDidReceiveAd(AdPoint adPoint);

    /** Whether to ask again for an ad; delay[0] is the wait in seconds, which may be changed. */
    boolean adShouldKeepTryingToGetAdAfterDelay(AdPoint adPoint, float[] delay);
}
