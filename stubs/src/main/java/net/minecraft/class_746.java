/* Stand-in for Minecraft's client player (class_746): its connection to the server. */
package net.minecraft;

public class class_746 {

    public final class_634 field_3944;

    public class_746(class_634 connection) {
        this.field_3944 = connection;
    }
}
