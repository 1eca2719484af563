// Stand-in for the maker's ad service: a banner place that never receives an ad, so its delegate is never called.
package com.welronix.marketingsauron.ads;

import com.welronix.ui.View;

/** A banner of a fixed size. Its view stays empty. */
public class BannerAdPoint extends AdPoint {
    private final String name;
    private final View view;
    private int alignment;
    private AdPointDelegate delegate;
    private boolean viewOnScreen;

    public BannerAdPoint(String name, int width, int height) {
        this.name = name;
        view = new View();
        view.setSize(width, height);
    }

    public void setAdAlignment(int alignment) {
        this.alignment = alignment;
    }

    public void setDelegate(AdPointDelegate delegate) {
        this.delegate = delegate;
    }

    /** The view an ad would show in: empty, width x height. */
    public View getView() {
        return view;
    }

    /** Whether the view is on screen, so that ads would be asked for. */
    public void setViewOnScreen(boolean onScreen) {
        viewOnScreen = onScreen;
    }
}
