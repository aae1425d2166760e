package com.bellelin.basdk.listener;

import com.bellelin.basdk.cmd.BaseCommand;

/**
 * Receives each packet read from the server; returns true when it was taken.
 */
public interface ResponseListener {
    boolean handleCommand(BaseCommand command);
}
