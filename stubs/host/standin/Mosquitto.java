// Stand-in host for the MQTT broker of the CAP servers (ModumCctvActivity: tcp://<country's
// server>:1883): Debian's mosquitto. start() gives each country IP of stubs/data/sites.txt on which
// nothing answers at PORT a listener of one mosquitto, run with a config written to
// target/mosquitto until the JVM exits, and waits until they answer. Once per JVM.
package standin;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class Mosquitto {

    public static final int PORT = 1883;
    static final File DIR = new File("target/mosquitto").getAbsoluteFile();

    private static boolean started;

    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        Sites.load();
        Set<String> hosts = new LinkedHashSet<>();
        for (String[] c : Sites.find("country", 0, null)) {
            if (!answers(c[2])) {
                hosts.add(c[2]);
            }
        }
        if (!hosts.isEmpty()) {
            DIR.mkdirs();
            StringBuilder conf = new StringBuilder("allow_anonymous true\npersistence false\n");
            for (String host : hosts) {
                conf.append("listener ").append(PORT).append(' ').append(host).append('\n');
            }
            File file = new File(DIR, "mosquitto.conf");
            Files.writeString(file.toPath(), conf);
            Process broker = new ProcessBuilder("/usr/sbin/mosquitto", "-c", file.getPath())
                    .redirectErrorStream(true).redirectOutput(new File(DIR, "mosquitto.log")).start();
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                broker.destroy();
                try {
                    broker.waitFor(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                }
            }));
            for (String host : hosts) {
                for (int i = 0; i < 100 && !answers(host); i++) {
                    if (!broker.isAlive()) {
                        throw new IllegalStateException("mosquitto exited, see " + new File(DIR, "mosquitto.log"));
                    }
                    Thread.sleep(100);
                }
            }
        }
        started = true;
    }

    private static boolean answers(String host) {
        try {
            new Socket(host, PORT).close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
