/*
 * Constants only: the arrays are filled from R.attr ids when the class loads and are never changed
 * here.
 */
package com.lorratia.liao.conferencelive;

/**
 * Attribute arrays for obtainStyledAttributes, in the role of R.styleable. Each array lists its
 * attributes in ascending id order (the order they are declared in res/values), so a position in
 * the array is the index to read the value at.
 */
public final class AttrTable {

    /**
     * Adding an attribute means inserting its id at its place in id order, and every index after
     * it then moves by one for all readers.
     */
    public static final class Styleable {

        /**
         * 0 pwMaxLength, 1 pwDotRadius, 2 pwDotColor, 3 pwDividerWidth, 4 pwDividerColor,
         * 5 pwBorderWidth, 6 pwBorderColor, 7 pwCornerRadius.
         */
        public static final int[] PassWordEditText = {
                R.attr.pwMaxLength,
                R.attr.pwDotRadius,
                R.attr.pwDotColor,
                R.attr.pwDividerWidth,
                R.attr.pwDividerColor,
                R.attr.pwBorderWidth,
                R.attr.pwBorderColor,
                R.attr.pwCornerRadius
        };
    }
}
