/*
 * Downloads each Dropbox path in AppState.selectedPaths on a background thread into a temp folder
 * on external storage, and records a DownloadEntry per file in AppState.dropboxImages. The
 * progress dialog is shown from the constructor, so the task must be created on the UI thread.
 * onPostExecute dismisses the dialog and then calls the activity's confirmSelection.
 * AppState.selectedPaths and AppState.selectedPhotos are read at the same index, so they must stay
 * parallel and equal in length while the task runs.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.dropbox.client2.DropboxAPI;
import com.zallalix.moviemaker.tovideo.dropbox.DropBoxMainActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DropboxDownloadTask extends AsyncTask<Void, Long, Void>
{
  private final ProgressDialog progressDialog;
  private DropboxAPI<?> api;
  private Long totalBytes;
  Context context;

  public DropboxDownloadTask(Context context, DropboxAPI<?> api)
  {
    this.context = context;
    this.api = api;
    this.progressDialog = new ProgressDialog(context, R.style.AppDialog);
    this.progressDialog.setMessage("Downloading");
    this.progressDialog.setCancelable(false);
    // If the dialog cannot be shown, the error is ignored and the downloads still go ahead.
    try
    {
      this.progressDialog.show();
      return;
    }
    catch (Exception e)
    {
    }
  }

  @Override
  protected Void doInBackground(Void... params)
  {
    for (int i = 0; i < AppState.selectedPaths.size(); i++)
    {
      BufferedOutputStream outputStream = null;
      BufferedInputStream inputStream = null;
      try
      {
        File storageDir = Environment.getExternalStorageDirectory();
        // The last path segment becomes the local file name; for example, /Photos/a.jpg is saved
        // as temp/a.jpg. Two selected files with the same name therefore map to one local file.
        String[] pathParts = AppState.selectedPaths.get(i).split("/");
        File tempDir = new File(Environment.getExternalStorageDirectory() + "/temp");
        // The temp folder is created only when it is missing, along with a .nomedia marker so
        // media scanners skip its files.
        if (!tempDir.exists())
        {
          tempDir.mkdirs();
          new File(tempDir.getAbsolutePath() + "/.nomedia").createNewFile();
        }
        File targetFile = new File(storageDir.getAbsolutePath() + "/temp/" + pathParts[(-1 + pathParts.length)]);
        DownloadEntry downloadEntry = new DownloadEntry();
        downloadEntry.filePath = targetFile.getAbsolutePath();
        downloadEntry.title = "";
        downloadEntry.order = AppState.selectedPhotos.get(i).order;
        // Recorded before the download starts; a failed copy takes it out again.
        AppState.dropboxImages.add(downloadEntry);
        // files already present in the temp folder are not downloaded again
        if (!targetFile.exists())
        {
          targetFile.createNewFile();
          inputStream = new BufferedInputStream(this.api.getFileStream(AppState.selectedPaths.get(i), null));
          try
          {
            // If the output stream cannot be opened, the error is printed. The empty file created
            // above then stays in place and its entry stays in dropboxImages.
            outputStream = new BufferedOutputStream(new FileOutputStream(targetFile));
          }
          catch (Exception e)
          {
            System.out.println("Something went wrong: " + e);
          }
          if (outputStream != null)
          {
            byte[] buffer = new byte[4096];
            try
            {
              // Copies in 4096-byte chunks until read returns -1 at end of stream; a zero-length
              // read also ends the loop.
              while (true)
              {
                int read = inputStream.read(buffer);
                if (read <= 0)
                  break;
                outputStream.write(buffer, 0, read);
              }
            }
            catch (Exception e)
            {
              // a partly copied file is removed, so it is downloaded again on the next pick
              targetFile.delete();
              AppState.dropboxImages.remove(downloadEntry);
            }
          }
        }
      }
      catch (Exception e)
      {
        // Any other failure for this file, such as opening the remote stream, is printed, and the
        // loop moves on to the next path.
        System.out.println("Something went wrong: " + e);
      }
      finally
      {
        // Streams are closed here on every outcome, and closing the buffered output stream also
        // flushes its last bytes to the file.
        if (outputStream != null)
        {
          try
          {
            outputStream.close();
          }
          catch (IOException e)
          {
            e.printStackTrace();
          }
        }
        if (inputStream != null)
        {
          try
          {
            inputStream.close();
          }
          catch (IOException e)
          {
            e.printStackTrace();
          }
        }
      }
    }
    return null;
  }

  @Override
  protected void onPostExecute(Void result)
  {
    try
    {
      // Errors from dismissing the dialog are ignored so that confirmSelection still runs; the
      // Context must be a DropBoxMainActivity.
      this.progressDialog.dismiss();
    }
    catch (Exception e)
    {
    }
    ((DropBoxMainActivity) this.context).confirmSelection();
  }

  @Override
  protected void onProgressUpdate(Long... values)
  {
    // Turns the bytes done into a rounded percentage by adding 0.5 before truncating; for example,
    // 1234 of 10000 bytes gives 12.84, which shows as 12.
    this.progressDialog.setProgress((int)(0.5D + 100.0D * values[0].longValue() / this.totalBytes.longValue()));
  }
}
