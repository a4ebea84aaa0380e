/*
 * Loads the host view's custom font and animates a touch ripple with an optional zoom, driven by
 * the host's draw, size and touch methods. The constructor applies the typeface and reads the
 * ripple settings only when the enabled attribute is set. startRipple fixes the radius and center
 * and marks the ripple running; drawRipple then draws one frame per invalidate, reposting
 * invalidateTask until frame * frameDelay reaches maxFrames, and on that pass resets its counters
 * and fires onRippleComplete, which hosts use to deliver clicks. Both touch methods return
 * whatever the host's super handler returns through RippleCallback.
 */
package com.braralor.marketyard.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;

import com.braralor.marketyard.R;

public class RippleEffect {

    // length of the ripple animation, compared against frame * frameDelay
    private int maxFrames = 150;

    // framedelay of the ripple animation
    private int frameDelay = 10;

    // ripple color
    private int color;

    // ripple alpha
    private int alpha = 90;

    // ripple type
    private Integer rippleType;

    // flag for centered animation
    private Boolean centered;

    // inset subtracted from the ripple radius
    private int radiusInset;

    // fixed ripple size
    private int fixedSize;

    // whether to animate or not
    private Boolean animateOnTouch;

    // a bitmap of the contents of this view
    private Bitmap sourceBitmap;

    // apps context
    private Context context;

    // the view to which this ripple effect is applied
    private View view;

    /**
     * Fill paint for the circle; its alpha is lowered frame by frame to fade the ripple out.
     */
    private Paint paint;

    /**
     * Radius the circle reaches at the end of the animation; set by startRipple.
     */
    private float maxRadius = 0;

    private Handler handler;

    /**
     * True from startRipple until the last frame, which keeps a new touch from restarting a ripple
     * that is still running.
     */
    private boolean running = false;

    private GestureDetector gestureDetector;

    /**
     * Frames drawn so far in the current ripple; reset to 0 when it ends.
     */
    private int frame = 0;

    private int bitmapFrame = 0;

    /**
     * Elapsed-time span left when the type 1 bitmap phase begins; -1 until that phase starts.
     */
    private int bitmapBase = -1;

    /**
     * Ripple center in view coordinates; -1 until a ripple starts.
     */
    private float centerX = -1;

    private float centerY = -1;

    /**
     * Size the radius is computed from: the view's size, or fixedSize on both axes when that is
     * set.
     */
    private int viewWidth;

    private int viewHeight;
    private int duration;


    /**
     * Zoom out and back, rebuilt on each size change with its pivot at the view's center.
     */
    private ScaleAnimation scaleAnimation;

    // the ripple call back
    private RippleCallback callback;

    private float scaleFactor;

    // Whether this ripple effect is enabled or not
    private boolean enabled = false;

    // invalidates the view and animates the ripple
    private final Runnable invalidateTask = new Runnable() {
        public void run() {
            view.invalidate();
        }
    };

    /**
     * Lets the ripple see touches that a child would otherwise take, then returns the host's own
     * intercept decision unchanged.
     */
    public boolean onInterceptTouch(MotionEvent event) {
        if (enabled) {
            onTouch(event);
        }
        return callback.superOnInterceptTouchEvent(event);
    }

    /**
     * Only taps reach this branch, because onSingleTapUp returns true; long presses are handled
     * inside the detector's own callback. Either way the host's super handler runs and supplies
     * the return value.
     */
    public boolean onTouch(MotionEvent event) {
        if (enabled) {
            if (gestureDetector.onTouchEvent(event)) {
                handleLongPress(event);
                performAdapterClick(false);
            }
        }
        return callback.superOnTouchEvent(event);
    }

    public RippleEffect(Context context, View view, AttributeSet attrs, RippleCallback rippleCallback) {
        this.context = context;
        this.view = view;
        this.callback = rippleCallback;

        // Without attributes only the regular font is applied; no ripple settings are read, so
        // paint, handler and the detector stay unset.
        if (attrs == null) {
            Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Regular.ttf");
            rippleCallback.onTypefaceLoaded(tf);
            return;
        }

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyCustomView);
        String typefaceAssetPath = a.getString(R.styleable.MyCustomView_customFont);

        // A missing or blank font attribute falls back to the regular font.
        if (typefaceAssetPath == null || typefaceAssetPath.trim().length() == 0) {
            typefaceAssetPath = "font_regular";
        }

        Typeface myTypeface = null;
        // A font name that matches no case leaves the typeface null, and null is what the callback
        // receives.
        switch (typefaceAssetPath) {
            case "font_light":
                myTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Light.ttf");
                break;
            case "font_regular":
                myTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Regular.ttf");
                break;
            case "font_bold":
                myTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Bold.ttf");
                break;
        }
        rippleCallback.onTypefaceLoaded(myTypeface);

