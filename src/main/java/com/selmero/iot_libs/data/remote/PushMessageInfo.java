/*
 * Holds a push message's type and id; the id can be set at construction, and toString prints the
 * id but not msgType.
 */
package com.selmero.iot_libs.data.remote;

/**
 * 推送消息实体类
 * */
public class PushMessageInfo {
    public int msgType;
    public String msgId;

    public PushMessageInfo(){}

    public PushMessageInfo(String msgId){
        this.msgId = msgId;
    }

    @Override
    public String toString() {
        return "PushMessageInfo{" +
                "\nmsgId='" + msgId + '\'' +
                "\n}";
    }
}
