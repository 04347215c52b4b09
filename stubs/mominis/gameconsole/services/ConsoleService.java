// Stand-in for the game console app's service, which is not on these machines: the binder that a
// bind to the console hands back. It registers the game an intent names, gives it a session token,
// and opens the session the token names; it refuses (o) an intent that names no game and a token
// it never gave.
package mominis.gameconsole.services;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;

import java.util.Hashtable;
import java.util.Vector;

public final class ConsoleService extends Binder implements n {

	/** The registered games' component names, by session token. */
	private final Hashtable games = new Hashtable();
	private final Vector open = new Vector();

	@Override
	public String a(Intent intent) throws o {
		ComponentName game = intent.getComponent();
		if (game == null)
			throw new o("The intent names no game");
		String token = game.getPackageName() + "#" + (this.games.size() + 1);
		this.games.put(token, game.flattenToShortString());
		return token;
	}

	@Override
	public void a(String token) throws o {
		if (!this.games.containsKey(token))
			throw new o("No session " + token);
		this.open.addElement(token);
	}

	/** The open sessions and the games they are for. */
	@Override
	public String toString() {
		StringBuffer state = new StringBuffer("console: ").append(this.open.size()).append(" open");
		for (int i = 0; i < this.open.size(); i++)
			state.append(", ").append(this.open.elementAt(i)).append(" = ").append(this.games.get(this.open.elementAt(i)));
		return state.toString();
	}
}
