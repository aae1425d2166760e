package com.bellelin.basdk.util.crypto;

import java.nio.charset.StandardCharsets;

/**
 * The message token and crypt mode that the login reply hands out (props msgtoken, msgencrypt);
 * every packet's key is built from the token and the two key bytes of its head.
 */
public class MsgTokenStore {
    private static final MsgTokenStore INSTANCE = new MsgTokenStore();

    private String msgToken = "";
    private int cryptMode = 0;
    private String lastToken = "";
    private int lastCryptMode = 0;

    public static MsgTokenStore getInstance() {
        return INSTANCE;
    }

    public synchronized void setMsgToken(String token, int mode) {
        msgToken = token == null ? "" : token;
        cryptMode = mode;
        lastToken = msgToken;
        lastCryptMode = mode;
    }

    public synchronized int getCryptMode() {
        return cryptMode;
    }

    public synchronized byte[] buildKey(byte key1, byte key2) {
        byte[] token = msgToken.getBytes(StandardCharsets.UTF_8);
        byte[] key = new byte[token.length + 2];
        System.arraycopy(token, 0, key, 0, token.length);
        key[token.length] = key1;
        key[token.length + 1] = key2;
        return key;
    }

    /** Drops the token: packets go out plain until the next login or {@link #reload}. */
    public synchronized void clear() {
        msgToken = "";
        cryptMode = 0;
    }

    /** Takes back the token of the last login. */
    public synchronized void reload() {
        msgToken = lastToken;
        cryptMode = lastCryptMode;
    }
}
