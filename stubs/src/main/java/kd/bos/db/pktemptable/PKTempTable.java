/*
 * Stand-in for the platform's primary-key temp table: a table with one column fid, created on the
 * route's database and dropped on close().
 */
package kd.bos.db.pktemptable;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.db.DBRoute;

/**
 * Each instance makes a numbered table on the route's database; inserts use merge, so duplicate
 * ids collapse, and SQL failures surface as IllegalStateException.
 */
public class PKTempTable {
    private static final AtomicInteger COUNT = new AtomicInteger();

    private final DBRoute route;
    private final String name = "tmp_pk_" + COUNT.incrementAndGet();

    PKTempTable(DBRoute route) {
        this.route = route;
        execute("create table " + name + " (fid bigint primary key)");
    }

    public void insert(List<Long> ids) {
        try (Connection connection = route.getConnection();
             PreparedStatement statement = connection.prepareStatement("merge into " + name + " (fid) values (?)")) {
            for (Long id : ids) {
                statement.setLong(1, id);
                statement.addBatch();
            }
            statement.executeBatch();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getName() {
        return name;
    }

    public void close() {
        execute("drop table if exists " + name);
    }

    private void execute(String sql) {
        try (Connection connection = route.getConnection(); Statement statement = connection.createStatement()) {
            statement.execute(sql);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
