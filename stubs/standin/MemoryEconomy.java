// Stand-in of a Vault economy plug-in, keeping balances in memory (not the real API)
package standin;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.milkbowl.vault.economy.Economy;
import org.bukkit.OfflinePlayer;

public class MemoryEconomy implements Economy {
    private final Map<UUID, Double> balances = new ConcurrentHashMap<>();

    public double getBalance(OfflinePlayer player) { return balances.getOrDefault(player.getUniqueId(), 0.0); }

    public void depositPlayer(OfflinePlayer player, double amount) {
        balances.merge(player.getUniqueId(), amount, Double::sum);
    }

    /**
     * This stub returns nothing, unlike Vault's withdrawPlayer, which returns an EconomyResponse.
     */
    public void withdrawPlayer(OfflinePlayer player, double amount) {
        balances.merge(player.getUniqueId(), -amount, Double::sum);
    }
}
