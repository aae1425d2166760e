package com.bellelin.basdk.friend;

import android.content.Context;

import com.bellelin.basdk.cmd.BaseCommand;
import com.bellelin.basdk.cmd.model.ForwardMessageParams;
import com.bellelin.basdk.cmd.request.ForwardMessage;
import com.bellelin.basdk.listener.BAResponseListener;
import com.bellelin.basdk.listener.ConnectionService;

/**
 * Base of the SDK's protocol handlers: each sends its requests through the connection service and
 * is offered every reply and every failed request, and reports to the SDK's listener.
 */
public abstract class BaseHandler {
    protected BAResponseListener listener;
    protected Context context;
    private ConnectionService service;

    public BaseHandler(BAResponseListener listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    public void setConnectionService(ConnectionService service) {
        this.service = service;
    }

    protected void sendCommand(com.bellelin.basdk.cmd.request.BaseCommand command) {
        service.send(command);
    }

    /**
     * Echoes the server's command number back in a ForwardMessage command.
     */
    protected void sendAck(String cmdNo) {
        ForwardMessageParams forwardMessage = new ForwardMessageParams();
        forwardMessage.setCmdNo(cmdNo);
        ForwardMessage ackCommand = new ForwardMessage(forwardMessage);
        sendCommand(ackCommand);
    }

    /**
     * Offered each reply or push (a BAResponse) and each request that could not be sent; returns
     * true when this handler took it.
     */
    public abstract boolean handleCommand(BaseCommand command);
}
