/*
 * Test on a double or an object; its five label constants are all null.
 */
package app.core;

public interface Filter {
    String FIRST_LABEL = null;
    String SECOND_LABEL = null;
    String THIRD_LABEL = null;
    String FOURTH_LABEL = null;
    String FIFTH_LABEL = null;

    
    public abstract boolean accepts(double d0);
    public abstract boolean matches(Object o);

}
