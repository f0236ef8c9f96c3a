package nl.alvinor.socie.model;

/**
 * The error body the server sends with a failed request.
 */
public class ErrorMessage {
    public String errorMessage;

    public ErrorMessage() {
    }

    public ErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
