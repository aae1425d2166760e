package com.bellelin.basdk.cmd.response;

import com.bellelin.basdk.file.TransferChunk;

/**
 * Parsing the file data returned by downloading
 */
public class BAResponseFDD extends ABSResponse {

    private TransferChunk data;

    public static final String TAG = "BAResponseFDD";

    private static final String fguid = "fguid";           // File identification
    private static final String fpointer = "fpointer";     // file pointer


    public BAResponseFDD(BAResponse response) {
        super(response);
    }

    @Override
    protected void transResponse(BAResponse response) {
        // data stays null when the result code is nonzero.
        if (!isCorrect()) {
            return;
        }
        /* Get the information in the response packet one by one */
        data = new TransferChunk();
        data.setName(response.getProp(fguid));                   // File identification
        // The size field receives the fpointer value read as an int, not the length of the content
        // bytes.
        data.setSize(response.getPropToInt(fpointer));           // file pointer
        data.setData(response.getContentBytes());                // File Data
    }

    /**
     * get file data
     */
    public TransferChunk getData() {
        return data;
    }
}
