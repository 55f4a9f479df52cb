/*
 * Keeps two maps of ad request items keyed by item id, one active and one pending, each guarded by
 * locking on the map itself. Lookups by key treat a null key as matching any item. They scan in
 * ascending id order and act on the first match. close sets a flag and clears both maps, but the
 * add methods do not check that flag.
 */
package com.tnkfactory.ad;

import android.util.SparseArray;

/*package*/ class AdRequestCache {
	/**
	 * Set only by close and never reset; only isClosed reads it.
	 */
	private boolean closed;
	/**
	 * Key of the item last passed to addActive.
	 */
	private String lastKey;
	
	protected final SparseArray activeItems;
	protected final SparseArray pendingItems;
	
	public AdRequestCache() {
		closed = false;
		lastKey = null;
		
		activeItems = new SparseArray();
		pendingItems = new SparseArray();
	}
	
	/**
	 * Removes and returns the active item with this id, or returns null when there is none.
	 */
	public AdRequestItem takeActive(int id) {
		AdRequestItem item = null;
		synchronized (activeItems) {
			item = (AdRequestItem) activeItems.get(id);
			activeItems.remove(id);
		}
		return item;
	}
	
	/**
	 * Claims the first active item that is not yet loaded and whose key matches, marking it loaded
	 * so that later calls skip it; the item stays in the map. A non-null listener replaces the
	 * item's listener, and null keeps the old one. Example: id 0 is loaded and id 1 is unloaded
	 * with key "a", so acquireItem("a", l) returns id 1 and sets its loaded flag.
	 */
	public AdRequestItem acquireItem(String key, TnkAdListener listener) {
		synchronized (activeItems) {
			for (int i = 0; i < activeItems.size(); ++i) {	
				AdRequestItem item = (AdRequestItem) activeItems.valueAt(i);
				if (item != null && ! item.loaded) {
					if (key == null || key.equals(item.getKey())) {
						item.loaded = true;
						if (listener != null) {
							item.listener = listener;
						}
						return item;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * With a non-null key this returns that key when an active item holds it, and null otherwise.
	 * With a null key it returns the key of the lowest-id active item.
	 */
	public String findActiveKey(String key) {
		synchronized (activeItems) {
			if (activeItems.size() == 0) {
				return null;
			}
			
			for (int i = 0; i < activeItems.size(); ++i) {	
				AdRequestItem item = (AdRequestItem) activeItems.valueAt(i);
				if (item != null) {
					if (key == null || key.equals(item.getKey())) {
						return item.getKey();
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * An item whose id already exists replaces the older entry. Ids come from AdRequestItem's
	 * counter, so distinct instances normally differ.
	 */
	public void addActive(AdRequestItem item) {
		synchronized (activeItems) {
			activeItems.put(item.getId(), item);
			lastKey = item.getKey();
		}
	}
	
	public boolean isClosed() {
		return closed;
	}
	
	/**
	 * Same lookup as findActiveKey, but over the pending map.
	 */
	public String findPendingKey(String key) {
		synchronized (pendingItems) {
			if (pendingItems.size() == 0) {
				return null;
			}
			for (int i = 0; i < pendingItems.size(); ++i) {
				AdRequestItem item = (AdRequestItem) pendingItems.valueAt(i);
				if (item != null) {
					if (key == null || key.equals(item.getKey())) {
						return item.getKey();
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Each map is cleared under its own lock, one after the other, so a concurrent reader can
	 * briefly see the active map empty while the pending map is still full.
	 */
	public void close() {
		closed = true;
		synchronized (activeItems) {
			activeItems.clear();
		}
		synchronized (pendingItems) {
			pendingItems.clear();
		}
	}
	
	public void addPending(AdRequestItem item) {
		synchronized (pendingItems) {
			pendingItems.put(item.getId(), item);
		}
	}
	
	/**
	 * Removes and returns the first pending item that matches. Removing during the scan is fine
	 * because the method returns at once.
	 */
	public AdRequestItem takePending(String key) {
		synchronized (pendingItems) {
			for (int i = 0; i < pendingItems.size(); ++i) {
				AdRequestItem item = (AdRequestItem) pendingItems.valueAt(i);
				if (item != null) {
					if (key == null || key.equals(item.getKey())) {
						pendingItems.remove(item.getId());
						return item;
					}
				}
			}
		}
		return null;
	}
	
	public void removeActive(AdRequestItem item) {
		synchronized (activeItems) {
			activeItems.remove(item.getId());
		}
	}

	/**
	 * Removes and returns the first active item whose key matches, or returns null when none does.
	 */
	public AdRequestItem removeActiveByKey(String key) {
		synchronized (activeItems) {
			for (int i = 0; i < activeItems.size(); ++i) {
				AdRequestItem item = (AdRequestItem) activeItems.valueAt(i);
				if (item != null) {
					if (key == null || key.equals(item.getKey())) {
						activeItems.remove(item.getId());
						return item;
					}
				}
			}
		}
		return null;
	}
}
