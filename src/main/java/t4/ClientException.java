package t4;

/**
 * A failed call to the app's server.
 */
public class ClientException extends Exception {
    public ClientException(String message) {
        super(message);
    }
}
