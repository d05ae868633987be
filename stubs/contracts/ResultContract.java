// Stand-in for AndroidX's ActivityResultContract: the intent for an input, and how its result reads.
package contracts;

import android.content.Intent;

public interface ResultContract {
    Intent createIntent(Object input);

    Object parseResult(int resultCode, Intent data);
}
