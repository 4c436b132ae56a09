/*
 * Package-private contract for a splash screen exposing a single start step.
 */
package com.bratetra.bratetra.activities;

interface RightSplash {
    void doStart();
}
