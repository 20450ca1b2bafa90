/*
 * Stand-in for the networked media player that the app controls (a device, not rebuilt here).
 * It answers the HTTP requests the app makes on <address>:80 and reads the mouse channel on
 * <address>:7777, working from a media folder it is given: sources and folders come from that
 * folder, favorites, playlists and the open text field from what the app sent. It prints one line
 * for each request and each mouse transaction, and keeps them for tests.
 *
 * Run from the project root: java stubs/player/Player.java [address] [media folder]
 */

package player;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every HTTP request is logged first and then answered by handle: apart from the 404 page for the
 * mobile-media announcement, it works under the Player's own lock, sends /cgi-bin/do to player and
 * the remote-control path to plugin, which read or change the shared playback, favorites and
 * playlist state, and wraps their results in a command_result XML whose command_status is ok or
 * failed. The mouse port gets a daemon accept thread and one reader thread per connection; the
 * readers split the byte stream by its size fields and log command names taken from integers.xml.
 * The constructor reads that file by a path relative to the working directory before it binds port
 * 80 or 7777, so started elsewhere it throws before any port opens. Tests read the log through a
 * copy made under the log's own lock.
 */
public class Player {

    /** Replies to cmd=rc_extension; a test may change them. */
    public volatile String pluginCommandStatus = "ok";
    public volatile String pluginSetup = "SUCCESS";
    public volatile String pluginRun = "SUCCESS";
    /** protocol_version of the reply to the mobile-media announcement. */
    public volatile int mobileMediaVersion = 2;
    /** False: the announcement gets the web server's 404 page, as from a player without that plugin. */
    public volatile boolean mobileMediaPlugin = true;
    /** The one text field: open or closed, its text and id. */
    public volatile boolean keyboardOpen = false;
    public volatile String keyboardText = "";
    public final String keyboardId = "1";

    private final File mMedia;
    private final HttpServer mHttp;
    private volatile ServerSocket mMouse;
    private final List<String> mLog = new ArrayList<>();
    private final Map<Integer, String> mCommandNames = new LinkedHashMap<>();
    private final List<String[]> mFavorites = new ArrayList<>();
    private final Map<String, List<String>> mPlaylists = new LinkedHashMap<>();

    private String mPlayingUrl;
    private int mDuration;
    private int mStartPosition;
    private long mStartTime;

    public Player(String address, File media) throws IOException {
        mMedia = media;
        readSbiniValues();
        InetAddress host = InetAddress.getByName(address);
        mHttp = HttpServer.create(new InetSocketAddress(host, 80), 16);
        mHttp.createContext("/", this::handle);
        mHttp.start();
        openMouse(host);
    }

    private void openMouse(InetAddress host) throws IOException {
        ServerSocket server = new ServerSocket(7777, 4, host);
        mMouse = server;
        Thread accept = new Thread(() -> acceptMouse(server), "player-mouse");
        accept.setDaemon(true);
        accept.start();
    }

    /** Closes the mouse port, as a player whose plugin isn't listening yet, or opens it again. */
    public synchronized void mouseChannel(boolean open) throws IOException {
        if (!open)
            mMouse.close();
        else if (mMouse.isClosed())
            openMouse(mMouse.getInetAddress());
    }

    public static void main(String[] args) throws IOException {
        String address = args.length > 0 ? args[0] : "127.0.0.2";
        File media = new File(args.length > 1 ? args[1] : ".");
        new Player(address, media);
        System.out.println("player stand-in on " + address + ":80 and :7777, media " + media.getAbsolutePath());
    }

    public void stop() {
        mHttp.stop(0);
        try {
            mMouse.close();
        } catch (IOException e) {
            // already closed
        }
    }

    /** A copy of the lines printed so far. */
    public List<String> log() {
        synchronized (mLog) {
            return new ArrayList<>(mLog);
        }
    }

