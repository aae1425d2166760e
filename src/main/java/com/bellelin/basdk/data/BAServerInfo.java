/*
 * Pairs a host string with a TCP port. It is filled by the two-argument constructor or by the
 * setters; the empty constructor leaves ip null and port 0.
 */
package com.bellelin.basdk.data;

/**
 * A server address: host and TCP port.
 */
public class BAServerInfo {
    private String ip;
    private int port;

    public BAServerInfo() {
    }

    public BAServerInfo(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
