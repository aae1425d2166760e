package com.bellelin.imm.data;

/**
 * The web server's reply to sharing an article ("1" is success; Gson bean).
 */
public class BAOfficialArticleShare {
    private String status;

    public String getStatus() {
        return status;
    }
}
