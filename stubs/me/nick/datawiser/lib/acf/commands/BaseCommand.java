/*
 * Stand-in for ACF's BaseCommand: the type of a command handler that PaperCommandManager
 * registers and dispatches by its annotations.
 */
package me.nick.datawiser.lib.acf.commands;

public abstract class BaseCommand {
}
