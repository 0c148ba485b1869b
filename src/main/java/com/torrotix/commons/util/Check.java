package com.torrotix.commons.util;

/**
 * Provides argument checks
 */
public class Check {
    /**
     * Checks that an argument is not null
     * @param value
     * @param name the argument's name, used in the message
     * @throws IllegalArgumentException if value is null
     */
    public static void nonNull(Object value, String name) {
        if (value == null) {
            // Throws IllegalArgumentException, not NullPointerException, with a message naming the
            // argument, e.g. "queryPattern must not be null".
            throw new IllegalArgumentException(name + " must not be null"); //$NON-NLS-1$
        }
    }
}
