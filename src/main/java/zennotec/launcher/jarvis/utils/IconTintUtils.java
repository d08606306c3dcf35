/*
 * Turns an app icon into a single-colour square bitmap for the launcher, or into a text tile of
 * the app's name when the icon can't be used that way. getTintedIcon picks one of three routes:
 * the adaptive icon's monochrome layer on API 33 and up, the adaptive foreground when a pixel
 * analysis finds it isn't just a plain square or circle, and otherwise the name drawn in the Sora
 * typeface. Every rendered bitmap goes through RESULT_CACHE under a 64-bit key built from drawn
 * pixels or text plus size, colour and blend mode. The plain-shape verdict is cached separately,
 * and clearCache empties both caches.
 */
package zennotec.launcher.jarvis.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.LruCache;

import androidx.core.graphics.drawable.DrawableCompat;

import zennotec.launcher.jarvis.Constants;
import zennotec.launcher.jarvis.MyApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public final class IconTintUtils {

    private IconTintUtils() {}

    // ---------- PUBLIC API ----------
    public static Drawable getTintedAppIcon(Context context,
                                            String packageName,
                                            int libraryHeightDp,
                                            int tintColor) throws PackageManager.NameNotFoundException {
        // Both PackageManager lookups throw NameNotFoundException for an unknown package, and it
        // propagates to the caller; a null or empty label becomes "?" before it reaches the letter
        // route.
        PackageManager pm = context.getPackageManager();
        Drawable original = pm.getApplicationIcon(packageName);
        ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
        CharSequence label = pm.getApplicationLabel(ai);

        String appName = (label != null && label.length() > 0) ? label.toString() : "?";
        return getTintedIcon(context, original, libraryHeightDp, tintColor, appName);
    }

    public static Drawable getTintedIcon(Context context,
                                         Drawable originalIcon,
                                         int libraryHeightDp,
                                         int tintColor,
                                         String appName) {

        // The pixel size is truncated, so 48 dp at density 2.75 gives 132 px; the same heightPx is
        // used for width and height, so every result is square.
        float density = context.getResources().getDisplayMetrics().density;
        int heightPx = (int) (libraryHeightDp * density);
        // A null mode means no tint is applied: drawables keep their own colours and letter tiles
        // are drawn white instead of tintColor.
        PorterDuff.Mode mode = Constants.getPorterDuffMode();

        // The monochrome layer only exists from API 33, so older devices go straight to the
        // foreground route; a monochrome layer with no intrinsic size also falls through to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && originalIcon instanceof AdaptiveIconDrawable) {

            Drawable mono = ((AdaptiveIconDrawable) originalIcon).getMonochrome();
            if (mono != null && hasSize(mono)) {
                // The cache is checked before any copy or tint, so a repeat call only pays for the
                // 64×64 hash inside the key.
                long monoKey = makeFgKey(mono, heightPx, tintColor, mode, true);
                Bitmap cachedMono = RESULT_CACHE.get(monoKey);
                if (cachedMono != null && !cachedMono.isRecycled()) {
                    return new BitmapDrawable(context.getResources(), cachedMono);
                }
                // Tint goes on a mutated copy so the PackageManager's icon and anything sharing
                // its constant state keep their colours.
                Drawable m = newDrawableSafely(mono);
                if (mode != null) {
                    DrawableCompat.setTint(m, tintColor);
                    DrawableCompat.setTintMode(m, mode);
                }
                Bitmap bm = renderDrawableToBitmap(m, heightPx, heightPx);
                RESULT_CACHE.put(monoKey, bm);
                return new BitmapDrawable(context.getResources(), bm);
            }
        }

        if (originalIcon instanceof AdaptiveIconDrawable) {
            Drawable fg = ((AdaptiveIconDrawable) originalIcon).getForeground();
            if (fg != null && hasSize(fg)) {
                // The verdict is keyed by the foreground's content alone, not by size or colour,
                // because the analysis depends on neither.
                long key64 = makeDetectKey(fg);
                Boolean plain = PLAIN_FG_CACHE.get(key64);
                if (plain == null) {
                    // Analysis runs at a fixed 224×224 whatever heightPx is, so the verdict is the
                    // same for every display size.
                    plain = isPlainSquareOrCirclePro(fg, 224);
                    PLAIN_FG_CACHE.put(key64, plain);
                }

                // A plain square or circle foreground would tint into a featureless blob, so the
                // app name is drawn instead.
                if (plain) {
                    int color = (mode == null) ? Color.WHITE : tintColor;
                    String letterText = breakOnFirstSpace(appName);
                    // The key includes the typeface's hashCode, so a different font produces new
                    // entries rather than reusing old tiles.
                    long lk = makeTextKey(letterText, heightPx, color, MyApplication.getSoraTypeface(context));
                    Bitmap cachedLetter = RESULT_CACHE.get(lk);
                    if (cachedLetter != null && !cachedLetter.isRecycled()) {
                        return new BitmapDrawable(context.getResources(), cachedLetter);
                    }
                    Bitmap l = renderLetterToBitmap(context, letterText, heightPx, color);
                    RESULT_CACHE.put(lk, l);
                    return new BitmapDrawable(context.getResources(), l);
                } else {
                    // mono=false keeps this key apart from the monochrome key for the same
                    // drawable, size, colour and mode.
                    long fk = makeFgKey(fg, heightPx, tintColor, mode, /*mono=*/false);
                    Bitmap cachedFg = RESULT_CACHE.get(fk);
                    if (cachedFg != null && !cachedFg.isRecycled()) {
                        return new BitmapDrawable(context.getResources(), cachedFg);
                    }
                    Drawable d = newDrawableSafely(fg);
                    if (mode != null) {
                        DrawableCompat.setTint(d, tintColor);
                        DrawableCompat.setTintMode(d, mode);
                    }
                    Bitmap bm = renderDrawableToBitmap(d, heightPx, heightPx);
                    RESULT_CACHE.put(fk, bm);
                    return new BitmapDrawable(context.getResources(), bm);
                }
            }
        }

        // Fallback → letter (+cache).
        String letterText = breakOnFirstSpace(appName);
        int color = (mode == null) ? Color.WHITE : tintColor;
        long lk = makeTextKey(letterText, heightPx, color, MyApplication.getSoraTypeface(context));
        Bitmap cachedLetter = RESULT_CACHE.get(lk);
        if (cachedLetter != null && !cachedLetter.isRecycled()) {
            return new BitmapDrawable(context.getResources(), cachedLetter);
        }
        Bitmap l = renderLetterToBitmap(context, letterText, heightPx, color);
        RESULT_CACHE.put(lk, l);
        return new BitmapDrawable(context.getResources(), l);
    }

    // ---------- UTIL ----------
    public static void clearCache() {
        // Drops every cached verdict and bitmap; eviction doesn't recycle, so BitmapDrawables
        // already handed out keep their bitmaps.
        PLAIN_FG_CACHE.evictAll();
        RESULT_CACHE.evictAll();
    }

    // ---------- DETECTION ----------
    private static boolean isPlainSquareOrCirclePro(Drawable fg, int size) {
        // Returns true when the foreground draws as a plain filled square or circle. Pixels with
        // alpha ≥ 128 form a mask; edge straightness, bounding-box aspect and ray lengths test the
        // shape, and this is combined with a colour-flatness test and a mask-cleanliness test. An
        // empty mask counts as plain.
        Bitmap w = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(w);
        Drawable f = newDrawableSafely(fg);
        f.setBounds(0, 0, size, size);
        f.draw(c);

        int width = w.getWidth(), height = w.getHeight(), area = width * height;
        int[] px = new int[area];
        w.getPixels(px, 0, width, 0, 0, width, height);

        boolean[] msk = new boolean[area];
        int alpha = 128, foreground = 0;
        int minX = width, maxX = -1, minY = height, maxY = -1;

        for (int y = 0; y < height; y++) {
            int row = y * width;
            for (int x = 0; x < width; x++) {
                int i = row + x;
                // Alpha is the top byte of the ARGB int; the unsigned shift avoids sign extension.
                boolean t = ((px[i] >>> 24) & 0xFF) >= alpha;
                msk[i] = t;
                if (t) {
                    foreground++;
                    if (x < minX) minX = x;
                    if (x > maxX) maxX = x;
                    if (y < minY) minY = y;
                    if (y > maxY) maxY = y;
                }
            }
        }
        // Nothing is opaque enough to see, so it is treated as plain and the caller falls back to
        // text.
        if (foreground == 0) return true;

        int bw = maxX - minX + 1, bh = maxY - minY + 1;
        // foreground > 0 guarantees both spans are at least 1. Example: a 200×180 box gives aspect
        // 1.111, within the 1.12 square limit but over the 1.08 circle limit.
        float aspect = (float) Math.max(bw, bh) / Math.min(bw, bh);
        // Share of the bounding box that is opaque; a filled disc covers about π/4 ≈ 0.785, inside
        // the 0.70–0.88 circle window, while a filled square is near 1.0.
        float fill = foreground / (float) (bw * bh);

        int EDGE_BAND_PCT = 20;
        // With bh = 200 the band is 40 px, so only rows minY+40 to maxY−40 are scanned; tb and lr
        // are 0 for boxes under 5 px.
        int tb = (int) (bh * (EDGE_BAND_PCT / 100f));
        int lr = (int) (bw * (EDGE_BAND_PCT / 100f));

        // Only the middle band is sampled, so rounded corners don't disturb the edges.
        int bandY1 = minY + tb, bandY2 = maxY - tb;
        int bandX1 = minX + lr, bandX2 = maxX - lr;

        List<Integer> rowLefts = new ArrayList<>(), rowRights = new ArrayList<>();
        List<Integer> colTops = new ArrayList<>(), colBottoms = new ArrayList<>();

        // For each sampled row the first and last opaque column are recorded; rows with no opaque
        // pixel are skipped.
        for (int y = Math.max(bandY1, minY); y <= Math.min(bandY2, maxY); y++) {
            int row = y * width;
            int L = -1, R = -1;
            for (int x = minX; x <= maxX; x++) if (msk[row + x]) {
                L = x;
                break;
            }
            for (int x = maxX; x >= minX; x--) if (msk[row + x]) {
                R = x;
                break;
            }
            if (L >= 0 && R >= 0) {
                rowLefts.add(L);
                rowRights.add(R);
            }
        }
        // Same scan by column, giving top and bottom edges for the vertical test.
        for (int x = Math.max(bandX1, minX); x <= Math.min(bandX2, maxX); x++) {
            int T = -1, B = -1;
            for (int y = minY; y <= maxY; y++) if (msk[y * width + x]) {
                T = y;
                break;
            }
            for (int y = maxY; y >= minY; y--) if (msk[y * width + x]) {
                B = y;
                break;
            }
            if (T >= 0 && B >= 0) {
                colTops.add(T);
                colBottoms.add(B);
            }
        }

        // A straight edge gives near-zero spread of its positions; stdPx returns Float.MAX_VALUE
        // for an empty list, so an unsampled side fails the 1.8 px limit.
        float sdL = stdPx(rowLefts), sdR = stdPx(rowRights);
        float sdT = stdPx(colTops), sdB = stdPx(colBottoms);

        float meanW = meanWidth(rowLefts, rowRights);
        float meanH = meanHeight(colTops, colBottoms);

        float STD_THRESH_PX = 1.8f;

        boolean stableWidth = (sdL <= STD_THRESH_PX) && (sdR <= STD_THRESH_PX);
        boolean stableHeight = (sdT <= STD_THRESH_PX) && (sdB <= STD_THRESH_PX);
        // Average row width against average column height, with the divisor floored at 1 so an
        // empty list can't divide by zero.
        boolean squareByMeans = (Math.max(meanW, meanH) / Math.max(1f, Math.min(meanW, meanH))) <= 1.12f;
        boolean squareByBBox = aspect <= 1.12f;

        boolean circByAspect = aspect <= 1.08f;
        boolean circByFill = fill >= 0.70f && fill <= 0.88f;
        boolean circByRays = false;
        // Only a near-square box with disc-like fill is tested for roundness, by casting rays from
        // the mask's centroid.
        if (circByAspect && circByFill) {
            double cx = 0, cy = 0;
            int cnt = 0;
            for (int y = minY; y <= maxY; y++)
                for (int x = minX; x <= maxX; x++)
                    if (msk[y * width + x]) {
                        cx += x;
                        cy += y;
                        cnt++;
                    }
            // cnt equals foreground here, which is non-zero.
            cx /= cnt;
            cy /= cnt;
            int rays = 48;
            double mean = 0, meanSq = 0;
            for (int r = 0; r < rays; r++) {
                double ang = r * (2 * Math.PI / rays), dx = Math.cos(ang), dy = Math.sin(ang);
                double t = 0, step = 0.8;
                // Each ray advances in 0.8 px steps until it leaves the bitmap or meets a
                // transparent pixel; t ends as its length.
                while (true) {
                    int xi = (int) Math.round(cx + dx * t);
                    int yi = (int) Math.round(cy + dy * t);
                    if (xi < 0 || yi < 0 || xi >= width || yi >= height) break;
                    if (!msk[yi * width + xi]) break;
                    t += step;
                }
                mean += t;
                meanSq += t * t;
            }
            mean /= rays;
            // Coefficient of variation of the 48 ray lengths: lengths alternating 60 and 80 give
            // mean 70, std 10, cv 0.143, under the 0.17 limit. var is clamped at 0 against
            // rounding, and the epsilon keeps a zero mean from dividing by zero.
            double var = Math.max(0, (meanSq / rays) - mean * mean), std = Math.sqrt(var), cv = std / (mean + 1e-6);
            circByRays = cv < 0.17;
        }

        boolean squareStable = stableWidth && stableHeight && squareByMeans && squareByBBox;
        boolean isSquare = squareStable;

        // Colour flatness over the bounding box: dom is the share of opaque pixels in the most
        // common quantised colour, edge the mean luminance gradient; passing either one is enough.
        float dom = dominantColorRatio(px, width, height, minX, minY, maxX, maxY, 128);
        double edge = edgeEnergy(px, width, height, minX, minY, maxX, maxY, 128);
        boolean domOk = dom >= 0.82f;
        boolean edgeOk = edge <= 0.018;

        // The mask passes if opening it barely changes it (intersection over union ≥ 0.94, so no
        // thin spurs or specks) or if rays from the centroid enter opaque area on average at most
        // 1.25 times, so few separate pieces lie along them.
        boolean maskOk = iouMask(msk, open3x3(msk, width, height, 3)) >= 0.94f || avgRayTransitions(msk, width, height, minX, minY, maxX, maxY) <= 1.25;

        // Plain means a square or round outline, flat colour and a clean mask, all at once.
        return ((isSquare||circByRays) && (domOk || edgeOk) && maskOk);
    }

    /**
     * Population standard deviation in pixels; {10,10,12,12} has mean 11 and std 1.0.
     */
    private static float stdPx(List<Integer> v) {
        if (v == null || v.isEmpty()) return Float.MAX_VALUE;
        double m = 0;
        for (int x : v) m += x;
        m /= v.size();
        double var = 0;
        for (int x : v) {
            double d = x - m;
            var += d * d;
        }
        var /= v.size();
        return (float) Math.sqrt(var);
    }

    private static float meanWidth(List<Integer> l, List<Integer> r) {
        // Left and right edges are paired by index; the detection scan adds to both lists
        // together, so their sizes match.
        int n = Math.min(l.size(), r.size());
        if (n == 0) return 0f;
        double s = 0;
        // Inclusive width: L = 10 and R = 19 count 10 pixels.
        for (int i = 0; i < n; i++) s += (r.get(i) - l.get(i) + 1);
        return (float) (s / n);
    }

    private static float meanHeight(List<Integer> t, List<Integer> b) {
        int n = Math.min(t.size(), b.size());
        if (n == 0) return 0f;
        double s = 0;
        // Inclusive height, paired by index as in meanWidth.
        for (int i = 0; i < n; i++) s += (b.get(i) - t.get(i) + 1);
        return (float) (s / n);
    }


    /**
     * Each pass does one erosion then one dilation, swapping a and b as ping-pong buffers; m is
     * cloned first so the caller's mask stays unchanged. Parts narrower than the 3×3 element
     * vanish in the erosion and aren't restored.
     */
    private static boolean[] open3x3(boolean[] m, int w, int h, int times) {
        boolean[] a = m.clone(), b = new boolean[w * h], tmp;
        for (int i = 0; i < times; i++) {
            erode3x3(a, b, w, h);
            tmp = a;
            a = b;
            b = tmp;
            dilate3x3(a, b, w, h);
            tmp = a;
            a = b;
            b = tmp;
        }
        return a;
    }

    /**
     * A pixel stays on only when all nine pixels of its 3×3 neighbourhood are on. The one-pixel
     * border is never visited and stays false after the fill, so shapes touching the bitmap edge
     * lose that border.
     */
    private static void erode3x3(boolean[] s, boolean[] d, int w, int h) {
        Arrays.fill(d, false);
        for (int y = 1; y < h - 1; y++) {
            int r = y * w;
            for (int x = 1; x < w - 1; x++) {
                boolean on = true;
                for (int yy = -1; yy <= 1 && on; yy++) {
                    int rr = (y + yy) * w;
                    for (int xx = -1; xx <= 1; xx++) if (!s[rr + x + xx]) {
                        on = false;
                        break;
                    }
                }
                d[r + x] = on;
            }
        }
    }

    /**
     * A pixel turns on when any of its nine neighbours is on; the one-pixel border again stays
     * false.
     */
    private static void dilate3x3(boolean[] s, boolean[] d, int w, int h) {
        Arrays.fill(d, false);
        for (int y = 1; y < h - 1; y++) {
            int r = y * w;
            for (int x = 1; x < w - 1; x++) {
                boolean any = false;
                for (int yy = -1; yy <= 1 && !any; yy++) {
                    int rr = (y + yy) * w;
                    for (int xx = -1; xx <= 1; xx++) if (s[rr + x + xx]) {
                        any = true;
                        break;
                    }
                }
                d[r + x] = any;
            }
        }
    }

    /**
     * Intersection over union of two same-length masks; two empty masks count as identical and
     * score 1.
     */
    private static float iouMask(boolean[] orig, boolean[] open) {
        int inter = 0, uni = 0;
        for (int i = 0; i < orig.length; i++) {
            boolean a = orig[i], b = open[i];
            if (a && b) inter++;
            if (a || b) uni++;
        }
        return uni > 0 ? (float) inter / uni : 1f;
    }

    /**
     * Along each of 48 rays from the mask centroid, counts how often the ray passes from
     * transparent into opaque, then averages over rays. prev starts false, so a ray starting
     * inside the shape counts 1; a single convex piece scores 1.0, and each gap crossed into
     * another piece adds 1.
     */
    private static double avgRayTransitions(boolean[] msk, int w, int h, int minX, int minY, int maxX, int maxY) {
        double cx = 0, cy = 0;
        int cnt = 0;
        for (int y = minY; y <= maxY; y++) {
            int row = y * w;
            for (int x = minX; x <= maxX; x++) if (msk[row + x]) {
                cx += x;
                cy += y;
                cnt++;
            }
        }
        // No opaque pixel in the box, so zero transitions.
        if (cnt == 0) return 0;
        cx /= cnt;
        cy /= cnt;
        int rays = 48;
        double tot = 0;
        for (int r = 0; r < rays; r++) {
            double ang = r * (2 * Math.PI / rays), dx = Math.cos(ang), dy = Math.sin(ang);
            double t = 0, step = 0.8;
            int trans = 0;
            boolean prev = false;
            // A ray stops at the bitmap edge or after max(w, h) pixels of travel.
            while (t < Math.max(w, h)) {
                int xi = (int) Math.round(cx + dx * t);
                int yi = (int) Math.round(cy + dy * t);
                if (xi < 0 || yi < 0 || xi >= w || yi >= h) break;
                boolean cur = msk[yi * w + xi];
                if (cur && !prev) trans++;
                prev = cur;
                t += step;
            }
            tot += trans;
        }
        return tot / rays;
    }

    /**
     * Mean luminance gradient over opaque interior pixels of the box, using differences to the
     * left and upper neighbour. Luminance is weighted 299/587/114 per mille, so the final division
     * by 1000 brings it back to 0–255 units, and the 0.018 limit allows almost no variation.
     */
    private static double edgeEnergy(int[] px, int w, int h, int minX, int minY, int maxX, int maxY, int alpha) {
        double e = 0;
        int n = 0;
        // Starting one pixel inside the box keeps i−1 and i−w within the array.
        for (int y = minY + 1; y < maxY; y++) {
            int row = y * w;
            for (int x = minX + 1; x < maxX; x++) {
                int i = row + x, c = px[i];
                if (((c >>> 24) & 0xFF) >= alpha) {
                    int lR = (px[i - 1] >> 16) & 0xFF,
                            lG = (px[i - 1] >> 8) & 0xFF,
                            lB = px[i - 1] & 0xFF;
                    int tR = (px[i - w] >> 16) & 0xFF,
                            tG = (px[i - w] >> 8) & 0xFF,
                            tB = px[i - w] & 0xFF;
                    int lum = ((c >> 16) & 0xFF) * 299 + ((c >> 8) & 0xFF) * 587 + (c & 0xFF) * 114;
                    int lL = (lR * 299 + lG * 587 + lB * 114),
                            lT = (tR * 299 + tG * 587 + tB * 114);
                    double gx = lum - lL, gy = lum - lT;
                    e += Math.sqrt(gx * gx + gy * gy);
                    n++;
                }
            }
        }
        return (n > 0 ? e / n : 0) / 1000.0;
    }

    /**
     * Each channel is cut to 16 levels, so colours within one 16-step bucket count as equal:
     * 0xFF3A7BC0 becomes r=3, g=7, b=12, key 0x37C. Returns the most frequent bucket's share of
     * opaque pixels, or 1 when none are opaque.
     */
    private static float dominantColorRatio(int[] px, int w, int h, int minX, int minY, int maxX, int maxY, int alpha) {
        HashMap<Integer, Integer> hist = new HashMap<>();
        int tot = 0, best = 0;
        for (int y = minY; y <= maxY; y++) {
            int row = y * w;
            for (int x = minX; x <= maxX; x++) {
                int c = px[row + x], a = (c >>> 24) & 0xFF;
                if (a < alpha) continue;
                int r = ((c >> 16) & 0xFF) / 16, g = ((c >> 8) & 0xFF) / 16, b = (c & 0xFF) / 16;
                int key = (r << 8) | (g << 4) | b;
                int cnt = hist.getOrDefault(key, 0) + 1;
                hist.put(key, cnt);
                if (cnt > best) best = cnt;
                tot++;
            }
        }
        return tot > 0 ? (float) best / tot : 1f;
    }
    // ---------- RENDER / UTIL ----------
    private static boolean hasSize(Drawable d) {
        // Drawables reporting 0 or a negative intrinsic size are rejected, since newDrawableSafely
        // takes its default bounds from that size.
        return d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0;
    }

    /**
     * Widest line's horizontal extent, used with the layout height to test whether the text fits
     * the square.
     */
    private static float getMaxLineWidth(StaticLayout sl) {
        float max = 0;
        for (int i = 0; i < sl.getLineCount(); i++) {
            float lw = sl.getLineRight(i) - sl.getLineLeft(i);
            if (lw > max) max = lw;
        }
        return max;
    }

    private static Bitmap renderDrawableToBitmap(Drawable d, int w, int h) {
        // Sizes are floored at 1 because a zero-size bitmap can't be created; the drawable is
        // stretched to fill the whole w×h area.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, w), Math.max(1, h), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        d.setBounds(0, 0, w, h);
        d.draw(canvas);
        return bitmap;
    }

    private static Drawable newDrawableSafely(Drawable src) {
        // A fresh drawable from the constant state, then mutated, gets its own state so tints and
        // bounds set on it don't reach the source; without a constant state the source itself is
        // mutated and returned.
        Drawable out = (src.getConstantState() != null)
                ? src.getConstantState().newDrawable().mutate()
                : src.mutate();
        // Default bounds from intrinsic size; every caller sets its own bounds before drawing.
        out.setBounds(0, 0, out.getIntrinsicWidth(), out.getIntrinsicHeight());
        return out;
    }

    /**
     * Font size starts at 18% of the square and shrinks by 8% up to 12 times until the layout fits
     * both ways; with sizePx = 150 it goes from 27 px down to about 9.9 px at the smallest.
     */
    private static Bitmap renderLetterToBitmap(Context context, String text, int sizePx, int color) {
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, sizePx), Math.max(1, sizePx), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        TextPaint tp = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        tp.setColor(color);
        tp.setTypeface(MyApplication.getSoraTypeface(context));
        tp.setTextSize(sizePx * 0.18f);
        StaticLayout layout = buildLayout(text, tp, sizePx);
        for (int i = 0; i < 12; i++) {
            if (layout.getHeight() <= sizePx && getMaxLineWidth(layout) <= sizePx) break;
            tp.setTextSize(tp.getTextSize() * 0.92f);
            layout = buildLayout(text, tp, sizePx);
        }
        // Vertical centring; if the text still overflows after the last shrink, y is negative and
        // the clamp pins it to the top so the bottom is clipped.
        int y = (sizePx - layout.getHeight()) / 2;
        canvas.save();
        canvas.translate(0, Math.max(0, y));
        layout.draw(canvas);
        canvas.restore();
        return bmp;
    }

    /**
     * Wraps at the square's width and centres each line; without font padding, getHeight covers
     * just the lines.
     */
    private static StaticLayout buildLayout(String text, TextPaint tp, int width) {
        return StaticLayout.Builder.obtain(text, 0, text.length(), tp, width)
                .setAlignment(Layout.Alignment.ALIGN_CENTER)
                .setIncludePad(false)
                .build();
    }

    /**
     * Prepares the tile text: whitespace runs collapse to one space, the first space becomes a
     * line break so the first word sits alone on top, and the result is cut to 15 code points.
     * Null or blank input gives "?".
     */
    private static String breakOnFirstSpace(String name) {
        if (name == null) return "?";
        String n = name.trim().replaceAll("\\s+", " ");
        if (n.isEmpty()) return "?";
        int idx = n.indexOf(' ');
        if (idx >= 0) n = n.substring(0, idx) + "\n" + n.substring(idx + 1); // line 1 / line 2
        int maxChars = 15;
        // Counting code points avoids splitting a surrogate pair. "My Photo Album Extra" becomes
        // "My\nPhoto Album Extra", 20 code points, cut to "My\nPhoto Album ".
        if (n.codePointCount(0, n.length()) > maxChars) {
            int cutoff = n.offsetByCodePoints(0, maxChars);
            n = n.substring(0, cutoff);
            // A 14-character first word leaves the line break as the 15th code point; dropping it
            // avoids an empty second line.
            if (!n.isEmpty() && n.charAt(n.length() - 1) == '\n') {
                n = n.substring(0, n.length() - 1);
            }
        }
        return n;
    }

    // ---------- CACHES / KEYS ----------
    private static final LruCache<Long, Boolean> PLAIN_FG_CACHE = new LruCache<>(256);
    /**
     * Sized in KiB through sizeOf, so the 8×1024 limit is 8 MiB of bitmap memory; a 132×132
     * ARGB_8888 bitmap is 69,696 bytes, counted as 68.
     */
    private static final LruCache<Long, Bitmap> RESULT_CACHE = new LruCache<Long, Bitmap>(8 * 1024) { // ~8 MB
        @Override
        protected int sizeOf(Long k, Bitmap v) {
            return Math.max(1, v.getAllocationByteCount() / 1024);
        }
    };

    /**
     * Content-only key: the foreground is drawn at 64×64 and its pixels hashed, so icons that draw
     * identically share a verdict.
     */
    private static long makeDetectKey(Drawable fg) {
        return hashDrawableQuick(fg, 64);
    }

    /**
     * Chains every input that changes the rendered result into one 64-bit key from a fixed seed; a
     * null mode is folded in as -1, which no ordinal equals.
     */
    private static long makeFgKey(Drawable fg, int sizePx, int color, PorterDuff.Mode mode, boolean mono) {
        long h = -3819410105351357762L;
        h = mix64(h, hashDrawableQuick(fg, 64));
        h = mix64(h, sizePx);
        h = mix64(h, color);
        h = mix64(h, mono ? 1 : 0);
        h = mix64(h, mode == null ? -1 : mode.ordinal());
        return h;
    }

    /**
     * Same chaining for letter tiles, with a different seed so text keys and drawable keys start
     * from separate values in the shared cache.
     */
    private static long makeTextKey(String text, int sizePx, int color, Object tf) {
        long h = -4982089500409860083L;
        h = mix64(h, hashString64(text == null ? "?" : text));
        h = mix64(h, sizePx);
        h = mix64(h, color);
        h = mix64(h, tf != null ? tf.hashCode() : 0);
        return h;
    }

    /**
     * Multiply-xor hash over code points rather than chars; a null or empty string returns the
     * starting value unchanged.
     */
    private static long hashString64(String s) {
        long h = 0xcbf29ce484222325L;
        final long p = 0x100000001b3L;
        for (int i = 0, n = s != null ? s.length() : 0; i < n; ) {
            int cp = s.codePointAt(i);
            h = (h ^ cp * 0x9e3779b97f4a7c15L) * p;
            i += Character.charCount(cp);
        }
        return h;
    }

    /**
     * Draws a throwaway copy at sampleSize×sampleSize and folds each ARGB pixel into the hash,
     * costing one small bitmap and sampleSize² steps per call.
     */
    private static long hashDrawableQuick(Drawable fg, int sampleSize) {
        Bitmap s = Bitmap.createBitmap(sampleSize, sampleSize, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(s);
        Drawable n = newDrawableSafely(fg);
        n.setBounds(0, 0, sampleSize, sampleSize);
        n.draw(c);
        int area = sampleSize * sampleSize;
        int[] a = new int[area];
        s.getPixels(a, 0, sampleSize, 0, 0, sampleSize, sampleSize);
        long h = 0xcbf29ce484222325L, p = 0x100000001b3L;
        for (int i = 0; i < area; i++) h = (h ^ a[i] * 0x9e3779b1) * p;
        return h;
    }

    /**
     * Folds x into h together with shifted copies of h, so the order in which values are mixed
     * changes the result.
     */
    private static long mix64(long h, long x) {
        h ^= x + 0x9e3779b97f4a7c15L + (h << 6) + (h >>> 2);
        return h;
    }
}
