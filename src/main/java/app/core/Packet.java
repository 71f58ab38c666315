package app.core;

/**
 * A packet sent or received through a PacketChannel.
 */
public interface Packet {
}
