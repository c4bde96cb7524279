package vclick.drawable;

import android.util.Property;

/**
 * Subclass of {@link Property} that takes a {@link Integer} instance as the data type
 * being animated. The abstract subclass calls the typed setter method.
 */
public abstract class IntProperty extends Property<Object, Integer> {

    /**
     * The value type is fixed to Integer, so animators box and unbox through this class.
     */
    public IntProperty(String name) {
        super(Integer.class, name);
    }

    /**
     * A type-specific variant of {@link #set(Object, Integer)} for fields of type
     * <code>int</code>.
     */
    public abstract void setIntValue(Object object, int value);

    /**
     * This is final so every generic set goes through setIntValue. A null value throws
     * NullPointerException on unboxing.
     */
    @Override
    final public void set(Object object, Integer value) {
        setIntValue(object, value);
    }
}
