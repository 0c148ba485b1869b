package com.torrotix.commons.util;

import org.apache.log4j.BasicConfigurator;

import com.torrotix.commons.util.NamePattern.NamePatternSyntaxException;

/**
 * Example: translates each command-line argument and prints its SQL LIKE form
 */
public class NamePatternExample {
    /**
     * @param args the name patterns
     */
    public static void main(String[] args) {
        // Gives log4j a console appender, so the debug lines NamePattern logs are printed.
        BasicConfigurator.configure();

        for (String arg : args) {
            try {
                NamePattern pattern = new NamePattern(arg);
                System.out.println(pattern.getQueryPattern() + " -> " + pattern.getSqlPattern() //$NON-NLS-1$
                    + " (all: " + pattern.isAll() + ")"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            catch (NamePatternSyntaxException e) {
                // A bad pattern only prints its message, and the remaining arguments are still
                // translated.
                System.out.println(arg + " -> " + e.getMessage()); //$NON-NLS-1$
            }
        }
    }
}
