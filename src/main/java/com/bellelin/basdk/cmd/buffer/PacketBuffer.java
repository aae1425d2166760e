/*
 * A growable byte queue with a read position and a write position: the bytes between them are
 * unread, appends go in at writePos, and reads advance readPos. BaseCommand uses it both to build
 * outgoing packets and to pull complete packets, headers, lines and content out of incoming bytes.
 * Multi-byte values are written and read big-endian. A read that asks for more bytes than remain
 * consumes nothing, and once every byte is read both positions reset to zero so the array is
 * reused from its start.
 */
package com.bellelin.basdk.cmd.buffer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;

public class PacketBuffer {

    /**
     * Backing array; only the range from readPos up to writePos holds meaningful bytes.
     */
    private byte[] data;
    private int readPos;
    private int writePos;

    public PacketBuffer(){

        data=new byte[0];
        readPos=0;
        writePos=0;
    }

    /**
     * Discards all unread bytes and starts over with a 512-byte array.
     */
    public void clear(){
        data = new byte[512];
        readPos=0;
        writePos=0;
    }

    public int available(){
        if(readPos>=writePos){
            return 0;
        }else{
            return writePos-readPos;
        }
    }

    // at least the 16-byte header, and the length it declares must be present
    public boolean isCompletePacket(){

        // The first 4 unread bytes are taken as the total length, header included. With 20 bytes
        // available and 18 declared this returns true, and the 2 trailing bytes belong to the next
        // packet.
        if(data.length==0 || available()<16){
            return false;
        }else{
            int length=peekLength();
            if(length>0 && length<=available()){
                return true;
            }
        }

        return false;
    }

    /**
     * Looks at the length field without consuming it. With fewer than 4 bytes unread, copyOut
     * copies nothing and the zeroed array gives 0.
     */
    private int peekLength(){
        if(data.length<4){
            return -1;
        }

        byte[] buffer=new byte[4];

        copyOut(buffer,4);
        return bytesToInt(buffer);

    }

    /**
     * Consumes exactly the declared length and leaves any following bytes for the next call;
     * returns null if the packet is not all there.
     */
    public PacketBuffer readPacket(){

       if(!isCompletePacket()){
           return null;
       }
       int length=peekLength();
       if(length<=0){
           return null;
       }

       return readSlice(length);
    }

    /**
     * Copies without moving readPos, and a length of zero or less means everything unread. Returns
     * 0 and copies nothing when fewer than length bytes remain or dst is null.
     */
    private int copyOut(byte[] dst, int length) {

        if(length<=0){
            length=available();
        }

        if (dst ==null || available()<length) {
            return 0;
        }
        System.arraycopy(data, readPos, dst, 0, length);

        return length;
    }

    public void readBytes(byte[] dst,int length){

        // Consumes only what copyOut actually copied, so a short read leaves dst zeroed and the
        // buffer unchanged.
        skip(copyOut(dst,length));
    }

    /**
     * Moving past the last unread byte resets both positions, which also lets later appends reuse
     * the array from its start.
     */
    private void skip(int length) {

        int rpos=readPos+length;

        if (rpos>=writePos) {//读完了重置
            this.readPos=0;
            this.writePos=0;
        }else{
            this.readPos=rpos;
        }
    }



    /**
     * Returns a new buffer holding the next length bytes and consumes them. A negative length
     * takes everything left, zero gives an empty buffer, and a length above available() gives that
     * many zero bytes and consumes nothing.
     */
    public PacketBuffer readSlice(int length){

        if(length<0){
            length=available();
        }
        if(length<=0){
            return new PacketBuffer();
        }

        byte[] dst=new byte[length];

        readBytes(dst,length);

        PacketBuffer ret=new PacketBuffer();
        ret.append(dst);

        return ret;
    }



    /**
     * Big-endian; with fewer than 4 bytes unread it returns 0 and consumes nothing.
     */
    public int readInt(){
        byte[] dst=new byte[4];
        this.readBytes(dst,4);

        return bytesToInt(dst);
    }

    public short readShort(){
        byte[] dst=new byte[2];

        this.readBytes(dst,2);

        return bytesToShort(dst);
    }

    public byte readByte(){
        byte[] dst=new byte[1];

        this.readBytes(dst,1);

        return bytesToByte(dst);
    }

    /**
     * Decodes the unread bytes without consuming them.
     */
    public String toUtf8String(){

        String ret="";

        if(data!=null) {
            ret = new String(this.data, this.readPos, available(), Charset.forName("UTF8"));
        }

        return ret;

    }


