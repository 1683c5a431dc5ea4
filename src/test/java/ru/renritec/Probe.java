/*
 * A plugin and a listener in one object. attach registers it as a plugin, whose activate call
 * stores the player's interface, and then adds it as a listener so every state change is appended
 * to states. requestOperation answers with agrees, letting a test make a lock holder refuse or
 * allow others' requests. getView returns the view field and hasView reports whether it is set.
 */
package ru.renritec;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import ru.renritec.interfaces.IRenritecPlayer;
import ru.renritec.interfaces.IRenritecPlayerPlugin;
import ru.renritec.models.RenritecPlayerOperation;
import ru.renritec.models.RenritecPlayerState;

/** A plugin that hands the test the player's interface and records the states it passes through. */
public class Probe extends RenritecPlayerListenerHelper implements IRenritecPlayerPlugin {

    public IRenritecPlayer player;
    public final List<RenritecPlayerState> states = new ArrayList<RenritecPlayerState>();
    public boolean agrees = true;
    public View view;

    public static Probe attach(RenritecPlayer fragment) {
        Probe probe = new Probe();
        fragment.attachPlugin(probe);
        // player is non-null here only if attachPlugin calls activate before returning.
        probe.player.addListener(probe);
        return probe;
    }

    @Override
    public void changePlayerState(RenritecPlayerState state) {
        states.add(state);
    }

    public boolean hasView() {
        return view != null;
    }

    public View getView(Context context) {
        return view;
    }

    public void activate(IRenritecPlayer player) {
        this.player = player;
    }

    public void deactivate(IRenritecPlayer player) {
    }

    public boolean requestOperation(RenritecPlayerOperation operation) {
        return agrees;
    }
}
