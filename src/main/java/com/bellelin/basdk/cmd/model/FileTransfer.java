/*
 * Carries one file transfer's name, size, error code, raw bytes and path between steps, with plain
 * accessors and no validation.
 */
package com.bellelin.basdk.cmd.model;

public class FileTransfer {
    private String name;
    private long size;
    private int errorCode;
    /**
     * setContent and getContent pass the array reference through unchanged, so callers share the
     * same bytes and later writes to that array show up here.
     */
    private byte[] content;
    private String path;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public byte[] getContent() {
        return content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
