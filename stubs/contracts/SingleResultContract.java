// Stand-in for two AndroidX contracts. Kind 2 starts the intent it is given and answers a
// launcher.FileChooserResult; kind 0 picks one image and answers its Uri, or null.
package contracts;

import android.app.Activity;
import android.content.Intent;

import launcher.FileChooserResult;

public final class SingleResultContract implements ResultContract {
    public final int kind;

    public SingleResultContract(int kind) {
        this.kind = kind;
    }

    @Override
    public Intent createIntent(Object input) {
        return kind == 2 ? (Intent) input : PickImagesContract.pickImages(false);
    }

    @Override
    public Object parseResult(int resultCode, Intent data) {
        if (kind == 2) {
            return new FileChooserResult(resultCode, data);
        }
        return resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
    }
}
