package com.bellelin.basdk.cmd.response;

/**
 * Base of the server's pushes (notices): each carries the ack the client returns for it.
 */
public class BAResponseBaseNte extends ABSResponse {

    private String ack;

    public BAResponseBaseNte(BAResponse response) {
        super(response);
    }

    @Override
    protected void transResponse(BAResponse response) {
        ack = response.getProp("ack");
    }

    public String getAck() {
        return ack;
    }
}
