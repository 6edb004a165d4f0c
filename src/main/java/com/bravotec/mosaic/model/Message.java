/*
 * Carries a single MessageType, set by the constructor and publicly mutable.
 */
package com.bravotec.mosaic.model;

public class Message {
    public MessageType type;

    public Message(MessageType type) {
        this.type = type;
    }
}
