/*
 * Holds the 16-byte command header and converts it to and from a PacketBuffer. The layout is two
 * 4-byte ints (length, then order), two key bytes, a 2-byte command code, then the flags, crypt
 * type and two extra bytes. toBuffer and readFrom must handle the fields in the same order, and
 * multi-byte fields use PacketBuffer's big-endian encoding.
 */
package com.bellelin.basdk.cmd.buffer;

import com.bellelin.basdk.util.CodeNames;

public class CmdHead {
	/**
	 * Total packet size in bytes, header included; BaseCommand sets it before sending.
	 */
	private int length=0;
	private int order=0;
	/**
	 * Key bytes from which MsgTokenStore builds the transform key.
	 */
	private byte key1=0;
	private byte key2=0;
	private short cmdCode=0;
	private byte flags=0;
	/**
	 * Selects the body transform: BaseCommand treats 1 and 2 as its two codecs and any other value
	 * as no transform.
	 */
	private byte cryptType=0;
	private byte extra1=0;
	private byte extra2=0;

	public CmdHead(){

	}

	public PacketBuffer toBuffer() {
		PacketBuffer ret = new PacketBuffer();
		ret.writeInt(this.length);
		ret.writeInt(this.order);
		ret.writeByte(this.key1);
		ret.writeByte(this.key2);
		ret.writeShort(this.cmdCode);
		ret.writeByte(this.flags);
		ret.writeByte(this.cryptType);
		ret.writeByte(this.extra1);
		ret.writeByte(this.extra2);
		return ret;
	}

	/**
	 * Reads the fields in exactly the order toBuffer writes them, 16 bytes in all. When too few
	 * bytes are left, a field reads as zero, because PacketBuffer reads nothing on a short buffer.
	 */
	public void readFrom(PacketBuffer buff){
		this.length = buff.readInt();
		this.order = buff.readInt();
		this.key1 = buff.readByte();
		this.key2 = buff.readByte();
		this.cmdCode = buff.readShort();
		this.flags = buff.readByte();
		this.cryptType = buff.readByte();
		this.extra1 = buff.readByte();
		this.extra2 = buff.readByte();
	}

	public void setLength(int length){
		this.length=length;
	}
	
	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public byte getKey1() {
		return key1;
	}

	public void setKey1(byte key1) {
		this.key1 = key1;
	}

	public byte getKey2() {
		return key2;
	}

	public void setKey2(byte key2) {
		this.key2 = key2;
	}

	public short getCmdCode() {
		return cmdCode;
	}

	public void setCmdCode(short cmdCode) {
		this.cmdCode = cmdCode;
	}

	/** The result of a reply: 0 for success, else the error code. It travels in the flags byte. */
	public int getResultCode() {
		return flags;
	}

	public byte getFlags() {
		return flags;
	}

	public byte getCryptType() {
		return cryptType;
	}

	public void setCryptType(byte cryptType) {
		this.cryptType = cryptType;
	}

	public String toString(){


		String name= CodeNames.nameOf(this.cmdCode);

		int length=this.length;
		int order=this.order;
		byte key1=this.key1;
		byte key2=this.key2;
		// The short is widened to long before hex formatting, so a negative code shows
		// sign-extended: (short) 0x8001 prints as 0xffffffffffff8001.
		String cmdCode="0x"+Long.toHexString(this.cmdCode);

		byte flags=this.flags;
		byte cryptType=this.cryptType;
		byte extra1=this.extra1;
		byte extra2=this.extra2;


		StringBuilder sb=new StringBuilder();
		sb.append(name);
        sb.append("\n");
		sb.append(length);
		sb.append(" ");
		sb.append(order);
		sb.append(" ");
		sb.append(key1);
		sb.append(" ");
		sb.append(key2);
		sb.append(" ");
		sb.append(cmdCode);
		sb.append(" ");
		sb.append(flags);
		sb.append(" ");
		sb.append(cryptType);
		sb.append(" ");
		sb.append(extra1);
		sb.append(" ");
		sb.append(extra2);

		return sb.toString();
	}
}
