/*
 * Wraps three blocking waits (thread join, monitor wait and Future.get) so that callers need not
 * handle the checked exceptions. Interruption and execution failure are passed to Assertions,
 * except in waitOn, which only prints them.
 */
package com.duanqu.qupai.util;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class ThreadHelper {

    public static void joinThread(Thread thread) {
        try {
            thread.join();
        } catch (InterruptedException e) {
            Assertions.fail();
        }
    }

    /**
     * The caller must already hold the monitor of object, as Object.wait requires. An interrupt is
     * printed, and the method then returns as if it had been woken.
     */
    public static void waitOn(Object object) {
        try {
            object.wait();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * The result of failWith is cast to T so that each catch branch can return a value.
     */
    @SuppressWarnings("unchecked")
    public static <T> T awaitResult(Future<T> future) {
        try {
            return future.get();
        } catch (InterruptedException e) {
            return (T) Assertions.failWith(e);
        } catch (ExecutionException e) {
            return (T) Assertions.failWith(e);
        }
    }

}
