// Stand-in for AndroidX's PickVisualMedia media types.
package media;

public enum ResultCode {
    IMAGES
}
