// Stand-in for Play services' task listener (Play services cannot run here).
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
