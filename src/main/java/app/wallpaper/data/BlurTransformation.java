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
        this.renderScript = RenderScript.create(context);
    }

    @Override
    public Bitmap transform(Bitmap bitmap) {
        Bitmap bitmap1 = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(this.renderScript));
        Allocation createFromBitmap = Allocation.createFromBitmap(this.renderScript, bitmap1, Allocation.MipmapControl.MIPMAP_FULL, Allocation.USAGE_SHARED);
        Allocation createTyped = Allocation.createTyped(this.renderScript, createFromBitmap.getType());
        scriptIntrinsicBlur.setInput(createFromBitmap);
        scriptIntrinsicBlur.setRadius(10f);
        scriptIntrinsicBlur.forEach(createTyped);
        createTyped.copyTo(bitmap1);
        createFromBitmap.destroy();
        createTyped.destroy();
        scriptIntrinsicBlur.destroy();
        bitmap.recycle();
        return bitmap1;
    }

    @Override
    public String key() {
        return "blur";
    }
}
