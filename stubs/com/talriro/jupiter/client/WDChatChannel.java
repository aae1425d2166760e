package com.talriro.jupiter.client;

import android.os.Handler;
import android.os.Looper;

import com.talriro.jupiter.callback.ModuleCallBack;
import com.talriro.jupiter.callback.OnIMChannelStatusListener;
import com.talriro.jupiter.callback.OnIMMessageListener;
import com.talriro.jupiter.constant.ChannelStatus;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in (chat service, which cannot be had): the connection to the chat server. One JSON
 * object a line each way; a request carries "seq" and its reply the same "seq" with "code" (0 ok);
 * the server pushes {"cmd":"msg",...} for the groups and rooms entered. Callbacks run on the main
 * thread.
 */
public final class WDChatChannel {
    private static final WDChatChannel sInstance = new WDChatChannel();
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final Map<Integer, ModuleCallBack<JSONObject>> mPending = new HashMap<>();
    private ExecutorService mWriter;
    private Socket mSocket;
    private OutputStream mOut;
    private String mHost;
    private int mPort;
    private int mSeq;
    private OnIMChannelStatusListener mStatusListener;
    private OnIMMessageListener mMessageListener;

    public static WDChatChannel getInstance() {
        return sInstance;
    }

    public void setServer(String host, int port) {
        mHost = host;
        mPort = port;
    }

    public void setChannelStatusListener(OnIMChannelStatusListener listener) {
        mStatusListener = listener;
    }

    public void setMessageListener(OnIMMessageListener listener) {
        mMessageListener = listener;
    }

    private void status(final ChannelStatus status) {
        mMain.post(() -> {
            if (mStatusListener != null) {
                mStatusListener.onChannelStatus(status, System.currentTimeMillis());
            }
        });
    }

    /** Connects (if needed) and sends one request; the reply reaches cb on the main thread. */
    public synchronized void request(final JSONObject req, final ModuleCallBack<JSONObject> cb) {
        if (mWriter == null) {
            mWriter = Executors.newSingleThreadExecutor();
        }
        final int seq = ++mSeq;
        try {
            req.put("seq", seq);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        synchronized (mPending) {
            mPending.put(seq, cb);
        }
        mWriter.execute(() -> {
            try {
                ensureConnected();
                mOut.write((req.toString() + "\n").getBytes(StandardCharsets.UTF_8));
                mOut.flush();
            } catch (IOException e) {
                fail(seq, e.toString());
                close();
            }
        });
    }

    private void ensureConnected() throws IOException {
        if (mSocket != null) {
            return;
        }
        if (mHost == null) {
            throw new IOException("no chat server");
        }
        status(ChannelStatus.CONNECTING);
        final Socket socket = new Socket(mHost, mPort);
        mSocket = socket;
        mOut = socket.getOutputStream();
        status(ChannelStatus.CONNECTED);
        Thread reader = new Thread(() -> read(socket), "chat-channel");
        reader.setDaemon(true);
        reader.start();
    }

    private void read(Socket socket) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                final JSONObject incoming = new JSONObject(line);
                if ("msg".equals(incoming.optString("cmd"))) {
                    final WDMessage msg = new WDMessage(incoming.optLong("msgId"), incoming.optLong("gid"), incoming.optLong("from"),
                            incoming.optInt("type"), incoming.optString("content"), incoming.optLong("time"));
                    mMain.post(() -> {
                        if (mMessageListener != null) {
                            mMessageListener.onMessageReceived(msg);
                        }
                    });
                    continue;
                }
                final ModuleCallBack<JSONObject> cb;
                synchronized (mPending) {
                    cb = mPending.remove(incoming.optInt("seq"));
                }
                if (cb != null) {
                    mMain.post(() -> {
                        if (incoming.optInt("code", -1) == 0) {
                            cb.onModuleCallBackSuccess(incoming);
                        } else {
                            cb.onModuleCallBackFailed(incoming.optInt("code", -1), incoming.optString("msg"));
                        }
                    });
                }
            }
        } catch (IOException | JSONException e) {
            // connection ends
        }
        synchronized (this) {
            if (mSocket == socket) {
                mSocket = null;
                mOut = null;
            }
        }
        status(ChannelStatus.DISCONNECTED);
    }

    private void fail(int seq, final String error) {
        final ModuleCallBack<JSONObject> cb;
        synchronized (mPending) {
            cb = mPending.remove(seq);
        }
        if (cb != null) {
            mMain.post(() -> cb.onModuleCallBackFailed(-1, error));
        }
    }

    public synchronized void close() {
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (IOException e) {
                // closing anyway
            }
            mSocket = null;
            mOut = null;
        }
    }
}
