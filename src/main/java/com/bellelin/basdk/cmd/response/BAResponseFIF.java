package com.bellelin.basdk.cmd.response;

import com.bellelin.basdk.file.FileDownloadWriter;

/**
 * Response data parsing for getting file information
 */
public class BAResponseFIF extends ABSResponse {
    /**
     * file info
     */
    private FileDownloadWriter fileInfo;

    /**
     * Log message flag
     */
    public static final String TAG = "BAResponseFIF";

    private static final String ferror = "ferror";         // error flag
    private static final String fguid = "fguid";           // File identification
    private static final String fname = "fname";           // name
    private static final String fmd5 = "fmd5";             // file MD5
    private static final String fsize = "fsize";           // file size

    public BAResponseFIF(BAResponse response) {
        super(response);
    }

    @Override
    protected void transResponse(BAResponse response) {
        // fileInfo stays null on failure. ferror is a separate per-file flag, stored as the
        // status.
        if (!isCorrect()) {
            return;
        }
        /* Parse and save the information in the response packet */
        fileInfo = new FileDownloadWriter();
        fileInfo.setStatus(response.getPropToInt(ferror));     // error flag
        // Fields are reused: the GUID goes into the file name, the MD5 into the url and the name
        // into the remark. Readers must follow this mapping.
        fileInfo.setFileName(response.getProp(fguid));         // File identification
        fileInfo.setUrl(response.getProp(fmd5));               // file MD5
        fileInfo.setRemark(response.getProp(fname));           // name
        // fsize is read as a long, so sizes beyond the int range are kept.
        fileInfo.setTotalSize(response.getPropToLong(fsize)); // file size
    }

    /**
     * Get file information
     *
     * @return file info
     */
    public FileDownloadWriter getFileInfo() {
        return fileInfo;
    }
}
