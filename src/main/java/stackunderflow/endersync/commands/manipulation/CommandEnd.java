package stackunderflow.endersync.commands.manipulation;

import java.util.HashMap;

/**
 * /es end <player>: as CommandInv, for the player's stored ender chest.
 */
public class CommandEnd extends CommandInv {

	public static HashMap<String, String> activeInvseePlayer = new HashMap<>();

	public CommandEnd(String cmdString) {
		super(cmdString, "enderchest", "endersync.end");
	}

	@Override
	protected HashMap<String, String> getActiveInvseePlayer() {
		return activeInvseePlayer;
	}

}
