/*
 * Tests run Zenrirex.main end to end against a live database, capturing what it prints to standard
 * output. Each test then checks those lines and, through separate connections, the tb1 row count
 * or the open javauser sessions.
 */
package zenrirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.Test;

// Runs Zenrirex against the local MariaDB server that db.sh sets up.
public class ZenrirexTest {

    static final String URL = "jdbc:mysql://localhost:3306/test?user=javauser&password=YOUR_PASSWORD";

    // What Zenrirex.main prints, line by line.
    static String[] run(String url) {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush pushes each println into the buffer, so nothing is still pending when it is
        // read.
        System.setOut(new PrintStream(printed, true));
        try {
            Zenrirex.main(new String[] {url});
        } finally {
            // Restoring in finally keeps later output on the real console even when main throws.
            System.setOut(out);
        }
        // Splitting an empty buffer would give one empty string, so no output maps to an empty
        // array instead.
        return printed.size() == 0 ? new String[0] : printed.toString().split("\n");
    }

    // What sql counts for value, read through a session of its own.
    static int count(String sql, String value) throws Exception {
        try (Connection conn = DriverManager.getConnection(URL);
                PreparedStatement preparedStatement = conn.prepareStatement(sql)) {
            preparedStatement.setString(1, value);
            ResultSet rs = preparedStatement.executeQuery();
            // COUNT(*) always returns exactly one row, so the result of next is not checked.
            rs.next();
            return rs.getInt(1);
        }
    }

    static int rowsNamedJordan() throws Exception {
        return count("SELECT COUNT(*) FROM tb1 WHERE name = ?", "Jordan");
    }

    // Sessions of javauser, the counting one included.
    static int sessions() throws Exception {
        // The counting session is included in both readings, so the counts match only if main
        // leaves none of its own sessions open.
        return count("SELECT COUNT(*) FROM information_schema.PROCESSLIST WHERE USER = ?", "javauser");
    }

    @Test
    public void insertsAndReadsBackEveryRow() throws Exception {
        int before = rowsNamedJordan();
        int sessions = sessions();
        assertEquals(0, run(URL).length);
        assertEquals(before + 100000, rowsNamedJordan());
        assertEquals(sessions, sessions());
    }

    @Test
    public void reportsEachRowTheSecondSessionCannotSee() throws Exception {
        int before = rowsNamedJordan();
        // With sql_select_limit=0, every SELECT returns no rows, while inserts still go through.
        // Main prints three lines per row: 100000 rows times 3 gives 300000.
        String[] lines = run(URL + "&sessionVariables=sql_select_limit=0");
        assertEquals(300000, lines.length);
        for (int i = 0; i < lines.length; i += 3) {
            assertEquals("Cannot get row", lines[i]);
            assertTrue(lines[i + 1].startsWith("SQLException: "));
            assertTrue(lines[i + 2].startsWith("SQLState: "));
        }
        assertEquals(before + 100000, rowsNamedJordan());
    }

    @Test
    public void endsTheRunOnAnyOtherSqlError() {
        // A rejected login fails before any insert, so main prints only the message, state and
        // vendor code.
        String[] lines = run(URL.replace("YOUR_PASSWORD", "wrong"));
        assertEquals(3, lines.length);
        assertTrue(lines[0].startsWith("SQLException: Access denied"));
        assertEquals("SQLState: 28000", lines[1]);
        assertEquals("VendorError: 1045", lines[2]);
    }
}
