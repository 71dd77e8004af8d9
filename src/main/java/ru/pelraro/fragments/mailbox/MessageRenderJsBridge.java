/*
 * Connects a WebView's JavaScript to Java, exposed under JS_CLASS_NAME. appendScripts inserts the
 * scripts into the message HTML. Those scripts report the page height through
 * messageHeightComputed on DOMContentLoaded, and through messageLoaded when contentLoaded runs.
 * JavaScript calls arrive on a WebView background thread, so each one is posted to the main looper
 * before it reaches the RenderStatusListener.
 */
package ru.pelraro.fragments.mailbox;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import java.io.IOException;

import ru.pelraro.utils.AssetReader;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "MessageRenderJsBridge")
public class MessageRenderJsBridge {
    public static final String JS_CLASS_NAME = "MessageRenderJsBridge";
    private static final String JS_RENDERER_FILE_NAME = "renderer_compressed.js";
    /**
     * The height is the document's offsetHeight times devicePixelRatio. For example, 500 CSS
     * pixels at a ratio of 2 reports 1000.
     */
    public static final String ADD_LISTENERS_SCRIPT = "window.addEventListener('DOMContentLoaded', (function() { return " + JS_CLASS_NAME + ".messageHeightComputed(document.documentElement.offsetHeight* window.devicePixelRatio);})); ";
    /**
     * This only defines a global contentLoaded function; nothing in this class calls it.
     */
    public static final String ON_LOADED_CALLBACK = "function contentLoaded() {" + JS_CLASS_NAME + ".messageLoaded(document.documentElement.offsetHeight*window.devicePixelRatio);}";

    public static final String ON_HEIGHT_COMPUTED_CALLBACK = "(function() { return " + JS_CLASS_NAME + ".messageHeightComputed(document.documentElement.offsetHeight* window.devicePixelRatio);})";
    private static final Log LOG = Log.getLog(MessageRenderJsBridge.class);

    private final Handler mUiHandler = new Handler(Looper.getMainLooper());
    private final RenderStatusListener mRenderStatusListener;

    public MessageRenderJsBridge(RenderStatusListener listener) {
        mRenderStatusListener = listener;
    }

    @JavascriptInterface
    public void messageHeightComputed(final int height) {
        LOG.d("onMessageHeightComputed. height=" + height);
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                mRenderStatusListener.onMessageHeightComputed(height);
            }
        });
    }

    @JavascriptInterface
    public void messageLoaded(final int height) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                mRenderStatusListener.onMessageLoaded(height);
            }
        });
    }

    public static String appendScripts(Context context, String html) {
        // Every "</head>" is replaced, and HTML without one comes back unchanged. The renderer is
        // inserted right after "</head>" second, so it ends up before the listener script.
        String rendererProject = html.replace("</head>",
                "</head>" +
                        "<script>" + ADD_LISTENERS_SCRIPT + ON_LOADED_CALLBACK + "</script> ");
        try {
            rendererProject = rendererProject.replace("</head>",
                    "</head><script type=\"text/javascript\">" +
                            AssetReader.readAsset(context, MessageRenderJsBridge.JS_RENDERER_FILE_NAME) +
                            "</script>");
        } catch (IOException e) {
            // If the asset can't be read, the HTML still carries the listener scripts, just
            // without the renderer.
            LOG.e("Cannot load renderer script!", e);
        }
        return rendererProject;
    }

    /**
     * Told on the main thread when the page reports its height and when it has finished loading.
     */
    public interface RenderStatusListener {
        void onMessageHeightComputed(int height);

        void onMessageLoaded(int height);
    }

}
