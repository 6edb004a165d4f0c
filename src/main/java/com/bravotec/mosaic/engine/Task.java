package com.bravotec.mosaic.engine;

import java.util.HashMap;
import java.util.HashSet;

/*
 Tasks are divided into named items.
  - a task declares its items, each with a relative time load.
  - progress is reported per item and combined into an overall progress for the listeners.
  - the work itself is done in the abstract run() method.
 */
public abstract class Task {

    /**
     * Receives the combined progress of all items, as a weighted value that reaches 1 once every
     * item reports 1.
     */
    static public interface Listener {
        void notifyProgress(float progress);
    }

    protected boolean canceled = false;

    protected HashMap<String, Item> taskItems = new HashMap<String, Item>();

    protected static class Item {
        public float timeLoad; // estimated computing time. only relative to other items
        public float progress;

        public Item(float timeLoad) {
            this.timeLoad = timeLoad;
        }
    }

    protected HashSet<Listener> listeners = new HashSet<Listener>();


    public Task() {

    }

    public void declareTaskItem(String name, float timeLoad) {
        // Declaring the same name again replaces the item and resets its progress to 0.
        taskItems.put(name, new Item(timeLoad));
    }

    public void reportProgress(String name, float progress) {
        // Names never declared are ignored, but listeners are still notified and cancellation is
        // still checked.
        Item item = taskItems.get(name);
        if (item != null) {
            item.progress = progress;
        }
        progress = getOverallProgress();
        for (Listener listener : listeners) {
            listener.notifyProgress(progress);
        }
        // Cancellation takes effect only here, by throwing out of the running work after listeners
        // have heard the latest progress.
        if (this.canceled) {
            throw new TaskCanceledException();
        }
    }

    public boolean reportProgressAndContinue(String name, float progress) {
        reportProgress(name, progress);
        // If the task is canceled, reportProgress has already thrown, so this returns false
        // whenever it returns.
        return isCanceled();
    }

    public void cancel() {
        this.canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public float getOverallProgress() {
        float sumTimeLoad = 0; //sum of the items' time loads
        float sumProgress = 0; //sum of (progress * time Load)
        for (Item item : taskItems.values()) {
            sumTimeLoad += item.timeLoad;
            sumProgress += item.timeLoad * item.progress;
        }
        // With no items, or all weights 0, this is 0 / 0 and gives NaN. Example: weights 1 and 3
        // with progress 1 and 0 give 0.25.
        return sumProgress / sumTimeLoad;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }


    public abstract void run();
}
