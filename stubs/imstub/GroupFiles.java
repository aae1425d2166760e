package imstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the web server's group files (/api/pan/, the real web server cannot be had), on
 * the IM stand-in's HTTP port: a group member lists the group's files (list_by_group.html) and
 * uploads one as multipart form data (upload_by_group.html, field "file"); the uploader deletes it
 * (del_file.html); anyone downloads it by its address (download.html?file_id=). The files are kept
 * in a temporary folder while it runs. The user is the request's uid parameter.
 */
class GroupFiles implements HttpHandler {
    private final ImServer server;
    private final File folder;
    /** Files by id: id, name, size, created (microseconds), uploader, group. */
    private final Map<String, String[]> files = new ConcurrentHashMap<String, String[]>();
    private final AtomicLong ids = new AtomicLong();

    GroupFiles(ImServer server) throws IOException {
        this.server = server;
        folder = Files.createTempDirectory("imstub-pan").toFile();
        folder.deleteOnExit();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/api/pan/".length());
        byte[] body = WebApps.readAll(exchange.getRequestBody());
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        Map<String, String> params = WebApps.parse(exchange.getRequestURI().getRawQuery());
        byte[] upload = null;
        String uploadName = null;
        if (type.startsWith("multipart/form-data; boundary=")) {
            // Parts as the client writes them: "\r\n--B\r\n" headers "\r\n\r\n" value, ending "\r\n--B--".
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split("\r\n--" + java.util.regex.Pattern.quote(type.substring(type.indexOf('=') + 1)))) {
                int split = part.indexOf("\r\n\r\n");
                java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?").matcher(part);
                if (split < 0 || !name.find()) {
                    continue;
                }
                String value = part.substring(split + 4);
                if (name.group(3) != null) {
                    uploadName = new String(name.group(3).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                    upload = value.getBytes(StandardCharsets.ISO_8859_1);
                } else {
                    params.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        } else {
            params.putAll(WebApps.parse(new String(body, StandardCharsets.UTF_8)));
        }
        String user = params.get("uid");
        String group = params.get("group_id");
        if (path.equals("download.html")) {
            String[] file = files.get(String.valueOf(params.get("file_id")));
            if (file == null) {
                WebApps.send(exchange, 404, "text/plain; charset=utf-8", "no such file");
                return;
            }
            byte[] bytes = Files.readAllBytes(new File(folder, file[0]).toPath());
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
            return;
        }
        String reply;
        if (path.equals("list_by_group.html") && server.isMember(group, user)) {
            StringBuilder list = new StringBuilder();
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/api/pan/download.html?file_id=";
            for (String[] file : files.values()) {
                if (file[5].equals(group)) {
                    list.append(list.length() > 0 ? "," : "").append("{\"file_id\":\"").append(file[0])
                            .append("\",\"file_name\":").append(WebApps.quote(file[1])).append(",\"file_size\":\"").append(file[2])
                            .append("\",\"url_address\":\"").append(base).append(file[0]).append("\",\"create_time\":\"").append(file[3])
                            .append("\",\"create_user_id\":\"").append(file[4]).append("\",\"create_user_name\":")
                            .append(WebApps.quote(server.nameOf(file[4]))).append('}');
                }
            }
            reply = "{\"status\":\"1\",\"data\":{\"list\":[" + list + "]}}";
        } else if (path.equals("upload_by_group.html") && upload != null && server.isMember(group, user)) {
            String id = String.valueOf(ids.incrementAndGet());
            Files.write(new File(folder, id).toPath(), upload);
            files.put(id, new String[]{id, new File(uploadName).getName(), String.valueOf(upload.length),
                    String.valueOf(System.currentTimeMillis() * 1000), user, group});
            reply = "{\"status\":\"1\",\"data\":{\"file_id\":\"" + id + "\"}}";
        } else if (path.equals("del_file.html")) {
            String[] file = files.get(String.valueOf(params.get("file_id")));
            boolean own = file != null && file[4].equals(user);
            if (own) {
                files.remove(file[0]);
                new File(folder, file[0]).delete();
            }
            reply = own ? "{\"status\":\"1\"}" : "{\"status\":\"0\",\"err_msg\":\"not the uploader\"}";
        } else if (path.equals("list_by_group.html") || path.equals("upload_by_group.html")) {
            reply = "{\"status\":\"0\",\"err_msg\":\"not a member of the group\"}";
        } else {
            WebApps.send(exchange, 404, "text/plain; charset=utf-8", "not found");
            return;
        }
        WebApps.send(exchange, 200, "application/json; charset=utf-8", reply);
    }
}
