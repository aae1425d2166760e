/*
 * Reads one group notice from a response: six positional parameters give creator, group, start
 * date, end date, flag and notice ID, and the Notice property gives the text. The notice stays
 * null on an error result.
 */
package com.bellelin.basdk.cmd.response;

import com.bellelin.basdk.data.GroupNotice;

public class BAResponseGGN extends ABSResponse {

    private GroupNotice notice;

    private static final String Notice = "Notice";

    /** Log message flag */
    public static final String TAG = "BAResponseGGN";

    public BAResponseGGN(BAResponse response) {
        super(response);
    }

    @Override
    protected void transResponse(BAResponse response) {
        if (!isCorrect()) {
            return;
        }
        notice = new GroupNotice();
        notice.setCreatorID(response.getParam(0));               // creator
        notice.setGroupID(response.getParam(1));               // SID
        notice.setStartDate(response.getParam(2));               //Start Time
        notice.setEndDate(response.getParam(3));               //End Time
        // The flag is stored as raw text, with no conversion to a number.
        notice.setFlag(response.getParam(4));
        notice.setNoticeID(response.getParam(5));               //notice id
        notice.setContent(response.getProp(Notice));     //notice content
    }

    /**
     * Returns group broadcast information
     */
    public GroupNotice getNotice() {
        return notice;
    }
}
