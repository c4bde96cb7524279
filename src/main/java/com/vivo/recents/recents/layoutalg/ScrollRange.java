/*
 * Holds the minimum and maximum scroll values that ITaskStackLayoutAlgorithm.update returns.
 */
package com.vivo.recents.recents.layoutalg;

public class ScrollRange {

    public int min;
    public int max;

    @Override
    public String toString() {
        return "ScrollRange{" +
                "min=" + min +
                ", max=" + max +
                '}';
    }
}
