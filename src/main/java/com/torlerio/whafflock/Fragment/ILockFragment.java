/*
 * Declares what a full-screen lock fragment exposes: two argument-key constants and five methods
 * for call-to-action text, screen info, content GUID and action handling.
 */
package com.torlerio.whafflock.Fragment;

import com.torlerio.whafflock.util.ScreenDatabase;

/**
 * 전체화면 기본 프래그먼트 - Interface
 */
public interface ILockFragment {
    String ARG_SECTION_INFO = "section_info";
    String ARG_SECTION_NUMBER = "section_number";

    String getCallToAction();
    ScreenDatabase.ScreenInfo getScreenInfo();
    boolean goAction();
    String getContentGuid();
    boolean isPerformActoin();
}
