/*
 * Runs a file or directory picker screen. onCreate reads the requested file types from the shared
 * view model and passes them to its own view model. initView binds the view model and the up
 * handler and builds a list or grid recycler view, and observeData starts loading and hands each
 * new file list to the adapter. Back presses and the up handler both move currentPath up one
 * segment and reload, and an empty path counts as the top level.
 */
package cn.belrovo.iconpackcreatorpro.ui.common;

import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.FileListAdapter;
import base.BaseFragment;
import cn.belrovo.iconpackcreator.R;
import databinding.FragmentFileSelectBinding;
import model.FileType;
import util.StringUtils;
import viewmodel.FileSelectViewModel;

import java.util.ArrayList;

public class FileSelectFragment extends BaseFragment<FragmentFileSelectBinding> implements FileListAdapter.OnFileClickListener {
    // 1 shows a list, any other value a grid
    public static int layoutStyle = 1;
    public FileSelectViewModel viewModel;
    public UpNavigationHandler upHandler;
    public ArrayList<FileSelectViewModel.FileItem> fileItems = new ArrayList<>();
    public FileListAdapter adapter;
    public boolean directoryMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = getViewModelProvider(this).get(FileSelectViewModel.class);
        FileType[] fileTypes = sharedViewModel.fileTypes.get();
        if (fileTypes != null) {
            // Only the first requested type decides directory mode; null types leave it false.
            directoryMode = fileTypes[0] == FileType.DIRECTORY;

        }
        viewModel.setFileTypes(fileTypes);
    }

    @Override
    public boolean onBackPressed() {
        // At the top level, false leaves the back press to the caller; otherwise it is consumed by
        // going up one level.
        if (StringUtils.isEmpty(viewModel.currentPath.get())) {
            return false;
        } else {
            upHandler.navigateUp();
            return true;
        }
    }

    private void initRecyclerView() {
        adapter = new FileListAdapter(context
                , layoutStyle == 1 ? R.layout.item_file_list : R.layout.item_file_list_grid);
        adapter.setDirectoryMode(directoryMode);
        adapter.setOnFileClickListener(this);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        if (layoutStyle != 1) {
            // The grid shows four columns.
            layoutManager = new GridLayoutManager(context, 4);
        }
        binding.recyclerView.setLayoutManager(layoutManager);
        binding.recyclerView.setAdapter(adapter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_file_select;
    }

    @Override
    public void initView() {
        upHandler = new UpNavigationHandler();
        binding.setUpHandler(upHandler);
        binding.setViewModel(viewModel);
        initRecyclerView();
        // This depends on directoryMode, which is set in onCreate.
        viewModel.title.set(getString(directoryMode ? R.string.title_file_select_directory : R.string.title_file_select));
    }

    @Override
    public void observeData() {
        // Every error shows the same fixed dialog, and the message text is ignored.
        viewModel.errorMessage.observe(this, s -> showInfoDialog(R.string.tips_invalid_directory, R.string.tips_invalid_directory_desc));
        viewModel.loadFiles();
        viewModel.files.observe(this, fileItems -> {
            this.fileItems = fileItems;
            adapter.setFileItems(fileItems);
        });
    }

    public class UpNavigationHandler {
        public void navigateUp() {
            // Taps are ignored while a load is running.
            if (viewModel.isLoading.get()) {
                return;
            }
            String path = viewModel.currentPath.get();
            if (StringUtils.isEmpty(path)) {
                showToast(R.string.tips_no_previous_directory);
                return;
            }
            // Drop the last path segment together with its separator
            String[] parts = path.split("/");
            // For "/storage/emulated/0" the last part "0" plus its slash is cut, 19-1-1=17, giving
            // "/storage/emulated"; "/sdcard" becomes the empty top-level path.
            path = path.substring(0, path.length() - parts[parts.length - 1].length() - 1);
            viewModel.currentPath.set(path);
            viewModel.loadFiles();
            binding.pathInput.setText("");
        }
    }
}
