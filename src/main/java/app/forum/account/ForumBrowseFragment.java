package app.forum.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.appyet.context.ApplicationContext;
import com.appyet.metadata.MetadataModule;

/**
 * The forum's browse tab for the ModuleId argument. It shows the forum module's name; the forum's
 * browsing screens are not part of this code.
 */
public class ForumBrowseFragment extends Fragment {
	public long moduleId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		moduleId = getArguments().getLong("ModuleId");
		ApplicationContext appContext = (ApplicationContext) getActivity().getApplicationContext();
		TextView view = new TextView(getActivity());
		MetadataModule module = appContext.metadataHelper.findModuleById(moduleId);
		if (module != null) view.setText(module.Name);
		return view;
	}
}
