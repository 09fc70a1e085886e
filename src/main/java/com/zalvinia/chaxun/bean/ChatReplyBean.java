/*
 * Holds the single reply of /chat/send. ChatDetailActivity copies each reply field into a message
 * row under the same name and treats a missing reply as success with nothing to add.
 */
package com.zalvinia.chaxun.bean;

import org.senydevpkg.net.resp.IResponse;

/**
 * 聊天接口的回复 /chat/send
 */
public class ChatReplyBean implements IResponse {

    private ReplyBean reply;

    public ReplyBean getReply() {
        return reply;
    }

    public static class ReplyBean {
        // text 或 article
        private String type;
        private String content;
        private String title;
        private String description;
        private String pic_url;
        /**
         * For article replies, kind "1" makes ChatDetailActivity open a chat with target as the
         * app id; any other kind opens target as a web page.
         */
        private String target;
        private String kind;

        public String getType() {
            return type;
        }

        public String getContent() {
            return content;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getPic_url() {
            return pic_url;
        }

        public String getTarget() {
            return target;
        }

        public String getKind() {
            return kind;
        }
    }
}
