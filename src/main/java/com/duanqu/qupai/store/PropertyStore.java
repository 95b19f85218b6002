/*
 * An abstract store whose subclasses set a value and look values up by key.
 */
package com.duanqu.qupai.store;

public abstract class PropertyStore {

    public abstract void setAttribute(Object value);

    public abstract Object getAttribute(String aKey);
}
