/*
 * Base for a drawable dashboard element with a rectangular frame in screen pixels, a string-to-int
 * property map and a map of ConfigItem settings keyed by item key. Construction reads the display
 * size, lets the subclass set its sizes through initSizes, stores the given bounds and then fits
 * them with placeInView at unit scale. Gesture transforms go through placeInBounds, which
 * recomputes the frame around a new center, enforces a minimum size derived from the subclass
 * unit, and commits the result only when the position is judged inside the screen. Subclasses
 * supply orientation, kind, property names, value labels and drawing.
 */
package com.belrero.aldldroid.dashboard;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.DisplayMetrics;

import com.belrero.aldldroid.ALDLdroid;
import com.belrero.aldldroid.gesture.Transform;

import java.util.HashMap;

public abstract class DashboardComponent implements Cloneable {

    /**
     * Current frame in pixels; getWidth and getHeight are computed from these four.
     */
    private double left, right, top, bottom;
    protected final Context context;
    private boolean selectable;
    private final Paint paint;
    private final RectF bounds = new RectF();
    private HashMap<String, Integer> properties;
    private HashMap<String, ConfigItem> components;
    /**
     * Horizontal and vertical screen extents in pixels; they set the minimum size and the limits
     * of the inside test.
     */
    private int maxScreenSide, minScreenSide;
    private float centerX, centerY,
            scaleX, scaleY,
            rotation;
    /**
     * Size passed to the constructor; placeInView scales from this, not from the current frame, so
     * repeated transforms do not compound.
     */
    private final double baseWidth, baseHeight;


    public DashboardComponent(Context context, double left, double top, double right, double bottom) {
        this.context = context;
        this.baseWidth = right - left;
        this.baseHeight = bottom - top;
        this.paint = new Paint();
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setColor(Color.WHITE);
        this.paint.setAntiAlias(true);
        this.properties = new HashMap<>();
        this.components = new HashMap<>();

        // Screen size is read from the context returned by ALDLdroid.getContext(), not from the
        // context argument.
        Resources resources = ALDLdroid.getContext().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        boolean isLandScape = resources.getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE;
        int width = metrics.widthPixels, height = metrics.heightPixels;
        // Portrait 1080x1920 gives maxScreenSide 1080 and minScreenSide 1920; landscape 1920x1080
        // gives 1920 and 1080, so when the orientation matches the metrics, maxScreenSide is the
        // horizontal extent and minScreenSide the vertical one.
        this.maxScreenSide = isLandScape ? Math.max(width, height) : Math.min(width, height);
        this.minScreenSide = isLandScape ?
                Math.min(metrics.widthPixels, metrics.heightPixels) : Math.max(metrics.widthPixels,
                        metrics.heightPixels);
        // Runs before the bounds are stored and before any subclass constructor body or field
        // initializer, so initSizes cannot rely on those.
        this.initSizes();
        // The bounds are stored before placeInView because its inside test reads getWidth and
        // getHeight from these fields; if that test fails, these bounds stay while center, scale
        // and rotation remain 0.
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.placeInView((float) ((left + right) / 2), (float) ((top + bottom) / 2), 1, 1, 1, 0);
    }

    /**
     * Builds a frame of half the base size times the scale factor around the given center, raises
     * it to the minimum size, classifies it against the screen, and stores it only when INSIDE.
     */
    private ViewportPosition placeInView(float centerX, float centerY, float scaleX, float
            scaleY, float scaleZ, float rotation) {
        ViewportPosition position = null;
        float factorX, factorZ, left, right, top, bottom;
        // Horizontal components scale uniformly by scaleX; the others use scaleY for width and
        // scaleZ for height.
        if (this.isHorizontal()) {
            factorX = scaleX;
            factorZ = scaleX;
        } else {
            factorX = scaleY;
            factorZ = scaleZ;
        }
        float halfWidth = (float) ((this.baseWidth / 2) * factorX);
        float halfHeight = (float) ((this.baseHeight / 2) * factorZ);
        // Horizontal components become square with a half-side of at least maxScreenSide times the
        // unit. Example, vertical, base 100x50, unit 0.1, portrait 1080x1920: halfWidth is max(50,
        // 108) = 108 and halfHeight is max(25, 192) = 192.
        if (this.isHorizontal()) {
            halfHeight = halfWidth = Math.max(halfWidth, this.maxScreenSide * this.getUnit());
        } else {
            halfWidth = Math.max(halfWidth, this.maxScreenSide * this.getUnit());
            halfHeight = Math.max(halfHeight, this.minScreenSide * this.getUnit());
        }
        top = centerY - halfHeight;
        right = centerX + halfWidth;
        bottom = centerY + halfHeight;
        left = centerX - halfWidth;
        // The test adds half the current frame size to the new left or top edge and checks right,
        // left, bottom, top in that order, so only the first edge crossed is reported.
        if (this.getWidth() / 2 + left > (double) this.maxScreenSide) {
            position = ViewportPosition.OUTSIDE_RIGHT;
        } else if (this.getWidth() / 2 + left < 0) {
            position = ViewportPosition.OUTSIDE_LEFT;
        } else if (this.getHeight() / 2 + top > (double) this.minScreenSide) {
            position = ViewportPosition.OUTSIDE_BOTTOM;
        } else if (this.getHeight() / 2 + top < 0) {
            position = ViewportPosition.OUTSIDE_TOP;
        } else {
            position = ViewportPosition.INSIDE;
        }
        // Any OUTSIDE result leaves every field unchanged; scaleY stores factorZ, the factor
        // applied to height.
        if (position == ViewportPosition.INSIDE) {
            this.centerX = centerX;
            this.centerY = centerY;
            this.scaleX = factorX;
            this.scaleY = factorZ;
            this.rotation = rotation;
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }
        return position;
    }

