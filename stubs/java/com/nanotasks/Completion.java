// Stand-in for nanotasks' com.nanotasks.Completion (not served): told on the main thread how the work ended.
package com.nanotasks;

import android.content.Context;

public interface Completion<T> {
    void onSuccess(Context context, T result);

    void onError(Context context, Exception e);
}
