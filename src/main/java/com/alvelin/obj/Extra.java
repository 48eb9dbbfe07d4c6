package com.alvelin.obj;

/**
 * The layout's settings from its configuration: seconds between rotations and the ad background.
 */
public class Extra {
	public int cycleTime = 30;
	public int bgRed;
	public int bgGreen;
	public int bgBlue;
}
