/*
 * Lists the skin exports (Download/Save/*.se128, written by SavedSkinsActivity) in a dialog, where
 * LoadsAdapter shares or deletes them. Import reads the chosen file, a Gson array of modelSkins2,
 * adds its skins as new rows and posts NotifyLoadsSkins(1) so that My skins reloads.
 */
package com.norlavik.hdskinseditorforminecraftpe.fragments;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.norlavik.hdskinseditorforminecraftpe.MyApp;
import com.norlavik.hdskinseditorforminecraftpe.R;
import com.norlavik.hdskinseditorforminecraftpe.adapters.LoadsAdapter;
import com.norlavik.hdskinseditorforminecraftpe.eventbus.NotifyLoadsSkins;
import com.norlavik.hdskinseditorforminecraftpe.model.LoadsType;
import com.norlavik.hdskinseditorforminecraftpe.model.modelSkins2;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class LoadsFragment extends AppCompatDialogFragment {

    /**
     * Only files with this suffix are listed; it is stripped for display and added back on import.
     */
    private static final String EXTENSION = ".se128";
    private LoadsAdapter mAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.RateDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.loads_fragment, container, false);
        RecyclerView recyclerView = root.findViewById(R.id.loads_recycle);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The import button reads this adapter's current selection, so it has to exist before any
        // click.
        mAdapter = new LoadsAdapter(getContext());
        recyclerView.setAdapter(mAdapter);
        // The folder is read once when the view is built; files written while the dialog is open
        // do not appear.
        mAdapter.setItems(listSaves());
        root.findViewById(R.id.loads_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        root.findViewById(R.id.loads_button_import).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = mAdapter.getSelectedFileName();
                // No selection and a failed read give the same error toast, and the dialog stays
                // open so another file can be chosen.
                if (name == null || !importSkins(new File(getSaveDir(), name + EXTENSION))) {
                    Toast.makeText(getContext(), R.string.alert_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Posted only after every skin in the file is inserted, then the dialog closes.
                EventBus.getDefault().post(new NotifyLoadsSkins(1));
                dismiss();
            }
        });
        return root;
    }

    private File getSaveDir() {
        return new File(requireContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "Save");
    }

    private ArrayList<LoadsType> listSaves() {
        ArrayList<LoadsType> saves = new ArrayList<>();
        File[] files = getSaveDir().listFiles();
        // listFiles gives null when the folder is missing or unreadable, which shows as an empty
        // list.
        if (files == null) return saves;
        // Time first, then day, short month name and year, in the device's language.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm - dd MMM yyyy", Locale.getDefault());
        for (File file : files) {
            String fileName = file.getName();
            if (fileName.endsWith(EXTENSION)) {
                // E.g. skin1.se128 is listed as skin1.
                saves.add(new LoadsType(fileName.substring(0, fileName.length() - EXTENSION.length()),
                        format.format(new Date(file.lastModified()))));
            }
        }
        return saves;
    }

    private boolean importSkins(File file) {
        modelSkins2[] skins;
        // try-with-resources closes the reader on every path.
        try (Reader reader = new FileReader(file)) {
            skins = new Gson().fromJson(reader, modelSkins2[].class);
        } catch (IOException | RuntimeException e) {
            return false;
        }
        // Gson returns null for an empty file.
        if (skins == null) return false;
        for (modelSkins2 skin : skins) {
            // Clears the exported id so each skin is stored as a new row rather than under its old
            // id.
            skin.setId(null);
            MyApp.getDaoSession().getModelSkins2Dao().insert(skin);
        }
        return true;
    }
}
