/*
 * Edits a list of selected photos one at a time: each photo can be dragged, pinch-zoomed and
 * rotated, drawn on in a drawing layer, given text stickers, and color-adjusted through a
 * brightness, contrast and saturation color matrix. Stored edits live in AppState.editStates, and
 * editState is the working copy for the photo at currentPosition. Switching photos writes the
 * working copy back and loads the next one. Tool panels open in panelContainer, and onBackPressed
 * closes an open panel before it finishes the activity. With a nonzero "viewsave" extra, done,
 * next and previous first render the canvas to a JPEG, then navigate.
 */
package com.zallalix.moviemaker.images.editpack;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zallalix.moviemaker.tovideo.utils.PreferenceManager;
import com.zallalix.moviemaker.tovideo.view.CustomTextView;
import com.zallalix.moviemaker.tovideo.view.SizedFrameLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;

import unnamed.AdjustmentPanel;
import unnamed.AppState;
import unnamed.BaseActivity;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import unnamed.DrawingView;
import unnamed.EditorSnapshot;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import unnamed.StrokeSegment;
import unnamed.StrokeToolPanel;
import unnamed.TextOverlay;
import unnamed.TextStickerListener;
import unnamed.TextStickerView;
import unnamed.TextStylePanel;

@SuppressLint({ "NewApi" })
public class PhotoEditorActivity extends BaseActivity implements
		OnTouchListener, TextStickerListener {
	
	ImageButton btnText, btnEffect, btnColor,
				btnBack, btnDone, btnNext, btnPrev;
	
	// Holds the photo layers. initViews sizes it to canvasWidth by canvasHeight, and captureBitmap
	// draws it with its children, so the drawing and text layers end up in the saved JPEG.
	SizedFrameLayout canvasLayout;
	
	ImageView imageView;
	private ImageLoader imageLoader;

	LinearLayout mainMenu, panelContainer, layoutTop;
	RelativeLayout menuLayout;
	CustomTextView counterView, titleView;
	DrawingView drawView;
	EditorSnapshot editState;
	FrameLayout textContainer;

	// The canvas size comes from the aspect ratio in initViews and sizes the layers, the decode
	// sample size and the photo fit. currentPosition indexes both AppState.selectedImages and
	// AppState.editStates.
	int canvasWidth, canvasHeight, currentPosition, photoCount;
	
	// Non-null only while the color panel is shown, set in showColorPanel and cleared in
	// hideColorPanel. onBackPressed checks this field, effectPanel and textPanel to decide which
	// panel to close.
	AdjustmentPanel colorPanel = null;
	// Angle of the finger line when the second finger went down; rotation during a move is
	// measured against it.
	private float startAngle = 0;
	StrokeToolPanel effectPanel = null;
	
	// Created on the thread that builds the activity; it runs the delayed save posted by
	// captureBitmap.
	Handler handler = new Handler();

	// Holds the two finger positions from a second finger down and is cleared on down and up; a
	// non-null value is what allows rotation on move.
	private float[] touchPoints = null;
	// Shown on the image view. savedMatrix keeps its value from the start of the current gesture,
	// so each move rebuilds imageMatrix from savedMatrix instead of adding onto the previous move.
	private Matrix imageMatrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	ArrayList<Matrix> matrixHistory = new ArrayList();
	private PointF midPoint = new PointF();
	// 0 is no gesture, 1 is a one-finger drag, 2 is a two-finger zoom and rotate.
	private int touchMode = 0;
	private float currentAngle = 0;
	// Finger distance at the second finger down; the zoom factor on a move is the current distance
	// divided by this.
	private float scaleBase = 1.0F;
	
	View.OnClickListener colorClick = new View.OnClickListener() {
		public void onClick(View v) {
			menuLayout.setVisibility(View.GONE);
			mainMenu.setVisibility(View.GONE);
			showColorPanel();
		}
	};
	
	View.OnClickListener backClick = new View.OnClickListener() {
		public void onClick(View v) {
			onBackPressed();
		}
	};
	
	View.OnClickListener effectClick = new View.OnClickListener() {
		public void onClick(View v) {
			menuLayout.setVisibility(View.GONE);
			mainMenu.setVisibility(View.GONE);
			showEffectPanel();
		}
	};
	
	View.OnClickListener doneClick = new View.OnClickListener() {
		public void onClick(View v) {
			// In the plain case, the working state is written back and onBackPressed runs, which
			// finishes only if no panel is open. Otherwise the canvas is captured, and saveBitmap
			// does the same step after writing, with pendingAction 0 standing for this done step.
			if (openedFromSave == 0) {
				saveEditState(currentPosition);
				onBackPressed();
			} else {
				pendingAction = 0;
				captureBitmap();
			}
		}
	};
	
	View.OnClickListener nextClick = new View.OnClickListener() {
		public void onClick(View v) {
			if (openedFromSave == 0)
				nextPhoto();
			else {
				// pendingAction 2 tells saveBitmap to move to the next photo once the capture is
				// written.
				pendingAction = 2;
				captureBitmap();
			}
		}
	};
	
	View.OnClickListener prevClick = new View.OnClickListener() {
		public void onClick(View v) {
			if (openedFromSave == 0)
				previousPhoto();
			else {
				// pendingAction 1 tells saveBitmap to move to the previous photo once the capture
				// is written.
				pendingAction = 1;
				captureBitmap();
			}
		}
	};
	
	View.OnClickListener textClick = new View.OnClickListener() {
		public void onClick(View v) {
			menuLayout.setVisibility(View.GONE);
			mainMenu.setVisibility(View.GONE);
			showTextPanel();
			// A new placeholder sticker is added each time the text tool opens, after the text
			// panel is shown.
			addDefaultText();
		}
	};
	
	
	// Holds a captured bitmap until the handler runs it. The file index is read from
	// currentPosition when run is called, not when the capture was taken.
	class DelayedSaveTask implements Runnable {
		Bitmap bitmap;

		DelayedSaveTask(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		public void run() {
			// Drops any further queued run of this same task before saving.
			handler.removeCallbacks(this);
			saveBitmap(currentPosition, bitmap);
		}
	}

	

	

	
	// Clearing first keeps the previous photo's strokes from staying on the layer before the
	// working stroke list is drawn; with no drawing layer, nothing happens.
	private void refreshDrawing() {
		if (drawView != null) {
			drawView.clearCanvas();
			drawView.setPathArr(editState.strokes);
		}
	}
	
	// Builds one filter from the three stored values. Because of postConcat, brightness acts on
	// each pixel first, then contrast, then saturation.
	private void applyColorFilter() {
		ColorMatrix brightness, contrast, saturation;
		brightness = brightnessMatrix(editState.brightness);
		// Integer division by 20 means stored values from -19 to 19 give 0, which leaves contrast
		// unchanged, and 40 gives 2, a channel scale of 3.
		contrast = contrastMatrix(editState.contrast / 20);
		saturation = saturationMatrix(editState.saturation);
		ColorMatrix newCM = new ColorMatrix();
		newCM.postConcat(brightness);
		newCM.postConcat(contrast);
		newCM.postConcat(saturation);
		imageView.setColorFilter(new ColorMatrixColorFilter(newCM));
	}
	
	// Rebuilds the text layer from editState.textItems, one sticker per stored item, replacing any
	// stickers shown now.
	private void restoreTexts() {
		if (textContainer != null) {
			textContainer.removeAllViews();
			if (editState.textItems != null) {
				int itmcount = editState.textItems.size();
				TextStickerView ss;
				for (int x = 0; x < itmcount; x++) {
					selectedSticker = null;
					ss = new TextStickerView(this,
							"Some Text Here...");
					ss.init(R.drawable.blank, R.drawable.stickerdelete,
							R.drawable.stickersize, AppState.dpToPx(24));
					ss.setText(editState.textItems.get(x).text);
					ss.setTextColor(editState.textItems.get(x).textColor);
					String fpath = editState.textItems.get(x).fontPath;
					// An empty font path keeps the default font. A font asset that fails to load
					// is skipped, and the sticker keeps its default font.
					if (!fpath.equals("")) {
						try {
							ss.setTypeface(
									Typeface.createFromAsset(getAssets(),
											fpath), fpath);
						} catch (Exception e) {
						}
					}
					// The layout params are copied from the stored item, so moving the sticker
					// later does not change the stored TextOverlay.
					ss.setParamsAndRotation(
							new LayoutParams(editState.textItems.get(x).layoutParams),
							editState.textItems.get(x).rotation);
					textContainer.addView(ss);
					// Cleared again after the add and before hiding the handles, so no restored
					// sticker is left as the selection.
					selectedSticker = null;
					ss.hideHandles();
				}
			}
		}
	}
	
	// Configures the shared image loader once per activity instance. It uses a weak memory cache,
	// memory and disk caching, RGB_565 bitmaps at two bytes per pixel instead of four, and a 400
	// ms fade-in.
	private void initImageLoader() {
		if (imageLoader == null) {
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					getApplicationContext())
					.memoryCache(new WeakMemoryCache())
					.defaultDisplayImageOptions(
							new DisplayImageOptions.Builder()
									.cacheInMemory(true).cacheOnDisk(true)
									.bitmapConfig(Config.RGB_565)
									.displayer(new FadeInBitmapDisplayer(400))
									.build()).build();
			imageLoader = ImageLoader.getInstance();
			imageLoader.init(config);
		}
	}
	
	TextStickerView selectedSticker = null;
	private PointF startPoint = new PointF();
	TextStylePanel textPanel = null;
	
	// Adds a placeholder sticker with the same drawables and 24 dp handle size as restored
	// stickers. It enters the stored state only when commitTexts or saveEditState reads the layer.
	private void addDefaultText() {
		TextStickerView ss = new TextStickerView(this,
				"Some Text Here...");
		ss.init(R.drawable.blank, R.drawable.stickerdelete,
				R.drawable.stickersize, AppState.dpToPx(24));
		textContainer.addView(ss);
	}
	
	// Distance between the first two pointers; fingers at (0,0) and (30,40) give 50. Callers need
	// two pointers down.
	private float distance(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
	
	// Copied from the "viewsave" extra; nonzero makes done, next and previous capture and save the
	// canvas before acting.
	int openedFromSave = 0;
	// Tells saveBitmap what to do after writing: 1 goes to the previous photo, 2 to the next, and
	// any other value saves the state and goes back.
	int pendingAction = 0;
	
	// Doubles the sample size while both half-dimensions divided by it still exceed the request,
	// so the decoded image stays about as large as the request on both sides. For 4000 by 3000
	// against 1080 by 1080, the halves are 2000 and 1500. At 1 both exceed, so it becomes 2, and
	// 1500/2 = 750 no longer exceeds 1080, so 2 is returned. Images no larger than the request get
	// 1.
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			int halfHeight = height / 2;
			int halfWidth = width / 2;
			while ((halfHeight / inSampleSize) > reqHeight
					&& (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}
	
	// Adds a canvas-sized drawing view with its drawing cache on and puts it in state 0, the state
	// hideEffectPanel also returns it to.
	private void addDrawingLayer(int width, int height) {
		drawView = new DrawingView(this, 0, width, height);
		drawView.setDrawingCacheEnabled(true);
		canvasLayout.addView(drawView);
		setDrawState(0);
	}
	
	// Point halfway between the first two fingers, used as the zoom pivot.
	private void midPoint(PointF point, MotionEvent event) {
		point.set((event.getX(0) + event.getX(1)) / 2,
				(event.getY(0) + event.getY(1)) / 2);
	}
	
	// Angle in degrees of the line from the second finger to the first. A first finger at (100,0)
	// and a second at (0,0) give 0; moving the first to (0,100) gives 90, a 90 degree turn.
	private float angle(MotionEvent event) {
		return (float) Math.toDegrees(Math.atan2(event.getY(0) - event.getY(1),
				event.getX(0) - event.getX(1)));
	}
	
	// Added after the drawing layer, so stickers draw above the strokes.
	private void addTextLayer(int width, int height) {
		textContainer = new FrameLayout(this);
		textContainer.setLayoutParams(new LayoutParams(width, height));
		canvasLayout.addView(textContainer);
	}
	
	// Copies the working state into the stored state at position, using new Matrix and list
	// objects so later edits to editState do not reach it; the strokes themselves are shared. Text
	// items are read from the stickers on screen, not from editState.textItems, so uncommitted
	// sticker changes are saved too. Null working strokes or a missing text layer leave the stored
	// values as they were.
	private void saveEditState(int position) {
		// A photo left before it loaded keeps its null matrix, so it is still fitted later.
		if (editState.matrix != null) {
			AppState.editStates.get(position).matrix = new Matrix(
					editState.matrix);
		}
		if (editState.strokes != null) {
			AppState.editStates.get(position).strokes = new ArrayList();
			AppState.editStates.get(position).strokes
					.addAll(editState.strokes);
		}

		AppState.editStates.get(position).brightness = editState.brightness;
		AppState.editStates.get(position).contrast = editState.contrast;
		AppState.editStates.get(position).saturation = editState.saturation;

		if (textContainer != null) {
			int itmcount = textContainer.getChildCount();
			AppState.editStates.get(position).textItems = new ArrayList();
			TextStickerView ss;
			TextOverlay ti;
			for (int x = 0; x < itmcount; x++) {
				ss = (TextStickerView) textContainer.getChildAt(x);
				ti = new TextOverlay();
				ti.layoutParams = ss.getTextParams();
				ti.rotation = ss.getTextRotation();
				ti.textColor = ss.getTextColor();
				ti.text = ss.getTextString();
				ti.fontPath = ss.getTextFontPath();
				AppState.editStates.get(position).textItems
						.add(ti);
			}
		}
	}
	
	private void setDrawState(int state) {
		if (drawView != null) {
			drawView.setViewState(state);
		}
	}
	
	// Stores the chosen values, then calls onBackPressed; with the color panel open, that closes
	// it and applies the filter built from these values.
	public void applyAdjustments(int brightness, int contrast, int saturation) {
		editState.brightness = brightness;
		editState.contrast = contrast;
		editState.saturation = saturation;

		onBackPressed();
	}
	
	// Writes the bitmap as a JPEG at quality 70 named after position, such as 3.jpg, in a fixed
	// subfolder of the app folder on external storage. Whether opening or writing the file fails
	// or not, the same navigation for pendingAction still runs; a failure only prints a stack
	// trace.
	void saveBitmap(int position, Bitmap bitmap) {
		try {
			FileOutputStream outputStream = new FileOutputStream(
					new File(
							new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory().getPath())).append("/").append(
									getResources().getString(R.string.folder)).append("/QyzxcTmp").toString(), 
									(new StringBuilder(String.valueOf(position))).append(".jpg").toString()));
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 70, outputStream);
				outputStream.flush();
				outputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
				if (pendingAction == 1) {
					previousPhoto();
				} else {
					if (pendingAction != 2) {
						saveEditState(currentPosition);
						onBackPressed();
					} else {
						nextPhoto();
					}
				}
				return;
			} finally {
				// Closing again here also covers the failure path; an exception from a second
				// close is ignored.
				try {
					outputStream.close();
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
			try {
				e.printStackTrace();
				if (pendingAction == 1) {
					previousPhoto();
				} else if (pendingAction == 2) {
					nextPhoto();
				} else {
					saveEditState(currentPosition);
					onBackPressed();
				}
			} catch (Exception e2) {
			}
			return;
		}
		// Carry out the navigation that requested the capture
		if (pendingAction == 1) {
			previousPhoto();
		} else if (pendingAction == 2) {
			nextPhoto();
		} else {
			saveEditState(currentPosition);
			onBackPressed();
		}
	}
	
	// Shows the bitmap from the loader. When it is null, the method decodes the photo itself,
	// sampled toward the canvas size. The view matrix then comes from the stored matrix or, for a
	// photo not placed yet, a new fit.
	void showBitmap(Bitmap bitmap, String path) {
		if (bitmap == null) {
			// Local files are decoded by path. Other entries are parsed as URIs and read through
			// the content resolver, with a separate stream for the bounds pass and for the decode
			// pass.
			if (AppState.selectedImages.get(currentPosition).localFile) {
				String path2 = AppState.selectedImages.get(currentPosition).path;
				Options options = new Options();
				// The first pass reads only the dimensions, so the sample size is chosen before
				// any pixels are decoded.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path2, options);
				options.inSampleSize = calculateInSampleSize(options,
						canvasWidth, canvasHeight);
				options.inJustDecodeBounds = false;
				bitmap = BitmapFactory.decodeFile(path2, options);
			} else {
				String path2 = AppState.selectedImages.get(currentPosition).path;

				Options options = new Options();
				options.inJustDecodeBounds = true;
				try {
					BitmapFactory.decodeStream(getContentResolver()
							.openInputStream(Uri.parse(path2)), null, options);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				options.inSampleSize = calculateInSampleSize(options,
						canvasWidth, canvasHeight);
				options.inJustDecodeBounds = false;
				try {
					bitmap = BitmapFactory.decodeStream(getContentResolver()
							.openInputStream(Uri.parse(path2)), null, options);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
		imageView.setImageBitmap(bitmap);
		// Taking the larger scale makes the photo cover the whole canvas, centered and cropped.
		// With a 1080 by 1080 canvas and a 2000 by 1000 photo, s1 is 0.54 and s2 is 1.08, so s is
		// 1.08. That gives 2160 by 1080, shifted by -540 in x and 0 in y.
		if (editState.matrix == null) {
			int iw = imageView.getDrawable().getIntrinsicWidth();
			int ih = imageView.getDrawable().getIntrinsicHeight();
			float s1 = (float) canvasWidth / iw;
			float s2 = (float) canvasHeight / ih;
			float s;
			if (s1 >= s2) {
				s = s1;
			} else {
				s = s2;
			}
			Matrix m = new Matrix();
			m.postScale(s, s);
			m.postTranslate((int) ((canvasWidth / 2) - ((float) iw * s / 2.0F)),
					(int) ((canvasHeight / 2) - ((float) ih * s / 2.0F)));
			// The fit goes into the working state, so saveEditState keeps it and the photo is not
			// refitted on later visits.
			editState.matrix = new Matrix(m);
			imageMatrix = new Matrix(editState.matrix);
			imageView.setImageMatrix(imageMatrix);
		} else {
			imageMatrix = new Matrix(editState.matrix);
			imageView.setImageMatrix(imageMatrix);
		}
	}
	
	// Sets a filter without changing the stored values, so the next applyColorFilter, as when the
	// color panel closes, replaces it with the filter from editState.
	public void applyColorMatrix(ColorMatrix matrix) {
		imageView.setColorFilter(new ColorMatrixColorFilter(matrix));
	}

	// Font, color and params calls act only on the selected sticker and do nothing when none is
	// selected.
	public void applyFont(Typeface typeface, String fontPath) {
		if (selectedSticker != null) {
			selectedSticker.setTypeface(typeface, fontPath);
		}
	}

	@Override
	public void onParamsChanged(LayoutParams params) {
		if (selectedSticker != null) {
			selectedSticker.setLayoutParamsExistView(params);
		}
	}

	@Override
	public void onStickerAttached(TextStickerView v) {
		// Makes the given sticker the one that later font, color, text and delete calls act on.
		selectedSticker = v;
	}
	
	// Loads asynchronously through the image loader. A failed or cancelled load passes null, so
	// showBitmap falls back to decoding the photo itself.
	void loadImage(String path) {
		imageLoader.loadImage(path, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				showBitmap(loadedImage, path);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				showBitmap(null, path);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				showBitmap(null, path);
			}
		});
	}
	
	// Stores a copy of the stroke list, keeping the old strokes when the list is null. It then
	// closes the stroke panel through onBackPressed, which redraws from the stored strokes.
	public void setPathList(ArrayList<StrokeSegment> list) {
		if (list != null) {
			editState.strokes = new ArrayList();
			editState.strokes.addAll(list);
		}

		onBackPressed();
	}
	
	// Replaces the working state with fresh copies of the stored matrix and lists at position, so
	// edits stay off the stored entry until saveEditState. Stored null fields stay as a new
	// EditorSnapshot has them.
	void loadEditState(int position) {
		editState = new EditorSnapshot();
		// A photo not placed yet keeps its null matrix, so showBitmap fits it to the canvas.
		if (AppState.editStates.get(position).matrix != null) {
			editState.matrix = new Matrix(
					AppState.editStates.get(position).matrix);
		}
		editState.brightness = AppState.editStates.get(position).brightness;
		editState.contrast = AppState.editStates.get(position).contrast;
		editState.saturation = AppState.editStates.get(position).saturation;
		if (AppState.editStates.get(position).strokes != null) {
			editState.strokes = new ArrayList();
			editState.strokes
					.addAll(AppState.editStates.get(position).strokes);
		}

		if (AppState.editStates.get(position).textItems != null) {
			editState.textItems = new ArrayList();
			editState.textItems
					.addAll(AppState.editStates.get(position).textItems);
		}
	}
	
	// Color adjustment
		public ColorMatrix brightnessMatrix(int brightness) {
			// Adds brightness to the red, green and blue of each pixel and leaves alpha alone; 30
			// turns 100 into 130, and a negative value darkens.
			float[] mat = new float[] { 1, 0, 0, 0, brightness * 1, 0, 1, 0, 0,
					brightness * 1, 0, 0, 1, 0, brightness * 1, 0, 0, 0, 1, 0 };
			ColorMatrix cm = new ColorMatrix(mat);
			return cm;
		}

		// Scales each color channel by contrast + 1 and offsets it so that 127.5 stays fixed.
		// Contrast 2 gives a scale of 3 and an offset of (-0.5 * 3 + 0.5) * 255 = -255, so 200
		// maps to 345 before clamping to 255.
		public ColorMatrix contrastMatrix(int contrast) {
			float scale = contrast + 1f;
			float temp = -.5f * (contrast + 1f) + 0.5f;
			temp = temp * 255;
			float[] mat = new float[] { scale, 0, 0, 0, temp, 0, scale, 0, 0,
					temp, 0, 0, contrast + 1f, 0, temp, 0, 0, 0, 1, 0 };
			ColorMatrix cm = new ColorMatrix(mat);
			return cm;
		}

		public ColorMatrix saturationMatrix(int saturation) {
			ColorMatrix cm;
			float level;
			// Dividing by 256 maps the stored value onto the platform's saturation level: the
			// default 256 gives 1, the unchanged image, and 0 gives grayscale.
			level = (float) saturation / 256;
			
			//Android color saturation
			cm = new ColorMatrix();
			cm.setSaturation(level);
			return cm;
		}
		
		public void setTextColor(int color) {
			if (selectedSticker != null) {
				selectedSticker.setTextColor(color);
			}
		}
		
	
	// Finds the views, wires the buttons, and sizes the canvas, grid overlay and both layers from
	// the stored aspect ratio; landscape swaps the portrait width and height. If the ratio is none
	// of the three, the canvas size stays 0 and no layer is added.
	void initViews() {
		titleView = (CustomTextView) findViewById(R.id.title_text);
		setTitleText();
		
		btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(backClick);

		btnDone = (ImageButton) findViewById(R.id.btn_save);
		btnDone.setOnClickListener(doneClick);
		btnDone.setImageResource(R.drawable.tick);
		canvasLayout = (SizedFrameLayout) findViewById(R.id.canvas_layout);
		IGridLines gridOverlay = (IGridLines) findViewById(R.id.grid_overlay);
		imageView = (ImageView) findViewById(R.id.image_view);
		imageView.setOnTouchListener(this);

		btnPrev = (ImageButton) findViewById(R.id.btn_prev);
		btnPrev.setOnClickListener(prevClick);
		btnNext = (ImageButton) findViewById(R.id.btn_next);
		btnNext.setOnClickListener(nextClick);
		counterView = (CustomTextView) findViewById(R.id.counter);
		
		if (PreferenceManager.getAspectRatio().equals("square")) {
			canvasWidth = PreferenceManager.getSquareSize();
			canvasHeight = PreferenceManager.getSquareSize();

			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					canvasWidth, canvasHeight, Gravity.CENTER_HORIZONTAL);
			params.topMargin = AppState.dpToPx(16);

			canvasLayout.setLayoutParams(params);
			gridOverlay.setLayoutParams(params);

			// The left and top of the grid bounds are the margins minus 32, and the right and
			// bottom are the width and height plus 32.
			RectF r = new RectF(params.leftMargin - 32, params.topMargin - 32,
					params.width + 32, params.height + 32);
			gridOverlay.setGridBounds(r);

			addDrawingLayer(params.width, params.height);
			addTextLayer(params.width, params.height);
		} else if (PreferenceManager.getAspectRatio().equals("portrait")) {
			canvasWidth = PreferenceManager.getPortraitWidth();
			canvasHeight = PreferenceManager.getPortraitHeight();

			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					canvasWidth, canvasHeight, Gravity.CENTER_HORIZONTAL);
			params.topMargin = AppState.dpToPx(16);

			canvasLayout.setLayoutParams(params);
			gridOverlay.setLayoutParams(params);

			RectF r = new RectF(params.leftMargin - 32, params.topMargin - 32,
					params.width + 32, params.height + 32);
			gridOverlay.setGridBounds(r);

			addDrawingLayer(params.width, params.height);
			addTextLayer(params.width, params.height);
		} else if (PreferenceManager.getAspectRatio().equals("landscape")) {
			canvasWidth = PreferenceManager.getPortraitHeight();
			canvasHeight = PreferenceManager.getPortraitWidth();

			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					canvasWidth, canvasHeight, Gravity.CENTER_HORIZONTAL);
			params.topMargin = AppState.dpToPx(4);
			params.bottomMargin = AppState.dpToPx(4);
			params.leftMargin = AppState.dpToPx(4);

			canvasLayout.setLayoutParams(params);
			gridOverlay.setLayoutParams(params);

			RectF r = new RectF(params.leftMargin - 32, params.topMargin - 32,
					params.width + 32, params.height + 32);
			gridOverlay.setGridBounds(r);

			addDrawingLayer(canvasWidth, canvasHeight);
			addTextLayer(canvasWidth, canvasHeight);
		}
		
		layoutTop = (LinearLayout) findViewById(R.id.top_layout);
		
		menuLayout = (RelativeLayout) findViewById(R.id.menu_layout);
		
		mainMenu = (LinearLayout) findViewById(R.id.main_menu);

		panelContainer = (LinearLayout) findViewById(R.id.panel_container);
		
		btnText = (ImageButton) findViewById(R.id.btn_text);
		btnText.setOnClickListener(textClick);
		btnEffect = (ImageButton) findViewById(R.id.btn_effect);
		btnEffect.setOnClickListener(effectClick);
		btnColor = (ImageButton) findViewById(R.id.btn_color);
		btnColor.setOnClickListener(colorClick);
	}
	
	public void setTitleText(){
		titleView.setText("Edit Photo");
	}
	
	void loadCurrentImage() {
		String path;
		if (AppState.selectedImages.get(currentPosition).localFile) {
			path = "file://" + AppState.selectedImages.get(currentPosition).path;
		} else {
			path = AppState.selectedImages.get(currentPosition).path;
		}
		loadImage(path);
	}
	
	void updateCounter() {
		// Shows a one-based position, so currentPosition 2 with 10 photos reads "3 of 10".
		counterView.setText("" + (currentPosition + 1) + " of " + photoCount);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK
				&& requestCode == 12) {
			if (selectedSticker != null) {
				selectedSticker.setTextAndResize(
						TEditTextActivity.resultText,
						TEditTextActivity.resultWidestLine);
				if (selectedSticker.getTextString().equals("")) {
					onBackPressed();
				}
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		if (effectPanel != null) {
			menuLayout.setVisibility(View.VISIBLE);
			hideEffectPanel();
			mainMenu.setVisibility(View.VISIBLE);
			refreshDrawing();
		} else if (colorPanel != null) {
			menuLayout.setVisibility(View.VISIBLE);
			hideColorPanel();
			mainMenu.setVisibility(View.VISIBLE);
			applyColorFilter();
		} else if (textPanel != null) {
			menuLayout.setVisibility(View.VISIBLE);
			if (selectedSticker != null) {
				// Leaving the text panel discards an empty sticker; any other sticker is kept and
				// deselected.
				if (selectedSticker.getTextString().equals("")) {
					textContainer.removeView(selectedSticker);
					selectedSticker = null;
				} else {
					selectedSticker.hideHandles();
					selectedSticker = null;
				}
			}
			hideTextPanel();
			mainMenu.setVisibility(View.VISIBLE);
		} else {
			Intent i = new Intent();
			i.putExtra("position", currentPosition);
			setResult(RESULT_OK, i);
			finish();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(PreferenceManager.getAspectRatio().equals("landscape")){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.activity_image_editor);

		if (getIntent().getExtras() != null) {
			// Without extras, the position and the save flag keep their default of 0.
			currentPosition = getIntent().getIntExtra("position", 0);
			openedFromSave = getIntent().getIntExtra("viewsave", 0);
		}

		initImageLoader();
		initViews();

		photoCount = AppState.selectedImages.size();

		// On a first launch the edit states are created here, so the photo and its state load below.
		if (AppState.editStates.size() <= 0) {
			initEditStates();
		}
		if (AppState.editStates.size() > 0) {
			loadEditState(currentPosition);
			loadCurrentImage();
			refreshDrawing();
			applyColorFilter();
			restoreTexts();
		}

		updateCounter();

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (AppState.editStates == null
				|| AppState.editStates.size() <= 0) {
			initEditStates();
		}
	}
	
	@Override
	public void onTapListener(View v) {
		if (effectPanel == null && colorPanel == null) {
			TextStickerView clickedView = (TextStickerView) v
					.getParent().getParent();
			if (clickedView != selectedSticker) {
				selectedSticker = clickedView;
				selectedSticker.showHandles(R.drawable.stickersize);
				// The runnable runs at once on this thread; it is not posted.
				new Runnable() {
					public void run() {
						int len = textContainer.getChildCount();
						for (int i = 0; i < len; i++) {
							TextStickerView v = (TextStickerView) textContainer
									.getChildAt(i);
							if (v != selectedSticker) {
								v.hideHandles();
							}
						}
					}
				}.run();
			}
			if (textPanel == null) {
				mainMenu.setVisibility(View.GONE);
				showTextPanel();
			}
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ImageView view = (ImageView) v;
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(imageMatrix);
			startPoint.set(event.getX(), event.getY());
			touchMode = 1;
			touchPoints = null;
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			// Fingers 10 px apart or closer leave the mode unchanged, but the finger positions and
			// start angle are still recorded.
			scaleBase = distance(event);
			if (scaleBase > 10f) {
				savedMatrix.set(imageMatrix);
				midPoint(midPoint, event);
				touchMode = 2;
			}
			touchPoints = new float[4];
			touchPoints[0] = event.getX(0);
			touchPoints[1] = event.getX(1);
			touchPoints[2] = event.getY(0);
			touchPoints[3] = event.getY(1);
			startAngle = angle(event);
			break;

		case MotionEvent.ACTION_POINTER_UP:

		// A second finger lifting falls through to here as well, so either lift ends the gesture.
		case MotionEvent.ACTION_UP:
			touchMode = 0;
			touchPoints = null;
			break;
		case MotionEvent.ACTION_MOVE:
			if (touchMode != 1 && touchMode == 2) {
				// Zoom is the current finger distance over the distance at the second finger down,
				// applied to the saved matrix; 100 px growing to 150 px gives 1.5.
				float scale = distance(event);
				if (scale > 10f) {
					imageMatrix.set(savedMatrix);
					scale = scale / scaleBase;
					imageMatrix.postScale(scale, scale, midPoint.x,
							midPoint.y);
				}

				if (touchPoints != null && event.getPointerCount() == 2) {
					currentAngle = angle(event);
					float angle = currentAngle - startAngle;
					float rotateX = 0, rotateY = 0;

					float values[] = new float[9];

					imageMatrix.getValues(values);

					// values[0] is the x scale and values[2] and values[5] are the translation, so
					// the pivot is the translated origin plus half the view size times the x
					// scale, used for both axes.
					rotateX = values[2]
							+ (values[0]
									* ((float) (view.getWidth() / 2)));
					rotateY = values[5]
							+ (values[0]
									* ((float) (view.getHeight() / 2)));

					// Rotation is the change in finger angle since the second finger went down,
					// added after the zoom; the break skips the drag below.
					imageMatrix.postRotate(angle, rotateX, rotateY);
					break;
				}
			}
			// Lifting a finger ended the gesture, so the finger left on the image moves nothing
			if (touchMode == 0) {
				break;
			}
			// Without a two-finger rotation the image is dragged
			imageMatrix.set(savedMatrix);
			imageMatrix
					.postTranslate(event.getX() - startPoint.x,
							event.getY() - startPoint.y);
			break;
		}
		view.setImageMatrix(imageMatrix);
		editState.matrix = new Matrix(imageMatrix);
		return true;
	}
	
	void captureBitmap() {
		// Renders canvasLayout and its layers into a canvas-sized ARGB_8888 bitmap.
		// DelayedSaveTask saves it 100 ms later, writing the file and then carrying out
		// pendingAction.
		Bitmap bitmap = Bitmap.createBitmap(canvasWidth, canvasHeight,
				Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvasLayout.draw(canvas);
		handler.postDelayed(new DelayedSaveTask(bitmap), 100);
	}
	
	void previousPhoto() {
		// Saves the photo being left, loads the stored state of the one before, and redraws every
		// layer from it. At the first photo, the index goes back to 0 and nothing is saved or
		// reloaded.
		currentPosition--;
		if (currentPosition >= 0) {
			saveEditState(currentPosition + 1);
			loadEditState(currentPosition);
			String path;
			if (AppState.selectedImages.get(currentPosition).localFile) {
				path = "file://" + AppState.selectedImages.get(currentPosition).path;
			} else {
				path = AppState.selectedImages.get(currentPosition).path;
			}
			loadImage(path);
			updateCounter();
			refreshDrawing();
			applyColorFilter();
			restoreTexts();
		} else {
			currentPosition = 0;
		}
	}
	
	void nextPhoto() {
		// Saves the photo being left, loads the stored state of the next one, and redraws every
		// layer from it. At the last photo, the index goes back to photoCount - 1 and nothing is
		// saved or reloaded.
		currentPosition++;
		if (currentPosition < photoCount) {
			saveEditState(currentPosition - 1);
			loadEditState(currentPosition);
			String path;
			if (AppState.selectedImages.get(currentPosition).localFile) {
				path = "file://" + AppState.selectedImages.get(currentPosition).path;
			} else {
				path = AppState.selectedImages.get(currentPosition).path;
			}
			loadImage(path);
			updateCounter();
			refreshDrawing();
			applyColorFilter();
			restoreTexts();
		} else {
			currentPosition = photoCount - 1;
		}
	}
	
	public void commitTexts() {
		// Copies the stickers on screen into the working text items, then closes the text panel
		// through onBackPressed. Without a text layer, the items are left unchanged.
		if (textContainer != null) {
			int itmcount = textContainer.getChildCount();
			editState.textItems = new ArrayList();
			TextStickerView ss;
			TextOverlay ti;
			for (int x = 0; x < itmcount; x++) {
				ss = (TextStickerView) textContainer.getChildAt(x);
				ti = new TextOverlay();
				ti.layoutParams = ss.getTextParams();
				ti.rotation = ss.getTextRotation();
				ti.textColor = ss.getTextColor();
				ti.text = ss.getTextString();
				ti.fontPath = ss.getTextFontPath();
				editState.textItems.add(ti);
			}
		}

		onBackPressed();
	}
	
	void showEffectPanel() {
		// Puts the drawing layer in state 1 while the stroke panel is open and gives the panel the
		// drawing view and position; hideEffectPanel sets state 0 again.
		setDrawState(1);
		effectPanel = new StrokeToolPanel(this, drawView, currentPosition);
		panelContainer.addView(effectPanel.createView());
		panelContainer.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onDeleteRequested() {
		if (selectedSticker != null) {
			textContainer.removeView(selectedSticker);
			selectedSticker = null;
			if (textPanel != null) {
				mainMenu.setVisibility(View.VISIBLE);
				hideTextPanel();
			}
		}
	}
	
	void hideEffectPanel() {
		setDrawState(0);
		panelContainer.removeAllViews();
		effectPanel = null;
	}
	
	
	
	@Override
	public void onSingleTap() {
		Intent i = new Intent(this,
				TEditTextActivity.class);
		String initText = "";
		if (selectedSticker != null) {
			initText = selectedSticker.getTextString();
		}
		i.putExtra("stringtext", initText);
		startActivityForResult(i, 12);
	}
	void showColorPanel() {
		// Seeds the panel with the stored values, so it starts from the current adjustment.
		colorPanel = new AdjustmentPanel(this);
		colorPanel.setValues(editState.brightness, editState.contrast,
				editState.saturation);
		panelContainer.addView(colorPanel.createView());
		panelContainer.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onDoubleTap() {
	}
	void hideColorPanel() {
		// Clearing colorPanel marks the panel closed for onBackPressed; panelContainer is emptied
		// but its visibility is not changed.
		panelContainer.removeAllViews();
		colorPanel = null;
	}
	
	void showTextPanel() {
		textPanel = new TextStylePanel(this);
		panelContainer.addView(textPanel.createView());
		panelContainer.setVisibility(View.VISIBLE);
	}
	
	void hideTextPanel() {
		panelContainer.removeAllViews();
		textPanel = null;
	}
	
	void initEditStates() {
		// Replaces the shared list with one default state per selected photo. Each has a null
		// matrix, so showBitmap fits it, no strokes, brightness and contrast 0, and saturation
		// 256, which saturationMatrix turns into level 1. The local editState hides the field of
		// the same name, so the working state is untouched.
		AppState.editStates = new ArrayList();
		EditorSnapshot editState;
		int size = AppState.selectedImages.size();
		for (int i = 0; i < size; i++) {

			editState = new EditorSnapshot();
			editState.matrix = null;
			editState.strokes = null;
			editState.brightness = 0;
			editState.contrast = 0;
			editState.saturation = 256;

			AppState.editStates.add(editState);
		}
	}
	
	
}
