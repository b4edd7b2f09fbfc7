/*
 * Builds a horizontal theme picker and a row of theme categories, merging themes stored in the
 * app's Themes folder with ones listed by a server. createView sets the orientation letter and
 * storage folder that loadThemes and the download task use to build file names. loadThemes then
 * scans the folder and, when online, fetchRemoteThemes adds the remote entries before the adapter
 * and category row are made. Tapping a stored theme records it in AppState and asks the host
 * activity to refresh; tapping an undownloaded one downloads its thumbnail and then its full
 * image. The theme list, category names, adapter, orientation and storage folder are static and
 * shared.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StrictMode;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import com.video.maker.VideoMakerActivity;
import com.zallalix.moviemaker.tovideo.utils.PreferenceManager;
import com.zallalix.moviemaker.tovideo.view.CustomTextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemePanel {
    Context context;
    LayoutInflater inflater;

    RecyclerView recyclerView;
    /**
     * Shared with ThemeDownloadTask and clickListener, which push new lists into it through
     * setThemes.
     */
    public static ThemeAdapter themeAdapter;
    /**
     * The full, unfiltered list for the current orientation; adapters and category filters copy
     * from it.
     */
    public static ArrayList<Option> themes;

    ImageLoader imageLoader;
    /**
     * One-letter prefix of theme file names: "n" for square, "p" for portrait, otherwise "l".
     */
    static String orientation = "";

    /**
     * File base names already listed, without ".png"; fetchRemoteThemes checks it to skip server
     * entries already present.
     */
    ArrayList<String> loadedNames;
    /**
     * Distinct category names, the text before the first underscore after the prefix; each index
     * is the tag of one category row item.
     */
    static ArrayList<String> themeNames;

    private static String storageDir = null;

    LinearLayout container;
    int themeCount;

    public ThemePanel(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Configures the shared ImageLoader singleton with memory and disk caching, RGB_565 bitmaps
     * and a 400 ms fade-in; createView calls it before any adapter is made, since adapters receive
     * this loader.
     */
    private void initImageLoader() {
        ImageLoaderConfiguration config =
                new ImageLoaderConfiguration.Builder(context)
                        .memoryCache(new WeakMemoryCache())
                        .defaultDisplayImageOptions(new DisplayImageOptions.Builder()
                                .cacheInMemory(true)
                                .cacheOnDisk(true)
                                .bitmapConfig(Bitmap.Config.RGB_565)
                                .displayer(new FadeInBitmapDisplayer(400))
                                .build())
                        .build();

        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }

    private void setupLayoutManager() {
        // One row laid out horizontally, so theme cards scroll sideways.
        recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(), 1, GridLayoutManager.HORIZONTAL, false));
    }

    @SuppressLint("InflateParams")
    public View createView() {
        View panelView = inflater.inflate(R.layout.panel_theme, null);

        container = (LinearLayout)panelView.findViewById(R.id.layoutThemes);
        recyclerView = (RecyclerView) panelView.findViewById(R.id.listThemes);

        initImageLoader();

        try{
            // Lets network calls on this thread pass StrictMode's thread policy; any exception
            // from setting it is ignored.
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .permitNetwork().build());
        }catch (Exception e){}

        storageDir  = Environment.getExternalStorageDirectory().getPath() + "/" + context.getResources().getString(R.string.app_name);


        String ratio = PreferenceManager.getAspectRatio();
        // Maps the stored aspect ratio to the file prefix: "square" gives "n", "portrait" gives
        // "p", any other value "l".
        if (ratio.equals("square")) {
            orientation = "n";
        } else if (ratio.equals("portrait")) {
            orientation = "p";
        } else {
            orientation = "l";
        }

        // instaMode 2 forces the square prefix whatever the ratio.
        if (VideoMakerActivity.instaMode == 2) {
            orientation = "n";
        }

        // The views are found before loadThemes, which sets the adapter at once when offline.
        loadThemes();
        setupLayoutManager();

        return panelView;
    }

    private void loadThemes() {

        Log.i("msg==>","getThemeName");

        loadedNames = new ArrayList<String>();
        themeNames = new ArrayList<String>();
        themes = new ArrayList<Option>();

        // Rebuilds the folder path if createView has not set it.
        if (storageDir == null || storageDir.equals("")) {
            storageDir = Environment.getExternalStorageDirectory().getPath() + "/" + context.getResources().getString(R.string.app_name);
        }

        AppState.progressValues.clear();
        themeCount = 0;

        int num = 0;
        // Fills AppState.progressValues with 0, 10, ... 110: each value is added before the check,
        // so 110 goes in and then stops the loop, giving 12 entries.
        for (int i = 0; i < 100; i++) {
            AppState.progressValues.add(num);

            if (num > 100) {
                break;
            }
            num += 10;
        }

        File dir = new File(storageDir + "/Themes");

        // Collect stored theme thumbnails for the current orientation
        if (dir.exists()) {
            String[] files = dir.list();

            if (files != null && files.length > 0) {
                for (String file : files) {

                    // dir.list gives bare names, so getName returns the same name.
                    File f = new File(file);

                    String name = f.getName();

                    if (!name.equals(".nomedia")) {
                        // Names are read as <orientation>_thumb_<category>_<rest>.png. For
                        // "p_thumb_beach_1.png" with orientation "p", the base name
                        // "p_thumb_beach_1" is recorded, the category is "beach" and the title
                        // "Beach_1.png".
                        if (name.startsWith(orientation + "_thumb")) {
                            loadedNames.add(name.replace(".png", ""));

                            Option option = new Option();
                            name = name.replace(orientation + "_thumb_", "");
                            String themeName = name.substring(0,name.indexOf("_"));

                            if(!themeNames.contains(themeName)){
                                themeNames.add(themeName);
                            }

                            option.title = name.substring(0, 1).toUpperCase() + name.substring(1);
                            // Points at the thumbnail file itself; selecting later strips "_thumb"
                            // from this string to reach the full image.
                            option.thumbnailUri = "file://" + storageDir + "/Themes/" + f.getName();
                            // needsDownload false marks a theme already on disk. Tapping it selects it
                            // instead of downloading it.
                            option.needsDownload = false;
                            themes.add(option);
                            themeCount++;
                        }
                    }
                }
            }
        }


        // When online, the adapter and category row are built once the server list arrives. When
        // offline, or when the list request fails, only stored themes are shown.
        if (AppState.isNetworkAvailable(context)) {
            this.fetchRemoteThemes();
        } else {
            Toast.makeText(context, "Please connect to Internet...", Toast.LENGTH_SHORT).show();
            // The adapter copies the list, so later changes to ThemePanel.themes reach it only
            // through setThemes.
            themeAdapter = new ThemeAdapter(context, ThemePanel.themes, imageLoader);
            recyclerView.setAdapter(themeAdapter);
            showThumbnails();
        }

    }

    /**
     * Maps a category name to a bundled icon, falling back to the launcher icon for any name not
     * listed. matches takes a regular expression, but these patterns are plain words, so each
     * branch matches only that exact name.
     */
    public int getThemeIcon(String themeName){
        int iconOfTheme = R.mipmap.ic_launcher;
        if(themeName.matches("beach")){
            iconOfTheme =  R.drawable.comps_beach;
        }else if(themeName.matches("birthday")){
            iconOfTheme = R.drawable.comps_birthday;
        }else if(themeName.matches("autumn")){
            iconOfTheme = R.drawable.comps_autumm;
        }else if(themeName.matches("bokeh")){
            iconOfTheme = R.drawable.comps_bokeh;
        }else if(themeName.matches("butterfly")){
            iconOfTheme = R.drawable.comps_butterfly;
        }else if(themeName.matches("chocolate")){
            iconOfTheme = R.drawable.comps_chocolate;
        }else if(themeName.matches("chocolateday")){
            iconOfTheme = R.drawable.comps_choclate_day;
        }else if(themeName.matches("christmas")){
            iconOfTheme = R.drawable.comps_christmas;
        }else if(themeName.matches("eid")){
            iconOfTheme = R.drawable.comps_eid;
        }else if(themeName.matches("fathersday")){
            iconOfTheme = R.drawable.comps_father_day;
        }else if(themeName.matches("fire")){
            iconOfTheme = R.drawable.comps_fire;
        }else if(themeName.matches("firefly")){
            iconOfTheme = R.drawable.comps_fire_fly;
        }else if(themeName.matches("flower")){
            iconOfTheme = R.drawable.comps_flower;
        }else if(themeName.matches("halloween")){
            iconOfTheme = R.drawable.comps_holloween;
        }else if(themeName.matches("holi")){
            iconOfTheme = R.drawable.comps_holi;
        }else if(themeName.matches("kids")){
            iconOfTheme = R.drawable.comps_kids;
        }else if(themeName.matches("mothersday")){
            iconOfTheme = R.drawable.comps_mother_day;
        }else if(themeName.matches("newyear")){
            iconOfTheme = R.drawable.comps_new_year;
        }else if(themeName.matches("proposeday")){
            iconOfTheme = R.drawable.comps_purpose_day;
        }else if(themeName.matches("romantic")){
            iconOfTheme = R.drawable.comps_romantic;
        }else if(themeName.matches("snowflake")){
            iconOfTheme = R.drawable.comps_snowflake;
        }else if(themeName.matches("valentineday")){
            iconOfTheme = R.drawable.comps_valentine_day;
        }
        return iconOfTheme;
    }

    /**
     * Shows one card per theme. A card shows a download badge while its theme is not downloaded, a
     * tick badge when its name equals the last selected file name, and a selection mark when its
     * display title equals AppState.selectedThemeTitle. The adapter handles clicks on the
     * thumbnail, title and button frame, finding the card through the holder stored as each view's
     * tag.
     */
    public class ThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

        private static final int TYPE_ITEM = 1;
        private static final int TYPE_EMPTY = 2;
        private final Context context;
        /**
         * A private copy of the list passed in; setThemes replaces it.
         */
        ArrayList<Option> themes = new ArrayList<Option>();
        ImageLoader imageLoader;
        int selectedIndex = 0;
        String selectedName = "";
        String thumbUrl;
        int currentIndex = 0;

        public ThemeAdapter(Context context, ArrayList<Option> themes, ImageLoader imageLoader) {
            this.context = context;
            this.themes.addAll(themes);

            this.imageLoader = imageLoader;
            // Takes the stored path's file name with "thumb_" and ".png" removed, so
            // "p_thumb_beach_1.png" gives "p_beach_1".
            if (AppState.selectedThemePath != null) {

                File f = new File(AppState.selectedThemePath);
                if (f.exists()) {
                    this.selectedName = f.getName().replace("thumb_", "").replace(".png", "");
                }
            }

            // Every card draws this same file behind its thumbnail.
            thumbUrl = "file://" + Environment.getExternalStorageDirectory().getPath() + "/" + context.getResources().getString(R.string.app_name) + "/QyzxcTmp/0.jpg";
        }



        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;

            // getItemViewType only returns TYPE_ITEM, so every holder is built here; the
            // thumbnail, title and button frame send their clicks to this adapter.
            if (viewType == TYPE_ITEM) {
                View view = LayoutInflater.from(context).inflate(R.layout.adapter_theme, parent, false);
                holder = new ThemeViewHolder(view);

                ((ThemeViewHolder)holder).card = (CardView) view.findViewById(R.id.cardView);
                ((ThemeViewHolder)holder).contentLayout = (LinearLayout) view.findViewById(R.id.layoutContent);
                ((ThemeViewHolder) holder).selectedMark = (ImageView) view.findViewById(R.id.imageMarked);
                ((ThemeViewHolder)holder).downloadLayout = (LinearLayout) view.findViewById(R.id.layoutDownload);

                ((ThemeViewHolder)holder).backgroundImage = (ImageView) view.findViewById(R.id.imageBackground);

                ((ThemeViewHolder)holder).thumbImage = (ImageView) view.findViewById(R.id.imageThumb);
                ((ThemeViewHolder)holder).thumbImage.setOnClickListener(this);

                ((ThemeViewHolder)holder).badgeLayout = (LinearLayout) view.findViewById(R.id.layoutBadge);
                ((ThemeViewHolder)holder).badgeButton = (ImageButton) view.findViewById(R.id.buttonBadge);

                ((ThemeViewHolder)holder).frame = (FrameLayout) view.findViewById(R.id.layoutButtons);
                ((ThemeViewHolder)holder).frame.setOnClickListener(this);

                ((ThemeViewHolder)holder).titleText = (CustomTextView) view.findViewById(R.id.textTitle);
                ((ThemeViewHolder)holder).titleText.setOnClickListener(this);

            }
            return holder;
        }

       @Override
        public int getItemViewType(int position) {
            return TYPE_ITEM;
        }


        private void bindThumb(int pos,ThemeViewHolder holder) {

            int resId = android.R.drawable.screen_background_light;
            // A light placeholder shows while each image loads; both images are cached in memory
            // and on disk.
            DisplayImageOptions options = new DisplayImageOptions.Builder()

                    .showImageOnLoading(resId)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();

            imageLoader.displayImage(themes.get(pos).thumbnailUri.toString(), holder.thumbImage, options);

            imageLoader.displayImage(thumbUrl, holder.backgroundImage, options);


            // needsDownload true means the theme is not downloaded yet, so the download badge is shown.
            if (themes.get(pos).needsDownload) {

                holder.badgeLayout.setVisibility(View.VISIBLE);
                holder.badgeButton.setImageResource(R.drawable.ic_download_sticker_2);
            } else {
                holder.badgeLayout.setVisibility(View.INVISIBLE);
            }

            String title = themes.get(pos).title.replace(".png", "");
            // Builds the display title: "Beach_1" becomes "Beach 1", with "thumb_" removed, the
            // first letter upper-cased and underscores turned into spaces. onClick stores this
            // text as the selected title, which the check below compares against.
            String selTitle = Character.toUpperCase(title.replace("thumb_", "").charAt(0)) + title.replace("thumb_", "").substring(1).replace("_", " ");

            // When the name matches, the tick badge replaces the badge set above.
            if (selectedName.equalsIgnoreCase(title.replace("thumb_", ""))) {
                holder.badgeLayout.setVisibility(View.VISIBLE);
                holder.badgeButton.setImageResource(R.drawable.ic_tick_sticker);
            } else if (!themes.get(pos).needsDownload) {
                holder.badgeLayout.setVisibility(View.INVISIBLE);
            }

            if (selTitle.equalsIgnoreCase(AppState.selectedThemeTitle)) {
                holder.selectedMark.setVisibility(View.VISIBLE);
            } else {
                holder.selectedMark.setVisibility(View.GONE);
            }
            holder.contentLayout.setVisibility(View.VISIBLE);
            holder.downloadLayout.setVisibility(View.GONE);
            holder.titleText.setText("" + selTitle);

            // onClick reads the holder back from the tag of the clicked view.
            holder.thumbImage.setTag(holder);
            holder.badgeButton.setTag(holder);
            holder.titleText.setTag(holder);
            holder.thumbImage.setTag(holder);
            holder.selectedMark.setTag(holder);
            holder.frame.setTag(holder);
        }

        private  void bindEmpty(ThemeViewHolder holder){

        }

        public class ThemeViewHolder extends RecyclerView.ViewHolder {
           public CardView card;
           public LinearLayout contentLayout;
           public ImageView selectedMark;
           public LinearLayout downloadLayout;
           public ImageView backgroundImage;
           public ImageView thumbImage;
           public LinearLayout badgeLayout;
           public ImageButton badgeButton;
           public FrameLayout frame;
           public CustomTextView titleText;

            public ThemeViewHolder(View itemView) {
                super(itemView);

            }
        }

        @Override
        public int getItemCount() {
            return themes.size();
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int pos) {

            ThemeViewHolder holder = (ThemeViewHolder)viewHolder;

            if(getItemViewType(pos) == TYPE_ITEM){ bindThumb(pos,holder); }

            else if(getItemViewType(pos) == TYPE_EMPTY){
                bindEmpty(holder);
            }

        }

        /**
         * Replaces the list with a copy and redraws every card; used for category filters and
         * after a download.
         */
        public void setThemes(ArrayList<Option> themes) {
            this.themes = new ArrayList<Option>();

            this.themes.addAll(themes);
            notifyDataSetChanged();
        }

        /**
         * A tap while a theme title is recorded only clears the selection and refreshes the host,
         * so picking another theme takes a second tap. Otherwise a tap on the thumbnail or title
         * selects a stored theme or downloads a missing one, and a tap on the button frame does
         * nothing more.
         */
        @Override
        public void onClick(View view) {
            ThemeViewHolder holder = (ThemeViewHolder) view.getTag();
            int id = view.getId();
            if (AppState.selectedThemeTitle != null) {
                AppState.selectedThemeTitle = null;
                holder.selectedMark.setVisibility(View.GONE);

                AppState.selectedThemePath = null;
                AppState.selectedThemeIndex = -1;
                ((VideoMakerActivity) context).refreshPager();

                return;
            }
            if (id == R.id.imageThumb || id == R.id.textTitle) {
                holder.selectedMark.setVisibility(View.VISIBLE);
                if (!themes.get(holder.getLayoutPosition()).needsDownload) {
                    AppState.selectedThemeTitle = holder.titleText.getText().toString();
                    // The full image sits next to the thumbnail, so dropping "_thumb" from
                    // ".../p_thumb_beach_1.png" gives ".../p_beach_1.png".
                    selectTheme(themes.get(holder.getLayoutPosition()).thumbnailUri.replace("_thumb", ""));
                }else {
                    if(themes.get(holder.getLayoutPosition()).needsDownload){
                        // A server title such as "Beach_1" becomes "beach_1", the name the
                        // download task puts between prefix and ".png".
                        downloadTheme(themes.get(holder.getLayoutPosition()).title.replace(" Theme", "").toLowerCase(),holder.getLayoutPosition(),themes);
                    }
                }
            }
        }

    }

    /**
     * Downloads one file per run, chosen by the outer downloadIndex: 0 fetches the thumbnail and 1
     * the full image. A successful first run starts a second task for the full image, and the
     * second run updates the theme entry. The raw AsyncTask overrides at the end forward to the
     * typed downloadFile, onProgressUpdate and onPostExecute.
     */
    class ThemeDownloadTask extends AsyncTask {
        String themeName;
        int position;
        /**
         * Its own list, holding the same Option objects as the list passed in, so setting
         * needsDownload here changes those entries too.
         */
        ArrayList<Option> themes = new ArrayList<Option>();
        ProgressDialog progressDialog = null;

        public ThemeDownloadTask(String themeName, int position, ArrayList<Option> themes) {
            this.themeName = themeName.toLowerCase();
            this.position = position;
            this.themes.addAll(themes);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context, R.style.ProgressDialogStyle);
            progressDialog.setMessage("Downloading Themes..");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Not cancelable, so the user waits until the run ends; each of the two runs shows its
            // own dialog.
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

        protected Boolean downloadFile(Void... params) {
            String url = "";
            String fileName = "";
            switch (downloadIndex) {
                case 0:
                    // With orientation "p" and name "beach_1", index 0 fetches and stores
                    // "p_thumb_beach_1.png" and index 1 "p_beach_1.png", both under the Themes
                    // folder.
                    url = Constants.DOMAIN_URL + "VideoMaker/Themes/" + orientation + "_thumb_" + this.themeName + ".png";
                    fileName = storageDir + "/Themes/" + orientation + "_thumb_" + this.themeName + ".png";
                    break;

                case 1:
                    url = Constants.DOMAIN_URL + "VideoMaker/Themes/" + orientation + "_" + this.themeName + ".png";
                    fileName = storageDir + "/Themes/" + orientation + "_" + this.themeName + ".png";
                    break;

            }

            InputStream input = null;
            OutputStream output = null;
            try {
                // A name that resolves outside the Themes folder, for example through "..", is
                // refused before any connection is made.
                if (!isInThemesDir(fileName)) {
                    return false;
                }

                URL downloadUrl = new URL(url);

                // This connection only supplies the content length; the bytes come from a second
                // stream opened by openStream.
                URLConnection connection = downloadUrl.openConnection();
                connection.connect();

                int fileLength = connection.getContentLength();

                input = new BufferedInputStream(downloadUrl.openStream());
                output = new FileOutputStream(fileName);

                byte data[] = new byte[1024];
                long total = 0;
                int count;

                while ((count = input.read(data)) != -1) {
                    total += count;

                    // Percent done from bytes read: 51200 of 204800 bytes gives 25.
                    publishProgress(new Integer[]{(int) (total * 100 / fileLength)});

                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();

                return true;

            } catch (Exception e) {
                // A failed download leaves no partial file, which would be listed as a stored theme.
                try {
                    if (input != null)
                        input.close();
                    if (output != null) {
                        output.close();
                        new File(fileName).delete();
                    }
                } catch (IOException e1) {
                }
                return false;
            }
        }

        /**
         * Compares canonical paths, which resolve ".." and links, and requires the separator after
         * the folder so a sibling such as "Themes2" does not pass.
         */
        private boolean isInThemesDir(String fileName) throws IOException {
            String base = new File(storageDir + "/Themes").getCanonicalPath();
            String target = new File(fileName).getCanonicalPath();
            return target.startsWith(base + File.separator);
        }

        protected void onProgressUpdate(Integer... params) {
            if (progressDialog != null) {
                progressDialog.setProgress(params[0]);
            }
        }

        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Each run closes its own dialog before the next run opens one.
            if (result) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // After the thumbnail, the same name and position start the full image download.
                if (downloadIndex < 1) {
                    downloadIndex += 1;
                    new ThemeDownloadTask(themeName, position, themes).execute(new Void[0]);
                } else {

                    // Reset download index
                    downloadIndex = 0;

                    Uri uri = Uri.parse("file://" + storageDir + "/Themes/" + orientation + "_thumb_" + themeName + ".png");
                    String uristring = uri.toString();
                    // remove download icon
                    themes.get(position).needsDownload = false;
                    themes.get(position).thumbnailUri = uristring;

                    // position indexes this task's list, which may be a category subset, so
                    // entries of the full list are matched by title instead.
                    for (int i = 0, len = ThemePanel.themes.size();i < len;i++) {
                        if (themes.get(position).title.equals(ThemePanel.themes.get(i).title)) {
                            ThemePanel.themes.get(i).needsDownload = false;
                            ThemePanel.themes.get(i).thumbnailUri = uristring;
                        }
                    }

                    if (themeAdapter != null) {
                        themeAdapter.setThemes(themes);
                    }
                }
            } else {
                // On failure the chain stops; downloadIndex is left as it was, and downloadTheme
                // resets it before the next download.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(context, "File Download Error", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return downloadFile((Void[]) objects);
        }

        @Override
        protected void onPostExecute(Object object) {
            this.onPostExecute((Boolean) object);
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            this.onProgressUpdate((Integer[]) values);
        }
    }

    int downloadIndex = 0;

    /**
     * Starts a two-file download for one theme when a network is available, making the Themes
     * folder first so the files can be written.
     */
    public void downloadTheme(String themeName, int position, ArrayList<Option> themes) {
        if (AppState.isNetworkAvailable(context)) {
            this.downloadIndex = 0;

            if (storageDir == null) {
                storageDir = Environment.getExternalStorageDirectory().getPath() + "/" + context.getResources().getString(R.string.app_name);
            }

            File dir = new File(storageDir + "/Themes");
            if (!dir.exists()) {
                dir.mkdirs();
            }

            new ThemeDownloadTask(themeName, position, themes).execute(new Void[0]);

        } else {
            Toast.makeText(context, "Contect Internet for more Themes", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the category row only when the image file exists; otherwise the row stays empty. The
     * image is decoded, reduced to a 100 x 100 thumbnail and passed to a new BitmapFilter. The
     * items are added on the UI thread, one per category name, each tagged with its index into
     * themeNames for clickListener.
     */
    public void showThumbnails() {

        String file = Environment.getExternalStorageDirectory().getPath() + "/" + context.getResources().getString(R.string.app_name) + "/QyzxcTmp/0.jpg";
        if (new File(file).exists()) {
            Bitmap thumb = BitmapFactory.decodeFile(file);
            new BitmapFilter(context, ThumbnailUtils.extractThumbnail(thumb, 100, 100));


                ((VideoMakerActivity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < themeNames.size(); i++) {
                            final LinearLayout itemView = new LinearLayout(context);

                            LinearLayout.LayoutParams themeParams = new LinearLayout.LayoutParams(  LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            itemView.setLayoutParams(themeParams);
                            itemView.setGravity(Gravity.CENTER);
                            itemView.setPadding(AppState.dpToPx(5), 0, 0, 0);

                            View view = ((VideoMakerActivity)context).getLayoutInflater().inflate(R.layout.adapter_theme_item, null);

                            LinearLayout contentLayout = (LinearLayout) view.findViewById(R.id.layoutThemeItem);
                            CustomTextView titleText = (CustomTextView) view.findViewById(R.id.textThemeName);

                            titleText.setText(""+themeNames.get(i));

                            ImageView thumbImage = (ImageView)view.findViewById(R.id.imageThemeIcon);

                            thumbImage.setImageResource( getThemeIcon(""+themeNames.get(i)) );



                            contentLayout.setTag(i);
                            contentLayout.setOnClickListener(clickListener);

                            itemView.addView(view);
                            container.addView(itemView);
                        }
                    }
                });
        }
    }

    /**
     * Stores the full image URI as the selected path, marks the host activity's result as OK and
     * asks it to refresh its pager.
     */
    public void selectTheme(String theme) {
        AppState.selectedThemePath = theme;
        ((VideoMakerActivity)context).setResult(Activity.RESULT_OK);
        ((VideoMakerActivity)context).refreshPager();
    }

    /**
     * Asks the server for its theme list, read as {"result":[{"thumb":[...]}]}, on a fresh Volley
     * queue.
     */
    public void fetchRemoteThemes() {


        String url = Constants.DOMAIN_URL + "VideoMaker/VideoList.php";

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    JSONObject json = jsonObject.getJSONArray("result").getJSONObject(0);

                    JSONArray jsonArray = json.getJSONArray("thumb");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // The first 8 characters are the prefix: one orientation letter plus
                        // "_thumb_".
                        String name = jsonArray.get(i).toString().substring(0, 8);
                        // Only server entries for the current ratio ("<orientation>_thumb_") are taken.
                        if (name.equals(orientation + "_thumb_")) {
                            name = jsonArray.get(i).toString().replace(".png", "");

                            // The lower-cased name is compared with loadedNames, so an entry
                            // already listed is skipped.
                            if (!loadedNames.contains(name.toLowerCase())) {
                                loadedNames.add(name.toLowerCase());

                                Option option = new Option();
                                String title = name.replace(orientation + "_thumb_", "");
                                String themeName = title.substring(0,title.indexOf("_"));

                                if(!themeNames.contains(themeName)){
                                    themeNames.add(themeName);
                                }

                                option.title = title.substring(0, 1).toUpperCase() + title.substring(1);
                                // Points at the server thumbnail until the download replaces it
                                // with the local file URI.
                                option.thumbnailUri = Constants.DOMAIN_URL + "VideoMaker/Themes/" + name + ".png";
                                // needsDownload true marks the theme as not downloaded, so its card
                                // shows the download badge and a tap downloads it.
                                option.needsDownload = true;

                                themes.add(option);
                                themeCount++;
                            }
                        }
                    }

                    // The category row and adapter are built only after the remote entries are
                    // merged, so both include them.
                    showThumbnails();

                    themeAdapter = new ThemeAdapter(context, themes, imageLoader);
                    recyclerView.setAdapter(themeAdapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("e==>"," --error-- ");
                // Without the server list, the stored themes are shown, as when offline.
                themeAdapter = new ThemeAdapter(context, ThemePanel.themes, imageLoader);
                recyclerView.setAdapter(themeAdapter);
                showThumbnails();
            }
        });

        // 500000 ms timeout, one retry, backoff multiplier 1.
        request.setRetryPolicy(new DefaultRetryPolicy(500000, 1, 1f));

        Volley.newRequestQueue(context.getApplicationContext()).add(request);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is the category's index in themeNames, set in showThumbnails.
            int tag = Integer.parseInt(String.valueOf(view.getTag()));

            // Filters from the full list each time, so tapping another category does not narrow
            // the previous result.
            ArrayList<Option> filterdList = new ArrayList<Option>();

            for (int i = 0,len = themes.size(); i < len ;i++ ) {

                String title = themeNames.get(tag).toString();
                // Keeps themes whose lowercased title starts with the category name and an
                // underscore; "beach" keeps "Beach_1.png", and "fire" does not keep "Firefly_1.png".
                if ( themes.get(i).title.toLowerCase().startsWith( title + "_" ) ) {
                    filterdList.add(themes
                            .get(i));
                }

            }
            if (themeAdapter != null) {
                themeAdapter.setThemes(filterdList);
            }

        }
    };
}
