// Stand-in for AndroidX's ActivityResultCallback.
package launcher;

public interface ResultCallback {
    void onFileChooserResult(Object result);
}
