package com.valdedex.engage.publisher;

/**
 * Common type of the listeners the publisher passes with an ad request (banner, interstitial,
 * offerwall, video and video preload listeners extend it).
 */
public interface R1EngageAdListener {
}
