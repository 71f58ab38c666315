/*
 * Describes a connection that hands out a stream connection and also reports its local address and
 * port.
 */
package app.core;

public interface ConnectionEndpoint extends StreamProvider {

    public String getLocalAddress();

    public int getLocalPort();

}
