/*
 * Extends a packet channel with its local address and local port.
 */
package app.core;

public interface LocalAddressInfo extends PacketChannel {

    public String getLocalAddress();

    public int getLocalPort();

}
