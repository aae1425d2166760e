/*
 * Builds and parses packets with a fixed layout. toBytes always writes zero for the two key bytes,
 * the crypt byte and both extra bytes, and adds a content-length prop only when content is
 * non-empty. read ignores the key and extra bytes and fails on a nonzero crypt byte. It cuts
 * content to the bytes actually present, so a short body gives shorter content rather than an
 * error.
 */
package imstub;

import com.bellelin.basdk.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One packet of the IM protocol, plain mode (the stand-in hands out msgencrypt=0): the 16-byte
 * head (length, order, key1, key2, cmdCode, flags = result, cryptType, extra1, extra2), a line of
 * space-separated encoded params, "key:value" prop lines, an empty line, then content-length
 * bytes of content.
 */
public class Packet {
    public short cmdCode;
    public int order;
    public int result;
    public final List<String> params = new ArrayList<String>();
    public final Map<String, String> props = new LinkedHashMap<String, String>();
    public byte[] content = new byte[0];

    public Packet(int cmdCode) {
        this.cmdCode = (short) cmdCode;
    }

    public String arg(int i) {
        return i < params.size() ? params.get(i) : "";
    }

    public Packet param(Object value) {
        params.add(value == null ? "" : value.toString());
        return this;
    }

    public Packet prop(String key, Object value) {
        props.put(key.toLowerCase(), value == null ? "" : value.toString());
        return this;
    }

    public static Packet read(DataInputStream in) throws IOException {
        int length = in.readInt();
        Packet packet = new Packet(0);
        packet.order = in.readInt();
        in.readByte();
        in.readByte();
        packet.cmdCode = in.readShort();
        packet.result = in.readByte();
        if (in.readByte() != 0) {
            throw new IOException("encrypted packet: the stand-in speaks plain mode only");
        }
        in.readByte();
        in.readByte();
        byte[] body = new byte[length - 16];
        in.readFully(body);
        int pos = 0;
        int end = indexOf(body, pos);
        String line = new String(body, pos, end - pos, StandardCharsets.UTF_8);
        if (!line.isEmpty()) {
            for (String param : line.split(" ", -1)) {
                packet.params.add(StringUtil.decode(param));
            }
        }
        pos = end + 1;
        while (pos < body.length && (end = indexOf(body, pos)) > pos) {
            String[] kv = StringUtil.split(new String(body, pos, end - pos, StandardCharsets.UTF_8), ":");
            packet.props.put(kv[0].toLowerCase(), StringUtil.decode(kv[1]));
            pos = end + 1;
        }
        pos++;
        int contentLength = packet.props.containsKey("content-length") ? Integer.parseInt(packet.props.get("content-length")) : 0;
        packet.content = new byte[Math.min(contentLength, Math.max(0, body.length - pos))];
        System.arraycopy(body, Math.min(pos, body.length), packet.content, 0, packet.content.length);
        return packet;
    }

    private static int indexOf(byte[] body, int from) {
        for (int i = from; i < body.length; i++) {
            if (body[i] == '\n') {
                return i;
            }
        }
        return body.length;
    }

    public byte[] toBytes() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < params.size(); i++) {
            sb.append(i == 0 ? "" : " ").append(StringUtil.encode(params.get(i)));
        }
        sb.append('\n');
        if (content.length > 0) {
            props.put("content-length", String.valueOf(content.length));
        }
        for (Map.Entry<String, String> prop : props.entrySet()) {
            sb.append(prop.getKey()).append(':').append(StringUtil.encode(prop.getValue())).append('\n');
        }
        sb.append('\n');
        byte[] head = sb.toString().getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeInt(16 + head.length + content.length);
            out.writeInt(order);
            out.writeByte(0);
            out.writeByte(0);
            out.writeShort(cmdCode);
            out.writeByte(result);
            out.writeByte(0);
            out.writeByte(0);
            out.writeByte(0);
            out.write(head);
            out.write(content);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }
}
