/*
 * Holds one push message taken from a message-context protocol packet and passes it between
 * Android components as a Parcelable. fromSource copies the packet's fields, then decodeContent
 * turns the raw bytes in preContent into the text content, decrypting first when the packet was
 * flagged encrypted. Callers must run them in that order, since decodeContent reads preContent and
 * encrypted. writeToParcel and AOEMessageCreator.readMessage must keep the same field order.
 */
package cn.evledex.pns.data;

import android.os.Parcel;
import android.os.Parcelable;

import cn.evledex.pns.codec.AesDecryptor;
import cn.evledex.pns.data.message.PNSMessage;
import cn.evledex.pns.util.ByteCodec;
import cn.evledex.pns.protocol.PnsBaseProtocol;
import cn.evledex.pns.protocol.PnsMessageCtxProtocol;

import java.util.Arrays;

public class AOEMessage extends PNSMessage {

	protected String msgId;
	protected byte[] preContent;
	protected String reserve;
	/**
	 * 1 when the packet's content is encrypted, 0 otherwise; decodeContent tests for exactly 1.
	 */
	protected int encrypted;
	protected byte pushMode;
	protected String pkgName;
	protected byte moduleSerial;
	/**
	 * Set only through setBind; fromSource leaves it unchanged.
	 */
	protected byte bind;
	
	/**
	 * Android looks up this static CREATOR field to rebuild instances from a Parcel.
	 */
	public static final Parcelable.Creator CREATOR = new AOEMessageCreator();

	public AOEMessage fromSource(PnsBaseProtocol source) {
		// Any other protocol type leaves every field untouched, and the same instance is still
		// returned.
		if (source instanceof PnsMessageCtxProtocol) {
			PnsMessageCtxProtocol protocol = (PnsMessageCtxProtocol) source;
			encrypted = protocol.isContentEncrypted() ? 1 : 0;
			msgId = protocol.getMsgId();
			uid = protocol.getUid();
			topic = protocol.getTopic();
			reserve = protocol.getReserved();
			preContent = protocol.getCtx();
			pushMode = protocol.getPushMode();
			moduleSerial = protocol.getModuleNumber();
			pkgName = protocol.getPkgName();
		}
		return this;
	}

	/**
	 * The decryptor, which refuses an empty key, is built only when encrypted is 1.
	 */
	public AOEMessage decodeContent(String key) {
		if (encrypted == 1) {
			AesDecryptor decryptor = new AesDecryptor(key);
			this.content = ByteCodec.toUtf8String(decryptor.decrypt(preContent));
		} else {
			this.content = ByteCodec.toUtf8String(preContent);
		}
		return this;
	}
	
	public String getMsgId() {
		return msgId;
	}


	public void setPushMode(byte pushMode) {
		this.pushMode = pushMode;
	
	}
	
	public byte getPushMode() {
		return pushMode;
	}

	public void setBind(byte bind) {
		this.bind = bind;
		
	}
	
	public byte getModuleSerial() {
		return moduleSerial;
	}

	public String getPkgName() {
		return pkgName;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	public byte getBind(){
		return bind;
	}
	
	@Override
	public String toString() {
		return "AOEMessage [msgid=" + this.msgId + ", preContent="
				+ Arrays.toString(this.preContent) + ", reserve="
				+ this.reserve + ", encrpty=" + this.encrypted
				+ ", pushMode=" + this.pushMode + ", pkgName="
				+ this.pkgName + ", moduleSerial=" + this.moduleSerial
				+ ", isBind=" + this.bind + ", uid=" + this.uid + ", topic="
				+ this.topic + ", content=" + this.content + "]";
	}
	

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(msgId);
		dest.writeString(uid);
		dest.writeString(topic);
		// The explicit length lets readMessage allocate the array before readByteArray fills it;
		// every write below must match the read order there.
		dest.writeInt(preContent.length);
		dest.writeByteArray(preContent);
		dest.writeString(content);
		dest.writeString(reserve);
		dest.writeInt(encrypted);
		dest.writeByte(pushMode);
		dest.writeString(pkgName);
		dest.writeByte(moduleSerial);
		dest.writeByte(bind);
		
	}
}
