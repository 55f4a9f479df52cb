// Stand-in for Google's URL shortener API (outside service; it can't be had), served by the backend
// stand-in at /urlshortener/v1/url. The system property urlshortener.url points
// receiver/ShareBroadcastReceiver at it.
package stubserver;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/** POST {"longUrl": ...} answers {"kind", "id", "longUrl"}; the same long URL keeps its short id. */
class ShortenerHandler {

    static void register(Server s) {
        final Map<String, String> ids = new HashMap<>();
        s.on("urlshortener/v1/url", r -> {
            String longUrl = r.get("longUrl", "");
            if (longUrl.isEmpty()) return new JSONObject().put("error", new JSONObject().put("code", 400).put("message", "Required"));
            String id = ids.computeIfAbsent(longUrl, k -> r.base + "s/" + Integer.toString(ids.size() + 1, 36));
            return new JSONObject().put("kind", "urlshortener#url").put("id", id).put("longUrl", longUrl);
        });
    }
}
