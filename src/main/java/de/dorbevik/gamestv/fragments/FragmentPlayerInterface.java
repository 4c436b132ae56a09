/*
 * Playback controls a player fragment offers for its video list.
 */
package de.dorbevik.gamestv.fragments;

public interface FragmentPlayerInterface {

	public void runFirstVideoInList();

	public void setCurrentVideoInPlayList();

	public void startVideo();

	public void stopVideo();
}
