/*
 * Describes a socket connection that can also report its security details.
 */
package app.core;

public interface SecureSocket extends SocketConnection {

    public SecurityInfo getSecurityInfo();

}
