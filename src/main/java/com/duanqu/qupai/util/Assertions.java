/*
 * Static checks used as hard preconditions. Each failing check throws an Error, which catch
 * (Exception) blocks do not catch.
 */
package com.duanqu.qupai.util;

/**
 * 断言工具。Unlike the assert statement these always run, and fail with AssertionError.
 */
public final class Assertions {

    private Assertions() {
    }

    public static void assertTrue(boolean condition) {
        if (!condition) {
            throw new AssertionError();
        }
    }

    public static void assertEquals(Object expected, Object actual) {
        // The comparison uses expected.equals, so two nulls pass and assertEquals(1, 1L) fails,
        // since Integer.equals(Long) is false.
        if (expected == null ? actual != null : !expected.equals(actual)) {
            throw new AssertionError("expected " + expected + " but was " + actual);
        }
    }

    public static void fail() {
        throw new AssertionError();
    }

    /**
     * Never returns; the return type lets callers write "return (T) failWith(e)".
     */
    public static Object failWith(Throwable cause) {
        throw new AssertionError(cause);
    }
}
