/*
 * Builds command 768 with no positional values or properties; its only content is the request's
 * content, set through setContent.
 */
package com.bellelin.basdk.cmd.request;

import com.bellelin.basdk.cmd.model.StatusQueryRequest;

public class UploadContent extends BaseCommand {

    public UploadContent(StatusQueryRequest params) {
        super(params);
    }

    @Override
    public void populate(Object params) {
        StatusQueryRequest cmd = (StatusQueryRequest) params;

        setCmdCode((short) 768);

        setContent(cmd.getContent());
    }
}
