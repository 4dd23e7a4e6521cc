/*
 * Runs client-side TLS over an already connected SocketChannel by driving an SSLEngine by hand.
 * doHandShake alternates wrapping empty input with reading and unwrapping records, steering by
 * lastResult, until the engine reports FINISHED or NOT_HANDSHAKING. After that, write encrypts
 * caller data, and readPlain decrypts either leftover network bytes or freshly read ones. wrap and
 * unwrap share lastResult and the engine, and both synchronize on the instance so calls from
 * different threads do not interleave. close sets the closed flag under the same lock run holds,
 * so the reader loop stops before close_notify is sent.
 */
package com.pax.poslink.ssl;

import com.pax.poslink.Log;
import com.pax.poslink.util.LogStaticWrapper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLEngineResult.HandshakeStatus;
import javax.net.ssl.SSLEngineResult.Status;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSession;

/**
 * Client-side TLS over a connected SocketChannel. The server's certificate must be issued for the
 * host the channel was connected to. run() is the reader loop that decrypts into readBuffer,
 * and available() and read() drain that buffer under the same lock.
 */
public class SSLSocketChannel implements Runnable {
    private SocketChannel channel = null;
    private SSLEngine engine;
    /**
     * Zero-length input for wrap during the handshake and close, so the engine produces only its
     * own handshake or closure records.
     */
    private ByteBuffer emptyBuffer = ByteBuffer.allocate(0);
    private ByteBuffer appBuffer, netOutBuffer, netInBuffer;
    /**
     * lastResult holds whichever of wrap or unwrap ran last; lastUnwrapResult is updated only by
     * unwrap, so a write running meanwhile cannot change it.
     */
    private SSLEngineResult lastResult, lastUnwrapResult;
    private volatile boolean closed = false;
    private Lock lock = new ReentrantLock();
    /**
     * Kept in write mode throughout, so its position is the count of decrypted bytes waiting for
     * read().
     */
    private ByteBuffer readBuffer = null;

    /**
     * bufferSize sizes readBuffer and sets the minimum size of the engine buffers. Any exception
     * is logged and not rethrown, so engine and the buffers can remain null.
     */
    public SSLSocketChannel(SocketChannel channel, int bufferSize, SSLContext sslContext) {
        readBuffer = ByteBuffer.allocate(bufferSize);
        this.channel = channel;
        try {
            InetSocketAddress peer = (InetSocketAddress) channel.getRemoteAddress();
            // Giving the engine the peer's host and port is what the HTTPS identification
            // algorithm set below checks the certificate against.
            engine = sslContext.createSSLEngine(peer.getHostString(), peer.getPort());
            engine.setUseClientMode(true);
            SSLParameters parameters = engine.getSSLParameters();
            parameters.setEndpointIdentificationAlgorithm("HTTPS");
            engine.setSSLParameters(parameters);
            engine.setEnableSessionCreation(true);
            SSLSession session = engine.getSession();
            // The session is the initial one, taken before any handshake; only its buffer size
            // hints are used.
            allocateBuffers(session, bufferSize);
        } catch (Exception e) {
            Log.exceptionLog(e);
        }
    }

    /**
     * Returns 0 once the engine reports FINISHED or NOT_HANDSHAKING, and -1 on timeout or on any
     * exception, which is logged. The first wrap of empty input produces the client's opening
     * handshake message.
     */
    public int doHandShake() {
        try {
            channel.write(wrap(this.emptyBuffer));
            while (lastResult.getHandshakeStatus() != HandshakeStatus.FINISHED) {
                if (lastResult.getHandshakeStatus() == HandshakeStatus.NEED_UNWRAP) {
                    // Input the last unwrap left (records after a NEED_WRAP) is kept and unwrapped
                    // without waiting for more.
                    netInBuffer.compact();
                    int trynum = 0;
                    // Waits only when nothing new arrived and nothing was left over. Read results
                    // of 0 or -1 both count as nothing, so 200 tries of 20 ms, about 4 s, are
                    // followed by a 1 s pause and -1.
                    while (0 >= this.channel.read(netInBuffer) && netInBuffer.position() == 0) {
                        if (trynum < 200) {
                            trynum++;
                            Thread.sleep(20);
                        } else {
                            Thread.sleep(1000);
                            return -1;
                        }
                    }
                    netInBuffer.flip();
                    unwrap(netInBuffer);
                    appBuffer.flip();
                    // This wrap replaces lastResult, so the NOT_HANDSHAKING test below and the
                    // next loop check see the wrap's status, not the unwrap's.
                    if (lastResult.getHandshakeStatus() != HandshakeStatus.FINISHED) {
                        channel.write(wrap(this.emptyBuffer));
                    }
                    if (lastResult.getHandshakeStatus() == HandshakeStatus.NOT_HANDSHAKING) {
                        break;
                    }
                } else if (lastResult.getHandshakeStatus() == HandshakeStatus.NEED_WRAP) {
                    channel.write(wrap(this.emptyBuffer));
                } else {
                    Thread.sleep(500);
                }
            }
            // Clear then flip leaves appBuffer empty in read mode, with limit 0, so the first
            // readPlain goes straight to netInBuffer.
            appBuffer.clear();
            appBuffer.flip();
            return 0;
        } catch (Exception e) {
            Log.exceptionLog(e);
        }
        return -1;
    }

