// Stand-in for the maker's ad service: an ad view that never receives an ad.
package com.welronix.marketing;

import com.welronix.ui.View;

/** An empty view: there is no ad network here. */
public class AdView extends View {
}
