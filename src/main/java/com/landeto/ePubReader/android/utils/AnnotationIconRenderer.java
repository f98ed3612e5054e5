/*
 * Draws a square bitmap icon for an annotation. The annotation's shape picks a layered drawable,
 * its colour tints the shape layer, and the whole drawable is rendered into a new dims-by-dims
 * ARGB bitmap.
 */
package com.landeto.ePubReader.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;

import com.example.readerlib.R;
import com.landeto.ePubReader.android.models.AnnotationItem;
import com.landeto.ePubReader.android.models.gson.AnnotationShape;

public abstract class AnnotationIconRenderer {

  public static Bitmap renderIcon(AnnotationItem annotationViewModel, Context context, int dims) {

    LayerDrawable icon;

    // A null shape, and any shape without its own case, falls back to the filled highlight icon.
    if (annotationViewModel.getAnnotation().getShape() == null) {
      icon = (LayerDrawable) context.getDrawable(R.drawable.annotation_list_icon_highlight);
    } else {
      switch (annotationViewModel.getAnnotation().getShape()) {
        case SQUARE_FILLED:
          icon = (LayerDrawable) context.getDrawable(R.drawable.annotation_list_icon_highlight);
          break;
        case CIRCLE_OUTLINE:
          icon = (LayerDrawable) context.getDrawable(R.drawable.annotation_list_icon_circle);
          break;
        case SQUARE_OUTLINE:
          icon = (LayerDrawable) context.getDrawable(R.drawable.annotation_list_icon_box);
          break;
        case UNDERLINE:
          icon = (LayerDrawable) context.getDrawable(R.drawable.annotation_list_icon_underline);
          break;
        default:
          icon = (LayerDrawable) context.getDrawable(R.drawable.annotation_list_icon_highlight);
          break;
      }
    }


    // Mutating first gives this drawable its own state, so the colour filter below does not tint
    // other uses of the same resource.
    icon.mutate();
    BitmapDrawable shapeIcon =
        ((BitmapDrawable) icon.findDrawableByLayerId(R.id.icon_shape));

    if (annotationViewModel.getAnnotation().getColor() != null) {
      // MULTIPLY blends the resource colour into the shape layer's pixels; without a colour, the
      // layer keeps its drawn colours.
      shapeIcon.setColorFilter(context.getColor(annotationViewModel.getAnnotation().getColor().toResourceId(false)),
                               PorterDuff.Mode.MULTIPLY);
    }

    Bitmap bitmap = Bitmap.createBitmap(dims, dims, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);

    // Bounds match the bitmap, so the icon is scaled to fill it: dims 48 gives bounds from 0,0 to
    // 48,48.
    icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
    icon.draw(canvas);

    return bitmap;
  }
}
