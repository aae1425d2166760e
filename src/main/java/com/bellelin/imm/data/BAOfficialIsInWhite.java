package com.bellelin.imm.data;

/**
 * The web server's reply whether this user is on an official account's white list (Gson bean).
 */
public class BAOfficialIsInWhite {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String is_white;

        public String getIs_white() {
            return is_white;
        }
    }
}
