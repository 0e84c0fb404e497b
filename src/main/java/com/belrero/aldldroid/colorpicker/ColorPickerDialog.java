package com.belrero.aldldroid.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrero.aldldroid.R;
import com.belrero.aldldroid.view.ColorPickerSaturationBrightnessView;

/**
 * Edits a color in HSV form with optional alpha. The touch listeners, text watcher and button
 * listeners get this instance and change its state through the package-level static helpers.
 */
public class ColorPickerDialog {
   private final AlertDialog dialog;
   final ColorPickerListener listener;

   final boolean showAlpha;
   private int alpha;

   final android.view.View hueView;
   final ColorPickerSaturationBrightnessView saturationView;
   private final ImageView hueCursor;
   private final View oldColorView;
   final View newColorView;
   private final ImageView target;
   private final ViewGroup container;

   private final View overlay;
   private final ImageView alphaCursor;
   final ImageView alphaChecker;

   final TextView hexText;

   final float[] hsv = new float[3];

   public ColorPickerDialog(Context context, int color, boolean showAlpha,
         ColorPickerListener listener) {
      this.showAlpha = showAlpha;
      this.listener = listener;
      // Without alpha the color is forced fully opaque, so the stored alpha is always 255 in that
      // mode.
      if (!showAlpha)
         color |= 0xFF000000;
      // convert RGB to Hue Saturation Value color model
      Color.colorToHSV(color, hsv);
      // colorToHSV drops alpha, so it is kept separately and merged back in getColor.
      alpha = Color.alpha(color);

      View view = LayoutInflater.from(context).inflate(
            R.layout.dialog_color_picker, null);

      hueView = view.findViewById(R.id.color_picker_view_hue);
      saturationView = (ColorPickerSaturationBrightnessView) view
            .findViewById(R.id.color_picker_view_saturation_brightness);
      hueCursor = (ImageView) view.findViewById(R.id.color_picker_hue_cursor);
      oldColorView = view.findViewById(R.id.color_picker_old_color);
      newColorView = view.findViewById(R.id.color_picker_new_color);
      target = (ImageView) view.findViewById(R.id.color_picker_target);
      container = (ViewGroup) view
            .findViewById(R.id.color_picker_view_container);
      overlay = view.findViewById(R.id.color_picker_overlay);
      alphaCursor = (ImageView) view.findViewById(R.id.color_picker_alpha_cursor);
      alphaChecker = (ImageView) view.findViewById(R.id.color_picker_alpha_checkered);
      hexText = (TextView) view.findViewById(R.id.color_picker_hexadecimal);

      overlay.setVisibility(showAlpha ? View.VISIBLE : View.GONE);
      alphaCursor.setVisibility(showAlpha ? View.VISIBLE : View.GONE);
      alphaChecker.setVisibility(showAlpha ? View.VISIBLE : View.GONE);

      saturationView.setHue(getHue());
      oldColorView.setBackgroundColor(color);
      newColorView.setBackgroundColor(color);

      hueView.setOnTouchListener(new HueTouchListener(this));
      if (showAlpha)
         alphaChecker.setOnTouchListener(new AlphaTouchListener(this));
      saturationView.setOnTouchListener(new SaturationValueTouchListener(this));
      hexText.addTextChangedListener(new HexTextWatcher(this));

      // build the dialog
      dialog = new AlertDialog.Builder(context)
            .setPositiveButton(android.R.string.ok, new OkClickListener(this))
            .setNegativeButton(android.R.string.cancel, new PositiveClickListener(this))
            .setOnCancelListener(new CancelClickListener(this)).create();
      // Zero spacing lets the picker layout fill the dialog edge to edge.
      dialog.setView(view, 0, 0, 0, 0);

      // The update*Cursor helpers use measured sizes, which are not known until layout has run.
      view.getViewTreeObserver().addOnGlobalLayoutListener(
            new LayoutListener(this, view));
   }

   public void show() {
      dialog.show();
   }

   final float getHue() {
      return hsv[0];
   }

   static void setHue(ColorPickerDialog picker, float hue) {
      picker.hsv[0] = hue;
   }

   static void setAlpha(ColorPickerDialog picker, int alpha) {
      picker.alpha = alpha;
   }

