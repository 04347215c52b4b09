/*
 * A single callback through which a container hands over each command it receives.
 */
package app.engine;

/**
 * Receives the commands of the container it listens to.
 */
public interface CommandListener {

	void onCommand(Command command);
}
