/*
 * Integer IDs for banner and poster sizes, with lookups that turn an ID into its pixel width and
 * height and a chooser that picks a banner for the device's shortest screen side. The IDs are not
 * consecutive, so they serve as switch keys and not as array indices.
 */
package com.jallatix.android;

public final class JallaTixAdSize
{
	public static final int Size_No_Banner = 25;
    public static final int Size_480X40 = 1;
    public static final int Size_320X270 = 2;
    public static final int Size_320X48 = 3;
    public static final int Size_748X110 = 4;
    public static final int Size_480X64 = 7;
    public static final int Size_540X80 = 8;
    public static final int Size_480X72 = 9;
    public static final int Size_48X48 = 15;
    public static final int Poster_480X800 = 20;
    public static final int Poster_480X480 = 21;
    public static final int Poster_320X320 = 22;
    
    /**
     * Poster_480X800 and Poster_480X480 map to themselves; every other value, banner IDs included,
     * maps to Poster_320X320.
     */
    static final int getPosterSize(final int posterType) {
    	int realSize;
    	switch(posterType) {
    	case Poster_480X800:
    		realSize = Poster_480X800;
    		break;
    	case Poster_480X480:
    		realSize = Poster_480X480;
    		break;
    	case Poster_320X320:
    	default:
    		realSize = Poster_320X320;
    		break;
    	}
		return realSize;
    }
    
    static final int getWidthForSize(final int sizeID)
    {
    	int width;
    	switch(sizeID) {
    	case Size_480X40:
    		width = 480;
    		break;
    	case Size_320X270:
    		width = 320;
    		break;
    	case Size_320X48:
    		width = 320;
    		break;
    	case Size_748X110:
    		width = 748;
    		break;
    	case Size_480X72:
    		width = 480;
    		break;
    	case Size_480X64:
    		width = 480;
    		break;
    	case Size_540X80:
    		width = 540;
    		break;
    	case Size_48X48:
    		width = 48;
    		break;
    	case Poster_480X800:
    		width = 480;
    		break;
    	case Poster_480X480:
    		width = 480;
    		break;
    	case Poster_320X320:
    		width = 320;
    		break;
    	// No-banner reports 1 rather than 0, keeping it apart from unknown IDs, which get 0.
    	case Size_No_Banner:
    		width = 1;
    		break;
    	default:
    		width = 0;
    		break;
    	}
    	return width;
    }

    /**
     * Takes the same IDs as getWidthForSize, with 1 for Size_No_Banner and 0 for any unknown ID.
     */
    static final int getHeightForSize(final int sizeID)
    {
    	int height;
        switch(sizeID) {
        case Size_480X40:
        	height = 40;
        	break;
        case Size_320X270:
        	height = 270;
        	break;
        case Size_320X48:
        	height = 48;
        	break;
        case Size_748X110:
        	height = 110;
        	break;
        case Size_480X64:
        	height = 64;
        	break;
        case Size_540X80:
        	height = 80;
        	break;
        case Size_480X72:
        	height = 72;
        	break;
        case Size_48X48:
        	height = 48;
        	break;
        case Poster_480X800:
        	height = 800;
        	break;
        case Poster_480X480:
        	height = 480;
        	break;
        case Poster_320X320:
        	height = 320;
        	break;
        case Size_No_Banner:
        	height = 1;
        	break;
        default:
        	height = 0;
        	break;
        }
        return height;
    }
    
    // picks the banner whose width fits the screen with the least space left over
    static int getBestSizeForScreen() {
    	// Only 320, 480, 540 and 748 wide banners are candidates; a wider one replaces the pick
    	// only if it still fits, with a difference not below zero, and leaves less spare width.
    	int screenSize = DeviceInfo.screenMinSide;
    	int bestSize = Size_320X48;
    	int sizeDiff = screenSize - 320;
    	int smallest = sizeDiff;
    	// For a 600-pixel side the differences are 280, 120 and 60 and 748 does not fit, so the
    	// result is Size_540X80; a side under 320 keeps Size_320X48 because no wider banner fits.
    	sizeDiff = screenSize - 480;
    	if(sizeDiff >= 0) {
    		if(smallest > sizeDiff) {
    			bestSize = Size_480X72;
    			smallest = sizeDiff;
    		}
    	}
    	sizeDiff = screenSize - 540;
    	if(sizeDiff >= 0) {
    		if(smallest > sizeDiff) {
    			bestSize = Size_540X80;
    			smallest = sizeDiff;
    		}
    	}
    	sizeDiff = screenSize - 748;
    	if(sizeDiff >= 0) {
    		if(smallest > sizeDiff) {
    			// smallest is not updated here since no candidate follows.
    			bestSize = Size_748X110;
    		}
    	}
    	return bestSize;
    }
}
