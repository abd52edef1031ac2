package a2z.Mobile.BaseMultiEvent.tasks;

/**
 * Receives a background task's result or error on the main thread.
 */
public interface IAsyncTaskCallback<T> {

    void onSuccess(T result);

    void onError(AsyncTaskError error);
}
