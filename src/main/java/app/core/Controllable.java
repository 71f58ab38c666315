package app.core;

/**
 * Looks up named controls and can list all of them.
 */
public interface Controllable {
    /**
     * Looks a control up by its type name, as described for Control.
     */
    Control getControl(String name);
    Control[] getControls();
}
