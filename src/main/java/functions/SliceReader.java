package functions;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

public interface SliceReader {
    // offset is 1-based; null when there is nothing to read.
    String readSlice(Integer offset, Integer charCount) throws IOException, IllegalAccessException,
            InvocationTargetException;
}
