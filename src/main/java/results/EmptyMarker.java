package results;

// The result of a task that has no value.
public enum EmptyMarker {
    INSTANCE
}
