/*
 * Drains a Readable into a String or any Appendable through a fixed 2048-char buffer, and counts
 * the characters copied.
 */
package com.duanqu.qupai.util;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.CharBuffer;

public class ReaderUtils {

    public static String readToString(Readable reader) throws IOException {
        return readToBuilder(reader).toString();
    }

    private static StringBuilder readToBuilder(Readable reader) throws IOException {
        StringBuilder builder = new StringBuilder();
        copy(reader, builder);
        return builder;
    }

    public static long copy(Readable from, Appendable to) throws IOException {
        checkNotNull(from);
        checkNotNull(to);
        long count = 0;
        // The buffer is reused on every pass, so the amount of memory used does not grow with the
        // input size.
        CharBuffer buf = CharBuffer.allocate(2048);
        // The loop ends only when read returns -1, and a read of 0 chars appends nothing. Each
        // pass flips to the chars just read, appends them, adds remaining() to count and clears
        // the buffer for the next read.
        while ((from.read(buf)) != -1) {
            ((Buffer) buf).flip();
            to.append(buf);
            count += buf.remaining();
            ((Buffer) buf).clear();
        }
        return count;
    }

    /**
     * Throws a bare NullPointerException on null and otherwise returns the argument, so it can be
     * used inline.
     */
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
