/*
 * Stand-in for the platform's database route. Every route leads to one H2 database whose JDBC URL
 * is the setting (system property) opmc.db.url, an in-memory database by default. On first use the
 * HR tables that the module's SQL reads are created from hr-schema.sql.
 */
package kd.bos.db;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Set;

public class DBRoute {
    private static final Set<String> READY = new HashSet<>();

    private final String name;

    private DBRoute(String name) {
        this.name = name;
    }

    public static DBRoute of(String name) {
        return new DBRoute(name);
    }

    public Connection getConnection() throws SQLException {
        String url = System.getProperty("opmc.db.url", "jdbc:h2:mem:opmc;DB_CLOSE_DELAY=-1");
        Connection connection = DriverManager.getConnection(url);
        synchronized (READY) {
            if (READY.add(url)) {
                try (InputStream in = DBRoute.class.getClassLoader().getResourceAsStream("hr-schema.sql");
                     Statement statement = connection.createStatement()) {
                    for (String sql : new String(in.readAllBytes(), StandardCharsets.UTF_8).split(";")) {
                        if (!sql.isBlank()) {
                            statement.execute(sql);
                        }
                    }
                } catch (IOException e) {
                    throw new SQLException(e);
                }
            }
        }
        return connection;
    }

    @Override
    public String toString() {
        return name;
    }
}
