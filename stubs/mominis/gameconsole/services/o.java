// Stand-in for the game console app's service exception (the console app is not on these
// machines): thrown where the service refuses a call.
package mominis.gameconsole.services;

public class o extends Exception {

	public o(String message) {
		super(message);
	}
}
