// Replacement for the app's POS server (the JSON command service at Constant.api_v2 / login_url and the
// diagnostics upload at Constant.diagnostics_url): a small working server on 127.0.0.1 over seed.json.
package posserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves POST requests on loopback, sending JSON bodies through command and multipart bodies
 * through upload, and every reply goes out with HTTP 200 whether it succeeds or is refused. Every
 * command but authenticate must carry an api key that matches a seed user. Writes change the
 * parsed seed object in place (stock quantities, serials, customers, order statuses), while saved
 * invoices, payments and bills are appended to their own arrays. handle is synchronized, so only
 * one request at a time reads or changes this shared state; code in the same process can look at
 * data, the arrays and uploads afterwards.
 */
public class PosServer implements HttpHandler {

    /** One diagnostics upload: its text parts and the zip file. */
    public static class Upload {
        /**
         * Text parts keyed by part name in arrival order; a repeated name keeps its first position
         * but takes the last value.
         */
        public final Map<String, String> fields = new LinkedHashMap<>();
        /**
         * Set from the part that carries a filename; if several do, the last one wins, and null
         * means no file part, which upload refuses.
         */
        public String zipName;
        public byte[] zip;
    }

    /** The seed data, changed by the writes: customers, stock and serials of products, order statuses. */
    public final JSONObject data;
    /**
     * Each entry is a copy of a saved request: invoices from the makeinvoice commands, with
     * invoiceno added; payments from cashproductpayment; bills from makepayment.
     */
    public final JSONArray invoices = new JSONArray(), payments = new JSONArray(), bills = new JSONArray();
    /**
     * Only uploads with a known apikey and a file part are added; the list is synchronized, so it
     * can be read without handle's lock.
     */
    public final List<Upload> uploads = Collections.synchronizedList(new ArrayList<Upload>());
    private final HttpServer server;

    // command -> {seed key, reply key} for the plain look-up lists
    private static final Map<String, String[]> LISTS = new LinkedHashMap<>();
    static {
        LISTS.put("supplierlist", new String[]{"supplierlist", "supplierlist"});
        LISTS.put("locationlist", new String[]{"locationlist", "locationlist"});
        LISTS.put("glaccountgroup", new String[]{"glaccountgroups", "glaccountgroups"});
        LISTS.put("taxauthoritylist", new String[]{"taxauthoritylist", "taxauthoritylist"});
        LISTS.put("taxprovinceslist", new String[]{"taxprovinceslist", "taxprovinceslist"});
        LISTS.put("currencieslist", new String[]{"currencylist", "currencylist"});
        LISTS.put("paymenttypelist", new String[]{"paymenttypelist", "paymenttypelist"});
        // The profit and cost centre lists both reply under costcenters, each taken from its own
        // seed key.
        LISTS.put("getprofitcentrelist", new String[]{"profitcentres", "costcenters"});
        LISTS.put("getcostcentrelist", new String[]{"costcentres", "costcenters"});
    }

    private PosServer(int port, JSONObject data) throws IOException {
        this.data = data;
        // Bound to loopback only; port 0 lets the system pick a free port, which port() then
        // reports, and backlog 0 leaves the queue length to the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // One context at the root catches every path, so the /restfulservices path that url()
        // gives is not itself checked.
        server.createContext("/", this);
        server.start();
    }

