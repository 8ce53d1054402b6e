package br.com.melledex.ltv;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.LtvBackend;

import java.util.concurrent.Callable;

/** Starts the backend replacement once for all tests, and helps tests wait for the app. */
public class Backend {

    static {
        try {
            int port = new LtvBackend().start(0);
            System.setProperty("ltv.backendUrl", "http://127.0.0.1:" + port + "/");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Makes sure the backend runs before a test opens a screen. */
    public static void start() {
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** Waits until the latest alert dialog shows this message. */
    public static void waitForMessage(final String message) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                return dialog != null && message.equals(String.valueOf(shadowOf(dialog).getMessage()));
            }
        });
    }

    /** Runs the action with the backend out of reach, for the requests that it starts. */
    public static void unreachable(Runnable action) {
        String url = System.getProperty("ltv.backendUrl");
        System.setProperty("ltv.backendUrl", "http://127.0.0.1:1/");
        try {
            action.run();
        } finally {
            System.setProperty("ltv.backendUrl", url);
        }
    }

    /** Calls a backend method as the app does (a POST when fields are given) and gives its answer. */
    public static JsonElement call(String method, String... fields) throws Exception {
        Builders.Any.B request = Ion.with(RuntimeEnvironment.getApplication()).load(LtvSettings.getBackendUrl(method));
        for (int i = 0; i < fields.length; i += 2) {
            request.setMultipartParameter(fields[i], fields[i + 1]);
        }
        return new JsonParser().parse(request.asString().get());
    }

    /** The user that the backend holds for this e-mail and password. */
    public static JsonObject user(String email, String senha) throws Exception {
        return call("login", "email", email, "senha", senha).getAsJsonObject().getAsJsonObject("user");
    }

    /** Stores a user on the device as login does. */
    public static User storeUser(String id, String estado, String operadora) {
        User user = new User(RuntimeEnvironment.getApplication());
        user.setId(id);
        user.setEstado(estado);
        user.setOperadora(operadora);
        return user;
    }
}
