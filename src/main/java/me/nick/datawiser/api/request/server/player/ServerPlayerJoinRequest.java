/*
 * Body of a player join sent to the panel: uuid, name, anonymized IP prefix, type (Java, Bedrock or
 * Unknown), the domain the player connected with and the client protocol version.
 */
package me.nick.datawiser.api.request.server.player;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ServerPlayerJoinRequest {

    private String uuid;
    private String name;
    private String ipPrefix;
    private String type;
    private String domain;
    private int protocolVersion;
}
