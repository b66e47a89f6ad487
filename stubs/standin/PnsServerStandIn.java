// Server stand-in: plays, on one localhost port, the routing server (/getpncd), the PNS server
// (request URLs and /process) and the admin server (/wms/v1/pns/credential/<opr>) that the library
// reaches. State is kept in memory; each request prints one line saying what it did.
// Start: java -cp "target/classes:target/lib/*" standin.PnsServerStandIn [port]   (default 6060)
package standin;

import com.adventnet.wms.common.HttpDataWraper;
import com.adventnet.wms.common.WmsEvent;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PnsServerStandIn
{
    private static final String VERSION = "" + System.currentTimeMillis();
    private static String self;
    /** key (pnsKey, or "prd:" + product) -> user -> nfid -> device info */
    private static final Map<String, Map<String, Map<String, Hashtable>>> DEVICES = new LinkedHashMap<>();
    private static final Map<String, Hashtable> CREDENTIALS = new LinkedHashMap<>();
    private static final Map<String, Integer> BADGES = new LinkedHashMap<>();
    private static final List<Hashtable> PUSHES = new ArrayList<>();

    public static void main(String[] args) throws Exception
    {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 6060);
    }

    public static HttpServer start(int port) throws Exception
    {
        self = "localhost:" + port;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", PnsServerStandIn::handle);
        server.start();
        System.out.println("[stand-in] listening on " + self + ", cluster version " + VERSION);
        return server;
    }

    private static synchronized void handle(HttpExchange exchange)
    {
        int status = 200;
        Object answer;
        String path = exchange.getRequestURI().getPath();
        try
        {
            Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if(!"PUT".equals(exchange.getRequestMethod()))
            {
                params.putAll(form(body));
            }
            if(path.equals("/getpncd"))
            {
                Hashtable cur = new Hashtable();
                cur.put("version", VERSION);
                cur.put("servers", List.of(self));
                answer = new Hashtable(Map.of("cur", cur));
                log(path, "routing table for " + params.get("server"));
            }
            else if(path.startsWith("/wms/v1/pns/credential/"))
            {
                if(params.get("iscsignature") == null)
                {
                    status = 403;
                    answer = "iscsignature missing";
                    log(path, "refused: no iscsignature");
                }
                else
                {
                    answer = HttpDataWraper.getString(admin(path.substring(path.lastIndexOf('/') + 1), params, body));
                }
            }
            else
            {
                WmsEvent event = HttpDataWraper.getEvent(params.get("event"));
                String name = path.substring(1);
                if(name.equals("process"))
                {
                    answer = process(event);
                    if(answer instanceof Hashtable)
                    {
                        status = 203;
                    }
                }
                else
                {
                    params.remove("event");
                    answer = request(name, (Hashtable)HttpDataWraper.getObject(params.values().iterator().next()));
                }
                if(status == 200 && !VERSION.equals(event.getRCV()))
                {
                    status = 202;
                    log(path, "cluster version " + event.getRCV() + " differs from " + VERSION + ": 202");
                }
            }
        }
        catch(Exception e)
        {
            status = 500;
            answer = "error: " + e;
            log(path, "failed: " + e);
        }
        try(OutputStream out = exchange.getResponseBody())
        {
            byte[] bytes = HttpDataWraper.getString(answer).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            out.write(bytes);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private static Object request(String name, Hashtable info)
    {
        String pnsKey = (String)info.get("pnsKey");
        String user = (String)info.get("userUniqueID");
        switch(name)
        {
            case "pnregisteruns":
                return store(pnsKey, user, (Hashtable)info.get("device"), name);
            case "registeruns":
            {
                Map<String, Hashtable> zuids = (Map<String, Hashtable>)info.get("zuidsHash");
                for(Map.Entry<String, Hashtable> entry : zuids.entrySet())
                {
                    store("prd:" + info.get("prd"), entry.getKey(), entry.getValue(), name);
                }
                return "success";
            }
            case "pnunregisteruns":
                return unstore(pnsKey, user, (Hashtable)info.get("device"), name);
            case "unregisteruns":
                return unstore("prd:" + info.get("prd"), (String)info.get("zuid"), (Hashtable)info.get("deviceInfo"), name);
            case "deletedevice":
            {
                Map<String, Hashtable> devices = devicesOf(pnsKey, user);
                devices.values().removeIf(device -> "true".equals(device.get("isTestDevice")));
                log(name, "removed test devices of " + user + " under " + pnsKey + ", " + devices.size() + " left");
                return "success";
            }
            case "getalltestdevicesforapp":
            {
                Hashtable answer = testDevices(pnsKey, null);
                log(name, "test devices of " + pnsKey + ": " + answer);
                return answer;
            }
            case "pndbcredentials":
                log(name, (String)info.get("operation") + " " + pnsKey + ": " + credential((String)info.get("operation"), pnsKey, info));
                return "success";
            case "testcredentials":
                return testPush(pnsKey, (String)info.get("oscode"), (List<Hashtable>)info.get("unsPushList"));
            case "resetbadge":
                BADGES.put(pnsKey + "|" + user, Integer.parseInt((String)info.get("badgecount")));
                log(name, "badge of " + user + " under " + pnsKey + " set to " + info.get("badgecount"));
                return "success";
            default:
                log(name, "unknown request");
                throw new IllegalArgumentException("unknown request " + name);
        }
    }

    private static Map<String, Hashtable> devicesOf(String key, String user)
    {
        return DEVICES.computeIfAbsent(key, k -> new LinkedHashMap<>()).computeIfAbsent(user, u -> new LinkedHashMap<>());
    }

    private static String store(String key, String user, Hashtable device, String name)
    {
        devicesOf(key, user).put((String)device.get("nfid"), device);
        log(name, "stored " + device.get("oscode") + " device " + device.get("nfid") + " of " + user + " under " + key);
        return "success";
    }

    private static String unstore(String key, String user, Hashtable device, String name)
    {
        boolean removed = devicesOf(key, user).remove((String)device.get("nfid")) != null;
        log(name, (removed ? "removed" : "no") + " device " + device.get("nfid") + " of " + user + " under " + key);
        return removed ? "success" : "device not found";
    }

    /** user -> list of test devices of the key, of the given oscode when one is given */
    private static Hashtable testDevices(String key, String oscode)
    {
        Hashtable answer = new Hashtable();
        for(Map.Entry<String, Map<String, Hashtable>> user : DEVICES.getOrDefault(key, Map.of()).entrySet())
        {
            ArrayList<Hashtable> devices = new ArrayList<>();
            for(Hashtable device : user.getValue().values())
            {
                if("true".equals(device.get("isTestDevice")) && (oscode == null || oscode.equals(device.get("oscode"))))
                {
                    devices.add(device);
                }
            }
            if(!devices.isEmpty())
            {
                answer.put(user.getKey(), devices);
            }
        }
        return answer;
    }

    private static Hashtable testPush(String pnsKey, String oscode, List<Hashtable> pushes)
    {
        Hashtable answer = new Hashtable();
        Hashtable credential = CREDENTIALS.get(pnsKey);
        if(credential == null)
        {
            answer.put("error", "no credentials for " + pnsKey);
            log("testcredentials", "refused: no credentials for " + pnsKey);
            return answer;
        }
        Hashtable devices = testDevices(pnsKey, oscode != null ? oscode : (String)credential.get("oscode"));
        for(Object user : devices.keySet())
        {
            ArrayList<String> nfids = new ArrayList<>();
            for(Hashtable device : (List<Hashtable>)devices.get(user))
            {
                for(Hashtable push : pushes.isEmpty() ? List.of(new Hashtable(Map.of("msg", "test"))) : pushes)
                {
                    push((String)user, device, (String)push.get("msg"), null);
                }
                nfids.add((String)device.get("nfid"));
            }
            answer.put(user, nfids);
        }
        log("testcredentials", "test pushes for " + pnsKey + " reached " + answer);
        return answer;
    }

    /** Applies an operation to the credential store and gives the key's new state. */
    private static Hashtable credential(String operation, String pnsKey, Map<String, Object> values)
    {
        Hashtable state = CREDENTIALS.get(pnsKey);
        switch(operation.toLowerCase())
        {
            case "upload":
                state = new Hashtable(values);
                for(String secret : new String[]{"apiKey", "password", "certificate", "clock", "operation"})
                {
                    state.remove(secret);
                }
                state.put("environment", "sandbox");
                state.put("status", "true");
                CREDENTIALS.put(pnsKey, state);
                break;
            case "movetoproduction":
            case "revert":
            case "togglestatus":
                if(state == null)
                {
                    return new Hashtable(Map.of("pnsKey", pnsKey, "error", "no credentials"));
                }
                if(operation.equalsIgnoreCase("togglestatus"))
                {
                    state.put("status", values.get("status"));
                }
                else
                {
                    state.put("environment", operation.equalsIgnoreCase("revert") ? "sandbox" : "production");
                }
                break;
            case "remove":
                CREDENTIALS.remove(pnsKey);
                return new Hashtable(Map.of("pnsKey", pnsKey));
            default:
                throw new IllegalArgumentException("unknown operation " + operation);
        }
        return state;
    }

    private static Hashtable admin(String opr, Map<String, String> params, String body)
    {
        Hashtable state = null;
        if(opr.equals("upload"))
        {
            for(Object entry : (List)HttpDataWraper.getObject(params.get("data")))
            {
                Hashtable values = (Hashtable)entry;
                state = credential(opr, (String)values.get("pnsKey"), values);
            }
        }
        else
        {
            String pnsKey = params.get("pnsKey");
            if(pnsKey == null)
            {
                pnsKey = (String)((Hashtable)((List)HttpDataWraper.getObject(body)).get(0)).get("pnsKey");
            }
            state = credential(opr, pnsKey, new Hashtable(params));
        }
        log("/wms/v1/pns/credential/" + opr, "credential state " + state);
        return state;
    }

    /** A notification: pushed to each of the user's devices, or 203 data when there is none. */
    private static Object process(WmsEvent event)
    {
        Hashtable data = event.getData();
        String key = data.get("pnsKey") != null ? (String)data.get("pnsKey") : "prd:" + event.getHeader("prd");
        String user = (String)(data.get("pnsKey") != null ? data.get("userUniqueID") : data.get("zuid"));
        Map<String, Hashtable> devices = devicesOf(key, user);
        if(devices.isEmpty())
        {
            Hashtable noDevice = new Hashtable(Map.of("user", user, "key", key, "opr", event.getOpr(), "reqid", event.getHeader("reqid")));
            log("process", "no device for " + user + " under " + key + ": 203");
            return noDevice;
        }
        int badge = BADGES.getOrDefault(key + "|" + user, 0);
        if(data.get("resettime") != null)
        {
            badge = 0;
        }
        if(data.get("badge") != null)
        {
            badge = Integer.parseInt((String)data.get("badge"));
        }
        if(data.get("badgeincr") != null)
        {
            badge += Integer.parseInt((String)data.get("badgeincr"));
        }
        BADGES.put(key + "|" + user, badge);
        List<Hashtable> pushes = (List<Hashtable>)data.getOrDefault("unsPushList", new ArrayList<>());
        for(Hashtable device : devices.values())
        {
            for(Hashtable push : pushes.isEmpty() ? List.of(new Hashtable()) : pushes)
            {
                push(user, device, (String)push.get("msg"), badge);
            }
        }
        return "success";
    }

    private static void push(String user, Hashtable device, String msg, Integer badge)
    {
        Hashtable push = new Hashtable();
        push.put("user", user);
        push.put("oscode", device.get("oscode"));
        push.put("nfid", device.get("nfid"));
        if(msg != null)
        {
            push.put("msg", msg);
        }
        if(badge != null)
        {
            push.put("badge", badge);
        }
        PUSHES.add(push);
        log("push", "would send " + push);
    }

    private static Map<String, String> form(String text)
    {
        Map<String, String> values = new LinkedHashMap<>();
        if(text != null && !text.isEmpty())
        {
            for(String pair : text.split("&"))
            {
                int eq = pair.indexOf('=');
                values.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                           eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static void log(String what, String did)
    {
        System.out.println("[stand-in] " + what + ": " + did);
    }

    /** The stand-in's own record, for tests: a copy of the pushes it would have sent. */
    public static synchronized List<Hashtable> pushes()
    {
        return new ArrayList<>(PUSHES);
    }

    public static synchronized Hashtable credentialOf(String pnsKey)
    {
        Hashtable state = CREDENTIALS.get(pnsKey);
        return state == null ? null : new Hashtable(state);
    }

    public static synchronized Integer badgeOf(String key, String user)
    {
        return BADGES.get(key + "|" + user);
    }

    public static synchronized List<Hashtable> devicesOfUser(String key, String user)
    {
        return new ArrayList<>(devicesOf(key, user).values());
    }
}
