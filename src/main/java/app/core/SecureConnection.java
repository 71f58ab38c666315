/*
 * Adds security details to a generic connection and restates getPort for it.
 */
package app.core;

public interface SecureConnection extends GenericConnection {

    public SecurityInfo getSecurityInfo();

    @Override
    public int getPort();

}
