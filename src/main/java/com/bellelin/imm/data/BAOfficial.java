package com.bellelin.imm.data;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.List;

/**
 * The web server's list of official accounts (Gson bean).
 */
public class BAOfficial {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /** The accounts of a reply, or null when the reply is no such JSON or holds no list. */
    public static List<DataBean> dataOf(String json) {
        try {
            BAOfficial official = new Gson().fromJson(json, BAOfficial.class);
            return official == null ? null : official.getData();
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static class DataBean {
        private String account_id;
        private String account_name;
        private String account_icon;
        private String account_intro;
        private String dept_name;
        private String is_follow;

        public String getAccount_id() {
            return account_id;
        }

        public String getAccount_name() {
            return account_name;
        }

        public String getAccount_icon() {
            return account_icon;
        }

        public String getAccount_intro() {
            return account_intro;
        }

        public String getDept_name() {
            return dept_name;
        }

        public String getIs_follow() {
            return is_follow;
        }
    }
}
