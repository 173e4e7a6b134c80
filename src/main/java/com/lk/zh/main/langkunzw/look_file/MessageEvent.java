/*
 * Immutable event pairing an action string with a payload; both are fixed in the constructor and
 * can only be read afterwards.
 */
package com.lk.zh.main.langkunzw.look_file;

/**
 * EventBus 消息：action 区分来源，t 为携带的数据
 */
public class MessageEvent<T> {

    private String action;
    private T t;

    public MessageEvent(String action, T t) {
        this.action = action;
        this.t = t;
    }

    public String getAction() {
        return action;
    }

    public T getT() {
        return t;
    }
}
