/*
 * Stand-in for the BART API (http://api.bart.gov/api/), which can't be reached from here: a small
 * HTTP server, JDK only, that answers the four requests the app makes (stn, route, etd, sched)
 * in the API's XML, every answer computed from its own data and the request: stubs/stations.csv
 * and stubs/routes.csv, whose routes' trains leave their first stop every HEADWAY minutes, all
 * day, with the minutes between stops worked out from the distance.
 * Start it by hand from the project's root: java stubs/bartapi/BartApiStub.java 8080
 */
package bartapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class BartApiStub {

    static final int HEADWAY = 15;
    static final double KM_PER_MINUTE = 0.8;
    static final int TRANSFER_MINUTES = 1;
    static final int SEARCH_MINUTES = 180;

    record Station(int index, String abbr, String name, double lat, double lon) {}

    record Route(int number, String color, boolean live, Station[] stops, int[] minutes) {}

    record Connection(Route route, int train, Station from, Station to, int dep, int arr) {}

    record Leg(Connection enter, Connection exit) {}

    private final Map<String, Station> stations = new LinkedHashMap<>();
    private final List<Route> routes = new ArrayList<>();
    private final HttpServer server;

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).baseUrl());
    }

    /** Serves on 127.0.0.1 at the given port (0 picks a free one), data read from ./stubs. */
    public static BartApiStub start(int port) throws IOException {
        return new BartApiStub(Path.of("stubs"), port);
    }

    BartApiStub(Path data, int port) throws IOException {
        for (String[] f : rows(data.resolve("stations.csv"))) {
            stations.put(f[0], new Station(stations.size(), f[0], f[1], Double.parseDouble(f[2]),
                    Double.parseDouble(f[3])));
        }
        for (String[] f : rows(data.resolve("routes.csv"))) {
            Station[] stops = Arrays.stream(f[4].split(" ")).map(stations::get).toArray(Station[]::new);
            addRoute(Integer.parseInt(f[0]), f[2], f[3].equals("yes"), stops);
            List<Station> reversed = Arrays.asList(stops.clone());
            Collections.reverse(reversed);
            addRoute(Integer.parseInt(f[1]), f[2], f[3].equals("yes"), reversed.toArray(new Station[0]));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    public void stop() {
        server.stop(0);
    }

    private static List<String[]> rows(Path file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(file)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                rows.add(line.split(","));
            }
        }
        return rows;
    }

    private void addRoute(int number, String color, boolean live, Station[] stops) {
        int[] minutes = new int[stops.length];
        for (int i = 1; i < stops.length; i++) {
            minutes[i] = minutes[i - 1] + (int) Math.max(1, Math.round(km(stops[i - 1], stops[i]) / KM_PER_MINUTE));
        }
        routes.add(new Route(number, color, live, stops, minutes));
    }

    static double km(Station a, Station b) {
        double dLat = Math.toRadians(b.lat - a.lat);
        double dLon = Math.toRadians(b.lon - a.lon);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a.lat)) * Math.cos(Math.toRadians(b.lat)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    /** A route's trains leave its first stop at the minutes of the day congruent to its number. */
    static int firstTrain(Route route) {
        return route.number % HEADWAY;
    }

    /**
     * The key parameter is never read, so a request without an API key is answered here, whereas
     * the real BART API requires one.
     */
    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String path = exchange.getRequestURI().getPath().substring("/api/".length());
        String cmd = query.getOrDefault("cmd", "");
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><root>");
        String error;
        if (path.equals("stn.aspx") && cmd.equals("stns")) {
            error = stationList(xml);
        } else if (path.equals("route.aspx") && cmd.equals("routes")) {
            error = routeList(xml);
        } else if (path.equals("etd.aspx") && cmd.equals("etd")) {
            error = departures(xml, stations.get(query.getOrDefault("orig", "").toUpperCase()));
        } else if (path.equals("sched.aspx") && (cmd.equals("depart") || cmd.equals("arrive"))) {
            error = schedule(xml, query, cmd.equals("depart"));
        } else {
            error = "Invalid cmd specified.";
        }
        if (error != null) {
            xml.append("<message><error><text>").append(esc(error)).append("</text></error></message>");
        }
        byte[] body = xml.append("</root>").toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String stationList(StringBuilder xml) {
        xml.append("<stations>");
        for (Station s : stations.values()) {
            // Each station entry carries only name, abbreviation and coordinates, unlike the real
            // stns response, which also gives address fields such as city and zip code.
            xml.append("<station><name>").append(esc(s.name)).append("</name><abbr>").append(s.abbr)
                    .append("</abbr><gtfs_latitude>").append(s.lat).append("</gtfs_latitude><gtfs_longitude>")
                    .append(s.lon).append("</gtfs_longitude></station>");
        }
        xml.append("</stations>");
        return null;
    }

    private String routeList(StringBuilder xml) {
        xml.append("<routes>");
        for (Route r : routes) {
            xml.append("<route><name>").append(esc(r.stops[0].name + " - " + r.stops[r.stops.length - 1].name))
                    .append("</name><routeID>ROUTE ").append(r.number).append("</routeID><number>")
                    .append(r.number).append("</number><hexcolor>").append(r.color).append("</hexcolor></route>");
        }
        xml.append("</routes>");
        return null;
    }

    /** The next three trains to each last stop of a route that serves the station and goes on. */
    private String departures(StringBuilder xml, Station orig) {
        if (orig == null) {
            return "Invalid orig station.";
        }
        // Estimates come from the fixed headway timetable and this machine's clock and time zone,
        // not from live train positions in Pacific time as in the real API.
        LocalTime now = LocalTime.now();
        int nowMinute = now.getHour() * 60 + now.getMinute();
        Map<Station, List<int[]>> byDestination = new TreeMap<>(Comparator.comparing(Station::name));
        for (Route r : routes) {
            int at = Arrays.asList(r.stops).indexOf(orig);
            if (!r.live || at < 0 || at == r.stops.length - 1) {
                continue;
            }
            int wait = Math.floorMod(firstTrain(r) + r.minutes[at] - nowMinute, HEADWAY);
            List<int[]> estimates = byDestination.computeIfAbsent(r.stops[r.stops.length - 1], d -> new ArrayList<>());
            for (int i = 0; i < 3; i++) {
                estimates.add(new int[] {wait + i * HEADWAY, r.number});
            }
        }
        xml.append("<station><name>").append(esc(orig.name)).append("</name><abbr>").append(orig.abbr).append("</abbr>");
        byDestination.forEach((destination, estimates) -> {
            estimates.sort(Comparator.comparingInt(e -> e[0]));
            xml.append("<etd><destination>").append(esc(destination.name)).append("</destination><abbreviation>")
                    .append(destination.abbr).append("</abbreviation>");
            for (int[] e : estimates.subList(0, 3)) {
                Route r = route(e[1]);
                // Only minutes, platform and hexcolor are written per estimate, and the platform
                // comes from the route number's parity, while the real etd estimates also carry
                // fields such as direction, train length and delay, with platforms taken from the
                // station itself.
                xml.append("<estimate><minutes>").append(e[0] == 0 ? "Leaving" : String.valueOf(e[0]))
                        .append("</minutes><platform>").append(r.number % 2 == 1 ? 1 : 2)
                        .append("</platform><hexcolor>").append(r.color).append("</hexcolor></estimate>");
            }
            xml.append("</etd>");
        });
        xml.append("</station>");
        return null;
    }

    private Route route(int number) {
        return routes.stream().filter(r -> r.number == number).findFirst().orElseThrow();
    }

    /** b trips before and a after the time: by departure to depart, by arrival to arrive. */
    private String schedule(StringBuilder xml, Map<String, String> query, boolean depart) {
        Station orig = stations.get(query.getOrDefault("orig", "").toUpperCase());
        Station dest = stations.get(query.getOrDefault("dest", "").toUpperCase());
        if (orig == null || dest == null) {
            return "Invalid " + (orig == null ? "orig" : "dest") + " station.";
        }
        if (orig == dest) {
            return "The orig and dest parameters are the same.";
        }
        int time;
        int before;
        int after;
        // The date is only echoed back and never changes the trips, so every day gets the same
        // timetable, unlike the real schedules, which differ between weekdays and weekends.
        String date = query.getOrDefault("date", "now");
        try {
            String given = query.getOrDefault("time", "now");
            LocalTime t = given.equals("now") ? LocalTime.now()
                    : LocalTime.parse(given.toUpperCase(), DateTimeFormatter.ofPattern("h:mm a", Locale.US));
            time = t.getHour() * 60 + t.getMinute();
            if (date.equals("now")) {
                date = LocalDateTime.now().format(DateTimeFormatter.ofPattern("MM/dd/yyyy"));
            }
            before = Integer.parseInt(query.getOrDefault("b", "2"));
            after = Integer.parseInt(query.getOrDefault("a", "2"));
        } catch (RuntimeException e) {
            return "Invalid time, b or a.";
        }

        List<List<Leg>> trips = trips(orig, dest, time);
        List<List<Leg>> earlier = new ArrayList<>();
        List<List<Leg>> later = new ArrayList<>();
        for (List<Leg> trip : trips) {
            int key = depart ? trip.get(0).enter.dep : trip.get(trip.size() - 1).exit.arr;
            (key < time ? earlier : later).add(trip);
        }
        List<List<Leg>> chosen = new ArrayList<>(earlier.subList(Math.max(0, earlier.size() - before), earlier.size()));
        chosen.addAll(later.subList(0, Math.min(after, later.size())));

        // The fare here grows linearly with straight-line distance, while the real API returns
        // BART's own fare for the station pair.
        String fare = String.format(Locale.US, "%.2f", 1.95 + 0.16 * km(orig, dest));
        xml.append("<origin>").append(orig.abbr).append("</origin><destination>").append(dest.abbr)
                .append("</destination><schedule><date>").append(esc(date)).append("</date><time>")
                .append(clock(time)).append("</time><before>").append(before).append("</before><after>")
                .append(after).append("</after><request>");
        for (List<Leg> trip : chosen) {
            xml.append("<trip origin=\"").append(orig.abbr).append("\" destination=\"").append(dest.abbr)
                    .append("\" fare=\"").append(fare).append("\" origTimeMin=\"").append(clock(trip.get(0).enter.dep))
                    .append("\" destTimeMin=\"").append(clock(trip.get(trip.size() - 1).exit.arr)).append("\">");
            for (int i = 0; i < trip.size(); i++) {
                Leg leg = trip.get(i);
                Station[] stops = leg.enter.route.stops;
                xml.append("<leg order=\"").append(i + 1).append("\" origin=\"").append(leg.enter.from.abbr)
                        .append("\" destination=\"").append(leg.exit.to.abbr).append("\" origTimeMin=\"")
                        .append(clock(leg.enter.dep)).append("\" destTimeMin=\"").append(clock(leg.exit.arr))
                        .append("\" line=\"ROUTE ").append(leg.enter.route.number).append("\" trainHeadStation=\"")
                        .append(stops[stops.length - 1].abbr).append("\"/>");
            }
            xml.append("</trip>");
        }
        xml.append("</request></schedule>");
        return null;
    }

    /**
     * The trips no other trip beats (none leaves later and arrives as early), leaving within
     * SEARCH_MINUTES of the time: for each train leaving the origin, the earliest arrival from
     * then on, scanning the day's train-to-train connections in order of departure.
     */
    private List<List<Leg>> trips(Station orig, Station dest, int time) {
        List<Connection> connections = new ArrayList<>();
        int train = 0;
        for (Route r : routes) {
            int last = r.minutes[r.minutes.length - 1];
            for (int start = time - SEARCH_MINUTES - last - Math.floorMod(time - SEARCH_MINUTES - last - firstTrain(r), HEADWAY);
                    start <= time + 2 * SEARCH_MINUTES + last; start += HEADWAY, train++) {
                for (int i = 0; i + 1 < r.stops.length; i++) {
                    connections.add(new Connection(r, train, r.stops[i], r.stops[i + 1],
                            start + r.minutes[i], start + r.minutes[i + 1]));
                }
            }
        }
        connections.sort(Comparator.comparingInt(Connection::dep).thenComparingInt(Connection::arr));

        List<List<Leg>> trips = new ArrayList<>();
        int bestArrival = Integer.MAX_VALUE;
        int lastStart = Integer.MAX_VALUE;
        for (int c = connections.size() - 1; c >= 0; c--) {
            Connection first = connections.get(c);
            if (first.from != orig || Math.abs(first.dep - time) > SEARCH_MINUTES || first.dep == lastStart) {
                continue;
            }
            lastStart = first.dep;
            List<Leg> trip = earliestArrival(connections, c, orig, dest, train);
            int arrival = trip == null ? Integer.MAX_VALUE : trip.get(trip.size() - 1).exit.arr;
            if (arrival < bestArrival) {
                bestArrival = arrival;
                trips.add(0, trip);
            }
        }
        return trips;
    }

    /** The earliest-arriving trip from orig, leaving at the departure of connection startIndex or later. */
    private List<Leg> earliestArrival(List<Connection> connections, int startIndex, Station orig, Station dest, int trains) {
        int start = connections.get(startIndex).dep;
        while (startIndex > 0 && connections.get(startIndex - 1).dep == start) {
            startIndex--;
        }
        int[] arrival = new int[stations.size()];
        Arrays.fill(arrival, Integer.MAX_VALUE);
        arrival[orig.index] = start;
        Leg[] reachedBy = new Leg[stations.size()];
        Connection[] boarded = new Connection[trains];
        for (int c = startIndex; c < connections.size(); c++) {
            Connection con = connections.get(c);
            if (con.dep >= arrival[dest.index]) {
                break;
            }
            if (boarded[con.train] == null) {
                int ready = arrival[con.from.index];
                if (ready == Integer.MAX_VALUE || ready + (con.from == orig ? 0 : TRANSFER_MINUTES) > con.dep) {
                    continue;
                }
                boarded[con.train] = con;
            }
            if (con.arr < arrival[con.to.index]) {
                arrival[con.to.index] = con.arr;
                reachedBy[con.to.index] = new Leg(boarded[con.train], con);
            }
        }
        if (reachedBy[dest.index] == null) {
            return null;
        }
        List<Leg> legs = new ArrayList<>();
        for (Station at = dest; at != orig; at = legs.get(0).enter.from) {
            legs.add(0, reachedBy[at.index]);
        }
        return legs;
    }

    /** A minute of the service timeline as the API writes times, e.g. "8:05 PM". */
    static String clock(int minute) {
        int m = Math.floorMod(minute, 24 * 60);
        return String.format(Locale.US, "%d:%02d %s", (m / 60 + 11) % 12 + 1, m % 60, m < 12 * 60 ? "AM" : "PM");
    }

    static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
