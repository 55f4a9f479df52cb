/*
 * Base for runnable ad requests. Each instance takes the next value of a static counter as its id,
 * starting from 0. It also carries a key, optional header and footer views, a listener, and a
 * loaded flag that AdRequestCache sets.
 */
package com.tnkfactory.ad;

import android.view.View;

/**
 * 광고를 현시할수 있는 객체들의 base클라스이다.
 *
 */
abstract class AdRequestItem implements Runnable {
	private static int nextId = 0;
	private int id = 0;
	private String key = null;
	
	public View headerView = null;
	public View footerView = null;
	
	public TnkAdListener listener = null;
	public boolean loaded = false;
	
	public AdRequestItem(String key) {
		id = nextId++;
		this.key = key;
	}
	
	public int getId() {
		return id;
	}
	
	public String getKey() {
		return key;
	}
}
