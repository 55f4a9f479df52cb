package com.cyratra.android.api;

/** A helper class to allow internal test code to interact with the SDK. To be ignored by publishers. */
@SuppressWarnings("WeakerAccess")
public class TestHelperInternal {

  /** Use the input test listener in SDK events. */
  public static void setSdkTestListener(TaboolaApi taboolaApi, SdkEventsTestListener listener) {
    taboolaApi.setSdkEventsTestListener(listener);
  }

  /**
   * Both callbacks fire before the matching notification request is sent.
   */
  public interface SdkEventsTestListener {
    void onVisible();
    void onAvailable();
  }
}
