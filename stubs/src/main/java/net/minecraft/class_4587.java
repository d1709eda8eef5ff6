/* Stand-in for Minecraft's matrix stack (class_4587): the 2D translate and scale that drawing uses. */
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

public class class_4587 {

    /** Scale x, scale y, translate x, translate y. */
    private float[] top = {1, 1, 0, 0};
    private final Deque<float[]> saved = new ArrayDeque<>();

    public void method_22903() {
        saved.push(top.clone());
    }

    public void method_22909() {
        top = saved.pop();
    }

    public void method_46416(float x, float y, float z) {
        top[2] += x * top[0];
        top[3] += y * top[1];
    }

    public void method_22905(float x, float y, float z) {
        top[0] *= x;
        top[1] *= y;
    }

    /** The window position of a point drawn at (x, y). */
    public int[] apply(float x, float y) {
        return new int[]{Math.round(top[2] + x * top[0]), Math.round(top[3] + y * top[1])};
    }
}
