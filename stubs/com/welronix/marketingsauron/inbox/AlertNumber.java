// Stand-in for the maker's inbox service: the unread-messages badge, empty as there is no inbox.
package com.welronix.marketingsauron.inbox;

import com.welronix.ui.View;

/** A badge with no number: it has no size, so it neither shows nor covers anything. */
public class AlertNumber extends View {
    public AlertNumber() {
        setSize(0, 0);
    }
}
