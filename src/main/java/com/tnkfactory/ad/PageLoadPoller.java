/*
 * Polls the overlay's loading state on its handler and shows the header, footer and content once
 * the page has been idle for more than 700ms.
 */
package com.tnkfactory.ad;

class PageLoadPoller implements Runnable
  {
    final AdOverlayView owner;
    
    PageLoadPoller(AdOverlayView adoverlayview)
    {
      owner = adoverlayview;
    }

    public void run()
    {
        // Example: a page finished at t=1000ms. A check at t=1500 finds 500ms idle and posts again
        // for t=2200, which finds 1200ms idle and shows the panel. After that the poller stops,
        // because it only posts again when not yet idle.
        if (!owner.loading && System.currentTimeMillis() - owner.lastPageFinishedTime > 700L)
        {
            owner.showButtons();
        }
        else
        {
            owner.handler.postDelayed(this, 700L);
        }
    }
}
