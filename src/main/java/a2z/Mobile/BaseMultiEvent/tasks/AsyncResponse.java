/*
 * Holds a flag, an error and a result, each with its own setter. isInError is not derived from the
 * error, so a producer must set the flag along with the error, and readers should check the flag
 * first.
 */
package a2z.Mobile.BaseMultiEvent.tasks;

/**
 * The outcome of a background task: its result, or an error.
 */
public class AsyncResponse<T> {

    private boolean mIsInError;
    private AsyncTaskError mError;
    private T mSuccessResponse;

    public boolean isInError() {
        return mIsInError;
    }

    public void setIsInError(boolean isInError) {
        mIsInError = isInError;
    }

    public AsyncTaskError getError() {
        return mError;
    }

    public void setError(AsyncTaskError error) {
        mError = error;
    }

    public T getSuccessResponse() {
        return mSuccessResponse;
    }

    public void setSuccessResponse(T successResponse) {
        mSuccessResponse = successResponse;
    }
}
