/*
 * Picks a client protocol number for a player by asking sources in priority order, where a thrown
 * exception or a negative answer counts as no answer. Translators are tried first. If none answers
 * but a translator is installed, the result is UNKNOWN. Otherwise the optional per-player source
 * and finally the server protocol are used.
 */
package me.nick.datawiser.protocol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.IntSupplier;

public final class ClientProtocolResolver<P> {

	public static final int UNKNOWN = -1;

	public interface Source<P> {

		int protocolOf(P player) throws Exception;

	}

	private final List<Source<P>> translators;
	private final boolean translatorInstalled;
	private final Source<P> perPlayer;
	private final IntSupplier serverProtocol;

	public ClientProtocolResolver(List<Source<P>> translators, boolean translatorInstalled, Source<P> perPlayer, IntSupplier serverProtocol) {
		this.translators = Collections.unmodifiableList(new ArrayList<>(translators));
		// A non-empty translator list counts as installed even when the flag is false.
		this.translatorInstalled = translatorInstalled || !translators.isEmpty();
		this.perPlayer = perPlayer;
		this.serverProtocol = serverProtocol;
	}

	public int resolve(P player) {
		for (Source<P> translator : this.translators) {
			int protocol = ask(translator, player);
			if (protocol >= 0)
				return protocol;
		}

		if (this.translatorInstalled)
			return UNKNOWN;

		if (this.perPlayer != null) {
			int protocol = ask(this.perPlayer, player);
			if (protocol >= 0)
				return protocol;
		}

		int server = this.serverProtocol.getAsInt();
		// Any negative server value is normalised to UNKNOWN (-1).
		return server < 0 ? UNKNOWN : server;
	}

	private static <P> int ask(Source<P> source, P player) {
		try {
			return source.protocolOf(player);
		} catch (Throwable unavailable) {
			return UNKNOWN;
		}
	}

}
