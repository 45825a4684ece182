package d;

public abstract class c_2<T> implements b_2<T>, d_2 {

    private static final Long a = Long.MIN_VALUE;
    private final c_2<?> c;
    private final d.c.a.b_2 b;
    private long d_4 = a;

    /**
     * No-op hook that subclasses may override.
     */
    public void b() {
        // do nothing by default
    }

    /**
     * Shares the parent's subscription list when requested and a parent is given, otherwise creates a new one.
     */
    protected c_2(c_2<?> parent, boolean shareSubscriptions) {
        this.c = parent;

        // When the list is shared, a() on this object also acts on the parent's list.
        this.b = shareSubscriptions && parent != null ?
                parent.b
                : new d.c.a.b_2();
    }

    protected c_2(c_2<?> subscriber) {
        this(subscriber, true);
    }

    protected c_2() {
        this(null, false);
    }

    @Override
    public final void a() {
        b.a();
    }
}
