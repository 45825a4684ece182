package d.a;

/**
 * Exception with a cause that is never null; a missing cause is replaced by a {@code NullPointerException}.
 */
public final class f extends RuntimeException {

    public f(String message, Throwable cause) {
        // The check is inline because the super call must be the first statement.
        super(message, cause == null ? new NullPointerException() : cause);
    }
}
