package app.core;

/**
 * Looks up named resources and can list all of them.
 */
public interface ResourceResolver {
    Resource findResource(String name);
    Resource[] getResources();
}
