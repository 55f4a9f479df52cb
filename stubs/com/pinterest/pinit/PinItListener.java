// Stand-in for the Pinterest PinIt SDK's PinItListener (outside share service; not on Maven Central).
package com.pinterest.pinit;

public class PinItListener {

    public void onStart() {
    }

    public void onComplete(boolean completed) {
    }

    public void onException(Exception e) {
    }
}
