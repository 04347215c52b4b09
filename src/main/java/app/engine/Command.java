/*
 * Holds a soft-key command's label and type code, both fixed when it is built.
 */
package app.engine;

/**
 * A soft-key command (J2ME style): its label and its type, e.g. 2 back, 7 exit, 8 item.
 */
public final class Command {

	public final String label;
	public final int type;

	public Command(String label, int type) {
		this.label = label;
		this.type = type;
	}
}
