// Stand-in for AndroidX's ActivityResultCallback.
package c;

public interface ResultCallback {
    void onFileChooserResult(Object result);
}
