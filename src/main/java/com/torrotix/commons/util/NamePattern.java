/*
 * Converts a user's wildcard name pattern, where * matches any run of characters, ? matches one
 * character and a backslash escapes either, into a SQL LIKE pattern that uses ! as its escape
 * character, and keeps both forms. The constructor trims the input, treats a blank pattern as
 * match-all, translates it at once and throws a checked syntax exception for malformed escapes.
 * Only the original pattern is serialized, and readResolve rebuilds the object through the
 * constructor so the SQL form is recomputed and the pattern checked again.
 */
package com.torrotix.commons.util;

import com.infradna.tool.bridge_method_injector.BridgeMethodsAdded;

import java.io.InvalidObjectException;
import java.io.ObjectStreamException;
import java.io.Serializable;

import org.apache.log4j.Logger;

/**
 * Provides name pattern matching
 */
@BridgeMethodsAdded
public class NamePattern
implements Serializable {
    private static final Logger log =
        Logger.getLogger(NamePattern.class);
    
    private static final long serialVersionUID = 1L;

    //**********************************************************************************************
    // NamePatternSyntaxException CLASS
    //**********************************************************************************************
    
    @BridgeMethodsAdded
    public static class NamePatternSyntaxException
    extends Exception {
        private static final long serialVersionUID = 1L;

        /**
         * Constructor
         */
        public NamePatternSyntaxException() {
            super();
        }
        
        /**
         * Constructor
         * @param message
         * @param cause
         */
        public NamePatternSyntaxException(String message, Throwable cause) {
            super(message, cause);
        }
        
        /**
         * Constructor
         * @param message
         */
        public NamePatternSyntaxException(String message) {
            super(message);
        }
        
        /**
         * Constructor
         * @param cause
         */
        public NamePatternSyntaxException(Throwable cause) {
            super(cause);
        }
    }

    //**********************************************************************************************
    // CLASS
    //**********************************************************************************************
    
    public static final String ALL = "*";

    //**********************************************************************************************
    // INSTANCE
    //**********************************************************************************************
    
    protected String queryPattern;
    /**
     * Transient, so it is not written to the stream; a deserialized instance gets it back only
     * through readResolve.
     */
    protected transient String sqlPattern;
    
    /**
     * Constructor 
     */
    public NamePattern() {
        // A pattern built this way has no text at all, so isAll returns false and getSqlPattern
        // returns null until a subclass sets the fields.
        this.queryPattern = null;
        this.sqlPattern = null;
    }
    
    /**
     * Constructor 
     * @param queryPattern
     * @throws NamePatternSyntaxException 
     */
    public NamePattern(String queryPattern) throws NamePatternSyntaxException {
        Check.nonNull(queryPattern, "queryPattern"); //$NON-NLS-1$
        
        // Trimming first means a whitespace-only argument falls into the blank case below and
        // becomes "*", which translates to "%".
        queryPattern = queryPattern.trim();

        if (queryPattern.length() == 0) {
            queryPattern = ALL;
        }

        this.queryPattern = queryPattern;
        // Translation runs before anything is logged, so a malformed pattern throws out of the
        // constructor and no instance exists.
        this.sqlPattern = translate(queryPattern);
        
        if (log.isDebugEnabled()) {
            log.debug("Pattern " + queryPattern + " translated to " + sqlPattern); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }
    
    /**
     * @return true if the filter pattern is all as indicated by *
     */
    public boolean isAll() {
        // Compares the stored text rather than the SQL form, so blank input and "*" count as all,
        // but "**" does not even though it matches the same names.
        return ALL.equals(getQueryPattern());
    }
    
    /**
     * @return queryPattern
     */
    public String getQueryPattern() {
        return queryPattern;
    }
    
    /**
     * @return sqlPattern
     */
    public String getSqlPattern() {
        return sqlPattern;
    }
    
    //**********************************************************************************************
    // UTILITIES
    //**********************************************************************************************

    /**
     * This method translates the pattern to a SQL LIKE clause
     * @param pattern
     * @return the pattern
     * @throws NamePatternSyntaxException
     */
    protected String translate(String pattern) throws NamePatternSyntaxException {
        StringBuilder builder = new StringBuilder();
        // Set by a single backslash; the next character must consume it, either as an allowed
        // escape or by raising an error.
        boolean inEscape = false;
        
        for (char c : pattern.toCharArray()) {
            // "\%", "\_" and "\!" are invalid escapes too.
            if (inEscape && "%_!".indexOf(c) >= 0) { //$NON-NLS-1$
                throw new NamePatternSyntaxException(
                    "Name pattern contained invalid escape sequence '" + c + "'"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            switch(c) {
                // If escaped, append a backslash; otherwise open the escape flag
                case '\\':
                    // Two backslashes in a row produce one literal backslash in the output and
                    // close the escape.
                    if (inEscape) {
                        builder.append('\\');
                        inEscape = false;
                    }
                    else {
                        inEscape = true;
                    }
                    break;

                // Special characters need to be escaped
                case '%':
                    // Literal LIKE metacharacters and the ! itself get a ! prefix, so any query
                    // using this output must declare ! as its LIKE escape character.
                    builder.append("!%"); //$NON-NLS-1$
                    break;
                    
                case '_':
                    builder.append("!_"); //$NON-NLS-1$
                    break;
                    
                case '!':
                    builder.append("!!"); //$NON-NLS-1$
                    break;
    
                //  If wildcard (*), replace with % unless escaped
                case '*':
                    // An escaped star stays a literal star. For example, "a\*b?%c" becomes
                    // "a*b_!%c": the escaped * is kept, ? becomes _, and % becomes !%.
                    if (inEscape) {
                        builder.append(c);
                        inEscape = false;
                    }
                    else {
                        builder.append('%');
                    }
                    break;
    
                // If ? then replace with underscore unless escaped
                case '?':
                    if (inEscape) {
                        builder.append(c);
                        inEscape = false;
                    }
                    else {
                        builder.append('_');
                    }
                    break;
                   
                // Otherwise, just append the character
                default:
                    // Only backslash, * and ? may follow a backslash, so an input such as "\n"
                    // made of a backslash and a letter is rejected here.
                    if (inEscape) {
                        throw new NamePatternSyntaxException(
                            "Name pattern contained invalid escape sequence '" + c + "'"); //$NON-NLS-1$ //$NON-NLS-2$
                    }
                    builder.append(c);
                    break;
            }
        }
        
        // A trailing lone backslash, as in "abc\", leaves the flag open after the loop, so it is
        // rejected rather than dropped.
        if (inEscape) {
            throw new NamePatternSyntaxException(
                "Name pattern ended with an incomplete escape sequence"); //$NON-NLS-1$
        }
        
        return builder.toString();
    }
 
    /**
     * 
     * @return the resolved object
     * @throws ObjectStreamException
     */
    protected Object readResolve() 
    throws ObjectStreamException {
        NamePattern result;
        
        try {
            // Running the stored text back through the constructor trims it, revalidates it and
            // recomputes the transient SQL pattern.
            result = new NamePattern(queryPattern);
        }
        catch (NamePatternSyntaxException e) {
            // The checked syntax exception is wrapped so that a bad stream pattern surfaces as an
            // ObjectStreamException, with the original kept as its cause.
            throw (InvalidObjectException) (new InvalidObjectException(e.getMessage()).initCause(e));
        }
        
        return result;
    }
}
