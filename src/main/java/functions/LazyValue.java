package functions;

// A value made once, on first use, by its supplier.
public final class LazyValue {
    private ValueSupplier supplier;
    private Object value;

    public LazyValue(ValueSupplier supplier) {
        this.supplier = supplier;
    }

    public final synchronized Object getValue() {
        if (supplier != null) {
            value = supplier.call();
            supplier = null;
        }
        return value;
    }
}
