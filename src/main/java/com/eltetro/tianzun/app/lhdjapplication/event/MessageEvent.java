package com.eltetro.tianzun.app.lhdjapplication.event;

/**
 * EventBus message. The text tells subscribers what happened: "rd" (open the news tab), "chat"
 * (a new friend request was stored) or "" (a post was sent).
 */
public class MessageEvent {
    private String message;

    public MessageEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
