package com.android.toolbox.thread;

import java.util.ArrayList;
import java.util.List;

import android.os.Handler;
import android.os.Message;

/**
 * Handler that can be paused: while paused, the messages it receives that storeMessage keeps are
 * held, and resume sends them again in order. Runnables given to pausablePost travel as such
 * messages and run when handled while not paused; other messages go to processMessage.
 */
public abstract class PausableHandler extends Handler {

    /** what of the messages that carry a pausablePost runnable. */
    private static final int MSG_RUNNABLE = 0x7061;

    private final List<Message> mHeldMessages = new ArrayList<Message>();
    private boolean mPaused;

    /**
     * Handles a message received while not paused, other than a pausablePost runnable.
     */
    protected abstract void processMessage(Message message);

    /**
     * @return true to hold a message received while paused until resume, false to drop it.
     */
    protected abstract boolean storeMessage(Message message);

    public void pause() {
        mPaused = true;
    }

    /** Sends the held messages again, in the order they came. */
    public void resume() {
        mPaused = false;
        while (!mHeldMessages.isEmpty()) {
            sendMessage(mHeldMessages.remove(0));
        }
    }

    /**
     * Posts the runnable as a message, so that it is held while paused.
     */
    public boolean pausablePost(Runnable runnable) {
        return sendMessage(obtainMessage(MSG_RUNNABLE, runnable));
    }

    @Override
    public void handleMessage(Message msg) {
        if (mPaused) {
            if (storeMessage(msg)) {
                // The handled message is recycled after this call: hold a copy.
                mHeldMessages.add(Message.obtain(msg));
            }
        } else if (msg.what == MSG_RUNNABLE && msg.obj instanceof Runnable) {
            ((Runnable) msg.obj).run();
        } else {
            processMessage(msg);
        }
    }
}
