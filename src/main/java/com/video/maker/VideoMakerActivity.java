package com.video.maker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zallalix.moviemaker.R;
import com.zallalix.moviemaker.tovideo.activity.AudioSelectActivity;
import com.zallalix.moviemaker.tovideo.activity.VideoViewActivity;
import com.zallalix.moviemaker.tovideo.utils.PreferenceManager;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.Codec;
import org.jcodec.common.MuxerTrack;
import org.jcodec.common.VideoCodecMeta;
import org.jcodec.common.VideoEncoder;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Size;
import org.jcodec.containers.mp3.MPEGAudioDemuxer;
import org.jcodec.containers.mp4.muxer.MP4Muxer;
import org.jcodec.scale.ColorUtil;
import org.jcodec.scale.Transform;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import unnamed.AppState;
import unnamed.SeekBarPanel;
import unnamed.SlideDurationPicker;
import unnamed.ThemePanel;

/**
 * Shows the frames SelectImageActivity wrote to <app folder>/QyzxcTmp (0.jpg, 1.jpg, ...) in a
 * pager with the chosen theme over them, hosts the theme, music and slide-time panels, and saves
 * the frames as an H.264 .mp4 (jcodec) in the app folder, with the chosen MP3 from its offset.
 */
public class VideoMakerActivity extends AppCompatActivity {
    /**
     * Request code for AudioSelectActivity; onActivityResult only handles results that carry it.
     */
    static final int REQUEST_AUDIO = 1;

    /**
     * The "instaidx" source type; 2 (Instagram) makes ThemePanel use square themes.
     */
    public static int instaMode = 0;

    File appFolder;
    ArrayList<File> frames = new ArrayList<File>();

    ViewPager pager;
    SlidePagerAdapter pagerAdapter;
    Bitmap themeBitmap;

    SeekBarPanel seekBarPanel;
    SlideDurationPicker durationPicker;

    String audioPath = null;
    int audioOffset = 0;

