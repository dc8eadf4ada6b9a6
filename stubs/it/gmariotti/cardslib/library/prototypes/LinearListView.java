// Stand-in for the card library (it.gmariotti.cardslib), which no registry serves: only the members this app calls, written from its callers.
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

/** A vertical LinearLayout showing a CardWithList's rows; a row click goes to that row's listener. */
public class LinearListView extends LinearLayout {

    public LinearListView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    /** Replaces the shown rows by one row per list object of the card. */
    public void showRows(CardWithList card) {
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        List<CardWithList.ListObject> children = card.getChildren();
        for (int i = 0; i < children.size(); i++) {
            final int position = i;
            final CardWithList.ListObject object = children.get(i);
            View row = inflater.inflate(card.getChildLayoutId(), this, false);
            row = card.setupChildView(position, object, row, this);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CardWithList.OnItemClickListener listener = object.getOnItemClickListener();
                    if (listener != null) {
                        listener.onItemClick(LinearListView.this, v, position, object);
                    }
                }
            });
            addView(row);
        }
    }
}
