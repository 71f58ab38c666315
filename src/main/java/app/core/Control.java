package app.core;

/**
 * An object that controls part of a player, found by its type name through getControl.
 */
public interface Control {
}
