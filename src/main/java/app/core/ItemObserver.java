/*
 * Callback told which form item changed, with no command attached.
 */
package app.core;

public interface ItemObserver {
    
    void onItemChanged(FormItem item);

}
