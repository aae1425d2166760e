/*
 * Gson fills this tree from the reply: data holds block_list, each block holds article_list. Field
 * names are the JSON keys, so renaming one leaves it null. Any missing level comes back null, not
 * empty, so every getter on the path needs a null check.
 */
package com.bellelin.imm.data;

import java.util.List;

/**
 * An official account's published blocks, each with its articles (Gson bean).
 */
public class BAOfficialArticleHistory {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<BlockListBean> block_list;

        public List<BlockListBean> getBlock_list() {
            return block_list;
        }

        /**
         * One published block: its id, its publish time and the articles it holds.
         */
        public static class BlockListBean {
            private String block_id;
            private String publish_time;
            private List<ArticleListBean> article_list;

            public String getBlock_id() {
                return block_id;
            }

            public String getPublish_time() {
                return publish_time;
            }

            public List<ArticleListBean> getArticle_list() {
                return article_list;
            }

            /**
             * This article class is nested here and separate from
             * BAOfficialArticleMsg.ArticleListBean. It has no content or link fields, but it does
             * carry block_id and publish_time for the article itself.
             */
            public static class ArticleListBean {
                private String article_id;
                private String article_title;
                private String article_cover;
                private String article_intro;
                /**
                 * Each article holds these two values as well as its block, so an article still
                 * has them once taken out of its block.
                 */
                private String block_id;
                private String publish_time;

                public String getArticle_id() {
                    return article_id;
                }

                public String getArticle_title() {
                    return article_title;
                }

                /**
                 * The setters let code change an article after parsing. None of them sends
                 * anything to the server.
                 */
                public void setArticle_title(String article_title) {
                    this.article_title = article_title;
                }

                public String getArticle_cover() {
                    return article_cover;
                }

                public void setArticle_cover(String article_cover) {
                    this.article_cover = article_cover;
                }

                public String getArticle_intro() {
                    return article_intro;
                }

                public void setArticle_intro(String article_intro) {
                    this.article_intro = article_intro;
                }

                public String getBlock_id() {
                    return block_id;
                }

                public void setBlock_id(String block_id) {
                    this.block_id = block_id;
                }

                public String getPublish_time() {
                    return publish_time;
                }

                public void setPublish_time(String publish_time) {
                    this.publish_time = publish_time;
                }
            }
        }
    }
}