    /**
     * Returns a copy of the unread bytes; readPos does not move.
     */
    public byte[] toByteArray(){
        int len=this.available();
        byte[]dst;
        if(len>0){
            dst = new byte[len];
            System.arraycopy(data, readPos, dst, 0, len);
            return dst;
        }

        return new byte[]{};

    }

    public InputStream toInputStream(){
        return new ByteArrayInputStream(this.toByteArray());
    }

    public byte[] toBytes() {
        return toByteArray();
    }


    /**
     * The check amounts to writePos plus the new bytes exceeding the array length. With length 8,
     * readPos 3, writePos 6 and 4 new bytes, minCapacity 7 is greater than 5, so a 7-byte array
     * takes the 3 unread bytes and writing resumes at 3.
     */
    private void ensureCapacity(int minCapaticy) {
        if(data.length==0 ||  minCapaticy>(data.length -this.readPos)) {
            // Not enough room: reallocate and move the unread bytes to the front
            byte[] newBuf = new byte[minCapaticy];
            int len=available();

            if (this.available()>0) {
                System.arraycopy(data, this.readPos, newBuf, 0, len);

            }
            this.data = newBuf;
            this.readPos=0;
            this.writePos=len;
        }
    }

    public void append(byte[] buf) {

        ensureCapacity(available() + buf.length);
        System.arraycopy(buf, 0, data, writePos, buf.length);
        writePos += buf.length;
    }

    public void appendRange(byte[] buf, int offset, int length) {

        if(length==0){
            return;
        }
        ensureCapacity(available() + length);
        System.arraycopy(buf, offset, data, writePos, length);
        writePos += length;
    }

    /**
     * Copies the other buffer's unread bytes without consuming them.
     */
    public void appendBuffer(PacketBuffer buffer){
        appendRange(buffer.data,buffer.readPos,buffer.available());
    }

    /**
     * Writes the most significant byte first, matching bytesToInt.
     */
    public void writeInt(int value){
        ensureCapacity(available()+4);

        data[writePos++] = (byte) (value >> 24);
        data[writePos++] = (byte) (value >> 16);
        data[writePos++] = (byte) (value >> 8);
        data[writePos++] = (byte) (value >> 0);
    }

    public void writeShort(short value){
        ensureCapacity(available()+2);
        data[writePos++] = (byte) (value >> 8);
        data[writePos++] = (byte) (value >> 0);
    }

    public void writeByte(byte value){
        ensureCapacity(available()+1);
        data[writePos++]=value;
    }

    private static int bytesToInt(byte[] bytes) {
        if (bytes != null && bytes.length == 4) {
            // Masking with 0xff stops sign extension, so the bytes 00 00 01 02 give 258.
            int a = (int) (bytes[0] & 0xff);

            int b = (int) (bytes[1] & 0xff);
            int c = (int) ((bytes[2] & 0xff));
            int d = (int) ((bytes[3] & 0xff));

            int ret= a << 24 | b << 16 | c<<8|d;

            return ret;
        }

        return 0;
    }


    /**
     * Also big-endian: bytes[0] is the high byte.
     */
    private static short bytesToShort(byte[] bytes) {
        if (bytes != null && bytes.length == 2) {
            int a = (int) (bytes[1] & 0xff);
            int b = (int) ((bytes[0] & 0xff));
            int ret=a | b <<8;


            return (short) ret;
        }

        return 0;
    }

    private static byte bytesToByte(byte[] bytes) {
        if (bytes != null && bytes.length == 1) {
            byte a =(byte) (bytes[0] & 0xff);

            return a;
        }

        return 0;
    }

    /**
     * Returns the offset from readPos, not from the array start, or -1 when the byte is absent;
     * each byte is compared with the char's value.
     */
    public int indexOf(char c) {

        int i = 0;
        while (i<available()) {

            if (this.data[this.readPos + i] == c) {
                return i;
            }
            ++i;

        }
        return -1;
    }

    /**
     * Consumes up to length bytes and clips to what remains, so discarding past the end simply
     * empties the buffer.
     */
    public void discard(int length){
        if(length>available()){
            length=available();
        }
        byte[] buf=new byte[length];
        this.readBytes(buf,length);
    }

    public String toString(){
        String s = new String(data, readPos, available(), Charset.forName("UTF-8"));

        return s;
    }

}
