/*
 * Start and stop hooks that bracket a screen's page-view analytics.
 */
package de.dorbevik.gamestv.fragments;

public interface FragmentAnalyticInterface {
    void startAnalytic();
    void stopAnalytic();
}
