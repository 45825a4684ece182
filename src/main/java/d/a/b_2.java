package d.a;

import java.util.List;

public final class b_2 {

    /**
     * Throws a particular {@code Throwable} only if it belongs to a set of "fatal" error varieties. These
     * varieties are as follows:
     * <ul>
     * <li>{@code e}</li>
     * <li>{@code d_2}</li>
     * <li>{@code StackOverflowError}</li>
     * <li>{@code VirtualMachineError}</li>
     * <li>{@code ThreadDeath}</li>
     * <li>{@code LinkageError}</li>
     * </ul>
     *
     * @param t
     *            the {@code Throwable} to test and perhaps throw
     */
    public static void a(Throwable t) {
        // Any other throwable falls through, and the method returns normally.
        if (t instanceof e) {
            throw (e) t;
        } else if (t instanceof d_2) {
            throw (d_2) t;
        } else if (t instanceof StackOverflowError) {
            throw (StackOverflowError) t;
        } else if (t instanceof VirtualMachineError) {
            throw (VirtualMachineError) t;
        } else if (t instanceof ThreadDeath) {
            throw (ThreadDeath) t;
        } else if (t instanceof LinkageError) {
            throw (LinkageError) t;
        }
    }

    /**
     * Rethrows a single error as it is (checked ones wrapped), or several errors together in one exception.
     */
    public static void a(List<? extends Throwable> exceptions) {
        // A null or empty list returns without throwing.
        if (exceptions != null && !exceptions.isEmpty()) {
            if (exceptions.size() == 1) {
                Throwable t = exceptions.get(0);
                // A single unchecked throwable is rethrown as it is, keeping its type.
                if (t instanceof RuntimeException) {
                    throw ((RuntimeException) t);
                } else if (t instanceof Error) {
                    throw (Error) t;
                } else {
                    // Checked throwables are wrapped so they can be thrown without a throws
                    // clause.
                    throw new RuntimeException(t);
                }
            } else {
                // Two or more throwables are passed together, in list order, to a_2.
                throw new a_2("Multiple exceptions", exceptions);
            }
        }
    }
}
