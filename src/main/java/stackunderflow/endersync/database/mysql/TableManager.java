package stackunderflow.endersync.database.mysql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.OfflinePlayer;

import stackunderflow.endersync.Main;
import stackunderflow.endersync.exceptions.DatabaseExceptions;

/**
 * TableManager
 * Manages one module's table: an id column plus the columns added by the module.
 */
public class TableManager {

    private String tableName;
    private LinkedHashMap<String, String> columns;

    public TableManager(String tableName) {
        this.tableName = tableName;
        this.columns = new LinkedHashMap<>();
    }

    public void addColumn(String name, String definition) {
        columns.put(name, definition);
    }

    /**
     * createTable
     * Creates the table if it does not exist.
     *
     * @return whether the table exists now
     */
    public boolean createTable() {
        String sql = "CREATE TABLE IF NOT EXISTS `" + tableName + "` (`id` VARCHAR(36) NOT NULL PRIMARY KEY";
        for (Map.Entry<String, String> column : columns.entrySet()) {
            sql += ", `" + column.getKey() + "` " + column.getValue();
        }
        sql += ")";
        try (Connection connection = MySQL.INSTANCE.getConnection();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.execute();
            return true;
        } catch (SQLException e) {
            Main.INSTANCE.logError("Could not create table '" + tableName + "': " + e.getMessage());
            return false;
        }
    }

    /**
     * getPlayerRow
     * Reads the row of the given player.
     *
     * @param player player
     * @return the player's row
     * @throws SQLException if the table can't be read
     * @throws DatabaseExceptions.RowNotFoundException if the player has no row
     */
    public Row getPlayerRow(OfflinePlayer player) throws SQLException, DatabaseExceptions.RowNotFoundException {
        try (Connection connection = MySQL.INSTANCE.getConnection();
             PreparedStatement statement = connection.prepareStatement("SELECT * FROM `" + tableName + "` WHERE `player_uuid` = ?")) {
            statement.setString(1, player.getUniqueId().toString());
            try (ResultSet result = statement.executeQuery()) {
                if (!result.next()) {
                    throw new DatabaseExceptions.RowNotFoundException("No row for player '" + player.getUniqueId() + "' in table '" + tableName + "'!");
                }
                Row row = new Row(this);
                ResultSetMetaData meta = result.getMetaData();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    row.set(meta.getColumnLabel(i), result.getObject(i));
                }
                return row;
            }
        }
    }

    /**
     * insertOrUpdateRow
     * Writes the row, replacing the stored one of the same id or player.
     *
     * @param row row
     * @return whether it worked
     */
    public boolean insertOrUpdateRow(Row row) {
        List<String> names = new ArrayList<>(row.getValues().keySet());
        String sql = "INSERT INTO `" + tableName + "` (`" + String.join("`, `", names) + "`) VALUES ("
                + String.join(", ", Collections.nCopies(names.size(), "?")) + ") ON DUPLICATE KEY UPDATE "
                + names.stream().map(name -> "`" + name + "` = VALUES(`" + name + "`)").collect(Collectors.joining(", "));
        try (Connection connection = MySQL.INSTANCE.getConnection();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < names.size(); i++) {
                Object value = row.get(names.get(i));
                statement.setObject(i + 1, value instanceof UUID ? value.toString() : value);
            }
            statement.executeUpdate();
            return true;
        } catch (SQLException e) {
            Main.INSTANCE.logError("Could not write row into '" + tableName + "': " + e.getMessage());
            return false;
        }
    }

    /**
     * deleteRow
     * Deletes the row of the same id.
     *
     * @param row row
     * @return whether a row was deleted
     */
    public boolean deleteRow(Row row) {
        try (Connection connection = MySQL.INSTANCE.getConnection();
             PreparedStatement statement = connection.prepareStatement("DELETE FROM `" + tableName + "` WHERE `id` = ?")) {
            statement.setString(1, row.get("id").toString());
            return statement.executeUpdate() > 0;
        } catch (SQLException e) {
            Main.INSTANCE.logError("Could not delete row from '" + tableName + "': " + e.getMessage());
            return false;
        }
    }

    public String getTableName() { return tableName; }
}
