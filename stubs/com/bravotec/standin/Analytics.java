package com.bravotec.standin;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the analytics service (event tracking), which can't be had here. It keeps every
 * event it is given, in order, instead of sending it.
 */
public class Analytics {

    public static class Event {
        public final String category;
        public final String action;
        public final String label;
        public final Long value;

        public Event(String category, String action, String label, Long value) {
            this.category = category;
            this.action = action;
            this.label = label;
            this.value = value;
        }
    }

    private static final List<Event> events = new ArrayList<Event>();

    public static synchronized void send(String category, String action, String label, Long value) {
        events.add(new Event(category, action, label, value));
    }

    public static synchronized List<Event> getEvents() {
        return new ArrayList<Event>(events);
    }
}
