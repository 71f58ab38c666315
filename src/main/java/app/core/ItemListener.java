/*
 * Callback receiving the command that fired together with the form item it concerns.
 */
package app.core;

public interface ItemListener{
    public void itemChanged(MenuCommand cmd, FormItem item);
}
