/*
 * Stand-in for a player connected to the stand-in server: a name, an offline-mode UUID, an address
 * or none, and the operator flag that grants every permission.
 */
package standin;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.entity.Player;

public final class StandInPlayer implements Player {

    final List<String> messages = new CopyOnWriteArrayList<>();
    private final String name;
    private final UUID uuid;
    private final InetSocketAddress address;
    private final Set<String> ops;

    public StandInPlayer(String name, InetSocketAddress address, Set<String> ops) {
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.address = address;
        this.ops = ops;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public InetSocketAddress getAddress() {
        return address;
    }

    /**
     * The stand-in server's players carry no metadata.
     */
    @Override
    public boolean hasMetadata(String key) {
        return false;
    }

    @Override
    public boolean hasPermission(String permission) {
        return ops.contains(name);
    }

    @Override
    public void sendMessage(String message) {
        String plain = ChatColor.stripColor(message);
        messages.add(plain);
        Logger.getLogger("Server").info("[-> " + name + "] " + plain);
    }
}
