// Stands in for com.google.android.gms.tasks.OnSuccessListener (same name and member).
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {

    void onSuccess(TResult result);
}
