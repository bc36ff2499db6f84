/*
 * Holds the header fields shared by every packet and the two-step encode and decode paths.
 * packMessage calls the subclass pack, which sizes data and writes the body from byte 8, then
 * packHeader, which writes length at 0, command at 2 and, for most commands, the sequence at 4.
 * parseMessage runs in reverse: parseHeader fills length, command and sequence from data, then the
 * subclass unpack reads the body using that length. A static counter shared by all instances gives
 * each default-constructed packet its sequence.
 */
package cn.evledex.pns.protocol;

import java.io.Serializable;
import cn.evledex.pns.util.ByteCodec;
import cn.evledex.pns.registration.Logger;

/**
 * @ClassName: PnsBaseProtocol
 * 
 * @Description: 基础协议类： 通用属性, 以及pack/unpack接口
 */
public abstract class PnsBaseProtocol implements Serializable, Cloneable {

    /**
     * Every instance synchronizes on this one object while advancing counter, so sequence
     * assignment is serialized across threads.
     */
    private static Integer counterLock = 0;

    /** 协议包长度 */
    public int length;

    /** 协议类型 */
    public int command;

    /** pack/unpack后，整个packet的流水号 */
    public int sequence;

    /** 保留字段 */
    public boolean valid = false;

    /** 包数据 */
    public byte[] data;

    /** 客户端版本号, 用来处理不同版本兼容 */
    public int version = 3;

    /** 协议流水号 */
    private static int counter = 0;

    /**
     * 默认构造, 需要实现各自的序列化
     */
    public PnsBaseProtocol() {
        // When counter reaches Integer.MAX_VALUE it becomes 0, so the packet after sequence
        // 2147483646 gets 0 and the next one gets 1.
        synchronized (counterLock) {
            counter += 1;
            if (counter >= Integer.MAX_VALUE) {
                counter = 0;
            }
            sequence = counter;
        }
    }

    /**
     * 序列化协议
     * 
     * @param command
     *            协议类型
     * @param data
     *            协议内容
     */
    public PnsBaseProtocol(int command, byte[] data) {
        // Unlike the no-argument constructor, this one assigns no sequence; it stays 0 until
        // parseHeader reads one.
        this.command = command;
        this.data = data;
    }

    /**
     * 反序列化协议
     * 
     * @param data
     *            序列化后的协议对象
     * @throws IllegalArgumentException
     *             当复制协议数据失败时
     */
    public PnsBaseProtocol(byte[] data) {
        this.valid = false;
        if (data == null)
            throw new IllegalArgumentException(" the data can't be null."); // 不允许null
        try {
            // Keeps its own copy, so later writes to the caller's buffer do not reach this packet.
            this.data = data.clone();
        } catch (Exception e) {
            throw new IllegalArgumentException(" call indata.clone() fail."); // clone失败
        }
    }

    /**
     * 设置命令字
     * 
     * @param command
     */
    public void setCommand(int command) {
        this.command = command;
    }

    /**
     * 打包
     * 
     * @return 成功true, 失败false
     */
    public boolean pack() {
        return true;
    }

    /**
     * 设置协议版本
     * 
     * @param version
     */
    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * 解包
     * 
     * @return true 成功, false 失败
     */
    public boolean unpack() {
        return true;
    }

    /**
     * 复制自身
     */
    @Override
    public Object clone() {
        PnsBaseProtocol aopresult = null;
        try {
            aopresult = (PnsBaseProtocol) super.clone();
            aopresult.data = this.data.clone();
        } catch (CloneNotSupportedException ex) {
            aopresult = null;
        }
        return aopresult;
    }

    /**
     * 清除协议数据
     */
    public void clearData() {
        this.data = null;
    }

    /**
     * 获取命令字
     * 
     * @return
     */
    public int getCommand() {
        return command;
    }

    /**
     * 获取版本号
     * 
     * @return
     */
    public int getVersion() {
        return version;
    }

    /**
     * 解析公共协议头
     * 
     * @return 返回true 代表处理数据成功
     */
    public boolean parseHeader() {
        // Command 28674 has a 4-byte header of length and command only; every other command also
        // needs bytes 4–7 for the sequence, so input that is too short returns false instead of
        // reading past the end.
        if (data.length < 4)
            return false;

        this.length = ByteCodec.readShortAt(data, 0);
        this.command = ByteCodec.readShortAt(data, 2);
        if (this.command != 28674) {
            if (data.length < 8)
                return false;
            sequence = ByteCodec.readIntBigEndian(data, 4);
        }

        return true;
    }

    /**
     * 为包加上通信协议头部
     * 
     * @return 返回true 代表处理数据成功
     */
    public boolean packHeader() {
        // Command 2 has a 4-byte header with no sequence; all other commands need at least 8
        // bytes, and the sequence goes in at 4 before length and command are written.
        if (this.command == 2) {
            if (data.length < 4)
                return false;
        } else {
            if (this.command != 2) {
                if (data.length < 8)
                    return false;
                ByteCodec.writeIntAt(sequence, data, 4);
            }
        }

        // 写入长度/类型到数据头中
        ByteCodec.writeShortAt(length, data, 0);
        ByteCodec.writeShortAt(command, data, 2);
        return true;
    }

    /**
     * 打包通信协议
     * 
     * @return true
     */
    public boolean packMessage() {
        boolean result = false;
        try {
            // pack has to run first because it allocates data and sets length, which packHeader
            // then writes; any exception is logged and reported as false.
            if (pack()) {
                if (packHeader())
                    result = true;
            }
        } catch (Exception e) {
            Logger.error("PNS_SDK", "Protocol packing error", e);
        }
        return result;
    }

    /**
     * 解包通信协议
     * 
     * @return true
     */
    public boolean parseMessage() {
        boolean result = false;
        try {
            // unpack depends on the length that parseHeader sets, so the two calls cannot be
            // swapped.
            if (parseHeader())
                if (unpack())
                    result = true;
        } catch (Exception e) {
            Logger.error("PNS_SDK", "Protocol parsing error", e);
        }
        return result;
    }

}
