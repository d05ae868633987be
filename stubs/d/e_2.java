// Stand-in for two AndroidX contracts. Kind 2 starts the intent it is given and answers a
// c.FileChooserResult; kind 0 picks one image and answers its Uri, or null.
package d;

import android.app.Activity;
import android.content.Intent;

import c.FileChooserResult;

public final class e_2 implements ResultContract {
    public final int kind;

    public e_2(int kind) {
        this.kind = kind;
    }

    @Override
    public Intent createIntent(Object input) {
        return kind == 2 ? (Intent) input : a_2.pickImages(false);
    }

    @Override
    public Object parseResult(int resultCode, Intent data) {
        if (kind == 2) {
            return new FileChooserResult(resultCode, data);
        }
        return resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
    }
}
