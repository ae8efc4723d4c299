/*
 * Process-wide uncaught-exception handler. init() records the previous default handler and
 * installs this one. On a crash, it logs the exception and posts the full stack trace through
 * ReportApi. It then calls ScreenApp.exit, waits a second, and calls ScreenApp.exit(250). The
 * handler is reached through the lazily created getInstance().
 */
package com.xf.grid.screen.util;

import com.xf.grid.screen.ScreenApp;
import com.xf.grid.screen.api.ReportApi;
import com.xf.grid.screen.log.Logger;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    //系统默认的UncaughtException处理类
    private Thread.UncaughtExceptionHandler defaultHandler;
    //CrashHandler 实例
    private static CrashHandler instance;

    private CrashHandler() {
    }

    /**
     * 获取CrashHandler实例,单例模式
     */
    public static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    /**
     * Must run before any crash to take effect; it keeps the prior handler so it can be chained
     * to.
     */
    public void init() {
        // 获取系统默认的UncaughtException处理器
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // 设置该CrashHandler为程序的默认处理器
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * UncaughtException处理类,当程序发生Uncaught异常的时候,有该类来接管程序,并记录错误报告.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Logger.error("Exception: " + ex.toString());
        ex.printStackTrace();
        // 自己处理异常并上报
        if (!saveCrashLog(ex)) {
            // 若没人处理,调用默认的处理器
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(thread, ex);
            }
        }
        // ScreenApp.exit runs twice, the second time with 250 after a one-second sleep.
        ScreenApp.exit();
        try {
            Thread.sleep(1000);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        ScreenApp.exit(250);
    }

    /**
     * 收集崩溃堆栈并交给ReportApi
     */
    private boolean saveCrashLog(Throwable ex) {
        // Renders the stack trace, causes included, into one string for ReportApi.postMessage.
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        ex.printStackTrace(printWriter);
        String exception = stringWriter.toString();
        ReportApi.getInstance().postMessage(exception);
        return true;
    }
}