    /**
     * Seconds each frame is shown; the video lasts slideTime x the number of frames.
     */
    float slideTime = 2F;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_maker);

        // Static, so it keeps the value from the last start of this screen; 0 when the extra is
        // absent.
        instaMode = getIntent().getIntExtra("instaidx", 0);

        appFolder = new File(Environment.getExternalStorageDirectory(), getResources().getString(R.string.app_name));
        File tmpFolder = new File(appFolder, "QyzxcTmp");
        // Counting starts at 0.jpg and stops at the first missing number. With 0, 1 and 3 present,
        // only 0 and 1 are taken, and with no 0.jpg the list is empty.
        for (int i = 0; new File(tmpFolder, i + ".jpg").exists(); i++) {
            frames.add(new File(tmpFolder, i + ".jpg"));
        }

        pager = (ViewPager) findViewById(R.id.pagerSlides);
        pagerAdapter = new SlidePagerAdapter();
        pager.setAdapter(pagerAdapter);
        // Must follow setAdapter, since refreshPager calls notifyDataSetChanged on pagerAdapter.
        refreshPager();

        LinearLayout panels = (LinearLayout) findViewById(R.id.layoutPanels);
        panels.addView(new ThemePanel(this).createView());

        seekBarPanel = new SeekBarPanel(this);
        panels.addView(seekBarPanel.createView());

        durationPicker = new SlideDurationPicker(this);
        panels.addView(durationPicker.createView());
        durationPicker.selectMode(0);
        // The total is per slide x frames, e.g. 2 s x 5 frames = 10 s.
        durationPicker.applyDuration(slideTime, slideTime * frames.size());

        findViewById(R.id.btnSaveVideo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new task on each tap, because an AsyncTask instance can be executed only once.
                new SaveVideoTask().execute();
            }
        });
    }

    /**
     * which: 0 opens the online music page, anything else the device music (AudioSelectActivity).
     */
    public void pickAudio(int which) {
        Intent intent = new Intent(this, AudioSelectActivity.class);
        intent.putExtra("mindex", which);
        startActivityForResult(intent, REQUEST_AUDIO);
    }

    public void clearAudio() {
        audioPath = null;
        audioOffset = 0;
    }

    public void setAudioOffset(int ms) {
        audioOffset = ms;
    }

    /**
     * mode 0: slideSec per slide; mode 1: a fixed total (totalSec) spread over the slides, which
     * SlideDurationPicker has already turned into slideSec. Only slideSec is needed to encode.
     */
    public void setTimings(float slideSec, float totalSec, int mode) {
        // totalSec and mode are not kept; encoding uses only slideTime.
        slideTime = slideSec;
    }

    /**
     * Reloads the theme chosen in ThemePanel (AppState.selectedThemePath, a file:// URI, or null)
     * and redraws the pages.
     */
    public void refreshPager() {
        if (AppState.selectedThemePath != null) {
            themeBitmap = BitmapFactory.decodeFile(Uri.parse(AppState.selectedThemePath).getPath());
        } else {
            themeBitmap = null;
        }
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_AUDIO && resultCode == Activity.RESULT_OK && data != null) {
            String path = data.getStringExtra("audiopath");
            // jcodec can copy MPEG audio frames into the MP4, but has no muxing path for the
            // other formats, so only MP3 music is taken.
            if (!path.toLowerCase(Locale.US).endsWith(".mp3")) {
                Toast.makeText(this, "Only MP3 music can be added.", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                // The length is read before anything is stored, so an unreadable file leaves the
                // earlier music choice as it was.
                int length = (int) readMusicLength(path);
                audioPath = path;
                audioOffset = 0;
                seekBarPanel.showInfo(path, data.getStringExtra("audioname"), 0, length);
            } catch (IOException e) {
                Toast.makeText(this, "Music file can not be read.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Length of an MP3 in milliseconds: the end of its last frame.
     */
    static long readMusicLength(String path) throws IOException {
        MPEGAudioDemuxer demuxer = new MPEGAudioDemuxer(NIOUtils.readableChannel(new File(path)));
        long end = 0;
        Packet packet;
        while ((packet = demuxer.nextFrame()) != null) {
            // Recomputed for each frame, so the last frame's end wins. For example, pts + duration
            // = 441000 at timescale 44100 and scale 1 gives 10000 ms. A file with no frames gives
            // 0.
            end = (packet.getPts() + packet.getDuration()) * 1000 / packet.getTimescale() / frameScale(demuxer);
        }
        demuxer.close();
        return end;
    }

    /**
     * jcodec's MPEGAudioDemuxer times every frame as 1152 samples, but an MPEG-2/2.5 Layer III
     * frame (sample rate under 32 kHz) holds 576, so its times are divided by 2.
     */
    static int frameScale(MPEGAudioDemuxer demuxer) {
        // 32 kHz is the lowest MPEG-1 rate, so anything below it is MPEG-2 or 2.5.
        return demuxer.getMeta().getAudioCodecMeta().getSampleRate() < 32000 ? 2 : 1;
    }

    class SlidePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return frames.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page view is also its key object, as instantiateItem returns it.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            FrameLayout page = new FrameLayout(VideoMakerActivity.this);
            // ImageView fits the frame with its aspect kept by default, so this colour fills the
            // uncovered sides.
            page.setBackgroundColor(PreferenceManager.getColor());

            ImageView frameImage = new ImageView(VideoMakerActivity.this);
            frameImage.setImageBitmap(BitmapFactory.decodeFile(frames.get(position).getPath()));
            page.addView(frameImage, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

            if (themeBitmap != null) {
                ImageView themeImage = new ImageView(VideoMakerActivity.this);
                themeImage.setImageBitmap(themeBitmap);
                // Added after the frame image so the theme is drawn over it.
                page.addView(themeImage, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            }

            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Every page is rebuilt on notifyDataSetChanged, so a new theme shows at once.
            return POSITION_NONE;
        }
    }

    /**
     * Encodes each frame, with the theme drawn over it, as one H.264 picture shown for the slide
     * time, adds the MP3 frames from the offset up to the video's length as the audio track, then
     * registers the file in the media store and opens it in VideoViewActivity.
     */
    class SaveVideoTask extends AsyncTask<Void, Integer, File> {
        ProgressDialog progressDialog;
        String themePath;
        String music;
        int musicOffset;
        int slideMs;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The choices as they stand when Save is tapped.
            themePath = AppState.selectedThemePath;
            music = audioPath;
            musicOffset = audioOffset;
            // For example, 2.5 s gives 2500 ms, and frame 3 then starts at 7500 ms.
            slideMs = Math.round(slideTime * 1000);

            progressDialog = new ProgressDialog(VideoMakerActivity.this);
            progressDialog.setMessage(getResources().getString(R.string.video_saving));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMax(frames.size());
            // The dialog cannot be dismissed while encoding runs; onPostExecute closes it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected File doInBackground(Void... unused) {
            // Named to the second, so two saves within the same second would use the same name.
            File out = new File(appFolder, "Video_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".mp4");
            try {
                SeekableByteChannel channel = NIOUtils.writableChannel(out);
                MP4Muxer muxer = MP4Muxer.createMP4MuxerToChannel(channel);

                // The size of the first frame, made even for YUV 4:2:0.
                Bitmap first = BitmapFactory.decodeFile(frames.get(0).getPath());
                // Clearing bit 0 rounds down to even, e.g. 1081 gives 1080.
                int width = first.getWidth() & ~1;
                int height = first.getHeight() & ~1;
                first.recycle();

                H264Encoder encoder = H264Encoder.createH264Encoder();
                ColorSpace yuvSpace = encoder.getSupportedColorSpaces()[0];
                Transform transform = ColorUtil.getTransform(ColorSpace.RGB, yuvSpace);
                Picture rgb = Picture.create(width, height, ColorSpace.RGB);
                Picture yuv = Picture.create(width, height, yuvSpace);
                // One buffer is sized for a picture and reused for every frame.
                ByteBuffer buffer = ByteBuffer.allocate(encoder.estimateBufferSize(yuv));
                MuxerTrack videoTrack = muxer.addVideoTrack(Codec.H264,
                        VideoCodecMeta.createSimpleVideoCodecMeta(new Size(width, height), yuvSpace));

                Bitmap canvasBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(canvasBitmap);
                Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
                // Every frame and the theme are stretched to this full rect, the first frame's
                // size, without keeping their aspect.
                Rect rect = new Rect(0, 0, width, height);
                // One ARGB int per pixel, e.g. 1280 x 720 gives 921600.
                int[] pixels = new int[width * height];
                Bitmap theme = null;
                if (themePath != null) {
                    theme = BitmapFactory.decodeFile(Uri.parse(themePath).getPath());
                }

                for (int i = 0; i < frames.size(); i++) {
                    Bitmap frame = BitmapFactory.decodeFile(frames.get(i).getPath());
                    // JPEG frames are opaque and cover the whole rect, so nothing from the
                    // previous frame shows through.
                    canvas.drawBitmap(frame, null, rect, paint);
                    // Recycled at once so only one decoded frame is held at a time.
                    frame.recycle();
                    if (theme != null) {
                        canvas.drawBitmap(theme, null, rect, paint);
                    }
                    canvasBitmap.getPixels(pixels, 0, width, 0, 0, width, height);

                    // jcodec's RGB picture holds 3 signed bytes per pixel (value - 128).
                    byte[] data = rgb.getPlaneData(0);
                    for (int p = 0; p < pixels.length; p++) {
                        // For example, a channel value of 255 is stored as 127 and 0 as -128.
                        data[3 * p] = (byte) (((pixels[p] >> 16) & 0xff) - 128);
                        data[3 * p + 1] = (byte) (((pixels[p] >> 8) & 0xff) - 128);
                        data[3 * p + 2] = (byte) ((pixels[p] & 0xff) - 128);
                    }
                    transform.transform(rgb, yuv);

                    buffer.clear();
                    // The encoded data sits in buffer, which the next frame clears and rewrites,
                    // so it is cloned before the muxer keeps it.
                    VideoEncoder.EncodedFrame encoded = encoder.encodeFrame(yuv, buffer);
                    // Timescale 1000: the picture starts at i * slideMs and lasts slideMs.
                    videoTrack.addFrame(Packet.createPacket(NIOUtils.clone(encoded.getData()), (long) i * slideMs, 1000,
                            slideMs, i, encoded.isKeyFrame() ? Packet.FrameType.KEY : Packet.FrameType.INTER, null));
                    // Counts finished frames, up to the dialog's max of frames.size().
                    publishProgress(i + 1);
                }
                canvasBitmap.recycle();

                if (music != null) {
                    // For example, 2000 ms x 5 frames = 10000 ms.
                    long videoMs = (long) slideMs * frames.size();
                    MPEGAudioDemuxer demuxer = new MPEGAudioDemuxer(NIOUtils.readableChannel(new File(music)));
                    MuxerTrack audioTrack = muxer.addAudioTrack(Codec.MP3, demuxer.getMeta().getAudioCodecMeta());
                    long start = -1;
                    Packet packet;
                    while ((packet = demuxer.nextFrame()) != null) {
                        // Halved for low-rate MP3 so pts and duration match the real frame length,
                        // as in readMusicLength.
                        packet.setPts(packet.getPts() / frameScale(demuxer));
                        packet.setDuration(packet.getDuration() / frameScale(demuxer));
                        long ms = packet.getPts() * 1000 / packet.getTimescale();
                        // Frames before the chosen offset are skipped.
                        if (ms < musicOffset) {
                            continue;
                        }
                        // Ends at the first frame starting at or past offset + video length, so
                        // the audio never starts a frame after the video ends.
                        if (ms >= musicOffset + videoMs) {
                            break;
                        }
                        // The first frame taken starts the audio track at 0.
                        if (start < 0) {
                            start = packet.getPts();
                        }
                        // For example, with offset 5000 ms and the first kept frame at 5016 ms,
                        // that frame gets pts 0 and the rest follow at the same spacing.
                        packet.setPts(packet.getPts() - start);
                        audioTrack.addFrame(packet);
                    }
                    demuxer.close();
                }

                // finish writes the MP4 index, so it has to run before the channel is closed.
                muxer.finish();
                channel.close();
                return out;
            } catch (IOException e) {
                e.printStackTrace();
                // A partly written file is removed on failure.
                out.delete();
                return null;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            progressDialog.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(File out) {
            super.onPostExecute(out);
            progressDialog.dismiss();
            if (out == null) {
                Toast.makeText(VideoMakerActivity.this, "Video could not be saved.", Toast.LENGTH_SHORT).show();
                return;
            }

            // VideoListFragment lists MediaStore videos whose DATA contains the app folder.
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.DATA, out.getAbsolutePath());
            values.put(MediaStore.Video.Media.DISPLAY_NAME, out.getName());
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            // In milliseconds, as DATE_TAKEN expects.
            values.put(MediaStore.Video.Media.DATE_TAKEN, out.lastModified());
            values.put(MediaStore.Video.Media.SIZE, out.length());
            getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

            Intent intent = new Intent(VideoMakerActivity.this, VideoViewActivity.class);
            intent.putExtra("videourl", out.getAbsolutePath());
            intent.putExtra("fromactivity", "vmaker");
            startActivity(intent);
            // Closing here means Back from the player does not return to this editor.
            finish();
        }
    }
}
