/*
 * Handles /es inv <player>. A sender with the permission gets the target's stored row from the
 * module named by moduleName, and that row's inventory_encoded text is turned back into an
 * inventory. The sender is recorded as viewing the target in the map that getActiveInvseePlayer
 * returns, and the inventory is then opened for them. CommandEnd reuses all of this with another
 * module, permission and map.
 */
package stackunderflow.endersync.commands.manipulation;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

import stackunderflow.endersync.Main;
import stackunderflow.endersync.SyncManager;
import stackunderflow.endersync.database.mysql.Row;
import stackunderflow.endersync.exceptions.DatabaseExceptions;
import stackunderflow.endersync.exceptions.ModuleExceptions;
import stackunderflow.endersync.utils.Command;
import stackunderflow.endersync.utils.CommandArg;
import stackunderflow.endersync.utils.Config;
import stackunderflow.endersync.utils.Serialization;
import stackunderflow.endersync.utils.StringFormatter;
import stackunderflow.endersync.utils.UUIDUtil;

/**
 * /es inv <player>: opens the player's stored inventory for the sender to edit. InventoryCloseListener
 * saves the edit when the sender closes it.
 */
public class CommandInv extends Command {

	/**
	 * Viewer name to target name, while the viewer has the target's inventory open.
	 */
	public static HashMap<String, String> activeInvseePlayer = new HashMap<>();

	/**
	 * Name passed to SyncManager.getModule to choose the table: "inventory" here, "enderchest" in
	 * CommandEnd.
	 */
	private String moduleName;
	private String permission;

	public CommandInv(String cmdString) {
		this(cmdString, "inventory", "endersync.inv");
	}

	protected CommandInv(String cmdString, String moduleName, String permission) {
		super(cmdString);
		this.moduleName = moduleName;
		this.permission = permission;
	}

	/**
	 * CommandEnd overrides this, so the two commands never share a viewer map.
	 */
	protected HashMap<String, String> getActiveInvseePlayer() {
		return activeInvseePlayer;
	}

	@Override
	public void onPlayerCall(Player sender, Map<String, CommandArg> args) {
		if(!sender.hasPermission(permission)) {
			sender.sendMessage(new StringFormatter(Config.INSTANCE.getMessage("noPermission")).getSTR());
			return;
		}
		// Never null here: "<player>" is required, and Command.call sends the usage message
		// instead of calling when the word is missing.
		String target = args.get("player").getValue();

		Row row;
		try {
			// A database error, a missing row and an unknown module all end in the same
			// noPlayerData message.
			row = Main.API.getPlayerDataRow(Bukkit.getOfflinePlayer(UUIDUtil.getUUID(target)), SyncManager.INSTANCE.getModule(moduleName));
		} catch (SQLException | DatabaseExceptions.RowNotFoundException | ModuleExceptions.ModuleNotFoundException e) {
			new StringFormatter(Config.INSTANCE.getMessage("noPlayerData")).replace("{player}", target).setSuccess(false).sendMessageTo(sender);
			return;
		}

		Inventory inventory = Serialization.DeserializeInventory((String) row.get("inventory_encoded"), target);
		// A second put for the same viewer replaces the target they had open before.
		getActiveInvseePlayer().put(sender.getName(), target);
		sender.openInventory(inventory);
	}

	@Override
	public void onConsoleCall(CommandSender sender, Map<String, CommandArg> args) {
		// The console has no inventory view to open, so it only gets the onlyPlayers message.
		sender.sendMessage(new StringFormatter(Config.INSTANCE.getMessage("onlyPlayers")).setSuccess(false).getSTR());
	}

}
