/*
 * A player plugin may supply a view, is activated and deactivated with a player, and answers
 * requestOperation calls with a boolean.
 */
package ru.renritec.interfaces;

import android.content.Context;
import android.view.View;

import ru.renritec.models.RenritecPlayerOperation;

public interface IRenritecPlayerPlugin {
    public boolean hasView();

    public View getView(Context context);

    public void activate(IRenritecPlayer _player);

    public void deactivate(IRenritecPlayer _player);

    boolean requestOperation(RenritecPlayerOperation _operation);
}
