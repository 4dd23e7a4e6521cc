package com.pax.poslink.proxy;

import com.pax.poslink.CommSetting;
import com.pax.poslink.Log;
import com.pax.poslink.util.LogStaticWrapper;

import java.io.IOException;

public class POSListener {

    private Thread listenerThread;
    private volatile boolean running;

    private ProxyFactory proxyFactory;
    private Proxy proxy;
    private volatile boolean processing;

    public POSListener(ProxyFactory proxyFactory) {
        this.proxyFactory = proxyFactory;
    }

    public void start(final Runnable onFinish) throws IOException {
        if (proxy == null) {
            return;
        }
        stop();
        if (proxy.getPosConnection().open() < 0) {
            throw new IOException("Connect Error");
        }
        listenerThread = new Thread(new Runnable() {
            private int failCount = 0;

            @Override
            public void run() {
                running = true;
                try {
                    failCount = 0;
                    while (true) {
                        if (Thread.currentThread().isInterrupted()) {
                            break;
                        }
                        // give up after more than five failed reads or acknowledgements
                        if (failCount > 5) {
                            LogStaticWrapper.getLog().d("POSListener error. Please plug in the line again.");
                            break;
                        }

                        StringBuffer responses = new StringBuffer();
                        int res = proxy.getPosConnection().recvData(responses, Integer.MAX_VALUE);
                        if (res < 0) {
                            failCount ++;
                            continue;
                        }
                        res = proxy.getPosConnection().writeData("\u0006", 500);
                        if (res < 0) {
                            failCount ++;
                            continue;
                        }

                        LogStaticWrapper.getLog().v("[02]"+Log.Convert2Hex(responses.toString(), 1));
                        LogStaticWrapper.getLog().v(Log.Convert2Hex("\u0006", 0));

                        POSListenerEvent.notifyProcessStart("Start handle command from POS");
                        processing = true;
                        String interestResponses = responses.substring(2);
                        String result = proxy.proxyProcess(interestResponses);
                        processing = false;
                        POSListenerEvent.notifyProcessEnd(result);
                        LogStaticWrapper.getLog().d("POSListener while:" + running);
                    }

                } catch (Exception e) {
                    LogStaticWrapper.getLog().d("POSListener exception:" + running);
                    LogStaticWrapper.getLog().exceptionLog(e);
                    e.printStackTrace();
                }
                finally {
                    running = false;
                    processing = false;
                    LogStaticWrapper.getLog().d("POSListener finally:" + running);
                    onFinish.run();
                }
            }
        }, "POSListener Thread");
        listenerThread.start();
    }

    public void stop() {
        if (listenerThread != null && !listenerThread.isInterrupted()) {
            listenerThread.interrupt();
            proxy.getPosConnection().close();
            int stopCount = 0;
            do {
                if (!running) {
                    return;
                }
                try {
                    Thread.sleep(20);
                    stopCount++;
                    LogStaticWrapper.getLog().d("POSListener stop count:" + stopCount);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } while (stopCount != 25);
            stop();
        }
    }

    public void setCommSetting(CommSetting commSetting) {
        proxy = proxyFactory.create(commSetting);
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isProcessing() {
        LogStaticWrapper.getLog().d("POSListener isProcessing:" + processing);
        return running && processing;
    }

}
