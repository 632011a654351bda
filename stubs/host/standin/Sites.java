// Stand-in data of the maker's web servers and the homes' local and CCTV servers (standin.WebServers,
// standin.CctvFrames): the records of stubs/data/sites.txt (fields as its header names them, the
// record kind first, a "-" field read as "") and the push state of each device token, kept in
// memory from the file's push records on.
package standin;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Sites {

    static final String DATA = "stubs/data/sites.txt";

    // fields of each kind, the kind included; the last one takes the rest of the line
    static final Map<String, Integer> FIELDS = Map.of("site", 10, "account", 7, "menu", 5,
            "notice", 3, "dvr", 5, "push", 3, "country", 4);

    static final Map<String, Boolean> push = new ConcurrentHashMap<>();

    private static List<String[]> records;

    static synchronized void load() throws IOException {
        if (records != null) {
            return;
        }
        List<String[]> list = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(DATA))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] r = line.split("\\s+", FIELDS.get(line.split("\\s+")[0]));
            for (int i = 1; i < r.length; i++) {
                r[i] = r[i].equals("-") ? "" : r[i];
            }
            list.add(r);
            if (r[0].equals("push")) {
                push.put(r[1], Boolean.parseBoolean(r[2]));
            }
        }
        records = list;
    }

    // the records of a kind whose field equals value (field 0: all of the kind)
    static List<String[]> find(String kind, int field, String value) {
        List<String[]> list = new ArrayList<>();
        for (String[] r : records) {
            if (r[0].equals(kind) && (field == 0 || r[field].equals(value))) {
                list.add(r);
            }
        }
        return list;
    }

    static String[] first(String kind, int field, String value) {
        List<String[]> list = find(kind, field, value);
        return list.isEmpty() ? null : list.get(0);
    }

    // the name of a site's CCTV channel, null if the DVR has no such channel; ch may carry the
    // DVR's offset (dvr * 16 + channel), as CctvActivity sends it
    static String channel(String code, int dvr, int ch) {
        for (String[] r : find("dvr", 1, code)) {
            if (r[2].equals(String.valueOf(dvr)) && r[3].equals(String.valueOf(ch % 16))) {
                return r[4];
            }
        }
        return null;
    }
}
