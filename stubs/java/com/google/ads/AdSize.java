/*
 * Stand-in for an ad network SDK that no registry serves: the members the adapter calls, answering
 * at once on the main thread, with an ad for any non-empty id and a failure for an empty one.
 */
package com.google.ads;

public final class AdSize {
	public static final AdSize BANNER = new AdSize();
}
