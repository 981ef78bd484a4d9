// Replacement for the vendor SDK, written from the app's calls.
package com.longchat.base.callback;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// The listeners of one kind of SDK event; post hands an event to each of them on the main thread.
public class QDCallBackList<T> {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<T> callBacks = new CopyOnWriteArrayList<>();

    interface Event<T> {
        void to(T callBack);
    }

    public void addCallBack(T callBack) {
        if (!callBacks.contains(callBack)) {
            callBacks.add(callBack);
        }
    }

    public void removeCallBack(T callBack) {
        callBacks.remove(callBack);
    }

    void post(final Event<T> event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (T c : callBacks) {
                    event.to(c);
                }
            }
        });
    }
}
