/* Stand-in for Minecraft's mutable text (class_5250): a literal or a translation with arguments. */
package net.minecraft;

import java.util.IllegalFormatException;

public class class_5250 implements class_2561 {

    private final String literal;
    private final String key;
    private final Object[] args;

    class_5250(String literal, String key, Object... args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    /** Colours the text; colours are not shown here. */
    public class_5250 method_27692(class_124 formatting) {
        return this;
    }

    @Override
    public String getString() {
        if (literal != null) return literal;
        String template = LANG.getOrDefault(key, key);
        Object[] shown = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            shown[i] = args[i] instanceof class_2561 t ? t.getString() : args[i];
        }
        try {
            return String.format(template, shown);
        } catch (IllegalFormatException e) {
            return template;
        }
    }
}
