// Stand-in for the Fyber SDK's RequestCallback (outside ad service; not on Maven Central).
package com.fyber.requesters;

public interface RequestCallback {
}
