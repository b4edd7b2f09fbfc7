/*
 * Lists saved drafts, which are subfolders of the app folder on external storage, and reopens one
 * for editing. onCreateView sets up the RecyclerView first. It then calls loadFolders, which fills
 * the static folderNames list, deletes folders that lack frame_00001.jpg, and installs a new
 * StoryDraftAdapter. startPreparation runs a PrepareTask. The task shows the shared
 * progressDialog, calls extractFrames on a background thread to copy the draft's frames into tmp
 * and rebuild AppState.selectedImages, and then, back on the UI thread, dismisses the dialog. When
 * that work succeeded it also deletes the draft folder and restarts into SelectImageActivity.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zallalix.moviemaker.tovideo.activity.SelectImageActivity;
import com.zallalix.moviemaker.tovideo.utils.PreferenceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lint's ValidFragment check is suppressed because the only constructor takes arguments, so there
 * is no no-arg constructor for the framework to call.
 */
@SuppressLint("ValidFragment")
public class FolderListFragment extends BaseFragment {

    RecyclerView recyclerView;
    ProgressDialog progressDialog = null;
    StoryDraftAdapter adapter;
    Context context;
    ImageLoader imageLoader;
    /**
     * Draft folder names found by the last loadFolders call, in the order File.list returned them;
     * each call replaces it with a new list.
     */
    public static ArrayList<String> folderNames;

    public FolderListFragment(Context context, ImageLoader imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
    }

    /**
     * Deletes children depth first and stops at the first child that cannot be deleted, returning
     * false and leaving the rest in place. Otherwise it returns whether the file, or the now empty
     * directory, was deleted. A plain file skips the loop.
     */
    public static boolean deleteRecursively(File file) {

        boolean file_return = false;
        if (file.isDirectory())
            for (String temp : file.list()) {
                file_return = deleteRecursively(new File(file, temp));
                if (!file_return)
                    return false;
            }
        return file.delete();
    }

    private void loadFolders() {
        folderNames = new ArrayList<>();
        // Drafts sit directly under the external storage root plus the app_folder string resource,
        // the same base path that deleteFolder and extractFrames build.
        File folder = new File(Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder));
        if (folder.exists() && folder.list() != null) {
            for (String name : folder.list()) {
                File temp = new File(folder.getAbsolutePath() + "/" + name);
                if (temp.isDirectory()) {
                    // The names in these three checks are reserved folders of the app, so they are
                    // never listed as drafts and never deleted here.
                    if (!temp.getName().equals("music") && !temp.getName().equals("Themes")) {
                        if (!temp.getName().equals("tmp") && !temp.getName().equals("FrontCover") && !temp.getName().equals("BackCover") && !temp.getName().equals("MyFbImage"))
                            if (!temp.getName().equals("Square") && !temp.getName().equals("Portrait") && !temp.getName().equals("Landscape")) {
                                // A folder counts as a draft only when frame_00001.jpg exists in
                                // it; any other folder that passed the checks above is deleted
                                // from disk during the scan.
                                File newFile = new File(temp, "frame_00001.jpg");
                                if (newFile.exists()) {
                                    folderNames.add(name);
                                } else {
                                    deleteFolder(name);
                                }
                            }
                    }
                }
            }
        }

