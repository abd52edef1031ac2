package a2z.Mobile.BaseMultiEvent.network;

/**
 * A request that failed: no connection, or an answer other than 200.
 */
public class ServerErrorException extends Exception {

    public ServerErrorException(String message) {
        super(message);
    }

    public ServerErrorException(String message, Throwable cause) {
        super(message, cause);
    }
}
