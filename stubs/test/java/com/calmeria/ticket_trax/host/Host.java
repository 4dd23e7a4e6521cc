/*
 * Host side: plays the app's native code and the world around it. It starts MyNativeActivity through
 * Robolectric, calls its public methods from a background thread as the native code does while the main
 * looper keeps running, and hands "device" lines to the stand-ins in the devices package.
 */
package com.calmeria.ticket_trax.host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calmeria.ticket_trax.MyNativeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Host {
    private static MyNativeActivity activity;
    private static final Map<String, HostDevice> devices = new LinkedHashMap<>();
    private static FutureTask<Object> pending;
    private static String pendingText;

    private Host() { }

    /** Starts MyNativeActivity and attaches every device stand-in; called once per run or test. */
    public static MyNativeActivity start() throws Exception {
        devices.clear();
        activity = Robolectric.buildActivity(MyNativeActivity.class).setup().get();
        java.net.URL url = Host.class.getClassLoader().getResource("com/calmeria/ticket_trax/host/devices");
        String[] names = url == null ? new String[0] : new File(url.toURI()).list();
        Arrays.sort(names);
        for (String name : names) {
            if (name.endsWith("Device.class") && !name.contains("$")) {
                String key = name.substring(0, name.length() - "Device.class".length()).toLowerCase();
                device(key);
            }
        }
        return activity;
    }

    public static MyNativeActivity activity() { return activity; }

    public static File outDir() {
        File dir = new File(System.getProperty("host.out", "target/host-out"));
        dir.mkdirs();
        return dir;
    }

    public static void println(String s) { System.out.println(s); }

    /** Keeps the main looper running for about ms milliseconds, its clock moving with real time. */
    public static void idle(long ms) {
        long last = System.currentTimeMillis();
        long end = last + ms;
        long now;
        do {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(1, now - last)));
            last = now;
        } while (now < end);
    }

    private static <T> FutureTask<T> begin(Callable<T> c) {
        FutureTask<T> task = new FutureTask<>(c);
        Thread thread = new Thread(task, "native");
        thread.setDaemon(true);
        thread.start();
        return task;
    }

    private static <T> T finish(FutureTask<T> task) throws Exception {
        while (!task.isDone())
            idle(10);
        // lets what the call posted to the main thread run before the next step
        idle(20);
        try {
            return task.get();
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            if (cause instanceof InvocationTargetException)
                cause = cause.getCause();
            if (cause instanceof Exception)
                throw (Exception) cause;
            throw new RuntimeException(cause);
        }
    }

    /** Runs c on a background thread, as the native code calls, while the main looper keeps running. */
    public static <T> T call(Callable<T> c) throws Exception {
        return finish(begin(c));
    }

    /** Runs one "device NAME ARGS..." line (without the word device); a bare NAME only creates the device. */
    public static void device(String line) throws Exception {
        String[] words = line.trim().split("\\s+");
        String key = words[0].toLowerCase();
        HostDevice device = devices.get(key);
        if (device == null) {
            String cls = Host.class.getPackage().getName() + ".devices."
                    + Character.toUpperCase(key.charAt(0)) + key.substring(1) + "Device";
            device = (HostDevice) Class.forName(cls).getConstructor().newInstance();
            devices.put(key, device);
            device.attach(RuntimeEnvironment.getApplication());
        }
        if (words.length > 1)
            device.handle(Arrays.copyOfRange(words, 1, words.length));
    }

    /** Runs a script file, one line a step. */
    public static void runScript(String path) throws Exception {
        start();
        println("started " + activity.getClass().getName());
        try (BufferedReader in = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#"))
                    continue;
                try {
                    step(line);
                } catch (Exception e) {
                    println(line + " !! " + e);
                }
            }
        }
        if (pending != null)
            step("await");
    }

    private static void step(String line) throws Exception {
        String[] words = line.split("\\s+", 2);
        String rest = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "call":
                println(describe(rest, finish(invoke(rest))));
                break;
            case "async":
                pendingText = rest;
                pending = invoke(rest);
                println("async " + rest);
                break;
            case "await":
                FutureTask<Object> task = pending;
                pending = null;
                println(describe(pendingText, finish(task)));
                break;
            case "device":
                device(rest);
                println("device " + rest);
                break;
            case "idle":
                idle(Long.parseLong(rest.trim()));
                break;
            default:
                throw new IllegalArgumentException("unknown step " + words[0]);
        }
    }

    private static String describe(String call, Object result) {
        return "call " + call + " -> " + format(result);
    }

    /** A call's words: split at spaces, except that a double-quoted word keeps its spaces and drops its quotes. */
    private static String[] words(String text) {
        List<String> words = new ArrayList<>();
        Matcher m = Pattern.compile("\"([^\"]*)\"|\\S+").matcher(text);
        while (m.find())
            words.add(m.group(1) != null ? m.group(1) : m.group());
        return words.toArray(new String[0]);
    }

    private static FutureTask<Object> invoke(String text) {
        String[] words = words(text);
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        for (Method m : MyNativeActivity.class.getMethods()) {
            if (m.getName().equals(words[0]) && m.getParameterCount() == args.length) {
                Object[] values = new Object[args.length];
                for (int i = 0; i < args.length; i++)
                    values[i] = convert(args[i], m.getParameterTypes()[i]);
                return begin(() -> m.invoke(activity, values));
            }
        }
        throw new IllegalArgumentException("no method " + words[0] + " with " + args.length + " arguments");
    }

    static Object convert(String s, Class<?> type) {
        if (s.equals("null")) return null;
        if (type == String.class) return s;
        if (type == int.class) return Integer.decode(s);
        if (type == long.class) return Long.decode(s);
        if (type == byte.class) return Integer.decode(s).byteValue();
        if (type == short.class) return Integer.decode(s).shortValue();
        if (type == double.class) return Double.parseDouble(s);
        if (type == boolean.class) return Boolean.parseBoolean(s);
        if (type == char.class) return s.charAt(0);
        if (type == String[].class) return s.split(",");
        if (type == byte[].class) return hex(s);
        throw new IllegalArgumentException("can't convert to " + type);
    }

    public static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++)
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    static String format(Object o) {
        if (o instanceof byte[]) {
            StringBuilder sb = new StringBuilder();
            for (byte b : (byte[]) o) sb.append(String.format("%02X", b));
            return sb.toString();
        }
        if (o instanceof double[]) return Arrays.toString((double[]) o);
        if (o instanceof Object[]) return Arrays.toString((Object[]) o);
        if (o instanceof Character) return "'" + o + "'";
        return String.valueOf(o);
    }
}
