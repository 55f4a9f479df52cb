// Stand-in for Play services' OnCompleteListener (outside Google service; not on Maven Central).
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
