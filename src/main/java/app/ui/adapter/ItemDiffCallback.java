package app.ui.adapter;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

/**
 * Diff of two lists of the same items: an item is the same object in both lists.
 */
public class ItemDiffCallback<T> extends DiffUtil.Callback {
	public final List<T> newList;
	public final List<T> oldList;

	public ItemDiffCallback(List<T> newList, List<T> oldList) {
		this.newList = newList;
		this.oldList = oldList;
	}

	@Override
	public int getOldListSize() {
		return oldList.size();
	}

	@Override
	public int getNewListSize() {
		return newList.size();
	}

	@Override
	public boolean areItemsTheSame(int oldPosition, int newPosition) {
		return oldList.get(oldPosition) == newList.get(newPosition);
	}

	@Override
	public boolean areContentsTheSame(int oldPosition, int newPosition) {
		return oldList.get(oldPosition).equals(newList.get(newPosition));
	}
}
