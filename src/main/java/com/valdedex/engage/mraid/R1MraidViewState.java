package com.valdedex.engage.mraid;

/**
 * MRAID view states: loading until the page is ready, default in its place, expanded to full
 * screen, resized in place, hidden after it was closed.
 */
public enum R1MraidViewState {
    LOADING,
    DEFAULT,
    EXPANDED,
    RESIZED,
    HIDDEN;

    /**
     * The name MRAID's getState() answers: "loading", "default", "expanded", "resized" or "hidden".
     */
    public static String getMraidViewState(R1MraidViewState state) {
        switch (state) {
            case DEFAULT:
                return "default";
            case EXPANDED:
                return "expanded";
            case RESIZED:
                return "resized";
            case HIDDEN:
                return "hidden";
            default:
                return "loading";
        }
    }
}
