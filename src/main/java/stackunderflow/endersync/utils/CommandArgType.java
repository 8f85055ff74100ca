/*
 * Defines three kinds of command argument: identifier, required and optional.
 */
package stackunderflow.endersync.utils;

public enum CommandArgType {
    IDENTIFIER, REQUIRED, OPTIONAL;
}
