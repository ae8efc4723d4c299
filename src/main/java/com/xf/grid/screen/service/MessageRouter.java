/*
 * Keeps one process-wide stack of tagged Handlers and delivers each dispatched Message to
 * whichever entry sits on top, so the newest registrant gets all traffic until it unregisters.
 * Each entry is set either to queue the message with sendMessage or to run handleMessage directly
 * on the caller's thread.
 */
package com.xf.grid.screen.service;

import android.os.Handler;
import android.os.Message;

import com.xf.grid.screen.log.Logger;

import java.util.Iterator;
import java.util.Stack;

public class MessageRouter {

    private Stack<HandlerEntry> entries = new Stack<HandlerEntry>();

    public static MessageRouter getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private MessageRouter() {

    }

    public void register(String tag, Handler handler) {
        registerWithMode(tag, handler, true);
    }

    /**
     * A tag already present keeps its stack position and its send mode; only its handler is
     * replaced. New tags are pushed on top.
     */
    public void registerWithMode(String tag, Handler handler, boolean send) {
        Logger.info("register " + tag);
        for (HandlerEntry entry : entries) {
            if (entry.tag.equals(tag)) {
                entry.handler = handler;
                return;
            }
        }
        entries.push(new HandlerEntry(tag, handler, send));
    }

    /**
     * Removes every entry with this tag wherever it sits, so the entry below a removed top becomes
     * the next dispatch target.
     */
    public void unregister(String tag) {
        synchronized (entries) {
            Logger.info("unregister " + tag);
            Iterator<HandlerEntry> iterator = entries.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().tag.equals(tag)) {
                    iterator.remove();
                }
            }
        }
    }

    // Only the most recently registered handler receives the message.
    public void dispatch(Message msg) {
        try {
            HandlerEntry top = null;
            synchronized (entries) {
                // With no entries, peek throws EmptyStackException; the catch below logs it and
                // the message is dropped.
                top = entries.peek();
            }
            if (top != null) {
                Logger.info("Handler entry: " + top);
                if (top.send) {
                    top.handler.sendMessage(msg);
                } else {
                    top.handler.handleMessage(msg);
                }
            }
        } catch (Throwable e) {
            Logger.error(e);
        }
    }

    private static final class HandlerEntry {

        public String tag;
        public boolean send;
        public Handler handler;

        public HandlerEntry(String tag, Handler handler, boolean send) {
            this.tag = tag;
            this.send = send;
            this.handler = handler;
        }

        @Override
        public String toString() {
            return "tag: " + tag + " send: " + send + " handler: " + handler;
        }
    }

    private static final class InstanceHolder {

        static MessageRouter INSTANCE = new MessageRouter();

    }

}
