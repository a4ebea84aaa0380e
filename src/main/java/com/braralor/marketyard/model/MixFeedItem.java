/*
 * Wraps one feed row for the adapter. The view type picks the layout, index points back into the
 * source list, and data holds the row's object untyped.
 */
package com.braralor.marketyard.model;

/**
 * One row of the mixed home feed: its view type (1 question, 2 video, 3-6 the post kinds), the
 * index of its data in the list it came from, and the data itself (a TopicModel or a Product).
 */
public class MixFeedItem {
    private int viewType;
    private int index;
    /**
     * Because data is typed as Object, nothing checks that it matches viewType; a wrong cast by
     * the reader fails only when it runs.
     */
    private Object data;

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    /**
     * The view type, as the feed adapter reads it.
     */
    public int getType() {
        return viewType;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
