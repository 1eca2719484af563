// Stand-in for the maker's engine: a named notification from a sender.
package com.welronix.util;

/** What an observer method registered with NotificationCenter receives; nothing here posts one. */
public class Notification {
}
