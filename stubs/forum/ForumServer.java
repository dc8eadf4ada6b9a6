// Stand-in for the forum server the app talks to (an XML-RPC forum API): a small working server on
// Apache XML-RPC's WebServer whose answers are computed from a JSON data file (see forum-data.json).
package forum;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.XmlRpcHandler;
import org.apache.xmlrpc.XmlRpcRequest;
import org.apache.xmlrpc.server.XmlRpcHandlerMapping;
import org.apache.xmlrpc.server.XmlRpcNoSuchHandlerException;
import org.apache.xmlrpc.webserver.WebServer;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ForumServer {
    /**
     * Only these five method names are answered, and the mapping refuses any other name with a
     * no-such-handler error, whereas the forum server it stands for offers many more calls. There
     * is no sign-in call here: sessions are the token and secret pairs already listed for each
     * user in the data file.
     */
    private static final List<String> METHODS = List.of(
            "get_config", "get_board_stat", "get_account", "get_conversations", "logout_user");

    /** The data file's layout, read with Gson. */
    static class Data {
        Map<String, Boolean> config = new HashMap<>();
        Map<String, Integer> stats = new HashMap<>();
        List<User> users = new ArrayList<>();
        List<Conversation> conversations = new ArrayList<>();
        List<String> online = new ArrayList<>();
    }

    static class User {
        String id;
        String username;
        String token;
        String secret;
        String icon_url;
    }

    static class Conversation {
        String id;
        String title;
        String author_id;
        JsonElement date;
        List<String> participants = new ArrayList<>();
    }

    private final Data data;
    private final List<String> loggedOut = new ArrayList<>();
    private WebServer webServer;

    private ForumServer(Data data) {
        this.data = data;
    }

    public static ForumServer start(String host, int port, File dataFile) throws IOException {
        Data data;
        try (Reader reader = Files.newBufferedReader(dataFile.toPath(), StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(reader, Data.class);
        }
        ForumServer server = new ForumServer(data);
        server.webServer = new WebServer(port, InetAddress.getByName(host)) {
            @Override
            public synchronized void shutdown() {
                super.shutdown();
                // The listener only sees the shutdown when its accept times out; until then the port
                // would still take requests, so it is closed at once.
                try {
                    serverSocket.close();
                } catch (IOException ignored) {
                }
            }
        };
        XmlRpcHandler handler = server::handle;
        XmlRpcHandlerMapping mapping = name -> {
            if (!METHODS.contains(name)) {
                throw new XmlRpcNoSuchHandlerException("No such method: " + name);
            }
            return handler;
        };
        server.webServer.getXmlRpcServer().setHandlerMapping(mapping);
        server.webServer.start();
        return server;
    }

    public int getPort() {
        return webServer.getPort();
    }

    public void stop() {
        webServer.shutdown();
    }

    /** Arguments: data file, port. Serves on 127.0.0.1 until killed. */
    public static void main(String[] args) throws Exception {
        ForumServer server = start("127.0.0.1", Integer.parseInt(args[1]), new File(args[0]));
        System.out.println("Forum server on port " + server.getPort());
        Thread.currentThread().join();
    }

    private synchronized Object handle(XmlRpcRequest request) throws XmlRpcException {
        switch (request.getMethodName()) {
            case "get_config": {
                Map<String, Object> result = new HashMap<>();
                for (String flag : new String[] {"guest_search", "sign_up", "conversation", "pm", "people", "statistics"}) {
                    result.put(flag, Boolean.TRUE.equals(data.config.get(flag)));
                }
                return result;
            }
            case "get_board_stat": {
                Map<String, Object> result = new HashMap<>();
                for (String key : new String[] {"total_threads", "total_posts", "total_members", "active_members", "guest_online"}) {
                    result.put(key, stat(key));
                }
                result.put("total_online", data.online.size() + stat("guest_online"));
                return result;
            }
            case "get_account": {
                User user = user(request);
                Map<String, Object> result = new HashMap<>();
                result.put("user_id", user.id);
                result.put("username", bytes(user.username));
                result.put("icon_url", nonNull(user.icon_url));
                return result;
            }
            case "get_conversations":
                return conversations(user(request), intParam(request, 2), intParam(request, 3));
            default: // logout_user, the last of METHODS: the mapping refuses the others
                // Sign-out only adds the token to an in-memory list, so after the server restarts,
                // every token in the data file works again.
                loggedOut.add(user(request).token);
                return Boolean.TRUE;
        }
    }

    private Map<String, Object> conversations(User user, int start, int last) {
        List<Conversation> mine = new ArrayList<>();
        for (Conversation c : data.conversations) {
            if (c.participants.contains(user.id)) {
                mine.add(c);
            }
        }
        mine.sort((a, b) -> Long.compare(millis(b.date), millis(a.date)));
        List<Object> list = new ArrayList<>();
        for (int i = Math.max(start, 0); i <= last && i < mine.size(); i++) {
            Conversation c = mine.get(i);
            Map<String, Object> participants = new HashMap<>();
            for (String id : c.participants) {
                User p = userById(id);
                Map<String, Object> entry = new HashMap<>();
                entry.put("username", bytes(p != null ? p.username : ""));
                entry.put("icon_url", p != null ? nonNull(p.icon_url) : "");
                participants.put(id, entry);
            }
            Map<String, Object> item = new HashMap<>();
            item.put("conv_id", c.id);
            item.put("conv_title", nonNull(c.title));
            item.put("author_id", nonNull(c.author_id));
            item.put("last_conv_time", new Date(millis(c.date)));
            item.put("participants", participants);
            list.add(item);
        }
        Map<String, Object> result = new HashMap<>();
        result.put("list", list.toArray());
        return result;
    }

    /** The user whose token and secret are the request's first two parameters, if still signed in. */
    private User user(XmlRpcRequest request) throws XmlRpcException {
        String token = request.getParameterCount() > 0 ? text(request.getParameter(0)) : null;
        String secret = request.getParameterCount() > 1 ? text(request.getParameter(1)) : null;
        for (User u : data.users) {
            if (u.token != null && u.token.equals(token) && u.secret != null && u.secret.equals(secret)
                    && !loggedOut.contains(token)) {
                return u;
            }
        }
        throw new XmlRpcException(401, "Invalid or expired session");
    }

    private User userById(String id) {
        for (User u : data.users) {
            if (u.id.equals(id)) {
                return u;
            }
        }
        return null;
    }

    private int stat(String key) {
        Integer value = data.stats.get(key);
        return value != null ? value : 0;
    }

    private static int intParam(XmlRpcRequest request, int index) throws XmlRpcException {
        if (request.getParameterCount() <= index) {
            throw new XmlRpcException("Missing parameter " + index);
        }
        Object value = request.getParameter(index);
        return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(text(value));
    }

    /** A string parameter, sent either as a string or as base64. */
    private static String text(Object value) {
        return value instanceof byte[] ? new String((byte[]) value, StandardCharsets.UTF_8) : String.valueOf(value);
    }

    private static byte[] bytes(String value) {
        return nonNull(value).getBytes(StandardCharsets.UTF_8);
    }

    private static String nonNull(String value) {
        return value != null ? value : "";
    }

    /** A date given as epoch millis or as ISO-8601 text. */
    private static long millis(JsonElement date) {
        if (date == null || date.isJsonNull()) {
            return 0;
        }
        String text = date.getAsString();
        if (text.matches("-?\\d+")) {
            return Long.parseLong(text);
        }
        return OffsetDateTime.parse(text).toInstant().toEpochMilli();
    }
}
