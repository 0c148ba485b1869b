/*
 * Tests how NamePattern turns glob-style query patterns into SQL LIKE patterns, how blank or star
 * patterns mean all names, how bad escapes and null are refused, how serialization rebuilds the
 * SQL form, and how the translation is logged at debug. The sql, serialize and deserialize helpers
 * wrap construction and Java object streams so each test stays a plain assertion.
 */
package com.torrotix.commons.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StringWriter;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

import com.torrotix.commons.util.NamePattern.NamePatternSyntaxException;

public class NamePatternTest {
    private static String sql(String pattern) throws NamePatternSyntaxException {
        return new NamePattern(pattern).getSqlPattern();
    }

    private static byte[] serialize(NamePattern pattern) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(pattern);
        }
        return bytes.toByteArray();
    }

    private static Object deserialize(byte[] bytes) throws Exception {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            return in.readObject();
        }
    }

    @Test
    public void translatesGlobToLike() throws Exception {
        // Worked case: * becomes %, a literal _ becomes !_ and ? becomes _, so a*b_c? gives
        // a%b!_c_.
        assertEquals("a%b!_c_", sql("a*b_c?"));
        // Literal %, _ and ! are each prefixed with !, the escape character these LIKE patterns
        // use.
        assertEquals("1!%!_!!", sql("1%_!"));
        // The Java literal is the pattern \*\?\\, whose escaped glob characters come out as the
        // plain characters *, ? and \.
        assertEquals("*?\\", sql("\\*\\?\\\\"));
        // Leading and trailing spaces and tabs are trimmed, but the inner space is kept.
        assertEquals("a b", new NamePattern("  a b \t").getQueryPattern());
    }

    @Test
    public void blankAndStarMeanAll() throws Exception {
        // After trimming, empty input and a lone star both become "*".
        for (String all : new String[] { "", "   ", " * " }) {
            NamePattern pattern = new NamePattern(all);
            assertEquals("*", pattern.getQueryPattern());
            assertEquals("%", pattern.getSqlPattern());
            assertTrue(pattern.isAll());
        }
        assertFalse(new NamePattern("a*").isAll());
    }

    @Test
    public void refusesBadPatterns() {
        assertEquals("Name pattern contained invalid escape sequence 'x'",
            assertThrows(NamePatternSyntaxException.class, () -> new NamePattern("a\\x")).getMessage());
        // Escaping % is refused even though % is special in SQL, so only glob characters and
        // backslash may follow a backslash.
        assertEquals("Name pattern contained invalid escape sequence '%'",
            assertThrows(NamePatternSyntaxException.class, () -> new NamePattern("a\\%*")).getMessage());
        assertEquals("Name pattern ended with an incomplete escape sequence",
            assertThrows(NamePatternSyntaxException.class, () -> new NamePattern("abc\\")).getMessage());
        assertEquals("queryPattern must not be null",
            assertThrows(IllegalArgumentException.class, () -> new NamePattern(null)).getMessage());
    }

    @Test
    public void serializationRebuildsSqlPattern() throws Exception {
        NamePattern copy = (NamePattern) deserialize(serialize(new NamePattern("a*\\?")));
        assertEquals("a*\\?", copy.getQueryPattern());
        // The SQL form is present after reading, so it is rebuilt from the query pattern.
        assertEquals("a%?", copy.getSqlPattern());
    }

    @Test
    public void serializedBadPatternIsInvalid() throws Exception {
        NamePattern bad = new NamePattern();
        // The no-argument constructor and a direct field write skip validation, so the stream
        // carries an invalid pattern that reading must refuse.
        bad.queryPattern = "a\\x";
        InvalidObjectException e = assertThrows(InvalidObjectException.class, () -> deserialize(serialize(bad)));
        assertTrue(e.getCause() instanceof NamePatternSyntaxException);
    }

    @Test
    public void logsTranslationAtDebug() throws Exception {
        Logger log = Logger.getLogger(NamePattern.class);
        StringWriter written = new StringWriter();
        WriterAppender appender = new WriterAppender(new SimpleLayout(), written);
        log.addAppender(appender);
        log.setLevel(Level.DEBUG);
        try {
            new NamePattern("a?");
        }
        finally {
            // Removing the appender in finally stops it collecting output from later tests, even
            // if construction throws.
            log.removeAppender(appender);
        }
        // SimpleLayout writes the level, a dash, then the message.
        assertEquals("DEBUG - Pattern a? translated to a_", written.toString().trim());
    }
}
