package app.core;

/**
 * Looks up named resources and can list all of them.
 */
public interface ResourceResolver {
    Control findResource(String name);
    Control[] getResources();
}
