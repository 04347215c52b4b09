// Stand-in for the game console app's service interface (the console app is not on these
// machines): only the calls ServiceManager makes. See ConsoleService for the working stand-in.
package mominis.gameconsole.services;

import android.content.Intent;

public interface n {

	/** Registers the game that the intent names and returns its session token. */
	String a(Intent intent) throws o;

	/** Opens the session the token names. */
	void a(String token) throws o;
}
