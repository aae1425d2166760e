package com.bellelin.basdk.util;

import java.util.ArrayList;

/**
 * A stack of the nodes open while a tree is read; peek on an empty stack gives null.
 */
public class NodeStack<T> {
    private final ArrayList<T> items = new ArrayList<T>();

    public void push(T item) {
        items.add(item);
    }

    public T pop() {
        return items.isEmpty() ? null : items.remove(items.size() - 1);
    }

    public T peek() {
        return items.isEmpty() ? null : items.get(items.size() - 1);
    }

    public void clear() {
        items.clear();
    }
}
