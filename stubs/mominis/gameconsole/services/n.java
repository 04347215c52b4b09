// Stand-in for the game console app's service interface (the console app is not on these
// machines): only the calls ServiceManager makes. ConsoleService is the working stand-in behind it.
package mominis.gameconsole.services;

import android.content.Intent;

public interface n {

	/** Registers the game that the intent names and returns its session token. */
	String a(Intent intent) throws o;

	/** Opens the session the token names. */
	void a(String token) throws o;
}
