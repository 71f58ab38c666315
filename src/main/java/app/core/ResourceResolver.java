package app.core;

/**
 * Looks up named resources and can list all of them.
 */
public interface ResourceResolver {
    Control getControl(String name);
    Control[] getControls();
}
