/*
 * Probing the port is the only readiness test. Whatever already listens on 5222 is taken as the
 * server, and a freshly launched prosody is polled until it accepts connections. Setup commands go
 * through run, which fails with its log path on a non-zero exit.
 */
package app.copy;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The local XMPP server for tests: Debian's prosody with the repo's .ci/prosody.cfg.lua (c2s with
 * STARTTLS on 127.0.0.1:5222; domain messenger.example, MUC chat.messenger.example).
 * start() launches it, with a fresh self-signed certificate, when nothing listens on 5222 yet.
 */
public final class LocalXmppServer {
    /**
     * Resolved against the working directory when the class loads, so the tests have to run from
     * the repository root.
     */
    static final String CONFIG = new File(".ci/prosody.cfg.lua").getAbsolutePath();
    static final File DIR = new File("/tmp/eltero-prosody");

    /**
     * Synchronized so that two callers cannot both find the port closed and launch two servers.
     */
    public static synchronized void start() throws Exception {
        if (listening()) return;
        DIR.mkdirs();
        // The certificate persists in DIR across runs and is made only once, with no passphrase on
        // its key.
        if (!new File(DIR, "cert.pem").exists())
            run("openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "3650", "-subj", "/CN=messenger.example",
                "-keyout", DIR + "/key.pem", "-out", DIR + "/cert.pem");
        Process server = new ProcessBuilder("prosody", "--config", CONFIG).redirectErrorStream(true)
            .redirectOutput(new File(DIR, "console.log")).start();
        // Ends the server when the test JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        // Up to 100 probes 100 ms apart, about ten seconds in all, plus each probe's 500 ms
        // connect limit.
        for (int i = 0; i < 100 && !listening(); i++) Thread.sleep(100);
        if (!listening()) throw new IllegalStateException("prosody did not start; see " + DIR + "/console.log");
    }

    /** Creates the account (or resets its password). */
    public static void account(String user, String domain, String password) throws Exception {
        run("prosodyctl", "--config", CONFIG, "register", user, domain, password);
    }

    private static boolean listening() {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress("127.0.0.1", 5222), 500);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static void run(String... command) throws Exception {
        DIR.mkdirs();
        // Each command overwrites setup.log, so the log holds only the last command's output.
        Process p = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(new File(DIR, "setup.log")).start();
        if (p.waitFor() != 0) throw new IllegalStateException(String.join(" ", command) + " failed; see " + DIR + "/setup.log");
    }
}
