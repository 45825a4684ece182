/*
 * Declares two callbacks: normal completion, and failure with a Throwable.
 */
package d;

public interface b_2<T> {

    public void onCompleted();

    public void onError(Throwable e);

}
