/*
 * A control that looks up properties by int key, passing an extra object along.
 */
package app.core;

public interface GenericControl extends Control {

    public abstract Object getProperty(int n, Object object);

    public static final int DEFAULT_VALUE = 0;
}
