/*
 * Serves JSON and HTML for paths under /index.php/ from an in-memory copy of a comma-separated
 * data file that the constructor reads once. The file has account rows, each with a
 * space-separated list of starting followers, plus article rows and menu rows; a row is kept only
 * when its field count matches its kind. Query and form-body parameters are merged into one map,
 * where body values replace query values, and uid names the user while account_id names the
 * account. Follows change only through setServiceAccFollowStatus, in concurrent per-account sets,
 * so they last only while the process runs; every other path reads the lists built at startup. The
 * history list walks articles from last to first and groups them by block id. It then returns the
 * page-th slice of pager_size blocks, where both values default to 1 and 5 and are at least 1.
 * Unknown paths and unknown articles get a plain-text 404.
 */
package imstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the web server's pages under /index.php/ (the real web server cannot be had), on
 * the IM stand-in's HTTP port: the official accounts of a data file (officials.txt) with their
 * articles and menus, each user's follows kept while it runs (ServiceAccount/ServiceAccApi/…, in
 * the JSON the app's BAOfficial* beans read; intros in Base64 as the app decodes them), an
 * article's page (ServiceAccount/ServiceAccClient/getArticleDetail) and the apps page
 * (Addin/index/index), a plain page whose links call the app's IMClient bridge. The user is the
 * request's uid parameter.
 */
class WebApps implements HttpHandler {
    /** Accounts by id: id, name, department, intro. */
    private final Map<String, String[]> accounts = new LinkedHashMap<String, String[]>();
    private final Map<String, Set<String>> followers = new ConcurrentHashMap<String, Set<String>>();
    /** Articles: account id, block id, publish time, article id, title, intro. */
    private final List<String[]> articles = new ArrayList<String[]>();
    /** Menus: account id, name (parent/name for a sub-menu), url. */
    private final List<String[]> menus = new ArrayList<String[]>();

