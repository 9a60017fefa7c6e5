// Stand-in for Minecraft's SimpleOption (class_7172), not the real game: one option value.
package net.minecraft;

public class class_7172<T> {
    private T value;

    public class_7172(T value) {
        this.value = value;
    }

    /** getValue */
    public T method_41753() {
        return value;
    }

    /** setValue */
    public void method_41748(T value) {
        this.value = value;
    }
}
