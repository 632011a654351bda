// Stand-in for the home's system server behind libsmartHomeSS (SystemService.CallCV/CallMM,
// through the shim stubs/native/smartHomeSS.c): runs the SQL the app sends, as given, on the
// home's database in MariaDB (standin.MariaDb, data stubs/data/security.sql) and answers
// "rows&value&value..." ("-1" on failure); reqCheckEvent sets and clears away mode there.
package standin;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class SystemServer {

    // SystemService's event codes: away set/clear, at-home set/clear
    static final int AWAY_SET = 0x15;
    static final int AWAY_UNSET = 0x16;
    static final int INHOME_SET = 0x17;
    static final int INHOME_UNSET = 0x18;

    // a: {"getMySqlDBInfo" or "setMySqlDBInfo", database, server, sql}
    public static String callCV(String[] a) throws Exception {
        if (!a[0].equals("getMySqlDBInfo") && !a[0].equals("setMySqlDBInfo")) {
            return "-1";
        }
        MariaDb.start();
        try (Connection c = MariaDb.connect(a[1]); Statement s = c.createStatement()) {
            if (!s.execute(a[3])) {
                return String.valueOf(s.getUpdateCount());
            }
            ResultSet r = s.getResultSet();
            int columns = r.getMetaData().getColumnCount();
            int rows = 0;
            StringBuilder sb = new StringBuilder();
            while (r.next()) {
                rows++;
                for (int i = 1; i <= columns; i++) {
                    sb.append('&').append(r.getString(i));
                }
            }
            return rows + sb.toString();
        } catch (SQLException e) {
            return "-1";
        }
    }

    // a: {"reqCheckEvent", database, server, code, address}
    public static int callMM(String[] a) throws Exception {
        int code = Integer.parseInt(a[3]);
        if (!a[0].equals("reqCheckEvent") || code < AWAY_SET || code > INHOME_UNSET) {
            return -1;
        }
        MariaDb.start();
        try (Connection c = MariaDb.connect(a[1])) {
            if (code == AWAY_SET || code == AWAY_UNSET) {
                try (PreparedStatement p = c.prepareStatement("UPDATE tbl_security SET s_outing = ?")) {
                    p.setInt(1, code == AWAY_SET ? 1 : 0);
                    p.executeUpdate();
                }
            }
            return 1;
        } catch (SQLException e) {
            return -1;
        }
    }
}
