/*
 * Produces filtered bitmaps from one source bitmap, choosing the filter by an integer id. The
 * constructor stores the source and caches its width and height, which every branch uses for pixel
 * arrays and drawing bounds. applyFilter first copies the source into a mutable ARGB_8888 bitmap.
 * It then either runs a pixel filter over BitmapUtils.getPixels of that copy and wraps the
 * returned array in a new bitmap, or draws an overlay straight onto the copy. Id 0 returns the
 * source itself, and an unknown id returns the unfiltered copy.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

public class BitmapFilter
{
  Bitmap bitmap = null;
  Context context;
  int width;
  int height;

  /**
   * The bitmap must be non-null, since its size is read immediately.
   */
  public BitmapFilter(Context context, Bitmap bitmap)
  {
    this.context = context;
    this.bitmap = bitmap;
    this.width = this.bitmap.getWidth();
    this.height = this.bitmap.getHeight();
  }

  /**
   * Maps a percentage to a fraction; for example, 150 becomes 1.5, which is the contrast strength
   * used in applyFilter.
   */
  private float toFraction(int percent)
  {
    return percent / 100.0F;
  }

  /**
   * Builds a red, green and blue tone curve set. Each channel has thirteen control points, and
   * each index pairs an input level with an output level.
   */
  private ToneCurveSet buildToneCurves()
  {
    ToneCurveSet curveSet = new ToneCurveSet();
    ToneCurve redCurve = new ToneCurve();
    ToneCurve greenCurve = new ToneCurve();
    ToneCurve blueCurve = new ToneCurve();
    ToneCurve[] curves = new ToneCurve[3];
    curves[0] = redCurve;
    curves[1] = greenCurve;
    curves[2] = blueCurve;
    redCurve.outputs = new float[] { 26.0F, 43.0F, 64.0F, 114.0F, 148.0F, 177.0F, 193.0F, 202.0F, 208.0F, 218.0F, 229.0F, 241.0F, 251.0F };
    redCurve.inputs = new float[] { 0.0F, 15.0F, 32.0F, 65.0F, 83.0F, 109.0F, 127.0F, 146.0F, 170.0F, 195.0F, 215.0F, 234.0F, 255.0F };
    // control points are given on a 0-255 scale and normalised to 0-1
    for (int i = 0; i < redCurve.inputs.length; i++)
    {
      // Multiplying by 100 and then dividing by 100 cancels out, so the net effect is a division
      // by 255; for example, 127 becomes about 0.498.
      redCurve.inputs[i] = redCurve.inputs[i] * 100.0F / 255.0F / 100.0F;
      redCurve.outputs[i] = redCurve.outputs[i] * 100.0F / 255.0F / 100.0F;
    }
    greenCurve.outputs = new float[] { 0.0F, 32.0F, 72.0F, 123.0F, 147.0F, 188.0F, 205.0F, 210.0F, 222.0F, 224.0F, 235.0F, 246.0F, 255.0F };
    greenCurve.inputs = new float[] { 0.0F, 26.0F, 49.0F, 72.0F, 89.0F, 115.0F, 147.0F, 160.0F, 177.0F, 189.0F, 215.0F, 234.0F, 255.0F };
    // Same normalisation as the red loop. Inputs and outputs must have equal lengths, because one
    // index walks both arrays.
    for (int j = 0; j < greenCurve.inputs.length; j++)
    {
      greenCurve.inputs[j] = greenCurve.inputs[j] * 100.0F / 255.0F / 100.0F;
      greenCurve.outputs[j] = greenCurve.outputs[j] * 100.0F / 255.0F / 100.0F;
    }
    blueCurve.outputs = new float[] { 29.0F, 72.0F, 124.0F, 147.0F, 162.0F, 175.0F, 184.0F, 189.0F, 195.0F, 203.0F, 216.0F, 237.0F, 247.0F };
    blueCurve.inputs = new float[] { 1.0F, 30.0F, 57.0F, 74.0F, 87.0F, 108.0F, 130.0F, 152.0F, 172.0F, 187.0F, 215.0F, 239.0F, 255.0F };
    for (int k = 0; k < blueCurve.inputs.length; k++)
    {
      blueCurve.inputs[k] = blueCurve.inputs[k] * 100.0F / 255.0F / 100.0F;
      blueCurve.outputs[k] = blueCurve.outputs[k] * 100.0F / 255.0F / 100.0F;
    }
    // The curves array is handed over in red, green, blue order.
    curveSet.setCurves(curves);
    return curveSet;
  }

  @TargetApi(11)
  public Bitmap applyFilter(int filterId, boolean flag)
  {
    // The copy must be mutable because the vignette and gradient draw into it through a Canvas.
    Bitmap copy = this.bitmap.copy(Bitmap.Config.ARGB_8888, true);
    Bitmap result = copy;
    switch (filterId)
    {
    case 0:
      // The result here is the source bitmap itself, not the copy, so it shares the source's
      // pixels and config.
      result = this.bitmap;
      break;
    case 1:
      // Each pixel filter receives the copy's pixel array and the cached size, and its returned
      // array becomes a new ARGB_8888 bitmap of the same size.
      result = Bitmap.createBitmap(new GrayscaleFilter().apply(BitmapUtils.getPixels(copy), this.width, this.height), this.width, this.height, Bitmap.Config.ARGB_8888);
      break;
    case 2:
      result = Bitmap.createBitmap(buildToneCurves().apply(BitmapUtils.getPixels(copy), this.width, this.height), this.width, this.height, Bitmap.Config.ARGB_8888);
      break;
    case 3:
      result = Bitmap.createBitmap(new SepiaFilter().apply(BitmapUtils.getPixels(copy), this.width, this.height), this.width, this.height, Bitmap.Config.ARGB_8888);
      break;
    case 4:
      // The gradient and vignette branches draw onto the copy in place and return that same copy.
      result = applyGradient(copy);
      break;
    case 5:
      BlurFilter blurFilter = new BlurFilter();
      blurFilter.setRadius(5);
      result = Bitmap.createBitmap(blurFilter.apply(BitmapUtils.getPixels(copy), this.width, this.height), this.width, this.height, Bitmap.Config.ARGB_8888);
      break;
    case 6:
      ContrastFilter contrastFilter = new ContrastFilter();
      contrastFilter.setStrength(toFraction(150));
      result = Bitmap.createBitmap(contrastFilter.apply(BitmapUtils.getPixels(copy), this.width, this.height), this.width, this.height, Bitmap.Config.ARGB_8888);
      break;
    case 7:
      PosterizeFilter posterizeFilter = new PosterizeFilter();
      posterizeFilter.setStrength(5.0F);
      result = Bitmap.createBitmap(posterizeFilter.apply(BitmapUtils.getPixels(copy), this.width, this.height), this.width, this.height, Bitmap.Config.ARGB_8888);
      break;
    case 8:
      result = applyVignette(copy);
      break;
    case 9:
      result = Bitmap.createBitmap(new NegativeFilter().apply(BitmapUtils.getPixels(copy), this.width, this.height), this.width, this.height, Bitmap.Config.ARGB_8888);
      break;
    default:
      break;
    }
    return result;
  }

  public Bitmap applyVignette(Bitmap target)
  {
    // The gradient is centred on the image and its radius is width divided by 1.2; for example, a
    // 600-pixel-wide image gets a 500-pixel radius. It runs from transparent at the centre to
    // black at the rim and is clamped beyond that.
    RadialGradient radialGradient = new RadialGradient(this.width / 2, this.height / 2, (float)(this.width / 1.2D), Color.TRANSPARENT, Color.BLACK, Shader.TileMode.CLAMP);
    Canvas canvas = new Canvas(target);
    // Fills the canvas with black at alpha 1 of 255, which is almost invisible.
    canvas.drawARGB(1, 0, 0, 0);
    Paint paint = new Paint();
    paint.setAntiAlias(true);
    paint.setColor(Color.BLACK);
    paint.setShader(radialGradient);
    Rect rect = new Rect(0, 0, this.width, this.height);
    // Draws the radial gradient over the whole image, darkening it toward the edges.
    canvas.drawRect(new RectF(rect), paint);
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    canvas.drawBitmap(target, rect, rect, paint);
    return target;
  }

  public Bitmap applyGradient(Bitmap target)
  {
    // The five colours stop at 20%, 40%, 60%, 80% and 100% of the height. Because the mode is
    // CLAMP, the band above 20% takes the first colour.
    int[] colors = { Color.parseColor("#FFD900"), Color.parseColor("#FF5300"), Color.parseColor("#FF0D00"), Color.parseColor("#AD009F"), Color.parseColor("#1924B1") };
    float[] positions = { 0.2F, 0.4F, 0.6F, 0.8F, 1.0F };
    Canvas canvas = new Canvas(target);
    // Both end points have x equal to 0, so the colour varies only with y, from top to bottom.
    LinearGradient linearGradient = new LinearGradient(0.0F, 0.0F, 0.0F, canvas.getHeight(), colors, positions, Shader.TileMode.CLAMP);
    Paint paint = new Paint();
    paint.setStyle(Paint.Style.FILL);
    // Alpha 110 of 255 makes the overlay about 43% opaque, so the photo shows through.
    paint.setAlpha(110);
    paint.setShader(linearGradient);
    canvas.drawRect(0.0F, 0.0F, canvas.getWidth(), canvas.getHeight(), paint);
    return target;
  }
}
