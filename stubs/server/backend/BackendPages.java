// Stand-in for the app's backend server: its small HTML pages (article, app, news channel, pay),
// built from stubs/backend-data.json.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static backend.BackendServer.arr;
import static backend.BackendServer.s;

class BackendPages {
    // the default Gson escapes < > & = ' so its output is safe inside <script>
    private static final Gson JS = new Gson();
    private final BackendServer server;

    BackendPages(BackendServer server) {
        this.server = server;
    }

    /** The page for this request, or null (404). */
    String page(BackendServer.Req req) {
        String path = req.path, id = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("/page/article/")) {
            return article(server.article(id));
        } else if (path.startsWith("/page/app/")) {
            return app(server.app(id));
        } else if (path.startsWith("/page/channel/")) {
            return channel(server.find("categories", "cat_id", id));
        } else if (path.startsWith("/pay/page/")) {
            return pay(server.order(id));
        } else if (path.equals("/pay/goods")) {
            return pay(server.newOrder(req.p("goods_cat_id"), req.p("goods_id")));
        } else if (path.startsWith("/zi/")) {
            return BackendOcr.ziPage(id);
        }
        return null;
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + esc(title) + "</title></head><body>\n" + body + "\n</body></html>\n";
    }

    /** Answers the share.config question that AppDetailActivity asks jsAppBridge after loading. */
    private static String shareScript(JsonObject share) {
        share.addProperty("share_type", "1");
        return "<script>window.jsAppBridge={callJs:function(s){if(window.jsTraffic&&JSON.parse(s).action=='share.config')"
                + "{jsTraffic.callHandler(JSON.stringify({action:'share.config',params:" + JS.toJson(share) + "}));}}};</script>\n";
    }

    /** Data links: {"text", "href"} as a link, {"text", "action"} as a button handing the action to jsTraffic. */
    private String links(JsonObject owner) {
        StringBuilder sb = new StringBuilder();
        JsonArray acts = new JsonArray();
        for (JsonElement e : arr(owner, "links")) {
            JsonObject l = e.getAsJsonObject();
            if (l.has("action")) {
                sb.append("<p><button onclick=\"act(").append(acts.size()).append(")\">")
                        .append(esc(s(l, "text"))).append("</button></p>\n");
                acts.add(server.absAll(l.get("action")));
            } else {
                sb.append("<p><a href=\"").append(esc(server.abs(s(l, "href")))).append("\">")
                        .append(esc(s(l, "text"))).append("</a></p>\n");
            }
        }
        return acts.size() == 0 ? sb.toString() : sb + "<script>var acts=" + JS.toJson(acts)
                + ";function act(i){window.jsTraffic&&jsTraffic.callHandler(JSON.stringify(acts[i]));}</script>\n";
    }

    private String articleList(JsonArray articles) {
        StringBuilder sb = new StringBuilder("<ul>\n");
        for (JsonElement e : articles) {
            JsonObject a = e.isJsonObject() ? e.getAsJsonObject() : server.article(e.getAsString());
            if (a != null) {
                sb.append("<li><a href=\"").append(esc(server.articleUrl(a))).append("\">")
                        .append(esc(s(a, "title"))).append("</a></li>\n");
            }
        }
        return sb + "</ul>\n";
    }

    private String article(JsonObject a) {
        if (a == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder("<h1>" + esc(s(a, "title")) + "</h1>\n");
        for (String para : s(a, "text").split("\n")) {
            sb.append("<p>").append(esc(para)).append("</p>\n");
        }
        return html(s(a, "title"), sb + shareScript(server.articleShare(a)));
    }

    private String app(JsonObject app) {
        return app == null ? null : html(s(app, "app_name"), "<h1>" + esc(s(app, "app_name")) + "</h1>\n<p>"
                + esc(s(app, "intro")) + "</p>\n<p>" + esc(s(app, "desc")) + "</p>\n" + links(app)
                + articleList(arr(app, "articles")) + shareScript(server.appShare(app)));
    }

    private String channel(JsonObject cat) {
        return cat == null ? null : html(s(cat, "name"), "<h1>" + esc(s(cat, "name")) + "</h1>\n"
                + articleList(arr(server.data, "news")) + links(cat));
    }

    /** The order's goods and price, and a button per way of paying (6 Alipay, 7 WeChat, 8 QQ wallet). */
    private String pay(JsonObject order) {
        if (order == null) {
            return null;
        }
        String id = s(order, "order_id");
        JsonObject goods = order.getAsJsonObject("goods");
        StringBuilder sb = new StringBuilder("<h1>订单支付</h1>\n<p>商品：" + esc(s(goods, "name")) + "</p>\n<p>价格：¥"
                + esc(s(goods, "price")) + "</p>\n<p>订单号：" + esc(id) + "</p>\n<script>\n");
        String[][] ways = {{"6", "支付宝支付"}, {"7", "微信支付"}, {"8", "QQ钱包支付"}};
        for (String[] w : ways) {
            sb.append("function pay").append(w[0]).append("(){jsTraffic.callHandler('{\"action\":\"payment\",\"params\":{\"order_id\":\"")
                    .append(id).append("\",\"pay_source\":\"").append(w[0]).append("\"}}');}\n");
        }
        sb.append("</script>\n");
        for (String[] w : ways) {
            sb.append("<p><button onclick=\"pay").append(w[0]).append("()\">").append(w[1]).append("</button></p>\n");
        }
        return html("订单支付", sb.toString());
    }
}
