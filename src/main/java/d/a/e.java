package d.a;

/**
 * Exception treated as fatal by {@link b_2#a(Throwable)}.
 */
public class e extends RuntimeException {

}
