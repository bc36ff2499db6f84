/*
 * Keeps the last strings added in a fixed array, overwriting the oldest slot once it is full;
 * contains scans every slot.
 */
package cn.evledex.pns.registration;

/**
 * 固定容量的字符串环形缓冲,写满后从头覆盖
 */
public class StringRingBuffer {

    private int capacity;

    private int index;

    private String[] items;

    public StringRingBuffer(int capacity) {
        this.capacity = capacity;
        this.index = 0;
        this.items = new String[capacity];
    }

    public boolean contains(String item) {
        // null is never reported as present, and empty slots never match.
        if (item != null) {
            for (String it : items) {
                if (item.equals(it)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void add(String item) {
        // The index wraps just before a write: with capacity 3, adding a, b, c fills slots 0 to 2
        // and adding d overwrites slot 0.
        if (index >= capacity) {
            index = 0;
        }
        items[index++] = item;
    }
}
