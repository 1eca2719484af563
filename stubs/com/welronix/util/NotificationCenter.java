// Stand-in for the maker's engine: the registry of observers of named notifications.
package com.welronix.util;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps observer registrations. An observer method is named by string and takes one
 * Notification; it is looked up on registration, so a misspelt name fails at once.
 */
public class NotificationCenter {
    private static final NotificationCenter DEFAULT_CENTER = new NotificationCenter();

    private final List<Registration> registrations = new ArrayList<Registration>();

    private static class Registration {
        final Object observer;
        final Method method;
        final String notificationName;
        final Object sender;

        Registration(Object observer, Method method, String notificationName, Object sender) {
            this.observer = observer;
            this.method = method;
            this.notificationName = notificationName;
            this.sender = sender;
        }
    }

    public static NotificationCenter getDefaultCenter() {
        return DEFAULT_CENTER;
    }

    /**
     * Registers observer's method methodName(Notification) for notificationName from sender
     * (null: from any sender).
     */
    public void addObserver(Object observer, String methodName, String notificationName, Object sender) {
        Method method = null;
        for (Class<?> type = observer.getClass(); method == null && type != null; type = type.getSuperclass()) {
            try {
                method = type.getDeclaredMethod(methodName, Notification.class);
            } catch (NoSuchMethodException e) {
                // Look in the superclass.
            }
        }
        if (method == null) {
            throw new IllegalArgumentException(observer.getClass().getName() + " has no method " + methodName + "(Notification)");
        }
        method.setAccessible(true);
        synchronized (registrations) {
            registrations.add(new Registration(observer, method, notificationName, sender));
        }
    }
}
