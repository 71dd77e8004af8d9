/*
 * Draws letter avatars without loading any image. forEmail wraps an address, with null becoming
 * empty, in a Loader, and the Loader's load picks a letter and a colour and sets a LetterDrawable
 * on the view. The colour depends only on the address, so an address keeps its colour under any
 * name.
 */
package ru.pelraro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import java.util.Locale;

/**
 * Gives the avatar of an address: a circle in a colour of the address with the first letter of the name (or of
 * the address when there is no name).
 */
public class AvatarLoaderFactory {
    /**
     * The palette that an address's hash indexes into; its length is the modulus used in load.
     */
    private static final int[] COLORS = {0xFFE57373, 0xFF64B5F6, 0xFF81C784, 0xFFFFB74D, 0xFFBA68C8, 0xFF4DB6AC};

    public AvatarLoaderFactory(Context context) {
    }

    public Loader forEmail(String email) {
        return new Loader(email == null ? "" : email);
    }

    /**
     * Loads the avatar of one address into image views.
     */
    public static class Loader {
        private final String email;

        Loader(String email) {
            this.email = email;
        }

        /**
         * Shows the avatar in the view, then runs onLoaded if given.
         */
        public void load(ImageView view, String name, Context context, Runnable onLoaded) {
            String source = !TextUtils.isEmpty(name) ? name : email;
            // Takes the first UTF-16 char, upper-cased in the default locale; an empty name with
            // an empty address gives "?".
            String letter = source.isEmpty() ? "?" : source.substring(0, 1).toUpperCase(Locale.getDefault());
            // The remainder lies in -5..5, so abs always gives a valid index; for example, a hash
            // of -7 gives -7 % 6 = -1, which is index 1.
            view.setImageDrawable(new LetterDrawable(letter, COLORS[Math.abs(email.hashCode() % COLORS.length)]));
            if (onLoaded != null) {
                onLoaded.run();
            }
        }
    }

    private static class LetterDrawable extends Drawable {
        private final String letter;
        private final Paint circle = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);

        LetterDrawable(String letter, int color) {
            this.letter = letter;
            circle.setColor(color);
            text.setColor(0xFFFFFFFF);
            text.setTextAlign(Paint.Align.CENTER);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            // Half the shorter side, so the circle fits bounds that are not square; the letter's
            // size follows it.
            float radius = Math.min(bounds.width(), bounds.height()) / 2f;
            canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, circle);
            text.setTextSize(radius);
            // Ascent is negative, so subtracting half of descent plus ascent centres the glyph
            // vertically; for example, ascent -30 and descent 8 put the baseline 11 below the
            // centre.
            canvas.drawText(letter, bounds.exactCenterX(), bounds.exactCenterY() - (text.descent() + text.ascent()) / 2, text);
        }

        @Override
        public void setAlpha(int alpha) {
            circle.setAlpha(alpha);
            text.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            circle.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Translucent, because the corners outside the circle stay unpainted.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
