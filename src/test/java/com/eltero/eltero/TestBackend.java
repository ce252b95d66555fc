/*
 * Starts one shared backend server per class loader and points the app at it. It can also register
 * and activate a number through the app's own HTTP helper, the way the register screens do.
 */
package com.eltero.eltero;

import com.eltero.backend.BackendServer;
import com.eltero.eltero.api.ApiEndpoints;
import com.eltero.eltero.net.HttpHelper;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.json.JSONObject;

/**
 * The app's backend for the job tests: one stand-in server (stubs/) per test class loader, on a free
 * port, with eltero.server pointing the app's hosts at it. Call server() before anything loads
 * ApiEndpoints (its URLs are fixed at class init), e.g. in a static initializer or @BeforeClass.
 */
public final class TestBackend {
    /**
     * Null until the first server() call; after that, shared by every caller in this class loader.
     */
    private static BackendServer server;

    public static synchronized BackendServer server() {
        if (server == null) {
            try {
                // Port 0 lets the system pick a free port, which port() reads back.
                server = new BackendServer(0).start();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            // Set only after start, so the URL carries the actual port.
            System.setProperty("eltero.server", "http://127.0.0.1:" + server.port());
        }
        return server;
    }

    /**
     * Registers and activates the number as the app's register screens do and returns the activate
     * reply (login, password, salt, balance, ...), for tests that begin with a registered app.
     */
    public static JSONObject account(String number) throws Exception {
        server();
        JSONObject request = new JSONObject().put("login", number).put("device_id", "test");
        HttpHelper.sendObject(ApiEndpoints.registerUrl, request);
        // Activation needs the code the server issued for the register request just sent, so the
        // same request is reused with the code added.
        request.put("code", server.lastCodeFor(number));
        return HttpHelper.sendObject(ApiEndpoints.activateUrl, request);
    }
}
