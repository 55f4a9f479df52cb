package com.valdedex.engage.mraid;

/**
 * MRAID placement types: an inline ad sits in the publisher's layout (banner), an interstitial
 * covers the screen in its own activity.
 */
public enum R1MraidPlacementType {
    INLINE("inline"),
    INTERSTITIAL("interstitial");

    private final String placementType;

    R1MraidPlacementType(String placementType) {
        this.placementType = placementType;
    }

    /**
     * The name MRAID's getPlacementType() answers.
     */
    public String getPlacementType() {
        return placementType;
    }
}
