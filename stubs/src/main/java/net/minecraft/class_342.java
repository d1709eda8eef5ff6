/*
 * Stand-in for Minecraft's text field (class_342): focus, text within its length limit and filter,
 * typed characters and Backspace at the end of the text. Rendering records "[text]", with "_"
 * while focused.
 */
package net.minecraft;

import java.util.function.Predicate;

public class class_342 {

    private final class_327 font;
    private String text = "";
    private int maxLength = 32;
    private Predicate<String> filter = s -> true;
    private boolean focused;
    private boolean editable = true;
    private int x;
    private int y;

    public class_342(class_327 font, int x, int y, int width, int height, class_2561 message) {
        this.font = font;
        this.x = x;
        this.y = y;
    }

    public void method_1880(int max) {
        maxLength = max;
        if (text.length() > max) text = text.substring(0, max);
    }

    public void method_1858(boolean drawsBackground) {
    }

    public void method_1890(Predicate<String> predicate) {
        filter = predicate;
    }

    public void method_47404(class_2561 placeholder) {
    }

    public boolean method_25370() {
        return focused;
    }

    public void method_25365(boolean focused) {
        this.focused = focused;
    }

    /** Sets the text, cut to the length limit, unless the filter refuses it. */
    public void method_1852(String value) {
        if (filter.test(value)) text = value.length() > maxLength ? value.substring(0, maxLength) : value;
    }

    public String method_1882() {
        return text;
    }

    public void method_46421(int x) {
        this.x = x;
    }

    public void method_46419(int y) {
        this.y = y;
    }

    public void method_25358(int width) {
    }

    public void method_53533(int height) {
    }

    public void method_1888(boolean editable) {
        this.editable = editable;
    }

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_51433(font, "[" + text + (focused ? "_" : "") + "]", x, y, -1, false);
    }

    public boolean method_25402(double mouseX, double mouseY, int button) {
        return true;
    }

    /** Backspace (259) deletes the last character of an editable field. */
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (!editable || !focused || keyCode != 259 || text.isEmpty()) return false;
        method_1852(text.substring(0, text.length() - 1));
        return true;
    }

    /** Appends a typed character when the result stays within the limit and the filter. */
    public boolean method_25400(char chr, int modifiers) {
        if (!editable || !focused) return false;
        String next = text + chr;
        if (next.length() <= maxLength && filter.test(next)) text = next;
        return true;
    }
}
