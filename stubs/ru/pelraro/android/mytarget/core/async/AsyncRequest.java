// Stand-in for AsyncRequest of the myTarget ad SDK (renamed package ru.pelraro.android.mytarget,
// which no registry serves): work that AsyncTaskRunner runs off the main thread, then reports to
// the listener set at that moment.
package ru.pelraro.android.mytarget.core.async;

import android.content.Context;

public abstract class AsyncRequest {

    private volatile AsyncRequestListener listener;

    public void setListener(AsyncRequestListener listener) {
        this.listener = listener;
    }

    AsyncRequestListener getListener() {
        return listener;
    }

    /**
     * Runs off the main thread.
     */
    protected abstract void execute(Context context);

    public interface AsyncRequestListener {
        void onRequestComplete(AsyncRequest request);
    }
}