   /**
    * Alpha 255 sits at the top of the checker strip and 0 at the bottom. With height 200 and alpha
    * 51 the cursor lands 200 - 51*200/255 = 160 pixels down.
    */
   static void updateAlphaCursor(ColorPickerDialog overlay) {
      // move alpha cursor
      float mAlpha = overlay.alphaChecker.getMeasuredHeight();
      float alpha = mAlpha - overlay.alpha * mAlpha / 0xFF;

      RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) overlay.alphaCursor
            .getLayoutParams();
      // Margins are relative to the container's content area, so its padding is subtracted. Half
      // the cursor size is taken off so the cursor centers on the point.
      params.leftMargin = (int) (overlay.alphaChecker.getLeft()
            - Math.floor(overlay.alphaCursor.getMeasuredWidth() / 2) - overlay.container
            .getPaddingLeft());
      params.topMargin = (int) (overlay.alphaChecker.getTop() + alpha
            - Math.floor(overlay.alphaCursor.getMeasuredHeight() / 2) - overlay.container
            .getPaddingTop());
      overlay.alphaCursor.setLayoutParams(params);

   }

   static void setSaturation(ColorPickerDialog picker, float sat) {
      picker.hsv[1] = sat;
   }

   static void setValue(ColorPickerDialog picker, float val) {
      picker.hsv[2] = val;
   }

   /**
    * Saturation runs 0 to 1 from left to right. Value runs bottom to top, so value 1 is the top
    * edge. In a 300x300 view, s=0.5 and v=0.25 center the target at x 150, y 225.
    */
   static void updateSaturationCursor(ColorPickerDialog picker) {
      // move cursor
      float sat = picker.hsv[1]
            * picker.saturationView.getMeasuredWidth();
      float val = (1 - picker.hsv[2])
            * picker.saturationView.getMeasuredHeight();
      RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) picker.target
            .getLayoutParams();
      params.leftMargin = (int) (picker.saturationView.getLeft()
            + sat - Math.floor(picker.target.getMeasuredWidth() / 2) - picker.container
            .getPaddingLeft());
      params.topMargin = (int) (picker.saturationView.getTop() + val
            - Math.floor(picker.target.getMeasuredHeight() / 2) - picker.container
            .getPaddingTop());
      picker.target.setLayoutParams(params);
   }

   /**
    * Hue 0 maps to the bottom of the strip and 360 to the top. Hue 90 on a 360-pixel strip gives
    * 360 - 90 = 270.
    */
   static void updateHueCursor(ColorPickerDialog picker) {
      // move hue cursor
      float hue = picker.hueView.getMeasuredHeight()
            - picker.getHue()
            * picker.hueView.getMeasuredHeight()
            / 360f;
      // Hue 0 and 360 are the same color. Mapping the bottom edge to 0 puts the cursor at the top
      // for both.
      if (hue == picker.hueView.getMeasuredHeight())
         hue = 0f;

      RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) picker.hueCursor
            .getLayoutParams();
      params.leftMargin = (int) (picker.hueView.getLeft()
            - Math.floor(picker.hueCursor
               .getMeasuredWidth() / 2) - picker.container.getPaddingLeft());
      params.topMargin = (int) (picker.hueView.getTop() + hue
            - Math.floor(picker.hueCursor.getMeasuredHeight() / 2) - picker.container
            .getPaddingTop());
      picker.hueCursor.setLayoutParams(params);
   }

   /** Convert Hue Saturation Value to RGB color model */
   static int getColor(ColorPickerDialog picker) {
      // HSVToColor returns an opaque color, so its alpha byte is replaced with the stored alpha.
      return (Color.HSVToColor(picker.hsv) & 0x00FFFFFF | (picker.alpha << 24));
   }

   static void updateHexText(ColorPickerDialog picker) {
      // Alpha is masked off again, so the text is always six zero-padded lowercase digits, like
      // #ff8000, whatever the alpha.
      int color = (Color.HSVToColor(picker.hsv) & 0x00FFFFFF | (picker.alpha << 24)) & 0x00ffffff;
      picker.hexText.setText(new StringBuilder("#").append(
            String.format("%06x", color)).toString());
   }

   @SuppressWarnings("deprecation")
   static void updateOverlayGradient(ColorPickerDialog picker) {
      // Fades from the current opaque color at the top to transparent at the bottom. This matches
      // the alpha cursor, where the top means 255.
      GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
            new int[] { Color.HSVToColor(picker.hsv), 0 });

      // setBackground exists only from API 16, so older devices need the deprecated
      // setBackgroundDrawable.
      if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
         picker.overlay.setBackgroundDrawable(gradient);
      } else {
         picker.overlay.setBackground(gradient);
      }
   }
}
