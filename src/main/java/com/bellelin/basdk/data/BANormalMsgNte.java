/*
 * Extends BANewMsgNte with four string fields: receiver, source message id, ext type and folder
 * name. Each is set through its own setter and serialized together with the rest of the notice.
 */
package com.bellelin.basdk.data;

/**
 * The push of a new 1:1 message (800).
 */
public class BANormalMsgNte extends BANewMsgNte {
    private String receiver;
    private String sourceMsgID;
    private String msgExtType;
    private String folderName;

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public void setMsgExtType(String msgExtType) {
        this.msgExtType = msgExtType;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public void setSourceMsgID(String sourceMsgID) {
        this.sourceMsgID = sourceMsgID;
    }
}
