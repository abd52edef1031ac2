// Stand-in for nanotasks' com.nanotasks.BackgroundWork (not served): the work that runs off the main thread.
package com.nanotasks;

public interface BackgroundWork<T> {
    T doInBackground() throws Exception;
}
