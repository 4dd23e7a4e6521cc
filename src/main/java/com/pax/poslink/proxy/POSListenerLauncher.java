/*
 * Keeps one POS listener running while the comm settings enable the proxy on a supported
 * connection type. A static block subscribes to setting changes. An enabled, supported setting
 * replaces the listener's setting and starts it; any other setting stops it; changes that arrive
 * while a proxied command is being processed are ignored. A start makes one attempt to launch the
 * listener. If that attempt went ahead, it also schedules a retry every two seconds, so the
 * listener is relaunched after its thread ends. Stop shuts the retries down before stopping the
 * listener.
 */
package com.pax.poslink.proxy;

import com.pax.poslink.CommSetting;
import com.pax.poslink.PosLink;
import com.pax.poslink.setting.POSLinkCommSettingListenerManager;
import com.pax.poslink.util.LogStaticWrapper;

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class POSListenerLauncher {

    private static volatile POSListenerLauncher instance;
    private POSListener listener;
    /**
     * True from the moment a start is attempted until the listener thread's finish callback, a
     * connect error or stop clears it, so overlapping starts are refused.
     */
    private volatile boolean starting;

    private ScheduledExecutorService timer;

    static {
        POSLinkCommSettingListenerManager.addListener(new POSLinkCommSettingListenerManager.POSLinkCommSettingListener() {
            @Override
            public void onSet(CommSetting setting) {
                if (setting != null) {
                    LogStaticWrapper.getLog().d("POSLinkCommSettingListener:" + setting.isEnableProxy());
                    // A setting change during a transaction is dropped rather than tearing down
                    // the connection in use.
                    if (getInstance().isProxyProcessing()) {
                        return;
                    }
                    if (setting.isEnableProxy() && ProxyUtil.SUPPORT_COMM_TYPE.contains(setting.getType())) {
                        getInstance().setCommSetting(setting);
                        getInstance().start();
                    } else {
                        getInstance().stop();
                    }
                }
            }
        });
    }

    /**
     * Takes the class lock on every call, so the static setting callback and other callers can
     * never create two instances.
     */
    public static POSListenerLauncher getInstance() {
        synchronized (POSListenerLauncher.class) {
            if (instance == null) {
                instance = new POSListenerLauncher();
            }
        }
        return instance;
    }

    private POSListenerLauncher() {
    }

    public void init(POSListener posListener) {
        this.listener = posListener;
    }

    public void start() {
        // A skipped start, because one is under way, the listener runs or PosLink itself is busy,
        // sets up no retry timer.
        if (startListener()) return;
        startTimer();
    }

    private boolean startListener() {
        // Returning true means nothing was attempted; false means a start was tried, whether or
        // not it connected.
        if (starting || (listener != null && listener.isRunning()) || PosLink.isProcessing()) {
            return true;
        }
        try {
            LogStaticWrapper.getLog().d("start pos listener");
            // Set before the thread starts, so a listener that ends at once still clears it.
            starting = true;
            if (listener != null) {
                listener.start(new Runnable() {
                    @Override
                    public void run() {
                        starting = false;
                    }
                });
            }
            LogStaticWrapper.getLog().d("start pos listener finish");
        } catch (IOException e) {
            // The listener thread never started, so its finish callback cannot clear the flag.
            starting = false;
            LogStaticWrapper.getLog().d("pos listener connect error");
        }
        return false;
    }

    private void startTimer() {
        // Cancels any earlier schedule so only one retry loop exists at a time.
        if (timer != null) {
            timer.shutdownNow();
        }
        timer = Executors.newSingleThreadScheduledExecutor( new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r);
                t.setName("Timer Single Thread");
                return t;
            }
        });
        timer.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                LogStaticWrapper.getLog().d("POS listener timer runs");
                // Skips a run that fires after stop has shut the executor down.
                if (!timer.isShutdown()) {
                    startListener();
                }
            }
        }, 2000, 2000, TimeUnit.MILLISECONDS);
    }

    public void stop() {
        LogStaticWrapper.getLog().d("POS Listener Launcher stop");
        if (timer != null) {
            timer.shutdownNow();
        }
        LogStaticWrapper.getLog().d("POS Listener Launcher timer shutdown");
        if (listener != null) {
            listener.stop();
        }
        LogStaticWrapper.getLog().d("POS Listener Launcher stop finish");
        // Cleared after the listener has stopped, so the next start is not refused as already
        // starting.
        starting = false;
    }

    public void setCommSetting(CommSetting commSetting) {
        // Stops first so the old proxy's connection is closed before it is replaced. Needs init to
        // have supplied the listener, which is used here without a null check.
        stop();
        listener.setCommSetting(commSetting);
    }

    public boolean isProxyProcessing() {
        return listener != null && listener.isProcessing();
    }

}
