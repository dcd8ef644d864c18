/*
 * Renders an HTML string into an ARGB bitmap for the cocos2d-x native side. newPaint builds a
 * white, anti-aliased, fake-bold TextPaint with the requested typeface and size. createTextBitmap
 * then recolors that paint, wraps the parsed text with a StaticLayout, sizes the bitmap from the
 * layout when width or height is 0, draws into it and hands it over.
 */
package cocos2dx.ext.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Layout;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.Gravity;

import org.cocos2dx.lib.Cocos2dxBitmap;
import org.cocos2dx.lib.Cocos2dxTypefaces;

public class RichTextField extends Cocos2dxBitmap{
	static public TextPaint newPaint(String fontFamilyName, int fontSize, int alignment){
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG
                | TextPaint.FAKE_BOLD_TEXT_FLAG);
        paint.setColor(Color.WHITE);

        paint.setTextSize(fontSize);
        // Names ending in .ttf are loaded as font files; if that throws, the same name is tried as
        // a system font family, so a missing file still yields a typeface.
        if (fontFamilyName.endsWith(".ttf")) {
            try {
                Typeface typeFace = Cocos2dxTypefaces.get(
                	sContext, fontFamilyName);
                paint.setTypeface(typeFace);
            } catch (Exception e) {
                Log.e("Cocos2dxBitmap", "error to create ttf type face: "
                        + fontFamilyName);

                // The file may not find, use system font.
                paint
                        .setTypeface(Typeface.create(fontFamilyName, Typeface.NORMAL));
            }
        } else {
            paint.setTypeface(Typeface.create(fontFamilyName, Typeface.NORMAL));
        }

        // Horizontal text alignment, left by default
        switch (alignment) {
        // Only 2 and 3 select right and center; every other value gives left.
        case 2:
            paint.setTextAlign(Paint.Align.RIGHT);
            break;
        case 3:
            paint.setTextAlign(Paint.Align.CENTER);
            break;
        case 1:
        default:
            paint.setTextAlign(Paint.Align.LEFT);
            break;
        }
		return paint;
	}
	
	public static void createTextBitmap(String html, String fontFamilyName, int fontSize, int width, int height, int r, int g, int b, int a)
	{
		Spanned text = Html.fromHtml(html);
		TextPaint paint = newPaint(fontFamilyName, fontSize, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
		paint.setColor(Color.argb(a, r, g, b));
		
		// A width of 0 means one line at the text's measured width. Empty text then gives width 1,
		// as Bitmap.createBitmap needs a width above 0.
		if (width == 0)
			width = Math.max(1, (int)paint.measureText(text, 0, text.length()));
		
		// Lines wrap at width with no extra line spacing (multiplier 1.0, add 0.0) and no font
		// padding.
		StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
		
		// A height of 0 uses the bottom of the last line, which is the full laid-out height, e.g.
		// two 20 px lines give 40.
		if (height == 0)
			height = layout.getLineBottom(layout.getLineCount() - 1);
		
		Bitmap bitmap  = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		layout.draw(new Canvas(bitmap));

		// The bitmap is not returned; this inherited call passes it to the native side.
		Cocos2dxBitmap.initNativeObject(bitmap);
	}
}
