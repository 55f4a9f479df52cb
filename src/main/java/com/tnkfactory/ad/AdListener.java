package com.tnkfactory.ad;

/**
 * Marks the SDK's listeners of ad loading (BannerLoadListener); it asks for no method, so each
 * listener names its own.
 */
interface AdListener {
}
