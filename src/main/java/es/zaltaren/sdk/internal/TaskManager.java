/*
 * Runs queued data fetches one at a time on a dedicated background thread. enqueue appends a task
 * with a wrapped handler, and processNext posts the head task to that thread. When the fetch
 * reports success or failure, the wrapper drops the head and starts the next task. The tasks list
 * and running flag are guarded by the instance lock.
 */
package es.zaltaren.sdk.internal;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayList;
import java.util.List;

public class TaskManager {

    public final List<Task<?>> tasks = new ArrayList<>();
    public boolean running;
    public final Handler handler;

    public static <T> void execute(Task<T> task) {
        task.fetcher.fetch(task.context, task.paramKeys, task.params, task.source, task.handler);
    }

    public TaskManager() {
        HandlerThread thread = new HandlerThread("TaskManagerThread");
        thread.start();

        handler = new Handler(thread.getLooper());
    }

    /**
     * The head task stays in the list while it runs, and only the wrapper's completion removes it;
     * an empty list leaves running unchanged.
     */
    public synchronized void processNext() {
        if (!tasks.isEmpty()) {
            running = true;
            Task<?> task = tasks.get(0);
            handler.post(() -> execute(task));
        }
    }

    public synchronized <T> void enqueue(
        NetworkOptionsParcel poiIconSource,
        es.zaltaren.sdk.utils.Handler<? super T> handler,
        DataFetcher<T> fetcher,
        String[] paramKeys,
        Context context
    ) {
        enqueue(poiIconSource, handler, fetcher, paramKeys, new Params(), context);
    }

    public synchronized <T> void enqueue(
        final NetworkOptionsParcel poiIconSource,
        final es.zaltaren.sdk.utils.Handler<? super T> handler,
        DataFetcher<T> fetcher,
        String[] paramKeys,
        Params params,
        Context context
    ) {
        // Wraps the caller's handler so the next queued task starts once this one finishes
        es.zaltaren.sdk.utils.Handler<T> handlerHelper = new es.zaltaren.sdk.utils.Handler<T>() {
            @Override
            public void onSuccess(T data) {
                // The caller's handler runs outside the lock, so it can enqueue more work. If that
                // enqueue already started the next task, running is true again and the second
                // block skips processNext.
                synchronized (TaskManager.this) {
                    if (!tasks.isEmpty()) {
                        tasks.remove(0);
                    }

                    running = false;
                }

                handler.onSuccess(data);

                synchronized (TaskManager.this) {
                    if (!running) {
                        processNext();
                    }
                }
            }

            @Override
            public void onFailure(es.zaltaren.sdk.error.Error e) {
                synchronized (TaskManager.this) {
                    if (!tasks.isEmpty()) {
                        tasks.remove(0);
                    }
                    running = false;
                }

                handler.onFailure(e);

                synchronized (TaskManager.this) {
                    if (!running) {
                        processNext();
                    }
                }
            }
        };

        // A call made while a task is running only queues its task; on an idle manager the new
        // task starts at once.
        tasks.add(new Task<>(fetcher, handlerHelper, poiIconSource, paramKeys, params, context));

        synchronized (this) {
            if (!running) {
                processNext();
            }
        }
    }
}
