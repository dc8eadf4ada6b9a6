// Stand-in for the card library (it.gmariotti.cardslib), which no registry serves: only the members this app calls, written from its callers.
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.prototypes.LinearListView;

/** Shows a card: its header's inner layout, then (for a CardWithList) its rows. */
public class CardViewNative extends LinearLayout {
    protected Card mCard;

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setCard(Card card) {
        mCard = card;
        render();
    }

    /** Shows another card in place of the current one. */
    public void replaceCard(Card card) {
        setCard(card);
    }

    public Card getCard() {
        return mCard;
    }

    private void render() {
        removeAllViews();
        if (mCard == null) {
            return;
        }
        CardHeader header = mCard.getCardHeader();
        if (header != null) {
            View headerView = null;
            if (header.getInnerLayout() != 0) {
                headerView = LayoutInflater.from(getContext()).inflate(header.getInnerLayout(), this, false);
                addView(headerView);
            }
            header.setupInnerViewElements(this, headerView);
        }
        if (mCard instanceof CardWithList) {
            LinearListView list = new LinearListView(getContext());
            list.showRows((CardWithList) mCard);
            addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }
}