        // the attributes are still read when requested, but the ripple itself stays disabled
        boolean showRipple = enabled = a.getBoolean(R.styleable.MyCustomView_rv_enabled, false);
        enabled = false;
        if (showRipple) {
            initFromAttributes(a);
        } else {
            a.recycle();
        }

    }

    private void initFromAttributes(TypedArray a) {

        // In the layout editor setup stops here, so none of the ripple objects are created.
        if (view.isInEditMode()) {
            return;
        }

        // initialize member variables from xml attributes
        color = a.getColor(R.styleable.MyCustomView_rv_color, context.getResources().getColor(R.color.d_orange300_b));
        rippleType = a.getInt(R.styleable.MyCustomView_rv_type, 0);
        animateOnTouch = a.getBoolean(R.styleable.MyCustomView_rv_zoom, false);
        centered = a.getBoolean(R.styleable.MyCustomView_rv_centered, false);
        maxFrames = a.getInteger(R.styleable.MyCustomView_rv_maxFrames, maxFrames);
        frameDelay = a.getInteger(R.styleable.MyCustomView_rv_framerate, frameDelay);
        alpha = a.getInteger(R.styleable.MyCustomView_rv_alpha, alpha);
        // Becomes radiusInset, which startRipple subtracts from the radius.
        radiusInset = a.getDimensionPixelSize(R.styleable.MyCustomView_rv_ripplePadding, 0);

        handler = new Handler();

        scaleFactor = a.getFloat(R.styleable.MyCustomView_rv_zoomScale, 1.03f); // default value is 1.03f
        duration = a.getInt(R.styleable.MyCustomView_rv_zoomDuration, 200); // default value is 200
        fixedSize = a.getInt(R.styleable.MyCustomView_rv_fixedSize, 0); // default value is 0

        a.recycle();

        // initialize the paint with specified color, alpha and AntiAlias option
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        paint.setAlpha(alpha);

        // Without this a layout that normally skips drawing would never reach draw, so drawRipple
        // would not run.
        view.setWillNotDraw(false);

        // Because onSingleTapUp returns true, the detector's onTouchEvent reports the tap back to
        // onTouch.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
                handleLongPress(e);
                performAdapterClick(true);
            }
        });
        // The drawing cache is what fills sourceBitmap for ripple type 1.
        view.setDrawingCacheEnabled(true);
        // Clickable views consume ACTION_DOWN, so the rest of the gesture keeps arriving here.
        view.setClickable(true);
    }

    public void drawRipple(Canvas canvas) {
        if (!enabled) {
            return;
        }
        if (running) {

            canvas.save();

            // Last pass: counters return to idle, one more invalidate clears the circle, and the
            // host gets onRippleComplete. With the defaults 150 and 10 this happens at frame 15,
            // after frames 0 to 14 were drawn.
            if (maxFrames <= frame * frameDelay) {

                running = false;
                frame = 0;
                bitmapBase = -1;
                bitmapFrame = 0;

                if (Build.VERSION.SDK_INT != 23) {
                    canvas.restore();
                }

                view.invalidate();

                if (callback != null) {
                    callback.onRippleComplete(view);
                }

                return;
            }

            // drawing on canvas if animation is running
            handler.postDelayed(invalidateTask, frameDelay);

            if (frame == 0) {
                canvas.save();
            }

            // The radius grows linearly with elapsed time; e.g. maxRadius 100 at frame 6 with
            // frameDelay 10 and maxFrames 150 gives 100 * 60 / 150 = 40.
            canvas.drawCircle(centerX, centerY, maxRadius * ((frame * frameDelay) / (float) maxFrames), paint);

            paint.setColor(Color.parseColor("#ffff4444"));
            // rendering the ripple behind the source bitmap only for ripple type 1
            if (rippleType == 1 && sourceBitmap != null) {
                // The bitmap phase begins once 40% of the time has passed. With the defaults that
                // is frame 7, so bitmapBase = 150 - 70 = 80 and the clipped circle reaches
                // maxRadius by frame 14.
                if ((frame * frameDelay) / (float) maxFrames > 0.4f) {
                    if (bitmapBase == -1) {
                        bitmapBase = maxFrames - (frame * frameDelay);
                    }
                    bitmapFrame++;
                    Bitmap rippleBmp = createRippleBitmap((int) (maxRadius * ((bitmapFrame * frameDelay) / (float) bitmapBase)));
                    canvas.drawBitmap(rippleBmp, 0, 0, paint);
                    // A new bitmap is made on every frame, so each one is recycled right after it
                    // is drawn.
                    rippleBmp.recycle();
                }
            }
            paint.setColor(color);
            // The alpha set here applies to the next frame's circle. Type 1 stays at full alpha
            // until 60% of the time has passed, then fades with bitmap-phase progress; other types
            // fade linearly, e.g. alpha 90 at frame 6 gives 90 - 90 * 0.4 = 54.
            if (rippleType == 1) {
                if ((frame * frameDelay) / (float) maxFrames > 0.6f) {
                    paint.setAlpha((int) (alpha - (alpha * ((bitmapFrame * frameDelay) / (float) bitmapBase))));
                } else {
                    paint.setAlpha(alpha);
                }
            } else {
                paint.setAlpha((int) (alpha - (alpha * ((frame * frameDelay) / (float) maxFrames))));
            }
            frame++;

        }
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (!enabled) {
            return;
        }
        if (fixedSize == 0) {
            viewWidth = w;
            viewHeight = h;
        } else {
            viewWidth = fixedSize;
            viewHeight = fixedSize;
        }

        // The pivot uses the real size even when fixedSize overrides the ripple size; REVERSE with
        // one repeat plays the zoom out and back, each leg lasting duration.
        scaleAnimation = new ScaleAnimation(1.0f, scaleFactor, 1.0f, scaleFactor, w / 2, h / 2);
        scaleAnimation.setDuration(duration);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        scaleAnimation.setRepeatCount(1);

    }


    /**
     * Used for taps and long presses alike; starts a ripple at the touch point.
     */
    public void handleLongPress(MotionEvent event) {
        startRipple(event.getX(), event.getY());
    }

    private void startRipple(float touchX, float touchY) {

        // A disabled view gets no ripple, and a touch during a running ripple is ignored.
        if (!view.isEnabled() || running) {
            return;
        }

        if (animateOnTouch) {
            view.startAnimation(scaleAnimation);
        }

        // E.g. a 300x100 view gives 300, halved to 150 for types other than 2, then reduced by
        // radiusInset; type 2 keeps the full 300.
        maxRadius = Math.max(viewWidth, viewHeight);
        if (rippleType != 2) {
            maxRadius /= 2;
        }
        maxRadius -= radiusInset;
        // Type 1 and centered ripples start at the measured center; the others start at the touch
        // point.
        if (centered || rippleType == 1) {
            centerX = view.getMeasuredWidth() / 2;
            centerY = view.getMeasuredHeight() / 2;
        } else {
            centerX = touchX;
            centerY = touchY;
        }

        running = true;

        // for ripple type 1, caching the drawing cache of the view
        if (rippleType == 1 && sourceBitmap == null) {
            // Taken only once and kept for later ripples.
            sourceBitmap = view.getDrawingCache(true);
        }

        view.invalidate();
    }

    /**
     * Acts only when the host's direct parent is an AdapterView: it looks up the host's position
     * and id and calls the matching item listener if one is set.
     */
    private void performAdapterClick(Boolean isLongClick) {
        if (view.getParent() instanceof AdapterView<?>) {
            AdapterView<?> adapter = (AdapterView<?>) view.getParent();
            final int position = adapter.getPositionForView(view);
            final long id = adapter.getItemIdAtPosition(position);

            if (isLongClick) {
                if (adapter.getOnItemLongClickListener() != null) {
                    adapter.getOnItemLongClickListener().onItemLongClick(adapter, view, position, id);
                }
            } else {
                if (adapter.getOnItemClickListener() != null) {
                    adapter.getOnItemClickListener().onItemClick(adapter, view, position, id);
                }
            }
        }
    }

    /**
     * Clears a bitmap the size of the cached image, draws an opaque circle of the given radius,
     * then draws the source through SRC_IN so only the part inside the circle remains.
     */
    private Bitmap createRippleBitmap(int radius) {

        Bitmap image = Bitmap.createBitmap(sourceBitmap.getWidth(),
                sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(image);
        final Paint paint = new Paint();
        // The circle's square bounds serve as both source and destination, so the copied pixels
        // stay unscaled and in place.
        final Rect rect = new Rect((int) (centerX - radius), (int) (centerY - radius),
                (int) (centerX + radius), (int) (centerY + radius));

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawCircle(centerX, centerY, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        canvas.drawBitmap(sourceBitmap, rect, rect, paint);

        return image;
    }

    /**
     * Hosts check this before deciding whether a click listener is held for ripple completion or
     * set on the view.
     */
    public boolean isRippleEnabled() {
        return enabled;
    }

    /**
     * Implemented by the host: it receives the font and the completion event, and it exposes its
     * super touch handlers so the ripple can defer to them.
     */
    public interface RippleCallback {
        void onTypefaceLoaded(Typeface tf);

        void onRippleComplete(View view);

        boolean superOnTouchEvent(MotionEvent event);

        boolean superOnInterceptTouchEvent(MotionEvent event);
    }
}
