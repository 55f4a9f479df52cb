/*
 * Wraps one widget reference in a Serializable bean with a plain getter and setter, for places
 * that need a Serializable.
 */
package com.cyratra.android.utils;

import com.cyratra.android.TaboolaWidget;

import java.io.Serializable;

/**
 * Serializable holder for a {@link TaboolaWidget}
 */
public class TaboolaSerializable implements Serializable {

	private TaboolaWidget taboolaWidget;

	public TaboolaWidget getTaboolaWidget() {
		return taboolaWidget;
	}

	public void setTaboolaWidget(TaboolaWidget taboolaWidget) {
		this.taboolaWidget = taboolaWidget;
	}
}
