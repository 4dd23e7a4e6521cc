/*
 * Host side: the host example. Starts the app under Robolectric and plays its native code from a script:
 * mvn -q -B test-compile exec:java -Dexec.args=examples/start.txt
 */
package com.calmeria.ticket_trax.host;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostExample {
    public static void main(String[] args) {
        System.setProperty("host.script", args[0]);
        runExample(HostExample.class);
    }

    /** Runs an example's Robolectric test, prints its failures and exits with its outcome. */
    static void runExample(Class<?> example) {
        Result result = new JUnitCore().run(example);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        String script = System.getProperty("host.script");
        if (script != null)
            Host.runScript(script);
    }
}
