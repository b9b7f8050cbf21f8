package com.quanenor.catalog;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import com.quanenor.catalog.Common.Common;
import com.quanenor.catalog.Model.CategoriesModel;
import com.quanenor.catalog.Model.ImagesModel;
import com.quanenor.catalog.Model.Product;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;

import shop.ShopServer;

/** Runs the app under Robolectric against the stub shop server of stubs/. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LegacyToast.class)
public abstract class AppTestBase {
    static ShopServer shop;

    static {
        // Retrofit then delivers its callbacks on the main looper, as on a device.
        System.setProperty("java.vm.name", "Dalvik");
    }

    protected AppTestBase() {
        try {
            if (shop == null) {
                shop = new ShopServer(new File("stubs"), 0);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        Common.BASE_URL = shop.url();
        seedDatabase();
    }

    /** The nodes the home screen reads, as the real database holds them, from stubs/database.json. */
    static void seedDatabase() {
        try (FileReader reader = new FileReader("stubs/database.json")) {
            Map<?, ?> seed = new Gson().fromJson(reader, Map.class);
            for (Map.Entry<?, ?> node : seed.entrySet()) {
                FirebaseDatabase.getInstance().getReference((String) node.getKey()).setValue(node.getValue());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    static void idleUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10_000;
        try {
            while (!Boolean.TRUE.equals(condition.call())) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A product as the shop sends it, in one category. */
    static Product product(String reference, int imageId, String name, int categoryId, String category) {
        ArrayList<ImagesModel> images = new ArrayList<>();
        images.add(new ImagesModel(imageId, true));
        ArrayList<CategoriesModel> categories = new ArrayList<>();
        categories.add(new CategoriesModel(categoryId, category));
        return new Product("1", String.valueOf(categoryId), reference, name, "", "", name + " for every road.",
                "10.00", "1", images, "https://shop.example/" + reference, categories);
    }

    /** A search for Toyota Corolla 2018 in Mirrors and Lights, and the two products it found. */
    static void searched() {
        Common.makes = "Toyota";
        Common.model = "Corolla";
        Common.year = "2018";
        Common.category = "Mirrors | Lights";
        Common.categorycode = "12|40";
        Common.search_product_from_retrofit_list = new ArrayList<>();
        Common.search_product_from_retrofit_list.add(product("MR-100", 101, "Towing Mirror", 12, "Mirrors"));
        Common.search_product_from_retrofit_list.add(product("LT-300", 103, "LED Light Bar", 40, "Lights"));
    }

    /** The paths that servers made by answering() have answered. */
    static final Set<String> answered = ConcurrentHashMap.newKeySet();

    /** The address of a server on 127.0.0.1 that gives every request this status and text. */
    static String answering(int status, String text) {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                answered.add(exchange.getRequestURI().getPath());
                byte[] body = text.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
            server.start();
            return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Waits until no AsyncTask runs on the thread pool and their results have been delivered. */
    static void tasksDone() {
        idleUntil(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        idle();
    }

    /** Waits until no progress dialog shows. */
    static void progressCloses() {
        idleUntil(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                    return false;
                }
            }
            return true;
        });
    }

    static void noNetwork() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void toastShows(String text) {
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The activity the given one starts next, waiting for it. */
    static Intent started(Activity activity) {
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    static <T extends Activity> T launch(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue(view.performClick());
    }
}
