/*
 * Represents one protocol command as a 16-byte CmdHead followed by a text body and optional binary
 * content, and converts it to and from wire bytes. The body is a first line of space-separated
 * params, then key:value prop lines ended by a blank line, then content bytes whose count sits in
 * the content-length prop. toBytes builds that body, may transform it with FieldCodec or
 * StreamCodec using a key that MsgTokenStore builds from two random header bytes, then puts the
 * header in front. parseData reverses this: it reads the header, undoes the transform named by the
 * header's crypt type, then fills params, props and content in that order. Params and props
 * written by setParam and setProp(String, String) pass through StringUtil.encode, and getParam and
 * getProp pass them through StringUtil.decode.
 */
package com.bellelin.basdk.cmd;

import android.text.TextUtils;

import com.bellelin.basdk.cmd.buffer.CmdHead;
import com.bellelin.basdk.cmd.buffer.PacketBuffer;
import com.bellelin.basdk.data.BaseData;
import com.bellelin.basdk.util.Logger;
import com.bellelin.basdk.util.StringUtil;
import com.bellelin.basdk.util.crypto.FieldCodec;
import com.bellelin.basdk.util.crypto.MsgTokenStore;
import com.bellelin.basdk.util.crypto.StreamCodec;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class BaseCommand extends BaseData {
	public final static String TAG = "BABaseCommand";



	public final static String CONTENT_TYPE_TEXT = "Text/Text";
	public final static String CONTENT_TYPE_BTF = "Text/Btf";

	public final static String CONTENT_TYPE_HTML = "Text/Html";
	
	public final static String CONTENT_TYPE_URL = "Text/Url";

	/**
	 * Header state shared by serialization and parsing; toBytes and toString overwrite its length,
	 * and toBytes may also overwrite its keys and crypt type.
	 */
	private CmdHead cmdHead=new CmdHead();
	/**
	 * Params in wire order, kept in encoded form; params parsed from a packet are stored exactly
	 * as they arrived.
	 */
	private List<String> cmdParams=new ArrayList<String>();
	/**
	 * Props keyed by lower-cased name; as with params, values stay encoded until they are read
	 * through getProp.
	 */
	private Map<String, String> cmdProps=new HashMap<String, String>();
	/**
	 * Content bytes that follow the prop block; parseData replaces this buffer with the slice it
	 * reads from the packet.
	 */
	private PacketBuffer contentData=new PacketBuffer();

	public BaseCommand(){
	}

	public void setCmdCode(short code){
		this.cmdHead.setCmdCode(code);
	}

	public short getCmdCode(){
        return this.cmdHead.getCmdCode();
    }
	
	public void setCmdOrder(int order){
		this.cmdHead.setOrder(order);
	}
	public int getCmdOrder(){
		return this.cmdHead.getOrder();
	}

	public CmdHead getHead(){
		return this.cmdHead;
	}

	/**
	 * i must not be negative, because only the upper bound is checked; an index past the end gives
	 * null.
	 */
	public String getParam(int i){
		if(i>=cmdParams.size()){
			return null;
		}

		return StringUtil.decode(cmdParams.get(i));
	}
	/**
	 * Reads the stored text without decoding it. A value with any non-digit, including a minus
	 * sign, gives 0, and a digit string beyond int range makes Integer.valueOf throw.
	 */
	public int getParamToInt(int i){
		if(i>=cmdParams.size()){
			return 0;
		}

		String ret=cmdParams.get(i);
		if(!TextUtils.isEmpty(ret) && TextUtils.isDigitsOnly(ret)){
			return Integer.valueOf(ret);
		}else{
			return 0;
		}
	}

	/**
	 * Same rules as getParamToInt but with a long result, so digit strings up to long range parse.
	 */
	public long getParamToLong(int i){
		if(i>=cmdParams.size()){
			return 0;
		}
		String ret=cmdParams.get(i);
		if(!TextUtils.isEmpty(ret) && TextUtils.isDigitsOnly(ret)){
			return Long.valueOf(ret);
		}else{
			return 0;
		}
	}

	/**
	 * Null and empty both become the empty string before encoding, so each call adds exactly one
	 * param and the indexes of later params stay stable.
	 */
	public void setParam(String param){

		if(TextUtils.isEmpty(param)){
			param="";
		}

		param = StringUtil.encode(param);

		this.cmdParams.add(param);
	}

    public void setParam(int param){
        setParam(String.valueOf(param));
    }


	/**
	 * The key must be non-null. It is lower-cased with the default locale, matching how setProp
	 * and parsePropLine store keys, and a missing key passes null to StringUtil.decode.
	 */
	public String getProp(String key){
		key = key.toLowerCase(Locale.getDefault());
		String ret=this.cmdProps.get(key);


		return StringUtil.decode(ret);
	}
	
	/**
	 * Reads the stored value without decoding it; a missing, empty or non-digit value gives 0.
	 */
	public int getPropToInt(String key) {
		key = key.toLowerCase(Locale.getDefault());
		String ret = this.cmdProps.get(key);
		if(TextUtils.isEmpty(ret)){
			return 0;
		}

		if(TextUtils.isDigitsOnly(ret)){
			return Integer.valueOf(this.cmdProps.get(key));
		}else{
			return 0;
		}
	}

	public long getPropToLong(String key){
		key = key.toLowerCase(Locale.getDefault());
		String ret = this.cmdProps.get(key);
		if(TextUtils.isEmpty(ret)){
			return 0;
		}

		if(TextUtils.isDigitsOnly(ret)){
			return Long.valueOf(this.cmdProps.get(key));
		}else{
			return 0;

		}
	}

    public List<String> getCmdParams(){
        return cmdParams;
    }
	public Map<String, String> getAllProps(){
		return cmdProps;
	}
	
	/**
	 * An existing entry is replaced, and keys that differ only in case collapse into one entry.
	 */
	public void setProp(String key, String value) {
		if(TextUtils.isEmpty(value)){
			value="";
		}

		key = key.toLowerCase(Locale.getDefault());

		value=StringUtil.encode(value);

		this.cmdProps.put(key, value);
	}
	
	/**
	 * The int is stored as a decimal string without encoding, and the numeric getters read it
	 * directly; setProp(k, -5) therefore reads back as 0 from getPropToInt, because '-' is not a
	 * digit.
	 */
	public void setProp(String key, int value) {
		key = key.toLowerCase(Locale.getDefault());
		this.cmdProps.put(key, String.valueOf(value));
	}
	
	public String getContent() {
        return this.contentData.toUtf8String();
	}

	/**
	 * Content accumulates. Each call appends the UTF-8 bytes and rewrites content-length to the
	 * total, so writing "ab" and then "c" leaves content-length at 3.
	 */
	public void setContent(String content) {
		if(TextUtils.isEmpty(content)){
			return;
		}


		byte[] buf;
		try {
			buf = content.getBytes("UTF8");
		}catch (UnsupportedEncodingException e){
			buf=content.getBytes();
		}
		
		contentData.append(buf);

		if(!TextUtils.isEmpty(content)){
			this.setProp("content-length", "" + contentData.toBytes().length);
		}
    }
	
	/**
	 * Appends the raw bytes and rewrites content-length to the total number of bytes held.
	 */
	public void setContent(byte[] content) {

		
		contentData.append(content);

		if(content!=null){
			this.setProp("content-length", "" + contentData.toBytes().length);
		}
    }
	
	public InputStream getContentStream() {
		return contentData.toInputStream();
	}

    public byte[] getContentBytes() {
        return contentData.toBytes();
    }
	
	/**
	 * Does nothing unless a whole packet is present. On the plain path, params, props and content
	 * are read straight from the caller's buffer and consumed. On a transformed path, every
	 * remaining byte is copied into a new buffer, and the caller's read position does not move
	 * past the header.
	 */
	public void parseData(PacketBuffer buffer){
		if (!buffer.isCompletePacket())
			return;
		//参数和参数描述必须够完整才能组合

		PacketBuffer headBuf =buffer.readSlice(16);
		
		if(cmdHead==null){
			cmdHead=new CmdHead();
		}
		
		// Fills the header fields in wire order, which must mirror CmdHead.toBuffer.
		cmdHead.readFrom(headBuf);

		// Starts as the caller's buffer, and each crypt branch swaps in a new buffer that holds
		// the transformed bytes. If the transform throws, that buffer stays empty, so params get a
		// single empty entry and props and content stay empty.
		PacketBuffer finalBuffer =buffer;
// commands 624 to 630 are never encrypted
if(cmdHead.getCmdCode()<624 || cmdHead.getCmdCode()>630) {
	// Crypt type 1 is undone with FieldCodec and type 2 with StreamCodec; any other value leaves
	// the bytes as they are. Both branches rebuild the key from the two header key bytes, the same
	// way toBytes built it.
	if (cmdHead.getCryptType() == 1) {
		finalBuffer = new PacketBuffer();
		byte[] key = MsgTokenStore.getInstance().buildKey(cmdHead.getKey1(), cmdHead.getKey2());

		try {
            byte[] newBuf = FieldCodec.transform(buffer.toByteArray(), key, 2);

            finalBuffer.append(newBuf);
        } catch (Exception e) {
			e.printStackTrace();
		}


	} else if (cmdHead.getCryptType() == 2) {
		finalBuffer = new PacketBuffer();
		byte[] key = MsgTokenStore.getInstance().buildKey(cmdHead.getKey1(), cmdHead.getKey2());
		try {
			byte[] dd = StreamCodec.transform(buffer.toByteArray(), key, 0);

            finalBuffer.append(dd);

        } catch (Exception e) {
			e.printStackTrace();
		}
	}
}
		// Params must be parsed before props because the first line holds the params. A parse
		// failure is logged with the whole command, and whatever was stored before the failure is
		// kept.
		try {
			parseParam(finalBuffer);
            parsePropLine(finalBuffer);
		}catch (Exception e){
			Logger.error("error cmd !!!\n"+toString());
			e.printStackTrace();
		}

        // Must run after the props are parsed, because it needs their content-length value.
        contentData=readContent(finalBuffer);


	}

    /**
     * A missing or zero content-length gives empty content. A declared length larger than what
     * remains is cut to the remaining bytes, so content-length 10 with 6 bytes left reads 6.
     */
    private PacketBuffer readContent(PacketBuffer buffer) {

		int length=this.getPropToInt("content-length");
			if(length==0){
			return new PacketBuffer();
		}
		if(length>buffer.available()){
			length=buffer.available();
		}

		return buffer.readSlice(length);
	}

	//解析属性部分
	private void parsePropLine(PacketBuffer buffer) throws UnsupportedEncodingException {

        // Each line up to the next newline is one prop. The loop ends at the blank line that
        // packageParamAndPropToString writes after the last prop, or when the buffer runs out.
        byte[] line =readLine(buffer).toByteArray();
		do {
			if (line == null || line.length == 0) {//内容读空退出循环
				break;
			}

            String val=new String(line,"UTF8");
            // kv[0] is the name and kv[1] the value as it came off the wire, still encoded; the
            // name is lower-cased so the getters can find it.
            String[] kv=StringUtil.split(val,":");

			kv[0]=kv[0].toLowerCase(Locale.getDefault());
				cmdProps.put(kv[0],kv[1]);

			line=readLine(buffer).toByteArray();

		}while (true);

	}

	//解析参数部分
	private void parseParam(PacketBuffer buffer) throws UnsupportedEncodingException {

        // Only the first line holds params. An empty line yields one empty param, because
        // splitting an empty string on a space returns a single empty element.
        byte[] line =readLine(buffer).toByteArray();

        String template=new String(line,"UTF8");

		String[] params=template.split(" ");

		for(String param:params){
		    cmdParams.add(param);
        }

	}

	/**
	 * Returns the bytes before the next newline and then drops that newline. With no newline,
	 * indexOf gives -1, readSlice(-1) takes everything left, and discard finds nothing to drop.
	 */
	private static  PacketBuffer readLine(PacketBuffer buffer){
		PacketBuffer ret;
		int index=findNextCF(buffer);

        ret=buffer.readSlice(index);
		buffer.discard(1);

		return ret;

	}

	private static int findNextCF(PacketBuffer buffer){

		// The offset is relative to the current read position, which is what readSlice expects as
		// a length.
		return buffer.indexOf('\n');

	}

	/**
	 * Builds the text body: params joined by single spaces, a newline, one key:value line per prop
	 * in HashMap iteration order, then the blank line that parsePropLine uses as its stop marker.
	 * With no params the first line is empty.
	 */
	private String packageParamAndPropToString(){
		StringBuilder sb=new StringBuilder();

		for(String param:cmdParams){
            sb.append(param);
            sb.append(" ");
        }

		//去掉末尾多余的空格
		if(cmdParams.size()!=0){
            sb.deleteCharAt(sb.length()-1);
        }

		sb.append("\n");

		for(String key:cmdProps.keySet()){
			sb.append(key);
			sb.append(":");
			sb.append(cmdProps.get(key));
			sb.append("\n");
		}
		sb.append("\n");

		return sb.toString();
	}

	public byte[] toBytes() {
        byte[] buffer;

        try {
            byte[] bs1=packageParamAndPropToString().getBytes("UTF8");

            byte[] bs2=getContentBytes();

            buffer=new byte[bs1.length+bs2.length];

            System.arraycopy(bs1,0,buffer,0,bs1.length);

            System.arraycopy(bs2,0,buffer,bs1.length,bs2.length);

        } catch (UnsupportedEncodingException e) {

            buffer= packageParamAndPropToString().getBytes();
            e.printStackTrace();
        }



		// Outside that code range, the crypt mode from MsgTokenStore picks the transform. Fresh
		// key bytes from 0 to 254 are drawn on every call and written into the header, so the
		// receiver can rebuild the key.
		if(cmdHead.getCmdCode()<624 || cmdHead.getCmdCode()>630) {
			if (MsgTokenStore.getInstance().getCryptMode() == 1) {
				byte key1 = (byte) new Random().nextInt(255);
				byte key2 = (byte) new Random().nextInt(255);
				byte[] key = MsgTokenStore.getInstance().buildKey(key1, key2);

				try {
					buffer = FieldCodec.transform(buffer, key, 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
				cmdHead.setKey1(key1);
				cmdHead.setKey2(key2);
				cmdHead.setCryptType((byte) 1);
			} else if (MsgTokenStore.getInstance().getCryptMode() == 2) {
				byte key1 = (byte) new Random().nextInt(255);
				byte key2 = (byte) new Random().nextInt(255);
				byte[] key = MsgTokenStore.getInstance().buildKey(key1, key2);
				buffer = StreamCodec.transform(buffer, key, 1);

				cmdHead.setKey1(key1);
				cmdHead.setKey2(key2);
				cmdHead.setCryptType((byte) 2);
			}
		}
		// Set after any transform so the length covers the bytes actually sent plus the 16-byte
		// header; a 40-byte body gives 56, the value isCompletePacket later compares with the
		// bytes available.
		cmdHead.setLength(buffer.length+16);


		// The header must be serialized only after its keys, crypt type and length are set.
		PacketBuffer packetBuffer=new PacketBuffer();
		packetBuffer.appendBuffer(cmdHead.toBuffer());
		packetBuffer.append(buffer);
			

		return packetBuffer.toByteArray();
	}

	@Override
	public String toString(){
		// Overwrites the header length with the character count of the text block plus 16 plus the
		// unread content bytes, so printing a command changes the state returned by getHead().
		String str=packageParamAndPropToString();

		cmdHead.setLength(str.length()+16+contentData.available());
		StringBuilder sb=new StringBuilder(cmdHead.toString()+"\n");
		sb.append(str);
		sb.append(contentData.toUtf8String());

		return sb.toString();
	}

}
