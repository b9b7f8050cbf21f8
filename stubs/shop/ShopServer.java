// Stand-in for the shop's server (its REST API, pdf.php, the banner images and the product photos),
// which can't be had here. Every answer is computed from the request and stubs/shop-data.json; PDFs
// are made with PDFBox and kept in memory. Run alone with `mvn -q compile exec:java` (optional
// argument: the port).
package shop;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShopServer {
    private static final Pattern MODELS = Pattern.compile("/rest/v2/vehicle/models/([^/]*)(?:/year/(\\d+))?");
    private static final Pattern COMPATIBLE = Pattern.compile("/rest/v2/product/compatible/category/([^/]+)/shop/\\d+");
    private static final Pattern BY_CATEGORY = Pattern.compile("/rest/v2/product/lookup/category/([^/]+)/shop/\\d+");
    private static final Pattern PHOTO = Pattern.compile("/(\\d+)-large_default/([^/]+)\\.jpg");

    private final File folder;
    private final JsonObject data;
    private final Map<String, byte[]> pdfs = new ConcurrentHashMap<>();
    private final HttpServer server;

    /** Serves the data of stubs/ on 127.0.0.1 at the given port (0 for a free one). */
    public ShopServer(File stubsFolder, int port) throws IOException {
        folder = stubsFolder;
        data = new JsonParser().parse(new String(Files.readAllBytes(new File(folder, "shop-data.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The address the app's Common.BASE_URL is set to, ending in "/". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ShopServer shop = new ShopServer(new File("stubs"), args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Shop server at " + shop.url());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = readAll(exchange.getRequestBody());
            Matcher m;
            if (path.equals("/rest/v2/product/categories/10")) {
                send(exchange, 200, "application/json", categories().toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/rest/v2/vehicle/makes")) {
                JsonArray makes = new JsonArray();
                for (JsonElement make : data.getAsJsonArray("makes")) {
                    JsonObject entry = new JsonObject();
                    entry.add("id_make", make.getAsJsonObject().get("id_make"));
                    entry.add("name", make.getAsJsonObject().get("name"));
                    makes.add(entry);
                }
                json(exchange, makes);
            } else if ((m = MODELS.matcher(path)).matches()) {
                json(exchange, models(m.group(1), m.group(2)));
            } else if (path.equals("/rest/v2/product/lookup/multiple")) {
                String references = new JsonParser().parse(new String(body, StandardCharsets.UTF_8))
                        .getAsJsonObject().get("references").getAsString();
                Set<String> wanted = new HashSet<>(Arrays.asList(references.split("[,|\\s]+")));
                JsonArray found = new JsonArray();
                for (JsonElement product : data.getAsJsonArray("products")) {
                    if (wanted.contains(product.getAsJsonObject().get("reference").getAsString())) {
                        found.add(product(product.getAsJsonObject()));
                    }
                }
                json(exchange, found);
            } else if ((m = COMPATIBLE.matcher(path)).matches()) {
                JsonObject vehicle = new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                json(exchange, products(m.group(1), vehicle));
            } else if ((m = BY_CATEGORY.matcher(path)).matches()) {
                json(exchange, products(m.group(1), null));
            } else if (path.equals("/pdf.php") || path.equals("/vendor/pdf.php")) {
                pdf(exchange, new String(body, StandardCharsets.ISO_8859_1));
            } else if (path.startsWith("/pdf/") && pdfs.containsKey(path)) {
                send(exchange, 200, "application/pdf", pdfs.get(path));
            } else if ((m = PHOTO.matcher(path)).matches() && hasPhoto(m.group(2), m.group(1))) {
                send(exchange, 200, "image/jpeg", Files.readAllBytes(new File(folder, "product-photo.jpg").toPath()));
            } else if (path.startsWith("/Ads/") && ad(path).isFile()) {
                send(exchange, 200, "image/png", Files.readAllBytes(ad(path).toPath()));
            } else {
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The placeholder image in stubs/Ads that an Ads/<name> request names. */
    private File ad(String path) {
        return new File(folder, "Ads/" + new File(path).getName());
    }

    /** Whether a product with this reference has this image id; its photo is then stubs/product-photo.jpg. */
    private boolean hasPhoto(String reference, String imageId) {
        for (JsonElement product : data.getAsJsonArray("products")) {
            if (product.getAsJsonObject().get("reference").getAsString().equals(reference)) {
                for (JsonElement image : product.getAsJsonObject().getAsJsonArray("images")) {
                    if (image.getAsJsonObject().get("id_image").getAsString().equals(imageId)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** {"categories":{"<id>":{"id_category","name","children":{"<id>":{"id_category","name"}} or []}}} */
    private JsonObject categories() {
        JsonObject top = new JsonObject();
        for (JsonElement element : data.getAsJsonArray("categories")) {
            JsonObject category = element.getAsJsonObject();
            JsonObject entry = new JsonObject();
            entry.add("id_category", category.get("id"));
            entry.add("name", category.get("name"));
            JsonObject children = new JsonObject();
            for (JsonElement child : category.getAsJsonArray("children")) {
                JsonObject childEntry = new JsonObject();
                childEntry.add("id_category", child.getAsJsonObject().get("id"));
                childEntry.add("id_parent", category.get("id"));
                childEntry.add("name", child.getAsJsonObject().get("name"));
                children.add(child.getAsJsonObject().get("id").getAsString(), childEntry);
            }
            entry.add("children", children.size() == 0 ? new JsonArray() : children);
            top.add(category.get("id").getAsString(), entry);
        }
        JsonObject answer = new JsonObject();
        answer.add("categories", top);
        return answer;
    }

    private JsonArray models(String makeId, String year) {
        JsonArray models = new JsonArray();
        for (JsonElement make : data.getAsJsonArray("makes")) {
            if (!make.getAsJsonObject().get("id_make").getAsString().equals(makeId)) {
                continue;
            }
            for (JsonElement model : make.getAsJsonObject().getAsJsonArray("models")) {
                if (year == null || contains(model.getAsJsonObject().getAsJsonArray("years"), year)) {
                    JsonObject entry = new JsonObject();
                    entry.add("name", model.getAsJsonObject().get("name"));
                    models.add(entry);
                }
            }
        }
        return models;
    }

    /** The products in any of the "|"-separated categories ("any" for all) that fit the vehicle, if one is given. */
    private JsonArray products(String categoryIds, JsonObject vehicle) {
        Set<String> ids = new HashSet<>(Arrays.asList(categoryIds.split("\\|")));
        JsonArray found = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("products")) {
            JsonObject product = element.getAsJsonObject();
            boolean inCategory = categoryIds.equals("any");
            for (JsonElement id : product.getAsJsonArray("categories")) {
                inCategory |= ids.contains(id.getAsString());
            }
            if (inCategory && (vehicle == null || fits(product, vehicle))) {
                found.add(product(product));
            }
        }
        return found;
    }

    private static boolean fits(JsonObject product, JsonObject vehicle) {
        for (JsonElement fit : product.getAsJsonArray("fits")) {
            JsonObject f = fit.getAsJsonObject();
            if (f.get("make").getAsString().equals(vehicle.get("make").getAsString())
                    && f.get("model").getAsString().equals(vehicle.get("model").getAsString())
                    && contains(f.getAsJsonArray("years"), vehicle.get("year").getAsString())) {
                return true;
            }
        }
        return false;
    }

    /** A product as the shop sends it: its categories in full, its first category as the default. */
    private JsonObject product(JsonObject stored) {
        JsonObject product = stored.deepCopy();
        product.remove("fits");
        JsonArray categories = new JsonArray();
        for (JsonElement id : stored.getAsJsonArray("categories")) {
            for (JsonElement top : data.getAsJsonArray("categories")) {
                for (JsonElement child : top.getAsJsonObject().getAsJsonArray("children")) {
                    if (child.getAsJsonObject().get("id").getAsString().equals(id.getAsString())) {
                        JsonObject category = new JsonObject();
                        category.add("id_category", child.getAsJsonObject().get("id"));
                        category.addProperty("id_parent", top.getAsJsonObject().get("id").getAsString());
                        category.add("name", child.getAsJsonObject().get("name"));
                        category.addProperty("url", url() + "category/" + id.getAsString());
                        categories.add(category);
                    }
                }
            }
        }
        product.addProperty("id_category_default", stored.getAsJsonArray("categories").get(0).getAsString());
        product.add("categories", categories);
        return product;
    }

    /** Makes a PDF of Common1.generateJson's catalog and answers with its address. */
    private void pdf(HttpExchange exchange, String body) throws IOException {
        JsonObject catalog;
        try {
            catalog = new JsonParser().parse(body).getAsJsonObject();
            catalog.getAsJsonArray("categories").size();
        } catch (RuntimeException e) {
            JsonObject answer = new JsonObject();
            answer.addProperty("responseCode", "400");
            answer.addProperty("responsemsg", "The catalog data could not be read");
            json(exchange, answer);
            return;
        }
        List<String[]> lines = new ArrayList<>();
        lines.add(new String[]{"B", catalog.has("m_m_y") ? catalog.get("m_m_y").getAsString() : ""});
        for (JsonElement element : catalog.getAsJsonArray("categories")) {
            JsonObject category = element.getAsJsonObject();
            lines.add(new String[]{"B", category.get("name").getAsString()});
            for (JsonElement p : category.getAsJsonArray("products")) {
                JsonObject product = p.getAsJsonObject();
                lines.add(new String[]{"", text(product, "name") + "  Part# " + text(product, "reference")});
                for (String part : wrap(text(product, "description_catalog").replaceAll("<[^>]*>", " "), 90)) {
                    lines.add(new String[]{"", "    " + part});
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (PDDocument document = new PDDocument()) {
            PDPageContentStream stream = null;
            float y = 0;
            for (String[] line : lines) {
                if (stream == null || y < 60) {
                    if (stream != null) {
                        stream.close();
                    }
                    PDPage page = new PDPage();
                    document.addPage(page);
                    stream = new PDPageContentStream(document, page);
                    y = page.getMediaBox().getHeight() - 60;
                }
                stream.beginText();
                stream.setFont(line[0].equals("B") ? PDType1Font.HELVETICA_BOLD : PDType1Font.HELVETICA, 11);
                stream.newLineAtOffset(50, y);
                stream.showText(line[1].replaceAll("[^\\x20-\\x7e]", "?"));
                stream.endText();
                y -= 16;
            }
            stream.close();
            document.save(out);
        }
        String path = "/pdf/catalog-" + (pdfs.size() + 1) + ".pdf";
        pdfs.put(path, out.toByteArray());
        JsonObject answer = new JsonObject();
        answer.addProperty("responseCode", "200");
        answer.addProperty("responsemsg", url() + path.substring(1));
        json(exchange, answer);
    }

    private static String text(JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : "";
    }

    private static List<String> wrap(String text, int width) {
        List<String> parts = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : text.trim().split("\\s+")) {
            if (line.length() > 0 && line.length() + word.length() >= width) {
                parts.add(line.toString());
                line.setLength(0);
            }
            line.append(line.length() > 0 ? " " : "").append(word);
        }
        if (line.length() > 0) {
            parts.add(line.toString());
        }
        return parts;
    }

    private static boolean contains(JsonArray values, String value) {
        for (JsonElement element : values) {
            if (element.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static void json(HttpExchange exchange, JsonElement answer) throws IOException {
        send(exchange, 200, "application/json", new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
