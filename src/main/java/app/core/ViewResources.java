/*
 * Two compile-time int constants, adjacent in value, copied into each class that reads them.
 */
package app.core;

public final class ViewResources {

    public static final int content = 2131034112;
    public static final int view_7f050001 = 2131034113;
}