    /**
     * Clears netOutBuffer first, so the returned buffer holds only this call's output. On
     * BUFFER_OVERFLOW a buffer of twice the capacity replaces it, and that new buffer is what gets
     * flipped and returned.
     */
    private synchronized ByteBuffer wrap(ByteBuffer input) throws SSLException {
        netOutBuffer.clear();
        lastResult = engine.wrap(input, netOutBuffer);
        if (lastResult.getStatus() == Status.BUFFER_OVERFLOW) {
            netOutBuffer = ByteBuffer.allocate(netOutBuffer.capacity() * 2);
        }
        // Flip sets the limit to the bytes the engine produced, so channel.write sends exactly
        // those.
        netOutBuffer.flip();
        return netOutBuffer;
    }

    /**
     * appBuffer is cleared first, so callers must only unwrap once earlier plaintext has been
     * taken out. The result is left in write mode and callers flip it. Delegated tasks run inline,
     * and then the same input is unwrapped again. On underflow, a partial record stays in input
     * for the next read to complete.
     */
    private synchronized ByteBuffer unwrap(ByteBuffer input) throws SSLException {
        appBuffer.clear();
        while (input.hasRemaining()) {
            lastResult = lastUnwrapResult = engine.unwrap(input, appBuffer);
            if (lastResult.getHandshakeStatus() == HandshakeStatus.NEED_TASK) {
                Runnable task;
                while ((task = engine.getDelegatedTask()) != null) {
                    task.run();
                }
                continue;
            }
            // Stopping at FINISHED leaves bytes that follow the handshake in the input for
            // readPlain; stopping at NEED_WRAP leaves them for doHandShake once it has wrapped.
            if (lastResult.getHandshakeStatus() == HandshakeStatus.FINISHED
                    || lastResult.getHandshakeStatus() == HandshakeStatus.NEED_WRAP) {
                break;
            }
            if (lastResult.getStatus() == Status.BUFFER_UNDERFLOW) {
                break;
            }
        }
        return appBuffer;
    }

    /**
     * Each buffer gets the larger of size and the session's hint. For example, size 1024 with a
     * packet hint of 2048 gives 2048-byte network buffers and a 1024-byte appBuffer if the
     * application hint is smaller.
     */
    private void allocateBuffers(SSLSession session, int size) {
        int appBufferMax = size;
        int netBufferMax = size;
        if (session.getApplicationBufferSize() > appBufferMax) {
            appBufferMax = session.getApplicationBufferSize();
        }
        if (session.getPacketBufferSize() > netBufferMax) {
            netBufferMax = session.getPacketBufferSize();
        }
        appBuffer = ByteBuffer.allocate(appBufferMax);
        netOutBuffer = ByteBuffer.allocate(netBufferMax);
        netInBuffer = ByteBuffer.allocate(netBufferMax);
        netInBuffer.flip(); // empty, in the read mode doHandShake and readPlain keep it in
    }

