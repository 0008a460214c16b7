// Stand-in for the HMS LoopWorker: a named daemon thread that runs onStart, then onLoop until it returns false,
// then onStop.
package com.huawei.hms.support.log.thread;

public abstract class LoopWorker implements Runnable {

    private final String name;
    private Thread thread;

    protected LoopWorker(String name) {
        this.name = name;
    }

    /** Starts the thread; does nothing while it is already running. */
    public synchronized void start() {
        if (thread != null) {
            return;
        }
        thread = new Thread(this, name);
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void run() {
        try {
            if (onStart()) {
                while (onLoop()) {
                    // each pass does its own waiting
                }
            }
            onStop();
        } finally {
            synchronized (this) {
                thread = null;
            }
        }
    }

    protected abstract boolean onStart();

    protected abstract boolean onLoop();

    protected abstract void onStop();
}
