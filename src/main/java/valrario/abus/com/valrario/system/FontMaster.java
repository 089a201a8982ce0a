/*
 * Loads each Lato typeface from the app's assets the first time setFont asks for it and caches it
 * per FontType in an EnumMap, so later calls for that type reuse the same Typeface. The cache
 * belongs to each FontMaster instance, so separate instances load their own copies.
 */
package valrario.abus.com.valrario.system;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import java.util.EnumMap;

/**
 * The app's Lato typefaces, loaded from assets/fonts on first use.
 */
public class FontMaster {

    public enum FontType {
        LATO_REGULAR("Lato-Regular.ttf"),
        LATO_BOLD("Lato-Bold.ttf"),
        LATO_SEMIBOLD("Lato-Semibold.ttf"),
        LATO_LIGHT("Lato-Light.ttf"),
        LATO_LIGHT_ITALIC("Lato-LightItalic.ttf");

        /**
         * Asset file name, looked up under fonts/ in setFont, e.g. LATO_BOLD loads
         * fonts/Lato-Bold.ttf.
         */
        private final String file;

        FontType(String file) {
            this.file = file;
        }
    }

    private final Context context;
    private final EnumMap<FontType, Typeface> typefaces = new EnumMap<>(FontType.class);

    public FontMaster(Context context) {
        this.context = context;
    }

    public void setFont(TextView textView, FontType type) {
        Typeface typeface = typefaces.get(type);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + type.file);
            typefaces.put(type, typeface);
        }
        textView.setTypeface(typeface);
    }
}
