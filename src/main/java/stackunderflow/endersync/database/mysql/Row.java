/*
 * Holds one database row as a map from column name to value, tied to the TableManager that stores
 * it. Each new row gets a random UUID under "id" before any other value is set. Values are staged
 * in memory with set and reach storage only when update or delete passes the whole row to the
 * manager.
 */
package stackunderflow.endersync.database.mysql;

import java.util.HashMap;
import java.util.UUID;

public class Row {

    private HashMap<String, Object> values;

    private TableManager tableManager;

    public Row(TableManager tableManager) {
        setValues(new HashMap<>());
        setTableManager(tableManager);
        set("id", UUID.randomUUID());
    }

    public Object get(String columnName) {
        return getValues().get(columnName);
    }

    public void set(String columnName, Object value) {
        getValues().remove(columnName);
        getValues().put(columnName, value);
    }

    public boolean isEmpty() {
        // Only the constructor's "id" key gives a size of 1, so a row with no other column set
        // counts as empty.
        return getValues().keySet().size() <= 1;
    }

    /**
     * Counts up to three keys as empty; the "id" key from the constructor is one of the three.
     */
    public boolean isEmptyIgnorePlayerData() { return getValues().keySet().size() <= 3; }

    /**
     * inserts/updates value
     */
    public boolean update() {
        return getTableManager().insertOrUpdateRow(this);
    }

    /**
     * Deletes a row
     */
    public boolean delete() {
        return getTableManager().deleteRow(this);
    }

    public HashMap<String, Object> getValues() { return values; }

    public TableManager getTableManager() { return tableManager; }

    public void setValues(HashMap<String, Object> values) {
        this.values = values;
    }

    public void setTableManager(TableManager tableManager) {
        this.tableManager = tableManager;
    }
}
