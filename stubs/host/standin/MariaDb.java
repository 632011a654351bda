// Stand-in host for the home system server's database: Debian's MariaDB server (mariadbd). When
// nothing answers on 127.0.0.1:PORT, start() makes a datadir under target/mariadb
// (mariadb-install-db) and runs mariadbd there as the current user until the JVM exits; then it
// loads stubs/data/security.sql. Once per JVM.
package standin;

import java.io.File;
import java.net.Socket;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

public class MariaDb {

    public static final int PORT = 33306;
    static final File DIR = new File("target/mariadb").getAbsoluteFile();
    static final String DATA = "stubs/data/security.sql";

    private static boolean started;

    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        DIR.mkdirs();
        if (!answers()) {
            File data = new File(DIR, "data");
            String user = "--user=" + System.getProperty("user.name");
            if (!new File(data, "mysql").isDirectory()) {
                run(new ProcessBuilder("mariadb-install-db", "--no-defaults", "--datadir=" + data, user,
                        "--auth-root-authentication-method=normal", "--skip-test-db")
                        .redirectOutput(new File(DIR, "install.log")));
            }
            Process server = new ProcessBuilder("/usr/sbin/mariadbd", "--no-defaults", "--datadir=" + data, user,
                    "--bind-address=127.0.0.1", "--port=" + PORT, "--socket=" + new File(DIR, "mariadb.sock"),
                    "--pid-file=" + new File(DIR, "mariadb.pid"), "--log-error=" + new File(DIR, "error.log"))
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.DISCARD)
                    .start();
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                server.destroy();
                try {
                    server.waitFor(30, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                }
            }));
            for (int i = 0; i < 300 && !answers(); i++) {
                if (!server.isAlive()) {
                    throw new IllegalStateException("mariadbd exited, see " + new File(DIR, "error.log"));
                }
                Thread.sleep(100);
            }
        }
        run(new ProcessBuilder("mariadb", "--no-defaults", "--protocol=tcp", "--host=127.0.0.1", "--port=" + PORT,
                "--user=root").redirectInput(new File(DATA)).redirectOutput(new File(DIR, "load.log")));
        started = true;
    }

    static Connection connect(String database) throws SQLException {
        Properties p = new Properties();
        p.setProperty("user", "root");
        Connection c = new org.mariadb.jdbc.Driver().connect("jdbc:mariadb://127.0.0.1:" + PORT + "/", p);
        try {
            c.setCatalog(database);
        } catch (SQLException e) {
            c.close();
            throw e;
        }
        return c;
    }

    private static boolean answers() {
        try {
            new Socket("127.0.0.1", PORT).close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static void run(ProcessBuilder pb) throws Exception {
        Process p = pb.redirectErrorStream(true).start();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("failed: " + pb.command());
        }
    }
}
