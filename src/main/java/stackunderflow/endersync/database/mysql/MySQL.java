package stackunderflow.endersync.database.mysql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * MySQL
 * The database connection settings, made on enable from the config.
 */
public class MySQL {

    public static MySQL INSTANCE;

    private String url;
    private String user;
    private String password;

    public MySQL(String host, int port, String database, String user, String password) {
        INSTANCE = this;
        this.url = "jdbc:mysql://" + host + ":" + port + "/" + database;
        this.user = user;
        this.password = password;
    }

    /**
     * getConnection
     * Opens a new connection; callers close it.
     *
     * @return open connection
     * @throws SQLException if the database can't be reached
     */
    public Connection getConnection() throws SQLException {
        return DriverManager.getConnection(url, user, password);
    }
}
