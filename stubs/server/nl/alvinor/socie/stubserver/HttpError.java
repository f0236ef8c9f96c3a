package nl.alvinor.socie.stubserver;

/** Ends a request with an HTTP status and a message the app shows (ErrorMessage's text). */
public class HttpError extends RuntimeException {
    public final int status;
    public final String code;

    public HttpError(int status, String message) {
        this(status, null, message);
    }

    public HttpError(int status, String code, String message) {
        super(message);
        this.status = status;
        this.code = code;
    }

    public static HttpError notFound(String what) {
        return new HttpError(404, what + " not found");
    }

    public static HttpError badRequest(String message) {
        return new HttpError(400, message);
    }

    public static HttpError forbidden(String message) {
        return new HttpError(403, message);
    }
}
