/*
 * Stand-in for Minecraft's draw context (class_332): it draws nothing, but records each text with
 * its window position, and reports a texture that the resources lack.
 */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_332 {

    private final class_4587 matrices = new class_4587();
    /** What this frame drew, one line each: "(x, y) text". */
    public final List<String> drawn = new ArrayList<>();

    public class_4587 method_51448() {
        return matrices;
    }

    public int method_51433(class_327 font, String text, int x, int y, int color, boolean shadow) {
        int[] at = matrices.apply(x, y);
        drawn.add("(" + at[0] + ", " + at[1] + ") " + text);
        return x + font.method_1727(text);
    }

    public int method_51439(class_327 font, class_2561 text, int x, int y, int color, boolean shadow) {
        return method_51433(font, text.getString(), x, y, color, shadow);
    }

    public int method_27535(class_327 font, class_2561 text, int x, int y, int color) {
        return method_51439(font, text, x, y, color, true);
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
    }

    public void method_25290(class_2960 texture, int x, int y, float u, float v, int width, int height,
                             int textureWidth, int textureHeight) {
        String path = "assets/" + texture.namespace() + "/" + texture.path();
        if (class_332.class.getClassLoader().getResource(path) == null) {
            drawn.add("missing texture " + texture);
        }
    }

    public void method_51422(float red, float green, float blue, float alpha) {
    }
}
