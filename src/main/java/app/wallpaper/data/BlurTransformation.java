/*
 * Blurs each bitmap Picasso loads into a new copy, using RenderScript's intrinsic blur at a fixed
 * radius of 10.
 */
package app.wallpaper.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.squareup.picasso.Transformation;

public class BlurTransformation implements Transformation {

    public RenderScript renderScript;

    public BlurTransformation(Context context) {
        // One RenderScript context per instance, shared by all transform calls.
        this.renderScript = RenderScript.create(context);
    }

    @Override
    public Bitmap transform(Bitmap bitmap) {
        // The mutable ARGB_8888 copy matches the four-byte U8_4 element the script uses, and it
        // later receives the blurred pixels.
        Bitmap blurred = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(this.renderScript));
        Allocation input = Allocation.createFromBitmap(this.renderScript, blurred, Allocation.MipmapControl.MIPMAP_FULL, Allocation.USAGE_SHARED);
        Allocation output = Allocation.createTyped(this.renderScript, input.getType());
        blur.setInput(input);
        blur.setRadius(10f);
        blur.forEach(output);
        output.copyTo(blurred);
        input.destroy();
        output.destroy();
        blur.destroy();
        // Picasso expects the input to be recycled when a different bitmap is returned.
        bitmap.recycle();
        return blurred;
    }

    @Override
    public String key() {
        return "blur";
    }
}
