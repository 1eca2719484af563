// Stand-in for the maker's inbox service: there is no inbox.
package com.welronix.marketingsauron.inbox;

/** The message inbox; there is none, so showing it does nothing. */
public class InboxManager {
    private static final InboxManager SHARED = new InboxManager();

    private InboxManager() {
    }

    public static InboxManager getSharedManager() {
        return SHARED;
    }

    public void showInbox() {
    }
}
