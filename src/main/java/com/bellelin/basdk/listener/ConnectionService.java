package com.bellelin.basdk.listener;

import com.bellelin.basdk.cmd.request.BaseCommand;

/**
 * Sends a request to the server.
 */
public interface ConnectionService {
    void send(BaseCommand command);
}
