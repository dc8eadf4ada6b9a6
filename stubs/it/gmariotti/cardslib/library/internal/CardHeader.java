// Stand-in for the card library (it.gmariotti.cardslib), which no registry serves: only the members this app calls, written from its callers.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/** A card's header: a title and the layout the card view inflates for it. */
public class CardHeader {
    protected int mInnerLayout;
    protected String mTitle;

    public CardHeader(Context context, int innerLayout) {
        mInnerLayout = innerLayout;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    /** The layout resource of the header's content (0 for none). */
    public int getInnerLayout() {
        return mInnerLayout;
    }

    /** Fills the inflated header view; the app's headers override it. */
    public void setupInnerViewElements(ViewGroup parent, View view) {
    }
}
