package a2z.Mobile.BaseMultiEvent.network;

/**
 * Receives the outcome of background work: the result, or what went wrong.
 */
public interface AsyncCallback<T> {

    void onSuccess(T result);

    void onFailure(Throwable caught);
}
