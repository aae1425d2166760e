/*
 * Gson fills these fields by reflection, matching each JSON key to the field of the same name, so
 * the snake_case field names must stay as written. Departments nest: each DeptBean holds its users
 * and a list of child DeptBeans, to any depth. Keys missing from the JSON leave their fields null
 * or 0.
 */
package com.bellelin.basdk.cmd.response;

import java.util.List;

/**
 * The web server's organisation tree ({@code /imapp/depts}), read by Gson: the sync id and the
 * departments, each with its users and sub-departments.
 */
public class BAResponseNTE_GAO_BEAN {
    private String sync_id;
    private List<DeptBean> data;

    public String getSync_id() {
        return sync_id;
    }

    public List<DeptBean> getData() {
        return data;
    }

    public static class DeptBean {
        private String dept_id;
        private String name;
        private int order_id;
        private List<UsersBean> users;
        /**
         * Walking the whole tree means recursing through this list; it stays null when the JSON
         * has no sub_dept key.
         */
        private List<DeptBean> sub_dept;

        public String getDept_id() {
            return dept_id;
        }

        public String getName() {
            return name;
        }

        public int getOrder_id() {
            return order_id;
        }

        public List<UsersBean> getUsers() {
            return users;
        }

        public List<DeptBean> getSub_dept() {
            return sub_dept;
        }

        public static class UsersBean {
            private String userid;
            private String name;
            private int order_id;

            public String getUserid() {
                return userid;
            }

            public String getName() {
                return name;
            }

            public int getOrder_id() {
                return order_id;
            }
        }
    }
}
