/*
 * Inserts rows into tb1 over one JDBC connection, then reads each row back by its generated key
 * over a second connection to the same URL. It prints a message when the key or the row cannot be
 * obtained. Both connections are opened once before the loop and closed in the finally block. Each
 * iteration prepares and closes its own statements.
 */
package zenrirex;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Zenrirex {

    public static void main(String[] args) {
        Connection conn = null;
        Connection conn2 = null;

        ResultSet rs = null;
        ResultSet rs2 = null;

        // The first argument, when given, is the JDBC URL that both connections use.
        String url = args.length > 0 ? args[0] : "jdbc:mysql://192.168.112.60:6033/test?user=javauser&password=YOUR_PASSWORD";

        try {
            conn = DriverManager.getConnection(url);
            conn2 = DriverManager.getConnection(url);

            // The loop runs 100000 rounds, and each round inserts exactly one row.
            for (int i = 0; i < 100000; i++) {
                // RETURN_GENERATED_KEYS is needed so that getGeneratedKeys can return the new ID.
                PreparedStatement preparedStatement =  conn.prepareStatement("INSERT INTO tb1 (name) values (?)", Statement.RETURN_GENERATED_KEYS);
                preparedStatement.setString(1, "Jordan");
                preparedStatement.executeUpdate();
                
               rs = preparedStatement.getGeneratedKeys();

                // The key stays -1 only when no generated-key row is returned, and then the else
                // branch runs.
                int key = -1;

                if (rs.next()) {
                    key = rs.getInt(1);

                    preparedStatement.close();
                    rs.close();
                    
                    // Read the inserted row back through the second connection
                    PreparedStatement preparedStatement2 =  conn2.prepareStatement("SELECT * FROM tb1 WHERE ID = ?");
                    preparedStatement2.setInt(1, key);
                    
                    rs2 = preparedStatement2.executeQuery();
                    
                    // The result of next() is ignored, so when the row is not visible on conn2,
                    // getInt(1) throws. That exception is caught just below, and the loop
                    // continues.
                    rs2.next();
                    try {
                        rs2.getInt(1);
                    } catch (SQLException ex) {
                System.out.println("Cannot get row");
                System.out.println("SQLException: " + ex.getMessage());
                System.out.println("SQLState: " + ex.getSQLState());
                    }

                    preparedStatement2.close();
                    rs2.close();
                }
                else {
                System.out.println("Cannot get key");
                    preparedStatement.close();
                    rs.close();
                }

            }
            


        } catch (SQLException ex) {
            // Any SQLException reaching here ends all remaining iterations.
            System.out.println("SQLException: " + ex.getMessage());
            System.out.println("SQLState: " + ex.getSQLState());
            System.out.println("VendorError: " + ex.getErrorCode());
        } finally {
            // Both sessions end with the run, whether it completes or fails.
            try {
                if (conn != null) conn.close();
                if (conn2 != null) conn2.close();
            } catch (SQLException ex) {
            }
        }

    }

}
