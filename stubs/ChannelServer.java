// Stand-in for the channel listing server, which can't be had here. It serves
// GET /channels?index=&catId=&collId=&text= from channels.xml, read anew on each
// request: the channels of that category and collection (their CatId and CollId;
// 0: any) whose Name holds text (any case), a page of PAGE from the index-th on,
// as <Channels><Channel .../>...</Channels>.
// Run from the project's root: java stubs/ChannelServer.java [port]  (8080 by default)

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ChannelServer {
    static final int PAGE = 10;
    static final File DATA = new File("stubs/channels.xml");

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/channels", exchange -> {
            try {
                Map<String, String> query = new HashMap<>();
                String raw = exchange.getRequestURI().getRawQuery();
                for (String pair : raw == null ? new String[0] : raw.split("&")) {
                    String[] kv = pair.split("=", 2);
                    query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
                }
                int index = number(query.get("index")), catId = number(query.get("catId")), collId = number(query.get("collId"));
                String text = query.getOrDefault("text", "").toLowerCase();

                Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(DATA);
                NodeList channels = doc.getElementsByTagName("Channel");
                List<Element> left = new ArrayList<>();
                int matched = 0;
                for (int i = 0; i < channels.getLength(); i++) {
                    Element channel = (Element) channels.item(i);
                    boolean match = (catId == 0 || catId == number(channel.getAttribute("CatId")))
                            && (collId == 0 || collId == number(channel.getAttribute("CollId")))
                            && channel.getAttribute("Name").toLowerCase().contains(text);
                    if (!match || matched++ < index || matched > index + PAGE)
                        left.add(channel);
                }
                for (Element channel : left)
                    channel.getParentNode().removeChild(channel);

                exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
                exchange.sendResponseHeaders(200, 0);
                try (OutputStream out = exchange.getResponseBody()) {
                    TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
                }
            } catch (Exception e) {
                e.printStackTrace();
                exchange.sendResponseHeaders(500, -1);
            } finally {
                exchange.close();
            }
        });
        server.start();
        System.out.println("Channel server stand-in on http://localhost:" + port + "/channels");
    }

    static int number(String value) {
        return value == null || value.isEmpty() ? 0 : Integer.parseInt(value);
    }
}
