/*
 * Two-value choice, ALWAYS or NEVER, that Settings stores as fullHD.
 */
package de.dorbevik.gamestv.entities;

public enum EmunFullHD {
    ALWAYS,
    NEVER
}
