/*
 * Declares an empty abstract base type with no members.
 */
package com.duanqu.qupai.capture;

public abstract class RecorderBase {
}
