/*
 * Names the three simple column value types: integer, string and boolean.
 */
package stackunderflow.endersync.database.mysql;

public enum SimpleColumnType {

    INT, STRING, BOOLEAN

}
