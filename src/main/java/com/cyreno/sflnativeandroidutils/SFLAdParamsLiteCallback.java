/*
 * Declares one no-argument hook that the game implements to hear that ad parameters are ready.
 */
package com.cyreno.sflnativeandroidutils;

/**
 * The game's callback for when the ad parameters become available.
 */
public interface SFLAdParamsLiteCallback
{
	void OnAdParamsReady();
}
