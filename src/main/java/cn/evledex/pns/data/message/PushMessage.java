/*
 * Empty marker interface that PNSMessage implements as a shared type.
 */
package cn.evledex.pns.data.message;

public interface PushMessage {
}
