/*
 * Part of the Mobo API stand-in server: G_GAME_LIST_SDK, the SDK's list of other games (GameApi.getGameList,
 * shown by GameListView). The request's data is Base64(JSON {page, platform, resolution, channel_id}); the
 * reply's data is Base64(JSON {media_url, games}) for that page of a small catalogue, with last_page set on
 * the final page.
 */
package mobo;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GameListCommands {
    /** Games per page; pages count from 0. */
    public static final int PAGE_SIZE = 2;
    public static final String MEDIA_URL = "http://127.0.0.1:" + MoboApiServer.PORT + "/media";
    /** id, name, icon_image, package_name, version. */
    public static final String[][] CATALOGUE = {
            {"1", "Sky Farm", "sky_farm.png", "vn.example.skyfarm", "1.2.0"},
            {"2", "Dragon Line", "dragon_line.png", "vn.example.dragonline", "2.0.1"},
            {"3", "Pocket Kart", "pocket_kart.png", "vn.example.pocketkart", "1.0.5"},
            {"4", "Word Tiles", "word_tiles.png", "vn.example.wordtiles", "3.1"},
            {"5", "Star Chess", "star_chess.png", "vn.example.starchess", "1.0"},
    };

    static void register(MoboApiServer s) {
        s.register("G_GAME_LIST_SDK", r -> {
            JsonObject req = JsonParser.parseString(
                    new String(Base64.getDecoder().decode(r.get("data")), StandardCharsets.UTF_8)).getAsJsonObject();
            int page = Math.max(0, req.get("page").getAsInt());
            List<Map<String, String>> games = new ArrayList<Map<String, String>>();
            for (int i = page * PAGE_SIZE; i < Math.min(CATALOGUE.length, (page + 1) * PAGE_SIZE); i++) {
                String[] g = CATALOGUE[i];
                Map<String, String> m = new LinkedHashMap<String, String>();
                m.put("id", g[0]);
                m.put("name", g[1]);
                m.put("icon_image", g[2]);
                m.put("package_name", g[3]);
                m.put("identifier", g[3]);
                m.put("version", g[4]);
                m.put("url", "market://details?id=" + g[3]);
                games.add(m);
            }
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            data.put("media_url", MEDIA_URL);
            data.put("games", games);
            Map<String, Object> reply = new LinkedHashMap<String, Object>();
            reply.put("code", "1");
            reply.put("message", "");
            reply.put("data", Base64.getEncoder().encodeToString(
                    MoboApiServer.GSON.toJson(data).getBytes(StandardCharsets.UTF_8)));
            reply.put("last_page", (page + 1) * PAGE_SIZE >= CATALOGUE.length);
            return MoboApiServer.GSON.toJson(reply);
        });
    }
}