    /** The items of a playlist, by its name, or null. */
    public synchronized List<String> playlist(String name) {
        List<String> items = mPlaylists.get(plsUrl(name));
        return items == null ? null : new ArrayList<>(items);
    }

    private void record(String line) {
        System.out.println(line);
        synchronized (mLog) {
            mLog.add(line);
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = decode(exchange.getRequestURI().getRawQuery());
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        StringBuilder line = new StringBuilder(exchange.getRequestMethod() + " " + path);
        query.forEach((k, v) -> line.append(' ').append(k).append('=').append(v));
        if (!body.isEmpty())
            line.append(" body=").append(body);
        record(line.toString());
        if (path.endsWith("/device-listener.php") && !mobileMediaPlugin) {
            byte[] page = ("<?xml version=\"1.0\"?>\n<html><head><title>404 Not Found</title></head>"
                    + "<body><h1>Not Found</h1></body></html>\n").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html");
            exchange.sendResponseHeaders(404, page.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(page);
            }
            return;
        }

        List<String[]> params = new ArrayList<>();
        List<List<String[]>> items = new ArrayList<>();
        int version = 5;
        boolean ok;
        synchronized (this) {
            if (path.equals("/cgi-bin/do")) {
                ok = player(query, params);
            } else if (path.equals("/cgi-bin/plugins/remote-control/do")) {
                ok = plugin(query, body, params, items);
            } else if (path.endsWith("/device-listener.php")) {
                version = mobileMediaVersion;
                ok = true;
            } else {
                ok = path.equals("/cgi-bin/plugins/remote-control/reboot.bash");
            }
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<command_result>\n");
        param(xml, "protocol_version", String.valueOf(version));
        param(xml, "command_status", ok ? "ok" : "failed");
        for (String[] p : params)
            param(xml, p[0], p[1]);
        if (!items.isEmpty()) {
            xml.append("<items>\n");
            for (List<String[]> item : items) {
                xml.append("<item>\n");
                for (String[] p : item)
                    param(xml, p[0], p[1]);
                xml.append("</item>\n");
            }
            xml.append("</items>\n");
        }
        xml.append("</command_result>\n");
        byte[] reply = xml.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    /** /cgi-bin/do: key codes, playback and its status. */
    private boolean player(Map<String, String> q, List<String[]> params) {
        String cmd = q.getOrDefault("cmd", "");
        switch (cmd) {
            case "ir_code":
                return !q.getOrDefault("ir_code", "").isEmpty();
            case "start_file_playback":
            case "start_playlist_playback":
                mPlayingUrl = q.get("media_url");
                mDuration = durationOf(mPlayingUrl);
                mStartPosition = Integer.parseInt(q.getOrDefault("position", "0"));
                mStartTime = System.currentTimeMillis();
                return mPlayingUrl != null;
            case "launch_media_url":
                mPlayingUrl = null;
                return q.get("media_url") != null;
            case "set_playback_state":
                if (mPlayingUrl == null || !q.containsKey("position"))
                    return false;
                mStartPosition = Integer.parseInt(q.get("position"));
                mStartTime = System.currentTimeMillis();
                return true;
            case "status":
                if (mPlayingUrl == null) {
                    params.add(new String[] {"player_state", "navigator"});
                } else {
                    int position = (int) Math.min(mDuration, mStartPosition + (System.currentTimeMillis() - mStartTime) / 1000);
                    params.add(new String[] {"player_state", "file_playback"});
                    params.add(new String[] {"playback_state", "playing"});
                    params.add(new String[] {"playback_url", mPlayingUrl});
                    params.add(new String[] {"playback_duration", String.valueOf(mDuration)});
                    params.add(new String[] {"playback_position", String.valueOf(position)});
                }
                return true;
            default:
                return false;
        }
    }

    /** A started file plays one second for each kilobyte, at least a minute. */
    private int durationOf(String url) {
        File file = mediaFile(url);
        return (int) Math.max(60, file == null ? 0 : file.length() / 1024);
    }

    private File mediaFile(String url) {
        if (url == null || !url.startsWith("storage_name://"))
            return null;
        File file = new File(mMedia, url.substring("storage_name://".length()));
        return file.exists() ? file : null;
    }

    /** /cgi-bin/plugins/remote-control/do: browsing, favorites, playlists, plugin and keyboard. */
    private boolean plugin(Map<String, String> q, String body, List<String[]> params, List<List<String[]>> items) {
        String cmd = q.getOrDefault("cmd", "");
        switch (cmd) {
            case "sources":
                for (File source : sorted(mMedia))
                    if (source.isDirectory())
                        items.add(Arrays.asList(new String[] {"name", source.getName()}, new String[] {"type", "usb_storage"}));
                return true;
            case "ls": {
                File folder = new File(mMedia, q.getOrDefault("folder_url", ""));
                if (!folder.isDirectory())
                    return false;
                File[] entries = sorted(folder);
                int head = Integer.parseInt(q.getOrDefault("head", "0"));
                int tail = Math.min(entries.length, Integer.parseInt(q.getOrDefault("tail", String.valueOf(entries.length))));
                for (int i = head; i < tail; i++)
                    items.add(Arrays.asList(new String[] {"ls_name", entries[i].getName()}, new String[] {"ls_type", typeOf(entries[i])},
                            new String[] {"ls_icon_url", ""}, new String[] {"ls_metadata", entries[i].isDirectory() ? "" : entries[i].length() + " bytes"}));
                return true;
            }
            case "favorites":
                return favorites(q, items);
            case "pls":
                return playlists(q, body, items);
            case "rc_extension":
                params.add(new String[] {"setup", pluginSetup});
                params.add(new String[] {"run", pluginRun});
                return pluginCommandStatus.equals("ok");
            case "keyboard":
                if (!keyboardOpen)
                    return false;
                if (q.containsKey("text")) {
                    if (!keyboardId.equals(q.get("id")))
                        return false;
                    keyboardText = q.get("text");
                }
                params.add(new String[] {"text", keyboardText});
                params.add(new String[] {"id", keyboardId});
                return true;
            default:
                return false;
        }
    }

    private boolean favorites(Map<String, String> q, List<List<String[]>> items) {
        String menu = q.get("menu");
        if ("add".equals(menu)) {
            String url = q.get("media_url");
            File file = mediaFile(url);
            mFavorites.add(new String[] {q.get("name"), file == null ? "unknown" : typeOf(file), url});
            return q.get("name") != null;
        }
        if ("remove".equals(menu))
            return mFavorites.removeIf(f -> f[0].equals(q.get("name")));
        for (String[] f : mFavorites)
            items.add(Arrays.asList(new String[] {"name", f[0]}, new String[] {"type", f[1]}, new String[] {"media_url", f[2]}));
        return true;
    }

    private boolean playlists(Map<String, String> q, String body, List<List<String[]>> items) {
        String ctr = q.get("ctr");
        String url = q.get("url");
        if (ctr == null) {
            for (String key : mPlaylists.keySet())
                items.add(Arrays.asList(new String[] {"ls_name", key.substring(key.lastIndexOf('/') + 1)},
                        new String[] {"ls_type", "playlist"}, new String[] {"ls_pls_url", key}, new String[] {"ls_icon_url", ""}));
            return true;
        }
        if (ctr.equals("make")) {
            String name = q.get("name");
            if (name == null || mPlaylists.containsKey(plsUrl(name)))
                return false;
            mPlaylists.put(plsUrl(name), new ArrayList<>());
            return true;
        }
        List<String> list = url == null ? null : mPlaylists.get(url);
        if (list == null)
            return false;
        switch (ctr) {
            case "move":
                mPlaylists.remove(url);
                mPlaylists.put(plsUrl(q.get("name")), list);
                return true;
            case "remove":
                mPlaylists.remove(url);
                return true;
            case "get":
                for (String item : list)
                    items.add(Arrays.<String[]>asList(new String[] {"url", item}));
                return true;
            case "put":
                list.clear();
                list.addAll(urlsOf(body));
                return true;
            case "append":
                list.addAll(urlsOf(body));
                return true;
            default:
                return false;
        }
    }

    private String plsUrl(String name) {
        return "/" + mMedia.getAbsoluteFile().getName() + "/remote-control/playlists/" + name;
    }

    private static List<String> urlsOf(String xml) {
        List<String> urls = new ArrayList<>();
        Matcher m = Pattern.compile("<param\\s+name=\"url\"\\s+value=\"([^\"]*)\"").matcher(xml);
        while (m.find())
            urls.add(unescape(m.group(1)));
        return urls;
    }

    private static String typeOf(File file) {
        if (file.getName().endsWith(".plugin"))
            return "plugin";
        if (file.isDirectory())
            return "folder";
        String name = file.getName().toLowerCase();
        String ext = name.substring(name.lastIndexOf('.') + 1);
        if (ext.equals("m3u"))
            return "playlist";
        if (Arrays.asList("mkv", "avi", "mp4", "mov", "ts", "m2ts", "wmv", "mpg").contains(ext))
            return "video";
        if (Arrays.asList("mp3", "flac", "wav", "ogg", "m4a", "aac", "wma").contains(ext))
            return "audio";
        if (Arrays.asList("jpg", "jpeg", "png", "gif", "bmp").contains(ext))
            return "image";
        return "unknown";
    }

    private static File[] sorted(File folder) {
        File[] files = folder.listFiles();
        if (files == null)
            return new File[0];
        Arrays.sort(files);
        return files;
    }

    private static void param(StringBuilder xml, String name, String value) {
        xml.append("<param name=\"").append(escape(name)).append("\" value=\"").append(escape(value)).append("\"/>\n");
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String unescape(String s) {
        return s.replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&apos;", "'").replace("&amp;", "&");
    }

    private static Map<String, String> decode(String rawQuery) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        if (rawQuery == null)
            return map;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; )
            out.write(buffer, 0, n);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- mouse channel

    /** The SBINI_COMMAND_* values of the app's res/values/integers.xml, by value. */
    private void readSbiniValues() throws IOException {
        String xml = new String(Files.readAllBytes(Paths.get("src/main/res/values/integers.xml")), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("<integer name=\"SBINI_COMMAND_(\\w+)\">(-?\\d+)</integer>").matcher(xml);
        while (m.find())
            mCommandNames.put(Integer.parseInt(m.group(2)), m.group(1));
    }

    private void acceptMouse(ServerSocket server) {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                record("mouse connected");
                Thread reader = new Thread(() -> readMouse(socket), "player-mouse-reader");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Splits transactions by their size field and prints each packet's command and int value. */
    private void readMouse(Socket socket) {
        try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
            while (true) {
                in.readInt();
                int size = in.readInt();
                byte[] rest = new byte[size - 8];
                in.readFully(rest);
                DataInputStream packet = new DataInputStream(new java.io.ByteArrayInputStream(rest));
                packet.readInt();
                StringBuilder line = new StringBuilder("mouse");
                for (int left = rest.length - 4; left > 4; ) {
                    packet.readInt();
                    int packetSize = packet.readInt();
                    int command = packet.readInt();
                    packet.readInt();
                    byte[] payload = new byte[packetSize - 16];
                    packet.readFully(payload);
                    left -= packetSize;
                    line.append(' ').append(mCommandNames.getOrDefault(command, String.valueOf(command))).append('=');
                    line.append(payload.length == 4 ? String.valueOf(new DataInputStream(new java.io.ByteArrayInputStream(payload)).readInt()) : "?");
                }
                record(line.toString());
            }
        } catch (IOException e) {
            record("mouse disconnected");
        }
    }
}