    /**
     * Returns the count of encrypted bytes written to the channel, not plaintext bytes. An
     * IOException escapes unchecked through sneakyThrow.
     */
    public int write(ByteBuffer input) {
        try {
            return channel.write(wrap(input));
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Returns the bytes put into dst, or -1 when the channel reports end of stream. It first uses
     * plaintext left in appBuffer, then ciphertext left in netInBuffer, and only then reads the
     * channel. For example, with 300 plaintext bytes and room for 100 in dst, 100 are copied and
     * 200 stay for the next call.
     */
    private int readPlain(ByteBuffer dst) throws IOException {
        int pos = 0;
        int n;
        if (appBuffer.hasRemaining()) {
            n = Math.min(appBuffer.remaining(), dst.remaining());
            byte[] b = new byte[n];
            appBuffer.get(b, 0, n);
            dst.put(b);
            pos += n;
        } else {
            if (netInBuffer.hasRemaining()) {
                unwrap(netInBuffer);
                appBuffer.flip();
                // After the flip, position is 0, so limit is the count of plaintext just produced.
                n = Math.min(appBuffer.limit(), dst.remaining());
                byte[] b = new byte[n];
                appBuffer.get(b, 0, n);
                dst.put(b);
                pos += n;
                // Any unwrap status other than underflow means the leftover input was used up. The
                // buffer is emptied (limit 0) and the method returns without a channel read. A
                // write's wrap may have replaced lastResult meanwhile, so the unwrap's own is read.
                if (lastUnwrapResult.getStatus() != Status.BUFFER_UNDERFLOW) {
                    netInBuffer.clear();
                    netInBuffer.flip();
                    return pos;
                }
            }
            // Puts netInBuffer back in write mode, either empty or with a partial record moved to
            // the front so the new read appends to it.
            if (!netInBuffer.hasRemaining()) {
                netInBuffer.clear();
            } else {
                netInBuffer.compact();
            }
            // At end of stream, any ciphertext still held is discarded and the buffer is left
            // empty in read mode.
            if (channel.read(netInBuffer) == -1) {
                netInBuffer.clear();
                netInBuffer.flip();
                return -1;
            }
            netInBuffer.flip();
            unwrap(netInBuffer);
            appBuffer.flip();
            n = Math.min(appBuffer.limit(), dst.remaining());
            byte[] b = new byte[n];
            appBuffer.get(b, 0, n);
            dst.put(b);
            pos += n;
        }
        return pos;
    }

    /**
     * Takes the lock so the count is not read while run is appending.
     */
    public int available() {
        lock.lock();
        int count = readBuffer.position();
        lock.unlock();
        return count;
    }

    /**
     * len must not exceed available(), or get throws BufferUnderflowException. For example, 10
     * bytes buffered and len 4 gives: flip to limit 10, take 4, and compact moves 6 to the front;
     * position 6 and limit at capacity put the buffer back in append mode.
     */
    public byte[] read(int len) {
        byte[] d = new byte[len];
        lock.lock();
        int buflen = readBuffer.position();
        readBuffer.flip();
        readBuffer.get(d);
        readBuffer.compact();
        readBuffer.position(buflen - len);
        readBuffer.limit(readBuffer.capacity());
        lock.unlock();
        return d;
    }

    /**
     * Does nothing if the channel is no longer connected. Taking the lock waits for run to finish
     * its current readPlain, and setting closed then ends the reader loop. closeOutbound followed
     * by a wrap produces the close_notify record, and the 200 ms pause comes before the socket
     * closes.
     */
    public void close() {
        try {
            if (!channel.isConnected()) {
                return;
            }
            lock.lock();
            closed = true;
            lock.unlock();
            engine.closeOutbound();
            this.channel.write(wrap(this.emptyBuffer));
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                Log.exceptionLog(e);
            }
            channel.close();
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public void run() {
        // Each pass holds the lock for a whole readPlain. An end-of-stream result is only logged
        // and the loop goes on; an IOException or the closed flag ends it.
        while (true) {
            try {
                lock.lock();
                if (closed) {
                    return;
                }
                int readRet = readPlain(readBuffer);
                if (readRet < 0) {
                    LogStaticWrapper.getLog().d("readRet:" + readRet);
                }
            } catch (IOException e) {
                LogStaticWrapper.getLog().debugExceptionPrint(e);
                return;
            } finally {
                lock.unlock();
            }
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown unchanged;
        // the return type only lets callers write "throw sneakyThrow(e)".
        throw (T) thrown;
    }
}
