/*
 * Syncs a player's Vault balance through a DOUBLE column. A sync sets the live balance to the
 * stored one; a save writes the live balance into the row.
 */
package stackunderflow.endersync.modules;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.entity.Player;

import stackunderflow.endersync.Main;
import stackunderflow.endersync.database.mysql.Row;

/**
 * Keeps the player's economy balance, read and written through Vault.
 */
public class VaultEconomySyncModule extends SyncModule {

    public VaultEconomySyncModule() {
        super("vault_economy");
        getTableManager().addColumn("player_uuid", "VARCHAR(36) NOT NULL UNIQUE");
        getTableManager().addColumn("player_name", "VARCHAR(16) NOT NULL");
        getTableManager().addColumn("balance", "DOUBLE NOT NULL");
        finishModuleInit();
    }

    @Override
    public boolean onPlayerSync(Row row, Player player) {
        // An empty row means a new player, so their current balance is stored rather than
        // replaced.
        if (row.isEmptyIgnorePlayerData()) {
            onPlayerSave(row, player);
            return true;
        }

        Economy economy = Main.INSTANCE.economy;
        // Withdraws the whole balance, then deposits the stored one. With a live balance of 30 and
        // a stored balance of 100: 30 is withdrawn, leaving 0, and 100 is deposited.
        economy.withdrawPlayer(player, economy.getBalance(player));
        economy.depositPlayer(player, (Double) row.get("balance"));
        return true;
    }

    @Override
    public boolean onPlayerSave(Row row, Player player) {
        row.set("balance", Main.INSTANCE.economy.getBalance(player));
        row.update();
        return true;
    }
}
