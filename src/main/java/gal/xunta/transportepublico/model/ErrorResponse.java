package gal.xunta.transportepublico.model;

/**
 * A failed request: the server's error code (or the HTTP status, or -1) and a message to show.
 */
public class ErrorResponse {
    private int code;
    private String message;

    public ErrorResponse(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
