/*
 * Holds two values as one immutable pair, read through first and second.
 */
package core;

public final class KeyedJson {
    public final Object first;
    public final Object second;

    public KeyedJson(Object first, Object second) {
        this.first = first;
        this.second = second;
    }
}
