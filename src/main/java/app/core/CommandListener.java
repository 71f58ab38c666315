package app.core;

/**
 * Command dispatch interface for screen menu commands.
 */
public interface CommandListener {
    /**
     * Receives the command and the screen it was triggered on.
     */
    void onCommand(MenuCommand command , Screen screen);
}
