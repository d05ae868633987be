// Stand-in for AndroidX's ActivityResult: a result code and its data.
package launcher;

import android.content.Intent;

public final class FileChooserResult {
    public final int resultCode;
    public final Intent data;

    public FileChooserResult(int resultCode, Intent data) {
        this.resultCode = resultCode;
        this.data = data;
    }
}
