/*
 * Three-value choice stored in Settings; WIFI_ONLY is the default on tablets.
 */
package de.dorbevik.gamestv.entities;

public enum EmunHD {
    ALWAYS,
    NEVER,
    WIFI_ONLY
}
