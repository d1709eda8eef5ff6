/* Stand-in for Minecraft's chat formatting (class_124): the four colours the mod uses. */
package net.minecraft;

public enum class_124 {
    /** Yellow. */
    field_1054,
    /** Red. */
    field_1061,
    /** Green. */
    field_1060,
    /** Dark grey. */
    field_1063
}
