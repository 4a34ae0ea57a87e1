/*
 * Lists statuses for one mode, live or saved, in a three-column grid and lets the user open,
 * select and delete them. Every onResume clears the selection and starts LoadStatusesTask.
 * displayStatuses copies that task's result into the adapter's list and shows the how-to or
 * no-saved view when it is empty. Tapping an item hands the whole list to
 * StatusSaverDetailsActivity, and selecting toggles membership in selectedStatuses; the delete
 * button shows while that list is non-empty. Deletion runs in DeleteStatusesTask on a copy of the
 * selection and ends in dismissProgressDialog, which reloads the grid.
 */
package app.statussaver.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import adapter.AppRecyclerAdapter;
import adapter.StatusListAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.fragments.BaseFragment;

import com.belrerix.core.StatusSaverDetailsActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ncrypt.helo.video.status.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import statussaver.ModelWhatsAppStatus;

public class StatusGridFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private View howToLayout;
    private View noSavedText;
    private ProgressBar progressBar;
    private View openWhatsAppButton;
    private FloatingActionButton deleteFab;

    private StatusListAdapter adapter;

    /**
     * The adapter is built with this exact list object, so the list is only ever cleared and
     * refilled in place, never reassigned.
     */
    private ArrayList<ModelWhatsAppStatus> statuses = new ArrayList<>();
    /**
     * Holds the statuses whose selected flag is on, in the order they were selected; it is emptied
     * on every reload.
     */
    private ArrayList<ModelWhatsAppStatus> selectedStatuses = new ArrayList<>();
    private int mode;

    private AlertDialog progressDialog;

    public static StatusGridFragment newInstance(int from) {
        StatusGridFragment fragment = new StatusGridFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("from", from);

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_status_saver_grid, container, false);

        // The mode comes from newInstance. It decides both which statuses load and which
        // empty-state view appears.
        mode = getArguments().getInt("from");

        recyclerView = view.findViewById(R.id.recyclerViewStatusSaverGrid);
        howToLayout = view.findViewById(R.id.layoutHowTo);
        noSavedText = view.findViewById(R.id.txtNoSavedStatusSaver);
        openWhatsAppButton = view.findViewById(R.id.txtBtnOpenWhatsApp);
        progressBar = view.findViewById(R.id.progressBarLoadingStatusSaver);
        deleteFab = view.findViewById(R.id.fabDeleteStatus);

        // The delete button stays hidden until at least one status is selected.
        hideFab();

        openWhatsAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // WhatsApp opens only when checkPermission(getActivity(), 1) returns true;
                // otherwise the tap does nothing here.
                if (StatusFileUtils.checkPermission(getActivity(), 1))
                    StatusFileUtils.openWhatsApp(getActivity());
            }
        });

        adapter = new StatusListAdapter(getActivity(), statuses, mode);
        recyclerView.setAdapter(adapter);

        GridLayoutManager manager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(manager);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Items of view type 2 span all three columns
                if (adapter.getItemViewType(position) == 2) {
                    return 3;
                }

                return 1;
            }
        });

        adapter.setOnItemClickListener(new AppRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                // An open counts toward the host's ad pacing only when getParentFragment() returns a
                // StatusSaverFragment.
                if (getParentFragment() instanceof StatusSaverFragment) {
                    ((StatusSaverFragment) getParentFragment()).onStatusDownloaded();
                }

                // The whole list is handed to the activity statically. The intent carries the
                // status's own position field, not the grid index.
                StatusSaverDetailsActivity.setStatuses(statuses);

                Intent intent = new Intent(getActivity(), StatusSaverDetailsActivity.class);
                intent.putExtra("position", statuses.get(position).position);
                intent.putExtra("from", mode);
                startActivity(intent);
            }
        });

        adapter.setOnItemSelectListener(new StatusListAdapter.OnItemSelectListener() {
            @Override
            public void onItemSelect(View view, int position) {
                // Flipping with ^= true toggles the flag. For example, selecting an item twice
                // adds it and then removes it, which empties the list and hides the button again.
                // The whole grid is redrawn so the item shows its new state.
                ModelWhatsAppStatus status = statuses.get(position);
                status.selected ^= true;

                if (status.selected) {
                    selectedStatuses.add(status);
                } else {
                    selectedStatuses.remove(status);
                }

                updateFabState();
                adapter.notifyDataSetChanged();
            }
        });

        deleteFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDeleteDialog();
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Statuses are reloaded every time onResume runs, not just once.
        reloadStatuses();
    }

    private void reloadStatuses() {
        // Clearing first keeps the delete button hidden while the new list loads.
        selectedStatuses.clear();
        updateFabState();

        // Both empty-state views are hidden here. Only displayStatuses decides which one, if any,
        // to show once loading ends.
        howToLayout.setVisibility(View.GONE);
        noSavedText.setVisibility(View.GONE);

        new LoadStatusesTask(mode, this).execute();
    }

    private void updateFabState() {
        if (!selectedStatuses.isEmpty()) {
            showFab();
        } else {
            hideFab();
        }
    }

    private void showDeleteDialog() {
        // Does nothing when nothing is selected. Confirming opens a non-cancelable progress dialog
        // that stays up until DeleteStatusesTask calls dismissProgressDialog.
        if (!selectedStatuses.isEmpty()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Delete");
            builder.setMessage("Are you sure you want to delete this saved status?");
            builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();

                    progressDialog = new AlertDialog.Builder(getActivity()).create();
                    progressDialog.setCancelable(false);
                    progressDialog.setTitle("Deleting");
                    progressDialog.setMessage("Wait while deleting saved status");
                    progressDialog.show();

                    // A copy of the selection is passed, so a reload that clears the selection
                    // meanwhile cannot change the list being deleted.
                    new DeleteStatusesTask(StatusGridFragment.this, new ArrayList<>(selectedStatuses)).execute();
                }
            });
            builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            builder.show();
        }
    }

    private void showFab() {
        deleteFab.show();
    }

    private void hideFab() {
        deleteFab.hide();
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // Reloading after a delete refreshes the grid from storage and clears the selection, so
        // deleted items disappear from view.
        reloadStatuses();
    }

    /**
     * For example, a live grid that loads zero statuses shows the how-to layout, while an empty
     * saved grid shows the no-saved text. A non-empty result shows neither, since reloadStatuses
     * already hid both.
     */
    private void displayStatuses(ArrayList<ModelWhatsAppStatus> statuses) {
        progressBar.setVisibility(View.GONE);

        this.statuses.clear();
        this.statuses.addAll(statuses);

        adapter.notifyDataSetChanged();

        if (this.statuses.isEmpty()) {
            if (mode == StatusFileUtils.MODE_LIVE) {
                howToLayout.setVisibility(View.VISIBLE);
            } else {
                noSavedText.setVisibility(View.VISIBLE);
            }
        }
    }

    private static class LoadStatusesTask extends AsyncTask<Void, Void, ArrayList<ModelWhatsAppStatus>> {
        private int mode;
        private WeakReference<StatusGridFragment> fragmentRef;

        LoadStatusesTask(int mode, StatusGridFragment fragment) {
            this.mode = mode;

            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected ArrayList<ModelWhatsAppStatus> doInBackground(Void... voids) {
            // loadStatuses fills the list on the background thread. Null is returned if the
            // fragment was collected before the work started.
            if (this.fragmentRef.get() != null) {
                ArrayList<ModelWhatsAppStatus> statuses = new ArrayList<>();
                StatusFileUtils.loadStatuses(mode, statuses);

                return statuses;
            }

            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<ModelWhatsAppStatus> statuses) {
            super.onPostExecute(statuses);

            // Runs on the main thread; a missing fragment or a null result means nothing is shown.
            if (this.fragmentRef.get() == null || statuses == null)
                return;

            this.fragmentRef.get().displayStatuses(statuses);
        }
    }

    private static class DeleteStatusesTask extends AsyncTask<Void, Void, Void> {
        private ArrayList<ModelWhatsAppStatus> statuses;
        private WeakReference<StatusGridFragment> fragmentRef;

        DeleteStatusesTask(StatusGridFragment fragment, ArrayList<ModelWhatsAppStatus> statuses) {
            this.fragmentRef = new WeakReference<>(fragment);
            this.statuses = statuses;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The fragment is checked per file, so once it has been collected the remaining files
            // are skipped. The delete result is ignored, and each file goes to refreshGallery
            // right after.
            for (ModelWhatsAppStatus status : statuses) {
                if (fragmentRef.get() != null) {
                    File file = new File(status.path);
                    file.delete();

                    StatusFileUtils.refreshGallery(fragmentRef.get().getActivity(), file);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Returns early when the fragment is gone or its mode is zero or less. In those cases
            // the dialog is not dismissed and the grid is not reloaded.
            if (fragmentRef.get() == null || fragmentRef.get().mode <= 0)
                return;

            fragmentRef.get().dismissProgressDialog();
        }
    }
}
