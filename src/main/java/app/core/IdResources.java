/*
 * Nine integer constants with consecutive, distinct values, id_7f080000 the lowest and id_7f080008
 * the highest; as compile-time constants they are copied into every class that reads them.
 */
package app.core;

public final class IdResources {
    public static final int id_7f080000 = 2131230720;
    public static final int top = 2131230721;
    public static final int bottom = 2131230722;
    public static final int id_7f080003 = 2131230723;
    public static final int id_7f080004 = 2131230724;
    
    public static final int id_7f080005 = 2131230725;
    public static final int id_7f080006 = 2131230726;
    public static final int id_7f080007 = 2131230727;
    
    public static final int id_7f080008 = 2131230728;
}