    public static PosServer start(int port, File seedFile) throws IOException {
        try {
            // The seed is read as UTF-8, and a parse error becomes an IOException naming the file,
            // so callers handle a single exception type.
            return new PosServer(port, new JSONObject(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8)));
        } catch (JSONException e) {
            throw new IOException("Bad seed file " + seedFile + ": " + e.getMessage());
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port() + "/restfulservices";
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Arguments are the port and the seed file path; prints the command URL once the server is
     * listening.
     */
    public static void main(String[] args) throws IOException {
        System.out.println(start(Integer.parseInt(args[0]), new File(args[1])).url());
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        // The body is read in full for every method, even for the non-POST replies that ignore it.
        byte[] body = readAll(ex.getRequestBody());
        String reply;
        // Other methods still get HTTP 200, with a plain-text body.
        if (!ex.getRequestMethod().equals("POST")) {
            reply = "Please use POST";
        } else if (type != null && type.startsWith("multipart/form-data")) {
            reply = upload(body, type);
        } else {
            // The charset comes from the Content-Type parameter; without one the body is decoded
            // as ISO-8859-1, one character per byte, so UTF-8 text sent without a charset arrives
            // with its multi-byte characters split. An unknown charset name throws inside the try
            // and becomes a refusal.
            Matcher charset = Pattern.compile("charset=([\\w-]+)").matcher(type == null ? "" : type);
            try {
                reply = command(new JSONObject(new String(body, charset.find() ? Charset.forName(charset.group(1)) : StandardCharsets.ISO_8859_1))).toString();
            } catch (JSONException | RuntimeException e) {
                reply = refuse("Invalid request: " + e.getMessage()).toString();
            }
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        // JSON replies start with a brace; the upload and method replies are plain text.
        ex.getResponseHeaders().set("Content-Type", reply.startsWith("{") ? "application/json; charset=UTF-8" : "text/plain; charset=UTF-8");
        // Success or refusal is read from the body, not the status; the length is that of the
        // UTF-8 bytes.
        ex.sendResponseHeaders(HttpURLConnection.HTTP_OK, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private JSONObject command(JSONObject req) throws JSONException {
        // A missing command reads as empty text, which after the api check ends in the Unknown
        // command refusal.
        String cmd = req.optString("command");
        if (cmd.equals("authenticate")) {
            JSONObject user = find(data.getJSONArray("users"), "username", req.optString("username"));
            // An unknown user and a wrong password get the same refusal.
            if (user == null || !user.getString("password").equals(req.optString("password"))) {
                return refuse("Invalid username or password");
            }
            // The api value returned here is what every later command must send back as api.
            return obj("status", "approved", "message", "Login successful", "username", user.get("username"), "api", user.get("api"),
                    "useremail", user.get("useremail"), "companyemail", data.getJSONObject("company").get("email"));
        }
        // The user found here also scopes orderlistdetails and driverorderstatus to that user's
        // orders and supplies the PIN for deleteitem.
        JSONObject user = find(data.getJSONArray("users"), "api", req.optString("api"));
        if (user == null) {
            return refuse("Invalid API key");
        }
        if (LISTS.containsKey(cmd)) {
            String[] keys = LISTS.get(cmd);
            // Lists are returned whole and unfiltered; a seed key that is missing throws, and
            // handle turns that into a refusal.
            return ok(obj("Status", "Success", "message", "success", keys[1], data.getJSONArray(keys[0])));
        }
        if (cmd.startsWith("makeinvoice")) {
            // Any command starting with makeinvoice gets here; only makeinvoicewithserial skips
            // the payment requirement, so makeinvoice and any other suffix both need a payment.
            return invoice(req, !cmd.equals("makeinvoicewithserial"));
        }
        switch (cmd) {
            case "checkposStatus":
                return obj("Status", "Success", "message", "success");
            case "listitemsbylimit":
                return items(req, false);
            case "listitemswithingredients":
                return items(req, true);
            case "featuredcategories": {
                // Codes are joined in seed order with a comma only between them: featured A and C
                // give A,C.
                StringBuilder codes = new StringBuilder();
                JSONArray cats = data.getJSONArray("categories");
                for (int i = 0; i < cats.length(); i++) {
                    if (cats.getJSONObject(i).optBoolean("featured")) {
                        codes.append(codes.length() > 0 ? "," : "").append(cats.getJSONObject(i).getString("categoryCode"));
                    }
                }
                // the app keeps one row holding the featured category codes, comma separated
                return obj("Status", "Success", "datas", obj("category", new JSONArray().put(codes.toString())));
            }
            case "getDebtorsListbyMobile": {
                JSONArray list = new JSONArray(), all = data.getJSONArray("customers");
                for (int i = 0; i < all.length(); i++) {
                    // Substring match, so a partial number finds every customer whose phone
                    // contains it.
                    if (all.getJSONObject(i).optString("customerPhone").contains(req.optString("phone"))) {
                        list.put(all.getJSONObject(i));
                    }
                }
                return ok(obj("status", "success", "message", list.length() + " customers", "data", list));
            }
            case "countrieslist": {
                // Countries become an object keyed by position: CA then US give 0 to CA and 1 to
                // US.
                JSONObject byIndex = new JSONObject();
                JSONArray all = data.getJSONArray("countries");
                for (int i = 0; i < all.length(); i++) {
                    byIndex.put(String.valueOf(i), all.getString(i));
                }
                return ok(obj("Status", "Success", "data", byIndex));
            }
            case "paypaldetails":
                // The seed paypal object is sent as it stands, and its own message, if any,
                // becomes the top-level message through ok.
                return ok(data.getJSONObject("paypal"));
            case "addcustomer": {
                String name = req.optString("customerName").trim();
                if (name.isEmpty()) {
                    return refuse("Customer name is required");
                }
                JSONArray all = data.getJSONArray("customers");
                // The code is the customer count plus one: with 7 customers the new one is C008;
                // past 999 it just grows wider, 999 customers giving C1000.
                String code = String.format("C%03d", all.length() + 1);
                // Email and phone default to na when absent; the other fields default to empty
                // text.
                all.put(obj("customerCode", code, "customerName", name, "customerEmail", req.optString("customerEmail", "na"),
                        "customerPhone", req.optString("customerPhone", "na"), "customerStreet1", req.optString("customerStreet1"),
                        "customerStreet2", req.optString("customerStreet2"), "customerCity", req.optString("customerCity"),
                        "customerState", req.optString("customerState"), "customerZipcode", req.optString("customerZipcode"),
                        "customerCountry", req.optString("customerCountry"), "user", req.optString("user")));
                return ok(obj("Status", "Success", "message", "Customer " + name + " added", "data", obj("customerCode", code, "customerName", name)));
            }
            case "orderlistdetails": {
                JSONArray list = new JSONArray(), all = data.getJSONArray("orders");
                for (int i = 0; i < all.length(); i++) {
                    JSONObject order = all.getJSONObject(i);
                    String status = order.getString("status");
                    // Only the caller's own orders that are neither denied nor delivered are
                    // listed, so accepted ones stay until an invoice delivers them.
                    if (order.getString("username").equals(user.getString("username")) && !status.equals("denied") && !status.equals("delivered")) {
                        // Each row repeats the caller's api key and nests the order body in a
                        // one-element params array.
                        list.put(obj("apikey", user.get("api"), "username", order.get("username"), "filename", order.get("filename"),
                                "customername", order.get("customername"), "customeraddress", order.get("customeraddress"), "status", status,
                                "params", new JSONArray().put(obj("orderlines", order.get("orderlines"), "custName", order.get("custName"),
                                        "note", order.get("note"), "payment", order.get("payment")))));
                    }
                }
                // Built without ok, so the list sits straight under data.
                return obj("Status", "Success", "message", list.length() + " orders", "data", list);
            }
            case "driverorderstatus": {
                JSONObject order = find(data.getJSONArray("orders"), "filename", req.optString("filename"));
                String status = req.optString("status");
                // Someone else's order gets the same refusal as one that does not exist.
                if (order == null || !order.getString("username").equals(user.getString("username"))) {
                    return refuse("Unknown order " + req.optString("filename"));
                }
                // Only accepted or denied can be set here; delivered is set by invoice when its
                // deliveryid names the order.
                if (!status.equals("accepted") && !status.equals("denied")) {
                    return refuse("Invalid status " + status);
                }
                order.put("status", status);
                return ok(obj("status", "success", "message", "Order " + status));
            }
            case "listserialnumber": {
                JSONObject product = find(data.getJSONArray("products"), "productCode", req.optString("stockid"));
                if (product == null) {
                    return refuse("Unknown item " + req.optString("stockid"));
                }
                JSONArray list = new JSONArray();
                JSONObject serials = product.optJSONObject("serials");
                // A product with no serials object gives an empty list instead of an error.
                for (Iterator<String> it = serials == null ? Collections.<String>emptyIterator() : serials.keys(); it.hasNext(); ) {
                    String k = it.next();
                    // Each serial becomes a one-key object: serials with S1 mapped to x give a
                    // list holding one object, S1 to x.
                    list.put(obj(k, serials.get(k)));
                }
                return ok(obj("status", "success", "serialnumberlist", list));
            }
            case "deleteitem":
                // Only the PIN is checked; the product data stays as it is.
                if (!user.optString("pin").equals(req.optString("pin"))) {
                    return refuse("Invalid PIN");
                }
                return ok(obj("status", "success", "message", "Item deleted"));
            case "cashproductpayment":
            case "makepayment": {
                // Lines come from the first object of the param array; a missing param or
                // orderlines, or an empty list, is refused.
                JSONObject param = req.optJSONArray("param") == null ? null : req.getJSONArray("param").optJSONObject(0);
                JSONArray lines = param == null ? null : param.optJSONArray("orderlines");
                if (lines == null || lines.length() == 0) {
                    return refuse("No order lines");
                }
                // A purchase needs a known supplier code and adds its quantities to stock;
                // makepayment records a bill and leaves stock unchanged.
                boolean purchase = cmd.equals("cashproductpayment");
                if (purchase) {
                    if (find(data.getJSONArray("supplierlist"), "code", param.optString("supplier")) == null) {
                        return refuse("Unknown supplier " + param.optString("supplier"));
                    }
                    // Every line is checked before any stock changes, so one unknown item refuses
                    // the whole payment with nothing applied.
                    String bad = stock(lines, +1, true);
                    if (bad != null) {
                        return refuse("Unknown item " + bad);
                    }
                    // Second pass adds each Qty: stock 5 and Qty 3 becomes 8.
                    stock(lines, +1, false);
                }
                (purchase ? payments : bills).put(new JSONObject(req.toString()));
                return ok(obj("Status", "Success", "message", purchase ? "Product payment saved" : "Bill payment saved"));
            }
            default:
                return refuse("Unknown command " + cmd);
        }
    }

    private JSONObject items(JSONObject req, boolean withUnits) throws JSONException {
        JSONArray all = data.getJSONArray("products"), items = new JSONArray();
        // offset and limit come as strings, and limit defaults to the whole list; with 10
        // products, offset 8 and limit 5, end is min(10, 13) = 10, so products 8 and 9 are sent.
        int offset = Integer.parseInt(req.optString("offset", "0"));
        int end = Math.min(all.length(), offset + Integer.parseInt(req.optString("limit", String.valueOf(all.length()))));
        for (int i = offset; i < end; i++) {
            // A copy, so the colours added and fields removed below never reach the seed product.
            JSONObject product = new JSONObject(all.getJSONObject(i).toString());
            JSONObject cat = find(data.getJSONArray("categories"), "categoryCode", product.getString("productCategory"));
            // A product whose category is not found gets the fixed default colours.
            product.put("productCategorybgColorCode", cat == null ? "3e4451" : cat.get("categorybgColorCode"));
            product.put("productCategorytextColorCode", cat == null ? "ffffff" : cat.get("categorytextColorCode"));
            // The count is sent as text and the serials removed, so listings never carry serial
            // numbers; listserialnumber returns them.
            product.put("serialnumberscount", String.valueOf(product.has("serials") ? product.getJSONObject("serials").length() : 0));
            product.remove("serials");
            if (!withUnits) {
                product.remove("productUnits");
            }
            items.put(product);
        }
        JSONObject result = obj("numberofproducts", all.length(), "items", items);
        if (!withUnits) {
            // Company fields go in only on the first page, at the same level as numberofproducts
            // and items, so a company key with either of those names would replace it.
            if (offset == 0) {
                JSONObject company = data.getJSONObject("company");
                for (Iterator<String> it = company.keys(); it.hasNext(); ) {
                    String k = it.next();
                    result.put(k, company.get(k));
                }
            }
            // Categories are copied so dropping featured leaves the seed flag that
            // featuredcategories reads.
            JSONArray cats = new JSONArray(data.getJSONArray("categories").toString()), users = new JSONArray(), sales = new JSONArray();
            for (int i = 0; i < cats.length(); i++) {
                cats.getJSONObject(i).remove("featured");
            }
            JSONArray allUsers = data.getJSONArray("users"), allSales = data.getJSONArray("salescategory");
            for (int i = 0; i < allUsers.length(); i++) {
                // Only username and Blocked are sent for each user.
                users.put(obj("username", allUsers.getJSONObject(i).get("username"), "Blocked", allUsers.getJSONObject(i).get("Blocked")));
            }
            for (int i = 0; i < allSales.length(); i++) {
                // Sales categories are keyed by position: Retail then Online give s0 to Retail and
                // s1 to Online.
                sales.put(obj("s" + i, allSales.get(i)));
            }
            // These lists go out on every page of listitemsbylimit, not only the first.
            result.put("Category", cats).put("Customers", data.getJSONArray("customers")).put("users", users).put("salescategory", sales);
        }
        // numberofproducts is the full count, whatever the page.
        return obj("Status", "Success", "message", "success", "data", result);
    }

    private JSONObject invoice(JSONObject req, boolean paid) throws JSONException {
        JSONArray lines = req.optJSONArray("orderlines");
        // debtorno is used when present, else custName; either one must be non-blank.
        Object customer = req.has("debtorno") ? req.opt("debtorno") : req.opt("custName");
        if (lines == null || lines.length() == 0) {
            return refuse("Invoice has no lines");
        }
        if (customer == null || customer.toString().trim().isEmpty()) {
            return refuse("Invoice has no customer");
        }
        if (paid && (req.optJSONArray("payment") == null || req.getJSONArray("payment").length() == 0)) {
            return refuse("Invoice has no payment");
        }
        // Same check-then-apply as a purchase, but subtracting; stock is not compared with Qty, so
        // stock 2 and Qty 3 leaves -1.
        String bad = stock(lines, -1, true);
        if (bad != null) {
            return refuse("Unknown item " + bad);
        }
        stock(lines, -1, false);
        for (int i = 0; i < lines.length(); i++) {
            JSONObject line = lines.getJSONObject(i);
            // find succeeds here because the check pass accepted every stockid; each sold serial
            // key is removed from the product, and keys it lacks are ignored.
            JSONObject serials = find(data.getJSONArray("products"), "productCode", stockId(line)).optJSONObject("serials");
            JSONArray sold = line.optJSONArray("serialkeys");
            for (int j = 0; serials != null && sold != null && j < sold.length(); j++) {
                serials.remove(sold.getString(j));
            }
        }
        Object delivery = req.opt("deliveryid");
        // A matching deliveryid marks that order delivered, which removes it from
        // orderlistdetails.
        JSONObject order = delivery == null ? null : find(data.getJSONArray("orders"), "filename", delivery.toString());
        if (order != null) {
            order.put("status", "delivered");
        }
        // Numbers follow the count of saved invoices: with 2 already saved the next is INV1003.
        String no = "INV" + (1001 + invoices.length());
        // The request is copied through its text form, so the saved invoice does not share objects
        // with the request.
        invoices.put(new JSONObject(req.toString()).put("invoiceno", no));
        return ok(obj("Status", "Success", "message", "Invoice " + no + " saved", "invoiceno", no));
    }

    /** Checks (returns the first unknown stock id) or applies sign * quantity to each line's product stock. */
    private String stock(JSONArray lines, int sign, boolean check) throws JSONException {
        for (int i = 0; i < lines.length(); i++) {
            JSONObject line = lines.getJSONObject(i);
            JSONObject product = find(data.getJSONArray("products"), "productCode", stockId(line));
            // Qty is parsed before the existence test, so a missing or non-numeric Qty throws even
            // in the check pass, before any stock changes.
            double qty = Double.parseDouble(line.getString("Qty"));
            if (check && product == null) {
                return stockId(line);
            }
            if (!check) {
                // sign is -1 for an invoice and +1 for a purchase: stock 10 and Qty 2.5 become 7.5
                // on an invoice.
                product.put("productQuantity", product.getDouble("productQuantity") + sign * qty);
            }
        }
        return null;
    }

    private static String stockId(JSONObject line) {
        return line.optString("stockid");
    }

    private String upload(byte[] body, String type) {
        // The boundary runs from after boundary= up to any semicolon, quotes removed:
        // boundary="xyz" gives xyz.
        String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
        Upload up = new Upload();
        // ISO-8859-1 maps each byte to one char and back, which keeps the zip's bytes intact
        // through the text split.
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            // Pieces with no header block or no name, such as the preamble and the closing dashes,
            // are skipped.
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(headerEnd < 0 ? "" : part.substring(0, headerEnd));
            if (!name.find()) {
                continue;
            }
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, headerEnd));
            // Content starts after the blank line and drops the CRLF that comes before the next
            // boundary.
            String content = part.substring(headerEnd + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            if (file.find()) {
                up.zipName = file.group(1);
                up.zip = content.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                // Text fields are decoded again as UTF-8 from their original bytes.
                up.fields.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        try {
            // A missing apikey field gives null, which find matches with no user, so the upload is
            // refused.
            if (find(data.getJSONArray("users"), "api", up.fields.get("apikey")) == null) {
                return "Upload failed: invalid API key";
            }
        } catch (JSONException e) {
            return "Upload failed: " + e.getMessage();
        }
        if (up.zip == null) {
            return "Upload failed: no file";
        }
        uploads.add(up);
        return "File uploaded successfully";
    }

    private static JSONObject find(JSONArray list, String key, String value) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            // The first entry whose key equals value wins, and a null value never matches.
            if (list.getJSONObject(i).optString(key).equals(value)) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject obj(Object... kv) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            // Keys and values come in pairs; a null value leaves the key out.
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    /** A success: the result under data, with the top-level Status some readers check. */
    private static JSONObject ok(JSONObject result) throws JSONException {
        // The message is lifted to the top, defaulting to success, while the result stays nested
        // under data, so the message appears in both places.
        return obj("Status", "Success", "message", result.optString("message", "success"), "data", result);
    }

    /** A refusal in every shape the app's readers check (Status/status at the top and under data). */
    private static JSONObject refuse(String message) {
        try {
            return obj("Status", "error", "status", "Error", "message", message,
                    "data", obj("Status", "Failed", "status", "error", "message", message));
        } catch (JSONException e) {
            // refuse declares no checked exception, so handle can call it inside its catch.
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Reads until end of stream, so the whole body is held before any reply is built.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
