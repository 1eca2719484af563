// Stand-in for the maker's engine: a named notification from a sender.
package com.welronix.util;

/** What an observer method registered with NotificationCenter receives. */
public class Notification {
    private final String name;
    private final Object sender;

    public Notification(String name, Object sender) {
        this.name = name;
        this.sender = sender;
    }

    public String getName() {
        return name;
    }

    public Object getSender() {
        return sender;
    }
}
