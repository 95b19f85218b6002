/*
 * Progress contract: onProgress reports a transferred amount, and onDone signals the end.
 */
package com.duanqu.qupai.util;

public interface Transfer {

    public interface Listener {

        public void onProgress(long transferred);

        public void onDone();

    }

}
