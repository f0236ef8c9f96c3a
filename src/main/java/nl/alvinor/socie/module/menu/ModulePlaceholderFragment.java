/*
 * Shows a module's name in the toolbar and inside a message string, reading the module from its
 * arguments.
 */
package nl.alvinor.socie.module.menu;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.Module;

/**
 * The tab of a module whose screen is not in this build (module_placeholder): its name and a
 * short note.
 */
public class ModulePlaceholderFragment extends Fragment {
    private static final String TAG = "ModulePlaceholderFragment";

    public ModulePlaceholderFragment() {
        super(R.layout.module_placeholder_fragment);
    }

    public static ModulePlaceholderFragment newInstance(Module module) {
        Bundle args = new Bundle();
        // newInstance needs a non-null module, since its id is read here; the id is stored as its
        // own string next to the serialized module, and onViewCreated reads only the module.
        args.putString("module_id", module.get_id());
        args.putSerializable("module", module);

        ModulePlaceholderFragment fragment = new ModulePlaceholderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Module module = getArguments() != null ? (Module) getArguments().getSerializable("module") : null;
        // A missing module or name becomes the empty string, so the toolbar and the formatted
        // message never get null.
        String name = module != null && module.getName() != null ? module.getName() : "";

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ToolbarHelper.init(toolbar, name);

        TextView messageTextView = view.findViewById(R.id.message_text_view);
        // The name fills the format argument of start_module_unavailable.
        messageTextView.setText(getString(R.string.start_module_unavailable, name));
    }
}
