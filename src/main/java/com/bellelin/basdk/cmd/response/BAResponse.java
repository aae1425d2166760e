package com.bellelin.basdk.cmd.response;

import com.bellelin.basdk.cmd.BaseCommand;
import com.bellelin.basdk.cmd.buffer.PacketBuffer;

public class BAResponse extends BaseCommand {

    public static final String TAG = "BACommandResponse";

    /**
     * Constructor, used to parse data packets
     *
     * @param buffer Data packet cache
     */
    public BAResponse(PacketBuffer buffer) {
        super();
        // The buffer is parsed during construction, before the object is returned.
        parseData(buffer);
    }

}
