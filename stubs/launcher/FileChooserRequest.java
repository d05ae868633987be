// Stand-in for AndroidX's PickVisualMediaRequest: what the photo picker is to show.
package launcher;

import media.ResultCode;

public final class FileChooserRequest {
    public ResultCode mediaType;
}
