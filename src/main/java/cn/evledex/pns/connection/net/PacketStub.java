/*
 * Empty package-private class with no members or behavior.
 */
package cn.evledex.pns.connection.net;

class PacketStub {
}
