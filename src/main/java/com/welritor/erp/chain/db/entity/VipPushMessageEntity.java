/*
 * Holds a push message between two parties, identified by sender and receiver GUID strings, along
 * with its content, id, send value and update value. Instances come from the no-argument
 * constructor plus setters, or from the nested Builder. The Builder's chained calls collect
 * values, and build copies all six into a new entity.
 */
package com.welritor.erp.chain.db.entity;

public class VipPushMessageEntity {
    private String fromWhoGuid;//发
    private Long id;
    private String messageContent;//推送消息内容
    private Long sendTime;
    private String toWhoGuid;//收
    private Long updated;

    public String getFromWhoGuid() {
        return fromWhoGuid;
    }

    public Long getId() {
        return id;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public Long getSendTime() {
        return sendTime;
    }

    public String getToWhoGuid() {
        return toWhoGuid;
    }

    public Long getUpdated() {
        return updated;
    }

    public void setFromWhoGuid(String fromWhoGuid) {
        this.fromWhoGuid = fromWhoGuid;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }

    public void setSendTime(Long sendTime) {
        this.sendTime = sendTime;
    }

    public void setToWhoGuid(String toWhoGuid) {
        this.toWhoGuid = toWhoGuid;
    }

    public void setUpdated(Long updated) {
        this.updated = updated;
    }

    /**
     * Collects values for one entity; each setter returns the same builder so calls chain. Fields
     * never set stay null in the result. The long-taking setters box their argument, so id,
     * sendTime and updated are null only when their setter was not called.
     */
    public static class Builder {
        private String fromWhoGuid;
        private Long id;
        private String messageContent;
        private Long sendTime;
        private String toWhoGuid;
        private Long updated;

        /**
         * Creates a new entity on every call from the builder's current values, so one builder can
         * produce several separate entities. Later builder changes leave entities already built
         * untouched.
         */
        public VipPushMessageEntity build() {
            final VipPushMessageEntity vipPushMessageEntity = new VipPushMessageEntity();

            vipPushMessageEntity.setId(id);
            vipPushMessageEntity.setSendTime(sendTime);
            vipPushMessageEntity.setFromWhoGuid(fromWhoGuid);
            vipPushMessageEntity.setToWhoGuid(toWhoGuid);
            vipPushMessageEntity.setMessageContent(messageContent);
            vipPushMessageEntity.setUpdated(updated);

            return vipPushMessageEntity;
        }

        public Builder buildFromWhoGuid(String fromWhoGuid) {
            this.fromWhoGuid = fromWhoGuid;
            return this;
        }

        public Builder buildId(long id) {
            this.id = id;
            return this;
        }

        public Builder buildSendTime(long sendTime) {
            this.sendTime = sendTime;
            return this;
        }

        public Builder buildToWhoGuid(String toWhoGuid) {
            this.toWhoGuid = toWhoGuid;
            return this;
        }

        public Builder buildUpdated(long updated) {
            this.updated = updated;
            return this;
        }

        public Builder buildmessageContent(String messageContent) {
            this.messageContent = messageContent;
            return this;
        }
    }
}
