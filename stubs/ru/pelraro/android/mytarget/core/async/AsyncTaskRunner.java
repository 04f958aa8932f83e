// Stand-in for AsyncTaskRunner of the myTarget ad SDK (renamed package
// ru.pelraro.android.mytarget, which no registry serves): runs a request on the AsyncTask thread
// pool and reports its completion on the main thread.
package ru.pelraro.android.mytarget.core.async;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

public final class AsyncTaskRunner {

    public static void execute(final AsyncRequest request, final Context context) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                request.execute(context);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        AsyncRequest.AsyncRequestListener listener = request.getListener();
                        if (listener != null) {
                            listener.onRequestComplete(request);
                        }
                    }
                });
            }
        });
    }
}
