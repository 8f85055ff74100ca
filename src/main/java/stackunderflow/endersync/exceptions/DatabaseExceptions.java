/*
 * Checked database exceptions; RowNotFoundException means a table holds no row for a player.
 */
package stackunderflow.endersync.exceptions;

public class DatabaseExceptions {

    public static class RowNotFoundException extends Exception {

        public RowNotFoundException(String message) {
            super(message);
        }
    }
}
