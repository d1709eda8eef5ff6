/*
 * Stand-in for Minecraft's text (class_2561): literal, translated and empty texts. Translations
 * come from LANG, which the host fills from the loaded mods' en_us lang files; a missing key reads
 * as the key itself, as in the game.
 */
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public interface class_2561 {

    /** The loaded language: translation key to text with %s placeholders. */
    Map<String, String> LANG = new ConcurrentHashMap<>();

    String getString();

    static class_5250 method_43470(String literal) {
        return new class_5250(literal, null);
    }

    static class_5250 method_43471(String key) {
        return new class_5250(null, key);
    }

    static class_5250 method_43469(String key, Object... args) {
        return new class_5250(null, key, args);
    }

    static class_5250 method_43473() {
        return new class_5250("", null);
    }
}
