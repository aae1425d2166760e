/*
 * Runs one TCP connection on background threads and reports its events through three listeners.
 * connect opens the socket in an AsyncTask and, on success, starts a reader that splits incoming
 * bytes into packets, while send queues commands for a writer thread. Both threads hand their
 * results to a dispatch queue that a third thread drains, so apart from the connect result every
 * listener callback runs on that dispatcher thread. Each thread comes from a single-thread
 * executor started on first need and polls every 50 ms when idle. A loss seen by the reader or
 * writer queues a marker whose handling sets closed and stops every loop.
 */
package com.bellelin.basdk.net;

import android.os.AsyncTask;
import android.util.Log;

import com.bellelin.basdk.cmd.buffer.PacketBuffer;
import com.bellelin.basdk.cmd.request.BaseCommand;
import com.bellelin.basdk.cmd.response.BAResponse;
import com.bellelin.basdk.data.BAServerInfo;
import com.bellelin.basdk.listener.CommandListener;
import com.bellelin.basdk.listener.ConnectionListener;
import com.bellelin.basdk.listener.ConnectionService;
import com.bellelin.basdk.listener.ResponseListener;
import com.bellelin.basdk.util.CodeNames;
import com.bellelin.basdk.util.Logger;

import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public class AsyncConnection implements ConnectionService {
    private ConnectionListener connectListener;
    private CommandListener commandListener;
    private ResponseListener responseListener;
    private SocketClient socket;
    private PacketBuffer frameParser;
    /**
     * Commands waiting for the writer, in send order.
     */
    private LinkedBlockingQueue<BaseCommand> outgoing;
    /**
     * Events from the reader and writer waiting for the dispatcher, handled in the order they were
     * queued.
     */
    private LinkedBlockingQueue<DispatchItem> dispatchQueue;
    private ExecutorService readExecutor;
    private ExecutorService writeExecutor;
    private ExecutorService dispatchExecutor;
    private final Object sendLock = new Object();
    private final Object dispatchLock = new Object();
    private final Object handleLock = new Object();
    /**
     * Set by close, or by handling a loss marker when a connect listener is set. All three worker
     * loops test it on each pass, and nothing in this class sets it back to false.
     */
    private boolean closed = false;
    private final Object ackLock = new Object();
    /**
     * A handshake flag between the reader and the dispatcher for responses with command code 8.
     * The dispatcher sets it after the response listener returns, and the reader clears it once it
     * wakes.
     */
    private boolean ackDone = false;

    public AsyncConnection() {
        socket = new SocketClient();
        frameParser = new PacketBuffer();
        outgoing = new LinkedBlockingQueue<BaseCommand>();
        dispatchQueue = new LinkedBlockingQueue<DispatchItem>();
    }

    public void setConnectListener(ConnectionListener connectListener) {
        this.connectListener = connectListener;
    }

    public void setCommandListener(CommandListener commandListener) {
        this.commandListener = commandListener;
    }

    public void setResponseListener(ResponseListener responseListener) {
        this.responseListener = responseListener;
    }

    public void connect(final BAServerInfo server) {
        Log.i("hhhhh", "connectServer: ");
        // The connect runs off the calling thread; onPostExecute then delivers the result on the
        // UI thread, as AsyncTask does.
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                BAServerInfo[] servers = (BAServerInfo[]) params;
                return connectInBackground(servers);
            }

            @Override
            protected void onPostExecute(Object result) {
                onConnectResult((Integer) result);
            }

            protected Integer connectInBackground(BAServerInfo... servers) {
                if (socket == null) return 0;

                // Only the first server in the array is used, and 15 * 1000 is passed as the
                // connect timeout.
                return socket.connect(servers[0].getIp(), servers[0].getPort(), 15 * 1000);
            }

            protected void onConnectResult(Integer ret) {
                if (connectListener == null) return;
                // A result of 1 starts the reader before listeners are told the connection is up,
                // and 0 reports a failed connect. Any other value, or no connect listener at all,
                // reports nothing and starts no reader.
                if (ret == 1) {
                    startReader();

                    connectListener.onConnectionChanged(true);
                } else if (ret == 0) {
                    connectListener.onConnectionChanged(false);
                }
                super.onPostExecute(ret);
            }
        }.execute(new BAServerInfo[]{server});
    }

    @Override
    public void send(BaseCommand command) {
        // The command is queued under sendLock and the writer is started lazily. If a send comes
        // before the socket is up, the writer finds it disconnected and reports the loss,
        // returning the queued command as failed.
        synchronized (sendLock) {
            outgoing.add(command);
        }
        startWriter();
    }

    private void startReader() {
        // Unlike the other two starters this is not synchronized; its only caller is the connect
        // result callback.
        if (readExecutor == null) {
            readExecutor = Executors.newSingleThreadExecutor();
            readExecutor.execute(new ReadTask());
        }
    }

    /**
     * Synchronized so that concurrent senders create at most one write thread.
     */
    private synchronized void startWriter() {
        if (writeExecutor == null) {
            writeExecutor = Executors.newSingleThreadExecutor();
            writeExecutor.execute(new WriteTask());
        }
    }

    private synchronized void startDispatcher() {
        if (dispatchExecutor == null) {
            dispatchExecutor = Executors.newSingleThreadExecutor();
            dispatchExecutor.execute(new DispatchTask());
        }
    }

    public void close() {
        // closed is set first so a loop that misses the interrupt still exits on its next check;
        // shutdownNow then interrupts the three threads before the socket is closed.
        closed = true;
        if (readExecutor != null) readExecutor.shutdownNow();
        if (writeExecutor != null) writeExecutor.shutdownNow();
        if (dispatchExecutor != null) dispatchExecutor.shutdownNow();
        socket.close();

        readExecutor = null;
        writeExecutor = null;
        dispatchExecutor = null;
    }

    /**
     * Items of TYPE_DISPATCH_SEND are reported through onCommandFailed, and enqueueConnectionLost
     * is this method's only caller.
     */
    private void enqueueCommandDispatch(BaseCommand request) {
        synchronized (dispatchLock) {
            DispatchItem dispatchItem = new DispatchItem();
            dispatchItem.type = DispatchItem.TYPE_DISPATCH_SEND;
            dispatchItem.payload = request;
            dispatchQueue.add(dispatchItem);
        }
        startDispatcher();
    }

    /**
     * Queues the failing command if there is one, then a copy of every command still in outgoing,
     * then the loss marker. outgoing itself is not emptied.
     */
    private void enqueueConnectionLost(BaseCommand request) {
        if (request != null) {
            enqueueCommandDispatch(request);
        }
        Iterator<BaseCommand> iterator = outgoing.iterator();
        while (iterator.hasNext()) {
            BaseCommand command = iterator.next();
            enqueueCommandDispatch(command);
        }
        synchronized (dispatchLock) {
            DispatchItem clearItem = new DispatchItem();
            clearItem.type = DispatchItem.TYPE_CONNECTION_LOST;
            dispatchQueue.add(clearItem);
        }
        startDispatcher();
    }

    /**
     * Marks a command the socket accepted; the dispatcher turns it into onCommandSent.
     */
    private void enqueueWritten(BaseCommand request) {
        synchronized (dispatchLock) {
            DispatchItem dispatchItem = new DispatchItem();
            dispatchItem.type = DispatchItem.TYPE_DISPATCH_WRITTEN;
            dispatchItem.payload = request;
            dispatchQueue.add(dispatchItem);
        }
        startDispatcher();
    }

    /**
     * Called by the reader for each whole packet, so the listener sees the packet on the
     * dispatcher thread.
     */
    private void enqueueResponse(BAResponse response) {
        synchronized (dispatchLock) {
            DispatchItem dispatchItem = new DispatchItem();
            dispatchItem.type = DispatchItem.TYPE_DISPATCH_RESPONSE;
            dispatchItem.payload = response;
            dispatchQueue.add(dispatchItem);
        }
        startDispatcher();
    }

    private class WriteTask implements Runnable {
        @Override
        public void run() {
            Logger.log("WriteRunnable!!!!!");
            // Each pass checks the socket first, so the writer reports a loss and ends as soon as
            // the socket reads as disconnected. Any commands still queued then come back as
            // failed.
            while (!closed) {
                if (!socket.isConnected()) {
                    enqueueConnectionLost(null);
                    break;
                }

                // Idle wait: with nothing queued the writer sleeps 50 ms and checks again. An
                // interrupt here is cleared and the loop goes on, leaving closed to end it.
                if (outgoing.size() == 0) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        Thread.interrupted();
                    }
                    continue;
                }

                BaseCommand command = null;
                synchronized (sendLock) {
                    command = outgoing.poll();
                }

                int wrote = 0;
                if (command != null) {
                    try {
                        Logger.log("Request:" + command.toString());
                        Logger.log("data size: " + command.toBytes().length);
                        Logger.log(CodeNames.nameOf(command.getCmdCode()) + "  end：" + (System.currentTimeMillis() - command.getTime()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        // The command is encoded again here. A throw reports it as failed together
                        // with every still-queued command, and ends the writer.
                        wrote = socket.write(command.toBytes());
                    } catch (Exception e) {
                        Logger.error(e);
                        Logger.error("write exception lost connection");
                        enqueueConnectionLost(command);
                        break;
                    }
                    // A write of zero or fewer bytes also reports a loss, but the loop continues
                    // and its next socket check decides whether to stop.
                    if (wrote <= 0) {
                        Logger.log("write wrote <= 0 lost connection");
                        enqueueConnectionLost(command);
                    } else {
                        // Success queues a written event instead of calling the listener from this
                        // thread.
                        enqueueWritten(command);
                    }

                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        Logger.error(e);
                        Thread.interrupted();
                        return;
                    }

                } else {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }
            Logger.log("WriteRunnable!!!!!");
        }
    }

    private class ReadTask implements Runnable {
        @Override
        public void run() {
            Logger.log("ReadRunnable!!!!!");
            // An 8 KB buffer reused for every read; only its first n bytes are appended each time.
            byte[] data = new byte[8192];
            while (!closed) {
                if (!socket.isConnected()) {
                    enqueueConnectionLost(null);
                    break;
                }
                // Packets already buffered are drained one per pass before reading again, so a
                // read that delivers several packets yields each of them without more socket
                // reads.
                if (frameParser.isCompletePacket()) {
                    PacketBuffer packetBuffer = frameParser.readPacket();
                    if (packetBuffer != null) {
                        BAResponse response = new BAResponse(packetBuffer);

                        Logger.log("Response:" + response.toString());

                        enqueueResponse(response);

                        // wait until the dispatcher has handled command 8
                        synchronized (ackLock) {
                            // After queuing a code 8 response, the reader blocks until the
                            // dispatcher has run the response listener for it, so no later packet
                            // is parsed or queued meanwhile. If interrupted, the reader stops
                            // waiting and clears the flag anyway.
                            if (response.getCmdCode() == 8) {
                                try {
                                    while (!ackDone) {
                                        ackLock.wait();
                                    }
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                ackDone = false;
                            }
                        }

                        try {
                            Thread.sleep(1);
                        } catch (InterruptedException e) {
                            Logger.error(e);
                            break;
                        }

                        continue;
                    }
                }

                int n = 0;
                try {
                    // A result of -1, zero or less, or a thrown exception each clears the parser,
                    // dropping any partial packet, then reports a loss and ends the reader.
                    n = socket.read(data);
                    // CHECKSTYLE:OFF - MagicNumberCheck
                    if (n == -1) {
                        // error
                        frameParser.clear();
                        Logger.log("read exception lost connection");
                        enqueueConnectionLost(null);
                        break;
                    }
                } catch (Exception e) {
                    Logger.error(e);
                    frameParser.clear();
                    Logger.error("read exception lost connection");
                    enqueueConnectionLost(null);
                    break;
                }
                if (n <= 0) {
                    frameParser.clear();
                    Logger.log("read read <= 0 lost connection");
                    enqueueConnectionLost(null);
                    break;
                }

                // The bytes just read are added; the next pass checks whether they complete a
                // packet.
                frameParser.appendRange(data, 0, n);

                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    Logger.error(e);
                    break;
                }
            }
            Logger.log("ReadRunnable!!!!!");
        }
    }


    private class DispatchTask implements Runnable {

        @Override
        public void run() {
            Logger.log("startDispatch!!!!!");
            // The loop runs only while a command listener is set. With none set the thread ends
            // and queued items stay in the queue.
            while (!closed && commandListener != null) {
                DispatchItem dispatchItem = null;
                if (dispatchQueue.size() == 0) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        Thread.interrupted();
                    }
                    continue;
                }

                synchronized (dispatchLock) {
                    dispatchItem = dispatchQueue.poll();
                }

                if (dispatchItem != null) {
                    // handleLock makes each callback finish before the next item starts; this is
                    // the only place that takes the lock.
                    synchronized (handleLock) {

                        switch (dispatchItem.type) {
                            case DispatchItem.TYPE_CONNECTION_LOST:
                                if (connectListener != null) {
                                    // With a connect listener set, a loss marker sets closed,
                                    // which ends this loop and the others; items behind the marker
                                    // are not dispatched.
                                    closed = true;
                                    Logger.log("dispatch lost connection");
                                    connectListener.onConnectionLost();
                                }

                                break;
                            case DispatchItem.TYPE_DISPATCH_WRITTEN:
                                if (connectListener != null) {
                                    commandListener.onCommandSent((BaseCommand) dispatchItem.payload);
                                }

                                break;
                            // Commands queued by enqueueConnectionLost arrive here and are
                            // reported as failed.
                            case DispatchItem.TYPE_DISPATCH_SEND:
                                if (connectListener != null) {
                                    commandListener.onCommandFailed((BaseCommand) dispatchItem.payload);
                                }

                                break;
                            case DispatchItem.TYPE_DISPATCH_RESPONSE:
                                BAResponse response = (BAResponse) dispatchItem.payload;
                                if (responseListener != null) {
                                    responseListener.handleCommand(response);
                                }
                                // The reader is woken only after the response listener returns,
                                // which holds it back until that response has been handled.
                                synchronized (ackLock) {
                                    if (response.getCmdCode() == 8) {
                                        ackDone = true;
                                        ackLock.notifyAll();
                                    }
                                }

                                break;
                            default:
                                // do nothing
                                break;
                        }
                    }

                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        Logger.error(e);
                        Thread.interrupted();
                        return;
                    }
                } else {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }
            Logger.log("DispatchRunnable!!!!!");
        }
    }

    /**
     * A queue entry for the dispatcher: type picks the callback, and payload holds the command or
     * response, or is unused for a loss marker.
     */
    private class DispatchItem {
        public static final int TYPE_CONNECTION_LOST = 0;
        public static final int TYPE_DISPATCH_WRITTEN = 1;
        public static final int TYPE_DISPATCH_SEND = 3;
        public static final int TYPE_DISPATCH_RESPONSE = 4;

        public int type;
        public Object payload;

        public DispatchItem() {

        }
    }
}
