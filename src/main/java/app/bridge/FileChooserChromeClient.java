/*
 * Routes the WebView's file-input requests to native pickers hosted by the activity and silences
 * page console output. The page's callback is parked on the activity, so the activity's result
 * handlers can return the chosen URIs. When images are accepted and the fallback preference is
 * off, the request goes to a single- or multi-image launcher. Otherwise, or if that launch throws,
 * a document intent is launched, with one retry using a built intent. When every launch fails, the
 * callback gets null and the user sees a toast.
 */
package app.bridge;

import android.content.Intent;
import android.net.Uri;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.my.musiclifesim.MainActivity;

import launcher.FileChooserRequest;
import launcher.ResultLauncher;

import media.ResultCode;

import results.EmptyMarker;
import results.ErrorResult;

public final class FileChooserChromeClient extends WebChromeClient {
    public final MainActivity activity;

    public FileChooserChromeClient(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // Returning true marks each console message as handled, so page logging goes no further.
        return true;
    }

    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
        MainActivity activity = this.activity;
        ResultLauncher activityResultLauncher = activity.imagePickerLauncher;
        // This must be set before any launch, since the result of the launch is delivered through
        // this stored callback.
        activity.fileChooserCallback = valueCallback;
        String[] acceptTypes = fileChooserParams != null ? fileChooserParams.getAcceptTypes() : null;
        if (acceptTypes == null) {
            acceptTypes = new String[0];
        }
        // A single accept type starting with "image/" is enough; for example ["application/json",
        // "image/png"] sets this on the second entry and stops the scan.
        boolean acceptsImages = false;
        int index = 0;
        while (true) {
            if (index >= acceptTypes.length) {
                break;
            }
            String type = acceptTypes[index];
            if (type.startsWith("image/")) {
                acceptsImages = true;
                break;
            }
            index++;
        }
        boolean multi = fileChooserParams != null && fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE;
        // The image pickers are used only when images are accepted and the boolean fallbackPrefs
        // value is false.
        if (acceptsImages && !(Boolean) activity.fallbackPrefs.getValue()) {
            FileChooserRequest request = new FileChooserRequest();
            request.mediaType = ResultCode.IMAGES;
            Object resultVal;
            try {
                if (multi) {
                    activity.pickerLauncher.launch(request, null);
                } else {
                    activity.singleImageLauncher.launch(request, null);
                }
                resultVal = EmptyMarker.INSTANCE;
            } catch (Throwable error) {
                resultVal = new ErrorResult(error);
            }
            // Only a launch that threw falls through to the document-intent path below; a
            // successful launch ends the request here.
            if (!(resultVal instanceof ErrorResult)) {
                return true;
            }
        }
        // The intent built by the WebView from the page's accept types comes first;
        // buildOpenDocumentIntent is used when there are no params.
        Intent createIntent = fileChooserParams != null ? fileChooserParams.createIntent() : null;
        if (createIntent == null) {
            createIntent = MainActivity.buildOpenDocumentIntent(activity, acceptsImages, multi);
        }
        Object resultVal;
        try {
            activityResultLauncher.launch(createIntent, null);
            resultVal = EmptyMarker.INSTANCE;
        } catch (Throwable error) {
            resultVal = new ErrorResult(error);
        }
        if (resultVal instanceof ErrorResult) {
            try {
                activityResultLauncher.launch(MainActivity.buildOpenDocumentIntent(activity, acceptsImages, multi), null);
                resultVal = EmptyMarker.INSTANCE;
            } catch (Throwable error2) {
                resultVal = new ErrorResult(error2);
            }
            // Both launches failed, so the stored callback is cleared and the page gets null,
            // which leaves no file request waiting. Returning false reports that no chooser was
            // shown.
            if (resultVal instanceof ErrorResult) {
                activity.fileChooserCallback = null;
                if (valueCallback != null) {
                    valueCallback.onReceiveValue(null);
                }
                activity.showToast("No file picker is available on this device");
                return false;
            }
        }
        return true;
    }
}
