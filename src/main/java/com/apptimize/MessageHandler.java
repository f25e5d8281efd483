/*
 * Android Handler that does not handle messages on its looper directly. It wraps each message in a
 * MessageRouterTask and passes it to EventDispatcher under ProviderHost.TAG.
 * callSuperHandleMessage lets that task reach the base Handler behaviour.
 */
package com.apptimize;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class MessageHandler extends Handler {
    final ProviderHost host;

    MessageHandler(ProviderHost host, Looper looper) {
        super(looper);
        this.host = host;
    }

    @Override
    public void handleMessage(final Message message) {
        EventDispatcher.dispatch(ProviderHost.TAG, new MessageRouterTask(this, message));
    }

    // Lets MessageRouterTask run the default Handler behaviour.
    static void callSuperHandleMessage(MessageHandler handler, Message message) {
        handler.superHandleMessage(message);
    }

    private void superHandleMessage(Message message) {
        super.handleMessage(message);
    }
}
