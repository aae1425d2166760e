/*
 * One block as Gson maps it from JSON: the account's fields sit next to the block id and the
 * article list, with no nesting. Field names are the JSON keys and must not be renamed. Keys that
 * are missing stay null.
 */
package com.bellelin.imm.data;

import java.util.List;

/**
 * One published block of an official account: the account and its articles (Gson bean).
 */
public class BAOfficialArticleMsg {
    private String account_id;
    private String account_name;
    private String account_icon;
    private String account_intro;
    private String dept_name;
    private String block_id;
    /**
     * Holds the nested ArticleListBean below, not the one in BAOfficialArticleHistory. Null when
     * the JSON has no article_list.
     */
    private List<ArticleListBean> article_list;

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

    public String getBlock_id() {
        return block_id;
    }

    public List<ArticleListBean> getArticle_list() {
        return article_list;
    }

    /**
     * Unlike the history listing, each article here carries its full content and a link, and no
     * block id or time.
     */
    public static class ArticleListBean {
        private String article_id;
        private String article_title;
        private String article_cover;
        private String article_intro;
        private String article_content;
        /**
         * Null when the key is absent, so check it before use.
         */
        private String original_link;

        public String getArticle_id() {
            return article_id;
        }

        public String getArticle_title() {
            return article_title;
        }

        public String getArticle_cover() {
            return article_cover;
        }

        public String getArticle_intro() {
            return article_intro;
        }

        public String getArticle_content() {
            return article_content;
        }

        public String getOriginal_link() {
            return original_link;
        }
    }
}