        // A new adapter is built on every load, and recyclerView must already be set, which is why
        // onCreateView calls setupRecyclerView before this method.
        adapter = new StoryDraftAdapter(context, imageLoader, this);
        recyclerView.setAdapter(adapter);

    }

    private void setupRecyclerView(View v) {
        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerview);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                // Lays out 300 extra pixels beyond the visible area, so rows just off screen are
                // bound before they scroll in.
                return 300;
            }
        };
        recyclerView.setLayoutManager(mLayoutManager);
    }

    /**
     * Deletes only the .jpg and .png files directly inside tmp, so other files such as .nomedia
     * stay; a missing tmp folder is left alone.
     */
    private void clearTmpFolder() {
        File f = new File(Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder) + "/tmp");
        if (f.exists()) {
            File[] arr_temp = f.listFiles();
            if (arr_temp != null) {
                for (File temp : arr_temp) {
                    if (temp.getName().endsWith(".jpg") || temp.getName().endsWith(".png"))
                        temp.delete();
                }
            }
        }
    }


    /**
     * Rebuilds AppState.selectedImages from a draft folder. Every frame file except the cover
     * frame_00000.jpg is copied into tmp and registered in name order, and the cover is deleted.
     */
    private void extractFrames(String folderName) {
        // selectedImages is emptied first so that the draft's frames replace any earlier selection
        // instead of being appended to it.
        if (AppState.selectedImages.size() > 0)
            AppState.selectedImages.clear();

        // Stays null unless prepareDatabase succeeds, which decides which of the two copy paths
        // below runs.
        MediaDbHelper dbHelper = null;


        // If database creation throws, the catch block runs the same tmp preparation and frame
        // copy without recording the frames in the database, and returns.
        try {
            MediaDbHelper helper = new MediaDbHelper(context);
            helper.prepareDatabase();
            dbHelper = helper;
        } catch (IOException e) {
            e.printStackTrace();

            //clear files from tmp folder
            String tmpFolder = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder) + "/tmp";
            File file = new File(tmpFolder);
            if (file.exists())
                clearTmpFolder();
            else {
                // A newly made tmp folder gets an empty .nomedia file, which tells the Android
                // media scanner to skip the folder, so the copied frames do not appear in
                // galleries.
                file.mkdirs();
                try {
                    File temp = new File(file, ".nomedia");
                    temp.createNewFile();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }


            //then extract the frames after frame_00000 from the folder
            File fileFolder = new File(Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder) + "/" + folderName);
            if (fileFolder.exists()) {
                File[] arr_temp = fileFolder.listFiles();
                if (arr_temp != null) {
                    // Arrays.sort orders File objects by path, and the frame numbers are zero
                    // padded to five digits, so frame_00009.jpg sorts before frame_00010.jpg and
                    // frames are added in numeric order.
                    Arrays.sort(arr_temp);
                    for (File temp : arr_temp) {
                        if (temp.getName().startsWith("frame_")) {
                            if (!temp.getName().equals("frame_00000.jpg")) {
                                FrameInfo frameInfo = new FrameInfo();
                                frameInfo.position = -1;
                                File destination = new File(file, temp.getName());
                                FileChannel outputStream = null;
                                FileChannel inputStream = null;
                                try {
                                    inputStream = new FileInputStream(temp).getChannel();
                                } catch (FileNotFoundException e1) {
                                    e1.printStackTrace();
                                }
                                try {
                                    outputStream = new FileOutputStream(destination).getChannel();
                                    // Copies inputStream.size() bytes into the destination,
                                    // starting at position 0, so the tmp file becomes a full copy
                                    // of the draft frame.
                                    outputStream.transferFrom(inputStream, 0, inputStream.size());
                                } catch (IOException e1) {
                                    e1.printStackTrace();
                                }

                                // The recorded path joins tmpFolder with the same file name as
                                // destination, so it points at the copy rather than the draft
                                // file.
                                frameInfo.path = tmpFolder + "/" + temp.getName();
                                frameInfo.index = -1;
                                frameInfo.remote = false;
                                frameInfo.localFile = true;
                                // Each frame takes the next persisted selection number and
                                // advances the counter.
                                frameInfo.number = PreferenceManager.getSelectionCounter();
                                PreferenceManager.setSelectionCounter(frameInfo.number + 1);

                                AppState.selectedImages.add(frameInfo);

                                if (dbHelper != null)
                                    dbHelper.insertFrame(frameInfo);

                            } else {
                                temp.delete();
                            }
                        }
                    }
                }
            }

            if (dbHelper != null)
                dbHelper.close();
            // Returning here stops the main path below from clearing tmp and copying the frames a
            // second time.
            return;
        }


        // Reached only when prepareDatabase succeeded, so dbHelper is non-null for the rest of the
        // method.
        String tmpFolder = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder) + "/tmp";
        File file1 = new File(tmpFolder);
        if (file1.exists())
            clearTmpFolder();
        else {
            // A new tmp folder is prepared the same way as on the catch path, with an empty
            // .nomedia file inside it.
            file1.mkdirs();
            try {
                File temp = new File(file1, ".nomedia");
                temp.createNewFile();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

        File fileFolder = new File(Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder) + "/" + folderName);
        if (fileFolder.exists()) {
            File[] arr_temp = fileFolder.listFiles();
            if (arr_temp != null) {
                Arrays.sort(arr_temp);
                for (File temp : arr_temp) {
                    if (temp.getName().startsWith("frame_")) {

                        if (!temp.getName().equals("frame_00000.jpg")) {
                            FrameInfo frameInfo = new FrameInfo();
                            frameInfo.position = -1;
                            File destination = new File(file1, temp.getName());
                            FileChannel outputStream = null;
                            FileChannel inputStream = null;
                            try {
                                inputStream = new FileInputStream(temp).getChannel();
                            } catch (FileNotFoundException e1) {
                                e1.printStackTrace();
                            }
                            try {
                                outputStream = new FileOutputStream(destination).getChannel();
                                outputStream.transferFrom(inputStream, 0, inputStream.size());
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            } finally {
                                try {
                                    if (outputStream != null)
                                        outputStream.close();
                                    if (inputStream != null)
                                        inputStream.close();
                                } catch (IOException e1) {
                                    e1.printStackTrace();
                                }
                            }

                            frameInfo.path = tmpFolder + "/" + temp.getName();
                            frameInfo.index = -1;
                            frameInfo.remote = false;
                            frameInfo.localFile = true;
                            // For example, if the counter is 7 and the draft has three frames
                            // after the cover, the frames get numbers 7, 8 and 9 and the counter
                            // ends at 10.
                            frameInfo.number = PreferenceManager.getSelectionCounter();
                            PreferenceManager.setSelectionCounter(frameInfo.number + 1);

                            AppState.selectedImages.add(frameInfo);

                            // No null check is needed on this path because it runs only after the
                            // try block succeeded.
                            dbHelper.insertFrame(frameInfo);

                        } else {
                            temp.delete();
                        }

                    }
                }
            }
        }

        // dbHelper is always set on this path; the helper is closed only after every frame has
        // been inserted.
        if (dbHelper != null)
            dbHelper.close();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_folder_list, container, false);
        // The RecyclerView must exist before loadFolders, because loadFolders attaches the adapter
        // to it.
        setupRecyclerView(view);
        loadFolders();

        return view;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void startPreparation(String name) {
        // A new PrepareTask is created for each call, since an AsyncTask instance can only be
        // executed once.
        new PrepareTask(name).execute(new Void[0]);
    }

    /**
     * Builds the draft path from name the same way loadFolders does and removes it with its
     * contents; the result of deleteRecursively is ignored.
     */
    public void deleteFolder(String name) {
        //Delete Folder
        File fileFolder = new File(Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_folder) + "/" + name);
        deleteRecursively(fileFolder);
    }

    /**
     * Raw AsyncTask: doInBackground and onPostExecute cast to and from Boolean and forward to
     * prepareData and onPreparationDone.
     */
    class PrepareTask extends AsyncTask {

        String folderName = "";

        public PrepareTask(String name) {
            folderName = name;
        }

        /**
         * Runs on the background thread. Any exception from extractFrames becomes false, which
         * keeps the draft folder and leaves the user on this screen.
         */
        protected Boolean prepareData(Void... params) {
            try {
                extractFrames(folderName);
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        protected void onPreparationDone(Boolean result) {
            super.onPostExecute(result);
            // The draft folder is deleted only when preparation succeeded, as its frames were
            // then copied into tmp.
            if (result)
                deleteFolder(folderName);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (result) {
                Intent intent = new Intent(context, SelectImageActivity.class);
                intent.putExtra("foldername", folderName);
                // NEW_TASK together with CLEAR_TASK clears the current task so that
                // SelectImageActivity becomes its root, and finish() then closes the hosting
                // activity as well.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                getActivity().finish();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return prepareData((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onPreparationDone((Boolean) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, so neither back nor a touch outside it can close it
            // while frames copy; only onPreparationDone dismisses it.
            progressDialog = new ProgressDialog(context, R.style.AppDialog);
            progressDialog.setMessage("Preparing data...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }
}
