/*
 * Writes the entry count, then each int key with its value object; readObject reads the count and
 * puts that many pairs back in the same order.
 */
package com.netease.ypw.android.common;

import android.util.SparseArray;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A SparseArray that survives Java serialization: its keys and values are written one by one.
 */
public class SerializableSparseArray<E> extends SparseArray<E> implements Serializable {
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeInt(size());
        for (int i = 0; i < size(); i++) {
            out.writeInt(keyAt(i));
            out.writeObject(valueAt(i));
        }
    }

    @SuppressWarnings("unchecked")
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        for (int i = in.readInt(); i > 0; i--) {
            // put works here because SparseArray is not Serializable, so its no-argument
            // constructor has already set up empty storage.
            put(in.readInt(), (E) in.readObject());
        }
    }
}
