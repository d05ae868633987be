package f2;

import functions.ValueSupplier;

// A value made once, on first use, by its supplier.
public final class e_2 {
    private ValueSupplier supplier;
    private Object value;

    public e_2(ValueSupplier supplier) {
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
