package server;

/** Thrown by a handler: the server refuses the request with its error code and message. */
public class ApiError extends RuntimeException {

    public final int code;

    public ApiError(int code, String message) {
        super(message);
        this.code = code;
    }
}
