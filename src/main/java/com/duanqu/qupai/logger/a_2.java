/*
 * Declares the nested interface a_3 with one no-argument void method, sO.
 */
package com.duanqu.qupai.logger;

/**
 * 日志。Holds the callback type a screen can give for log events.
 */
public class a_2 {

    public interface a_3 {
        void sO();
    }
}