    WebApps(File dataFile) throws IOException {
        for (String line : Files.readAllLines(dataFile.toPath(), StandardCharsets.UTF_8)) {
            String[] row = line.split(",", -1);
            if (row[0].equals("account") && row.length == 6) {
                accounts.put(row[1], new String[]{row[1], row[2], row[3], row[4]});
                Set<String> users = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
                for (String user : row[5].trim().split(" +")) {
                    if (!user.isEmpty()) {
                        users.add(user);
                    }
                }
                followers.put(row[1], users);
            } else if (row[0].equals("article") && row.length == 7) {
                articles.add(new String[]{row[1], row[2], row[3], row[4], row[5], row[6]});
            } else if (row[0].equals("menu") && row.length == 4) {
                menus.add(new String[]{row[1], row[2], row[3]});
            }
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        String path = exchange.getRequestURI().getPath().substring("/index.php/".length());
        String account = params.get("account_id");
        String user = params.get("uid");
        String body;
        String type = "application/json; charset=utf-8";
        if (path.equals("ServiceAccount/ServiceAccApi/getServiceAccList")) {
            StringBuilder json = new StringBuilder();
            for (String[] found : accounts.values()) {
                json.append(json.length() > 0 ? "," : "").append(accountJson(found, user));
            }
            body = "{\"data\":[" + json + "]}";
        } else if (path.equals("ServiceAccount/ServiceAccApi/setServiceAccFollowStatus")) {
            Set<String> users = account == null ? null : followers.get(account);
            String follow = params.get("is_follow");
            if (users == null || user == null || !("0".equals(follow) || "1".equals(follow))) {
                body = "{\"status\":\"0\"}";
            } else {
                if (follow.equals("1")) {
                    users.add(user);
                } else {
                    users.remove(user);
                }
                body = "{\"status\":\"1\"}";
            }
        } else if (path.equals("ServiceAccount/ServiceAccApi/getServiceAccWhiteStatus")) {
            body = "{\"data\":{\"is_white\":\"" + (accounts.containsKey(account) ? 1 : 0) + "\"}}";
        } else if (path.equals("ServiceAccount/ServiceAccApi/getServiceAccFollowStatus")) {
            body = "{\"data\":{\"is_follow\":\"" + (isFollowing(account, user) ? 1 : 0) + "\"}}";
        } else if (path.equals("ServiceAccount/ServiceAccApi/getServiceAccMenuList")) {
            body = "{\"data\":{\"menu_list\":[" + menuJson(account, base) + "]}}";
        } else if (path.equals("ServiceAccount/ServiceAccApi/getServiceAccHistoryArticleList")) {
            body = "{\"data\":{\"block_list\":[" + blocksJson(account, number(params.get("pager"), 1),
                    number(params.get("pager_size"), 5)) + "]}}";
        } else if (path.equals("ServiceAccount/ServiceAccClient/getArticleDetail")) {
            String[] article = null;
            for (String[] found : articles) {
                if (found[0].equals(account) && found[3].equals(params.get("article_id"))) {
                    article = found;
                }
            }
            if (article == null) {
                send(exchange, 404, "text/plain; charset=utf-8", "no such article");
                return;
            }
            type = "text/html; charset=utf-8";
            body = "<html><head><title>" + html(article[4]) + "</title></head><body><h1>" + html(article[4])
                    + "</h1><p>" + html(accounts.get(account)[1]) + "</p><p>" + html(article[5]) + "</p></body></html>";
        } else if (path.equals("Addin/index/index")) {
            type = "text/html; charset=utf-8";
            body = "<html><head><title>Apps</title></head><body><h1>Apps</h1><ul>"
                    + "<li><a href=\"javascript:IMClient.function('{&quot;fun&quot;:&quot;startGzh&quot;,&quot;params&quot;:[],&quot;callback&quot;:&quot;&quot;}')\">Official accounts</a></li>"
                    + "<li><a href=\"javascript:IMClient.function('{&quot;fun&quot;:&quot;startAVMeeting&quot;,&quot;params&quot;:[],&quot;callback&quot;:&quot;&quot;}')\">Meetings</a></li>"
                    + "</ul></body></html>";
        } else {
            send(exchange, 404, "text/plain; charset=utf-8", "not found");
            return;
        }
        send(exchange, 200, type, body);
    }

    private boolean isFollowing(String account, String user) {
        Set<String> users = account == null ? null : followers.get(account);
        return users != null && user != null && users.contains(user);
    }

    private String accountJson(String[] account, String user) {
        return "{\"account_id\":" + quote(account[0]) + ",\"account_name\":" + quote(account[1])
                + ",\"account_icon\":\"\",\"account_intro\":" + quote(base64(account[3])) + ",\"dept_name\":"
                + quote(account[2]) + ",\"is_follow\":\"" + (isFollowing(account[0], user) ? 1 : 0) + "\"}";
    }

    /** The account's menus in file order, each with its sub-menus; urls on this server get its address. */
    private String menuJson(String account, String base) {
        Map<String, StringBuilder> subMenus = new LinkedHashMap<String, StringBuilder>();
        Map<String, String> urls = new HashMap<String, String>();
        for (String[] menu : menus) {
            if (!menu[0].equals(account)) {
                continue;
            }
            String url = menu[2].startsWith("/") ? base + menu[2] : menu[2];
            int slash = menu[1].indexOf('/');
            String name = slash < 0 ? menu[1] : menu[1].substring(0, slash);
            if (!subMenus.containsKey(name)) {
                subMenus.put(name, new StringBuilder());
                urls.put(name, slash < 0 ? url : "");
            }
            if (slash >= 0) {
                StringBuilder sub = subMenus.get(name);
                sub.append(sub.length() > 0 ? "," : "").append("{\"menu_name\":").append(quote(menu[1].substring(slash + 1)))
                        .append(",\"menu_url\":").append(quote(url)).append('}');
            }
        }
        StringBuilder json = new StringBuilder();
        for (Map.Entry<String, StringBuilder> menu : subMenus.entrySet()) {
            json.append(json.length() > 0 ? "," : "").append("{\"menu_name\":").append(quote(menu.getKey()))
                    .append(",\"menu_url\":").append(quote(urls.get(menu.getKey()))).append(",\"sub_menu_list\":[")
                    .append(menu.getValue()).append("]}");
        }
        return json.toString();
    }

    /** One page of the account's blocks, newest first, each with its articles. */
    private String blocksJson(String account, int page, int pageSize) {
        Map<String, StringBuilder> blocks = new LinkedHashMap<String, StringBuilder>();
        Map<String, String> times = new HashMap<String, String>();
        for (int i = articles.size() - 1; i >= 0; i--) {
            String[] article = articles.get(i);
            if (!article[0].equals(account)) {
                continue;
            }
            StringBuilder block = blocks.get(article[1]);
            if (block == null) {
                blocks.put(article[1], block = new StringBuilder());
                times.put(article[1], article[2]);
            }
            block.insert(0, "{\"article_id\":" + quote(article[3]) + ",\"article_title\":" + quote(article[4])
                    + ",\"article_cover\":\"\",\"article_intro\":" + quote(base64(article[5])) + "}" + (block.length() > 0 ? "," : ""));
        }
        StringBuilder json = new StringBuilder();
        int index = 0;
        for (Map.Entry<String, StringBuilder> block : blocks.entrySet()) {
            if (index++ / pageSize == page - 1) {
                json.append(json.length() > 0 ? "," : "").append("{\"block_id\":").append(quote(block.getKey()))
                        .append(",\"publish_time\":").append(quote(times.get(block.getKey())))
                        .append(",\"article_list\":[").append(block.getValue()).append("]}");
            }
        }
        return json.toString();
    }

    private static int number(String text, int otherwise) {
        try {
            return Math.max(1, Integer.parseInt(text));
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    static Map<String, String> parse(String query) {
        Map<String, String> params = new HashMap<String, String>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    params.put(decode(pair.substring(0, equals)), decode(pair.substring(equals + 1)));
                }
            }
        }
        return params;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int read; (read = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    private static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