    public boolean isSelectable() {
        return this.selectable;
    }

    /**
     * Each edge setter moves one edge only; center, scale and base size are not updated.
     */
    public void setBottom(double bottom) {
        this.bottom = bottom;
    }

    public void putProperty(String key, int value) {
        this.properties.put(key, value);
    }

    public void setProperties(HashMap<String, Integer> properties) {
        this.properties = properties;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setLeft(double left) {
        this.left = left;
    }

    /**
     * Passes the gesture transform's center, scales and rotation to placeInView and returns its
     * classification.
     */
    public ViewportPosition placeInBounds(Transform transform) {
        return this.placeInView(transform.getX(), transform.getY(), transform.getScaleX(), transform
                .getScaleY(), transform.getScaleZ(), transform.getRotation());
    }

    public void setRight(double right) {
        this.right = right;
    }

    public void setComponents(HashMap<String, ConfigItem> components) {
        this.components = components;
    }

    public void setTop(double top) {
        this.top = top;
    }

    protected void addComponent(ConfigItem component) {
        this.components.put(component.getKey(), component);
    }

    /**
     * Draws in local coordinates starting at 0,0 with the frame's size; for a width of 200 the
     * stroke is 4 pixels and the corner radius 6.
     */
    protected void drawRoundFrame(Canvas canvas) {
        this.bounds.set(0, 0, (float) this.getWidth(), (float) this.getHeight());
        this.paint.setStrokeWidth(this.scaledWidth(0.02f));
        canvas.drawRoundRect(this.bounds, this.scaledWidth(0.03f), this.scaledWidth(0.03f),
                this.paint);
    }

    public float getRotation() {
        return this.rotation;
    }

    /**
     * Object.clone copies fields shallowly, so a clone shares the property and item maps, the
     * paint and the bounds rectangle with the original.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public double getBottom() {
        return this.bottom;
    }

    public float getCenterX() {
        return this.centerX;
    }

    public float getCenterY() {
        return this.centerY;
    }

    /**
     * An absent key yields 0, so a stored 0 cannot be told apart from a missing one.
     */
    public int getProperty(String key) {
        return this.properties.containsKey(key) ? (int) this.properties.get(key) : 0;
    }

    public HashMap<String, Integer> getProperties() {
        return this.properties;
    }

    public double getHeight() {
        return this.bottom - this.top;
    }

    public double getLeft() {
        return this.left;
    }

    public double getRight() {
        return this.right;
    }

    public float getScaleX() {
        return this.scaleX;
    }

    public float getScaleY() {
        return this.scaleY;
    }

    public float scaledHeight(float scale) {
        return (float) (this.getHeight() * scale);
    }

    public float scaledSize(float scale) {
        // Averages the scaled width and the scaled height.
        return ((float) (this.getWidth() * scale) + (float) (this.getHeight() * scale)) / 2;
    }

    public float scaledWidth(float scale) {
        return (float) (this.getWidth() * scale);
    }

    public ConfigItem getComponent(String name) {
        return this.components.get(name);
    }

    public HashMap<String, ConfigItem> getComponents() {
        return this.components;
    }

    public double getTop() {
        return this.top;
    }

    public double getWidth() {
        return this.right - this.left;
    }

    /**
     * Strict comparisons: points exactly on an edge are not contained.
     */
    public boolean containsPoint(float x, float y) {
        return this.left < x && this.top < y && this.right > x && this.bottom > y;
    }

    public abstract boolean isHorizontal();

    public abstract String[] getPropertyNames();

    public abstract ComponentKind getKind();

    protected abstract float getUnit();

    public abstract String getValueLabel(String key);

    public abstract void drawContent(Canvas canvas);

    public abstract void initSizes();

}
