package com.apptimize;

/**
 * A convenience class for wrapping arbitrary objects for use as map keys.
 * A ValueKey instance compares for equality based on the wrapped value
 * rather than by reference.
 */
public class ValueKey  {
    private Object value;

    ValueKey(Object value) {
        this.value = value;
    }

    /**
     * Returns the value wrapped by this {@link ValueKey}
     *
     * @return the value
     */
    public Object getValue() {
        return value;
    }

    /**
     * Returns true if the value wrapped by the given {@link ValueKey} is equal to the value of this one
     *
     * @param o ValueKey to compare to
     * @return true if the wrapped values are the same
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof ValueKey && value.equals(((ValueKey) o).value);
    }

    /**
     * Returns the hash code of the value wrapped by this {@link ValueKey}
     *
     * @return the hash code
     */
    @Override
    public int hashCode() {
        return value.hashCode();
    }
}
