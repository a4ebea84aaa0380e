/*
 * ImageView that draws its drawable as a centre-cropped circle, with an optional fill behind it
 * and a border ring around it. Every image setter turns the drawable into a bitmap in
 * updateBitmap. updateShader then rebuilds the BitmapShader, paints, circle bounds and radii and
 * calls updateShaderMatrix for the crop. Setters that change geometry call updateShader, while
 * colour-only setters just repaint. Because the super constructor can call the overridden setters
 * before this class has initialised, the initialized and setupPending flags postpone that work
 * until init runs.
 */
package com.braralor.marketyard.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MyCircularImageView extends ImageView {
  private static final ScaleType SCALE_TYPE = ScaleType.CENTER_CROP;

  private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

  /**
   * Area the image circle is drawn in; smaller than borderRect when the border does not overlay
   * the image.
   */
  private final RectF imageRect = new RectF();
  private final RectF borderRect = new RectF();

  private final Matrix shaderMatrix = new Matrix();
  private final Paint imagePaint = new Paint();
  private final Paint borderPaint = new Paint();
  private final Paint fillPaint = new Paint();

  private int borderColor = Color.BLACK;
  private int borderWidth = 0;
  private int fillColor = Color.TRANSPARENT;

  private Bitmap bitmap;
  /**
   * Stays false until init runs, i.e. during the super constructor.
   */
  private boolean initialized;

  private BitmapShader shader;
  private int bitmapWidth;
  private int bitmapHeight;

  private float drawRadius;
  private float borderRadius;

  private ColorFilter colorFilter;

  private boolean borderOverlay;
  private boolean circularDisabled;

  /**
   * Records that updateShader was asked for before init, so init can run it once.
   */
  private boolean setupPending;

  public MyCircularImageView(Context context) {
    super(context);

    init();
  }

  private void updateColorFilter() {
    // Can be null when this runs from the super constructor, before field initialisers have run.
    if (imagePaint != null) {
      imagePaint.setColorFilter(colorFilter);
    }
  }

  /**
   * Largest square centred inside the padding, e.g. a 200x100 view with no padding gives a 100x100
   * square at left 50, top 0.
   */
  private RectF getCircleBounds() {
    int availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
    int availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();

    int size = Math.min(availableWidth, availableHeight);
    float left = getPaddingLeft() + (availableWidth - size) / 2f;
    float top = getPaddingTop() + (availableHeight - size) / 2f;

    return new RectF(left, top, left + size, top + size);
  }

  private void init() {
    super.setScaleType(SCALE_TYPE);
    initialized = true;

    // Catches up on an image that was set while the super constructor ran.
    if (setupPending) {
      updateShader();
      setupPending = false;
    }
  }

  private void updateBitmap() {
    if (circularDisabled) {
      bitmap = null;
    } else {
      // When circular drawing is disabled, the bitmap is dropped and onDraw falls back to plain
      // ImageView drawing.
      bitmap = drawableToBitmap(getDrawable());
    }

    updateShader();
  }

  private void updateShader() {
    if (!initialized) {
      setupPending = true;
      return;
    }

    // Before layout, with no size yet, nothing is computed; onSizeChanged calls back once the size
    // is known.
    if (getWidth() == 0 && getHeight() == 0) {
      return;
    }

    // With no bitmap, onDraw draws nothing, so only a repaint is needed.
    if (bitmap == null) {
      invalidate();
      return;
    }

    shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
    imagePaint.setAntiAlias(true);
    imagePaint.setShader(shader);

    borderPaint.setStyle(Paint.Style.STROKE);
    borderPaint.setAntiAlias(true);
    borderPaint.setColor(borderColor);
    borderPaint.setStrokeWidth(borderWidth);

    fillPaint.setStyle(Paint.Style.FILL);
    fillPaint.setAntiAlias(true);
    fillPaint.setColor(fillColor);

    bitmapHeight = bitmap.getHeight();
    bitmapWidth = bitmap.getWidth();

    borderRect.set(getCircleBounds());
    // Subtracting the stroke width keeps the centred stroke inside the square, e.g. a 100 px
    // square with a 4 px border gives radius 48, so the stroke spans 46 to 50.
    borderRadius = Math.min((borderRect.height() - borderWidth) / 2.0f, (borderRect.width() - borderWidth) / 2.0f);

    imageRect.set(borderRect);
    if (!borderOverlay && borderWidth > 0) {
      // Insetting by one pixel less than the border lets the image slightly overlap the ring, e.g.
      // a 4 px border gives a 94 px image area and radius 47 against a ring inner edge of 46.
      imageRect.inset(borderWidth - 1.0f, borderWidth - 1.0f);
    }

    drawRadius = Math.min(imageRect.height() / 2.0f, imageRect.width() / 2.0f);

    updateColorFilter();
    updateShaderMatrix();
    invalidate();
  }

  private void updateShaderMatrix() {
    float scale;
    float dx = 0.0f;
    float dy = 0.0f;

    shaderMatrix.set(null);

    // Compares aspect ratios without dividing; if the bitmap is relatively wider, it is scaled to
    // fill the height and shifted left to centre it, otherwise scaled to fill the width and
    // shifted up.
    if (bitmapWidth * imageRect.height() > imageRect.width() * bitmapHeight) {
      scale = imageRect.height() / (float) bitmapHeight;
      // E.g. a 400x200 bitmap in a 100x100 area gives scale 0.5 and dx -50, so the middle 200 px
      // of the bitmap's width show.
      dx = (imageRect.width() - bitmapWidth * scale) * 0.5f;
    } else {
      scale = imageRect.width() / (float) bitmapWidth;
      dy = (imageRect.height() - bitmapHeight * scale) * 0.5f;
    }

    shaderMatrix.setScale(scale, scale);
    // Offsets are cut to whole pixels and moved into imageRect's position, because the shader
    // works in view coordinates.
    shaderMatrix.postTranslate((int) (dx + 0.5f) + imageRect.left, (int) (dy + 0.5f) + imageRect.top);

    shader.setLocalMatrix(shaderMatrix);
  }

  public int getBorderColor() {
    return borderColor;
  }

  public int getBorderWidth() {
    return borderWidth;
  }

  @Override
  public ColorFilter getColorFilter() {
    return colorFilter;
  }

  @Deprecated
  public int getFillColor() {
    return fillColor;
  }

  @Override
  public ScaleType getScaleType() {
    return SCALE_TYPE;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    if (circularDisabled) {
      super.onDraw(canvas);
      return;
    }

    if (bitmap == null) {
      return;
    }

    // Draw order is fill, then image, then border, so the ring stays on top; a transparent fill is
    // skipped.
    if (fillColor != Color.TRANSPARENT) {
      canvas.drawCircle(imageRect.centerX(), imageRect.centerY(), drawRadius, fillPaint);
    }
    canvas.drawCircle(imageRect.centerX(), imageRect.centerY(), drawRadius, imagePaint);
    if (borderWidth > 0) {
      canvas.drawCircle(borderRect.centerX(), borderRect.centerY(), borderRadius, borderPaint);
    }
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    updateShader();
  }

  /**
   * Any true value is rejected, because the circle layout relies on the fixed centre crop.
   */
  @Override
  public void setAdjustViewBounds(boolean adjustViewBounds) {
    if (adjustViewBounds) {
      throw new IllegalArgumentException("adjustViewBounds not supported.");
    }
  }

  public void setBorderColor(int borderColor) {
    if (borderColor == this.borderColor) {
      return;
    }

    this.borderColor = borderColor;
    borderPaint.setColor(this.borderColor);
    invalidate();
  }

  @Deprecated
  public void setBorderColorResource(int borderColorRes) {
    setBorderColor(getContext().getResources().getColor(borderColorRes));
  }

  public void setBorderOverlay(boolean borderOverlay) {
    if (borderOverlay == this.borderOverlay) {
      return;
    }

    this.borderOverlay = borderOverlay;
    updateShader();
  }

  /**
   * Width changes the radii and the inset, so full setup is redone instead of only repainting.
   */
  public void setBorderWidth(int borderWidth) {
    if (borderWidth == this.borderWidth) {
      return;
    }

    this.borderWidth = borderWidth;
    updateShader();
  }

  @Override
  public void setColorFilter(ColorFilter cf) {
    if (cf == colorFilter) {
      return;
    }

    colorFilter = cf;
    updateColorFilter();
    invalidate();
  }

  /**
   * Toggling re-derives the bitmap, which clears it when disabling and rebuilds it when enabling.
   */
  public void setDisableCircularTransformation(boolean disableCircularTransformation) {
    if (circularDisabled == disableCircularTransformation) {
      return;
    }

    circularDisabled = disableCircularTransformation;
    updateBitmap();
  }

  @Deprecated
  public void setFillColor(int fillColor) {
    if (fillColor == this.fillColor) {
      return;
    }

    this.fillColor = fillColor;
    fillPaint.setColor(this.fillColor);
    invalidate();
  }

  @Deprecated
  public void setFillColorResource(int fillColorRes) {
    setFillColor(getContext().getResources().getColor(fillColorRes));
  }

  @Override
  public void setImageBitmap(Bitmap bm) {
    super.setImageBitmap(bm);
    updateBitmap();
  }

  @Override
  public void setImageDrawable(Drawable drawable) {
    super.setImageDrawable(drawable);
    updateBitmap();
  }

  @Override
  public void setImageResource(int resId) {
    super.setImageResource(resId);
    updateBitmap();
  }

  @Override
  public void setImageURI(Uri uri) {
    super.setImageURI(uri);
    updateBitmap();
  }

  @Override
  public void setPadding(int left, int top, int right, int bottom) {
    super.setPadding(left, top, right, bottom);
    updateShader();
  }

  @Override
  public void setPaddingRelative(int start, int top, int end, int bottom) {
    super.setPaddingRelative(start, top, end, bottom);
    updateShader();
  }

  @Override
  public void setScaleType(ScaleType scaleType) {
    if (scaleType != SCALE_TYPE) {
      throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
    }
  }

  private Bitmap drawableToBitmap(Drawable drawable) {
    if (drawable == null) {
      return null;
    } else if (drawable instanceof BitmapDrawable) {
      return ((BitmapDrawable) drawable).getBitmap();
    }
    try {
      Bitmap bitmap;

      if (drawable instanceof ColorDrawable) {
        // A ColorDrawable has no intrinsic size, so a 2x2 bitmap is enough to hold its single
        // colour.
        bitmap = Bitmap.createBitmap(2, 2, BITMAP_CONFIG);
      } else {
        // Drawables without a positive intrinsic size make createBitmap throw, which the catch
        // turns into a null bitmap and an empty circle.
        bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), BITMAP_CONFIG);
      }

      Canvas canvas = new Canvas(bitmap);
      drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
      drawable.draw(canvas);
      return bitmap;
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }

  }

  public MyCircularImageView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public MyCircularImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    TypedArray array = context.obtainStyledAttributes(attrs, com.braralor.marketyard.R.styleable.MyCircularImageView, defStyle, 0);

    // attribute indices: 0 border color, 1 border overlay, 2 border width, 3 fill color
    borderWidth = array.getDimensionPixelSize(com.braralor.marketyard.R.styleable.MyCircularImageView_civ_border_width, 0);
    borderColor = array.getColor(com.braralor.marketyard.R.styleable.MyCircularImageView_civ_border_color, Color.BLACK);
    borderOverlay = array.getBoolean(com.braralor.marketyard.R.styleable.MyCircularImageView_civ_border_overlay, false);
    fillColor = array.getColor(com.braralor.marketyard.R.styleable.MyCircularImageView_civ_fill_color, Color.TRANSPARENT);

    array.recycle();

    // Runs last, so any image set while the super constructor ran is processed with the styled
    // values in place.
    init();
  }
}
