/*
 * Fixed-size ring buffer: add overwrites the oldest slot once full, getLast returns the newest and
 * getFirst the oldest. Example, size 3, add A, B, C, D: slots D, B, C, index 0, getLast D,
 * getFirst B.
 */
package com.torromex.utils;

public class CircleArray<T> {

    private Object[] array;
    private int index = -1;

    public CircleArray(int size) {
        array = new Object[size];

    }

    public void clear() {
        for (int i = 0; i < array.length; i++) {
            array[i] = null;
        }
        index = -1;
    }

    public void add(T object) {
        index++;
        if (index == array.length) {
            index = 0;
        }
        array[index] = object;
    }

    public T getLast() {
        //noinspection unchecked
        return (T) array[index];
    }

    public T getFirst() {
        int i = index + 1;
        if (i < array.length && array[i] != null) {
            //noinspection unchecked
            return (T) array[i];
        } else {
            //noinspection unchecked
            return (T) array[0];
        }
    }
}
