/*
 * Delivers the stages of an HTTP exchange (request, upload progress, download update, response,
 * result string, error) to overridable hooks. Delivery either posts a Message to a handler on the
 * main looper or calls the hook directly on the dispatching thread. Each dispatch method checks
 * the shared cancelled flag, delivers, then forwards the same event to an optional next callback,
 * so callbacks chain. The handler checks cancelled again before running a hook.
 */
package com.selmero.http_libs.async;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.selmero.http_libs.exception.HttpException;
import com.selmero.http_libs.request.base.Request;
import com.selmero.http_libs.response.Response;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public abstract class AsyncCallback {
    private static final String TAG = AsyncCallback.class.getSimpleName();
    /**
     * True posts each event through the main-looper handler; false runs the hooks on whichever
     * thread calls the dispatch method.
     */
    private boolean mainThread = true;
    private MainHandler handler;
    /**
     * Receives every event this callback dispatches, right after it, and applies its own thread
     * mode and cancelled flag.
     */
    private AsyncCallback next;
    /**
     * Milliseconds slept before error and result dispatch; zero or negative means no pause.
     */
    private long delay;
    private boolean cancelled = false;

    public AsyncCallback() {
        // Defaults to main-thread delivery.
        this(true);
    }

    public AsyncCallback(boolean mainThread) {
        setMainThread(mainThread);
    }

    /**
     * Returns true only after a full sleep; an interruption is printed and gives false, and
     * callers ignore the value either way.
     */
    private boolean sleepDelay() {
        if (delay > 0) {
            try {
                Thread.sleep(delay);
                return true;
            } catch (InterruptedException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return false;
    }

    /**
     * The handler binds to the main looper explicitly, so this can run on any thread; every
     * main-thread dispatch relies on it being set here.
     */
    public final AsyncCallback setMainThread(boolean mainThread) {
        this.mainThread = mainThread;
        if (mainThread) {
            handler = new MainHandler(Looper.getMainLooper());
        } else {
            handler = null;
        }
        return this;
    }

    public final void dispatchError(HttpException error, Response response) {
        // The pause comes before the cancelled check, so cancelling during the sleep suppresses
        // this delivery and the forwarding to next.
        sleepDelay();
        if (!cancelled) {
            if (mainThread) {
                Message msg = handler.obtainMessage(ErrorWhat);
                msg.obj = new Object[]{error, response};
                handler.sendMessage(msg);
            } else {
                onError(error, response);
            }
            // With main-thread delivery the message is only queued, so next may finish handling
            // the event before this callback's onError runs.
            if (next != null) {
                next.dispatchError(error, response);
            }
        }
    }

    public final void dispatchRequest(Request request) {
        if (!cancelled) {
            if (mainThread) {
                Message msg = handler.obtainMessage(RequestWhat);
                msg.obj = request;
                handler.sendMessage(msg);
            } else {
                onRequest(request);
            }
            if (next != null) {
                next.dispatchRequest(request);
            }
        }
    }


    /**
     * The two counts are boxed into the Object array and unboxed as Integer in handleMessage.
     */
    public final void dispatchProgress(Request request, int uploaded, int totalUpload) {
        if (!cancelled) {
            if (mainThread) {
                Message msg = handler.obtainMessage(ProgressWhat);
                msg.obj = new Object[]{request, uploaded, totalUpload};
                handler.sendMessage(msg);
            } else {
                onProgress(request, uploaded, totalUpload);
            }
            if (next != null) {
                next.dispatchProgress(request, uploaded, totalUpload);
            }
        }
    }

    public final void dispatchResponse(Response response) {
        if (!cancelled) {
            if (mainThread) {
                Message msg = handler.obtainMessage(ResponseWhat);
                msg.obj = response;
                handler.sendMessage(msg);
            } else {
                onResponse(response);
            }
            if (next != null) {
                next.dispatchResponse(response);
            }
        }
    }

    public final void dispatchResult(String result, Response response) {
        sleepDelay();
        if (!cancelled) {
            if (mainThread) {
                Message msg = handler.obtainMessage(ResultWhat);
                msg.obj = new Object[]{result, response};
                handler.sendMessage(msg);
            } else {
                onResult(result, response);
            }
            if (next != null) {
                next.dispatchResult(result, response);
            }
        }
    }

    /**
     * Empty hooks; subclasses override only what they need, and each one runs on the thread chosen
     * by mainThread.
     */
    public void onError(HttpException error, Response response) {
    }

    public void onRequest(Request request) {
    }

    public final void dispatchUpdate(Request request, int downloaded, int totalDownload) {
        if (!cancelled) {
            if (mainThread) {
                Message msg = handler.obtainMessage(UpdateWhat);
                msg.obj = new Object[]{request, downloaded, totalDownload};
                handler.sendMessage(msg);
            } else {
                onUpdate(request, downloaded, totalDownload);
            }
            if (next != null) {
                next.dispatchUpdate(request, downloaded, totalDownload);
            }
        }
    }

    public void onResponse(Response response) {
    }

    public void onResult(String result, Response response) {
    }

    /**
     * Checked both at dispatch and in handleMessage, so setting it after a message is queued still
     * stops that message's hook.
     */
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    // Delivers the callbacks on the main thread.
    private class MainHandler extends Handler {

        private MainHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (!cancelled) {
                // Each code tells how msg.obj is laid out: a bare Request or Response, or an
                // Object array of two or three entries in the order its dispatch method built.
                switch (msg.what) {
                    case RequestWhat:
                        onRequest((Request) msg.obj);
                        break;
                    case ResultWhat:
                        Object[] objs = (Object[]) msg.obj;
                        onResult((String) objs[0], (Response) objs[1]);
                        break;
                    case ErrorWhat:
                        objs = (Object[]) msg.obj;
                        onError((HttpException) objs[0], (Response) objs[1]);
                        break;
                    case ProgressWhat:
                        objs = (Object[]) msg.obj;
                        onProgress((Request) objs[0], (Integer) objs[1], (Integer) objs[2]);
                        break;
                    case UpdateWhat:
                        objs = (Object[]) msg.obj;
                        onUpdate((Request) objs[0], (Integer) objs[1], (Integer) objs[2]);
                        break;
                    case ResponseWhat:
                        onResponse((Response) msg.obj);
                        break;
                }
            }
        }
    }

    /**
     * Message codes shared by the dispatch methods and handleMessage; they only need to be
     * distinct from each other.
     */
    private static final int RequestWhat = 1;
    private static final int ResultWhat = 2;
    private static final int ErrorWhat = 3;
    private static final int ProgressWhat = 4;
    private static final int UpdateWhat = 5;
    private static final int ResponseWhat = 6;

    public void onProgress(Request request, int uploaded, int totalUpload) {
    }

    public void onUpdate(Request request, int downloaded, int totalDownload) {
    }
}
