/*
 * Connection that builds, parses, sends and receives Packet objects and counts packets written and
 * read.
 */
package app.core;

public interface PacketChannel extends CloseableConnection {

    Packet wrapPacket(byte[] data, int port, String addr);
    Packet createPacket(int flags, String addr);
    void receivePacket(Packet p);
    void sendPacket(Packet p);
    Packet parsePacket(byte[] data, int count);
    Packet packetAt(int i);
    int getWriteCount();
    int getReadCount();

}
