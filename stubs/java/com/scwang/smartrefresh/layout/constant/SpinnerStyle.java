/*
 * Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh), which Maven Central does not
 * serve. How a header moves: Translate slides it down with the pull.
 */
package com.scwang.smartrefresh.layout.constant;

/**
 * Only Translate; the library's enum also has Scale, FixedBehind and FixedFront.
 */
public enum SpinnerStyle {
    Translate
}
