// Stand-in for the home's device server behind libsmartHomeDS (DsRemoteService.CallDS, through
// the shim stubs/native/smartHomeDS.c): holds each home's devices as '&' records loaded from
// stubs/data/devices.txt; counts, items and the category reply are read from them, and set
// commands write the fields they send into the addressed record.
package standin;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceServer {

    static final String DATA = "stubs/data/devices.txt";

    // {category name, command stem (getXCount, getXItem, setX), index of the record's error field}
    static final String[][] TYPES = {
            {"light", "Light", "8"}, {"gasvalve", "GasValve", "7"}, {"boiler", "Boiler", "13"},
            {"bundlelight", "BundleLight", "9"}, {"curtain", "Curtain", "6"},
            {"fansystem", "Fansystem", "29"}, {"envsensor", "EnvSensor", "5"}};

    // setFansystem: the record field each argument fills (-1: not a record field)
    static final int[] FAN_FIELDS = {-1, -1, -1, 0, 1, 2, 3, 5, 6, 7, 8, 9, -1, -1, -1, -1, -1, -1, -1,
            18, 19, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 30};
    // the unit's answer to a fan command, by FanSystemData.Func ordinal: {do field, status field}
    static final int[][] FAN_FUNCS = {{5, 10}, {6, 11}, {7, 12}, {8, 14}, null, {9, 16}};
    // status code for each do code 0-16; a reservation that is set runs at once
    static final int[] FAN_STATUS = {17, 18, 19, 20, 22, 23, 24, 25, 27, 28, 29, 30, 31, 36, 37, 36, 37};

    // ls -> category -> records in position order
    private static Map<String, Map<String, List<String[]>>> homes;

    // args: {command, clientId, authKey, arguments...}; setServer puts the sign-in's ls in authKey
    public static synchronized String call(String[] args) throws IOException {
        if (homes == null) {
            load();
        }
        Map<String, List<String[]>> home = homes.get(args[2]);
        if (home == null) {
            return "-1";
        }
        if (args[0].equals("getDeviceCategoryItem")) {
            StringBuilder sb = new StringBuilder();
            for (String[] type : TYPES) {
                sb.append(sb.length() > 0 ? "&" : "").append(type[0])
                        .append(home.containsKey(type[0]) ? "=support" : "=none");
            }
            return sb.toString();
        }
        for (String[] type : TYPES) {
            List<String[]> list = home.getOrDefault(type[0], new ArrayList<>());
            if (args[0].equals("get" + type[1] + "Count")) {
                return String.valueOf(list.size());
            } else if (args[0].equals("get" + type[1] + "Item")) {
                int position = Integer.parseInt(args[3]);
                return position >= 1 && position <= list.size() ? String.join("&", list.get(position - 1)) : "-1";
            } else if (args[0].equals("set" + type[1])) {
                // the order argument (after dev, proto, intf) is the device's position
                int position = Integer.parseInt(args[6]);
                if (position < 1 || position > list.size()) {
                    return "-1";
                }
                String[] record = list.get(position - 1);
                if (!record[Integer.parseInt(type[2])].equals("0")) {
                    return "-1";
                }
                if (type[0].equals("fansystem")) {
                    setFan(record, args);
                } else {
                    System.arraycopy(args, 3, record, 0, record.length);
                }
                return "1";
            }
        }
        return "-1";
    }

    private static void setFan(String[] record, String[] args) {
        for (int i = 0; i < args.length; i++) {
            if (FAN_FIELDS[i] >= 0) {
                record[FAN_FIELDS[i]] = args[i];
            }
        }
        int func = Integer.parseInt(args[31]);
        if (FAN_FUNCS[func] != null) {
            int[] fields = FAN_FUNCS[func];
            record[fields[1]] = String.valueOf(FAN_STATUS[Integer.parseInt(record[fields[0]])]);
        }
        // auto fan puts the unit in auto mode (21), a fan mode in manual mode (26)
        if (func == 1 || func == 2) {
            record[13] = func == 1 ? "21" : "26";
        }
    }

    private static void load() throws IOException {
        homes = new HashMap<>();
        Map<String, List<String[]>> home = null;
        for (String line : Files.readAllLines(Paths.get(DATA))) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] parts = line.split(" ", 2);
            if (parts[0].equals("home")) {
                home = new HashMap<>();
                homes.put(parts[1], home);
            } else {
                home.computeIfAbsent(parts[0], k -> new ArrayList<>()).add(parts[1].split("&", -1));
            }
        }
    }
}
