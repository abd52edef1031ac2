package a2z.Mobile.BaseMultiEvent.tasks;

/**
 * What went wrong in a background task: a message, and the exception when there is one.
 */
public class AsyncTaskError {

    private String mMessage;
    private Exception mException;

    public AsyncTaskError() {
    }

    public AsyncTaskError(String message) {
        mMessage = message;
    }

    public AsyncTaskError(Exception exception) {
        mException = exception;
        mMessage = exception.getMessage();
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    /** The exception, or one that carries the message when there was none. */
    public Throwable getException() {
        return mException != null ? mException : new Exception(mMessage);
    }
}
