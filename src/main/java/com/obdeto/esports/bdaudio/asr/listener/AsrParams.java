/*
 * Fan-out listener that is itself an AsrEventListener. Each callback forwards the same arguments
 * to every listener added so far, in the order they were added.
 */
package com.obdeto.esports.bdaudio.asr.listener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 把识别回调分发给每个监听者。
 */
public class AsrParams extends AsrEventListener {
    /**
     * Copy-on-write, so listeners can be added or removed while a dispatch loop iterates without a
     * ConcurrentModificationException. Adding the same listener twice means it is called twice.
     */
    private final List<AsrEventListener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(AsrEventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(AsrEventListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onAsrReady() {
        for (AsrEventListener l : listeners) l.onAsrReady();
    }

    @Override
    public void onAsrBegin() {
        for (AsrEventListener l : listeners) l.onAsrBegin();
    }

    @Override
    public void onAsrFinalResult(String[] results) {
        for (AsrEventListener l : listeners) l.onAsrFinalResult(results);
    }

    @Override
    public void onAsrFinish(int errorCode) {
        for (AsrEventListener l : listeners) l.onAsrFinish(errorCode);
    }

    @Override
    public void onAsrExit() {
        for (AsrEventListener l : listeners) l.onAsrExit();
    }
}
