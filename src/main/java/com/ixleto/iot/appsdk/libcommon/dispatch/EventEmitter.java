package com.ixleto.iot.appsdk.libcommon.dispatch;

import com.ixleto.iot.appsdk.libcommon.utils.ThreadManager;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Named events and their listeners. emit calls every listener of the event, on the emitting thread
 * (OriginThread, the default) or on the SDK's one sequential child thread (SameChildThread), so
 * events sent that way keep their order. A listener added with once is removed by the first emit,
 * or by its timeout task when no emit comes in time.
 */
public class EventEmitter {

    public interface EventCallback {
        void onEvent(Object... args);
    }

    /** Runs when a once listener heard nothing within getTimeout() ms. */
    public interface EventTimeoutTask {
        long getTimeout();

        void runTask();
    }

    public enum EmitInThreadModeEnum {
        OriginThread,
        SameChildThread
    }

    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "EventEmitter-timeout");
        thread.setDaemon(true);
        return thread;
    });

    private static final class Listener {
        final EventCallback callback;
        final boolean once;
        volatile ScheduledFuture<?> timeout;

        Listener(EventCallback callback, boolean once) {
            this.callback = callback;
            this.once = once;
        }
    }

    private final Map<String, List<Listener>> events = new ConcurrentHashMap<>();
    private final EmitInThreadModeEnum mode;

    public EventEmitter() {
        this(EmitInThreadModeEnum.OriginThread);
    }

    public EventEmitter(EmitInThreadModeEnum mode) {
        this.mode = mode;
    }

    public void on(String event, EventCallback cb) {
        add(event, new Listener(cb, false));
    }

    public void once(String event, EventCallback cb, EventTimeoutTask timeoutTask) {
        Listener listener = new Listener(cb, true);
        add(event, listener);
        listener.timeout = TIMER.schedule(() -> {
            if (remove(event, listener)) {
                timeoutTask.runTask();
            }
        }, timeoutTask.getTimeout(), TimeUnit.MILLISECONDS);
    }

    /** Removes every listener of every event; pending timeouts are dropped with them. */
    public void off() {
        for (String event : events.keySet()) {
            off(event);
        }
    }

    public void off(String event) {
        List<Listener> listeners = events.remove(event);
        if (listeners != null) {
            for (Listener listener : listeners) {
                cancel(listener);
            }
        }
    }

    public void off(String event, EventCallback cb) {
        List<Listener> listeners = events.get(event);
        if (listeners != null) {
            for (Listener listener : listeners) {
                if (listener.callback == cb && remove(event, listener)) {
                    cancel(listener);
                }
            }
        }
    }

    public boolean has(String event) {
        return events.containsKey(event);
    }

    public boolean has(String event, EventCallback cb) {
        List<Listener> listeners = events.get(event);
        if (listeners != null) {
            for (Listener listener : listeners) {
                if (listener.callback == cb) {
                    return true;
                }
            }
        }
        return false;
    }

    public Set<String> getAllEventNames() {
        return new HashSet<>(events.keySet());
    }

    public void emit(String event, Object... args) {
        emit(mode, event, args);
    }

    public void emit(EmitInThreadModeEnum mode, String event, Object... args) {
        if (mode == EmitInThreadModeEnum.SameChildThread) {
            ThreadManager.executeSequence(() -> dispatch(event, args));
        } else {
            dispatch(event, args);
        }
    }

    private void dispatch(String event, Object[] args) {
        List<Listener> listeners = events.get(event);
        if (listeners == null) {
            return;
        }
        for (Listener listener : listeners) {
            // a once listener that another emit or its timeout took already is skipped
            if (listener.once) {
                if (!remove(event, listener)) {
                    continue;
                }
                cancel(listener);
            }
            listener.callback.onEvent(args);
        }
    }

    private void add(String event, Listener listener) {
        events.compute(event, (key, list) -> {
            List<Listener> listeners = list != null ? list : new CopyOnWriteArrayList<>();
            listeners.add(listener);
            return listeners;
        });
    }

    // An event whose last listener goes is dropped, so has and getAllEventNames no longer see it.
    private boolean remove(String event, Listener listener) {
        boolean[] removed = new boolean[1];
        events.computeIfPresent(event, (key, list) -> {
            removed[0] = list.remove(listener);
            return list.isEmpty() ? null : list;
        });
        return removed[0];
    }

    private static void cancel(Listener listener) {
        ScheduledFuture<?> timeout = listener.timeout;
        if (timeout != null) {
            timeout.cancel(false);
        }
    }
}
