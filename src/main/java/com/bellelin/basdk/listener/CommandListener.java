package com.bellelin.basdk.listener;

import com.bellelin.basdk.cmd.request.BaseCommand;

/**
 * Told whether each request was written to the server.
 */
public interface CommandListener {
    void onCommandSent(BaseCommand request);

    void onCommandFailed(BaseCommand request);
}
