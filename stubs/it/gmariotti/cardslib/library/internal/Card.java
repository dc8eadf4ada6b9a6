// Stand-in for the card library (it.gmariotti.cardslib), which no registry serves: only the members this app calls, written from its callers.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;

/** A card: its context and, once built, its header. */
public class Card {
    protected Context mContext;
    protected CardHeader mCardHeader;

    public Card(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    /** The header the card view shows on top (null for none). */
    public CardHeader getCardHeader() {
        return mCardHeader;
    }
}
