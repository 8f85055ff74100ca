package stackunderflow.endersync.utils;

/**
 * One word of a command string and, once called, the value given for it.
 */
public class CommandArg {

    private String name;
    private CommandArgType type;
    private String value;

    public CommandArg(String name, CommandArgType type) {
        this.name = name;
        this.type = type;
    }

    public String getName() { return name; }

    public CommandArgType getType() { return type; }

    public String getValue() { return value; }

    public void setValue(String value) {
        this.value = value;
    }
}
