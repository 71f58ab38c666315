/*
 * A control that returns metadata strings by key and lists the keys it can answer for.
 */
package app.core;

public interface MetadataControl extends Control {

    public abstract String getMetadata(String key);

    public abstract String[] getMetadataKeys();

    public static final String TITLE_KEY = " ";
    public static final String SEPARATOR_A = " ";
    public static final String SEPARATOR_B = " ";
    public static final String SEPARATOR_C = " ";
}
