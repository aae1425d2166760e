/*
 * Holds one named block of transfer bytes with a size value. Size is set separately and is not
 * checked against the data length.
 */
package com.bellelin.basdk.file;

public class TransferChunk {
    private String name;
    private byte[] data;
    private int size;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
