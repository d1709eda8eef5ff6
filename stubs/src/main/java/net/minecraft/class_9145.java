/* Stand-in for Minecraft's value-first packet encoder (class_9145). */
package net.minecraft;

@FunctionalInterface
public interface class_9145<B, V> {
    void encode(V value, B buf);
}
