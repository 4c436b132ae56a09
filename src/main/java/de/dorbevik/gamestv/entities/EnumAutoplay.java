/*
 * Three-value choice stored in Settings, which defaults it to ALWAYS.
 */
package de.dorbevik.gamestv.entities;

public enum EnumAutoplay {
    ALWAYS,
    NEVER,
    IN_CHANNEL
}
