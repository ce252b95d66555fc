/*
 * Runs the app's launch path inside a Robolectric test and prints the screen it reaches. main runs
 * the start test through JUnit, and other tests reuse landing to reach the same screen.
 */
package com.eltero.eltero;

import android.app.Activity;
import android.app.Application;

import com.eltero.eltero.contact.ProfileModel;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The program's start: the app in its host, Robolectric, launched as Android's launcher would from the
 * manifest's MAIN/LAUNCHER entry (SplashActivity), its delayed navigation run, and the screen it lands
 * on printed. With -Deltero.number=NUMBER the app starts with that number already registered and
 * activated (through the backend stand-in) and its profile stored, as activation leaves it.
 * Run: mvn -q -B test-compile exec:exec@start [-Deltero.number=60123456789]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    public static void main(String[] args) {
        // The host's own log lines are kept out of the way; the screen is written to the real stdout.
        PrintStream err = System.err;
        // From here on, everything written through System.out and System.err is discarded, so the
        // real stderr is saved first for failure traces.
        PrintStream quiet = new PrintStream(OutputStream.nullOutputStream());
        System.setOut(quiet);
        System.setErr(quiet);
        // JUnitCore honours the RunWith annotation, so start() runs inside Robolectric even when
        // launched from main.
        Result result = new JUnitCore().run(Start.class);
        result.getFailures().forEach(failure -> err.println(failure.getTrace()));
        // Exits with 0 only when the start test passed, and with 1 otherwise.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Launches the app and returns the screen it lands on; a number given is registered first. */
    public static Activity landing(String number) throws Exception {
        // The backend must be up before anything loads ApiEndpoints, whose URLs are fixed at class
        // init, so it comes first.
        TestBackend.server();
        Application app = AppHost.process();
        // Null or empty means a fresh install, with no profile stored.
        if (number != null && !number.isEmpty()) {
            JSONObject account = TestBackend.account(number);
            ProfileModel.insertProfile(app, account.getString("login"),
                    account.getString("password"), account.getString("login"), "MY");
        }
        AppHost.launch();
        AppHost.run(2000);
        Activity screen = AppHost.next();
        AppHost.run(0);
        return screen;
    }

    @Test
    public void start() throws Exception {
        Activity screen = landing(System.getProperty("eltero.number"));
        // Writes to the process's standard output descriptor directly, because main has replaced
        // System.out with a discarding stream; autoflush is on so that every line appears.
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true);
        out.println("Screen: " + screen.getClass().getName());
        for (String text : AppHost.visibleTexts(screen)) out.println("  " + text);
    }
}
