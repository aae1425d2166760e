/*
 * Gson fills data, then list, then one ListBean for each file. With no annotations, each field
 * name must match its JSON key, so renaming a field stops it from being filled. A missing key
 * leaves null, so callers check each level for null.
 */
package com.bellelin.imm.data;

import java.util.List;

/**
 * The web server's reply listing a group's shared files (Gson bean).
 */
public class BAGroupResource {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {
            private String file_id;
            private String file_name;
            /**
             * Size and create time are kept as the strings the server sent, so callers parse them
             * as needed.
             */
            private String file_size;
            private String url_address;
            private String create_time;
            private String create_user_id;
            private String create_user_name;

            public String getFile_id() {
                return file_id;
            }

            public String getFile_name() {
                return file_name;
            }

            public String getFile_size() {
                return file_size;
            }

            public String getUrl_address() {
                return url_address;
            }

            public String getCreate_time() {
                return create_time;
            }

            public String getCreate_user_id() {
                return create_user_id;
            }

            public String getCreate_user_name() {
                return create_user_name;
            }
        }
    }
}
