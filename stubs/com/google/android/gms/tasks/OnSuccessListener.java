// Stand-in for Play services' task listener (Play services cannot run here).
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
