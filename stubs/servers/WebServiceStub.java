// Stand-in for the app's web service (agregarDispositivo.php, enviarNotificacion.php): an HTTP server on loopback.
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** Keeps each registered device (token per phone number) and each notice sent; answers a JSON object. */
public class WebServiceStub {

    private static final Map<String, String> dispositivos = new ConcurrentHashMap<>();
    private static final List<JSONObject> notificaciones = new CopyOnWriteArrayList<>();
    private static HttpServer server;

    /** Starts once on 127.0.0.1 at a free port, points kakuybreak.webservice at it and returns that base URL. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", WebServiceStub::atender);
            server.start();
        }
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        System.setProperty("kakuybreak.webservice", url);
        return url;
    }

    /** Stops the server; its HTTP thread would otherwise keep the JVM running. */
    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** Token per phone number, as registered by agregarDispositivo.php. */
    public static Map<String, String> getDispositivos() {
        return dispositivos;
    }

    /** Invitation JSONs received by enviarNotificacion.php, in arrival order. */
    public static List<JSONObject> getNotificaciones() {
        return notificaciones;
    }

    private static void atender(HttpExchange ex) throws IOException {
        int codigo = 200;
        try {
            JSONObject o = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String ruta = ex.getRequestURI().getPath();
            if (ruta.endsWith("/agregarDispositivo.php")) dispositivos.put(o.getString("numTelefono"), o.optString("token"));
            else if (ruta.endsWith("/enviarNotificacion.php")) notificaciones.add(o);
            else codigo = 404;
        } catch (Exception e) {
            codigo = 400;
        }
        byte[] cuerpo = ("{\"resultado\":\"" + (codigo == 200 ? "ok" : "error") + "\"}").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(codigo, cuerpo.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(cuerpo);
        }
    }
}
